/*
 * Hosts a preference screen under a toolbar and ties three preferences to app state. The fragment
 * hides or shows the ads category from an asynchronous consent-form check, opens the consent form
 * when clicked, and fills the currency list from Joda-Money's registered currencies. The stored
 * value is a list position, not a code, so it only matches when LoanAdapter reads the same list in
 * the same order.
 */
package com.pelsanex.loancalculator.ui.activities

import android.os.Bundle
import androidx.preference.ListPreference
import androidx.preference.Preference
import androidx.preference.PreferenceFragmentCompat
import com.pelsanex.framework.ads.AdsConsent
import com.pelsanex.framework.ui.PelsaNexActivity
import com.pelsanex.loancalculator.R
import com.pelsanex.loancalculator.utils.Settings
import org.joda.money.CurrencyUnit

class SettingsActivity : PelsaNexActivity(true) {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_settings)
        supportFragmentManager.beginTransaction().replace(R.id.settings, SettingsFragment()).commit()

        setSupportActionBar(findViewById(R.id.toolbar))

        supportActionBar?.setDisplayHomeAsUpEnabled(true)
    }

    override fun onSupportNavigateUp(): Boolean {
        // Up navigation is routed through the Back handling, so both leave the screen the same
        // way.
        onBackPressed()
        return true
    }

    class SettingsFragment : PreferenceFragmentCompat() {
        override fun onCreatePreferences(savedInstanceState: Bundle?, rootKey: String?) {
            setPreferencesFromResource(R.xml.root_preferences, rootKey)

            AdsConsent.isConsentFormAvailable(requireActivity()) { isAvailable ->
                findPreference<Preference>("ads_category")!!.isVisible = isAvailable
            }

            findPreference<Preference>("personalized_ads")?.setOnPreferenceClickListener {
                AdsConsent.openConsentForm(requireActivity())
                true
            }

            findPreference<ListPreference>("currency")?.apply {
                val currencies = CurrencyUnit.registeredCurrencies()

                entries = currencies.map { it.code }.toTypedArray()
                // Entry values are list positions as strings, so the fifth code maps to "4", and
                // the change listener parses that back to an Int for Settings.currency.
                entryValues = (0 until currencies.size).map { it.toString() }.toTypedArray()

                setValueIndex(Settings.currency)

                setOnPreferenceChangeListener { _, v ->
                    Settings.currency = (v as String).toInt()
                    true
                }
            }
        }
    }
}
