/*
 * Checks what the boot broadcast does. When a running flag is stored, it must start
 * SocksVpnService, and running that start on a service the test creates must bring the proxy up.
 * When nothing is stored, no service starts. Robolectric records service starts without running
 * them, so each test reads the recorded intents itself.
 */
package com.norderia.fastervpn

import android.content.Intent
import com.norderia.fastervpn.model.Country
import com.norderia.fastervpn.service.SocksVpnService
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config

@RunWith(RobolectricTestRunner::class)
@Config(shadows = [ShadowVpnBuilder::class])
class BootTest {

    @Test
    fun bootRestartsTheVpnThatWasRunningWithTheStoredProxy() {
        startProxyServer()
        keyStorage.isRunning = true
        keyStorage.proxyId = "nl-1"
        keyStorage.country = Country("Netherlands", "nl")
        app.sendBroadcast(Intent(Intent.ACTION_BOOT_COMPLETED))
        idleFor(100)
        val start = shadowOf(app).nextStartedService
        assertEquals(SocksVpnService::class.java.name, start.component!!.className)

        val service = createVpnService()
        // Runs the recorded start as Android would, with no flags and start id 1.
        service.withIntent(start).startCommand(0, 1)
        val binder = IVpnService.Stub.asInterface(service.get().onBind(Intent()))
        idleUntil { binder.isRunning }
        assertTrue(keyStorage.isRunning)
    }

    @Test
    fun bootStartsNothingWhenTheVpnWasOff() {
        app.sendBroadcast(Intent(Intent.ACTION_BOOT_COMPLETED))
        idleFor(100)
        assertNull(shadowOf(app).nextStartedService)
    }
}
