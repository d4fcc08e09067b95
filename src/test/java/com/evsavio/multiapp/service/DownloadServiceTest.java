/*
 * Runs DownloadService against a loopback HttpServer serving a 256 KiB seeded random body. Each
 * GET writes its first 64 KiB and then blocks on the gate latch, so a test can act on a transfer
 * with part of the file on disk, such as query, pause or cancel, before releasing the rest. The
 * service's binder is registered with Robolectric's bind shadow, so remote is the AIDL proxy over
 * it. The tests expect state 1 while queued, 3 while transferring, 4 when done, 6 when paused and
 * 0 after cancel.
 */
package com.evsavio.multiapp.service;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.IBinder;
import android.os.Looper;

import com.evsavio.multiapp.TestApps;
import com.evsavio.multiapp.util.CommonUtil;
import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.List;
import java.util.Random;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.Executors;

@RunWith(RobolectricTestRunner.class)
public class DownloadServiceTest {
    /**
     * The part sent before blocking, a quarter of the 256 KiB body.
     */
    private static final int FIRST_CHUNK = 64 * 1024;

    private final Application app = RuntimeEnvironment.getApplication();
    private final byte[] body = new byte[256 * 1024];
    /**
     * Range header of each GET in arrival order, "null" when absent; server threads append while
     * the test reads, hence a copy-on-write list.
     */
    private final List<String> ranges = new CopyOnWriteArrayList<String>();
    /**
     * Replaced mid-test and read on server threads, so it is volatile; each handler waits on
     * whichever latch it read.
     */
    private volatile CountDownLatch gate = new CountDownLatch(1);
    /**
     * When set, the server sends the whole body with 200 even if a Range was asked for.
     */
    private volatile boolean ignoreRange;
    private HttpServer server;
    private DownloadService service;
    private DownloadService2 remote;

    /** Serves body on loopback; a GET sends its first chunk, then waits for the gate. */
    @Before
    public void setUp() throws Exception {
        // The fixed seed gives the same body on every run.
        new Random(1).nextBytes(body);
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.setExecutor(Executors.newCachedThreadPool());
        server.createContext("/", exchange -> {
            String range = exchange.getRequestHeaders().getFirst("Range");
            // Takes the first digits before the dash, so "bytes=65536-" gives start 65536 and a
            // Content-Length of 262144 - 65536 = 196608.
            int start = range == null || ignoreRange ? 0 : Integer.parseInt(range.replaceAll("\\D*(\\d+)-.*", "$1"));
            exchange.getResponseHeaders().set("Content-Length", String.valueOf(body.length - start));
            if ("HEAD".equals(exchange.getRequestMethod())) {
                // A length of -1 sends headers only, no body, for the HEAD size probe.
                exchange.sendResponseHeaders(200, -1);
                exchange.close();
                return;
            }
            ranges.add(String.valueOf(range));
            // 206 for a partial reply, 200 when sending from byte zero.
            exchange.sendResponseHeaders(start == 0 ? 200 : 206, body.length - start);
            try (OutputStream out = exchange.getResponseBody()) {
                int first = Math.min(body.length - start, FIRST_CHUNK);
                out.write(body, start, first);
                out.flush();
                // Blocks until the test counts down the gate; if the client drops meanwhile, the
                // later write throws and is swallowed.
                gate.await();
                out.write(body, start + first, body.length - start - first);
            } catch (Exception e) {
                // the client went away
            }
        });
        server.start();

        // Registering the binder makes the bind from startAndBind deliver it; the idle then runs
        // onServiceConnected so remote is set before any test starts.
        service = Robolectric.setupService(DownloadService.class);
        IBinder binder = service.onBind(new Intent(app, DownloadService.class));
        shadowOf(app).setComponentNameAndServiceForBindService(
                new ComponentName(app, DownloadService.class), binder);
        DownloadService.startAndBind(app, new ServiceConnection() {
            public void onServiceConnected(ComponentName name, IBinder service) {
                remote = DownloadService2.Stub.asInterface(service);
            }

            public void onServiceDisconnected(ComponentName name) {
            }
        });
        shadowOf(Looper.getMainLooper()).idle();
    }

    @After
    public void tearDown() {
        // Releases handlers still blocked on the gate so the server can stop.
        gate.countDown();
        server.stop(0);
    }

    private DownloadEntry entry(String name) {
        return new DownloadEntry("http://127.0.0.1:" + server.getAddress().getPort() + "/" + name,
                new File(app.getFilesDir(), name).getPath(), body.length, null, "sum");
    }

    private static void awaitState(DownloadEntry entry, int state) throws InterruptedException {
        TestApps.idleUntil(() -> entry.state == state);
    }

    private NotificationManager notifications() {
        return (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
    }

    /**
     * Records each callback as a string so tests can check order and content; asBinder returns the
     * object itself because it lives in the same process.
     */
    static class Client extends DownloadClient.Stub {
        final List<String> events = new CopyOnWriteArrayList<String>();

        public IBinder asBinder() {
            return this;
        }

        public void onUpdate(DownloadEntry entry) {
            events.add("update " + entry.state);
        }

        public void onComplete(DownloadEntry entry) {
            events.add("complete " + entry.state);
        }

        public void onProgress(DownloadEntry entry, int progress) {
            events.add("progress " + progress);
        }
    }

    @Test
    public void clientDownloadsAFileThroughTheBinder() throws Exception {
        Client client = new Client();
        Client other = new Client();
        Client stranger = new Client();
        DownloadEntry entry = entry("app.apk");
        // enqueue returns a positive task id, and setNotification returns the same id.
        int taskId = remote.enqueue(entry, client);
        assertTrue(taskId > 0);
        assertEquals(taskId, remote.setNotification(entry, true, "App",
                PendingIntent.getActivity(app, 0, new Intent(), 0)));
        remote.setDoneIntent(entry, PendingIntent.getBroadcast(app, 0, new Intent("done"), 0));
        // The notification is posted with the given title as tag and taskId + 1000 as id.
        TestApps.idleUntil(() -> entry.state == 3
                && shadowOf(notifications()).getNotification("App", taskId + 1000) != null);
        assertEquals(entry, remote.query(entry));
        // Resuming a running entry returns it; unregistering a second client and one never
        // registered both return the task id, and neither receives any event.
        assertEquals(entry, remote.resume(entry, other));
        assertEquals(taskId, remote.unregisterClient(entry, other));
        assertEquals(taskId, remote.unregisterClient(entry, stranger));

        gate.countDown();
        awaitState(entry, 4);
        // Once done, the file equals the body, the temp file is gone, events run from "update 1"
        // to "complete 4", the done intent is broadcast, the service stops itself and query
        // returns null.
        assertArrayEquals(body, Files.readAllBytes(new File(entry.path).toPath()));
        assertFalse(new File(entry.getTempPath()).exists());
        assertEquals("update 1", client.events.get(0));
        assertTrue(client.events.contains("update 3"));
        assertTrue(client.events.contains("progress 100"));
        assertEquals("complete 4", client.events.get(client.events.size() - 1));
        assertTrue(other.events.isEmpty() && stranger.events.isEmpty());
        assertEquals("done", shadowOf(app).getBroadcastIntents().get(0).getAction());
        assertTrue(shadowOf(service).isStoppedBySelf());
        assertNull(remote.query(entry));
    }

    @Test
    public void pauseKeepsThePartAndResumesWithRangeCancelDeletesAndAFourthWaits() throws Exception {
        DownloadEntry paused = entry("paused.apk");
        remote.enqueue(paused, new Client());
        remote.setNotification(paused, true, "Paused", null);
        // Pauses only once the first chunk is on disk and the notification is up, so the kept part
        // is at least 64 KiB but short of the full body.
        TestApps.idleUntil(() -> new File(paused.getTempPath()).length() >= FIRST_CHUNK
                && !shadowOf(notifications()).getAllNotifications().isEmpty());
        remote.pause(paused);
        gate.countDown();
        awaitState(paused, 6);
        long part = new File(paused.getTempPath()).length();
        assertTrue(part >= FIRST_CHUNK && part < body.length);
        TestApps.idleUntil(() -> shadowOf(notifications()).getAllNotifications().isEmpty());

        // A fresh latch for the next batch: three entries reach state 3 while the fourth stays at
        // 1 with no temp file.
        gate = new CountDownLatch(1);
        DownloadEntry[] entries = {entry("a.apk"), entry("b.apk"), entry("c.apk"), entry("d.apk")};
        for (DownloadEntry e : entries) {
            remote.enqueue(e, null);
        }
        awaitState(entries[0], 3);
        assertEquals(1, entries[3].state);
        assertFalse(new File(entries[3].getTempPath()).exists());
        TestApps.idleUntil(() -> new File(entries[2].getTempPath()).length() >= FIRST_CHUNK);
        // Cancel deletes both the temp and unique files and sets state 0, after which the fourth
        // entry runs to completion.
        remote.cancel(entries[2]);
        gate.countDown();
        awaitState(entries[2], 0);
        assertFalse(new File(entries[2].getTempPath()).exists());
        assertFalse(new File(entries[2].getUniquePath()).exists());
        awaitState(entries[3], 4);
        assertArrayEquals(body, Files.readAllBytes(new File(entries[3].path).toPath()));

        // Enqueueing the paused entry again asks for the rest from the saved length, for example
        // "bytes=65536-" if exactly the first chunk was kept.
        remote.enqueue(paused, null);
        awaitState(paused, 4);
        assertEquals("bytes=" + part + "-", ranges.get(ranges.size() - 1));
        assertArrayEquals(body, Files.readAllBytes(new File(paused.path).toPath()));
    }

    @Test
    public void resumeFromAServerThatIgnoresTheRangeWritesTheWholeBodyFromTheStart() throws Exception {
        String path = new File(app.getFilesDir(), "whole.apk").getPath();
        // Pre-creates a 64 KiB part with .time holding the full length and .unique holding "sum",
        // matching what entry() passes, so the new entry starts paused in state 6.
        Files.write(new File(path + ".tmp").toPath(), Arrays.copyOf(body, FIRST_CHUNK));
        CommonUtil.writeObject(path + ".time", (long) body.length);
        CommonUtil.writeObject(path + ".unique", "sum");
        DownloadEntry entry = entry("whole.apk");
        assertEquals(6, entry.state);
        ignoreRange = true;
        gate.countDown();
        remote.enqueue(entry, null);
        awaitState(entry, 4);
        // The client still asks for a range, but the server answers 200 with the whole body, and
        // the file must end up equal to the body rather than the kept part plus a full copy.
        assertEquals("bytes=" + FIRST_CHUNK + "-", ranges.get(0));
        assertArrayEquals(body, Files.readAllBytes(new File(path).toPath()));
    }
}
