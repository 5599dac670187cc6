/*
 * Loads the proxy configuration for the main screen and reports progress through two LiveData
 * streams: statusLiveData carries Status codes and proxyConfigLiveData carries the loaded config.
 * Callers observe both and call load, and the subscriptions are kept in a CompositeDisposable that
 * is disposed when the ViewModel is cleared.
 */
package com.norderia.fastervpn.screens.main

import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import com.norderia.fastervpn.model.ProxyConfig
import com.norderia.fastervpn.model.Status
import com.norderia.fastervpn.repository.DataRepository
import com.norderia.fastervpn.repository.KeyStorage
import io.reactivex.disposables.CompositeDisposable
import javax.inject.Inject

class MainViewModel @Inject constructor(
    private val repository: DataRepository,
    private val keyStorage: KeyStorage
) : ViewModel() {
    private val compositeDisposable = CompositeDisposable()
    val statusLiveData = MutableLiveData<Int>() // 0 - loading, 1 - error, 3 - success, 4 - no time left
    val proxyConfigLiveData = MutableLiveData<ProxyConfig>()

    fun load() {
        // With no seconds left, TIME_OVER is posted and no config request is made.
        if (keyStorage.countSeconds == 0) {
            statusLiveData.postValue(Status.TIME_OVER)
        } else {
            statusLiveData.postValue(Status.LOADING)
            val disposable = repository.getProxyConfig()
                .subscribe({
                    // The config is posted before LOADED, so it is queued ahead of the status
                    // change that observers react to.
                    proxyConfigLiveData.postValue(it)
                    statusLiveData.postValue(Status.LOADED)
                }, {
                    // Any failure of the request, whatever its cause, is reported as
                    // ERROR_NO_INTERNET.
                    statusLiveData.postValue(Status.ERROR_NO_INTERNET)
                })
            compositeDisposable.add(disposable)
        }
    }

    override fun onCleared() {
        compositeDisposable.dispose()
    }
}
