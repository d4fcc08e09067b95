package com.evsavio.multiapp.multiapp.ui.activty;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.widget.TextView;

import com.evsavio.multiapp.R;
import com.evsavio.multiapp.util.CommonUtil;

import org.jdeferred.android.AndroidDeferredManager;

/**
 * Shows the app's name while its launcher activity is looked up, then starts the app in a task of
 * its own and finishes.
 */
public class LoadingActivity extends Activity {
    @SuppressWarnings("unused")
    private static final String TAG = LoadingActivity.class.getSimpleName();

    /**
     * The LoadingActivity on screen, finished by onLoadingDone.
     */
    private static LoadingActivity current;

    private String packageName;

    private Intent targetIntent;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_loading);

        Intent intent = getIntent();
        packageName = intent.getStringExtra("extra_package_name");
        ((TextView) findViewById(R.id.name)).setText(intent.getStringExtra("extra_app_name"));

        // Set before the background lookup starts, so onLoadingDone finishes this instance. A
        // newer LoadingActivity replaces it.
        current = this;
        targetIntent = new Intent(Intent.ACTION_MAIN);
        targetIntent.addCategory(Intent.CATEGORY_LAUNCHER);
        // NEW_TASK starts the app in a task of its own instead of on top of this one.
        targetIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        new AndroidDeferredManager().when(LoadingActivityRunnable.create(this))
                .done(LoadingResultCallback.create(targetIntent,
                        intent.getIntExtra("extra_app_pos", -1)));
    }

    /**
     * Runs off the main thread: points the target intent at the app's own launcher activity.
     */
    void launchTargetApp() {
        Intent launchIntent = getPackageManager().getLaunchIntentForPackage(packageName);
        // When there is no launch intent the component stays null, and onLoadingDone shows a toast
        // instead.
        if (launchIntent != null) {
            targetIntent.setComponent(launchIntent.getComponent());
        }
    }

    /**
     * Runs after launchTargetApp. The activity finishes whether or not the app was started.
     */
    static void onLoadingDone(Intent intent, int position, Void result) {
        if (intent.getComponent() != null) {
            current.startActivity(intent);
        } else {
            CommonUtil.showToast(current, current.getString(R.string.no_launch_intent));
        }
        current.finish();
    }
}
