/*
 * Asks once how the user found the app and logs the chosen answer to Firebase Analytics as one of
 * four events. Completion is stored in the "prefs" shared preferences under
 * "referrer_survey_done". show skips the dialog and calls onDone directly when the survey is
 * already done or the remote config flag "install_source_survey" is false. Otherwise it displays
 * the dialog, and each answer button logs its event, marks the survey done and dismisses it, which
 * triggers onDone through the dismiss listener.
 */
package com.pelsanex.framework.ui.dialogs

import android.app.AlertDialog
import android.content.Context
import android.os.Bundle
import androidx.core.content.ContextCompat
import com.pelsanex.framework.R
import com.pelsanex.framework.app.PelsaNexConfig
import com.google.android.material.button.MaterialButton
import com.google.firebase.analytics.FirebaseAnalytics
import com.google.firebase.remoteconfig.FirebaseRemoteConfig
import com.google.firebase.remoteconfig.ktx.get

class SurveyDialog constructor(context: Context) : AlertDialog(context) {

    private val firebaseAnalytics: FirebaseAnalytics = FirebaseAnalytics.getInstance(context)

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        setContentView(R.layout.dialog_survey_dialog)

        window?.setBackgroundDrawable(ContextCompat.getDrawable(context, R.drawable.layout_bg))

        // The label is built at runtime to include the app name, and the non-breaking space keeps
        // "or" and "Google Play Store" on the same line.
        findViewById<MaterialButton>(R.id.survey_search_on_google)!!.text = "I searched on Google or" + Unbreakable + "Google Play Store for \"" + PelsaNexConfig.appName + "\" (or similar keyword)."

        findViewById<MaterialButton>(R.id.survey_search_on_google)!!.setOnClickListener {
            firebaseAnalytics.logEvent("install_source_search", null)
            surveyCompleted()
        }

        findViewById<MaterialButton>(R.id.survey_saw_add)!!.setOnClickListener {
            firebaseAnalytics.logEvent("install_source_displayad", null)
            surveyCompleted()
        }

        findViewById<MaterialButton>(R.id.survey_not_remember)!!.setOnClickListener {
            firebaseAnalytics.logEvent("install_source_unknown", null)
            surveyCompleted()
        }

        findViewById<MaterialButton>(R.id.survey_install_source_browse)!!.setOnClickListener {
            firebaseAnalytics.logEvent("install_source_browse", null)
            surveyCompleted()
        }

        // The dialog cannot be closed without answering, so a dismissal always comes through
        // surveyCompleted.
        setCanceledOnTouchOutside(false)
        setCancelable(false)
    }

    fun show(onDone: () -> Unit) {
        val sp = context.getSharedPreferences("prefs", Context.MODE_PRIVATE)
        val referrerSurveyDone = sp.getBoolean("referrer_survey_done", false)

        if (!referrerSurveyDone) {
            val remoteConfig = FirebaseRemoteConfig.getInstance()
            // Reads the activated remote value; false means the survey is not shown and the caller
            // continues at once.
            if (remoteConfig["install_source_survey"].asBoolean()) super.show() else onDone()
        } else {
            onDone()
        }

        // The listener is attached after the show decision, so onDone runs when an answer
        // dismisses the dialog.
        setOnDismissListener { onDone() }
    }

    /**
     * The flag is written before dismiss, so the dismiss-driven onDone and any later show call see
     * the survey as done; apply updates memory at once and writes to disk in the background.
     */
    private fun surveyCompleted() {
        val sp = context.getSharedPreferences("prefs", Context.MODE_PRIVATE)
        sp.edit().putBoolean("referrer_survey_done", true).apply()
        dismiss()
    }

    companion object {
        private const val Unbreakable = "\u00A0"
    }
}
