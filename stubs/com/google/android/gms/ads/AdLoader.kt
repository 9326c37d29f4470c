// Stand-in for Google Mobile Ads' AdLoader of native ads
package com.google.android.gms.ads

import android.content.Context
import com.google.android.gms.ads.nativead.NativeAd

class AdLoader private constructor(private val onNativeAd: (NativeAd) -> Unit) {
    fun loadAd(adRequest: AdRequest) = AdServer.load({ NativeAd("Test ad $it") }, onNativeAd)

    class Builder(context: Context, adUnitId: String) {
        private var onNativeAd: (NativeAd) -> Unit = {}

        fun forNativeAd(onNativeAdLoaded: (NativeAd) -> Unit) = apply { onNativeAd = onNativeAdLoaded }

        fun build() = AdLoader(onNativeAd)
    }
}
