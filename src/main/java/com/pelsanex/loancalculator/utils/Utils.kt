/*
 * Helpers for one-decimal float text and stepped Double ranges.
 */
package com.pelsanex.loancalculator.utils

import java.text.DecimalFormat

fun Float.toDecimalString(): String {
    // Dropping spaces and turning commas into dots fixes the separator, so "3,5" from a comma
    // locale becomes "3.5".
    return DecimalFormat("#0.0").format(this).replace(" ", "").replace(",", ".")
}

fun ClosedRange<Double>.step(step: Double): Iterable<Double> {
    require(start.isFinite())
    require(endInclusive.isFinite())
    require(step > 0.0) { "Step must be positive, was: $step." }
    val sequence = generateSequence(start) { previous ->
        if (previous == Double.POSITIVE_INFINITY) return@generateSequence null
        val next = previous + step
        // Generation stops at the first value past endInclusive, so 0.0..1.0 with step 0.4 yields
        // 0.0, 0.4 and 0.8.
        if (next > endInclusive) null else next
    }
    return sequence.asIterable()
}
