package com.evsavio.multiapp.main.ui.activity;

/**
 * Captures a flag and message to hand to the static MainActivity.handleMessage when run.
 */
final class StringRunnable implements Runnable {
    private final boolean flag;
    private final String message;

    private StringRunnable(boolean z, String str) {
        this.flag = z;
        this.message = str;
    }

    public static Runnable create(boolean z, String str) {
        return new StringRunnable(z, str);
    }

    @Override
    public void run() {
        MainActivity.handleMessage(flag, message);
    }
}
