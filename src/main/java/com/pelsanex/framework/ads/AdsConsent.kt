/*
 * Wraps the User Messaging Platform consent flow: one call refreshes consent info and reports
 * whether a consent form can be shown, the other loads that form and shows it. Callers check
 * availability first and then open the form; both calls run against the given activity.
 */
package com.pelsanex.framework.ads

import android.app.Activity
import android.widget.Toast
import com.google.android.ump.ConsentDebugSettings
import com.google.android.ump.ConsentRequestParameters
import com.google.android.ump.UserMessagingPlatform
import com.google.firebase.analytics.FirebaseAnalytics

object AdsConsent {
    fun isConsentFormAvailable(activity: Activity, onResult: (Boolean) -> Unit) {
        val consentInformation = UserMessagingPlatform.getConsentInformation(activity)
        // The debug settings name the EEA geography, but force testing is off. Any update error
        // reports false, so callers treat a failure the same as having no form.
        consentInformation.requestConsentInfoUpdate(
            activity,
            ConsentRequestParameters.Builder().setConsentDebugSettings(
                ConsentDebugSettings.Builder(activity)
                    .setForceTesting(false)
                    .setDebugGeography(ConsentDebugSettings.DebugGeography.DEBUG_GEOGRAPHY_EEA).build()
            ).setTagForUnderAgeOfConsent(false).build(), {
                onResult(consentInformation.isConsentFormAvailable)
            },{ _ ->
                onResult(false)
            })
    }

    fun openConsentForm(activity: Activity) {
        UserMessagingPlatform.loadConsentForm(
            activity, { consentForm ->
                if (!activity.isFinishing) {
                    consentForm.show(activity) { _ -> }
                    FirebaseAnalytics.getInstance(activity).logEvent("showed_consent_form", null)
                }
            }, { e ->
                Toast.makeText(activity, "Consent form error: ${e.message}", Toast.LENGTH_SHORT).show()
            }
        )
    }
}
