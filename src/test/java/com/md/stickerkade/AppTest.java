package com.md.stickerkade;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.os.Looper;

import com.md.stickerkade.server.StubServer;

import org.junit.Before;
import org.robolectric.RuntimeEnvironment;

import java.util.function.BooleanSupplier;

/**
 * Shared set-up for the app's tests: the stand-in server on a free loopback port, and the app
 * pointed at it through the "base_url" setting.
 */
public abstract class AppTest {
    protected static StubServer server;
    protected Application app;

    @Before
    public void pointAppAtServer() throws Exception {
        if (server == null) {
            server = StubServer.start(0);
        }
        app = RuntimeEnvironment.getApplication();
        settings().edit().putString("base_url", server.baseUrl()).commit();
    }

    protected android.content.SharedPreferences settings() {
        return app.getSharedPreferences("Settings", Context.MODE_PRIVATE);
    }

    /** Runs the main looper until the condition holds, as the server's answers arrive on it. */
    protected static void await(BooleanSupplier condition) {
        for (int i = 0; i < 300 && !condition.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new RuntimeException(e);
            }
        }
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue("condition not met in time", condition.getAsBoolean());
    }
}
