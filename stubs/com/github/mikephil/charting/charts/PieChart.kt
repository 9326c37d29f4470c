// Stand-in for MPAndroidChart's PieChart: draws its data set's slices, in proportion to the values, in the set's colours.
package com.github.mikephil.charting.charts

import android.content.Context
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.graphics.RectF
import android.util.AttributeSet
import android.view.View
import com.github.mikephil.charting.data.PieData
import kotlin.math.cos
import kotlin.math.min
import kotlin.math.sin

/**
 * This stub never draws its description or legend, each of which holds only an isEnabled flag;
 * MPAndroidChart's PieChart draws both when they are enabled.
 */
class PieChart(context: Context, attrs: AttributeSet? = null) : View(context, attrs) {
    class Component { var isEnabled = true }

    val description = Component()
    val legend = Component()
    var centerTextRadiusPercent = 100f
    var isDrawHoleEnabled = true
    var data: PieData? = null
    private val paint = Paint(Paint.ANTI_ALIAS_FLAG)
    private val text = Paint(Paint.ANTI_ALIAS_FLAG).apply {
        color = Color.WHITE
        textAlign = Paint.Align.CENTER
        textSize = 12 * resources.displayMetrics.scaledDensity
    }

    override fun onDraw(canvas: Canvas) {
        val set = data?.dataSet ?: return
        val total = set.entries.sumOf { it.value.toDouble() }.toFloat()
        val r = min(width, height) / 2f
        val oval = RectF(width / 2f - r, height / 2f - r, width / 2f + r, height / 2f + r)
        var start = -90f
        set.entries.forEachIndexed { i, e ->
            val sweep = e.value / total * 360
            paint.style = Paint.Style.FILL
            paint.color = set.colors[i % set.colors.size]
            canvas.drawArc(oval, start, sweep, true, paint)
            // The slice space is a white outline between slices.
            paint.style = Paint.Style.STROKE
            paint.strokeWidth = set.sliceSpace * resources.displayMetrics.density
            paint.color = Color.WHITE
            if (set.sliceSpace > 0) canvas.drawArc(oval, start, sweep, true, paint)
            val mid = Math.toRadians((start + sweep / 2).toDouble())
            canvas.drawText(if (set.isDrawValuesEnabled) "${e.label} ${e.value}" else e.label,
                oval.centerX() + cos(mid).toFloat() * r * 0.6f, oval.centerY() + sin(mid).toFloat() * r * 0.6f, text)
            start += sweep
        }
        paint.style = Paint.Style.FILL
        if (isDrawHoleEnabled) canvas.drawCircle(oval.centerX(), oval.centerY(), r / 2, paint)
    }
}
