// Stand-in for the Adivery SDK: AdiveryNativeAdView (called members only), a plain FrameLayout.
// No ad ever loads: loadAd reports onError to the listener, if one was set.
package com.adivery.sdk;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

public class AdiveryNativeAdView extends FrameLayout {
    private AdiveryAdListener listener;

    public AdiveryNativeAdView(Context context) {
        super(context);
    }

    public AdiveryNativeAdView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setNativeAdLayout(int layoutId) {
    }

    public void setListener(AdiveryAdListener listener) {
        this.listener = listener;
    }

    public void loadAd(String placementId) {
        if (listener != null) {
            listener.onError("No ads in this build");
        }
    }
}
