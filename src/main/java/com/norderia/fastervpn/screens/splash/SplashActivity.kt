/*
 * Shows a splash video, then after 3000 ms opens MainActivity with whether the VPN service reports
 * itself running, and finishes. On creation it counts the launch in keyStorage, preloads four
 * Lottie animations, clears App.IS_NEED_SHOW_INTERSTITIAL, and binds to SocksVpnService without
 * creating it. If the delay ends while the activity is not resumed, launchActivity sets
 * isNeedLaunchNext, and onResume performs the launch instead, so MainActivity is only started
 * while this screen is resumed. onDestroy releases the binding.
 */
package com.norderia.fastervpn.screens.splash

import android.content.ComponentName
import android.content.Intent
import android.content.ServiceConnection
import android.net.Uri
import android.os.Bundle
import android.os.Handler
import android.os.IBinder
import android.os.Looper
import androidx.appcompat.app.AppCompatActivity
import com.airbnb.lottie.LottieCompositionFactory
import com.norderia.fastervpn.App
import com.norderia.fastervpn.IVpnService
import com.norderia.fastervpn.R
import com.norderia.fastervpn.repository.KeyStorage
import com.norderia.fastervpn.screens.main.MainActivity
import com.norderia.fastervpn.service.SocksVpnService
import com.norderia.fastervpn.view.TextureVideoView
import javax.inject.Inject

class SplashActivity : AppCompatActivity() {

    @Inject
    lateinit var keyStorage: KeyStorage

    /**
     * Set when the delay ends while the screen is paused, and consumed by the next onResume.
     */
    private var isNeedLaunchNext = false
    /**
     * True from onResume until onPause, and read by launchActivity.
     */
    private var isResume = false

    /**
     * Null until the service connects, and null again after it disconnects or the activity is
     * destroyed.
     */
    private var vpnService: IVpnService? = null
    private var isServiceLaunched = false

    private val connection: ServiceConnection = object : ServiceConnection {
        override fun onServiceConnected(name: ComponentName?, binder: IBinder?) {
            // asInterface wraps the binder in the AIDL interface, whether the binder is local or
            // remote.
            vpnService = IVpnService.Stub.asInterface(binder)
        }

        override fun onServiceDisconnected(name: ComponentName?) {
            vpnService = null
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        (applicationContext as App).component.inject(this)
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_splash)
        // The stored launch count goes up on every onCreate, including when the activity is
        // recreated.
        keyStorage.amountLaunch = keyStorage.amountLaunch + 1
        // Preload animations used on the main screen
        LottieCompositionFactory.fromRawRes(this, R.raw.off)
        LottieCompositionFactory.fromRawRes(this, R.raw.shield)
        LottieCompositionFactory.fromRawRes(this, R.raw.circle)
        LottieCompositionFactory.fromRawRes(this, R.raw.circle_on)

        // The interstitial flag is cleared while the splash is showing.
        App.IS_NEED_SHOW_INTERSTITIAL = false

        findViewById<TextureVideoView>(R.id.tvv).setScaleType(TextureVideoView.ScaleType.DEFAULT)
        // This android.resource URI points to the raw resource named logo in this app's own
        // package.
        findViewById<TextureVideoView>(R.id.tvv).setDataSource(Uri.parse("android.resource://" + this.packageName + "/raw/logo"))
        findViewById<TextureVideoView>(R.id.tvv).setLooping(false)

        // The delayed call runs on the main looper, because onCreate runs on the main thread.
        // launchActivity then decides whether to start now or defer.
        Handler(Looper.myLooper()!!).postDelayed({
            launchActivity()
        }, 3000)
        createBinder()
    }

    private fun createBinder() {
        if (vpnService == null) {
            // Flags 0 means binding does not create the service; vpnService is only set once the
            // service exists, so before that the VPN is reported as not running.
            bindService(Intent(this, SocksVpnService::class.java), connection, 0)
        }
    }

    override fun onResume() {
        super.onResume()
        isResume = true
        // The flag is cleared before launching, so a later resume cannot repeat the launch.
        if (isNeedLaunchNext) {
            isNeedLaunchNext = false
            launchActivity()
        }
        // Playback resumes here and pauses in onPause.
        findViewById<TextureVideoView>(R.id.tvv).play()
    }

    private fun isRunning() : Boolean {
        // A null service, meaning it is not connected or does not exist, counts as not running.
        return vpnService?.isRunning ?: false
    }

    override fun onPause() {
        super.onPause()
        isResume = false
        findViewById<TextureVideoView>(R.id.tvv).pause()
    }

    override fun onDestroy() {
        super.onDestroy()
        // Any exception from unbindService is swallowed, so onDestroy always completes.
        try {
            unbindService(connection)
            vpnService = null
        } catch (e: Exception) {
        }
    }


    private fun launchActivity() {
        if (isResume) {
            // isRunning is read at launch time. If the service has not connected by then, false is
            // passed.
            startActivity(MainActivity.newIntent(this, isRunning()))
            finish()
        } else {
            // Deferred until onResume, because isResume is false here.
            isNeedLaunchNext = true
        }
    }


}
