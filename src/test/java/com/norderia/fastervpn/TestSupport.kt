package com.norderia.fastervpn

import android.content.ComponentName
import android.content.Intent
import android.net.VpnService
import android.os.Looper
import android.os.ParcelFileDescriptor
import com.norderia.fastervpn.repository.KeyStorage
import com.norderia.fastervpn.service.SocksVpnService
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ServiceController
import org.robolectric.annotation.Implementation
import org.robolectric.annotation.Implements
import org.robolectric.shadows.ShadowVpnService
import proxyserver.ProxyConfigServer
import java.io.File
import java.net.BindException
import java.net.URI
import java.time.Duration

val app: App get() = RuntimeEnvironment.getApplication() as App
val keyStorage: KeyStorage get() = app.keyStorage

/** Runs the main looper until the condition holds; answers from the network come on other threads. */
fun idleUntil(timeoutMs: Long = 5000, condition: () -> Boolean) {
    val end = System.currentTimeMillis() + timeoutMs
    while (true) {
        shadowOf(Looper.getMainLooper()).idle()
        if (condition()) return
        check(System.currentTimeMillis() < end) { "condition not met in $timeoutMs ms" }
        Thread.sleep(10)
    }
}

fun idleFor(ms: Long) = shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms))

/** The stand-in proxy-config server, on the port the app's base_url names. */
fun startProxyServer() {
    try {
        ProxyConfigServer.start(URI(app.getString(R.string.base_url)).port)
    } catch (alreadyRunning: BindException) {
    }
}

/** The next start of the VPN service with a proxy, past the bind requests Robolectric also records. */
fun nextVpnStart(): Intent? {
    while (true) {
        val intent = shadowOf(app).nextStartedService ?: return null
        if (intent.hasExtra(SocksVpnService.EXTRA_SERVER)) return intent
    }
}

/**
 * The VPN service as Android runs it: created once, bound by the screens (consent given), started
 * by the intents the app sends.
 */
fun createVpnService(): ServiceController<SocksVpnService> {
    ShadowVpnService.setPrepareResult(null)
    val controller = Robolectric.buildService(SocksVpnService::class.java).create()
    shadowOf(app).setComponentNameAndServiceForBindService(
            ComponentName(app, SocksVpnService::class.java), controller.get().onBind(Intent()))
    return controller
}

/** The VPN service already running a proxy, as after an earlier connect. */
fun runningVpnService(): ServiceController<SocksVpnService> = createVpnService().apply {
    withIntent(Intent().putExtra(SocksVpnService.EXTRA_SERVER, "de-1.proxy.example.net")).startCommand(0, 1)
}

/** The host has no tun device: the interface is a plain file here. */
@Implements(VpnService.Builder::class)
class ShadowVpnBuilder {
    @Implementation
    fun establish(): ParcelFileDescriptor = ParcelFileDescriptor.open(
            File.createTempFile("tun", null), ParcelFileDescriptor.MODE_READ_WRITE)
}
