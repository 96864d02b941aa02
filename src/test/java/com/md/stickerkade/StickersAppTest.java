/*
 * Checks that the launcher intent opens MainActivity. Also checks that the crash handler installed
 * by the application's onCreate starts an email intent carrying the stack trace and then passes
 * the throwable on to the handler that was the default before it.
 */
package com.md.stickerkade;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class StickersAppTest extends AppTest {

    @Test
    public void launcherStartsMainActivity() {
        Intent launcher = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        assertEquals(MainActivity.class.getName(), launcher.getComponent().getClassName());
        // The screen must also build with the launcher intent itself.
        assertNotNull(Robolectric.buildActivity(MainActivity.class, launcher).setup().get());
    }

    @Test
    public void crashSendsMailWithStackTraceThenEndsAsBefore() {
        List<Throwable> ended = new ArrayList<>();
        // Set before onCreate, so the app's handler records this one as the earlier default and
        // calls it after its own work.
        Thread.setDefaultUncaughtExceptionHandler((thread, e) -> ended.add(e));
        app.onCreate();
        Throwable boom = new IllegalStateException("boom");
        // Calls the handler directly instead of throwing, so the test thread keeps running.
        Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), boom);
        Intent mail = shadowOf(app).getNextStartedActivity();
        assertEquals(Intent.ACTION_SEND, mail.getAction());
        assertEquals("message/rfc822", mail.getType());
        assertTrue(mail.getStringExtra(Intent.EXTRA_TEXT).contains("IllegalStateException: boom"));
        // The mail is started from the application rather than an activity, so it needs a new
        // task.
        assertTrue((mail.getFlags() & Intent.FLAG_ACTIVITY_NEW_TASK) != 0);
        // The earlier handler receives the same throwable exactly once.
        assertEquals(Collections.singletonList(boom), ended);
    }
}
