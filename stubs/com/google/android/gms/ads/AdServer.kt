// Stand-in for the Google Mobile Ads service: answers every ad load on the main looper, with an ad or, when a test
// turns fill off, with an error
package com.google.android.gms.ads

import android.os.Handler
import android.os.Looper

object AdServer {
    /** Test-only switch: while false, every load fails as an ad request without fill does. */
    var fill = true
    private var served = 0

    internal fun <T> load(make: (Int) -> T, onLoaded: (T) -> Unit, onFailed: (LoadAdError) -> Unit = {}) {
        Handler(Looper.getMainLooper()).post {
            if (fill) onLoaded(make(++served)) else onFailed(LoadAdError(3, "No fill."))
        }
    }
}
