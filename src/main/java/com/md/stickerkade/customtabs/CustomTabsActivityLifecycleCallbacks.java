package com.md.stickerkade.customtabs;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;

/**
 * Registered by StickersApp. The app keeps no custom tabs service connection, so there is
 * nothing to bind or unbind as activities come and go: every callback is empty.
 */
public class CustomTabsActivityLifecycleCallbacks implements Application.ActivityLifecycleCallbacks {
    @Override
    public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
    }

    @Override
    public void onActivityStarted(Activity activity) {
    }

    @Override
    public void onActivityResumed(Activity activity) {
    }

    @Override
    public void onActivityPaused(Activity activity) {
    }

    @Override
    public void onActivityStopped(Activity activity) {
    }

    @Override
    public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
    }

    @Override
    public void onActivityDestroyed(Activity activity) {
    }
}
