/*
 * Application subclass that, at startup, records itself as the shared instance, configures the
 * Adivery SDK, registers custom-tabs lifecycle callbacks and installs a process-wide crash
 * handler. On any uncaught exception, that handler first starts a mail-send intent carrying the
 * stack trace and then passes the exception to whatever default handler was set before. A
 * night-mode flag on the instance lets other code set and read a change across screens.
 */
package com.md.stickerkade;

import android.content.Intent;
import android.util.Log;

import androidx.appcompat.app.AppCompatDelegate;
import androidx.multidex.MultiDexApplication;

import com.adivery.sdk.Adivery;
import com.md.stickerkade.customtabs.CustomTabsActivityLifecycleCallbacks;

public class StickersApp extends MultiDexApplication {
    static {
        // Runs once when the class loads, before any activity inflates layouts, so vector
        // drawables can be referenced through resources.
        AppCompatDelegate.setCompatVectorFromResourcesEnabled(true);
    }

    private static StickersApp singleton = null;

    public static StickersApp getInstance() {
        if (singleton == null) {
            singleton = new StickersApp();
        }
        return singleton;
    }

    /**
     * Plain unsynchronized field that lives only as long as the process.
     */
    private boolean isNightModeChanged = false;

    public boolean isNightModeChanged() {
        return isNightModeChanged;
    }

    public void setNightModeChanged(boolean nightModeChanged) {
        isNightModeChanged = nightModeChanged;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // Replaces any instance that getInstance created earlier, so later calls return the
        // application the framework created.
        singleton = this;

        Adivery.configure(this, "YOUR_ADIVERY_APP_ID");

        registerActivityLifecycleCallbacks(new CustomTabsActivityLifecycleCallbacks());

        // Replaces the default handler for all threads, so crashes go to the mail intent; the
        // previous handler then runs, which ends the process as before.
        final Thread.UncaughtExceptionHandler previous = Thread.getDefaultUncaughtExceptionHandler();
        Thread.setDefaultUncaughtExceptionHandler(new Thread.UncaughtExceptionHandler() {
            @Override
            public void uncaughtException(Thread thread, Throwable throwable) {
                handleUncaughtException(thread, throwable);
                previous.uncaughtException(thread, throwable);
            }
        });
    }

    /**
     * Builds an ACTION_SEND intent of type message/rfc822 with the full stack trace as its body.
     * The new-task flag is needed because the intent is started from the application context
     * rather than from an activity.
     */
    void handleUncaughtException(Thread thread, Throwable exception) {
        String errorLog = Log.getStackTraceString(exception);
        String fileName = exception.getMessage();

        // Sending error log to support mail
        Intent emailIntent = new Intent(Intent.ACTION_SEND);
        // set the type to 'email'
        emailIntent.setType("message/rfc822");
        String[] to = {"support@mail.example"};
        emailIntent.putExtra(Intent.EXTRA_EMAIL, to);

        // the mail subject
        emailIntent.putExtra(Intent.EXTRA_SUBJECT, "Stickerkade" + " Crash log file");
        emailIntent.putExtra(Intent.EXTRA_TEXT, errorLog);
        emailIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        startActivity(emailIntent);
    }

}
