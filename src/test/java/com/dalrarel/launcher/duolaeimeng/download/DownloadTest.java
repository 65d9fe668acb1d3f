/*
 * Runs the whole download path against a MockWebServer. The system proxy properties point at the
 * server, so MyHttpClient sends each request to it, and the dispatcher serves one fixed 64 KiB
 * payload with Range support. Tests start downloads from the use-theme dialog and replay the
 * DownloadService intents that were recorded. They then wait on events that TestListener pushes
 * from the worker thread, which lets each test pause, resume, fail or cancel at a known point. The
 * fields status, throttle and drop steer the server from inside a test.
 */
package com.dalrarel.launcher.duolaeimeng.download;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import com.dalrarel.launcher.duolaeimeng.BitmapUtilActivityTest;
import com.dalrarel.launcher.duolaeimeng.R;
import com.dalrarel.launcher.duolaeimeng.ThemeApplication;
import com.dalrarel.launcher.duolaeimeng.net.MyHttpClient;
import com.dalrarel.launcher.duolaeimeng.util.Util;
import com.dalrarel.launcher.duolaeimeng.util.WidgetNotificationManager;

import okhttp3.mockwebserver.Dispatcher;
import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;
import okhttp3.mockwebserver.RecordedRequest;
import okhttp3.mockwebserver.SocketPolicy;
import okio.Buffer;

import org.apache.http.client.methods.HttpGet;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowToast;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.lang.reflect.Field;
import java.net.InetAddress;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.Random;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = ShadowTagWifiLock.class)
public class DownloadTest {
    private static final String LAUNCHER = "com.dalrarel.launcher";
    /**
     * 64 KiB of bytes from a fixed seed, the same in every run.
     */
    private static final byte[] APK = new byte[64 * 1024];
    static {
        new Random(7).nextBytes(APK);
    }

    private final MockWebServer server = new MockWebServer();
    /**
     * Filled by TestListener from the download worker thread and drained by await on the test
     * thread.
     */
    private final BlockingQueue<String> events = new LinkedBlockingQueue<String>();
    /**
     * One entry per finished transfer, in order: null for success or the exception that stopped
     * it.
     */
    private final List<DownloadException> ends = new ArrayList<DownloadException>();
    /**
     * Volatile because the server's dispatcher thread reads these while the test thread sets them.
     */
    private volatile int status = 200;
    private volatile boolean throttle;
    private volatile boolean drop;
    private ThemeApplication app;

    @Before
    public void setUp() throws Exception {
        app = (ThemeApplication) RuntimeEnvironment.getApplication();
        // The singletons outlive Robolectric's application between tests
        for (Class<?> c : new Class<?>[] { DownloadTaskManager.class, DownloadUtil.class, WidgetNotificationManager.class }) {
            Field instance = c.getDeclaredField("mInstance");
            instance.setAccessible(true);
            instance.set(null, null);
        }
        server.setDispatcher(new Dispatcher() {
            @Override
            public MockResponse dispatch(RecordedRequest request) {
                String range = request.getHeader("Range");
                // Strips every non-digit, so bytes=20480- gives 20480; this only works for the
                // open-ended ranges the downloader sends.
                int from = range == null ? 0 : Integer.parseInt(range.replaceAll("\\D", ""));
                if (status != 200) {
                    return new MockResponse().setResponseCode(status);
                } else if (from >= APK.length) {
                    return new MockResponse().setResponseCode(416);
                }
                // 206 with the remaining bytes for a ranged request, 200 with everything
                // otherwise.
                MockResponse response = new MockResponse().setResponseCode(range == null ? 200 : 206)
                        .setBody(new Buffer().write(APK, from, APK.length - from));
                // Drop applies to one response only and resets itself, so the retry that follows
                // succeeds.
                if (drop) {
                    drop = false;
                    response.setSocketPolicy(SocketPolicy.DISCONNECT_DURING_RESPONSE_BODY);
                }
                // 4096 bytes per 100 ms makes the 64 KiB body take about 1.6 seconds, long enough
                // to pause mid-transfer.
                return throttle ? response.throttleBody(4096, 100, TimeUnit.MILLISECONDS) : response;
            }
        });
        server.start(InetAddress.getByName("127.0.0.1"), 0);
        // With these properties the default ProxySelector sends every request, whatever host it
        // names, to the mock server.
        System.setProperty("http.proxyHost", "127.0.0.1");
        System.setProperty("http.proxyPort", String.valueOf(server.getPort()));
        // Starts each test on a connected Wi-Fi network.
        setNetwork(true);
        // The listener is registered on the fresh manager created after the reset above.
        DownloadTaskManager.getInstance().addListener(new TestListener());
    }

    @After
    public void tearDown() throws Exception {
        System.clearProperty("http.proxyHost");
        System.clearProperty("http.proxyPort");
        server.shutdown();
    }

    @Test
    public void dialogDownload_savesLauncherApk_andFinishedNotificationInstallsIt_forThisAppOnly() throws Exception {
        tapDownload();
        runServices();
        await("done");

        // The request line carries the full URL, the form sent to a proxy, so the download went
        // through the proxy settings.
        assertTrue(server.takeRequest().getRequestLine().startsWith("GET http://203.0.113.16/"));
        DownloadTask task = DownloadTask.getDownloadTask(app, DownloadTask.TYPE_LAUNCHER, LAUNCHER);
        assertEquals(DownloadTask.STATE_FINISH, task.state);
        File file = new File(Util.getDownloadedFilePath(task.downloadUrl));
        // The file name comes from the URL's last path segment through Util.getDownloadedFilePath.
        assertEquals(new File(app.getApkCacheDir(), "2E71FD2C925AE9507043D4AA2611B7D3.apk"), file);
        assertArrayEquals(APK, Files.readAllBytes(file.toPath()));
        // The first transfer ended with no exception.
        assertNull(ends.get(0));

        // Sending the finished notification's intent opens the installer on the downloaded file.
        notification(task).contentIntent.send();
        shadowOf(Looper.getMainLooper()).idle();
        Intent installer = shadowOf(app).getNextStartedActivity();
        assertEquals("application/vnd.android.package-archive", installer.getType());
        assertEquals(file.getPath(), installer.getData().getPath());

        PackageInfo other = new PackageInfo();
        other.packageName = "com.example.other";
        other.applicationInfo = new ApplicationInfo();
        other.applicationInfo.packageName = other.packageName;
        shadowOf(app.getPackageManager()).installPackage(other);
        // The same broadcast sent from another package's context starts nothing.
        app.createPackageContext(other.packageName, 0).sendBroadcast(new Intent("istallApp").putExtra("task", task));
        shadowOf(Looper.getMainLooper()).idle();
        assertNull(shadowOf(app).getNextStartedActivity());

        // The next download is shown too
        ((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE)).cancelAll();
        // After the notifications are cleared, a second download posts its notification again.
        tapDownload();
        runServices();
        await("done");
        assertNotNull(notification(task));
    }

    @Test
    public void retryLoop_resumesAfterADroppedTransfer_butNotAfterCancel() throws Exception {
        // The first response disconnects mid-body; download still returns all 65536 bytes, so it
        // resumed and carried on.
        drop = true;
        File file = new File(app.getApkCacheDir(), "retry.apk");
        FileOutputStream out = new FileOutputStream(file);
        assertEquals(APK.length, new HttpDownloader(new MyHttpClient(), new HttpGet("http://203.0.113.16/a.apk")).download(out));
        out.close();
        assertArrayEquals(APK, Files.readAllBytes(file.toPath()));

        final HttpDownloader[] downloader = new HttpDownloader[1];
        downloader[0] = new HttpDownloader(new DownloadTask(), new MyHttpClient(), new HttpGet("http://203.0.113.16/a.apk"),
                new HttpDownloader.DownloadListener() {
                    public void downloadStarted(DownloadTask task, long size) {
                    }

                    public void downloadProgress(DownloadTask task, long progress, long total) {
                        // Cancelling from inside the first progress callback must end the transfer
                        // with the cancel message, not retry.
                        downloader[0].cancel();
                    }

                    public void downloadEnded(DownloadTask task) {
                    }
                });
        try {
            downloader[0].download(new ByteArrayOutputStream());
            fail("not cancelled");
        } catch (DownloadException e) {
            assertEquals("Download cancelled", e.getMessage());
        }
    }

    @Test
    public void dialogDownload_withoutNetwork_toastsAndQueuesNothing() {
        // Without a network, the tap only toasts and starts no DownloadService.
        setNetwork(false);
        tapDownload();
        assertEquals("No network connection", ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(app).getNextStartedService());
    }

    @Test
    public void pauseThenGoOn_resumesWithRange_thenDeleteRemovesRowAndFile() throws Exception {
        // Throttled, so the first progress event arrives well before the transfer can finish.
        throttle = true;
        View download = tapDownload();
        runServices();
        await("progress");
        // Tapping again while the task downloads queues no second service intent.
        download.performClick();
        assertNull("a second tap queues nothing", shadowOf(app).getNextStartedService());

        DownloadTask task = DownloadTask.getDownloadTask(app, DownloadTask.TYPE_LAUNCHER, LAUNCHER);
        DownloadService.pauseDownloadTask(app, task.type, task);
        runServices();
        await("done");
        assertEquals(DownloadTask.STATE_PAUSE, DownloadTask.getDownloadTask(app, task.type, LAUNCHER).state);
        File file = new File(Util.getDownloadedFilePath(task.downloadUrl));
        long partial = file.length();
        // The pause landed mid-transfer: some bytes but not all are on disk.
        assertTrue(partial > 0 && partial < APK.length);

        throttle = false;
        DownloadService.goOnDownloadTask(app, task.type, task);
        runServices();
        await("done");
        // Skips the first, unranged request; the resumed request must ask to start at the partial
        // length.
        server.takeRequest();
        assertEquals("bytes=" + partial + "-", server.takeRequest().getHeader("Range"));
        assertArrayEquals(APK, Files.readAllBytes(file.toPath()));
        assertEquals(DownloadTask.STATE_FINISH, DownloadTask.getDownloadTask(app, task.type, LAUNCHER).state);

        DownloadService.deleteDownloadTask(app, task.type, task);
        runServices();
        assertNull(DownloadTask.getDownloadTask(app, task.type, LAUNCHER));
        assertFalse(file.exists());
    }

    @Test
    public void pauseAll_connectivityChanges_andGoOnAll_stopAndRestartTheQueue() throws Exception {
        throttle = true;
        tapDownload();
        runServices();
        await("progress");
        DownloadService.pauseAllDownloadTask(app, DownloadTask.TYPE_LAUNCHER);
        runServices();
        await("done");
        assertEquals(DownloadTask.STATE_PAUSE, DownloadTask.getDownloadTask(app, DownloadTask.TYPE_LAUNCHER, LAUNCHER).state);

        // With the network up, the connectivity action resumes the paused task, so progress
        // arrives again.
        DownloadService.actionDownloadService(app, DownloadService.ACTION_CONNECTIVITY);
        runServices();
        await("progress");
        setNetwork(false);
        // With no active network, the same action pauses everything and the worker reports done.
        DownloadService.actionDownloadService(app, DownloadService.ACTION_CONNECTIVITY);
        runServices();
        await("done");
        DownloadTask task = DownloadTask.getDownloadTask(app, DownloadTask.TYPE_LAUNCHER, LAUNCHER);
        assertEquals(DownloadTask.STATE_PAUSE, task.state);

        throttle = false;
        setNetwork(true);
        DownloadService.goonAllDownloadTask(app);
        runServices();
        await("done");
        assertEquals(DownloadTask.STATE_FINISH, DownloadTask.getDownloadTask(app, task.type, LAUNCHER).state);
        assertArrayEquals(APK, Files.readAllBytes(new File(Util.getDownloadedFilePath(task.downloadUrl)).toPath()));
    }

    @Test
    public void httpError_pausesWithContinueNotification_andNotificationTapResumesTo416Finish() throws Exception {
        // Every request now gets 404, so the task ends paused with an HTTP error.
        status = 404;
        tapDownload();
        runServices();
        await("done");
        DownloadTask task = DownloadTask.getDownloadTask(app, DownloadTask.TYPE_LAUNCHER, LAUNCHER);
        assertEquals(DownloadTask.STATE_PAUSE, task.state);
        assertEquals("HTTP error code: 404", ends.get(0).getMessage());
        // Inflates the notification's RemoteViews to read its state text and click its main view.
        View shown = notification(task).contentView.apply(app, null);
        assertEquals("Paused, tap to continue",
                ((TextView) shown.findViewById(R.id.lay_notification_tv_state)).getText().toString());

        // The file is already whole on disk: the resumed request's range is past the end
        status = 200;
        FileOutputStream out = new FileOutputStream(Util.getDownloadedFilePath(task.downloadUrl));
        out.write(APK);
        out.close();
        // Tapping the notification resumes the task; since the whole file is on disk, the request
        // gets 416 and the task still finishes with no exception.
        shown.findViewById(R.id.main).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        await("done");
        server.takeRequest();
        // Skips the failed 404 request; the resume asks for bytes=65536-.
        assertEquals("bytes=" + APK.length + "-", server.takeRequest().getHeader("Range"));
        assertEquals(DownloadTask.STATE_FINISH, DownloadTask.getDownloadTask(app, task.type, LAUNCHER).state);
        assertNull(ends.get(1));
    }

    private View tapDownload() {
        // No launcher is installed, so use-theme shows the download dialog, and its download
        // button is tapped.
        BitmapUtilActivityTest.clickUseTheme();
        View download = ShadowDialog.getLatestDialog().findViewById(R.id.dialog_down);
        download.performClick();
        shadowOf(Looper.getMainLooper()).idle();
        return download;
    }

    /* Plays the system: runs each recorded DownloadService intent */
    private void runServices() {
        Intent intent;
        while ((intent = shadowOf(app).getNextStartedService()) != null) {
            // Runs onHandleIntent directly on the test thread, in the order the intents were
            // started.
            Robolectric.buildService(DownloadService.class, intent).create().get().onHandleIntent(intent);
        }
    }

    /**
     * Discards other events until the wanted one arrives, so progress events before done are
     * skipped; 20 seconds with no event fails the test.
     */
    private void await(String event) throws InterruptedException {
        String next;
        do {
            next = events.poll(20, TimeUnit.SECONDS);
            if (next == null) {
                fail("no " + event);
            }
        } while (!next.equals(event));
    }

    private Notification notification(DownloadTask task) {
        shadowOf(Looper.getMainLooper()).idle();
        // The notification id is the task's mId cast to int.
        return shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE))
                .getNotification((int) task.mId);
    }

    private void setNetwork(boolean connected) {
        ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        // Either a connected Wi-Fi network or no active network at all, which NetworkStatus
        // reports as NETWORK_NONE.
        shadowOf(cm).setActiveNetworkInfo(connected ? ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED) : null);
    }

    /**
     * Records only what the tests wait on: transfer end results, progress and worker completion.
     */
    private class TestListener implements DownloadTaskListener {
        public void startConnecting(DownloadTask task, int what, int downloadUrlType) {
        }

        public void endConnecting(DownloadTask task, int responseCode, int what, DownloadException e) {
            ends.add(e);
        }

        public void downloadStarted(DownloadTask task, int reqId, int code, long fileSize) {
        }

        public void downloadEnded(DownloadTask task, int reqId, int code) {
        }

        public void downloadTaskDone(int reqId, int code, boolean hasTask) {
            events.add("done");
        }

        public void downloadProgress(DownloadTask task, int reqId, int code, long currSize, long totalSize) {
            events.add("progress");
        }

        public void refreshUI() {
        }
    }
}
