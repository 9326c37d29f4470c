/*
 * Fills PelsaNexConfig for this app as the Application is created, so the values are set before
 * the framework reads them. It then starts Firebase and loads Remote Config defaults from an XML
 * resource.
 */
package com.pelsanex.loancalculator.app

import com.google.firebase.FirebaseApp
import com.google.firebase.remoteconfig.FirebaseRemoteConfig
import com.pelsanex.framework.app.PelsaNexApplication
import com.pelsanex.framework.app.PelsaNexConfig
import com.pelsanex.loancalculator.R
import com.pelsanex.loancalculator.ui.activities.MainActivity

class AppController : PelsaNexApplication() {

    override fun onCreate() {
        // Must run first: it stores this object as PelsaNexApplication.instance, which getInstance
        // below casts.
        super.onCreate()
        PelsaNexConfig.firstActivity = MainActivity::class.java
        PelsaNexConfig.appName = getString(R.string.app_name)
        // The scheme of the "<appScheme>://link/<text>" links that WebViewActivity turns into the
        // terms or privacy page.
        PelsaNexConfig.appScheme = "loancalculator"
        // Google's sample ad units, which serve test ads only
        PelsaNexConfig.appOpenAdUnitId = "ca-app-pub-3940256099942544/9257395921"
        PelsaNexConfig.bannerAdUnitId = "ca-app-pub-3940256099942544/6300978111"
        PelsaNexConfig.interstitialAdUnitId = "ca-app-pub-3940256099942544/1033173712"
        PelsaNexConfig.nativeAdUnitId = "ca-app-pub-3940256099942544/2247696110"
        PelsaNexConfig.rewardedAdUnitId = "ca-app-pub-3940256099942544/5224354917"
        PelsaNexConfig.privacyPolicyLink = "https://pelsanex.com/loancalculator/privacy"
        PelsaNexConfig.termsOfUseLink = "https://pelsanex.com/loancalculator/terms"

        // Firebase is started here, before the next line asks Remote Config for its instance.
        FirebaseApp.initializeApp(this)
        // Until other values are activated, Remote Config reads return these defaults.
        FirebaseRemoteConfig.getInstance().setDefaultsAsync(R.xml.remote_config_defaults)
    }

    companion object {
        /**
         * Works only after onCreate has run and only when the running Application is this class;
         * otherwise the lateinit read or the cast throws.
         */
        fun getInstance() = instance as AppController
    }
}
