/*
 * Delivers a jdeferred done value to MainActivity.onListLoaded. The value is cast to a raw List,
 * so a non-list result throws ClassCastException, while null passes through.
 */
package com.evsavio.multiapp.main.ui.activity;

import org.jdeferred.DoneCallback;

import java.util.List;

final class ListResultListener implements DoneCallback {
    private final MainActivity activity;

    private ListResultListener(MainActivity activity) {
        this.activity = activity;
    }

    public static DoneCallback create(MainActivity activity) {
        return new ListResultListener(activity);
    }

    @Override
    public void onDone(Object result) {
        activity.onListLoaded((List) result);
    }
}
