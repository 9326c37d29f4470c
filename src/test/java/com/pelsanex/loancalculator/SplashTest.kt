package com.pelsanex.loancalculator

import android.graphics.Bitmap
import android.graphics.Canvas
import com.pelsanex.loancalculator.ui.activities.MainActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.annotation.Config
import org.robolectric.annotation.GraphicsMode
import java.io.File

@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
class SplashTest : AppTest() {
    private val prefs get() = app.getSharedPreferences("prefs", 0)
    private val today = System.currentTimeMillis() / 86400000

    /** Opens the app as the [openToday]th open of a day on which [adsToday] start-up ads were shown. */
    private fun open(lastOpenDate: Long = today, openToday: Long = 5, adsToday: Long = 0) =
        prefs.edit().putLong("lastOpenDate", lastOpenDate).putLong("openToday", openToday)
            .putLong("interstitialToday", adsToday).commit().let { launch() }

    /** The README's start command: the app as a phone starts it, and a screenshot of the screen it reaches. */
    @Test
    fun firstOpenGoesStraightToMainScreen() {
        val main = launch()
        assertTrue(main is MainActivity)
        assertEquals(0L, prefs.getLong("interstitialToday", -1))

        val view = main.window.decorView
        val bitmap = Bitmap.createBitmap(view.width, view.height, Bitmap.Config.ARGB_8888)
        view.draw(Canvas(bitmap))
        val file = File("target/screenshot.png").absoluteFile
        file.outputStream().use { bitmap.compress(Bitmap.CompressFormat.PNG, 100, it) }
        println("Screenshot of the screen the app opened: $file")
    }

    @Test
    fun openPastSkipCountShowsAppOpenAdThenMainScreen() {
        assertTrue(open() is MainActivity)
        assertEquals(1L, prefs.getLong("interstitialToday", 0))
        assertEquals(6L, prefs.getLong("openToday", 0))
    }

    @Test
    fun noAdOnNewDayPastDailyCapOrForPremium() {
        // A new day resets the counts, and its first open shows no ad
        assertTrue(open(lastOpenDate = today - 1, adsToday = 3) is MainActivity)
        assertEquals(0L, prefs.getLong("openToday", -1))
        assertEquals(0L, prefs.getLong("interstitialToday", -1))

        // The daily cap (3) is reached
        assertTrue(open(adsToday = 3) is MainActivity)
        assertEquals(3L, prefs.getLong("interstitialToday", 0))

        // Premium at the last run
        app.getSharedPreferences("subscription", 0).edit().putBoolean("premium", true).commit()
        assertTrue(open() is MainActivity)
        assertEquals(0L, prefs.getLong("interstitialToday", -1))
    }
}
