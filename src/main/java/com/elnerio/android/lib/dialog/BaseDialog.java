package com.elnerio.android.lib.dialog;

import android.app.Dialog;
import android.content.Context;
import android.os.Handler;
import android.view.View;
import android.view.Window;
import android.widget.LinearLayout;

import com.flurry.android.FlurryAgent;
import com.elnerio.android.lib.AppSession;
import com.elnerio.android.lib.checkout.ActivityUtils;
import com.elnerio.android.lib.checkout.AnalyticsTracker;
import com.elnerio.android.lib.checkout.CheckoutScreenManager;
import com.elnerio.android.lib.checkout.FlurryTracker;

/**
 * Subclasses build their views inside this constructor, before their own field initializers and
 * constructor bodies run.
 */
public abstract class BaseDialog extends Dialog {

    protected static boolean skipNextShow; // Do not track next show.
    
    protected static boolean timeoutCancelled = false; // true once the timeout is cancelled.
    
    /**
     * 10 * 60 * 1000 = 600000 ms, which is ten minutes.
     */
    private static long timeoutMillis = 10 * 60 * 1000; // Session timeout.
    /**
     * Static, so they hold only the handler and runnable from the latest startTimeout call.
     */
    private static Handler timeoutHandler;
    private static Runnable timeoutRunnable;
    
    public BaseDialog(Context context) {
        super(context);
        // Window features must be requested before setContentView below.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        
        // Tablet / phone size.
        if (AppSession.getInstance().getBoolean("IS_PORTRAIT") || AppSession.getInstance().getBoolean("IS_FORCE_PORTRAIT")) {
            if (AppSession.getInstance().getBoolean("IS_TABLET")) {
                setContentView(createContentView(), new LinearLayout.LayoutParams(ActivityUtils.dpToPx(420), ActivityUtils.dpToPx(650)));
            } else {
                setContentView(createContentView(), new LinearLayout.LayoutParams(ActivityUtils.dpToPx(295), ActivityUtils.dpToPx(420)));
            }
        } else {
            if (AppSession.getInstance().getBoolean("IS_TABLET")) {
                setContentView(createContentView(), new LinearLayout.LayoutParams(ActivityUtils.dpToPx(650), ActivityUtils.dpToPx(420)));
            } else {
                setContentView(createContentView(), new LinearLayout.LayoutParams(ActivityUtils.dpToPx(420), ActivityUtils.dpToPx(280)));
            }
            
        }
        
        // Outside touches cannot dismiss the dialog around the back and finish logic.
        setCanceledOnTouchOutside(false);
    }
    
    /** 
     * Creates the root view. 
     * @return Root layout view.
     */
    protected abstract View createContentView();

    /** 
     * Return Screen name.
     * @return String Screen name.
     */
    protected abstract String getDialogName();

    
    public final void dismissWithCode(int screenId) {
        // A dialog keeps one dismiss listener, so this replaces any earlier one. It must be set
        // before dismiss() to run for this dismissal.
        setOnDismissListener(new ResultDismissListener(this, screenId));
        dismiss();
    }
    
    /**
     * Capture back button.
     * 
     * On screens that cannot go back, or with a single screen in the stack, abort flow. 
     * Otherwise back to previous screen.
     */
    @Override
    public void onBackPressed() {
	CheckoutScreenManager screenManager = CheckoutScreenManager.getInstance();
        FlurryTracker.logEvent("Pressed back at " + getDialogName());
        FlurryAgent.endTimedEvent("Entering " + getDialogName());
        
        // These screen states end the whole flow instead of going back.
        if (screenManager.getScreenId() == 4 || 
                screenManager.getScreenId() == 5 || 
                (screenManager.getScreenId() == 3 && AppSession.getInstance().getBoolean("IS_PIN_SET")) ||
                (screenManager.getScreenId() == 6 && !screenManager.getSavedSourcesScreen().canGoBack())) {
            finishFlow();
        } else {
            // Going back needs at least two stack entries, because BackStackDismissListener pops
            // twice.
            if (screenManager.getScreenStack().size() > 1) {
                setOnDismissListener(new BackStackDismissListener(this));
                this.dismiss();
            } else {
                finishFlow();
            }
        }
    }

    /** Clean session and finish checkout flow. */
    public final void finishFlow() {
	setOnDismissListener(new ClearSessionDismissListener(this));
	
	FlurryAgent.endTimedEvent("Entering " + getDialogName());
	this.dismiss();
    }
    
    
    @Override
    public void show() {
        // The skip flag is static and consumed by whichever dialog shows next, so only one show is
        // skipped.
        if (!skipNextShow) {
            FlurryTracker.logTimedEvent("Entering " + getDialogName());
            AnalyticsTracker.trackPage("1.4.4.2-" + getDialogName());
        } else {
            skipNextShow = false;
        }
        
        // Each show restarts the timer until cancelTimeout is called.
        if (!timeoutCancelled) {
            startTimeout();
        }
        
        super.show();
    }
    
    /** Do not track the next show event to analytics. */
    public static void markSkipNextShow() {
	skipNextShow = true;
    }
    
    /** @return True if the next show event is not tracked by analytics. */
    public static boolean isSkipNextShow() {
	return skipNextShow;
    }
    
    /** Start session timeout count. */
    public final void startTimeout() {
        // The handler binds to the calling thread's looper, so this must run on a looper thread
        // such as the UI thread. The earlier timer is dropped, so only the latest show counts.
        if (timeoutHandler != null) {
            timeoutHandler.removeCallbacks(timeoutRunnable);
        }
        timeoutCancelled = false;
        timeoutHandler = new Handler();
        timeoutRunnable = new TimeoutRunnable(this);
        timeoutHandler.postDelayed(timeoutRunnable, timeoutMillis);
    }
    
    /** Cancels the pending session timeout and stops starting new ones. */
    public static void cancelTimeout() {
        timeoutHandler.removeCallbacks(timeoutRunnable);
        timeoutCancelled = true;
    }
}
