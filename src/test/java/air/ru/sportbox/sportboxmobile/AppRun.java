/*
 * Test helpers that drive the app's activities under Robolectric against a local NewsServer.
 * server starts it once and routes HTTP through it as a proxy. waitFor pumps the main looper until
 * a condition holds. next and start follow the launch chain that begins at SplashActivity, and
 * fetch reads an API answer directly.
 */
package air.ru.sportbox.sportboxmobile;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import air.ru.sportbox.sportboxmobile.ui.activities.SplashActivity;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;

import com.google.gson.Gson;

import java.io.InputStreamReader;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.function.BooleanSupplier;

import newsstub.NewsServer;

import org.robolectric.Robolectric;

/**
 * Runs the app as a user starts it, on Robolectric: the launcher first, then each activity it
 * starts, with the main looper run until the stand-in news server's answers have arrived.
 */
public class AppRun {
    /**
     * One server is shared by every caller in the JVM, and the proxy properties stay set for the
     * rest of the process.
     */
    private static NewsServer sServer;

    /** Starts the stand-in news server in this process once and points HTTP at it. */
    public static NewsServer server() throws Exception {
        if (sServer == null) {
            sServer = new NewsServer();
            // The port that start returns becomes the proxy port, so HTTP requests that use the
            // JVM's default proxy settings, fetch among them, reach this server.
            int port = sServer.start(0);
            System.setProperty("http.proxyHost", "127.0.0.1");
            System.setProperty("http.proxyPort", String.valueOf(port));
        }
        return sServer;
    }

    /** Runs the main looper until the condition holds; fails after ten seconds. */
    public static void waitFor(BooleanSupplier condition) {
        // 1000 rounds with a 10 ms sleep give the ten-second limit, not counting the time idle
        // itself takes. The condition is checked after each idle so that tasks the app posted run
        // first.
        for (int i = 0; i < 1000; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) {
                return;
            }
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
        throw new AssertionError("timed out");
    }

    /** Starts the activity that the given one has started, waiting for it to be asked for. */
    @SuppressWarnings("unchecked")
    public static <T extends Activity> T next(Activity from, Class<T> expected) {
        // A one-element array lets the lambda store the intent it found, since a lambda can only
        // capture effectively final locals; getNextStartedActivity also removes that intent from
        // Robolectric's queue.
        Intent[] intent = new Intent[1];
        waitFor(() -> (intent[0] = shadowOf(from).getNextStartedActivity()) != null);
        assertEquals(expected.getName(), intent[0].getComponent().getClassName());
        // setup() takes the new activity through create, start and resume and makes it visible.
        return Robolectric.buildActivity(expected, intent[0]).setup().get();
    }

    /** The launcher, then the activity it opens once the menu and the ad URLs are loaded. */
    public static <T extends Activity> T start(Class<T> expected) {
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        T activity = next(splash, expected);
        assertTrue(splash.isFinishing());
        return activity;
    }

    /** What the server answers for a path under the app's API address, read with Gson. */
    public static <T> T fetch(String path, Class<T> type) throws Exception {
        URL url = new URL(SportboxApplication.SERVER_ADDRESS + SportboxApplication.PATH + path);
        try (InputStreamReader in = new InputStreamReader(url.openStream(), StandardCharsets.UTF_8)) {
            return new Gson().fromJson(in, type);
        }
    }
}
