package com.norderia.fastervpn.utils

import android.content.Context
import android.content.Intent
import android.graphics.drawable.Drawable
import androidx.core.content.ContextCompat
import com.norderia.fastervpn.service.SocksVpnService

object Utility {

    /**
     * Starts the VPN service with the profile's proxy. The user name and password are sent only
     * when the profile uses them.
     */
    @JvmStatic
    fun startVpn(context: Context, profile: Profile) {
        val intent = Intent(context, SocksVpnService::class.java)
                .putExtra(SocksVpnService.EXTRA_SERVER, profile.server)
                .putExtra(SocksVpnService.EXTRA_PORT, profile.port)
        if (profile.isUserpw) {
            intent.putExtra(SocksVpnService.EXTRA_USERNAME, profile.username)
                    .putExtra(SocksVpnService.EXTRA_PASSWORD, profile.password)
        }
        ContextCompat.startForegroundService(context, intent)
    }

    /**
     * The drawable of that resource name, for example "ic_de" for a flag.
     */
    @JvmStatic
    fun getDrawable(context: Context, name: String): Drawable? {
        val id = context.resources.getIdentifier(name, "drawable", context.packageName)
        return ContextCompat.getDrawable(context, id)
    }
}
