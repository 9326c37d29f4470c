// Stand-in for Google Mobile Ads' AppOpenAd
package com.google.android.gms.ads.appopen

import android.app.Activity
import android.content.Context
import com.google.android.gms.ads.AdLoadCallback
import com.google.android.gms.ads.AdRequest
import com.google.android.gms.ads.AdServer
import com.google.android.gms.ads.FullScreenAd

class AppOpenAd private constructor() : FullScreenAd() {
    fun show(activity: Activity) = present {}

    abstract class AppOpenAdLoadCallback : AdLoadCallback<AppOpenAd>()

    companion object {
        /**
         * Ignores the context, ad unit id and request, which the real load uses.
         */
        fun load(context: Context, adUnitId: String, adRequest: AdRequest, loadCallback: AppOpenAdLoadCallback) =
            AdServer.load({ AppOpenAd() }, loadCallback::onAdLoaded, loadCallback::onAdFailedToLoad)
    }
}
