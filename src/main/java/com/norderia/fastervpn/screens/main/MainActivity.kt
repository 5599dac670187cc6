/*
 * Runs the main VPN screen: it connects and disconnects a proxy-backed VPN through a bound
 * service, shows the connection state, counts down the remaining connected time and shows ads. A
 * tap calls viewModel.load(). The config that arrives is turned into a Profile, and the status
 * becomes LOADED. updateStatus then calls startVpn, which asks for VPN permission;
 * onActivityResult starts the service and binds to it. The service's "start" broadcast shows an
 * interstitial, and closing it or a failed load sets SUCCESS. The flags isUserLaunched,
 * isFixLaunch, isNeedReward and isLoadingShow are shared across these callbacks and decide whether
 * a status change from the service or an ad is applied.
 */
package com.norderia.fastervpn.screens.main

import android.app.Activity
import android.content.BroadcastReceiver
import android.content.ComponentName
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.content.ServiceConnection
import android.content.SharedPreferences
import android.net.VpnService
import android.os.Bundle
import android.os.CountDownTimer
import android.os.Handler
import android.os.IBinder
import android.os.Looper
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.ProgressBar
import android.widget.RelativeLayout
import android.widget.TextView
import android.widget.Toast

import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.content.ContextCompat
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.ViewModelProviders
import androidx.localbroadcastmanager.content.LocalBroadcastManager

import com.airbnb.lottie.LottieAnimationView
import com.norderia.fastervpn.App
import com.norderia.fastervpn.IVpnService
import com.norderia.fastervpn.R
import com.norderia.fastervpn.model.Status
import com.norderia.fastervpn.repository.DataRepository
import com.norderia.fastervpn.repository.KeyStorage
import com.norderia.fastervpn.screens.ad.AdDialog
import com.norderia.fastervpn.screens.base.BaseActivity
import com.norderia.fastervpn.screens.rate.RateDialog
import com.norderia.fastervpn.screens.region.RegionActivity
import com.norderia.fastervpn.screens.settings.SettingsActivity
import com.norderia.fastervpn.service.SocksVpnService
import com.norderia.fastervpn.utils.NetworkUtils
import com.norderia.fastervpn.utils.Profile
import com.norderia.fastervpn.utils.Utility
import com.norderia.fastervpn.utils.ad.AdHelper
import com.norderia.fastervpn.utils.ad.InterCallback
import com.norderia.fastervpn.utils.ad.NativeCallBack
import com.norderia.fastervpn.utils.traffik.ITrafficSpeedListener
import com.norderia.fastervpn.utils.traffik.TrafficSpeedMeasurer
import com.google.android.gms.ads.MobileAds
import com.google.android.gms.ads.initialization.InitializationStatus
import com.google.android.gms.ads.initialization.OnInitializationCompleteListener
import com.google.android.gms.ads.nativead.NativeAd

import javax.inject.Inject

/**
 * The activity is its own ad callback for adHelper's interstitials and native ads, and the ad
 * dialog's listener; adHelper2's interstitials report closing through interCallback2 instead.
 */
class MainActivity : BaseActivity(), InterCallback, NativeCallBack, AdDialog.OnDialogListener {
    /**
     * The injected fields are filled at the start of onCreate, before the ViewModel lookup and
     * updateTitle use them.
     */
    @Inject
    lateinit var viewModelFactory: ViewModelProvider.Factory

    @Inject
    lateinit var keyStorage: KeyStorage

    @Inject
    lateinit var dataRepository: DataRepository

    /**
     * Set when a connect, fix or region change starts a load. While true, updateLocalStatus leaves
     * the status alone and stopVpn posts no NOT_INIT. updateStatus clears it on SUCCESS, NOT_INIT
     * or TIME_OVER.
     */
    private var isUserLaunched = false

    /**
     * Read from the launch intent only on a fresh create, defaulting to true, so a launch without
     * the extra never auto-connects.
     */
    private var isServiceRunning = false

    lateinit var viewModel: MainViewModel

    private lateinit var trafficSpeedMeasurer: TrafficSpeedMeasurer
    private var profile: Profile? = null
    private lateinit var mPref: SharedPreferences

    /**
     * adHelper loads and shows interstitials with this activity as callback, and loads native ads;
     * adHelper2 preloads an interstitial when regions are opened, shown later through
     * showLoadedAd.
     */
    private var adHelper = AdHelper(true)
    private var adHelper2 = AdHelper(false)

    /**
     * One-shot: the first updateLocalStatus within 2000 ms of create clears it, so auto-connect or
     * the post-launch ad runs at most once.
     */
    private var afterLaunching = false
    /**
     * True while the full-screen auto-connect overlay (clLoading) is visible; it also keeps the
     * rate dialog from appearing.
     */
    private var isLoadingShow = false
    /**
     * Set when an ad dialog is requested while paused; onResume shows it then.
     */
    private var isNeedShowAdDialog = false
    private var isResume = false
    /**
     * Marks the current interstitial as coming from the watch-ad button: showing it grants time,
     * and closing it posts no SUCCESS.
     */
    private var isNeedReward = false
    private var isFixLaunch = false

    private var countDownTimer: CountDownTimer? = null

    private var nativeAd: NativeAd? = null

    /**
     * Remaining connected time in ms, reloaded from keyStorage.countSeconds on every resume and
     * overwritten by each timer tick; 0 keeps showTimer from starting.
     */
    private var millisUntilFinish: Long = 0
    /**
     * Passed to NetworkUtils.parseSpeed for every speed label.
     */
    val inBits = true
    /**
     * Creation time, compared against the 2000 ms auto-connect window in updateLocalStatus.
     */
    private var timeLaunched: Long = 0

    override fun onCreate(savedInstanceState: Bundle?) {
        (applicationContext as App).component.inject(this)
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_main)
        timeLaunched = System.currentTimeMillis()
        afterLaunching = true
        // After recreation the extra is not read again, and the flag keeps its initial false.
        if (savedInstanceState == null)
            isServiceRunning = intent.getBooleanExtra(KEY_RUNNING, true)
        // The service's updates arrive as local broadcasts with action SocksVpnService.TAG and an
        // "update" extra; unregistered in onDestroy.
        LocalBroadcastManager.getInstance(this).registerReceiver(
            messageReceiver,
            IntentFilter(SocksVpnService.TAG)
        )
        // The ViewModel is scoped to this activity, so its LiveData survives configuration
        // changes.
        viewModel = ViewModelProviders.of(this, viewModelFactory).get(MainViewModel::class.java)
        updateTitle()
        findViewById<ImageView>(R.id.ivBg).setOnClickListener {
            // TIME_OVER blocks connecting and LOADING ignores taps. SUCCESS disconnects;
            // anything else starts a load, and taps stay disabled until updateStatus enables the
            // button again.
            if (status == Status.TIME_OVER)
                Toast.makeText(this, R.string.main_time, Toast.LENGTH_SHORT).show()
            else if (status != Status.SUCCESS && status != Status.LOADING) {
                findViewById<ImageView>(R.id.ivBg).isClickable = false
                viewModel.load()
                // Keeps an onResume or a service bind during the load from replacing LOADING with
                // the service's state.
                isUserLaunched = true
            } else if (status == Status.SUCCESS) stopVpn()
        }
        // Both region entry points share openRegion and its interstitial preloading.
        findViewById<LinearLayout>(R.id.llProxy).setOnClickListener { openRegion() }

        findViewById<RelativeLayout>(R.id.rlTop).setOnClickListener { openRegion() }

        findViewById<LinearLayout>(R.id.llFix).setOnClickListener {
            // Ignored while connecting or off. It reloads a config and stops the running
            // VPN; isFixLaunch keeps the resulting stop broadcast from resetting the status.
            if (status != Status.LOADING && status != Status.NOT_INIT) {
                isUserLaunched = true
                viewModel.load()
                isFixLaunch = true
                stopVpn()
            }
        }
        findViewById<ImageView>(R.id.ivSettings).setOnClickListener {
            startActivity(Intent(this@MainActivity, SettingsActivity::class.java))
        }
        findViewById<RelativeLayout>(R.id.rlWatchAd).setOnClickListener { loadRewardInter() }

        // LOADED is skipped here because the config observer below sets it itself after building
        // the Profile, so startVpn never runs without a profile. Example: load() posts LOADING and
        // the connecting screen shows; when the config arrives, status becomes LOADED and startVpn
        // runs.
        viewModel.statusLiveData.observe(this, Observer { status ->
            if (status == null || status != Status.LOADED) {
                this.status = status!!
                updateStatus()
            }
        })
        // LiveData delivers only once the activity is started, which is after mPref is assigned
        // below. Setting the value back to null consumes it, so a later observer does not start a
        // second connection from the same config.
        viewModel.proxyConfigLiveData.observe(this, Observer { proxyConfig ->
            if (proxyConfig != null) {
                keyStorage.proxyId = proxyConfig.id

                // The profile is written to the "profile" preferences under the default profile
                // name, with username and password authentication turned on.
                profile = Profile(mPref, getString(R.string.prof_default))
                profile!!.setIsUserpw(true)
                profile!!.setServer(proxyConfig.address)
                profile!!.setPort(proxyConfig.port)
                profile!!.setUsername(proxyConfig.username)
                profile!!.setPassword(proxyConfig.password)

                status = Status.LOADED
                updateStatus()
                viewModel.proxyConfigLiveData.setValue(null)
            }
        })

        // Measuring runs from create to destroy, but the listener is attached only between
        // onResume and onPause.
        trafficSpeedMeasurer = TrafficSpeedMeasurer(TrafficSpeedMeasurer.TrafficType.ALL)
        trafficSpeedMeasurer.startMeasuring()

        mPref = getSharedPreferences("profile", Context.MODE_PRIVATE)

        createBinder()
    }

    /**
     * Flag 0 does not create the service: the connection fires only once the service exists. The
     * null check avoids binding twice.
     */
    private fun createBinder() {
        if (vpnService == null)
            bindService(
                Intent(this, SocksVpnService::class.java),
                this.connection, 0
            )
    }

    private fun openRegion() {
        // INTER_NONE on the second helper triggers a reload that does not show on completion. It is
        // shown when RegionActivity returns without a result.
        if (adHelper2.getInterStatus() == AdHelper.INTER_NONE) {
            adHelper2.setCanShowInterAfterLoading(false)
            adHelper2.initInterAds(
                this,
                null,
                R.string.ad_inter_all,
                R.string.ad_inter_all2,
                R.string.ad_inter_all3
            )
        }
        // The result comes back in onActivityResult under REQUEST_PROXY.
        startActivityForResult(Intent(this, RegionActivity::class.java), REQUEST_PROXY)
    }

    override fun onResume() {
        super.onResume()
        isResume = true
        adHelper.setResume(true, this)
        adHelper2.setResume(true, this)
        // Syncs the screen with the service each time it comes to the front, and may start the
        // auto-connect.
        updateLocalStatus()
        // Example: countSeconds of 600 gives 600000 ms, shown as 00:10:00 once the timer ticks.
        millisUntilFinish = keyStorage.countSeconds * 1000L
        trafficSpeedMeasurer.registerListener(mStreamSpeedListener)
        // Starts only when connected and there is time left; onPause cancels it, so it restarts
        // here from the stored seconds.
        showTimer()
        if (isNeedShowAdDialog) {
            isNeedShowAdDialog = false
            showAdDialog()
        }
        // The rate dialog appears only while connected, with no overlay up, and after more than
        // one launch.
        if (keyStorage.isNeedShowRate && status == Status.SUCCESS && !isLoadingShow && !isNeedShowAdDialog) {
            if (keyStorage.amountLaunch > 1) {
                RateDialog().show(supportFragmentManager, RateDialog.TAG)
            }
        }
    }

    override fun onPause() {
        super.onPause()
        isResume = false
        adHelper.setResume(false, this)
        adHelper2.setResume(false, this)
        trafficSpeedMeasurer.removeListener()
        if (countDownTimer != null) countDownTimer!!.cancel()
    }

    override fun onStop() {
        super.onStop()
    }

    /**
     * Asks the bound service over its binder; false while unbound.
     */
    private val isRunning: Boolean
        get() = if (vpnService != null) {
            vpnService!!.isRunning
        } else false

    /**
     * Mirrors the last value from statusLiveData; starts at NOT_INIT (off) until the first update.
     */
    var status = Status.NOT_INIT
    /**
     * Derives the status from the service unless a user-started load is running. Not running:
     * within 2000 ms of create, and with the launch intent saying the service was not running, it
     * auto-connects once, adding 10 s to a zero balance, showing the overlay and loading a config
     * 2 s later. Running: within that window it shows the overlay and an ad. Example: created at 0
     * ms, bound at 300 ms with the service stopped, auto-connects; bound at 2500 ms, it does not.
     */
    fun updateLocalStatus() {
        if (isUserLaunched) return
        val status: Int = if (!isRunning) {
            if (!isServiceRunning && System.currentTimeMillis() - timeLaunched < 2000 && afterLaunching) {
                afterLaunching = false
                if (keyStorage.countSeconds == 0) {
                    // A zero balance becomes 10 s, so showTimer has time to count once connected.
                    keyStorage.countSeconds = keyStorage.countSeconds + 10
                }
                showAutoConnect(true)
                // Called on the main thread from onResume or onServiceConnected, so the delayed
                // load runs there too.
                Handler(Looper.myLooper()!!).postDelayed({
                    viewModel.load()
                }, 2000)
            }
            Status.NOT_INIT
        } else {
            if (System.currentTimeMillis() - timeLaunched < 2000 && afterLaunching) {
                afterLaunching = false
                showAutoConnect(true)
                loadAd(true)
            }
            Status.SUCCESS
        }

        // Posts only on a change, so observers do not redraw for the same status.
        val value = viewModel.statusLiveData.value
        if (value == null || value != status) viewModel.statusLiveData.setValue(status)
    }

    /**
     * Binder proxy to the service, set on connect and cleared on disconnect, stop or destroy; null
     * also tells createBinder that no binding exists.
     */
    private var vpnService: IVpnService? = null

    private val connection = object : ServiceConnection {
        override fun onServiceConnected(componentName: ComponentName?, iBinder: IBinder?) {
            vpnService = IVpnService.Stub.asInterface(iBinder)

            updateLocalStatus()
        }

        override fun onServiceDisconnected(componentName: ComponentName?) {
            vpnService = null
        }
    }

    /**
     * Does nothing when unbound. Errors from the remote stop are printed and ignored, and the
     * binding is dropped either way, so a later createBinder can bind again.
     */
    private fun stopVpn() {
        if (vpnService == null) return
        try {
            vpnService!!.stop()
        } catch (e: Exception) {
            e.printStackTrace()
        }

        vpnService = null
        unbindService(connection)
        // In the fix and region flows the new load's status stands instead of off.
        if (!isUserLaunched)
            viewModel.statusLiveData.setValue(Status.NOT_INIT)
    }

    /**
     * prepare returns null once VPN permission is granted; the result path is then called directly
     * with RESULT_OK, so both routes go through onActivityResult.
     */
    private fun startVpn() {
        val intent = VpnService.prepare(this)
        if (intent != null) {
            startActivityForResult(intent, REQUEST_VPN)
        } else {
            onActivityResult(REQUEST_VPN, Activity.RESULT_OK, null)
        }
    }

    /**
     * SERVICE_LAUNCHED, which has no branch here, leaves the screen unchanged.
     */
    private fun updateStatus() {
        // Each status is drawn here, and the error cases reset to NOT_INIT, which re-enters
        // through the observer.
        when (status) {
            Status.SUCCESS -> {
                // An overlay already up stays until an interstitial closes or fails to load, and
                // onInterClosed or onInterFailed hides it.
                if (!isLoadingShow) showAutoConnect(false)
                findViewById<ImageView>(R.id.ivBg).isClickable = true
                findViewById<LottieAnimationView>(R.id.lottieStatus).setAnimation(R.raw.shield)
                findViewById<LottieAnimationView>(R.id.lottieLoading).setAnimation(R.raw.circle_on)
                findViewById<LottieAnimationView>(R.id.lottieStatus).playAnimation()
                findViewById<LottieAnimationView>(R.id.lottieLoading).playAnimation()
                findViewById<LottieAnimationView>(R.id.lottieLoading).visibility = View.VISIBLE
                // Shows the add-time button, the enabled fix look, and starts the countdown.
                setLaunched(true)
                isUserLaunched = false
            }
            Status.NOT_INIT, Status.TIME_OVER -> {
                isUserLaunched = false
                findViewById<ImageView>(R.id.ivBg).isClickable = true
                findViewById<LottieAnimationView>(R.id.lottieStatus).setAnimation(R.raw.off)
                findViewById<LottieAnimationView>(R.id.lottieStatus).playAnimation()
                findViewById<LottieAnimationView>(R.id.lottieLoading).visibility = View.GONE
                setLaunched(false)
                if (status == Status.NOT_INIT)
                    findViewById<TextView>(R.id.tvStatus).setText(R.string.main_tap)
                else {
                    findViewById<TextView>(R.id.tvStatus).setText(R.string.main_time)
                    findViewById<RelativeLayout>(R.id.rlAddTime).visibility = View.VISIBLE
                }
            }

            Status.LOADING -> {
                findViewById<LottieAnimationView>(R.id.lottieStatus).setAnimation(R.raw.off)
                findViewById<LottieAnimationView>(R.id.lottieStatus).playAnimation()
                findViewById<LottieAnimationView>(R.id.lottieLoading).setAnimation(R.raw.circle)
                findViewById<LottieAnimationView>(R.id.lottieLoading).playAnimation()
                findViewById<LottieAnimationView>(R.id.lottieLoading).visibility = View.VISIBLE
                findViewById<TextView>(R.id.tvStatus).setText(R.string.main_connecting)
                setLaunched(false)
            }

            // Posting NOT_INIT brings back the off screen and makes the button clickable again.
            Status.ERROR_NO_INTERNET -> {
                isFixLaunch = false
                showAutoConnect(false)
                Toast.makeText(this, R.string.error_internet, Toast.LENGTH_LONG).show()
                viewModel.statusLiveData.setValue(Status.NOT_INIT)
            }
            // The config has been applied to the profile, so the VPN start begins.
            Status.LOADED -> {
                isFixLaunch = false
                startVpn()
            }
            Status.ERROR_OTHER -> {
                isFixLaunch = false
                showAutoConnect(false)
                Toast.makeText(this, R.string.error, Toast.LENGTH_LONG).show()
                viewModel.statusLiveData.setValue(Status.NOT_INIT)
            }

            else -> return
        }
    }

    /**
     * Drives a second set of status views inside clLoading, separate from the main ones.
     */
    private fun showAutoConnect(isShow: Boolean) {
        if (isShow) {
            isLoadingShow = true
            findViewById<LottieAnimationView>(R.id.lottieStatus2).setAnimation(R.raw.off)
            findViewById<LottieAnimationView>(R.id.lottieStatus2).playAnimation()
            findViewById<LottieAnimationView>(R.id.lottieLoading2).setAnimation(R.raw.circle)
            findViewById<LottieAnimationView>(R.id.lottieLoading2).playAnimation()
            findViewById<LottieAnimationView>(R.id.lottieLoading2).visibility = View.VISIBLE
            findViewById<LottieAnimationView>(R.id.lottieStatus2).visibility = View.VISIBLE
            findViewById<ImageView>(R.id.ivBg2).visibility = View.VISIBLE
            findViewById<TextView>(R.id.tvStatus2).visibility = View.VISIBLE
            findViewById<ConstraintLayout>(R.id.clLoading).visibility = View.VISIBLE
        } else {
            isLoadingShow = false
            findViewById<LottieAnimationView>(R.id.lottieStatus2).cancelAnimation()
            findViewById<LottieAnimationView>(R.id.lottieLoading2).cancelAnimation()
            findViewById<ConstraintLayout>(R.id.clLoading).visibility = View.GONE
        }
    }

    /**
     * Switches the add-time button, the fix icon and its colour together; going off also stops the
     * countdown.
     */
    private fun setLaunched(isLaunched: Boolean) {
        if (isLaunched) {
            findViewById<RelativeLayout>(R.id.rlAddTime).visibility = View.VISIBLE
            findViewById<ImageView>(R.id.ivFix).setImageResource(R.drawable.fix_enabled)
            findViewById<TextView>(R.id.tvFix).setTextColor(ContextCompat.getColor(this, R.color.yellow))
            showTimer()
        } else {
            findViewById<RelativeLayout>(R.id.rlAddTime).visibility = View.INVISIBLE
            findViewById<ImageView>(R.id.ivFix).setImageResource(R.drawable.fix_disabled)
            findViewById<TextView>(R.id.tvFix).setTextColor(ContextCompat.getColor(this, R.color.gray))
            countDownTimer?.cancel()
        }
    }

    /**
     * Only one timer counts at a time: an existing one is cancelled before a new one ticks every
     * 1000 ms.
     */
    private fun showTimer() {
        if (millisUntilFinish != 0L && status == Status.SUCCESS && isResume) {
            if (countDownTimer != null) {
                countDownTimer!!.cancel()
            }
            countDownTimer = Timer(millisUntilFinish, 1000).start()
        }
    }

    private fun updateTime() {
        // When the time runs out the status becomes TIME_OVER: the off screen, plus a toast on
        // tapping instead of connecting.
        if (millisUntilFinish == 0L) {
            viewModel.statusLiveData.setValue(Status.TIME_OVER)
        } else {
            // Example: 3725000 ms gives 3725 s, which shows as 01:02:05 (3725/3600 = 1, 125/60 =
            // 2, 3725%60 = 5).
            val seconds = millisUntilFinish / 1000
            findViewById<TextView>(R.id.tvStatus).text = String.format(
                "%02d:%02d:%02d",
                seconds / (60 * 60),
                seconds % (60 * 60) / 60,
                seconds % 60
            )
        }
    }

    /**
     * Initializes the ads SDK first. If adHelper2 already holds an interstitial, it is shown with
     * interCallback2, and since that callback forwards only closing, onInterShowed is called by
     * hand. Otherwise adHelper loads one with this activity as callback. A native ad is always
     * requested.
     */
    private fun loadAd(isNeedLoadInter: Boolean) {
        MobileAds.initialize(this, object : OnInitializationCompleteListener {
            override fun onInitializationComplete(initializationStatus: InitializationStatus) {
                if (isNeedLoadInter) {
                    if (adHelper2.isInterLoaded) {
                        adHelper2.setCanShowInterAfterLoading(true)
                        adHelper2.setInterCallback(interCallback2)
                        adHelper2.showLoadedAd(this@MainActivity)
                        this@MainActivity.onInterShowed()
                    } else {
                        adHelper.setCanShowInterAfterLoading(true)
                        adHelper.initInterAds(
                            this@MainActivity,
                            this@MainActivity,
                            R.string.ad_inter_all,
                            R.string.ad_inter_all2,
                            R.string.ad_inter_all3
                        )
                    }
                }
                adHelper.initNative(
                    this@MainActivity,
                    this@MainActivity,
                    R.string.ad_native_all,
                    R.string.ad_native_all2,
                    R.string.ad_native_all3
                )
            }
        })
    }

    /**
     * Forwards the close to the activity's handler, then detaches itself so later adHelper2 ads do
     * not reuse it.
     */
    private val interCallback2 = object : InterCallback {

        override fun onInterClosed() {
            this@MainActivity.onInterClosed()
            adHelper2.setInterCallback(null)
        }
    }

    /**
     * Shows the spinner, then follows the same preloaded-or-load choice as loadAd, with
     * isNeedReward set so showing the ad grants time.
     */
    private fun loadRewardInter() {
        showLoading()
        MobileAds.initialize(this, object : OnInitializationCompleteListener {
            override fun onInitializationComplete(initializationStatus: InitializationStatus) {
                isNeedReward = true
                if (adHelper2.isInterLoaded) {
                    adHelper2.setCanShowInterAfterLoading(true)
                    adHelper2.setInterCallback(interCallback2)
                    adHelper2.showLoadedAd(this@MainActivity)
                    this@MainActivity.onInterShowed()
                } else {
                    adHelper.setCanShowInterAfterLoading(true)
                    adHelper.initInterAds(
                        this@MainActivity,
                        this@MainActivity,
                        R.string.ad_inter_all,
                        R.string.ad_inter_all2,
                        R.string.ad_inter_all3
                    )
                }
            }
        })
    }

    private fun showLoading() {
        findViewById<LinearLayout>(R.id.llPlusMinutes).visibility = View.GONE
        findViewById<ProgressBar>(R.id.pb).visibility = View.VISIBLE
    }

    private fun hideLoading() {
        findViewById<LinearLayout>(R.id.llPlusMinutes).visibility = View.VISIBLE
        findViewById<ProgressBar>(R.id.pb).visibility = View.GONE
    }

    /**
     * The ad is placed only when the layout has the rlAd container; the previous native ad is
     * destroyed before being replaced.
     */
    override fun onNativeLoaded(nativeAd: NativeAd) {
        super.onNativeLoaded(nativeAd)
        if (findViewById<RelativeLayout>(R.id.rlAd) != null) {
            if (this.nativeAd != null) this.nativeAd!!.destroy()
            this.nativeAd = nativeAd
            AdHelper.populateNativeAdView(layoutInflater, nativeAd, findViewById(R.id.rlAd))
        }
    }

    override fun onInterShowed() {
        super.onInterShowed()
        if (isNeedReward) {
            // Adds 900 s (15 min). millisUntilFinish is reloaded from keyStorage in onResume, so
            // the timer picks up the extra time there. isNeedReward is cleared when the ad closes.
            keyStorage.countSeconds = keyStorage.countSeconds + 900
        } else {
            // An ordinary interstitial leads to the ad dialog, deferred if the screen is paused.
            showAdDialog()
        }
        hideLoading()
    }

    override fun onInterFailed() {
        super.onInterFailed()
        // Reward load failed: the flag is cleared and the add-time button comes back, with no time
        // granted.
        if (isNeedReward) {
            isNeedReward = false
            Toast.makeText(this, R.string.error, Toast.LENGTH_LONG).show()
            hideLoading()
        } else {
            // An ordinary interstitial comes once connected: without it the connected screen is
            // shown as after one that closed.
            viewModel.statusLiveData.setValue(Status.SUCCESS)
        }
        showAutoConnect(false)
    }

    override fun onInterClosed() {
        super.onInterClosed()
        // After an ordinary interstitial closes, SUCCESS refreshes the connected screen. A reward
        // ad leaves the status unchanged.
        if (!isNeedReward) viewModel.statusLiveData.setValue(Status.SUCCESS)
        isNeedReward = false
        showAutoConnect(false)
    }

    /**
     * Shown now when resumed; otherwise onResume shows it later.
     */
    private fun showAdDialog() {
        if (isResume) AdDialog().show(supportFragmentManager, AdDialog.TAG) else isNeedShowAdDialog =
            true
    }


    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        if (requestCode == REQUEST_VPN) {
            if (resultCode == Activity.RESULT_OK) {
                // Without a profile the permission result does nothing.
                if (profile == null) return
                // SERVICE_LAUNCHED has no branch in updateStatus, so the screen stays as it is until
                // the service reports back.
                viewModel.statusLiveData.setValue(Status.SERVICE_LAUNCHED)
                // Starts the VPN with the profile, then binds so isRunning and stop work once the
                // service is up.
                Utility.startVpn(this, profile!!)

                createBinder()
            } else {
                // Permission denied: back to off, and the overlay is hidden.
                viewModel.statusLiveData.setValue(Status.NOT_INIT)
                showAutoConnect(false)
            }
        } else if (requestCode == REQUEST_PROXY) {
            // A new region was picked: reload a config, stop the running VPN without resetting the
            // screen, and show the new title.
            if (resultCode == Activity.RESULT_OK) {
                isUserLaunched = true
                viewModel.load()
                isFixLaunch = true
                stopVpn()
                updateTitle()
            } else if (adHelper2.isInterLoaded) {
                adHelper2.setCanShowInterAfterLoading(true)
                adHelper2.showLoadedAd(this)
            }
        }
    }

    /**
     * Takes the chosen server first, then the chosen country, then the smart-connect default.
     * Example: a country with locale "de" shows its name with the smart suffix and the drawable
     * "ic_de"; locale "all" shows the smart-connect text.
     */
    private fun updateTitle() {
        if (keyStorage.server != null) {
            val server = keyStorage.server!!
            findViewById<TextView>(R.id.tvServer).setText(server.country + " - " + server.city + " - " + server.id)
            findViewById<ImageView>(R.id.ivCountry).setImageDrawable(
                Utility.getDrawable(
                    this,
                    "ic_" + server.locale
                )
            )
        } else {
            if (keyStorage.country != null) {
                val country = keyStorage.country!!
                if (country.locale == "all")
                    findViewById<TextView>(R.id.tvServer).setText(getString(R.string.main_smart_connect))
                else
                    findViewById<TextView>(R.id.tvServer).setText(country.name + " - " + getString(R.string.region_smart))
                findViewById<ImageView>(R.id.ivCountry).setImageDrawable(
                    Utility.getDrawable(
                        this,
                        "ic_" + country.locale
                    )
                )
            } else {
                findViewById<TextView>(R.id.tvServer).setText(getString(R.string.main_smart_connect))
                findViewById<ImageView>(R.id.ivCountry).setImageResource(R.drawable.ic_all)
            }
        }
    }

    private val mStreamSpeedListener = object : ITrafficSpeedListener {
        override fun onTrafficSpeedMeasured(upStream: Double, downStream: Double) {
            // Views are touched only on the UI thread, whatever thread reports speeds. Outside
            // SUCCESS, zero is shown.
            runOnUiThread {
                if (status == Status.SUCCESS) {
                    findViewById<TextView>(R.id.tvUpload).text = NetworkUtils.parseSpeed(upStream, inBits)
                    findViewById<TextView>(R.id.tvDown).text = NetworkUtils.parseSpeed(downStream, inBits)
                } else {
                    findViewById<TextView>(R.id.tvUpload).text = NetworkUtils.parseSpeed(0.0, inBits)
                    findViewById<TextView>(R.id.tvDown).text = NetworkUtils.parseSpeed(0.0, inBits)
                }
            }
        }
    }

    /**
     * "start" triggers the post-connect interstitial, whose close or failed load sets SUCCESS;
     * other values are ignored.
     */
    private val messageReceiver = object : BroadcastReceiver() {
        override fun onReceive(context: Context, intent: Intent) {
            val update = intent.getStringExtra("update")
            if (update == "start") {
                loadAd(true)

            } else if (update == "stop") {
                // isFixLaunch is set while the VPN is stopped for a reconnect, so the service's
                // stop broadcast does not reset the screen to off. It is cleared in updateStatus
                // on ERROR_NO_INTERNET, ERROR_OTHER or LOADED.
                if (!isFixLaunch)
                    viewModel.statusLiveData.setValue(Status.NOT_INIT)
            }
        }
    }

    /**
     * Releases the speed measurer, the receiver, the native ad and both ad helpers.
     */
    override fun onDestroy() {
        super.onDestroy()
        trafficSpeedMeasurer.stopMeasuring()
        LocalBroadcastManager.getInstance(this).unregisterReceiver(messageReceiver)
        if (nativeAd != null)
            nativeAd!!.destroy()
        adHelper.destroy()
        adHelper2.destroy()
        // Any exception from unbinding, as when stopVpn already unbound, is ignored so onDestroy
        // still finishes.
        try {
            unbindService(connection)
            vpnService = null
        } catch (e: Exception) {
        }
    }

    /**
     * Inner so each tick can write the activity's millisUntilFinish and update its status text.
     */
    inner class Timer(millisInFuture: Long, countDownInterval: Long) :
        CountDownTimer(millisInFuture, countDownInterval) {

        override fun onTick(millisUntilFinished: Long) {
            millisUntilFinish = millisUntilFinished
            updateTime()
        }

        /**
         * Zero makes updateTime switch the status to TIME_OVER.
         */
        override fun onFinish() {
            millisUntilFinish = 0
            updateTime()
        }
    }

    /**
     * newIntent sets KEY_RUNNING, which decides whether onCreate may auto-connect; the two request
     * codes tell onActivityResult's VPN-permission result apart from the region result.
     */
    companion object {
        const val KEY_RUNNING = "running"
        fun newIntent(context: Context, isServiceRunning: Boolean): Intent {
            return Intent(context, MainActivity::class.java).apply { putExtra(KEY_RUNNING, isServiceRunning) }
        }

        const val REQUEST_VPN = 111
        const val REQUEST_PROXY = 222
    }
}
