/*
 * Runs a loan calculator screen in which four fields (loan, annual rate, term, monthly payment)
 * are linked by the annuity formula, and a radio group picks which one is computed from the other
 * three. Every text edit, radio change and Years/Months toggle funnels into calculate(), which
 * writes the result back into the locked field and redraws a pie chart of loan versus interest.
 * The calculateLock flag stops calculate() from re-entering through the text watchers it triggers
 * by writing fields. The amortization button checks the inputs, asks for a start month and hands
 * the values to LoanActivity.
 */
package com.pelsanex.loancalculator.ui.activities

import android.app.DatePickerDialog
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.text.Editable
import android.text.TextWatcher
import android.view.Menu
import android.view.MenuItem
import android.view.View
import com.pelsanex.framework.app.PelsaNexConfig
import com.pelsanex.framework.ui.PelsaNexActivity
import com.pelsanex.framework.ui.activities.WebViewActivity
import com.pelsanex.loancalculator.R
import com.pelsanex.loancalculator.utils.step
import com.pelsanex.loancalculator.utils.toDecimalString
import com.github.mikephil.charting.data.PieData
import com.github.mikephil.charting.data.PieDataSet
import com.github.mikephil.charting.data.PieEntry
import com.google.android.material.button.MaterialButton
import kotlinx.android.synthetic.main.activity_main.*
import kotlin.math.abs
import kotlin.math.log
import kotlin.math.pow
import kotlin.math.round
import kotlin.math.roundToInt
import org.joda.time.LocalDate

class MainActivity: PelsaNexActivity(true, true), TextWatcher, View.OnClickListener {

    /**
     * Set for the whole of calculate(), so the afterTextChanged callbacks caused by its own
     * setText calls return at once instead of recursing.
     */
    private var calculateLock: Boolean = false
    /**
     * The term field is read as years and multiplied by 12 when this is true; the setter keeps the
     * toggle button label in step with the value.
     */
    private var stateYear: Boolean = true //true: input years, false: input months
        set(value) {
            field = value
            findViewById<MaterialButton>(R.id.type_term).text = if(value) "Years" else "Months"
        }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_main)
        setSupportActionBar(toolbar)

        type_term.setOnClickListener(this)
        amortization_schedule.setOnClickListener(this)

        pie_chart.description.isEnabled = false
        pie_chart.legend.isEnabled = false
        pie_chart.centerTextRadiusPercent = 0.0F
        pie_chart.isDrawHoleEnabled = false

        input_loan.addTextChangedListener(this)
        input_interest_rate.addTextChangedListener(this)
        input_term.addTextChangedListener(this)
        input_monthly.addTextChangedListener(this)

        input_loan.setSelectAllOnFocus(true)
        input_interest_rate.setSelectAllOnFocus(true)
        input_term.setSelectAllOnFocus(true)
        input_monthly.setSelectAllOnFocus(true)

        // Registered before the check below, so the initial check already runs calculate() with
        // the monthly payment locked.
        radio_group.setOnCheckedChangeListener { _, _ ->
            calculate()
        }

        radio_group.check(R.id.monthly_lock_button)
        type_term.text = "Years"
    }

    /**
     * Loan share of total paid, rounded to two decimals: loan 10000 over 12 payments of 900 gives
     * 10000/10800 = 0.92593, so 9259.3 rounds to 9259, giving 92.59 percent, and interest gets
     * 7.41.
     */
    private fun setupPieChartData(loan:Float, monthly:Float, numberOfPayments:Int){
        val loanPercent:Float = round(loan/(monthly*numberOfPayments)*10000) /100
        pie_chart.data = PieData(PieDataSet(arrayListOf(PieEntry(100-loanPercent, "Interest"), PieEntry(loanPercent, "Loan amount")), "").apply {
            setColors(intArrayOf(R.color.unlock_color, R.color.lock_color), this@MainActivity)
            sliceSpace = 2f
            setDrawValues(false)
        })
    }

    private fun calculate(){
        if(calculateLock) return
        try{
            calculateLock = true
            // The locked field is disabled so only the other three can be edited; the term toggle
            // follows the term field.
            input_loan.isEnabled = radio_group.checkedRadioButtonId != R.id.loan_lock_button
            input_interest_rate.isEnabled = radio_group.checkedRadioButtonId != R.id.rate_lock_button
            input_term.isEnabled = radio_group.checkedRadioButtonId != R.id.term_lock_button
            type_term.isEnabled = radio_group.checkedRadioButtonId != R.id.term_lock_button
            input_monthly.isEnabled = radio_group.checkedRadioButtonId != R.id.monthly_lock_button
            loan_text_input.isErrorEnabled = false
            monthly_text_input_result.isErrorEnabled = false
            term_text_input_from.isErrorEnabled = false
            rate_text_input.isErrorEnabled = false

            // Each branch first shows "N/A" in the locked field; if parsing then throws, that text
            // stays, because the catch below leaves the fields as they are.
            when(radio_group.checkedRadioButtonId){
                R.id.loan_lock_button -> {
                    input_loan.setText("N/A")
                    val monthly = input_monthly.text.toString().toFloat()
                    val r = input_interest_rate.text.toString().toFloat() / 1200
                    // Term in months: with stateYear true, an entry of 5 becomes 60 payments.
                    val n:Int = input_term.text.toString().toInt().let { if(stateYear) it*12 else it }

                    // Present value of an annuity. At r = 0.005 and n = 12, c1 is about 1.0617 and
                    // the loan is about 11.62 × monthly; at r = 0 it is n × monthly.
                    val c1 = (1.0f + r).pow(n)
                    val loan = if (r == 0f) monthly*n else (((c1 - 1) / (r*c1))*monthly)
                    input_loan.setText(loan.toDecimalString())
                    setupPieChartData(loan, monthly, n)
                }
                R.id.rate_lock_button -> {
                    input_interest_rate.setText("N/A")
                    val loan = input_loan.text.toString().toFloat()
                    val monthly = input_monthly.text.toString().toFloat()
                    val n:Int = input_term.text.toString().toInt().let { if(stateYear) it*12 else it }

                    // search the monthly rate that best matches the given loan
                    val rng = 0.0..0.08333333333333333
                    val step = 0.00001

                    var smallestDiff = Double.MAX_VALUE
                    var bestR = 0.0

                    rng.step(step).forEach {
                        // At a rate of 0 this is 0/0, giving NaN. abs(NaN) < smallestDiff is false,
                        // so that point is never picked.
                        val diff = monthly * (((1 + it).pow(n)-1)/((1 + it).pow(n)*it)) - loan
                        if(abs(diff)<smallestDiff){
                            smallestDiff = abs(diff)
                            bestR = it
                        }
                    }
                    // Converts the monthly rate to an annual percentage with two decimals: bestR
                    // 0.005 gives 0.005 × 12 × 100 × 100 = 600, rounded to 600, then 6.0.
                    input_interest_rate.setText("${round(bestR.times(12).times(100).times(100))/100}")
                    setupPieChartData(loan, monthly, n)
                }
                R.id.term_lock_button -> {
                    input_term.setText("N/A")
                    val loan = input_loan.text.toString().toFloat()
                    val monthly = input_monthly.text.toString().toFloat()
                    val r = input_interest_rate.text.toString().toDouble() / 1200

                    // Solves the annuity formula for n = log base (1+r) of monthly / (monthly -
                    // loan*r), or n = loan / monthly at r = 0. If the payment does not exceed the
                    // interest (loan*r), the argument is negative, the result is NaN and roundToInt
                    // throws, which the catch handles.
                    val n = if (r == 0.0) (loan/monthly).roundToInt() else log(monthly.div(monthly - loan*r), r+1).roundToInt()
                    // Switching the unit here also relabels the toggle: 24 payments show as 2
                    // Years, 30 payments as 30 Months.
                    stateYear = (n%12)==0
                    // A term of zero or less is neither written nor charted, and the field keeps
                    // "N/A".
                    if(n<=0) {
                        calculateLock = false
                        return
                    }
                    input_term.setText("${if(stateYear)n/12 else n}")
                    setupPieChartData(loan, monthly, n)
                }
                R.id.monthly_lock_button -> {
                    input_monthly.setText("N/A")
                    val loan = input_loan.text.toString().toFloat()
                    val r = input_interest_rate.text.toString().toFloat() / 1200
                    // An empty field or "N/A" makes toInt or toFloat throw, which ends up in the
                    // catch and leaves the locked field showing "N/A".
                    val n:Int = input_term.text.toString().toInt().let { if(stateYear) it*12 else it }

                    val c1 = (1.0f + r).pow(n)
                    // At zero interest the payment is a plain split, for example 1200 over 12
                    // payments gives 100.
                    val monthly = if (r == 0f) loan/n else loan/(((c1 - 1) / (r*c1)))
                    input_monthly.setText(monthly.toDecimalString())
                    setupPieChartData(loan, monthly, n)
                }
            }
            pie_chart.invalidate()
        }catch (e:Exception){
            e.printStackTrace()
        }
        finally {
            // Always releases the lock, so a failed calculation does not block later edits.
            calculateLock = false
        }

    }

    override fun onCreateOptionsMenu(menu: Menu?): Boolean {
        // Inflate the menu; this adds items to the action bar if it is present.
        menuInflater.inflate(R.menu.menu, menu)
        return true
    }

    /**
     * Menu actions start their screen or clear the inputs, and the item is still passed on to the
     * superclass, whose result is returned.
     */
    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        when (item.itemId) {
            R.id.action_settings -> {
                startActivity(Intent(this, SettingsActivity::class.java))
            }
            R.id.action_reset ->  clearTextData()
            R.id.action_more_apps -> Intent(Intent.ACTION_VIEW).apply {
                data = Uri.parse("https://play.google.com/store/apps/developer?id=Example+Studio")
            }.let { startActivity(it) }
            R.id.action_privacy -> Intent(this, WebViewActivity::class.java).apply {
                putExtra("link", PelsaNexConfig.privacyPolicyLink)
            }.let { startActivity(it) }
            R.id.action_terms -> Intent(this, WebViewActivity::class.java).apply {
                putExtra("link", PelsaNexConfig.termsOfUseLink)
            }.let { startActivity(it) }
        }
        return super.onOptionsItemSelected(item)
    }

    override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {

    }

    override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {

    }

    /**
     * Fires for edits to any of the four inputs, including text set by calculate(), which the lock
     * turns into a no-op.
     */
    override fun afterTextChanged(s: Editable?) {
        calculate()
    }

    /**
     * Each clear fires afterTextChanged, so calculate() runs against empty fields and stops in its
     * catch.
     */
    private fun clearTextData(){
        input_loan.text?.clear()
        input_interest_rate.text?.clear()
        input_term.text?.clear()
        input_monthly.text?.clear()
    }

    override fun onClick(v: View) {
        when(v.id){
            R.id.amortization_schedule -> {
                // On a parse failure the matching input shows an error and onClick returns without
                // opening the date picker.
                val loan = input_loan.text.toString().toFloatOrNull()?:return let{loan_text_input.error = "Invalid amount"}
                val r = (input_interest_rate.text.toString().toFloatOrNull()?:return let{rate_text_input.error = "Invalid amount"}) / 1200
                // Passed on in months, so LoanActivity does not need the Years/Months state.
                val n:Int = (input_term.text.toString().toIntOrNull()?:return let{term_text_input_from.error = "Invalid amount"}).let { if(stateYear) it*12 else it }
                val monthly = input_monthly.text.toString().toFloatOrNull()?:return let{monthly_text_input_result.error = "Invalid amount"}

                // DatePickerDialog expects a zero-based month
                DatePickerDialog(this, { _, year, month, _ ->
                    startActivity(Intent(this, LoanActivity::class.java).apply {
                        putExtra("loan", loan)
                        putExtra("monthly", monthly)
                        putExtra("numberOfPayments", n)
                        putExtra("r", r)
                        putExtra("year", year)
                        putExtra("month", month)
                    })
                }, LocalDate().year, LocalDate().monthOfYear - 1, LocalDate().dayOfMonth).show()
            }
            // Flipping the unit reinterprets the number already typed (5 years becomes 5 months)
            // and recalculates with it.
            R.id.type_term -> {
                stateYear = !stateYear
                calculate()
            }
        }
    }




}
