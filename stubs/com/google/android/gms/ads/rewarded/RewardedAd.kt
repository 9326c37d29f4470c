// Stand-in for Google Mobile Ads' RewardedAd: the user earns the reward before the ad is closed
package com.google.android.gms.ads.rewarded

import android.app.Activity
import android.content.Context
import com.google.android.gms.ads.AdRequest
import com.google.android.gms.ads.AdServer
import com.google.android.gms.ads.FullScreenAd

class RewardedAd private constructor() : FullScreenAd() {
    fun show(activity: Activity, onUserEarnedRewardListener: () -> Unit) = present(onUserEarnedRewardListener)

    companion object {
        fun load(context: Context, adUnitId: String, adRequest: AdRequest, loadCallback: RewardedAdLoadCallback) =
            AdServer.load({ RewardedAd() }, loadCallback::onAdLoaded, loadCallback::onAdFailedToLoad)
    }
}
