/*
 * Shows an amortization schedule in a RecyclerView, one row per item. Rows flagged as sum get a
 * separate layout through the view type. Both layouts must contain the date, interest, principal
 * and balance views that binding looks up by id. Each amount is wrapped in Money with the chosen
 * currency and printed with a localized symbol.
 */
package com.pelsanex.loancalculator.ui.adapter

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import com.pelsanex.loancalculator.R
import com.pelsanex.loancalculator.model.AmortizationScheduleItem
import com.pelsanex.loancalculator.utils.Settings
import com.google.android.material.textview.MaterialTextView
import org.joda.money.CurrencyUnit
import org.joda.money.Money
import org.joda.money.format.MoneyFormatterBuilder
import java.math.RoundingMode
import java.util.Locale

class LoanAdapter(
    private val context: Context,
    private val items: List<AmortizationScheduleItem>
) : RecyclerView.Adapter<LoanAdapter.LoanViewHolder>() {

    /**
     * The currency is read only when the adapter is built, so a settings change shows only in
     * adapters created afterwards.
     */
    private val currencyUnit = CurrencyUnit.registeredCurrencies()[Settings.currency]
    private val formatter = MoneyFormatterBuilder()
        .appendCurrencySymbolLocalized()
        .appendAmount()
        .toFormatter(Locale.getDefault())

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): LoanViewHolder {
        return LoanViewHolder(
            LayoutInflater.from(context).inflate(
                if (viewType == 0) R.layout.item_loan else R.layout.item_loan_sum,
                parent,
                false
            )
        )
    }

    override fun getItemCount() = items.size

    /**
     * Type 1 marks summary rows and selects item_loan_sum in onCreateViewHolder, and 0 selects
     * item_loan.
     */
    override fun getItemViewType(position: Int) = if (items[position].sum) 1 else 0

    override fun onBindViewHolder(holder: LoanViewHolder, position: Int) {
        val item = items[position]

        holder.itemView.findViewById<MaterialTextView>(R.id.date).text = item.date
        // With HALF_UP, Money.of rounds extra precision to the currency's scale, so 12.345 in a
        // two-decimal currency prints as 12.35 instead of failing.
        holder.itemView.findViewById<MaterialTextView>(R.id.interest).text = formatter.print(
            Money.of(
                currencyUnit,
                item.interest,
                RoundingMode.HALF_UP
            )
        )
        holder.itemView.findViewById<MaterialTextView>(R.id.principal).text = formatter.print(
            Money.of(
                currencyUnit,
                item.principal,
                RoundingMode.HALF_UP
            )
        )
        holder.itemView.findViewById<MaterialTextView>(R.id.balance).text = formatter.print(
            Money.of(
                currencyUnit,
                item.balance,
                RoundingMode.HALF_UP
            )
        )
    }

    inner class LoanViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView)
}
