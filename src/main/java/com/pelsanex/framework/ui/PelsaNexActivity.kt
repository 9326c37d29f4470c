/*
 * Base activity that subclasses extend to get analytics, theming and optional dialogs on back
 * press and on return from the background. onCreate sets up analytics and the theme. When the
 * concrete class is the configured first activity, it runs the update check, then the survey, then
 * logs the main screen event. onStop and onResume share wasPaused, so the resume dialog appears
 * only after the app went to the background, only for non-premium users, and only once the
 * remote-config interval has passed since its last interstitial.
 */
package com.pelsanex.framework.ui

import android.content.Context
import android.os.Bundle
import androidx.appcompat.app.AppCompatActivity
import com.pelsanex.framework.ads.AdsHelper
import com.pelsanex.framework.app.PelsaNexApplication
import com.pelsanex.framework.app.PelsaNexConfig
import com.pelsanex.framework.firebase.UpdateChecker
import com.pelsanex.framework.internal.utils.isApplicationInBackground
import com.pelsanex.framework.internal.utils.trackStartedActivities
import com.pelsanex.framework.subscription.SubscriptionHelper
import com.pelsanex.framework.ui.dialogs.ExitDialog
import com.pelsanex.framework.ui.dialogs.ResumeDialog
import com.pelsanex.framework.ui.dialogs.SurveyDialog
import com.google.firebase.analytics.FirebaseAnalytics
import com.google.firebase.remoteconfig.FirebaseRemoteConfig
import com.google.firebase.remoteconfig.ktx.get

open class PelsaNexActivity(
    private val resumeDialogEnabled: Boolean = false,
    private val exitDialogEnabled: Boolean = false
) : AppCompatActivity() {
    /**
     * Null until onCreate, so logEvent calls made earlier do nothing and return null through the
     * safe call.
     */
    private var firebaseAnalytics: FirebaseAnalytics? = null
    /**
     * Set by onStop only when isApplicationInBackground reports true, and cleared at the end of
     * every onResume, so moving between the app's own activities does not trigger the resume
     * dialog.
     */
    private var wasPaused: Boolean = false
    private var lastInterstitialAdShowedMillis: Long = 0L

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        firebaseAnalytics = FirebaseAnalytics.getInstance(this)
        trackStartedActivities(application)
        PelsaNexApplication.instance.currentTheme?.let { setTheme(it.themeStyle) }
        // Compares runtime classes, so only the subclass that SplashActivity launches runs the
        // update, survey and main-screen steps.
        if (PelsaNexConfig.firstActivity == this::class.java) {
            startMainActivityFlow()
        }
    }

    private fun startMainActivityFlow() {
        UpdateChecker.showUpdateDialogIfNeeded(this) {
            SurveyDialog(this).show { logMainScreenOpened() }
        }
    }

    open fun logEvent(eventName: String, data: Bundle = Bundle()) = firebaseAnalytics?.logEvent(eventName, data)

    @Deprecated("Deprecated in Java")
    @Suppress("DEPRECATION")
    override fun onBackPressed() {
        if (exitDialogEnabled) {
            // Back navigation is deferred to the dialog's callback, so the activity stays open
            // unless that callback runs.
            ExitDialog(this, AdsHelper.getNativeAd()) {
                super.onBackPressed()
            }.show()
        } else {
            super.onBackPressed()
        }
    }

    override fun onStop() {
        super.onStop()

        if (isApplicationInBackground(this)) wasPaused = true
    }

    override fun onResume() {
        super.onResume()
        // The event name comes from the runtime class, so a subclass named HomeActivity logs
        // HomeActivityOpened.
        logEvent("${this::class.java.simpleName}Opened")
        val interval = FirebaseRemoteConfig.getInstance()["resume_dialog_freq_mins"].asLong().toInt()
        // lastInterstitialAdShowedMillis stays 0 until this dialog shows an interstitial, so the
        // first return passes the gap check. Example: 5 minutes gives 5 * 60 * 1000 = 300000 ms.
        if (resumeDialogEnabled &&
            wasPaused &&
            !SubscriptionHelper.hasPremium() &&
            System.currentTimeMillis() - lastInterstitialAdShowedMillis > interval * 60 * 1000
        ) {
            ResumeDialog(this).show {
                if (AdsHelper.showInterstitial(this)) lastInterstitialAdShowedMillis = System.currentTimeMillis()
            }
        }

        wasPaused = false
        getSharedPreferences("shared_pelsanex_bar", Context.MODE_PRIVATE).edit().putBoolean("pelsanex_active", false).apply()
    }

    open fun logMainScreenOpened() = logEvent("main_screen_opened")
}
