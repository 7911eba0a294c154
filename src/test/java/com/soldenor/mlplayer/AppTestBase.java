package com.soldenor.mlplayer;

import static org.robolectric.Shadows.shadowOf;

import android.content.ComponentName;
import android.os.Looper;

import com.soldenor.lms.LmsServer;
import com.soldenor.mlplayer.downloader.CMDownloadService;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;

import java.util.concurrent.Callable;

/** Starts the learning-server stand-in once per test JVM; waits for the core's callbacks. */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestBase {
    protected static LmsServer server;

    static synchronized LmsServer server() throws Exception {
        if (server == null) {
            try {
                server = LmsServer.start(LmsServer.DEFAULT_PORT);
            } catch (java.net.BindException e) {
                // A stand-in started by hand already serves the port; the app talks to that one.
            }
        }
        return server;
    }

    protected AppTestBase() {
        try {
            server();
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    /** Robolectric binds a service only to a binder it is given: hand it the download service's. */
    @Before
    public void bindDownloadService() {
        shadowOf(RuntimeEnvironment.getApplication()).setComponentNameAndServiceForBindService(
                new ComponentName(RuntimeEnvironment.getApplication(), CMDownloadService.class),
                Robolectric.setupService(CMDownloadService.class).onBind(null));
    }

    /**
     * The app's process ends with the test: its timers stop as Timer.cancel() stops them, and what
     * its threads still have under way reaches the main looper now, before Robolectric resets it,
     * so that none of it runs in the next test.
     */
    @After
    public void endTheAppsWork() throws Exception {
        for (Thread thread : Thread.getAllStackTraces().keySet()) {
            if (thread.getClass().getName().equals("java.util.TimerThread") && thread.getName().startsWith("Timer-")) {
                Object queue = ReflectionHelpers.getField(thread, "queue");
                synchronized (queue) {
                    ReflectionHelpers.setField(thread, "newTasksMayBeScheduled", false);
                    ReflectionHelpers.callInstanceMethod(queue, "clear");
                    queue.notify();
                }
            }
        }
        // Done when nothing has reached the main looper for 200 ms and the server answers no request.
        long deadline = System.currentTimeMillis() + 10000;
        for (long quiet = System.currentTimeMillis(); System.currentTimeMillis() - quiet < 200; Thread.sleep(10)) {
            if (!shadowOf(Looper.getMainLooper()).isIdle() || server != null && server.busy()) {
                quiet = System.currentTimeMillis();
            }
            if (quiet > deadline) {
                throw new AssertionError("the app's work did not end");
            }
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    /** The page that the activity's web view shows, as the server serves it to the web view. */
    protected static String webPage(android.app.Activity page) throws Exception {
        String url = shadowOf((android.webkit.WebView) page.findViewById(com.soldenor.blxt.R.id.webview)).getLastLoadedUrl();
        try (java.io.InputStream in = new java.net.URL(url).openStream()) {
            return new String(in.readAllBytes(), java.nio.charset.StandardCharsets.UTF_8);
        }
    }

    /** Runs the main looper until the condition holds (or fails after ten seconds). */
    protected static void waitFor(Callable<Boolean> condition) throws Exception {
        for (int i = 0; i < 500; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.call()) {
                return;
            }
            Thread.sleep(20);
        }
        throw new AssertionError("timed out");
    }
}
