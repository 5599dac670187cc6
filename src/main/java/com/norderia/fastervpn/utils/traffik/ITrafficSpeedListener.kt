package com.norderia.fastervpn.utils.traffik

interface ITrafficSpeedListener {
    /**
     * Bytes per second sent and received since the previous measurement.
     */
    fun onTrafficSpeedMeasured(upStream: Double, downStream: Double)
}
