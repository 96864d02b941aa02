// Stand-in for the Adivery SDK: Adivery (called members only). No ad ever loads.
package com.adivery.sdk;

import android.content.Context;

public final class Adivery {
    private Adivery() {
    }

    public static void configure(Context context, String appId) {
    }

    public static void prepareInterstitialAd(Context context, String placementId) {
    }

    public static boolean isLoaded(String placementId) {
        return false;
    }

    public static void showAd(String placementId) {
    }
}
