// Stand-in for Google Mobile Ads (not served here): only the members this app calls. Loads answer
// on the main thread with an ad, unless the ad unit id is in UNFILLED; shown ads report at once.
package com.google.android.gms.ads;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.google.android.gms.ads.initialization.InitializationStatus;
import com.google.android.gms.ads.initialization.OnInitializationCompleteListener;

import java.util.HashSet;
import java.util.Set;

public final class MobileAds {
    /** Stand-in only: ad unit ids that answer "no fill", as a real unit sometimes does. */
    public static final Set<String> UNFILLED = new HashSet<>();

    private MobileAds() {
    }

    public static void initialize(Context context, OnInitializationCompleteListener listener) {
        post(() -> listener.onInitializationComplete(new InitializationStatus() {
        }));
    }

    /** Stand-in only: runs an SDK answer on the main thread, after the caller returns. */
    public static void post(Runnable answer) {
        new Handler(Looper.getMainLooper()).post(answer);
    }

    /** Stand-in only: answers a load with the ad, or with a "no fill" error. */
    public static <T> void answer(String adUnitId, T ad, AdLoadCallback<T> callback) {
        post(() -> {
            if (UNFILLED.contains(adUnitId)) callback.onAdFailedToLoad(new LoadAdError());
            else callback.onAdLoaded(ad);
        });
    }
}
