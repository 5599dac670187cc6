/*
 * Backs KeyStorage with two stores: plain values go to the default SharedPreferences, and the
 * Server and Country objects go through Hawk. Each getter reads its store afresh and each setter
 * writes at once, so this class keeps no cached copy of any value.
 */
package com.norderia.fastervpn.repository

import android.content.Context
import android.content.SharedPreferences
import androidx.preference.PreferenceManager
import com.norderia.fastervpn.model.Country
import com.norderia.fastervpn.model.Server
import com.orhanobut.hawk.Hawk

class DefaultKeyStorage(private val context: Context) : KeyStorage {

    val sp: SharedPreferences = PreferenceManager.getDefaultSharedPreferences(context)

    override var amountLaunch: Int
        get() = sp.getInt(KeyStorage.KEY_AMOUNT_LAUNCH, 0)
        set(value) {
            // apply() writes to disk in the background but updates the in-memory preferences at
            // once, so a following read already sees the new value.
            sp.edit().putInt(KeyStorage.KEY_AMOUNT_LAUNCH, value).apply()
        }

    override var countSeconds: Int
        get() = sp.getInt(KeyStorage.KEY_COUNT_SECONDS, 900)
        set(value) {
            sp.edit().putInt(KeyStorage.KEY_COUNT_SECONDS, value).apply()
        }

    override var isRunning: Boolean
        get() = sp.getBoolean(KeyStorage.KEY_RUNNING, false)
        set(value) {
            sp.edit().putBoolean(KeyStorage.KEY_RUNNING, value).apply()
        }

    override var proxyId: String
        get() = sp.getString(KeyStorage.KEY_PROXY_ID, "")!!
        set(value) {
            sp.edit().putString(KeyStorage.KEY_PROXY_ID, value).apply()
        }

    override var server: Server?
        get() = Hawk.get(KeyStorage.KEY_SERVER, null)
        set(value) {
            Hawk.put(KeyStorage.KEY_SERVER, value)
        }

    override var country: Country?
        get() = Hawk.get(KeyStorage.KEY_COUNTRY, null)
        set(value) {
            Hawk.put(KeyStorage.KEY_COUNTRY, value)
        }

    override var isNeedShowRate: Boolean
        get() = sp.getBoolean(KeyStorage.KEY_RATE, true)
        set(value) {
            sp.edit().putBoolean(KeyStorage.KEY_RATE, value).apply()
        }
}
