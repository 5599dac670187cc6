/*
 * Keeps separate state for each ad kind. The interstitial has a status, the ad itself and a
 * pending-show flag; each native ad goes straight to its callback; the rewarded ad is held until
 * showReward takes it. Each loader calls itself with the next index from its failure callback, so
 * the ids are tried in order. Hosts report resume and pause through setResume and call destroy to
 * drop the callbacks and any waiting interstitial.
 */
package com.norderia.fastervpn.utils.ad

import android.app.Activity
import android.content.Context
import android.view.LayoutInflater
import android.view.ViewGroup
import android.widget.Button
import android.widget.TextView
import com.norderia.fastervpn.R
import com.google.android.gms.ads.AdError
import com.google.android.gms.ads.AdListener
import com.google.android.gms.ads.AdLoader
import com.google.android.gms.ads.AdRequest
import com.google.android.gms.ads.FullScreenContentCallback
import com.google.android.gms.ads.LoadAdError
import com.google.android.gms.ads.interstitial.InterstitialAd
import com.google.android.gms.ads.interstitial.InterstitialAdLoadCallback
import com.google.android.gms.ads.nativead.NativeAd
import com.google.android.gms.ads.nativead.NativeAdView
import com.google.android.gms.ads.rewarded.RewardedAd
import com.google.android.gms.ads.rewarded.RewardedAdLoadCallback

/**
 * Loads and shows interstitial, native and rewarded ads. Every load takes three ad unit ids and
 * tries them in turn until one fills.
 *
 * A loaded interstitial is shown at once only while canShowInterAfterLoading is set and the host
 * is resumed; loaded in the background, it waits for the next setResume(true, ...).
 */
class AdHelper(private var canShowInterAfterLoading: Boolean = true) {

    private var interStatus = INTER_NONE
    private var interstitialAd: InterstitialAd? = null
    private var interCallback: InterCallback? = null
    private var isResume = false
    /**
     * Set when an interstitial loads while the host is paused and showing is allowed.
     * setResume(true, ...) shows that ad, and showLoadedAd clears the flag.
     */
    private var isShowPending = false

    private var nativeCallBack: NativeCallBack? = null

    private var rewardedAd: RewardedAd? = null
    /**
     * Kept so that a dismissed rewarded ad can start loading again from the first id.
     */
    private var rewardIds = intArrayOf()

    /**
     * Both must hold; showLoadedAd clears both together.
     */
    val isInterLoaded: Boolean
        get() = interStatus == INTER_LOADED && interstitialAd != null

    /**
     * INTER_LOADING while a load runs, INTER_LOADED with an ad waiting to be shown, INTER_NONE
     * with nothing loaded (at first, after a failure and after the ad is shown).
     */
    fun getInterStatus(): Int = interStatus

    fun setCanShowInterAfterLoading(canShow: Boolean) {
        canShowInterAfterLoading = canShow
    }

    fun setInterCallback(callback: InterCallback?) {
        interCallback = callback
    }

    fun initInterAds(activity: Activity, callback: InterCallback?, id1: Int, id2: Int, id3: Int) {
        interCallback = callback
        // Set before the asynchronous load, so a caller sees INTER_LOADING straight after this
        // returns.
        interStatus = INTER_LOADING
        loadInter(activity, intArrayOf(id1, id2, id3), 0)
    }

    /**
     * Each failure retries with the next index from its own callback. For ids a, b and c with a
     * and b unfilled, c is requested third; if c fails too, the status goes to INTER_NONE and
     * onInterFailed fires once.
     */
    private fun loadInter(activity: Activity, ids: IntArray, index: Int) {
        InterstitialAd.load(activity, activity.getString(ids[index]), AdRequest.Builder().build(),
                object : InterstitialAdLoadCallback() {
                    override fun onAdLoaded(ad: InterstitialAd) {
                        interstitialAd = ad
                        interStatus = INTER_LOADED
                        // When showing is disallowed, the ad stays loaded until showLoadedAd is
                        // called.
                        if (canShowInterAfterLoading) {
                            if (isResume) showLoadedAd(activity) else isShowPending = true
                        }
                    }

                    override fun onAdFailedToLoad(error: LoadAdError) {
                        if (index + 1 < ids.size) {
                            loadInter(activity, ids, index + 1)
                        } else {
                            interStatus = INTER_NONE
                            interCallback?.onInterFailed()
                        }
                    }
                })
    }

    /**
     * Returns quietly when nothing is loaded. State is cleared before show, so the status is
     * INTER_NONE while the ad is on screen, and a repeat call or setResume finds nothing to show.
     */
    fun showLoadedAd(activity: Activity) {
        val ad = interstitialAd ?: return
        isShowPending = false
        interstitialAd = null
        interStatus = INTER_NONE
        ad.setFullScreenContentCallback(object : FullScreenContentCallback() {
            override fun onAdShowedFullScreenContent() {
                interCallback?.onInterShowed()
            }

            override fun onAdDismissedFullScreenContent() {
                interCallback?.onInterClosed()
            }

            // A show failure reaches the host through the same onInterFailed as a load failure.
            override fun onAdFailedToShowFullScreenContent(error: AdError) {
                interCallback?.onInterFailed()
            }
        })
        ad.show(activity)
    }

    fun setResume(isResume: Boolean, activity: Activity) {
        this.isResume = isResume
        // A pending ad is shown only on a call with true, on the activity passed in.
        if (isResume && isShowPending) showLoadedAd(activity)
    }

    /**
     * Replaces any earlier native callback, so results from a load still running go to the new
     * one.
     */
    fun initNative(activity: Activity, nativeCallBack: NativeCallBack, id1: Int, id2: Int, id3: Int) {
        this.nativeCallBack = nativeCallBack
        loadNative(activity, intArrayOf(id1, id2, id3), 0)
    }

    private fun loadNative(activity: Activity, ids: IntArray, index: Int) {
        // The loaded ad goes straight to the callback and is not kept here.
        AdLoader.Builder(activity, activity.getString(ids[index]))
                .forNativeAd { nativeCallBack?.onNativeLoaded(it) }
                .withAdListener(object : AdListener() {
                    override fun onAdFailedToLoad(error: LoadAdError) {
                        if (index + 1 < ids.size) loadNative(activity, ids, index + 1)
                        else nativeCallBack?.onNativeFailed()
                    }
                })
                .build()
                .loadAd(AdRequest.Builder().build())
    }

    /**
     * Loads a rewarded ad for showReward; the ids are kept to load the next one once it is shown.
     */
    fun initRewardAds(context: Context, id1: Int, id2: Int, id3: Int) {
        rewardIds = intArrayOf(id1, id2, id3)
        // Loads with the application context, so a pending load holds no activity.
        loadReward(context.applicationContext, 0)
    }

    private fun loadReward(context: Context, index: Int) {
        RewardedAd.load(context, context.getString(rewardIds[index]), AdRequest.Builder().build(),
                object : RewardedAdLoadCallback() {
                    override fun onAdLoaded(ad: RewardedAd) {
                        rewardedAd = ad
                    }

                    // After the last id fails nothing is reported; rewardedAd stays null, and
                    // showReward returns false.
                    override fun onAdFailedToLoad(error: LoadAdError) {
                        if (index + 1 < rewardIds.size) loadReward(context, index + 1)
                    }
                })
    }

    /**
     * Shows the loaded rewarded ad and returns true; false, with nothing shown, while none is
     * loaded.
     */
    fun showReward(activity: Activity, callback: RewardCallback): Boolean {
        val ad = rewardedAd ?: return false
        // Cleared before showing, so the same ad is never shown twice.
        rewardedAd = null
        ad.setFullScreenContentCallback(object : FullScreenContentCallback() {
            override fun onAdDismissedFullScreenContent() {
                // The next ad is requested only after dismissal, starting again from the first id.
                loadReward(activity.applicationContext, 0)
            }
        })
        // onReward comes from the earned-reward listener, separately from dismissal.
        ad.show(activity) { callback.onReward() }
        return true
    }

    /**
     * Leaves rewardedAd and interStatus as they are.
     */
    fun destroy() {
        interCallback = null
        nativeCallBack = null
        interstitialAd = null
        isShowPending = false
    }

    companion object {
        const val INTER_LOADING = 0
        const val INTER_LOADED = 1
        const val INTER_NONE = 2

        /**
         * Replaces what the container holds with a native ad view filled from the ad.
         */
        fun populateNativeAdView(layoutInflater: LayoutInflater, nativeAd: NativeAd, container: ViewGroup) {
            // Inflated without attaching, then attached after removeAllViews, so the container
            // ends with exactly this one child.
            val adView = layoutInflater.inflate(R.layout.native_ad, container, false) as NativeAdView
            adView.setHeadlineView(adView.findViewById<TextView>(R.id.adHeadline).apply { text = nativeAd.headline })
            adView.setBodyView(adView.findViewById<TextView>(R.id.adBody).apply { text = nativeAd.body })
            adView.setCallToActionView(adView.findViewById<Button>(R.id.adCallToAction).apply { text = nativeAd.callToAction })
            // Called after the headline, body and call-to-action views are set, so the ad view
            // registers them for this ad.
            adView.setNativeAd(nativeAd)
            container.removeAllViews()
            container.addView(adView)
        }
    }
}
