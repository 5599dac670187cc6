/*
 * Drives SplashActivity through its timer. The launch counter rises when the activity is created,
 * and the hand-over to MainActivity happens between 2.9 s and 3.1 s of main-looper time, carrying
 * the running flag.
 */
package com.norderia.fastervpn

import com.norderia.fastervpn.screens.main.MainActivity
import com.norderia.fastervpn.screens.splash.SplashActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config

@RunWith(RobolectricTestRunner::class)
@Config(shadows = [ShadowVpnBuilder::class])
class LaunchTest {

    @Test
    fun splashCountsTheLaunchAndOpensMainWithTheRunningFlagAfterThreeSeconds() {
        // A bound, running service must exist before the splash is built, so that the KEY_RUNNING
        // extra comes out true.
        runningVpnService()
        val splash = Robolectric.buildActivity(SplashActivity::class.java).setup().get()
        assertEquals(1, keyStorage.amountLaunch)

        idleFor(2900)
        assertNull(shadowOf(splash).peekNextStartedActivity())
        idleFor(200)
        val next = shadowOf(splash).nextStartedActivity
        assertEquals(MainActivity::class.java.name, next.component!!.className)
        assertTrue(next.getBooleanExtra(MainActivity.KEY_RUNNING, false))
        assertTrue(splash.isFinishing)
    }
}
