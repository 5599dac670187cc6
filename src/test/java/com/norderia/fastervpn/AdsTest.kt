/*
 * Robolectric tests that drive the ad flows through the real screens and AdHelper. An ad unit id
 * fills unless a test adds its string to MobileAds.UNFILLED, and fillEveryAdUnit empties that set
 * after each test. The tests advance time with idleFor so that loads and callbacks run, then check
 * views, the stored countSeconds and the order of interstitial events.
 */
package com.norderia.fastervpn

import android.view.View
import android.widget.ScrollView
import android.view.ViewGroup
import androidx.fragment.app.DialogFragment
import androidx.startup.InitializationProvider
import com.google.android.gms.ads.MobileAds
import com.norderia.fastervpn.screens.ad.AdDialog
import com.norderia.fastervpn.screens.main.MainActivity
import com.norderia.fastervpn.screens.reopen.ReopenActivity
import com.norderia.fastervpn.utils.ad.AdHelper
import com.norderia.fastervpn.utils.ad.InterCallback
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowToast

@RunWith(RobolectricTestRunner::class)
@Config(shadows = [ShadowVpnBuilder::class])
class AdsTest {

    @After
    fun fillEveryAdUnit() = MobileAds.UNFILLED.clear()

    private fun openMain() = Robolectric.buildActivity(MainActivity::class.java, MainActivity.newIntent(app, true)).setup()

    /**
     * Null once no dialog with that tag is attached, as after it closes.
     */
    private fun adDialog(main: MainActivity) = main.supportFragmentManager.findFragmentByTag(AdDialog.TAG) as DialogFragment?

    private fun unfill(vararg ids: Int) = ids.forEach { MobileAds.UNFILLED.add(app.getString(it)) }

    @Test
    fun watchAdOnTheMainScreenAddsFifteenMinutesOnceTheAdShows() {
        val main = openMain().get()
        main.findViewById<View>(R.id.rlWatchAd).performClick()
        // The progress bar shows at once on the click, before any loading is idled.
        assertEquals(View.VISIBLE, main.findViewById<View>(R.id.pb).visibility)
        idleFor(100)
        // 1800 is 900 seconds, fifteen minutes, more than the 900 the dialog test finds after a
        // watch that failed.
        assertEquals(1800, keyStorage.countSeconds)
        assertEquals(View.GONE, main.findViewById<View>(R.id.pb).visibility)
    }

    /**
     * With the VPN service already running when the main screen opens, an interstitial comes
     * first, then the ad dialog with the loading overlay hidden.
     */
    @Test
    fun aConnectedLaunchShowsAnInterstitialAndThenTheAdDialog() {
        runningVpnService()
        val main = openMain().get()
        idleFor(100)
        assertEquals(6, main.status)
        assertTrue(adDialog(main)!!.isAdded)
        assertEquals(View.GONE, main.findViewById<View>(R.id.clLoading).visibility)
    }

    @Test
    fun theAdDialogAddsTimeOnWatchClosesOnLaterAndRecoversFromAFailedAd() {
        // Three rounds: Later closes a first dialog; on a second dialog, a watch with no ad
        // filling shows the error toast and adds no time; a retry with ads filling adds the time
        // and closes it.
        val main = openMain().get()
        AdDialog().show(main.supportFragmentManager, AdDialog.TAG)
        idleFor(100)
        adDialog(main)!!.requireView().findViewById<View>(R.id.tvGetLater).performClick()
        idleFor(100)
        assertNull(adDialog(main))

        // All three interstitial ids are unfilled, so the watch fails after the last one.
        unfill(R.string.ad_inter_all, R.string.ad_inter_all2, R.string.ad_inter_all3)
        AdDialog().show(main.supportFragmentManager, AdDialog.TAG)
        idleFor(100)
        val view = adDialog(main)!!.requireView()
        view.findViewById<View>(R.id.btnWatchAd).performClick()
        // The button hides while the ad loads and comes back after the failure.
        assertEquals(View.INVISIBLE, view.findViewById<View>(R.id.btnWatchAd).visibility)
        idleFor(100)
        assertEquals(app.getString(R.string.error), ShadowToast.getTextOfLatestToast())
        assertEquals(View.VISIBLE, view.findViewById<View>(R.id.btnWatchAd).visibility)
        assertEquals(900, keyStorage.countSeconds)

        // With every id filling again, the same button now earns the reward.
        MobileAds.UNFILLED.clear()
        view.findViewById<View>(R.id.btnWatchAd).performClick()
        idleFor(100)
        assertEquals(1800, keyStorage.countSeconds)
        assertNull(adDialog(main))
    }

    @Test
    fun comingBackFromTheBackgroundOpensTheReopenScreen() {
        // The startup provider is set up before the activity, so its initializers have run when
        // the app goes to the background and back.
        Robolectric.setupContentProvider(InitializationProvider::class.java, "com.norderia.fastervpn.androidx-startup")
        val controller = openMain()
        controller.pause().stop()
        idleFor(1000)
        controller.restart().start().resume()
        assertEquals(ReopenActivity::class.java.name, shadowOf(controller.get()).nextStartedActivity.component!!.className)
    }

    @Test
    fun theReopenScreenShowsTheNativeAdAndClosesOnItsButton() {
        val reopen = Robolectric.buildActivity(ReopenActivity::class.java).setup().get()
        idleFor(100)
        assertEquals(View.VISIBLE, reopen.findViewById<ScrollView>(R.id.sv).visibility)
        assertEquals(1, reopen.findViewById<ViewGroup>(R.id.rlAd).childCount)
        // Back does not close the screen; only the close button finishes it.
        reopen.onBackPressed()
        assertFalse(reopen.isFinishing)
        reopen.findViewById<View>(R.id.ivClose).performClick()
        assertTrue(reopen.isFinishing)
    }

    @Test
    fun theReopenScreenClosesItselfWhenNoNativeAdLoads() {
        // With all three native ids unfilled, the load fails and the screen finishes itself.
        unfill(R.string.ad_native_all, R.string.ad_native_all2, R.string.ad_native_all3)
        val reopen = Robolectric.buildActivity(ReopenActivity::class.java).setup().get()
        idleFor(100)
        assertTrue(reopen.isFinishing)
    }

    /**
     * Records interstitial callbacks by name, in the order they arrive.
     */
    private class Events : InterCallback {
        val seen = ArrayList<String>()
        override fun onInterShowed() { seen.add("showed") }
        override fun onInterFailed() { seen.add("failed") }
        override fun onInterClosed() { seen.add("closed") }
    }

    @Test
    fun interstitialsTryTheNextIdAndFailOnlyWhenAllThreeFail() {
        val main = openMain().get()
        val helper = AdHelper(true)
        val events = Events()
        // Marked resumed first, so with showing allowed the loaded ad is shown at once.
        helper.setResume(true, main)
        // The first two ids fail and the third fills, so only showed and closed are seen.
        unfill(R.string.ad_inter_all, R.string.ad_inter_all2)
        helper.initInterAds(main, events, R.string.ad_inter_all, R.string.ad_inter_all2, R.string.ad_inter_all3)
        idleFor(100)
        assertEquals(listOf("showed", "closed"), events.seen)

        // Now every id fails: one failed event is appended, and the status is back to INTER_NONE.
        unfill(R.string.ad_inter_all3)
        helper.initInterAds(main, events, R.string.ad_inter_all, R.string.ad_inter_all2, R.string.ad_inter_all3)
        idleFor(100)
        assertEquals(listOf("showed", "closed", "failed"), events.seen)
        assertEquals(AdHelper.INTER_NONE, helper.getInterStatus())
    }

    @Test
    fun aLoadedInterstitialWaitsWhileItMayNotShowOrTheHostIsPaused() {
        val main = openMain().get()
        // Showing after load is disallowed, so the loaded ad must wait for showLoadedAd.
        val helper = AdHelper(false)
        val events = Events()
        assertEquals(AdHelper.INTER_NONE, helper.getInterStatus())
        helper.setResume(true, main)
        helper.initInterAds(main, events, R.string.ad_inter_all, R.string.ad_inter_all2, R.string.ad_inter_all3)
        // Read before idling, while the load is still pending.
        assertEquals(AdHelper.INTER_LOADING, helper.getInterStatus())
        idleFor(100)
        assertTrue(helper.isInterLoaded)
        assertTrue(events.seen.isEmpty())
        helper.showLoadedAd(main)
        idleFor(100)
        assertEquals(listOf("showed", "closed"), events.seen)
        assertFalse(helper.isInterLoaded)

        helper.setCanShowInterAfterLoading(true)
        // Showing is allowed now, but the host is paused, so the loaded ad waits as pending and no
        // event arrives.
        helper.setResume(false, main)
        helper.initInterAds(main, events, R.string.ad_inter_all, R.string.ad_inter_all2, R.string.ad_inter_all3)
        idleFor(100)
        assertEquals(2, events.seen.size)
        // Resuming shows the pending ad, adding showed and closed.
        helper.setResume(true, main)
        idleFor(100)
        assertEquals(4, events.seen.size)
    }
}
