package com.pelsanex.framework.app

import android.app.Activity

/**
 * What the framework needs to know of the app that uses it. The app fills it at start-up; an ad unit
 * id left null turns that kind of ad off.
 */
object PelsaNexConfig {
    lateinit var firstActivity: Class<out Activity>
    var appName: String? = null
    var appScheme: String? = null

    var appOpenAdUnitId: String? = null
    var bannerAdUnitId: String? = null
    var interstitialAdUnitId: String? = null
    var nativeAdUnitId: String? = null
    var rewardedAdUnitId: String? = null

    var privacyPolicyLink: String? = null
    var termsOfUseLink: String? = null
}
