package com.fensalin.Batwa;

import android.os.Looper;

import java.util.function.BooleanSupplier;

import stubserver.Store;
import stubserver.StubServer;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Starts the replacement server once per test sandbox, points Urls at it and gives every test a
 * freshly seeded store; waitFor runs the main looper until Volley has delivered.
 */
public class TestServer {

    private static StubServer server;

    public static Store start() throws Exception {
        if (server == null) {
            server = new StubServer(Store.seeded());
            String url = server.start(0);
            System.setProperty("server_uri", url);
            System.setProperty("payu_uri", url + "payu/payment");
        }
        server.store.reset();
        return server.store;
    }

    public static void waitFor(BooleanSupplier done) throws InterruptedException {
        // counted, not timed: Robolectric's clock stands still while the looper is paused
        for (int i = 0; i < 1000 && !done.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue("timed out waiting for the server's reply", done.getAsBoolean());
    }
}
