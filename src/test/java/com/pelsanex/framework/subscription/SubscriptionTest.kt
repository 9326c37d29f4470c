/*
 * Drives SubscriptionActivity against the billing answers of the shared setup. It checks the texts
 * built from SubscriptionData, which plan each button starts, the dialog before leaving, how a
 * premium answer closes the screen and is kept in preferences, and how the trial wording falls
 * back or disappears.
 */
package com.pelsanex.framework.subscription

import android.app.Activity
import android.app.AlertDialog
import android.content.Intent
import android.view.View
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.pelsanex.framework.R
import com.pelsanex.framework.ui.activities.subscription.SubscriptionActivity
import com.pelsanex.loancalculator.AppTest
import org.junit.Assert.*
import org.junit.Test
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowAlertDialog
import org.robolectric.shadows.ShadowToast

class SubscriptionTest : AppTest() {
    /**
     * The "first" extra decides whether the plan buttons show; false hides them, as the first
     * assertion checks.
     */
    private fun screen(first: Boolean) = start(Intent(app, SubscriptionActivity::class.java).putExtra("first", first))
    private fun Activity.text(id: Int) = findViewById<TextView>(id).text.toString()
    private fun Activity.tap(id: Int) = findViewById<View>(id).performClick()
    /**
     * Counts rows through the adapter, so the result reflects FAQAdapter's trial filter.
     */
    private fun Activity.faqRows() = findViewById<RecyclerView>(R.id.faq).adapter!!.itemCount

    @Test
    fun showsPlansStartsTheChosenOneUnpaidAndAsksBeforeLeaving() {
        assertEquals(View.GONE, screen(false).findViewById<View>(R.id.subscription_buttons_layout).visibility)
        val a = screen(true)
        // With the prices shown: (4.99 * 12 - 29.99) * 100 / (4.99 * 12) = 2989 / 59.88 = 49.9,
        // and the integer division in savePercent keeps 49.
        assertEquals("Save 49%", a.text(R.id.label_premium_five))
        assertEquals("Try Loan Calculator Premium free for 7 days", a.text(R.id.label_try_currency))
        assertEquals("1 Month $4.99", a.text(R.id.billed_monthly))
        // The per-month figure is 29.99 / 12 = 2.499, formatted as currency to $2.50.
        assertEquals("Try 7 days free, then\n1 year $29.99 (only $2.50/month)", a.text(R.id.billed_yearly))
        // Three rows here against two in the last test, when no trial is available, so exactly one
        // question mentions a trial.
        assertEquals(3, a.faqRows())
        assertEquals(2, a.findViewById<RecyclerView>(R.id.features_view).adapter!!.itemCount)
        assertEquals(View.VISIBLE, a.findViewById<View>(R.id.close).visibility)

        // A plan is chosen by tapping its label before the start button. The toast text tells
        // which plan was started, and no premium follows from either.
        a.tap(R.id.billed_monthly); a.tap(R.id.start_trial_period)
        assertTrue(ShadowToast.getTextOfLatestToast().startsWith("Monthly plan"))
        a.tap(R.id.billed_yearly); a.tap(R.id.start_trial_period)
        assertTrue(ShadowToast.getTextOfLatestToast().startsWith("Annual plan"))
        assertFalse(SubscriptionHelper.hasPremium())

        // close2 asks before leaving, and the negative button is the one that lets the screen
        // finish.
        a.tap(R.id.close2)
        val dialog = ShadowAlertDialog.getLatestAlertDialog()
        assertEquals("Are you sure?", shadowOf(dialog).title)
        dialog.getButton(AlertDialog.BUTTON_NEGATIVE).performClick()
        idle()
        assertTrue(a.isFinishing)
    }

    @Test
    fun onlyBillingsPremiumAnswerClosesTheScreenAndIsStored() {
        val a = screen(false)
        assertFalse(SubscriptionHelper.lastPremium)
        premium(true)
        // The premium answer alone finishes the screen, with no tap.
        assertTrue(a.isFinishing)
        assertTrue(SubscriptionHelper.lastPremium)
        premium(false)
        assertFalse(SubscriptionHelper.lastPremium)
    }

    @Test
    fun trialFallsBackToSevenDaysAndDisappearsWhenNotAvailable() {
        val a = screen(false)
        // Saved here and restored at the end, because SubscriptionHelper is a singleton that later
        // tests share.
        val details = SubscriptionHelper.monthlySkuDetails
        val data = SubscriptionHelper.subscriptionData.value!!
        // With the monthly package gone, the screen cannot read a trial length from it, and 7 days
        // shows instead.
        SubscriptionHelper.monthlySkuDetails = null
        SubscriptionHelper.subscriptionData.value = data
        assertEquals("Try Loan Calculator Premium free for 7 days", a.text(R.id.label_try_currency))

        // trialAvailable false changes the headline, the button text and the FAQ filter together.
        SubscriptionHelper.subscriptionData.value = SubscriptionHelper.SubscriptionData(false, "$1", "$9", "$0.75")
        assertEquals("Loan Calculator Premium", a.text(R.id.label_try_currency))
        assertEquals("Start your subscription", a.text(R.id.start_trial_period))
        assertEquals(2, a.faqRows())
        SubscriptionHelper.monthlySkuDetails = details
        SubscriptionHelper.subscriptionData.value = data
    }
}
