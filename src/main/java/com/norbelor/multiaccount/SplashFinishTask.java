/*
 * Runnable posted by SplashHandler that closes the splash activity unless it is paused when the
 * runnable runs.
 */
package com.norbelor.multiaccount;

class SplashFinishTask implements Runnable {
    final SplashHandler handler;

    SplashFinishTask(SplashHandler splashHandler) {
        this.handler = splashHandler;
    }

    public void run() {
        if (!this.handler.activity.paused) {
            this.handler.activity.finish();
        }
    }
}
