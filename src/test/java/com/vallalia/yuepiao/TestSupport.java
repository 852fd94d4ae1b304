package com.vallalia.yuepiao;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import com.vallalia.stub.BookingServer;
import com.vallalia.stub.StubServers;
import com.vallalia.yuepiao.utils.HttpUtils;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

/** Shared steps of the tests: the stub servers, waiting for the app's threads, the next screen. */
public final class TestSupport {

    private TestSupport() {
    }

    /** Starts the stub servers (once per JVM) and clears their state. */
    public static void startServers() {
        // start runs once per JVM, but reset runs on every call, so each test begins with cleared
        // booking stub state.
        StubServers.start();
        BookingServer.reset();
    }

    /** A form POST straight to the booking stub, the fields given as name, value pairs. */
    public static String post(String path, String... kv) {
        List<NameValuePair> p = new ArrayList<>();
        // Arguments are read two at a time; an odd count throws ArrayIndexOutOfBoundsException on
        // the last key.
        for (int i = 0; i < kv.length; i += 2) {
            p.add(new BasicNameValuePair(kv[i], kv[i + 1]));
        }
        return HttpUtils.getHttpJSON(Config.BASE_URL + path, p);
    }

    public static String text(View parent, int id) {
        return ((TextView) parent.findViewById(id)).getText().toString();
    }

    public static String text(Activity a, int id) {
        return text(a.getWindow().getDecorView(), id);
    }

    /** Runs the main looper, including what is posted up to the given time ahead. */
    public static void idleFor(long millis) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    /**
     * Waits (10 s at most) for the app's own threads, running the main looper meanwhile; its
     * clock moves on as the wait goes, as a device's would.
     */
    public static void waitUntil(BooleanSupplier condition) {
        long deadline = System.nanoTime() + 10_000_000_000L;
        while (true) {
            // The looper runs before the first check, so a condition already met by posted work
            // passes at once. Each round moves the looper clock 20 ms.
            idleFor(20);
            if (condition.getAsBoolean()) {
                return;
            }
            if (System.nanoTime() > deadline) {
                fail("timed out");
            }
            try {
                // The real sleep lets the app's background threads make progress; the looper
                // covers only the main thread.
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }

    /** The intent of the next activity started, which must be of the given class. */
    public static Intent nextIntent(Class<? extends Activity> expected) {
        // getNextStartedActivity consumes the intent, so a second call sees the following start or
        // null.
        Intent intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertNotNull("no activity started", intent);
        assertEquals(expected.getName(), intent.getComponent().getClassName());
        return intent;
    }

    /** Builds, creates and resumes the next started activity, which must be of the given class. */
    public static <T extends Activity> T next(Class<T> expected) {
        return Robolectric.buildActivity(expected, nextIntent(expected)).setup().get();
    }
}
