/*
 * Wraps a LoadingActivity in a Runnable whose run calls its launchTargetApp, so the launch can be
 * handed to a handler or executor.
 */
package com.evsavio.multiapp.multiapp.ui.activty;

final class LoadingActivityRunnable implements Runnable{
    private final LoadingActivity activity;

    private LoadingActivityRunnable(LoadingActivity activity) {
        this.activity = activity;
    }

    public static Runnable create(LoadingActivity activity){
        return new LoadingActivityRunnable(activity);
    }

    @Override
    public void run() {
        activity.launchTargetApp();
    }
}
