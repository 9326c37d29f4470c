package com.pelsanex.loancalculator.model

/** One row of the amortization schedule: a month's payment, or with [sum] the totals of a year. */
data class AmortizationScheduleItem(
    val date: String,
    val interest: Double,
    val principal: Double,
    val balance: Double,
    val sum: Boolean = false
)
