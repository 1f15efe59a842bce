/*
 * Keeps a map of receivers to filters and matches an intent by its action. deliver collects the
 * receivers whose filter has that action, then calls each of them outside the lock. Asynchronous
 * sends post the delivery to a Handler on the main looper, while synchronous sends deliver on the
 * caller's thread. Receivers run in the order they were registered.
 */
package com.ixrerex.netswipe.sdk.util;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Broadcasts inside this process only. There is one instance per process, whatever context asks
 * for it; receivers run on the main thread unless a broadcast is sent synchronously.
 */
public class LocalBroadcastHelper {
    /**
     * Created lazily under the class lock and then kept for the life of the process.
     */
    private static LocalBroadcastHelper instance;

    /**
     * LinkedHashMap keeps registration order. Registering the same receiver again replaces its
     * filter but keeps its original place.
     */
    private final Map<BroadcastReceiver, IntentFilter> receivers = new LinkedHashMap<BroadcastReceiver, IntentFilter>();
    private final Context context;
    /**
     * Bound to the main looper whichever thread creates the instance.
     */
    private final Handler handler = new Handler(Looper.getMainLooper());

    private LocalBroadcastHelper(Context context) {
        this.context = context;
    }

    public static synchronized LocalBroadcastHelper getInstance(Context context) {
        if (instance == null) {
            // Keeps only the application context, so an Activity passed in is not retained.
            instance = new LocalBroadcastHelper(context.getApplicationContext());
        }
        return instance;
    }

    public synchronized void registerReceiver(BroadcastReceiver receiver, IntentFilter filter) {
        receivers.put(receiver, filter);
    }

    public synchronized void unregisterReceiver(BroadcastReceiver receiver) {
        receivers.remove(receiver);
    }

    /**
     * Delivers the intent on the main thread, after the current message.
     */
    public void sendBroadcast(Intent intent) {
        sendBroadcast(intent, false);
    }

    /**
     * With synchronous true the receivers run at once on the calling thread.
     */
    public void sendBroadcast(final Intent intent, boolean synchronous) {
        if (synchronous) {
            deliver(intent);
        } else {
            // The intent object is delivered later, so changes the caller makes to it after
            // sending show up in the delivery.
            handler.post(new Runnable() {
                public void run() {
                    deliver(intent);
                }
            });
        }
    }

    private void deliver(Intent intent) {
        ArrayList<BroadcastReceiver> targets = new ArrayList<BroadcastReceiver>();
        // Matching happens under the lock and the calls happen outside it, so a receiver can
        // register or unregister from onReceive without a deadlock or a
        // ConcurrentModificationException.
        synchronized (this) {
            for (Map.Entry<BroadcastReceiver, IntentFilter> entry : receivers.entrySet()) {
                // Only the action is compared; the filter's categories, data and type play no
                // part.
                if (entry.getValue().hasAction(intent.getAction())) {
                    targets.add(entry.getKey());
                }
            }
        }
        for (BroadcastReceiver receiver : targets) {
            // a receiver removed by an earlier one in this round no longer gets the intent
            synchronized (this) {
                if (!receivers.containsKey(receiver)) {
                    continue;
                }
            }
            // Runs on the main thread for posted sends and on the sender's thread for synchronous
            // ones. A receiver that throws stops delivery to the receivers after it.
            receiver.onReceive(context, intent);
        }
    }
}
