package com.norderia.fastervpn.repository

import android.content.Context
import com.norderia.fastervpn.model.Country
import com.norderia.fastervpn.model.ProxyConfig
import com.norderia.fastervpn.model.Server
import com.norderia.fastervpn.network.NetService
import com.norderia.fastervpn.utils.DataUtils
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import io.reactivex.Single
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers

class DefaultDataRepository(
    override var context: Context,
    private val netService: NetService,
    private val keyStorage: KeyStorage
) : DataRepository {

    companion object {
        val TAG: String = DefaultDataRepository::class.java.simpleName

        // Each city can give 100 server ids, so every country with a city can always reach this.
        const val SERVERS_PER_COUNTRY = 3
    }

    private val countries = ArrayList<Country>()

    /**
     * Clears any stored server and starts filling the country cache in the background at
     * construction.
     */
    init {
        keyStorage.server = null
        getCounties().subscribe()
    }

    /**
     * A stored server's locale takes priority; otherwise a stored country is required, or this
     * throws.
     */
    override fun getProxyConfig(id: String): Single<ProxyConfig> {
        val server = keyStorage.server
        val country = keyStorage.country
        return netService.getProxyConfig(
            id,
            (if (server != null) server.locale else country!!.locale)
        )
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
    }

    override fun getCounties(): Single<ArrayList<Country>> {
        // Once the cache is filled, it is returned as-is without reading the file again.
        var countriesRes = Single.fromCallable { countries }
        if (countries.isEmpty()) {
            countriesRes = Single.fromCallable {
                val srcCountries =
                    DataUtils.getJsonFromFile(context, "countries.json")
                val type = object : TypeToken<List<Country>>() {}.type
                // Clearing first makes a reload replace the list rather than append to it.
                countries.clear()
                countries.addAll(Gson().fromJson<List<Country>>(srcCountries, type))

                val serverIds = hashSetOf<Int>()
                val savedCountry = keyStorage.country
                keyStorage.server = null
                // With no saved country, the first entry becomes the default selection and is
                // persisted.
                if (savedCountry == null) {
                    val country: Country = countries[0]
                    country.isSelected = true
                    keyStorage.country = country
                } else {
                    // Matching is by locale, so the saved object itself is not compared against
                    // the fresh entries.
                    for (i in 0 until countries.size) {
                        val country = countries[i]
                        if (savedCountry.locale == country.locale) {
                            country.isSelected = true
                        }
                    }
                }

                // The first country always gets an empty server list; each of the rest gets
                // SERVERS_PER_COUNTRY servers from its cities.
                countries[0].servers = ArrayList()
                for (i in 1 until countries.size) {
                    countries[i].servers = ArrayList()
                    val country = countries[i]
                    while (country.servers.size < SERVERS_PER_COUNTRY) {
                        val city = country.cities.random()
                        // Server ids are the city id times 100 plus 0–99, e.g. city 7 gives
                        // 700–799. serverIds rejects repeated ids across all countries.
                        val id: Int = city.id * 100 + (0..99).random()
                        val latency: Int = (3..4).random()
                        if (!serverIds.contains(id)) {
                            serverIds.add(id)
                            val server =
                                Server(country.name, country.locale, city.name, id, latency, false)
                            country.servers.add(server)
                        }
                    }
                }
                countries
            }
        }
        // The work runs one call at a time on the single scheduler, so a load never runs beside
        // another or is read half filled; results are delivered on the main thread.
        return countriesRes.subscribeOn(Schedulers.single()).observeOn(AndroidSchedulers.mainThread())
    }

}
