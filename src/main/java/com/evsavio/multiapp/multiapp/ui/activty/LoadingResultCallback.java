/*
 * Adapts jdeferred's DoneCallback: it keeps an intent and a position, and when the promise
 * resolves it passes both, with the result cast to Void, to LoadingActivity.onLoadingDone.
 */
package com.evsavio.multiapp.multiapp.ui.activty;

import android.content.Intent;

import org.jdeferred.DoneCallback;

final class LoadingResultCallback implements DoneCallback {
    private final Intent intent;
    private final int position;

    private LoadingResultCallback(Intent intent, int position) {
        this.intent = intent;
        this.position = position;
    }

    public static DoneCallback create(Intent intent, int position) {
        return new LoadingResultCallback(intent, position);
    }

    @Override
    public void onDone(Object result) {
        LoadingActivity.onLoadingDone(intent, position, (Void) result);
    }
}
