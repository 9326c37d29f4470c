/*
 * Checks the amortization schedule by reading its list rows as text. One test reaches the schedule
 * from the main screen through the date dialog, one checks that an empty rate blocks the way, and
 * one starts the schedule activity directly with extras to check the yearly sums in euros.
 */
package com.pelsanex.loancalculator

import android.app.Activity
import android.app.DatePickerDialog
import android.content.DialogInterface
import android.content.Intent
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.pelsanex.loancalculator.ui.activities.LoanActivity
import com.pelsanex.loancalculator.ui.adapter.LoanAdapter
import com.pelsanex.loancalculator.utils.Settings
import kotlinx.android.synthetic.main.activity_main.*
import org.joda.money.CurrencyUnit
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Test
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog

class LoanScheduleTest : AppTest() {
    /** The rows as shown: date, interest, principal, balance. */
    private fun rows(a: Activity): List<List<String>> {
        val list = a.findViewById<RecyclerView>(R.id.loan_list)
        val adapter = list.adapter as LoanAdapter
        return (0 until adapter.itemCount).map { i ->
            val view = adapter.createViewHolder(list, adapter.getItemViewType(i)).also { adapter.bindViewHolder(it, i) }.itemView
            listOf(R.id.date, R.id.interest, R.id.principal, R.id.balance).map { view.findViewById<TextView>(it).text.toString() }
        }
    }

    /**
     * Keeps digits, minus and dot, so "$1,234.50" becomes 1234.5; currency signs and grouping
     * commas drop out.
     */
    private fun amount(s: String) = s.filter { it.isDigit() || it in "-." }.toDouble()

    @Test
    fun scheduleFromMainScreen() {
        val main = launch()
        main.run { input_loan.setText("12000"); input_interest_rate.setText("6"); input_term.setText("1") }
        main.amortization_schedule.performClick()
        (ShadowDialog.getLatestDialog() as DatePickerDialog).run {
            // DatePicker months are zero-based, so 2 is March, which is why the first row is Mar
            // 2027.
            updateDate(2027, 2, 1)
            getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        }
        idle()
        val rows = rows(follow(main))
        // 10 months of 2027, the 2027 sum row, 2 months of 2028 and the 2028 sum row make 14.
        assertEquals(14, rows.size)
        // First month's interest: 12000 × 6% / 12 = 60.
        assertEquals(listOf("Mar 2027", "$60.00"), rows[0].take(2))
        assertEquals(listOf("Dec 2027", "2027", "Feb 2028", "2028"), listOf(9, 10, 12, 13).map { rows[it][0] })
        // The balance on the final 2028 sum row must be within 5 cents of zero.
        assertEquals(0.0, amount(rows[13][3]), 0.05)
    }

    @Test
    fun emptyFieldShowsErrorAndOpensNothing() {
        val main = launch()
        main.run { input_loan.setText("12000"); input_term.setText("1") }
        main.amortization_schedule.performClick()
        // With the rate left empty, only the rate field gets the error.
        assertEquals("Invalid amount", main.rate_text_input.error)
        assertNull(main.monthly_text_input_result.error)
        assertNull(shadowOf(main).nextStartedActivity)
    }

    @Test
    fun yearSumsAndLastPartialYearInSettingsCurrency() {
        // Settings.currency holds an index into Joda-Money's registered currencies, not a code.
        Settings.currency = CurrencyUnit.registeredCurrencies().indexOf(CurrencyUnit.EUR)
        val rows = rows(start(Intent(app, LoanActivity::class.java).putExtra("loan", 1200f).putExtra("monthly", 400f)
            .putExtra("numberOfPayments", 3).putExtra("r", 0.01f).putExtra("year", 2027).putExtra("month", 10)))
        assertEquals(listOf("Nov 2027", "Dec 2027", "2027", "Jan 2028", "2028"), rows.map { it[0] })
        // Nov: 1% of 1200 = 12.00 interest, 388 principal, 812 left; Dec: 8.12 interest, 391.88
        // principal, 420.12 left; the sums are 20.12 and 779.88.
        assertEquals(listOf("€20.12", "€779.88", "€420.12"), rows[2].drop(1))
        // Jan: 1% of 420.12 ≈ 4.20, 400 − 4.20 = 395.80 principal, leaving 24.32, since three
        // payments of 400 do not clear 1200 at 1% a month.
        assertEquals(listOf("€4.20", "€395.80", "€24.32"), rows[4].drop(1))
    }
}
