/*
 * Draws a bar chart of distance per RunReportBucket, with five horizontal grid lines labelled in
 * kilometres and one equal-width slot per bucket. setData stores the buckets, rebuilds the
 * accessibility text and requests a redraw. onDraw scales every bar against the largest distance,
 * and bars equal to that maximum get the highlight paint. When there are many buckets, only some
 * x-axis labels are drawn to avoid overlap.
 */
package com.norlezo.app.ui.statistics

import android.content.Context
import android.graphics.Canvas
import android.graphics.Paint
import android.util.AttributeSet
import android.util.TypedValue
import android.view.View
import androidx.core.content.ContextCompat
import com.norlezo.app.R
import com.norlezo.app.util.RunReportBucket
import java.util.Locale
import kotlin.math.max

/** 统计页柱状图：按分组显示里程，最高的柱子高亮。 */
class RunBarChartView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : View(context, attrs, defStyleAttr) {

    private val density = resources.displayMetrics.density
    private val textPaint = Paint(Paint.ANTI_ALIAS_FLAG).apply {
        color = ContextCompat.getColor(context, R.color.colorTextSecondary)
        textSize = sp(11f)
    }
    private val gridPaint = Paint(Paint.ANTI_ALIAS_FLAG).apply {
        color = ContextCompat.getColor(context, R.color.colorSurfaceRaised)
        strokeWidth = density
    }
    private val barPaint = Paint(Paint.ANTI_ALIAS_FLAG).apply {
        color = ContextCompat.getColor(context, R.color.colorAccent)
    }
    private val peakPaint = Paint(Paint.ANTI_ALIAS_FLAG).apply {
        color = ContextCompat.getColor(context, R.color.colorWarning)
    }
    private val emptyPaint = Paint(Paint.ANTI_ALIAS_FLAG).apply {
        color = ContextCompat.getColor(context, R.color.colorTextSecondary)
        textSize = sp(14f)
        textAlign = Paint.Align.CENTER
    }

    private var buckets: List<RunReportBucket> = emptyList()

    fun setData(value: List<RunReportBucket>) {
        buckets = value
        // Only buckets with at least one record are read out, e.g. "label12.50公里". If every bucket
        // is filtered out, the fixed no-data sentence is used.
        contentDescription = value
            .filter { it.recordCount > 0 }
            .joinToString("，") { "${it.label}${formatKm(it.distanceMeters)}公里" }
            .ifBlank { "当前筛选没有趋势数据" }
        invalidate()
    }

    override fun onDraw(canvas: Canvas) {
        super.onDraw(canvas)
        // The 48dp left margin holds the right-aligned axis labels, and the 34dp bottom margin
        // holds the bucket labels drawn 20dp below the baseline.
        val left = paddingLeft + density * 48f
        val right = width - paddingRight - density * 10f
        val top = paddingTop + density * 14f
        val bottom = height - paddingBottom - density * 34f
        val chartWidth = right - left
        val chartHeight = bottom - top
        if (chartWidth <= 0f || chartHeight <= 0f) return

        val maxMeters = buckets.maxOfOrNull { it.distanceMeters } ?: 0.0
        // Returning here also guarantees maxMeters > 0 for the divisions below.
        if (buckets.isEmpty() || maxMeters <= 0.0) {
            canvas.drawText("当前筛选没有里程数据", width / 2f, height / 2f, emptyPaint)
            return
        }

        textPaint.textAlign = Paint.Align.RIGHT
        // Draws grid lines at 0, 25, 50, 75 and 100% of the maximum. For a maximum of 8000 m, the
        // labels are 0.00, 2.00, 4.00, 6.00 and 8.00.
        for (i in 0..4) {
            val ratio = i / 4f
            val y = bottom - chartHeight * ratio
            canvas.drawLine(left, y, right, y, gridPaint)
            val km = (maxMeters / 1000.0) * ratio
            canvas.drawText(axisLabel(km), left - 7f * density, y + 4f * density, textPaint)
        }

        val slot = chartWidth / max(1, buckets.size)
        // The bar takes 58% of its slot and is centred in it, but it is never narrower than 2dp.
        val barWidth = (slot * 0.58f).coerceAtLeast(2f * density)
        buckets.forEachIndexed { index, bucket ->
            val x = left + slot * (index + 0.5f)
            val fraction = (bucket.distanceMeters / maxMeters).toFloat().coerceIn(0f, 1f)
            val barTop = bottom - chartHeight * fraction
            // Ties at the maximum all get the highlight colour.
            val paint = if (bucket.distanceMeters == maxMeters && maxMeters > 0.0) peakPaint else barPaint
            // Buckets with zero distance draw no bar but can still get a label.
            if (bucket.distanceMeters > 0.0) {
                canvas.drawRoundRect(
                    x - barWidth / 2f,
                    barTop,
                    x + barWidth / 2f,
                    bottom,
                    2f * density,
                    2f * density,
                    paint
                )
            }
            if (shouldDrawLabel(index, buckets.size)) {
                textPaint.textAlign = Paint.Align.CENTER
                canvas.drawText(bucket.label, x, bottom + 20f * density, textPaint)
            }
        }
    }

    /**
     * Up to 12 buckets get every label. For 13–24 buckets, the first, last and odd indices are
     * labelled. Above 24 buckets, the first and last are labelled plus every fifth (indices 4, 9,
     * 14…). For example, 20 buckets label indices 0, 1, 3, …, 17, 19.
     */
    private fun shouldDrawLabel(index: Int, count: Int): Boolean {
        if (count <= 12) return true
        if (index == 0 || index == count - 1) return true
        val step = if (count <= 24) 2 else 5
        return if (count <= 24) index % step == 1 else (index + 1) % step == 0
    }

    /**
     * Fewer decimals are used as values grow: 150 → "150", 12.3 → "12.3", 2.5 → "2.50".
     */
    private fun axisLabel(km: Double): String = when {
        km >= 100.0 -> String.format(Locale.getDefault(), "%.0f", km)
        km >= 10.0 -> String.format(Locale.getDefault(), "%.1f", km)
        else -> String.format(Locale.getDefault(), "%.2f", km)
    }

    private fun formatKm(meters: Double): String =
        String.format(Locale.getDefault(), "%.2f", meters / 1000.0)

    /**
     * Converts scaled-pixel sizes to pixels using the current display metrics, so text follows the
     * user's font scale.
     */
    private fun sp(value: Float): Float = TypedValue.applyDimension(
        TypedValue.COMPLEX_UNIT_SP,
        value,
        resources.displayMetrics
    )
}
