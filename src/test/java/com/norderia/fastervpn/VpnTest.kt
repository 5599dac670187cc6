/*
 * Drives the VPN path end to end: MainActivity bound to a service created for each test, the proxy
 * config fetched from the local config server, and each service start run by hand through
 * runStart. Starts and stops are followed three ways: the updates list filled from the service's
 * local broadcasts, keyStorage.isRunning, and the binder's isRunning. MobileAds.UNFILLED is shared
 * between tests, so the @After hook empties it.
 */
package com.norderia.fastervpn

import android.app.NotificationManager
import android.content.Context
import android.content.Intent
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import com.google.android.gms.ads.MobileAds
import com.norderia.fastervpn.model.Country
import com.norderia.fastervpn.screens.main.MainActivity
import com.norderia.fastervpn.service.SocksVpnService
import com.norderia.fastervpn.utils.NetworkUtils
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ServiceController
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowToast
import org.robolectric.shadows.ShadowTrafficStats

@RunWith(RobolectricTestRunner::class)
@Config(shadows = [ShadowVpnBuilder::class])
class VpnTest {
    private lateinit var service: ServiceController<SocksVpnService>
    private lateinit var main: MainActivity
    /**
     * Every "update" extra the service broadcasts, in order, such as start then stop.
     */
    private val updates = ArrayList<String>()

    @Before
    fun setUp() {
        startProxyServer()
        // Stored before the service's repository starts, which stores the first country when none is.
        keyStorage.country = Country("Germany", "de")
        service = createVpnService()
        // Registered for each test on the service's TAG action; the extra is read with !!, so a
        // broadcast without it fails the test.
        androidx.localbroadcastmanager.content.LocalBroadcastManager.getInstance(app).registerReceiver(
                object : android.content.BroadcastReceiver() {
                    override fun onReceive(context: Context, intent: Intent) {
                        updates.add(intent.getStringExtra("update")!!)
                    }
                }, android.content.IntentFilter(SocksVpnService.TAG))
    }

    @After
    fun fillEveryAdUnit() = MobileAds.UNFILLED.clear()

    /**
     * The flag tells MainActivity whether the service is already running; false makes it show
     * loading and connect on its own.
     */
    private fun openMain(isServiceRunning: Boolean = true) {
        main = Robolectric.buildActivity(MainActivity::class.java, MainActivity.newIntent(app, isServiceRunning)).setup().get()
        idleFor(100)
    }

    private fun tap(id: Int) = main.findViewById<android.view.View>(id).performClick()

    private fun text(id: Int) = main.findViewById<TextView>(id).text.toString()

    /** Waits for the app to start the service, then runs that start as Android would. */
    private fun runStart(): Intent {
        var start: Intent? = null
        // The start follows the config fetch, which answers on another thread, so the looper is
        // polled until nextVpnStart finds it.
        idleUntil { start = nextVpnStart(); start != null }
        service.withIntent(start).startCommand(0, 1)
        // Callers check the screen only after it has reached status 6.
        idleUntil { main.status == 6 }
        return start!!
    }

    private fun connect(): Intent {
        openMain()
        tap(R.id.ivBg)
        return runStart()
    }

    /**
     * Each call goes through onBind again and wraps the returned binder as an IVpnService.
     */
    private fun binder() = IVpnService.Stub.asInterface(service.get().onBind(Intent()))

    @Test
    fun tapConnectsThroughTheProxyOfTheStoredCountry() {
        val start = connect()

        // The proxy host must come from the stored Germany entry, whose hosts start with "de-".
        assertTrue(start.getStringExtra(SocksVpnService.EXTRA_SERVER)!!.startsWith("de-"))
        assertEquals("vpn", start.getStringExtra(SocksVpnService.EXTRA_USERNAME))
        assertTrue(binder().isRunning)
        assertTrue(keyStorage.isRunning)
        assertEquals(listOf("start"), updates)
        assertEquals("Germany - Smart", text(R.id.tvServer))
        assertTrue(shadowOf(app.getSystemService(NotificationManager::class.java)).allNotifications.isNotEmpty())
        idleFor(2000)
        assertTrue(text(R.id.tvStatus), text(R.id.tvStatus).matches(Regex("00:14:5\\d")))
    }

    @Test
    fun withNoInterstitialToShowTheScreenStillTurnsConnected() {
        // Marks all three interstitial units as unfilled, so no interstitial can fill after
        // connect.
        listOf(R.string.ad_inter_all, R.string.ad_inter_all2, R.string.ad_inter_all3).forEach { MobileAds.UNFILLED.add(app.getString(it)) }
        connect()

        // The connect button must be usable again and the loading layer hidden even without an ad.
        assertTrue(main.findViewById<ImageView>(R.id.ivBg).isClickable)
        assertEquals(android.view.View.GONE, main.findViewById<android.view.View>(R.id.clLoading).visibility)
    }

    @Test
    fun tapWhileConnectedDisconnects() {
        connect()

        tap(R.id.ivBg)
        idleFor(100)
        assertFalse(binder().isRunning)
        assertFalse(keyStorage.isRunning)
        assertTrue(shadowOf(service.get()).isStoppedBySelf)
        assertEquals(listOf("start", "stop"), updates)
        assertEquals(-1, main.status)
        assertEquals(app.getString(R.string.main_tap), text(R.id.tvStatus))
    }

    @Test
    fun fixFetchesANewConfigAndReconnects() {
        connect()

        tap(R.id.llFix)
        // Fix runs a stop followed by a fresh start, so the second start has to be run by hand
        // too.
        runStart()
        assertEquals(listOf("start", "stop", "start"), updates)
        assertTrue(binder().isRunning)
    }

    @Test
    fun aLocaleTheServerRefusesShowsTheNetworkErrorAndStaysOff() {
        openMain()
        // Stored after the screen opens, so only the tap's config request uses the unknown locale.
        keyStorage.country = Country("Atlantis", "xx")
        tap(R.id.ivBg)
        idleUntil { ShadowToast.getTextOfLatestToast() != null }

        assertEquals(app.getString(R.string.error_internet), ShadowToast.getTextOfLatestToast())
        assertEquals(-1, main.status)
        assertTrue(main.findViewById<ImageView>(R.id.ivBg).isClickable)
        assertNull(nextVpnStart())
    }

    @Test
    fun withNoTimeLeftATapOnlyShowsTheTimeOverToast() {
        // With zero seconds left, the first tap moves the screen to status 4 with the time-over
        // text; only the second tap shows the toast.
        keyStorage.countSeconds = 0
        openMain()
        tap(R.id.ivBg)
        idleFor(100)
        assertEquals(4, main.status)
        assertEquals(app.getString(R.string.main_time), text(R.id.tvStatus))

        tap(R.id.ivBg)
        assertEquals(app.getString(R.string.main_time), ShadowToast.getTextOfLatestToast())
        idleFor(1000)
        assertNull(nextVpnStart())
    }

    @Test
    fun theRunningServiceCountsTheTimeDownAndStopsItselfAtZero() {
        keyStorage.countSeconds = 3
        // Started directly, without MainActivity, so only the service's own countdown runs.
        service.withIntent(Intent().putExtra(SocksVpnService.EXTRA_SERVER, "de-1.proxy.example.net")).startCommand(0, 1)
        idleFor(2000)
        // The count drops by one per second of looper time: 3 - 2 = 1 after two seconds, then 0
        // after the third, which stops the service.
        assertEquals(1, keyStorage.countSeconds)
        assertTrue(binder().isRunning)

        idleFor(1000)
        assertEquals(0, keyStorage.countSeconds)
        assertFalse(binder().isRunning)
        assertFalse(keyStorage.isRunning)
        assertTrue(shadowOf(service.get()).isStoppedBySelf)
        assertEquals(listOf("start", "stop"), updates)
    }

    @Test
    fun startedWithTheServiceOffItConnectsByItself() {
        openMain(isServiceRunning = false)
        // The loading layer is shown at once, and the app sends its start within the next two
        // seconds.
        assertEquals(android.view.View.VISIBLE, main.findViewById<android.view.View>(R.id.clLoading).visibility)
        idleFor(2000)
        runStart()
        assertTrue(keyStorage.isRunning)
    }

    @Test
    fun speedsShowOnTheScreenAndInTheNotification() {
        ShadowTrafficStats.setTotalTxBytes(1000)
        ShadowTrafficStats.setTotalRxBytes(1000)
        connect()
        idleFor(1000)
        // Over one second, sent bytes rise by 3048 - 1000 = 2048 and received bytes by 5096 - 1000
        // = 4096, the speeds expected below.
        ShadowTrafficStats.setTotalTxBytes(3048)
        ShadowTrafficStats.setTotalRxBytes(5096)
        idleFor(1000)

        // Formatted with the app's own parseSpeed, so the check does not depend on its text
        // format.
        val up = NetworkUtils.parseSpeed(2048.0, true)
        val down = NetworkUtils.parseSpeed(4096.0, true)
        assertEquals(up, text(R.id.tvUpload))
        assertEquals(down, text(R.id.tvDown))
        val notification = shadowOf(app.getSystemService(NotificationManager::class.java)).allNotifications.last()
        assertEquals("$up↑$down↓", shadowOf(notification).contentText)
    }
}
