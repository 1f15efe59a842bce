package com.flurry.android;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

final class x extends RelativeLayout {
  private bo a;
  private Context b;
  private String c;
  private ViewGroup e;
  private int f;
  private FlurryAdSize d;

  private boolean g;

  /**
   * Instances made through this constructor always use BANNER_BOTTOM; the counter starts at 0 and
   * the flag starts false.
   */
  x(bo adManager, Context context, String adSpaceName, ViewGroup parentView) {
    this(adManager, context, adSpaceName, parentView, FlurryAdSize.BANNER_BOTTOM);
  }

  private x(bo adManager, Context context, String adSpaceName, ViewGroup parentView,
      FlurryAdSize adSize) {
    super(context);

    this.a = adManager;
    this.b = context;
    this.c = adSpaceName;
    this.e = parentView;

    f = 0;
    g = false;

    this.d = adSize;
  }

  final void a(int retryCount) {
    this.f = retryCount;
  }

  final int a() {
    return f;
  }

  final void a(boolean ready) {
    this.g = ready;
  }

  final boolean b() {
    return g;
  }

  final ViewGroup c() {
    return e;
  }

  final String d() {
    return c;
  }

  /**
   * Only the first child is examined; returns null when there are no children or that child is not
   * an r.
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
   * Calls the manager with the stored values and 1L only when e() finds an r whose a() is true;
   * otherwise nothing happens.
   */
  final void f() {
    r avb = e();
    if (avb != null && avb.a()) {
      a.a(b, c, d, e, 1L);
    }
  }
}
