// Stand-in for what Google Mobile Ads' full-screen ads (interstitial, rewarded, app open) share: show() runs the
// callbacks of an ad that is shown, seen and closed
package com.google.android.gms.ads

import android.os.Handler
import android.os.Looper

abstract class FullScreenAd {
    var fullScreenContentCallback: FullScreenContentCallback? = null
    private var shown = false

    /** [onSeen] runs between the impression and the dismissal, as a reward does. */
    protected fun present(onSeen: () -> Unit) {
        Handler(Looper.getMainLooper()).post {
            val callback = fullScreenContentCallback
            if (shown) callback?.onAdFailedToShowFullScreenContent(AdError(1, "The ad has already been shown."))
            else {
                shown = true
                callback?.onAdShowedFullScreenContent()
                callback?.onAdImpression()
                onSeen()
                callback?.onAdDismissedFullScreenContent()
            }
        }
    }
}
