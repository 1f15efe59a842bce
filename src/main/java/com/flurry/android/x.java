/*
 * A RelativeLayout that holds an ad space's name, its parent view, the bo manager and a fixed
 * BANNER_BOTTOM size, and expects its first child to be an r view. Callers use the plain accessors
 * to keep a retry count and a ready flag on the container. f() looks at that first child and, when
 * its a() returns true, hands every stored value plus 1L back to the manager's a.
 */
package com.flurry.android;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

final class x extends RelativeLayout {
  private bo adManager;
  private Context context;
  private String adSpaceName;
  private ViewGroup parentView;
  private int retryCount;
  private FlurryAdSize adSize;

  private boolean ready;

  /**
   * The only non-private constructor, so every instance gets FlurryAdSize.BANNER_BOTTOM.
   */
  x(bo adManager, Context context, String adSpaceName, ViewGroup parentView) {
    this(adManager, context, adSpaceName, parentView, FlurryAdSize.BANNER_BOTTOM);
  }

  private x(bo adManager, Context context, String adSpaceName, ViewGroup parentView,
      FlurryAdSize adSize) {
    super(context);

    this.adManager = adManager;
    this.context = context;
    this.adSpaceName = adSpaceName;
    this.parentView = parentView;

    retryCount = 0;
    ready = false;

    this.adSize = adSize;
  }

  final void a(int retryCount) {
    this.retryCount = retryCount;
  }

  final int a() {
    return retryCount;
  }

  final void a(boolean ready) {
    this.ready = ready;
  }

  final boolean b() {
    return ready;
  }

  final ViewGroup c() {
    return parentView;
  }

  final String d() {
    return adSpaceName;
  }

  /**
   * Returns null when the container has no children or when its first child is not an r.
   */
  final r e() {
    if (getChildCount() <= 0) {
      return null;
    }
    View child = getChildAt(0);
    try {
      return (r) child;
    } catch (ClassCastException e) {
      return null;
    }
  }

  /**
   * Does nothing if e() yields null or the child's a() is false.
   */
  final void f() {
    r banner = e();
    if (banner != null && banner.a()) {
      adManager.a(context, adSpaceName, adSize, parentView, 1L);
    }
  }
}
