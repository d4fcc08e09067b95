/*
 * Robolectric run that installs three launchable packages and starts IndexActivity as the launcher
 * would. It then opens MainActivity with the intent IndexActivity started and waits for the
 * background list load. Finally it prints the title and each row's name and state. It makes no
 * assertions, so it fails only if a step throws or the wait times out.
 */
package com.evsavio.multiapp;

import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.ListView;
import android.widget.TextView;

import com.evsavio.multiapp.main.ui.activity.IndexActivity;
import com.evsavio.multiapp.main.ui.activity.MainActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/**
 * Starts the app in its host: the launcher starts IndexActivity, which opens MainActivity; prints
 * MainActivity's title and rows. The device's apps are three launchable packages set up here.
 */
@RunWith(RobolectricTestRunner.class)
public class StartApp {
    @Test
    public void start() throws Exception {
        TestApps.install("com.example.notes", "Notes");
        TestApps.install("com.example.chat", "Chat");
        TestApps.install("com.example.maps", "Maps");

        IndexActivity index = Robolectric.buildActivity(IndexActivity.class,
                new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)).setup().get();
        // The intent IndexActivity started is reused to build MainActivity, so MainActivity gets
        // the same extras.
        Intent started = shadowOf(index).getNextStartedActivity();
        MainActivity main = Robolectric.buildActivity(MainActivity.class, started).setup().get();
        ListView list = (ListView) main.findViewById(R.id.list);
        // Rows arrive from background work, so the main looper is pumped until some appear or ten
        // seconds pass.
        TestApps.idleUntil(() -> list.getAdapter().getCount() > 0);

        System.out.println(((TextView) main.findViewById(R.id.title)).getText());
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            System.out.println("  " + TestApps.row(list, i));
        }
    }
}
