/*
 * Formats byte rates as readable per-second strings using 1024 steps, and reports whether Wi-Fi is
 * switched on.
 */
package com.norderia.fastervpn.utils

import android.content.Context
import android.net.wifi.WifiManager
import java.util.Locale

object NetworkUtils {
    private val B = 1L
    private val KB = 1024L
    private val MB = 1024 * KB
    private val GB = 1024 * MB
    /**
     * With inBits, the value is multiplied by 8 and the unit becomes lowercase b. For example,
     * 1536 gives 1.5 KB/s, or 12288 bits gives 12.0 Kb/s. The G range shows two decimals.
     */
    fun parseSpeed(bytes: Double, inBits: Boolean): String {
        var bytes = bytes
        if (inBits) bytes *= 8
        val loc = Locale.getDefault()
        return when {
            bytes < KB -> String.format(loc, "%.1f " + (if (!inBits) "B" else "b") + "/s", bytes)
            bytes < MB -> String.format(loc, "%.1f K" + (if (!inBits) "B" else "b") + "/s", bytes / KB)
            bytes < GB -> String.format(loc, "%.1f M" + (if (!inBits) "B" else "b") + "/s", bytes / MB)
            else -> String.format(loc, "%.2f G" + (if (!inBits) "B" else "b") + "/s", bytes / GB)
        }
    }

    /**
     * Reports only whether the Wi-Fi radio is enabled, not whether it is connected. The
     * application context avoids holding an Activity.
     */
    fun wifiState(context: Context): Boolean {
        val wifiManager = context.getApplicationContext().getSystemService(Context.WIFI_SERVICE) as WifiManager
        return wifiManager.isWifiEnabled()
    }
}
