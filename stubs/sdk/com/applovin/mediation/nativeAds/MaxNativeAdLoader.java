// Stand-in for the AppLovin MAX native ad loader: no ads are served, so nothing ever loads.
package com.applovin.mediation.nativeAds;

import android.content.Context;

import com.applovin.mediation.MaxAd;

public class MaxNativeAdLoader {
    private MaxNativeAdListener listener;

    public MaxNativeAdLoader(String adUnitId, Context context) {
    }

    public void setNativeAdListener(MaxNativeAdListener listener) {
        this.listener = listener;
    }

    public void destroy(MaxAd ad) {
    }

    public void loadAd() {
    }
}
