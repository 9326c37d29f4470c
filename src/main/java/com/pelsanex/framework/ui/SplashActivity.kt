/*
 * Shows the launch screen, updates per-day open and ad counters in the prefs store, and decides
 * whether to show an app-open ad before opening the configured first activity. onCreate first
 * calls loadPreferencesData to fill the counters. It then either starts the app at once or, after
 * consent is resolved, starts an eight-second timer and loads the ad in parallel. Whichever comes
 * first among the timer, a load failure, a show failure or the ad's dismissal calls startTheApp,
 * and the started flag turns every later call into a no-op.
 */
package com.pelsanex.framework.ui

import android.content.Intent
import android.os.Bundle
import android.os.CountDownTimer
import android.util.Log
import android.widget.Toast
import androidx.appcompat.app.AppCompatActivity
import com.pelsanex.framework.R
import com.pelsanex.framework.app.PelsaNexConfig
import com.pelsanex.framework.subscription.SubscriptionHelper
import com.google.android.gms.ads.AdError
import com.google.android.gms.ads.AdRequest
import com.google.android.gms.ads.FullScreenContentCallback
import com.google.android.gms.ads.LoadAdError
import com.google.android.gms.ads.appopen.AppOpenAd
import com.google.android.material.textview.MaterialTextView
import com.google.android.ump.ConsentInformation
import com.google.android.ump.ConsentRequestParameters
import com.google.android.ump.UserMessagingPlatform
import com.google.firebase.analytics.FirebaseAnalytics
import com.google.firebase.remoteconfig.FirebaseRemoteConfig
import com.google.firebase.remoteconfig.ktx.get

/***
 *    Splash screen Ui + preferences data management + splash screen ad handling
 */
class SplashActivity : AppCompatActivity() {
    /**
     * Guards startTheApp so the first activity is launched once. It is also checked when an ad
     * finishes loading, so a late ad is not shown after the timeout.
     */
    var started = false
    /**
     * Startup ads shown today. It is read from prefs on a same-day open and bumped when an ad is
     * shown.
     */
    private var interstitialToday = 0L
    /**
     * Earlier opens today: 0 on the day's first open and 1 on the second, because a new day resets
     * the stored count to 0 while a same-day open adds 1.
     */
    private var openToday = 0L
    private var startupTime = 0L
    private var firstOpen = false
    lateinit var timer: CountDownTimer

    private lateinit var firebaseAnalytics: FirebaseAnalytics
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_splash)
        findViewById<MaterialTextView>(R.id.splash_app_name).text = PelsaNexConfig.appName
        firebaseAnalytics = FirebaseAnalytics.getInstance(this)
        firebaseAnalytics.logEvent("app_open", null)

        loadPreferencesData()

        //If too much open interstitials per day
        if (interstitialToday >= FirebaseRemoteConfig.getInstance()["interstitial_at_startup_per_day"].asLong())
            if (FirebaseRemoteConfig.getInstance()["splash_skip_if_no_ad"].asBoolean()) {
                startTheApp(false)
                return
            }
        //No ad for the first opens of the day or for premium users
        if (openToday < FirebaseRemoteConfig.getInstance()["skip_interstitials_at_startup_per_day"].asLong() || SubscriptionHelper.lastPremium) {
            startTheApp(false)
            return
        }

        //Else show interstitial ad
        startupTime = System.currentTimeMillis()
        // Created before consent is resolved so that handleAd's load callback can cancel it. Ticks
        // do nothing; only onFinish matters.
        timer = object : CountDownTimer(8000, 10) {
            override fun onTick(millisUntilFinished: Long) {
            }

            override fun onFinish() {
                startTheApp(false)
            }
        }
        // The timer starts only after consent is settled, so time spent on the consent form does
        // not count toward the eight seconds.
        resolveUserConsent {
            timer.start()
            handleAd()
        }
    }

    private fun loadPreferencesData() {
        val prefs = getSharedPreferences("prefs", MODE_PRIVATE)
        val edit = prefs.edit()

        firstOpen = !prefs.contains("lastOpenDate")
        // Whole days since the Unix epoch in UTC; for example, 172800000 ms gives day 2.
        val today = System.currentTimeMillis() / 86400000
        var installDate = prefs.getLong("installDate", 0)
        if (installDate == 0L) {
            edit.putLong("installDate", today)
            installDate = today
        }
        val daysDelta = today - installDate
        val lastOpenDate = prefs.getLong("lastOpenDate", 0)
        if (lastOpenDate == today) {
            interstitialToday = prefs.getLong("interstitialToday", 0)
            openToday = prefs.getLong("openToday", 0) + 1
            edit.putLong("openToday", openToday)
        } else if (lastOpenDate == today - 1 || lastOpenDate == 0L) {
            if (prefs.getBoolean("continuousStart", true) && daysDelta in 1..4) {
                FirebaseAnalytics.getInstance(this).logEvent("continuous_use_day_${daysDelta + 1}", null)
            }
            edit.putLong("interstitialToday", 0)
            edit.putLong("openToday", 0)
        } else {
            edit.putBoolean("continuousStart", false)
            edit.putLong("interstitialToday", 0)
            edit.putLong("openToday", 0)
        }
        edit.putLong("lastOpenDate", today)
        val globalOpenCount = prefs.getInt("globalOpenCount", 0) + 1
        // Logs app_open_1 to app_open_5 for the first five launches only.
        if (globalOpenCount < 6) {
            FirebaseAnalytics.getInstance(this).logEvent("app_open_$globalOpenCount", null)
        }
        edit.putInt("globalOpenCount", globalOpenCount)
        edit.apply()
    }

    private fun startTheApp(adShowed: Boolean) {
        if (started) return
        started = true
        Log.d("Splash screen", "Proceeded")
        startActivity(Intent(this, PelsaNexConfig.firstActivity))
        val bundle = Bundle()
        bundle.putBoolean("ad_showed", adShowed)
        firebaseAnalytics.logEvent("splash_screen_ended", bundle)
        finish()
    }

    private fun handleAd() {
        val appOpenAdUnitId = PelsaNexConfig.appOpenAdUnitId
        if (appOpenAdUnitId == null) {
            startTheApp(false)
            return
        }

        AppOpenAd.load(
            this,
            appOpenAdUnitId,
            AdRequest.Builder().build(),
            object : AppOpenAd.AppOpenAdLoadCallback() {
                override fun onAdLoaded(ad: AppOpenAd) {
                    super.onAdLoaded(ad)
                    // If the timer already fired, startTheApp has run and the ad is dropped.
                    // Otherwise, cancelling the timer keeps it from starting the app while the ad
                    // is on screen.
                    if (started) return
                    timer.cancel()
                    ad.fullScreenContentCallback = fullScreenContentCallback
                    ad.show(this@SplashActivity)
                }

                override fun onAdFailedToLoad(loadAdError: LoadAdError) {
                    super.onAdFailedToLoad(loadAdError)
                    startTheApp(false)
                }
            })
    }

    private fun resolveUserConsent(onConsentGet: () -> Unit) {
        // On the very first launch, no consent request is made and the ad path continues directly.
        if (firstOpen) {
            onConsentGet()
        } else {
            val consentInformation = UserMessagingPlatform.getConsentInformation(this)
            val params = ConsentRequestParameters.Builder().setTagForUnderAgeOfConsent(false).build()
            consentInformation.requestConsentInfoUpdate(
                this,
                params,
                {
                    if (consentInformation.isConsentFormAvailable) {
                        showConsentForm(consentInformation, onConsentGet)
                        firebaseAnalytics.logEvent("showed_consent_form", null)
                    } else {
                        onConsentGet()
                    }
                },
                {
                    onConsentGet()
                }
            )
        }
    }

    private fun showConsentForm(consentInformation: ConsentInformation, onConsentGet: () -> Unit) {
        UserMessagingPlatform.loadConsentForm(
            this, {
                // The form is shown only when consent is still required. In that case,
                // onConsentGet runs after the user dismisses it.
                if (consentInformation.consentStatus == ConsentInformation.ConsentStatus.REQUIRED) {
                    if (!isFinishing) it.show(this) { onConsentGet() }
                } else {
                    onConsentGet()
                }
            },
            { formError ->
                Toast.makeText(
                    this,
                    "Consent form error: ${formError.message}",
                    Toast.LENGTH_SHORT
                ).show()
                onConsentGet()
            })
    }

    private val fullScreenContentCallback = object : FullScreenContentCallback() {
        override fun onAdFailedToShowFullScreenContent(adError: AdError) {
            super.onAdFailedToShowFullScreenContent(adError)
            startTheApp(false)
            firebaseAnalytics.logEvent("startup_interstitial_not_showed", null)
        }

        override fun onAdShowedFullScreenContent() {
            super.onAdShowedFullScreenContent()
            // Pre-increments and persists the count, so the next same-day open checks
            // interstitial_at_startup_per_day against a total that includes this ad.
            getSharedPreferences("prefs", MODE_PRIVATE).edit().putLong("interstitialToday", ++interstitialToday).apply()
            firebaseAnalytics.logEvent("startup_interstitial_showed", null)
        }

        override fun onAdDismissedFullScreenContent() {
            super.onAdDismissedFullScreenContent()
            startTheApp(true)
            firebaseAnalytics.logEvent("startup_interstitial_closed", null)
        }

        override fun onAdImpression() {
            super.onAdImpression()
            firebaseAnalytics.logEvent("startup_interstitial_impression", null)
        }
    }
}
