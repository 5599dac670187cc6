/*
 * One runnable on the main looper reposts itself every INTERVAL and compares the total byte
 * counters and the elapsed time with the previous sample. startMeasuring takes a fresh baseline,
 * so the first report covers only the time since the start. stopMeasuring only removes the pending
 * run and leaves the listener registered.
 */
package com.norderia.fastervpn.utils.traffik

import android.net.TrafficStats
import android.os.Handler
import android.os.Looper
import android.os.SystemClock

/**
 * Measures the device's traffic once a second from TrafficStats and reports bytes per second to
 * the registered listener.
 */
class TrafficSpeedMeasurer(private val trafficType: TrafficType) {

    enum class TrafficType { ALL }

    private val handler = Handler(Looper.getMainLooper())
    private var listener: ITrafficSpeedListener? = null
    private var lastTxBytes = 0L
    private var lastRxBytes = 0L
    private var lastTime = 0L

    private val measure = object : Runnable {
        override fun run() {
            val txBytes = txBytes()
            val rxBytes = rxBytes()
            val now = SystemClock.elapsedRealtime()
            // Uses the real elapsed time: a run delayed to 2000 ms after the last sample halves
            // the rate, so 10000 more bytes give 5000.0 per second.
            val seconds = (now - lastTime) / 1000.0
            // Skipped when no time has passed, to avoid dividing by zero; the samples are still
            // taken.
            if (seconds > 0) {
                // TrafficStats answers -1 where it is unsupported; a negative difference counts as
                // no traffic.
                listener?.onTrafficSpeedMeasured(
                        maxOf(txBytes - lastTxBytes, 0L) / seconds,
                        maxOf(rxBytes - lastRxBytes, 0L) / seconds
                )
            }
            lastTxBytes = txBytes
            lastRxBytes = rxBytes
            lastTime = now
            handler.postDelayed(this, INTERVAL)
        }
    }

    fun startMeasuring() {
        // Removed first, so a second start does not run two loops.
        handler.removeCallbacks(measure)
        lastTxBytes = txBytes()
        lastRxBytes = rxBytes()
        lastTime = SystemClock.elapsedRealtime()
        handler.postDelayed(measure, INTERVAL)
    }

    fun stopMeasuring() {
        handler.removeCallbacks(measure)
    }

    fun registerListener(listener: ITrafficSpeedListener) {
        this.listener = listener
    }

    fun removeListener() {
        listener = null
    }

    private fun txBytes(): Long = when (trafficType) {
        TrafficType.ALL -> TrafficStats.getTotalTxBytes()
    }

    private fun rxBytes(): Long = when (trafficType) {
        TrafficType.ALL -> TrafficStats.getTotalRxBytes()
    }

    companion object {
        private const val INTERVAL = 1000L
    }
}
