package com.norderia.fastervpn.utils.ad

/**
 * Interstitial events; every member has an empty default, so a listener overrides only what it
 * needs.
 */
interface InterCallback {
    fun onInterShowed() {}

    fun onInterFailed() {}

    fun onInterClosed() {}
}
