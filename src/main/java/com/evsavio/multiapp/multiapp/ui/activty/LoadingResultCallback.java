package com.evsavio.multiapp.multiapp.ui.activty;

import android.content.Intent;

import org.jdeferred.DoneCallback;

final class LoadingResultCallback implements DoneCallback {
    private final Intent intent;
    private final int requestCode;

    private LoadingResultCallback(Intent intent, int requestCode) {
        this.intent = intent;
        this.requestCode = requestCode;
    }

    public static DoneCallback create(Intent intent, int requestCode) {
        return new LoadingResultCallback(intent, requestCode);
    }

    @Override
    public void onDone(Object result) {
        LoadingActivity.onLoadingDone(intent, requestCode, (Void) result);
    }
}
