package com.evsavio.multiapp.main.ui.activity;

import java.util.List;

/**
 * Success callback for the list load; the result is cast to a raw List.
 */
final class ListResultListener implements org.a.e {
    private final MainActivity activity;

    private ListResultListener(MainActivity activity) {
        this.activity = activity;
    }

    public static org.a.e create(MainActivity activity) {
        return new ListResultListener(activity);
    }

    @Override
    public void a(Object o) {
        activity.onListLoaded((List) o);
    }
}
