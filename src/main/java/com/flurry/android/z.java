/*
 * Turns a list of bl sessions into SdkAdLog objects for reporting, then passes the same sessions
 * to the manager's a. Each log takes the session's c() and b() values. It also keeps only those
 * events whose b() is true, each copied with its a(), c() and parameter map.
 */
package com.flurry.android;

import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

final class z {
  private bo adManager;

  z(bo adManager) {
    this.adManager = adManager;
  }

  /**
   * Returns one SdkAdLog per input session, in iteration order. A session whose events all fail
   * the b() check still gets a log, with an empty event list.
   */
  final List a(List sessions) {
    List adLogs = new CopyOnWriteArrayList();

    Iterator iterator = sessions.iterator();
    while (iterator.hasNext()) {
      bl adSession = (bl) iterator.next();

      SdkAdLog sdkAdLog = new SdkAdLog();
      sdkAdLog.a(adSession.c());
      sdkAdLog.a(adSession.b());

      List events = new CopyOnWriteArrayList();
      // Holds the session's monitor while its event list is read. This only excludes other code
      // that also locks on the same session object.
      synchronized (adSession) {
        Iterator iterator2 = adSession.d().iterator();
        while (iterator2.hasNext()) {
          at flurryAdEvent = (at) iterator2.next();
          // Events whose b() is false are left out of the log.
          if (!flurryAdEvent.b()) {
            continue;
          }

          SdkAdEvent adEvent = new SdkAdEvent();
          adEvent.a(flurryAdEvent.a());
          adEvent.a(flurryAdEvent.c());

          Map params = flurryAdEvent.d();
          // The parameters go into a new HashMap, so later changes to the event's own map do not
          // reach the log.
          Map param = new HashMap();
          Iterator iterator3 = params.entrySet().iterator();
          while (iterator3.hasNext()) {
            Map.Entry property = (Map.Entry) iterator3.next();
            param.put(property.getKey(), property.getValue());
          }
          adEvent.a(param);

          events.add(adEvent);
        }
      }
      sdkAdLog.a(events);
      adLogs.add(sdkAdLog);
    }

    // Runs only after all sessions are converted and receives the original input list, not the
    // logs.
    adManager.a(sessions);
    return adLogs;
  }
}
