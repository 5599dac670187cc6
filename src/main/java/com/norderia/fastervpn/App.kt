/*
 * Sets up the process at start-up: it builds the Dagger graph, injects this object, starts Yandex
 * metrics and Firebase, and registers a process-wide lifecycle observer. On Android P and later,
 * it gives WebView a separate data directory in every process whose name differs from the package
 * name. It then starts Mobile Ads, and loads the three reward ads only once that SDK reports it is
 * ready. The observer keeps two mutable flags in the companion object that any code can read or
 * reset.
 */
package com.norderia.fastervpn

import android.app.ActivityManager
import android.app.Application
import android.content.Context
import android.os.Build
import android.os.Process
import android.webkit.WebView
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleObserver
import androidx.lifecycle.OnLifecycleEvent
import androidx.lifecycle.ProcessLifecycleOwner
import com.norderia.fastervpn.di.AppComponent
import com.norderia.fastervpn.di.DaggerAppComponent
import com.norderia.fastervpn.di.MainModule
import com.norderia.fastervpn.repository.KeyStorage
import com.norderia.fastervpn.utils.ad.AdHelper
import com.google.android.gms.ads.MobileAds
import com.google.firebase.FirebaseApp
import com.google.firebase.analytics.ktx.analytics
import com.google.firebase.ktx.Firebase
import com.yandex.metrica.YandexMetrica
import com.yandex.metrica.YandexMetricaConfig
import javax.inject.Inject

class App : Application() {
    @Inject
    lateinit var keyStorage: KeyStorage

    /**
     * Built on first access, which is the inject call in onCreate. The Application is bound into
     * the graph as an instance.
     */
    val component: AppComponent by lazy {
        DaggerAppComponent.builder()
                .withApplication(this)
                .mainModule(MainModule(this))
                .build()
    }

    override fun onCreate() {
        super.onCreate()
        // This must run before anything reads keyStorage, because reading a lateinit property
        // before it is set throws UninitializedPropertyAccessException.
        component.inject(this)
        activateMetrics()
        FirebaseApp.initializeApp(this)
        Firebase.analytics
        ProcessLifecycleOwner.get().lifecycle.addObserver(ApplicationObserver())
        try {
            // WebView needs its own data directory in every process other than the main one
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
                val processName = getProcessName(this)
                if (packageName != processName) {
                    // Android allows this only before the process creates its first WebView. A
                    // null process name makes the !! operator throw, and the catch below swallows
                    // that.
                    WebView.setDataDirectorySuffix(processName!!)
                }
            }
        } catch (ignore: Throwable) {

        }

        // The lambda runs after the SDK finishes initialising, so reward ads are never requested
        // earlier than that.
        MobileAds.initialize(this) {
            adHelper.initRewardAds(this,
                    R.string.ad_reward1,
                    R.string.ad_reward2,
                    R.string.ad_reward3
            )
        }
    }

    fun activateMetrics() {
        val config = getString(R.string.yandex)
        val configYandex = YandexMetricaConfig.newConfigBuilder(config).build()
        YandexMetrica.activate(applicationContext, configYandex)
        YandexMetrica.enableActivityAutoTracking(this)
    }

    private fun getProcessName(context: Context?): String? {
        if (context == null) return null
        val manager = context.getSystemService(ACTIVITY_SERVICE) as ActivityManager
        // The process is matched by pid. When no entry matches, the method falls through and
        // returns null.
        for (processInfo in manager.runningAppProcesses) {
            if (processInfo.pid == Process.myPid()) {
                return processInfo.processName
            }
        }
        return null
    }

    /**
     * ProcessLifecycleOwner sends ON_START when the first activity starts and ON_STOP some time
     * after the last one stops.
     */
    class ApplicationObserver : LifecycleObserver {
        @OnLifecycleEvent(Lifecycle.Event.ON_START)
        fun onForeground() {
            APP_IS_IN_FOREGROUND = true
        }

        @OnLifecycleEvent(Lifecycle.Event.ON_STOP)
        fun onBackground() {
            APP_IS_IN_FOREGROUND = false
            // Every move to the background sets this flag to true. Nothing in this class sets it
            // back to false.
            IS_NEED_SHOW_INTERSTITIAL = true
        }
    }

    /**
     * This is initialised when the object is constructed, which is before onCreate runs, so the
     * ads callback can use it.
     */
    var adHelper = AdHelper()

    companion object {
        var APP_IS_IN_FOREGROUND: Boolean = false
        var IS_NEED_SHOW_INTERSTITIAL: Boolean = false
    }
}
