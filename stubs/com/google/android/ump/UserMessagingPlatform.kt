// Stand-in for Google's User Messaging Platform: no consent service is reached; the consent state lives in the app's preferences and only a test's own call makes a form available or consent required.
package com.google.android.ump

import android.app.Activity
import android.app.AlertDialog
import android.content.Context
import android.os.Handler
import android.os.Looper

object UserMessagingPlatform {
    fun getConsentInformation(context: Context) = ConsentInformation(context)

    /** Answers on the main looper, with a form only when one is available. */
    fun loadConsentForm(context: Context, onLoaded: (ConsentForm) -> Unit, onFailure: (FormError) -> Unit) {
        val info = getConsentInformation(context)
        Handler(Looper.getMainLooper()).post {
            if (info.isConsentFormAvailable) onLoaded(ConsentForm(info)) else onFailure(FormError("No available form"))
        }
    }
}

class ConsentInformation(context: Context) {
    private val prefs = context.getSharedPreferences("ump_stand_in", Context.MODE_PRIVATE)

    var isConsentFormAvailable: Boolean
        get() = prefs.getBoolean("form", false)
        set(value) = prefs.edit().putBoolean("form", value).apply()

    var consentStatus: Int
        get() = prefs.getInt("status", ConsentStatus.UNKNOWN)
        set(value) = prefs.edit().putInt("status", value).apply()

    fun requestConsentInfoUpdate(activity: Activity, params: ConsentRequestParameters, onSuccess: () -> Unit, onFailure: (FormError) -> Unit) {
        Handler(Looper.getMainLooper()).post(onSuccess)
    }

    object ConsentStatus {
        const val UNKNOWN = 0
        const val REQUIRED = 2
        const val OBTAINED = 3
    }
}

/** A plain dialog; however it is closed, consent counts as obtained. */
class ConsentForm(private val info: ConsentInformation) {
    fun show(activity: Activity, onDismissed: (FormError?) -> Unit) {
        AlertDialog.Builder(activity)
            .setTitle("Personalised ads")
            .setMessage("May ads be chosen from your interests?")
            .setPositiveButton("Consent", null)
            .setNegativeButton("Do not consent", null)
            .setOnDismissListener {
                info.consentStatus = ConsentInformation.ConsentStatus.OBTAINED
                onDismissed(null)
            }
            .show()
    }
}

class FormError(val message: String)

class ConsentRequestParameters {
    class Builder {
        fun setConsentDebugSettings(settings: ConsentDebugSettings) = this
        fun setTagForUnderAgeOfConsent(tag: Boolean) = this
        fun build() = ConsentRequestParameters()
    }
}

class ConsentDebugSettings {
    class Builder(context: Context) {
        fun setForceTesting(force: Boolean) = this
        fun setDebugGeography(geography: Int) = this
        fun build() = ConsentDebugSettings()
    }

    object DebugGeography {
        const val DEBUG_GEOGRAPHY_EEA = 1
    }
}
