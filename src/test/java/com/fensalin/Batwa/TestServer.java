/*
 * Test helpers around one shared StubServer and its Store. Every test's setup calls start first,
 * which launches the server on the first call and publishes its address through the server_uri and
 * payu_uri system properties. Tests then drive views with type and text. After any tap that sends
 * a request, they block in waitFor, or in toast or next, which are built on it, because replies
 * reach the screens only while the main looper is idled.
 */
package com.fensalin.Batwa;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.widget.EditText;
import android.widget.TextView;

import com.fensalin.Batwa.Utils.SharedPrefSave;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.util.function.BooleanSupplier;

import stubserver.Store;
import stubserver.StubServer;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Starts the replacement server once per test sandbox, points Urls at it and gives every test a
 * freshly seeded store; waitFor runs the main looper until Volley has delivered. Also the steps
 * the screen tests share.
 */
public class TestServer {

    private static StubServer server;

    public static Store start() throws Exception {
        if (server == null) {
            server = new StubServer(Store.seeded());
            // The server is started with 0 rather than a fixed port, and both properties are built
            // from the url it returns.
            String url = server.start(0);
            System.setProperty("server_uri", url);
            System.setProperty("payu_uri", url + "payu/payment");
        }
        // The store is reset on every call, the first included, and the live store is returned, so
        // whatever a test changes in it is what the server answers with.
        server.store.reset();
        return server.store;
    }

    public static void waitFor(BooleanSupplier done) throws InterruptedException {
        // counted, not timed: Robolectric's clock stands still while the looper is paused
        for (int i = 0; i < 1000 && !done.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            // The sleep gives the request's thread time to post its reply; 1000 rounds of 10 ms
            // cap the wait at about ten seconds of sleeping.
            Thread.sleep(10);
        }
        // One last idle runs a reply posted during the final sleep before the assertion decides.
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue("timed out waiting for the server's reply", done.getAsBoolean());
    }

    /** Waits until the latest toast is the text: wait for a screen's own reply before the next tap. */
    public static void toast(String text) throws InterruptedException {
        // Only the most recent toast is compared, so this returns at once if that text is already
        // the latest.
        waitFor(() -> text.equals(ShadowToast.getTextOfLatestToast()));
    }

    /** Signs the demo user in as the login screen and the home screen would: session and balance. */
    public static String signIn(Store store) {
        // The session is created straight in the store, with no login request. The balance
        // preference is written as fixed text and leaves the store's wallet untouched.
        String token = store.login(store.users.get("9876543210"));
        SharedPrefSave prefs = SharedPrefSave.getInstance(RuntimeEnvironment.getApplication());
        prefs.setString("message", token);
        prefs.setString("wallet_Balance", "1000.00");
        return token;
    }

    public static void type(Activity a, int id, String text) {
        ((EditText) a.findViewById(id)).setText(text);
    }

    public static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    /** The next screen the activity starts, once the server's reply has made it start one. */
    public static Intent next(Activity a) throws InterruptedException {
        final Intent[] started = new Intent[1];
        // getNextStartedActivity removes the intent it returns, so the first one found is kept in
        // the array and never asked for again; the lambda can fill the array because it captures
        // only the reference.
        waitFor(() -> started[0] != null || (started[0] = shadowOf(a).getNextStartedActivity()) != null);
        return started[0];
    }
}
