package com.norderia.fastervpn.receiver

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import androidx.core.content.ContextCompat
import com.norderia.fastervpn.App
import com.norderia.fastervpn.repository.KeyStorage
import com.norderia.fastervpn.service.SocksVpnService
import javax.inject.Inject

/**
 * After boot, starts the VPN again when it was running before. Started without a proxy, the
 * service asks for the stored proxy id's config.
 */
class BootReceiver : BroadcastReceiver() {
    @Inject
    lateinit var keyStorage: KeyStorage

    override fun onReceive(context: Context, intent: Intent) {
        (context.applicationContext as App).component.inject(this)
        if (keyStorage.isRunning) {
            ContextCompat.startForegroundService(context, Intent(context, SocksVpnService::class.java))
        }
    }
}
