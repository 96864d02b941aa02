// Stand-in for the Google Mobile Ads SDK: InterstitialAd (called members only). No ad ever loads:
// loadAd reports onAdFailedToLoad, and show does nothing.
package com.google.android.gms.ads;

import android.content.Context;

public class InterstitialAd {
    private AdListener adListener;

    public InterstitialAd(Context context) {
    }

    public void setAdUnitId(String adUnitId) {
    }

    public void setAdListener(AdListener listener) {
        this.adListener = listener;
    }

    public void loadAd(AdRequest request) {
        if (adListener != null) {
            adListener.onAdFailedToLoad(new LoadAdError(3, "No ads in this build"));
        }
    }

    public void show() {
    }
}
