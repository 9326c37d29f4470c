// Stand-in for Google Mobile Ads' AdView: a banner that records whether its ad loaded
package com.google.android.gms.ads

import android.content.Context
import android.util.AttributeSet
import android.widget.FrameLayout

class AdView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) : FrameLayout(context, attrs) {
    var adUnitId: String? = null
    var adSize: AdSize? = null
    var loaded = false
        private set

    fun loadAd(adRequest: AdRequest) {
        check(adUnitId != null && adSize != null) { "The ad size and ad unit ID must be set before loadAd is called." }
        AdServer.load({ adRequest }, { loaded = true })
    }
}
