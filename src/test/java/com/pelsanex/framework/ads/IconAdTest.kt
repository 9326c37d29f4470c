package com.pelsanex.framework.ads

import android.os.Looper.getMainLooper
import android.view.View
import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.view.menu.MenuBuilder
import androidx.test.platform.app.InstrumentationRegistry.getInstrumentation
import com.google.android.gms.ads.AdServer
import com.pelsanex.framework.R
import com.pelsanex.loancalculator.AppTest
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.FixMethodOrder
import org.junit.Test
import org.junit.runners.MethodSorters
import org.robolectric.Shadows.shadowOf
import java.time.Duration

// The menu item's test needs AdsHelper's preload loops, which run only in the first test of a JVM
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
class IconAdTest : AppTest() {
    @Test
    fun menuItemFollowsInterstitials() {
        val activity = launch() as AppCompatActivity
        remoteConfig("icon_ad" to true)
        val item = MenuBuilder(activity).add("Ad").setActionView(R.layout.view_ad_animation)
        IconAd.setupWithMenuItem(activity, item)
        assertFalse(item.isVisible)
        idle()
        assertTrue(item.isVisible)
        item.actionView!!.findViewById<View>(R.id.ad_button).performClick()
        assertFalse(item.isVisible)
        shadowOf(getMainLooper()).idleFor(Duration.ofSeconds(1))
        assertTrue(item.isVisible)
        premium(true)
        assertFalse(item.isVisible)
        // A premium user sees no icon when the next interstitial loads
        AdsHelper.forceShowInterstitial(activity)
        shadowOf(getMainLooper()).idleFor(Duration.ofSeconds(1))
        assertFalse(item.isVisible)
        premium(false)
        // A destroyed activity's menu item is no longer updated
        getInstrumentation().callActivityOnDestroy(activity)
        item.isVisible = false
        AdsHelper.forceShowInterstitial(activity)
        shadowOf(getMainLooper()).idleFor(Duration.ofSeconds(1))
        assertFalse(item.isVisible)
    }

    @Test
    fun viewShowsWhenItsAdLoadsShowsItOnTapAndHidesForPremium() {
        val activity = launch()
        remoteConfig("icon_ad" to true)
        val icon = IconAd(activity)
        assertEquals(View.GONE, icon.visibility)
        idle()
        assertEquals(View.VISIBLE, icon.visibility)
        // Shown and closed on tap: the icon waits for the next ad, which fails here
        AdServer.fill = false
        icon.performClick()
        idle()
        assertEquals(View.GONE, icon.visibility)
        AdServer.fill = true
        val next = IconAd(activity)
        idle()
        assertEquals(View.VISIBLE, next.visibility)
        premium(true)
        assertEquals(View.GONE, next.visibility)
        premium(false)
    }
}
