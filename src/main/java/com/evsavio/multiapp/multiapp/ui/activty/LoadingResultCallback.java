package com.evsavio.multiapp.multiapp.ui.activty;

import android.content.Intent;

import org.a.e;

final class LoadingResultCallback implements e {
    private final Intent intent;
    private final int requestCode;

    private LoadingResultCallback(Intent intent, int requestCode) {
        this.intent = intent;
        this.requestCode = requestCode;
    }

    public static e create(Intent intent, int requestCode) {
        return new LoadingResultCallback(intent, requestCode);
    }

    @Override
    public void a(Object o) {
        LoadingActivity.onLoadingDone(intent, requestCode, (Void) o);
    }
}
