package com.evsavio.multiapp.main.ui.activity;

/**
 * Captures an activation flag and a package name to hand to the static MainActivity.saveActivated
 * when run.
 */
final class StringRunnable implements Runnable {
    private final boolean activated;
    private final String packageName;

    private StringRunnable(boolean activated, String packageName) {
        this.activated = activated;
        this.packageName = packageName;
    }

    public static Runnable create(boolean activated, String packageName) {
        return new StringRunnable(activated, packageName);
    }

    @Override
    public void run() {
        MainActivity.saveActivated(activated, packageName);
    }
}
