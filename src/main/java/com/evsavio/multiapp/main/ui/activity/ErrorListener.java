package com.evsavio.multiapp.main.ui.activity;

/**
 * Failure callback; the value must be a Throwable or the cast throws.
 */
final class ErrorListener implements org.a.f {
    private final MainActivity activity;

    private ErrorListener(MainActivity activity) {
        this.activity = activity;
    }

    public static org.a.f create(MainActivity activity) {
        return new ErrorListener(activity);
    }

    @Override
    public void a(Object o) {
        activity.onLoadError((Throwable) o);
    }
}
