/*
 * Checks that loadBanner sets the configured banner unit on the AdView whatever the switch says.
 * It loads an ad only while show_banner is on in Remote Config and the user has no premium.
 */
package com.pelsanex.framework.ads

import com.google.android.gms.ads.AdView
import com.pelsanex.framework.ads.AdsHelper.loadBanner
import com.pelsanex.framework.app.PelsaNexConfig
import com.pelsanex.loancalculator.AppTest
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test

class BannerTest : AppTest() {
    @Test
    fun bannerGetsItsUnitAndLoadsOnlyWhenSwitchedOnForUsersWithoutPremium() {
        val activity = launch()
        // Each call builds a new AdView and lets queued work run, so each assert sees a load
        // decided under the switch set just before.
        fun banner() = AdView(activity).apply { loadBanner(activity); idle() }
        remoteConfig("show_banner" to true)
        banner().run { assertEquals(PelsaNexConfig.bannerAdUnitId, adUnitId); assertTrue(loaded) }
        remoteConfig("show_banner" to false)
        banner().run { assertEquals(PelsaNexConfig.bannerAdUnitId, adUnitId); assertFalse(loaded) }
        remoteConfig("show_banner" to true)
        premium(true)
        assertFalse(banner().loaded)
    }
}
