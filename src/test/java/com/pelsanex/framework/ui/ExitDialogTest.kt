/*
 * Checks the exit dialog raised by Back. With no pooled native ad, its ad view is hidden, and
 * Cancel closes the dialog and keeps the activity. Once an ad has loaded, the dialog shows it, and
 * Quit finishes the activity.
 */
package com.pelsanex.framework.ui

import android.os.Looper
import android.view.View
import com.google.android.ads.nativetemplates.TemplateView
import com.google.android.gms.ads.AdServer
import com.pelsanex.framework.R
import com.pelsanex.loancalculator.AppTest
import java.time.Duration
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog

class ExitDialogTest : AppTest() {
    @Test
    @Suppress("DEPRECATION")
    fun backShowsExitDialogWithAPooledAdOnlyCancelStaysQuitLeaves() {
        AdServer.fill = false
        val main = launch()
        // Back opens the dialog instead of finishing, so the newest dialog is the exit dialog.
        fun back() = main.onBackPressed().let { ShadowDialog.getLatestDialog() }
        val noAd = back()
        assertEquals(View.GONE, noAd.findViewById<View>(R.id.ad_banner_exit_view).visibility)
        noAd.findViewById<View>(R.id.cancel_button).performClick()
        assertFalse(noAd.isShowing || main.isFinishing)
        AdServer.fill = true
        // A second of looper time lets a load succeed now that fill is on again.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1))
        val withAd = back()
        // The template shows the text of the ad taken from the pool.
        assertTrue(withAd.findViewById<TemplateView>(R.id.ad_banner_exit_view).text.startsWith("Test ad"))
        withAd.findViewById<View>(R.id.quit_button).performClick()
        assertTrue(main.isFinishing)
    }
}
