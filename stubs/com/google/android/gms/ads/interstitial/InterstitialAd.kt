// Stand-in for Google Mobile Ads' InterstitialAd
package com.google.android.gms.ads.interstitial

import android.app.Activity
import android.content.Context
import com.google.android.gms.ads.AdRequest
import com.google.android.gms.ads.AdServer
import com.google.android.gms.ads.FullScreenAd

class InterstitialAd private constructor() : FullScreenAd() {
    /**
     * The activity is ignored; the real show displays the ad over it.
     */
    fun show(activity: Activity) = present {}

    companion object {
        fun load(context: Context, adUnitId: String, adRequest: AdRequest, loadCallback: InterstitialAdLoadCallback) =
            AdServer.load({ InterstitialAd() }, loadCallback::onAdLoaded, loadCallback::onAdFailedToLoad)
    }
}
