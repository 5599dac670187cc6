/*
 * Repository contract holding a Context and serving the proxy config and the country list as
 * RxJava Singles.
 */
package com.norderia.fastervpn.repository

import android.content.Context
import com.norderia.fastervpn.model.Country
import com.norderia.fastervpn.model.ProxyConfig
import io.reactivex.Single

interface DataRepository {

    var context: Context

    fun getProxyConfig(id : String = ""): Single<ProxyConfig>

    fun getCounties(): Single<ArrayList<Country>>

}
