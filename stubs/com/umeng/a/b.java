/*
 * Stand-in for the analytics SDK's page calls: b(Context) when a page resumes, a(Context) when it
 * pauses. The analytics service is not part of this build; the calls are only logged.
 */
package com.umeng.a;

import android.content.Context;
import android.util.Log;

public class b {
    private static final String TAG = "Analytics";

    public static void a(Context context) {
        Log.d(TAG, "page end: " + context.getClass().getSimpleName());
    }

    public static void b(Context context) {
        Log.d(TAG, "page start: " + context.getClass().getSimpleName());
    }
}
