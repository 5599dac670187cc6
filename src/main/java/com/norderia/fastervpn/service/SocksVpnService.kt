/*
 * Ties the VPN's life to the tunnel engine, a once-a-second countdown and a traffic meter, all run
 * on the main looper. onStartCommand goes foreground at once. start() builds the interface, hands
 * it to the engine, marks storage as running and begins counting and measuring. stopVpn undoes
 * each of these and broadcasts the change locally under TAG. Screens reach isRunning and stop
 * through the IVpnService binder, and speed reports refresh the one notification id.
 */
package com.norderia.fastervpn.service

import android.app.NotificationManager
import android.content.Context
import android.content.Intent
import android.net.VpnService
import android.os.Handler
import android.os.IBinder
import android.os.Looper
import android.os.ParcelFileDescriptor
import androidx.localbroadcastmanager.content.LocalBroadcastManager
import com.norderia.fastervpn.App
import com.norderia.fastervpn.IVpnService
import com.norderia.fastervpn.R
import com.norderia.fastervpn.repository.DataRepository
import com.norderia.fastervpn.repository.KeyStorage
import com.norderia.fastervpn.utils.NetworkUtils
import com.norderia.fastervpn.utils.traffik.ITrafficSpeedListener
import com.norderia.fastervpn.utils.traffik.TrafficSpeedMeasurer
import io.reactivex.disposables.Disposable
import java.net.InetAddress
import javax.inject.Inject
import tun2socks.Tun2Socks

/**
 * Runs the VPN: the interface from VpnService.Builder goes to the SOCKS tunnel engine with the
 * proxy it was started with. Started without one (after boot, or restarted by the system), it asks
 * the repository for the stored proxy id's config.
 *
 * While it runs it counts keyStorage.countSeconds down and stops itself at 0.
 */
class SocksVpnService : VpnService() {
    @Inject
    lateinit var keyStorage: KeyStorage

    @Inject
    lateinit var repository: DataRepository

    /**
     * The engine's own isRunning is what the binder, the speed listener and onDestroy read.
     */
    private val engine = Tun2Socks()
    private var tun: ParcelFileDescriptor? = null
    /**
     * The pending config request. It is disposed before a new one and on stop, so a late answer
     * cannot start a tunnel after stopVpn.
     */
    private var disposable: Disposable? = null
    private val handler = Handler(Looper.getMainLooper())
    private lateinit var trafficSpeedMeasurer: TrafficSpeedMeasurer

    private val binder = object : IVpnService.Stub() {
        override fun isRunning(): Boolean = engine.isRunning

        override fun stop() {
            stopVpn()
        }
    }

    /**
     * Reads the stored count on each tick instead of keeping its own, so the remaining time
     * survives a restart. For example, 2 becomes 1 and reposts, 1 becomes 0 and stops, and a
     * stored 0 clamps the -1 back to 0 and stops.
     */
    private val countDown = object : Runnable {
        override fun run() {
            val seconds = maxOf(keyStorage.countSeconds - 1, 0)
            keyStorage.countSeconds = seconds
            if (seconds == 0) stopVpn() else handler.postDelayed(this, 1000)
        }
    }

    /**
     * Reports that arrive after the engine stopped are dropped, so they do not post the
     * notification again.
     */
    private val speedListener = object : ITrafficSpeedListener {
        override fun onTrafficSpeedMeasured(upStream: Double, downStream: Double) {
            if (engine.isRunning) showNotification(upStream, downStream)
        }
    }

    override fun onCreate() {
        (applicationContext as App).component.inject(this)
        super.onCreate()
        // Created here, but measuring starts only with a tunnel.
        trafficSpeedMeasurer = TrafficSpeedMeasurer(TrafficSpeedMeasurer.TrafficType.ALL)
        trafficSpeedMeasurer.registerListener(speedListener)
    }

    override fun onBind(intent: Intent?): IBinder? {
        // The system binds with the VpnService action; the app's screens bind for IVpnService.
        return if (intent?.action == SERVICE_INTERFACE) super.onBind(intent) else binder
    }

    override fun onStartCommand(intent: Intent?, flags: Int, startId: Int): Int {
        // Goes foreground before any other work, as a service launched by startForegroundService
        // must, even when the config request later fails.
        startForeground(NOTIFICATION_ID, NotificationHelper.getGeneralNotification(this, speed(0.0), speed(0.0)))
        val server = intent?.getStringExtra(EXTRA_SERVER)
        if (server != null) {
            // A missing port becomes 0; the user name and password stay null when the profile does
            // not send them.
            start(server, intent.getIntExtra(EXTRA_PORT, 0), intent.getStringExtra(EXTRA_USERNAME),
                    intent.getStringExtra(EXTRA_PASSWORD))
        } else {
            disposable?.dispose()
            disposable = repository.getProxyConfig(keyStorage.proxyId).subscribe({
                start(it.address, it.port, it.username, it.password)
            }, {
                stopVpn()
            })
        }
        // A sticky restart delivers a null intent, which takes the repository branch above.
        return START_STICKY
    }

    private fun start(server: String, port: Int, username: String?, password: String?) {
        // A start while running replaces the old tunnel, countdown and meter.
        if (engine.isRunning) closeTunnel()
        val tun = Builder()
                .setSession(getString(R.string.app_name))
                .addAddress(InetAddress.getByName(TUN_ADDRESS), 32)
                .addRoute(InetAddress.getByName("0.0.0.0"), 0)
                .establish()
        if (tun == null) {
            // No consent for this app, or another VPN took over.
            stopVpn()
            return
        }
        this.tun = tun
        engine.start(tun, server, port, username, password)
        keyStorage.isRunning = true
        // Removed before posting, so repeated starts keep a single tick per second.
        handler.removeCallbacks(countDown)
        handler.postDelayed(countDown, 1000)
        trafficSpeedMeasurer.startMeasuring()
        broadcast("start")
    }

    /**
     * Stops the tick and the meter before the engine, then closes and forgets the descriptor; on a
     * second call tun is already null.
     */
    private fun closeTunnel() {
        handler.removeCallbacks(countDown)
        trafficSpeedMeasurer.stopMeasuring()
        engine.stop()
        tun?.close()
        tun = null
    }

    /**
     * Also the error path of the config request and of a refused interface. It clears isRunning,
     * so BootReceiver will not start the VPN after the next boot.
     */
    private fun stopVpn() {
        disposable?.dispose()
        closeTunnel()
        keyStorage.isRunning = false
        stopForeground(true)
        stopSelf()
        broadcast("stop")
    }

    override fun onRevoke() {
        stopVpn()
    }

    override fun onDestroy() {
        // Checked so that a destroy following stopVpn does not stop and broadcast twice.
        if (engine.isRunning) stopVpn()
        super.onDestroy()
    }

    /**
     * The action is TAG, and the extra "update" carries "start" or "stop".
     */
    private fun broadcast(update: String) {
        LocalBroadcastManager.getInstance(this).sendBroadcast(Intent(TAG).putExtra("update", update))
    }

    private fun showNotification(upStream: Double, downStream: Double) {
        val manager = getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager
        manager.notify(NOTIFICATION_ID, NotificationHelper.getGeneralNotification(this, speed(upStream), speed(downStream)))
    }

    private fun speed(bytes: Double): String = NetworkUtils.parseSpeed(bytes, true)

    companion object {
        val TAG: String = SocksVpnService::class.java.simpleName
        const val EXTRA_SERVER = "server"
        const val EXTRA_PORT = "port"
        const val EXTRA_USERNAME = "username"
        const val EXTRA_PASSWORD = "password"
        private const val NOTIFICATION_ID = 1
        // The interface's own address inside the tunnel.
        private const val TUN_ADDRESS = "10.8.0.2"
    }
}
