/*
 * Drives the premium bar and the theme list against the launched app under Robolectric. Each test
 * builds a PremiumBar or a ThemeAdapter on the launched activity, clicks its views, and checks one
 * of two things: the text and visibility that follow from SubscriptionHelper's values and
 * premium(), or the activity that was started next. The third test changes shared
 * SubscriptionHelper values and puts the saved subscription data back before its Remote Config
 * check.
 */
package com.pelsanex.framework.ui.views

import android.view.View
import android.widget.FrameLayout
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import com.pelsanex.framework.R
import com.pelsanex.framework.subscription.SubscriptionHelper
import com.pelsanex.framework.ui.activities.subscription.SubscriptionActivity
import com.pelsanex.framework.ui.activities.themes.Theme
import com.pelsanex.framework.ui.activities.themes.ThemeAdapter
import com.pelsanex.loancalculator.AppTest
import com.pelsanex.loancalculator.ui.activities.MainActivity
import org.junit.Assert.*
import org.junit.Test
import org.robolectric.Shadows.shadowOf

class PremiumViewsTest : AppTest() {
    /**
     * Reads and consumes the intent the activity started last; the !! fails the test when none was
     * started.
     */
    private fun started(a: AppCompatActivity) = shadowOf(a).nextStartedActivity.component!!.className
    /**
     * Initializes the bar with the same activity and returns the inner text view, the one the
     * tests read and click.
     */
    private fun bar(main: AppCompatActivity) = PremiumBar(main).apply { initialize(main) }.findViewById<TextView>(R.id.premium_bar_view)
    /**
     * Two rows with the same style and icon that differ only in the flag: row 0 gets true, row 1
     * false, and the tests treat row 0 as free and row 1 as locked.
     */
    private fun themes(main: AppCompatActivity) = ThemeAdapter(main, listOf(true, false).map { Theme(R.style.GoldTheme, R.drawable.ic_check_circle, it) })
    /**
     * Creates a holder of view type 0 in a throwaway parent and binds position i, as a
     * RecyclerView would, without needing one.
     */
    private fun ThemeAdapter.row(main: AppCompatActivity, i: Int) = onCreateViewHolder(FrameLayout(main), 0).also { onBindViewHolder(it, i) }.itemView

    @Test
    fun premiumBarShowsTrialAndOpensSubscription() {
        val main = launch() as AppCompatActivity
        val bar = bar(main)
        assertEquals("TRY PREMIUM. 7 DAYS FREE!", bar.text.toString())
        bar.performClick()
        assertEquals(SubscriptionActivity::class.java.name, started(main))
    }

    @Test
    fun freeThemeRestartsTheAppInItAndLockedOneOpensSubscription() {
        val main = launch() as AppCompatActivity
        val adapter = themes(main)
        adapter.row(main, 0).findViewById<View>(R.id.theme_photo).performClick()
        // Follows the restart to the activity that stays, so the checks see the recreated main
        // screen and not the old one.
        val restarted = follow(main)
        assertEquals(MainActivity::class.java, restarted.javaClass)
        assertEquals(R.style.GoldTheme, shadowOf(restarted).callGetThemeResId())
        val locked = adapter.row(main, 1)
        assertEquals(View.VISIBLE, locked.findViewById<View>(R.id.theme_photo_lock_icon).visibility)
        locked.findViewById<View>(R.id.theme_photo).performClick()
        assertEquals(SubscriptionActivity::class.java.name, started(main))
    }

    @Test
    fun premiumHidesBarAndUnlocksThemesDiscountWithoutTrialAndRemoteSwitch() {
        val main = launch() as AppCompatActivity
        val bar = bar(main)
        // Saved so the shared value can be put back later in the test.
        val data = SubscriptionHelper.subscriptionData.value!!
        SubscriptionHelper.subscriptionData.value = SubscriptionHelper.SubscriptionData(false, "$1", "$9", "$0.75")
        SubscriptionHelper.savePercent.value = 25
        // Non-trial data plus a 25 percent saving switches the bar from the trial offer to the
        // discount text.
        assertEquals("GO PREMIUM AND SAVE 25%!", bar.text.toString())
        premium(true)
        assertEquals(View.GONE, bar.visibility)
        assertEquals(View.GONE, themes(main).row(main, 1).findViewById<View>(R.id.theme_photo_lock_icon).visibility)
        premium(false)
        assertEquals(View.VISIBLE, bar.visibility)
        SubscriptionHelper.subscriptionData.value = data
        SubscriptionHelper.savePercent.value = 49
        // Turns the promotion off through Remote Config defaults, then builds a fresh bar, whose
        // initialization must hide it.
        remoteConfig("promote_premium" to false)
        assertEquals(View.GONE, bar(main).visibility)
    }
}
