package com.norderia.fastervpn.utils.ad

import com.google.android.gms.ads.nativead.NativeAd

interface NativeCallBack {
    fun onNativeLoaded(nativeAd: NativeAd) {}

    /**
     * Called once every ad unit id has failed.
     */
    fun onNativeFailed() {}
}
