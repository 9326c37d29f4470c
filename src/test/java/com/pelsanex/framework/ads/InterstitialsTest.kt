/*
 * Walks showInterstitial through its gates: an empty pool, a placement key switched off in Remote
 * Config, and the cooldown after a show. It also checks that forceShowInterstitial skips the
 * cooldown but still needs a pooled ad.
 */
package com.pelsanex.framework.ads

import android.os.Looper.getMainLooper
import com.pelsanex.loancalculator.AppTest
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Shadows.shadowOf
import java.time.Duration

class InterstitialsTest : AppTest() {
    @Test
    fun interstitialNeedsItsPlacementAndTheCooldownAndThePoolRefills() {
        val activity = launch()
        remoteConfig("interstitial_cooldown" to 60, "on" to true, "off" to false)
        // No ad is ready before the main looper has run, so even the default placement shows
        // nothing.
        assertFalse(AdsHelper.showInterstitial(activity))
        shadowOf(getMainLooper()).idleFor(Duration.ofSeconds(1))
        assertFalse(AdsHelper.showInterstitial(activity, "off"))
        assertTrue(AdsHelper.showInterstitial(activity, "on"))
        idle()
        // Seen a moment ago: the cooldown holds it back, force does not care, and the pool held two
        assertFalse(AdsHelper.showInterstitial(activity, "on"))
        assertTrue(AdsHelper.forceShowInterstitial(activity))
        // This fails because the pool is empty until loads complete during the idle below.
        assertFalse(AdsHelper.forceShowInterstitial(activity))
        shadowOf(getMainLooper()).idleFor(Duration.ofSeconds(1))
        remoteConfig("interstitial_cooldown" to 0)
        // Lets the clock move on from the last show before asking again.
        Thread.sleep(2)
        assertTrue(AdsHelper.showInterstitial(activity))
    }
}
