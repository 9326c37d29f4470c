// Stand-in for Google Mobile Ads' AdSize
package com.google.android.gms.ads

import android.content.Context

class AdSize(val width: Int, val height: Int) {
    companion object {
        /** As wide as asked and a tenth of the screen's height, kept between 50 and 90 dp. */
        fun getCurrentOrientationAnchoredAdaptiveBannerAdSize(context: Context, width: Int) =
            AdSize(width, (context.resources.configuration.screenHeightDp / 10).coerceIn(50, 90))
    }
}
