// Stand-in for Google Mobile Ads (see MobileAds): a native ad with plain texts.
package com.google.android.gms.ads.nativead;

public class NativeAd {
    private final String adUnitId;

    public NativeAd(String adUnitId) {
        this.adUnitId = adUnitId;
    }

    public String getHeadline() {
        return "Sample ad (" + adUnitId + ")";
    }

    public String getBody() {
        return "An ad placeholder from the stand-in SDK.";
    }

    public String getCallToAction() {
        return "Open";
    }

    public void destroy() {
    }

    public interface OnNativeAdLoadedListener {
        void onNativeAdLoaded(NativeAd nativeAd);
    }
}
