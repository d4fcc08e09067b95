/*
 * Wraps MainActivity.callInBackground as a raw Callable so the activity's background work can be
 * passed wherever a Callable is accepted. Exceptions from callInBackground propagate out of call
 * unchanged.
 */
package com.evsavio.multiapp.main.ui.activity;

import java.util.concurrent.Callable;

final class ResultCallable implements Callable {
    private final MainActivity activity;

    private ResultCallable(MainActivity activity) {
        this.activity = activity;
    }

    public static Callable create(MainActivity activity) {
        return new ResultCallable(activity);
    }

    @Override
    public Object call() throws Exception {
        return activity.callInBackground();
    }
}
