package com.elnerio.android.lib.dialog;

final class TimeoutRunnable implements Runnable {
    
    final BaseDialog owner;
    
    TimeoutRunnable(BaseDialog owner) {
	this.owner = owner;
    }
    
    public void run() {
        // Ends the flow through the dialog that started the timer.
        owner.finishFlow();
    }
}
