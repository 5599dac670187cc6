/*
 * Fetches the country list for the region screen, publishing it on countriesLiveData and the
 * request state on statusLiveData; the subscription is held in a CompositeDisposable that is
 * disposed in onCleared.
 */
package com.norderia.fastervpn.screens.region

import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import com.norderia.fastervpn.model.Country
import com.norderia.fastervpn.model.Status
import com.norderia.fastervpn.repository.DataRepository
import com.norderia.fastervpn.repository.KeyStorage
import io.reactivex.disposables.CompositeDisposable
import javax.inject.Inject

class RegionViewModel @Inject constructor(
    private val repository: DataRepository,
    private val keyStorage: KeyStorage
) : ViewModel() {
    private val compositeDisposable = CompositeDisposable()
    val statusLiveData = MutableLiveData<Int>() // 0 - loading, 1 - error, 3 - success
    val countriesLiveData = MutableLiveData<List<Country>>()

    fun load() {
        statusLiveData.postValue(Status.LOADING)
        // Each load call starts a new request; earlier ones still post to the same LiveData until
        // they are disposed.
        val disposable = repository.getCounties()
            .subscribe({
                countriesLiveData.postValue(it)
                statusLiveData.postValue(Status.LOADED)
            }, {
                // Every error is reported as ERROR_NO_INTERNET, regardless of its cause.
                statusLiveData.postValue(Status.ERROR_NO_INTERNET)
            })
        compositeDisposable.add(disposable)
    }

    override fun onCleared() {
        compositeDisposable.dispose()
    }
}
