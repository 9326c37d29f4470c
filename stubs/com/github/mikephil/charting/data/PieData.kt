// Stand-in for MPAndroidChart's pie data classes (PieData, PieDataSet, PieEntry): only what MainActivity calls.
package com.github.mikephil.charting.data

import android.content.Context
import android.graphics.Color
import androidx.core.content.ContextCompat

class PieEntry(val value: Float, val label: String)

class PieData(val dataSet: PieDataSet)

class PieDataSet(val entries: List<PieEntry>, label: String) {
    var colors = intArrayOf(Color.GRAY)
    var sliceSpace = 0f
    var isDrawValuesEnabled = true

    /** Takes colour resource ids and resolves them. */
    fun setColors(ids: IntArray, context: Context) {
        colors = ids.map { ContextCompat.getColor(context, it) }.toIntArray()
    }

    fun setDrawValues(enabled: Boolean) {
        isDrawValuesEnabled = enabled
    }
}
