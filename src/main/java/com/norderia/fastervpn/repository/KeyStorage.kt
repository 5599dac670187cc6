/*
 * Declares the stored app settings and the selected server and country, together with the string
 * keys under which implementations save each one.
 */
package com.norderia.fastervpn.repository

import com.norderia.fastervpn.model.Country
import com.norderia.fastervpn.model.Server

interface KeyStorage {

    var amountLaunch: Int
    var countSeconds: Int
    var isRunning: Boolean
    var proxyId: String
    var server: Server?
    var country: Country?
    var isNeedShowRate: Boolean

    /**
     * Values already saved stay under these strings, so renaming a key leaves old values unread.
     */
    companion object {
        const val KEY_AMOUNT_LAUNCH = "amount_launch"
        const val KEY_COUNT_SECONDS = "count_seconds"
        const val KEY_RUNNING = "running"
        const val KEY_PROXY_ID = "proxy_id"
        const val KEY_SERVER = "server"
        const val KEY_COUNTRY = "country"
        const val KEY_RATE = "rate"
    }
}
