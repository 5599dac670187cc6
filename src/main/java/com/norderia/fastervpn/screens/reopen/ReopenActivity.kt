/*
 * Shows a closable screen that requests a native ad through AdHelper and, through the
 * NativeCallBack methods, either fills the rlAd container and reveals the scroll view sv, or
 * closes itself when the ad fails. Back presses are ignored, so the screen leaves only through
 * ivClose or an ad failure. Both the failure path and onResume clear
 * App.IS_NEED_SHOW_INTERSTITIAL, and onDestroy releases the loaded ad and then the helper.
 */
package com.norderia.fastervpn.screens.reopen

import android.os.Bundle
import android.view.View
import android.widget.ImageView
import android.widget.ScrollView
import androidx.appcompat.app.AppCompatActivity
import com.norderia.fastervpn.App
import com.norderia.fastervpn.R
import com.norderia.fastervpn.repository.KeyStorage
import com.norderia.fastervpn.utils.ad.AdHelper
import com.norderia.fastervpn.utils.ad.NativeCallBack
import com.google.android.gms.ads.nativead.NativeAd
import javax.inject.Inject

class ReopenActivity : AppCompatActivity(), NativeCallBack {

    @Inject
    lateinit var keyStorage: KeyStorage

    private var nativeAd: NativeAd? = null

    private val adHelper = AdHelper()

    override fun onCreate(savedInstanceState: Bundle?) {
        (applicationContext as App).component.inject(this)
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_reopen)
        findViewById<ImageView>(R.id.ivClose).setOnClickListener {
            finish()
        }
        // Three native ad unit string resources are passed, and the outcome is reported back to
        // this activity as the NativeCallBack.
        adHelper.initNative(
            activity = this,
            nativeCallBack = this,
            id1 = R.string.ad_native_all,
            id2 = R.string.ad_native_all2,
            id3 = R.string.ad_native_all3
        )
    }

    override fun onNativeLoaded(nativeAd: NativeAd) {
        super.onNativeLoaded(nativeAd)
        AdHelper.populateNativeAdView(layoutInflater, nativeAd, findViewById(R.id.rlAd))
        // The ad is kept so that onDestroy can destroy it.
        this.nativeAd = nativeAd
        // sv is made visible only after the ad view has been filled.
        findViewById<ScrollView>(R.id.sv).visibility = View.VISIBLE
    }

    override fun onBackPressed() {
        // Back navigation is disabled on this screen; it is closed via ivClose only.
    }

    override fun onNativeFailed() {
        super.onNativeFailed()
        // When the ad fails, the flag is cleared and the screen closes, because sv is never
        // revealed on this path.
        App.IS_NEED_SHOW_INTERSTITIAL = false
        finish()
    }

    override fun onResume() {
        super.onResume()
        App.IS_NEED_SHOW_INTERSTITIAL = false
    }

    override fun onDestroy() {
        super.onDestroy()
        // The stored ad is destroyed before the helper. It stays null if no ad ever loaded.
        nativeAd?.destroy()
        adHelper.destroy()
    }
}
