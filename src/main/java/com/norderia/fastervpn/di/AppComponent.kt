/*
 * Declares the singleton Dagger graph built from MainModule and ViewModelModule. Each inject
 * overload fills the @Inject members of one concrete type, and the overload is chosen by the
 * declared type of the argument. The Builder takes the Application as a bound instance and a
 * ready-made MainModule.
 */
package com.norderia.fastervpn.di

import android.app.Application
import com.norderia.fastervpn.App
import com.norderia.fastervpn.receiver.BootReceiver
import com.norderia.fastervpn.screens.ad.AdDialog
import com.norderia.fastervpn.screens.main.MainActivity
import com.norderia.fastervpn.screens.rate.RateDialog
import com.norderia.fastervpn.screens.region.RegionActivity
import com.norderia.fastervpn.screens.reopen.ReopenActivity
import com.norderia.fastervpn.screens.settings.SettingsActivity
import com.norderia.fastervpn.screens.splash.SplashActivity
import com.norderia.fastervpn.service.SocksVpnService
import dagger.BindsInstance
import dagger.Component
import javax.inject.Singleton

@Singleton
@Component(modules = [
    (MainModule::class), (ViewModelModule::class)
])
interface AppComponent {

    fun inject(application: App)

    fun inject(mainActivity: MainActivity)

    fun inject(regionActivity: RegionActivity)

    fun inject(reopenActivity: ReopenActivity)

    fun inject(splashActivity: SplashActivity)

    fun inject(adDialog: AdDialog)

    fun inject(rateDialog: RateDialog)

    fun inject(socksVpnService: SocksVpnService)

    fun inject(settingsActivity: SettingsActivity)

    fun inject(bootReceiver: BootReceiver)

    /**
     * Both setters must be called before build, because Dagger's generated build throws
     * IllegalStateException when a required instance or module is missing.
     */
    @Component.Builder
    interface Builder {
        @BindsInstance
        fun withApplication(application: Application): Builder
        fun mainModule(mainModule: MainModule): Builder
        fun build(): AppComponent
    }
}
