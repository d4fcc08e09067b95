package com.evsavio.multiapp;

import static org.robolectric.Shadows.shadowOf;

import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Looper;
import android.widget.ListView;
import android.widget.TextView;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowPackageManager;

import java.util.function.BooleanSupplier;

/** Host state and waiting for the tests: launchable apps installed in Robolectric's package manager. */
public final class TestApps {
    private TestApps() {
    }

    public static void install(String packageName, String label) {
        ShadowPackageManager pm = shadowOf(RuntimeEnvironment.getApplication().getPackageManager());
        // The class name is the package plus ".Main"; it only has to exist in the package manager.
        ComponentName component = new ComponentName(packageName, packageName + ".Main");
        // loadLabel returns nonLocalizedLabel, which becomes the row's name.
        pm.addActivityIfNotPresent(component).applicationInfo.nonLocalizedLabel = label;
        IntentFilter filter = new IntentFilter(Intent.ACTION_MAIN);
        filter.addCategory(Intent.CATEGORY_LAUNCHER);
        // Without the launcher filter, a MAIN/LAUNCHER query would not find the activity.
        pm.addIntentFilterForActivity(component, filter);
    }

    /** Runs the main looper until the condition holds, for work handed to background threads. */
    public static void idleUntil(BooleanSupplier condition) throws InterruptedException {
        // Gives up with an AssertionError after 10 seconds.
        long end = System.currentTimeMillis() + 10000;
        while (true) {
            // Background results arrive as main-looper work, so each round runs whatever has been
            // posted before checking.
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) {
                return;
            }
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out");
            }
            Thread.sleep(10);
        }
    }

    /** The name and state a row of the list shows. */
    public static String row(ListView list, int position) {
        // A null convertView builds a fresh row each time.
        android.view.View view = list.getAdapter().getView(position, null, list);
        return ((TextView) view.findViewById(R.id.name)).getText() + " "
                + ((TextView) view.findViewById(R.id.state)).getText();
    }
}
