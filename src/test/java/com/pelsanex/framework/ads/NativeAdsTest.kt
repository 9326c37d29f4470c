/*
 * Builds a twelve-row adapter and lets the native ad pool fill after a spell of failed loads. It
 * then checks that NativeAdsWrapperAdapter takes two ads, places them between the rows, and maps
 * the other positions back to the right rows, and that four ads stay behind for getNativeAd.
 */
package com.pelsanex.framework.ads

import android.os.Looper.getMainLooper
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.google.android.ads.nativetemplates.TemplateView
import com.google.android.gms.ads.AdServer
import com.pelsanex.loancalculator.AppTest
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Shadows.shadowOf
import java.time.Duration

class NativeAdsTest : AppTest() {
    @Test
    fun wrapperShowsPooledAdsBeyondTheFirstTwoBetweenItsRows() {
        val activity = launch()
        val rows = object : RecyclerView.Adapter<RecyclerView.ViewHolder>() {
            override fun getItemCount() = 12
            override fun onCreateViewHolder(parent: ViewGroup, viewType: Int) =
                object : RecyclerView.ViewHolder(TextView(activity)) {}
            override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
                (holder.itemView as TextView).text = "Row $position"
            }
        }
        // Failed loads (no fill) don't stop later ones
        AdServer.fill = false
        // Its result is dropped; only the call matters. The idle that follows lets the failing
        // loads run.
        AdsHelper.shouldShow()
        shadowOf(getMainLooper()).idleFor(Duration.ofSeconds(3))
        AdServer.fill = true
        shadowOf(getMainLooper()).idleFor(Duration.ofSeconds(3))
        // Room for two ads, after rows 4 and 9
        val wrapper = NativeAdsWrapperAdapter(rows, 5)
        shadowOf(getMainLooper()).idleFor(Duration.ofSeconds(3))
        // adSlots is (12 - 1) / 5 = 2 and both are filled, so there are 12 + 2 = 14 positions.
        assertEquals(14, wrapper.itemCount)
        // Goes through the wrapper's own create and bind, so the type from getItemViewType decides
        // whether a TemplateView or a row's TextView comes back.
        fun view(position: Int) = wrapper.createViewHolder(FrameLayout(activity), wrapper.getItemViewType(position))
            .also { wrapper.bindViewHolder(it, position) }.itemView
        // 11 % 6 == 5 and 11 / 6 = 1 < 2, so position 11 is the second ad slot.
        assertTrue(view(11) is TemplateView)
        // rowOf(10) is 10 - min(10 / 6, 2) = 9, with one ad above it.
        assertEquals("Row 9", (view(10) as TextView).text)
        // rowOf(12) is 12 - min(12 / 6, 2) = 10, with both ads above it.
        assertEquals("Row 10", (view(12) as TextView).text)
        // The pool keeps four for getNativeAd
        repeat(4) { assertNotNull(AdsHelper.getNativeAd()) }
        assertNull(AdsHelper.getNativeAd())
    }
}
