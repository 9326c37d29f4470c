/*
 * Covers the dialogs a main screen raises: the update dialog before the install source survey, the
 * survey shown only once, the resume dialog after a return from the background only once the
 * Remote Config gap allows it, and no resume dialog after a trip to another screen of the app. The
 * helpers drive the lifecycle by hand through the instrumentation and read the newest dialog as
 * the answer.
 */
package com.pelsanex.framework.ui

import android.app.Activity
import android.app.AlertDialog
import android.view.View
import androidx.test.platform.app.InstrumentationRegistry.getInstrumentation
import com.pelsanex.framework.R
import com.pelsanex.framework.ads.AdsHelper
import com.pelsanex.framework.ui.dialogs.SurveyDialog
import com.pelsanex.loancalculator.AppTest
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotSame
import org.junit.Assert.assertSame
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog

class DialogsTest : AppTest() {
    private fun dialog() = ShadowDialog.getLatestDialog()

    /**
     * Pause, then stop, in the platform's order. After onStop the activity leaves the started set
     * that isApplicationInBackground reads.
     */
    private fun stop(activity: Activity) = getInstrumentation().run { callActivityOnPause(activity); callActivityOnStop(activity) }

    /**
     * Returns the newest dialog after the restart; it is the old one again when nothing new was
     * shown.
     */
    private fun restart(activity: Activity) = getInstrumentation().run {
        callActivityOnRestart(activity); callActivityOnStart(activity); callActivityOnResume(activity); dialog()
    }

    private fun toBackgroundAndBack(activity: Activity) = stop(activity).let { restart(activity) }

    @Test
    fun firstMainScreenChecksUpdateThenSurvey() {
        launch()
        // latest_version_code 2 must be newer than the app's own version code for the update
        // dialog to come first.
        remoteConfig("latest_version_code" to 2, "skip_interstitials_at_startup_per_day" to 9, "install_source_survey" to true)
        val main = launch()
        (dialog() as AlertDialog).getButton(AlertDialog.BUTTON_POSITIVE).performClick()
        idle()
        // The positive button opens this package's store page. Leaving the dialog runs onDone,
        // which brings up the survey.
        assertEquals("https://play.google.com/store/apps/details?id=${app.packageName}", shadowOf(main).nextStartedActivity.dataString)
        assertTrue(dialog() is SurveyDialog && dialog().isShowing)
    }

    @Test
    fun surveyIsAskedOnceWhenNoUpdateIsNewer() {
        val survey = launch().let { dialog() }
        assertTrue(survey is SurveyDialog)
        survey.findViewById<View>(R.id.survey_saw_add).performClick()
        idle()
        assertFalse(survey.isShowing)
        launch()
        // A second launch shows no new dialog, so the newest one is still the answered survey.
        assertSame(survey, dialog())
    }

    @Test
    fun resumeDialogComesBackFromTheBackgroundOnlyAfterTheGap() {
        val main = launch()
        AdsHelper.shouldShow()
        idle()
        val resume = toBackgroundAndBack(main)
        resume.findViewById<View>(R.id.resume_button).performClick()
        // A second round trip inside the gap shows nothing new, so the newest dialog is the same
        // one.
        assertSame(resume, toBackgroundAndBack(main))
        remoteConfig("resume_dialog_freq_mins" to 0)
        // A gap of zero minutes lets the next return show a new dialog.
        assertNotSame(resume, toBackgroundAndBack(main))
    }

    @Test
    fun movingToSettingsAndBackShowsNoResumeDialog() {
        val main = launch()
        val before = dialog()
        shadowOf(main).clickMenuItem(R.id.action_settings)
        // With settings started, stopping main still leaves an activity of the app started, so the
        // app is not in the background and the restart shows nothing new.
        follow(main)
        stop(main)
        assertSame(before, restart(main))
    }
}
