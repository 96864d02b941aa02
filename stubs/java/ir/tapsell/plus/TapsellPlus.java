// Stand-in for the Tapsell Plus SDK: TapsellPlus (called members only). No ad ever loads:
// requestInterstitialAd reports error, and the show calls do nothing.
package ir.tapsell.plus;

import android.app.Activity;
import android.view.ViewGroup;

public final class TapsellPlus {
    private TapsellPlus() {
    }

    public static AdHolder createAdHolder(Activity activity, ViewGroup container, int layoutId) {
        return new AdHolder();
    }

    public static void showNativeAd(Activity activity, String responseId, AdHolder adHolder, AdShowListener listener) {
    }

    public static void requestInterstitialAd(Activity activity, String zoneId, AdRequestCallback callback) {
        callback.error("No ads in this build");
    }

    public static void showInterstitialAd(Activity activity, String responseId, AdShowListener listener) {
    }
}
