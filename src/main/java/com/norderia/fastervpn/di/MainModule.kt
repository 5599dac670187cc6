/*
 * Supplies the app-wide key storage, the Retrofit NetService and the repository, all built from
 * the one App it is given. Dagger passes the storage and net service bindings into
 * provideDataRepository, so the repository cannot exist before Hawk is initialised.
 */
package com.norderia.fastervpn.di

import com.norderia.fastervpn.App
import com.norderia.fastervpn.R
import com.norderia.fastervpn.network.NetService
import com.norderia.fastervpn.repository.DataRepository
import com.norderia.fastervpn.repository.DefaultDataRepository
import com.norderia.fastervpn.repository.DefaultKeyStorage
import com.norderia.fastervpn.repository.KeyStorage
import com.orhanobut.hawk.Hawk
import dagger.Module
import dagger.Provides
import retrofit2.Retrofit
import retrofit2.adapter.rxjava2.RxJava2CallAdapterFactory
import retrofit2.converter.gson.GsonConverterFactory
import javax.inject.Singleton

@Module
class MainModule(private val app: App) {

    /**
     * Hawk holds the stored Server and Country, so it is initialised before the storage is handed
     * out.
     */
    @Provides
    @Singleton
    fun provideKeyStorage(): KeyStorage {
        // Runs once per component, because the binding is @Singleton.
        Hawk.init(app).build()
        return DefaultKeyStorage(app)
    }

    /**
     * The proxy-config server's address is the base_url setting.
     */
    @Provides
    @Singleton
    fun provideNetService(): NetService = Retrofit.Builder()
            .baseUrl(app.getString(R.string.base_url))
            .addConverterFactory(GsonConverterFactory.create())
            .addCallAdapterFactory(RxJava2CallAdapterFactory.create())
            .build()
            .create(NetService::class.java)

    /**
     * Receives the singleton NetService and KeyStorage, not new ones.
     */
    @Provides
    @Singleton
    fun provideDataRepository(netService: NetService, keyStorage: KeyStorage): DataRepository =
            DefaultDataRepository(app, netService, keyStorage)
}
