/*
 * Sends UpdateReceiver a broadcast whose "extra_data" holds a DownloadEntry marshalled to bytes,
 * and checks that a finished entry opens the package installer for its path while an entry in
 * state 3 starts nothing.
 */
package com.evsavio.multiapp.receiver;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.os.Parcel;

import com.evsavio.multiapp.service.DownloadEntry;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class UpdateReceiverTest {
    private final Application app = RuntimeEnvironment.getApplication();

    /**
     * The entry goes in as the marshalled byte array, which is a copy, so the parcel can be
     * recycled right after sending; idling then runs the receiver.
     */
    private void broadcast(int state) {
        DownloadEntry entry = new DownloadEntry();
        entry.url = "http://127.0.0.1/app.apk";
        entry.path = "/sdcard/app.apk";
        entry.state = state;
        Parcel parcel = Parcel.obtain();
        entry.writeToParcel(parcel, 0);
        app.sendBroadcast(new Intent(app, UpdateReceiver.class).putExtra("extra_data", parcel.marshall()));
        parcel.recycle();
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void finishedDownloadOpensTheInstaller() {
        broadcast(3);
        assertNull(shadowOf(app).getNextStartedActivity());

        // State 4 yields an ACTION_VIEW intent on a file URI of the entry's path with the package
        // archive MIME type, flagged to start a new task.
        broadcast(4);
        Intent install = shadowOf(app).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, install.getAction());
        assertEquals("file:///sdcard/app.apk", install.getData().toString());
        assertEquals("application/vnd.android.package-archive", install.getType());
        assertTrue((install.getFlags() & Intent.FLAG_ACTIVITY_NEW_TASK) != 0);
    }
}
