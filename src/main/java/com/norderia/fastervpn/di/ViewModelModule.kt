/*
 * Binds ViewModelFactory as the ViewModelProvider.Factory and adds MainViewModel and
 * RegionViewModel to the map that the factory reads, keyed by class.
 */
package com.norderia.fastervpn.di

import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import com.norderia.fastervpn.screens.main.MainViewModel
import com.norderia.fastervpn.screens.region.RegionViewModel
import dagger.Binds
import dagger.Module
import dagger.multibindings.IntoMap

@Module
abstract class ViewModelModule {

    @Binds
    internal abstract fun bindViewModelFactory(factory: ViewModelFactory): ViewModelProvider.Factory

    /**
     * Any other ViewModel needs an entry like this one, or the factory throws when asked for it.
     */
    @Binds
    @IntoMap
    @ViewModelKey(MainViewModel::class)
    internal abstract fun mainViewModel(mainViewModel: MainViewModel): ViewModel

    @Binds
    @IntoMap
    @ViewModelKey(RegionViewModel::class)
    internal abstract fun regionViewModel(regionViewModel: RegionViewModel): ViewModel

}
