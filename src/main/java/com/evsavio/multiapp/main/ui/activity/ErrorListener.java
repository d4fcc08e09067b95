/*
 * Passes a jdeferred failure to MainActivity.onLoadError. The reject value is cast to Throwable,
 * so a rejection carrying another type throws ClassCastException here.
 */
package com.evsavio.multiapp.main.ui.activity;

import org.jdeferred.FailCallback;

final class ErrorListener implements FailCallback {
    private final MainActivity activity;

    private ErrorListener(MainActivity activity) {
        this.activity = activity;
    }

    public static FailCallback create(MainActivity activity) {
        return new ErrorListener(activity);
    }

    @Override
    public void onFail(Object result) {
        activity.onLoadError((Throwable) result);
    }
}
