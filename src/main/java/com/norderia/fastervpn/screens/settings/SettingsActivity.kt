/*
 * Builds the settings screen, where the back icon and four rows share one click handler. A native
 * ad is requested through AdHelper and placed into rlAd when onNativeLoaded reports it. onClick
 * dispatches on the view id to go back, compose a support email, share an invite text, open the
 * privacy screen, or open the store listing for this package. The email and rate actions both
 * catch ActivityNotFoundException, falling back to a toast and a web link respectively. onDestroy
 * releases the stored ad and the helper.
 */
package com.norderia.fastervpn.screens.settings

import android.content.ActivityNotFoundException
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import android.widget.Toast
import androidx.constraintlayout.widget.ConstraintLayout
import com.norderia.fastervpn.App
import com.norderia.fastervpn.R
import com.norderia.fastervpn.repository.KeyStorage
import com.norderia.fastervpn.screens.base.BaseActivity
import com.norderia.fastervpn.screens.privacy.PrivacyActivity
import com.norderia.fastervpn.utils.ad.AdHelper
import com.norderia.fastervpn.utils.ad.NativeCallBack
import com.google.android.gms.ads.nativead.NativeAd
import javax.inject.Inject

class SettingsActivity : BaseActivity(), View.OnClickListener, NativeCallBack {

    @Inject
    lateinit var keyStorage: KeyStorage

    private var nativeAd: NativeAd? = null
    private val adHelper = AdHelper()

    override fun onNativeFailed() {
        super.onNativeFailed()
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        (applicationContext as App).component.inject(this)
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_settings)
        findViewById<TextView>(R.id.tvTitle).setText(R.string.settings)
        // The activity itself is the listener for every row, and onClick tells the views apart by
        // their ids.
        findViewById<ImageView>(R.id.ivBack).setOnClickListener(this)
        findViewById<ConstraintLayout>(R.id.clInvite).setOnClickListener(this)
        findViewById<ConstraintLayout>(R.id.clRate).setOnClickListener(this)
        findViewById<ConstraintLayout>(R.id.clSupport).setOnClickListener(this)
        findViewById<ConstraintLayout>(R.id.clPrivacy).setOnClickListener(this)

        // Uses the same three native ad unit resources as the reopen screen, and the result
        // returns through onNativeLoaded or onNativeFailed.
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
        // Only the rlAd container is filled. Unlike the reopen screen, no other view visibility
        // changes here.
        AdHelper.populateNativeAdView(layoutInflater, nativeAd, findViewById(R.id.rlAd))
        // The ad is stored so that onDestroy can destroy it.
        this.nativeAd = nativeAd
    }


    override fun onClick(view: View) {
        // Any view id not matched below is ignored.
        when (view.id) {
            R.id.ivBack -> {
                // The back icon behaves the same as the system back action.
                onBackPressed()
            }

            R.id.clSupport -> {
                val emailIntent = Intent(Intent.ACTION_SENDTO)
                // The address and subject are percent-encoded so that spaces or '&' cannot break
                // the mailto query. For example, an app name of "My App" becomes "My%20App" in the
                // subject.
                val mailTo = Uri.encode(getString(R.string.settings_email_send_to))
                val title = Uri.encode(getString(R.string.app_name))
                emailIntent.data = Uri.parse(
                    "mailto:" + mailTo + "?subject=" +
                            title
                )
                // ACTION_SENDTO with a mailto URI matches only apps that handle email. If none is
                // installed, startActivity throws, and a long toast is shown instead.
                try {
                    startActivity(emailIntent)
                } catch (e: ActivityNotFoundException) {
                    Toast.makeText(
                        this,
                        getString(R.string.settings_email_app_not_found),
                        Toast.LENGTH_LONG
                    ).show()
                }
            }

            R.id.clInvite -> {
                val sendIntent = Intent()
                sendIntent.action = Intent.ACTION_SEND
                // The app name and the package name are passed to the share format string as its
                // first and second arguments, in that order.
                sendIntent.putExtra(
                    Intent.EXTRA_TEXT, String.format(
                        getString(R.string.settings_share_text),
                        getString(R.string.app_name),
                        packageName
                    )
                )
                // The text/plain type lets any app that accepts plain text receive the share.
                sendIntent.type = "text/plain"
                startActivity(sendIntent)
            }

            R.id.clPrivacy -> {
                // This opens the privacy screen on top of settings, so settings stays on the back
                // stack.
                startActivity(Intent(this, PrivacyActivity::class.java))
            }

            R.id.clRate -> {
                val appPackageName = packageName
                try {
                    startActivity(
                        Intent(
                            Intent.ACTION_VIEW,
                            Uri.parse("market://details?id=$appPackageName")
                        )
                    )
                } catch (anfe: ActivityNotFoundException) {
                    startActivity(
                        Intent(
                            Intent.ACTION_VIEW,
                            Uri.parse("https://play.google.com/store/apps/details?id=$appPackageName")
                        )
                    )
                }
            }
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        nativeAd?.destroy()
        adHelper.destroy()
    }
}
