// Stand-in for Google Mobile Ads' AdLoader of native ads
package com.google.android.gms.ads

import android.content.Context
import com.google.android.gms.ads.nativead.NativeAd

class AdLoader private constructor(private val onNativeAd: (NativeAd) -> Unit, private val adListener: AdListener?) {
    /**
     * This stub ignores the request and the ad unit id, which the real AdLoader sends to fetch
     * ads.
     */
    fun loadAd(adRequest: AdRequest) =
        AdServer.load({ NativeAd("Test ad $it") }, onNativeAd) { adListener?.onAdFailedToLoad(it) }

    class Builder(context: Context, adUnitId: String) {
        private var onNativeAd: (NativeAd) -> Unit = {}
        private var adListener: AdListener? = null

        fun forNativeAd(onNativeAdLoaded: (NativeAd) -> Unit) = apply { onNativeAd = onNativeAdLoaded }

        fun withAdListener(listener: AdListener) = apply { adListener = listener }

        fun build() = AdLoader(onNativeAd, adListener)
    }
}
