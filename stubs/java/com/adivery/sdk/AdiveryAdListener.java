// Stand-in for the Adivery SDK: AdiveryAdListener (called members only).
package com.adivery.sdk;

public abstract class AdiveryAdListener {
    public void onAdLoaded() {
    }

    public void onError(String message) {
    }

    public void onAdShown() {
    }

    public void onAdClicked() {
    }
}
