/*
 * Types into the main screen's loan, rate and term fields and checks what the calculator writes
 * into the field that is locked. The lock buttons choose which field is computed from the others,
 * and at start that is the monthly payment. main is launched lazily, once in each test. The cases
 * cover the standard payment, each lock mode, a zero rate, empty input, the term unit toggle,
 * reset and the pie chart's proportions.
 */
package com.pelsanex.loancalculator

import android.graphics.Bitmap
import android.graphics.Canvas
import kotlinx.android.synthetic.main.activity_main.*
import org.junit.Assert.assertEquals
import org.junit.Test
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.GraphicsMode

class MainScreenTest : AppTest() {
    private val main by lazy { launch() }

    private fun type(loan: String, rate: String, term: String) = main.run {
        input_loan.setText(loan); input_interest_rate.setText(rate); input_term.setText(term)
    }

    @Test
    fun monthlyPaymentFromLaunch() {
        type("10000", "6", "5")
        // 10000 at 0.5% a month over 60 months: 50 / (1 − 1.005^−60) ≈ 193.33, shown as 193.3.
        assertEquals("193.3", main.input_monthly.text.toString())
    }

    @Test
    fun eachLockModeFillsItsField() = main.run {
        type("10000", "6", "5")
        loan_lock_button.performClick()
        input_monthly.setText("193.33")
        // With the loan locked, a payment of 193.33 at 6% over 5 years gives back about 10000.
        assertEquals(10000f, input_loan.text.toString().toFloat(), 1f)
        rate_lock_button.performClick()
        assertEquals("6.0", input_interest_rate.text.toString())
        input_interest_rate.setText("6")
        term_lock_button.performClick()
        // With the term locked, 193.33 pays off 10000 at 6% in 60 months, a whole number of years,
        // so the term shows as 5 Years.
        assertEquals("5" to "Years", input_term.text.toString() to type_term.text.toString())
        input_monthly.setText("200")
        // −ln(1 − 50/200) / ln(1.005) ≈ 57.7 months, not a whole number of years, so the term
        // shows as 58 Months.
        assertEquals("58" to "Months", input_term.text.toString() to type_term.text.toString())
        // A payment below the interest has no term.
        input_monthly.setText("40")
        // Interest alone is 10000 × 0.005 = 50 a month, so 40 never reduces the balance.
        assertEquals("N/A", input_term.text.toString())
    }

    @Test
    fun zeroRateSpreadsTheLoanEvenly() = main.run {
        type("12000", "0", "1")
        // 12000 / 12 months = 1000, with no interest to add.
        assertEquals("1000.0", input_monthly.text.toString())
        loan_lock_button.performClick()
        input_monthly.setText("500")
        // 500 × 12 months = 6000.
        assertEquals("6000.0", input_loan.text.toString())
        term_lock_button.performClick()
        // 6000 / 500 = 12 months, shown as 1 Years.
        assertEquals("1" to "Years", input_term.text.toString() to type_term.text.toString())
    }

    @Test
    fun emptyFieldUnitFlipAndReset() = main.run {
        type("", "6", "5")
        assertEquals("N/A", input_monthly.text.toString())
        input_loan.setText("10000")
        type_term.performClick()
        // Toggling the unit reads the term of 5 as months: 50 / (1 − 1.005^−5) ≈ 2030.1.
        assertEquals("Months" to "2030.1", type_term.text.toString() to input_monthly.text.toString())
        shadowOf(this).clickMenuItem(R.id.action_reset)
        // The locked field shows N/A again, as at start.
        assertEquals(listOf("", "", "", "N/A"), listOf(input_loan, input_interest_rate, input_term, input_monthly).map { it.text.toString() })
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    fun pieChartSlicesAreLoanAndInterest() = main.run {
        rate_lock_button.performClick()
        type("10000", "", "5")
        input_monthly.setText("200")
        // Laid out by hand so that onDraw has a size; the chart's radius is then 400 px.
        pie_chart.layout(0, 0, 800, 800)
        val bitmap = Bitmap.createBitmap(800, 800, Bitmap.Config.ARGB_8888)
        pie_chart.draw(Canvas(bitmap))
        val pixels = IntArray(bitmap.width * bitmap.height).also { bitmap.getPixels(it, 0, bitmap.width, 0, 0, bitmap.width, bitmap.height) }
        // Only exact colour matches count, so anti-aliased edges and label text count for neither
        // slice.
        val loan = pixels.count { it == getColor(R.color.lock_color) }
        val interest = pixels.count { it == getColor(R.color.unlock_color) }
        // 200 × 60 = 12000 paid, of which 10000 is loan, so the loan's share is 83.33%; the hole
        // takes the same share of each slice, so the ratio holds.
        assertEquals(83.33, loan * 100.0 / (loan + interest), 0.5)
    }
}
