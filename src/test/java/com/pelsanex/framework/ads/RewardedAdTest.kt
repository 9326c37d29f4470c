/*
 * Checks that showRewardedAd fails before an ad has loaded. Once the ad is shown, the reward
 * callback runs exactly once, and only after the looper runs again.
 */
package com.pelsanex.framework.ads

import com.pelsanex.loancalculator.AppTest
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test

class RewardedAdTest : AppTest() {
    @Test
    fun rewardComesOnceWhenTheAdCloses() {
        val activity = launch()
        var rewards = 0
        assertFalse(AdsHelper.showRewardedAd(activity) { rewards++ })
        idle()
        assertTrue(AdsHelper.showRewardedAd(activity) { rewards++ })
        // Showing alone grants nothing; the reward waits for the ad to close.
        assertEquals(0, rewards)
        idle()
        assertEquals(1, rewards)
    }
}
