/*
 * Opens the settings screen, the menu's web pages and the subscription screen's links, and checks
 * what each one shows or starts. openSettings goes from the launched main screen through the
 * settings menu item, checks the up arrow and returns the preference fragment. Pages are checked
 * by the URL their WebView last loaded. Whether the consent form is available decides whether the
 * ads category is shown.
 */
package com.pelsanex.loancalculator

import android.app.Activity
import android.content.ComponentName
import android.content.Intent
import android.text.Spanned
import android.text.style.URLSpan
import android.view.ViewGroup
import android.webkit.WebView
import android.widget.TextView
import androidx.appcompat.app.ActionBar
import androidx.appcompat.app.AppCompatActivity
import androidx.preference.ListPreference
import androidx.preference.Preference
import androidx.preference.PreferenceFragmentCompat
import com.google.android.ump.UserMessagingPlatform
import com.pelsanex.framework.app.PelsaNexConfig
import com.pelsanex.framework.ui.activities.subscription.SubscriptionActivity
import com.pelsanex.loancalculator.utils.Settings
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog

class SettingsTest : AppTest() {
    private fun openSettings(): PreferenceFragmentCompat {
        val main = launch()
        shadowOf(main).clickMenuItem(R.id.action_settings)
        val settings = follow(main) as AppCompatActivity
        idle()
        assertTrue(settings.supportActionBar!!.displayOptions and ActionBar.DISPLAY_HOME_AS_UP != 0)
        return settings.supportFragmentManager.findFragmentById(R.id.settings) as PreferenceFragmentCompat
    }

    private fun loadedUrl(activity: Activity) =
        shadowOf(activity.findViewById<ViewGroup>(android.R.id.content).getChildAt(0) as WebView).lastLoadedUrl

    @Test
    fun settingsShowUsdAndOpenTheConsentForm() {
        // Set before the screen opens; without it the ads category stays hidden, as the next test
        // checks.
        UserMessagingPlatform.getConsentInformation(app).isConsentFormAvailable = true
        val settings = openSettings()
        assertEquals("USD", settings.findPreference<ListPreference>("currency")!!.entry)
        assertTrue(settings.findPreference<Preference>("ads_category")!!.isVisible)
        settings.findPreference<Preference>("personalized_ads")!!.performClick()
        idle()
        // Clicking personalized ads shows the consent form as a dialog once the looper has run.
        assertTrue(ShadowDialog.getLatestDialog().isShowing)
    }

    @Test
    fun chosenCurrencyIsStoredAndAdsStayHiddenWithoutForm() {
        val settings = openSettings()
        assertFalse(settings.findPreference<Preference>("ads_category")!!.isVisible)
        val currency = settings.findPreference<ListPreference>("currency")!!
        val eur = currency.entries.indexOf("EUR")
        val value = currency.entryValues[eur].toString()
        // Applies the choice as ListPreference does: the value is stored only if the change
        // listener accepts it.
        if (currency.callChangeListener(value)) currency.value = value
        // The stored setting is the entry's index, so it must equal EUR's position in the list.
        assertEquals(eur, Settings.currency)
    }

    @Test
    fun menuOpensPagesAndStore() {
        val main = launch()
        shadowOf(main).clickMenuItem(R.id.action_privacy)
        // follow consumes the started intent, so the next menu click is read on its own.
        assertEquals(PelsaNexConfig.privacyPolicyLink, loadedUrl(follow(main)))
        shadowOf(main).clickMenuItem(R.id.action_terms)
        assertEquals(PelsaNexConfig.termsOfUseLink, loadedUrl(follow(main)))
        shadowOf(main).clickMenuItem(R.id.action_more_apps)
        val store = shadowOf(main).nextStartedActivity
        // Only the action and host are checked; the store intent is never started.
        assertEquals(Intent.ACTION_VIEW to "play.google.com", store.action to store.data!!.host)
    }

    @Test
    fun subscriptionLinksOpenTermsAndPrivacy() {
        val subscription = start(Intent(app, SubscriptionActivity::class.java))
        val links = subscription.findViewById<TextView>(R.id.links)
        val spans = (links.text as Spanned).getSpans(0, links.length(), URLSpan::class.java)
        assertEquals(listOf(PelsaNexConfig.termsOfUseLink, PelsaNexConfig.privacyPolicyLink), spans.map {
            // Each span's onClick starts a view intent; the test resolves it to the activity that
            // handles it, starts that activity, and reads the URL its WebView loaded, with terms
            // first and privacy second.
            it.onClick(links)
            val intent = shadowOf(subscription).nextStartedActivity
            val page = app.packageManager.resolveActivity(intent, 0)!!.activityInfo
            loadedUrl(start(intent.setComponent(ComponentName(page.packageName, page.name))))
        })
    }
}
