/*
 * Declares the Retrofit GET request for a proxy config by id and locale, returned as an RxJava
 * Single.
 */
package com.norderia.fastervpn.network

import com.norderia.fastervpn.model.ProxyConfig
import io.reactivex.Single
import retrofit2.http.GET
import retrofit2.http.Query

interface NetService {

    @GET("proxy")
    fun getProxyConfig(
        @Query("id") id: String,
        @Query("locale") locale: String,
    ): Single<ProxyConfig>
}
