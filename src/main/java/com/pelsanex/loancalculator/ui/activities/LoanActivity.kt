package com.pelsanex.loancalculator.ui.activities

import android.os.Bundle
import androidx.recyclerview.widget.LinearLayoutManager
import com.pelsanex.framework.ui.PelsaNexActivity
import com.pelsanex.loancalculator.R
import com.pelsanex.loancalculator.model.AmortizationScheduleItem
import com.pelsanex.loancalculator.ui.adapter.LoanAdapter
import kotlinx.android.synthetic.main.activity_loan.*
import org.joda.time.LocalDate

/**
 * Amortization schedule of the loan that MainActivity hands over: one row a payment from the
 * chosen month on, and a sum row after each December and after the last payment.
 */
class LoanActivity : PelsaNexActivity(true) {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_loan)

        val r = intent.getFloatExtra("r", 0f).toDouble()
        val monthly = intent.getFloatExtra("monthly", 0f).toDouble()
        val n = intent.getIntExtra("numberOfPayments", 0)
        var balance = intent.getFloatExtra("loan", 0f).toDouble()
        // The extra month is zero-based, joda's is not.
        var date = LocalDate(intent.getIntExtra("year", 0), intent.getIntExtra("month", 0) + 1, 1)
        var yearInterest = 0.0
        var yearPrincipal = 0.0
        val items = ArrayList<AmortizationScheduleItem>()
        for (i in 1..n) {
            val interest = balance * r
            val principal = monthly - interest
            balance -= principal
            yearInterest += interest
            yearPrincipal += principal
            items.add(AmortizationScheduleItem(date.toString("MMM yyyy"), interest, principal, balance))
            if (date.monthOfYear == 12 || i == n) {
                items.add(AmortizationScheduleItem("${date.year}", yearInterest, yearPrincipal, balance, true))
                yearInterest = 0.0
                yearPrincipal = 0.0
            }
            date = date.plusMonths(1)
        }

        loan_list.layoutManager = LinearLayoutManager(this)
        loan_list.adapter = LoanAdapter(this, items)
    }
}
