/*
 * Covers the settings screen, opened from MainActivity's settings icon, and the rate dialog
 * MainActivity shows after resuming while connected. The tap helper clicks a row and takes the
 * next recorded activity start, so a null result means nothing was started. onlyABrowser turns on
 * Robolectric's resolve checks and registers only the web listing, which sends the store and mail
 * rows down their fallback paths. The rate tests set a launch count above one and a running
 * service, then pause and resume MainActivity.
 */
package com.norderia.fastervpn

import android.content.Intent
import android.content.pm.ResolveInfo
import android.net.Uri
import android.view.View
import android.webkit.WebView
import android.widget.TextView
import com.norderia.fastervpn.screens.main.MainActivity
import com.norderia.fastervpn.screens.privacy.PrivacyActivity
import com.norderia.fastervpn.screens.rate.RateDialog
import com.norderia.fastervpn.screens.settings.SettingsActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowToast

@RunWith(RobolectricTestRunner::class)
@Config(shadows = [ShadowVpnBuilder::class])
class SettingsTest {
    /**
     * The web store listing is used both as the fallback rate link and as the one intent the
     * browser-only setup can resolve.
     */
    private val listing = "https://play.google.com/store/apps/details?id=com.norderia.fastervpn"

    private fun openSettings(): SettingsActivity {
        val main = Robolectric.buildActivity(MainActivity::class.java, MainActivity.newIntent(app, true)).setup().get()
        main.findViewById<View>(R.id.ivSettings).performClick()
        val intent = shadowOf(main).nextStartedActivity
        assertEquals(SettingsActivity::class.java.name, intent.component!!.className)
        return Robolectric.buildActivity(SettingsActivity::class.java, intent).setup().get()
    }

    private fun SettingsActivity.tap(id: Int): Intent? {
        findViewById<View>(id).performClick()
        // Consumes the recorded start, so that a later tap reads only its own.
        return shadowOf(this).nextStartedActivity
    }

    /** Only a browser is installed: market: links and mail find no app. */
    private fun onlyABrowser() {
        // With activity checks on, only intents with a registered ResolveInfo count as resolvable;
        // an empty ResolveInfo is enough for the listing URL.
        shadowOf(app).checkActivities(true)
        shadowOf(app.packageManager).addResolveInfoForIntent(Intent(Intent.ACTION_VIEW, Uri.parse(listing)), ResolveInfo())
    }

    @Test
    fun inviteSharesTheAppNameAndPackage() {
        val share = openSettings().tap(R.id.clInvite)!!
        assertEquals(Intent.ACTION_SEND, share.action)
        val text = share.getStringExtra(Intent.EXTRA_TEXT)!!
        assertTrue(text, text.contains("Faster VPN") && text.contains("com.norderia.fastervpn"))
    }

    @Test
    fun rateOpensTheStoreAppOrElseTheWebListing() {
        val settings = openSettings()
        // Before onlyABrowser no resolve checks run, so the market: link is taken as it is.
        assertEquals("market://details?id=com.norderia.fastervpn", settings.tap(R.id.clRate)!!.dataString)
        onlyABrowser()
        assertEquals(listing, settings.tap(R.id.clRate)!!.dataString)
    }

    @Test
    fun supportMailsTheSupportAddressOrSaysThereIsNoMailApp() {
        val settings = openSettings()
        val mail = settings.tap(R.id.clSupport)!!
        assertEquals(Intent.ACTION_SENDTO, mail.action)
        assertEquals("mailto:support%40fastervpn.example?subject=Faster%20VPN", mail.dataString)

        onlyABrowser()
        assertNull(settings.tap(R.id.clSupport))
        assertEquals(app.getString(R.string.settings_email_app_not_found), ShadowToast.getTextOfLatestToast())
    }

    @Test
    fun privacyOpensThePolicyPageAndBackCloses() {
        val settings = openSettings()
        assertEquals(app.getString(R.string.settings), settings.findViewById<TextView>(R.id.tvTitle).text)
        val intent = settings.tap(R.id.clPrivacy)!!
        // PrivacyActivity is built from the very intent settings recorded, so it sees whatever
        // extras settings sent.
        val privacy = Robolectric.buildActivity(PrivacyActivity::class.java, intent).setup().get()
        assertTrue(shadowOf(privacy.findViewById<WebView>(R.id.webView)).lastLoadedUrl.startsWith("https://"))
        privacy.findViewById<View>(R.id.ivBack).performClick()
        assertTrue(privacy.isFinishing)
        settings.findViewById<View>(R.id.ivBack).performClick()
        assertTrue(settings.isFinishing)
    }

    /** MainActivity connected at launch, resumed again once its interstitial has closed. */
    private fun resumeConnectedAfterSecondLaunch(): ActivityController<MainActivity> {
        // A count of 2 is the smallest value above one launch, the case in which the dialog should
        // appear.
        keyStorage.amountLaunch = 2
        runningVpnService()
        val controller = Robolectric.buildActivity(MainActivity::class.java, MainActivity.newIntent(app, true)).setup()
        idleFor(100)
        // The dialog is looked for after this second resume, not after setup.
        return controller.pause().resume()
    }

    @Test
    fun theRateDialogShowsOnceWhenConnectedAfterMoreThanOneLaunch() {
        val controller = resumeConnectedAfterSecondLaunch()
        val main = controller.get()
        val dialog = main.supportFragmentManager.findFragmentByTag(RateDialog.TAG) as RateDialog
        // Showing the dialog clears isNeedShowRate, which is why a later resume finds no dialog.
        assertFalse(keyStorage.isNeedShowRate)

        dialog.requireView().findViewById<View>(R.id.btnOk).performClick()
        // OK opens the same market: link the rate row uses; the dialog is gone once the looper has
        // run.
        assertEquals("market://details?id=com.norderia.fastervpn", shadowOf(main).nextStartedActivity.dataString)
        idleFor(100)
        assertNull(main.supportFragmentManager.findFragmentByTag(RateDialog.TAG))

        controller.pause().resume()
        assertNull(main.supportFragmentManager.findFragmentByTag(RateDialog.TAG))
    }

    @Test
    fun skipClosesTheRateDialog() {
        val controller = resumeConnectedAfterSecondLaunch()
        val dialog = controller.get().supportFragmentManager.findFragmentByTag(RateDialog.TAG) as RateDialog
        assertNotNull(dialog)
        dialog.requireView().findViewById<View>(R.id.tvSkip).performClick()
        idleFor(100)
        assertNull(controller.get().supportFragmentManager.findFragmentByTag(RateDialog.TAG))
        // Skip dismisses the dialog without starting any activity.
        assertNull(shadowOf(controller.get()).nextStartedActivity)
    }
}
