/*
 * A custom view that draws one vertical bar per daily record, showing its completion percentage.
 * setData stores the records in reverse order and requests a redraw. onDraw divides the width into
 * equal bars separated by gaps, and for each bar it draws a grey track, a fill proportional to the
 * percentage, a percentage label above the fill and a day label at the bottom. An empty list
 * produces a centred placeholder message instead.
 */
package com.calvania.Tracker.ui

import android.content.Context
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.graphics.RectF
import android.util.AttributeSet
import android.view.View
import androidx.core.content.ContextCompat
import com.calvania.Tracker.R
import com.calvania.Tracker.data.DailyRecord

class StatsBarGraphView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : View(context, attrs, defStyleAttr) {

    private var records: List<DailyRecord> = emptyList()

    private val barPaint = Paint(Paint.ANTI_ALIAS_FLAG).apply {
        color = ContextCompat.getColor(context, R.color.mint_green)
    }

    private val bgPaint = Paint(Paint.ANTI_ALIAS_FLAG).apply {
        color = Color.parseColor("#2A2A2A")
    }

    private val textPaint = Paint(Paint.ANTI_ALIAS_FLAG).apply {
        color = Color.parseColor("#888888")
        textSize = 30f
        textAlign = Paint.Align.CENTER
    }

    private val percentPaint = Paint(Paint.ANTI_ALIAS_FLAG).apply {
        color = Color.parseColor("#EFEFEF")
        textSize = 28f
        textAlign = Paint.Align.CENTER
    }

    fun setData(newRecords: List<DailyRecord>) {
        // The list is reversed, so the first record passed in is drawn as the rightmost bar.
        this.records = newRecords.reversed()
        invalidate()
    }

    override fun onDraw(canvas: Canvas) {
        super.onDraw(canvas)

        if (records.isEmpty()) {
            // textAlign is CENTER, so x is the middle of the text, while y is the text baseline.
            canvas.drawText("No records available yet", width / 2f, height / 2f, textPaint)
            return
        }

        val count = records.size
        val horizontalPadding = 24f
        val totalWidth = width.toFloat()
        val verticalPadding = 80f
        // graphHeight is the bottom edge of every bar, and the 80px below it are reserved for the
        // day labels.
        val graphHeight = height.toFloat() - verticalPadding

        // count bars need count+1 gaps: with a width of 700 and 7 records, (700 - 8*24)/7 is about
        // 72.6 per bar.
        val barWidth = (totalWidth - (count + 1) * horizontalPadding) / count

        for (i in 0 until count) {
            val record = records[i]
            // With a bar width of 72.6, bar 0 starts at 24 and bar 1 starts at 24 + 96.6 = 120.6.
            val left = horizontalPadding + i * (barWidth + horizontalPadding)
            val right = left + barWidth

            // Draw background track
            val trackRect = RectF(left, 50f, right, graphHeight)
            // The track runs from y=50 down to graphHeight, which leaves room above it for the
            // percentage label at 100%.
            canvas.drawRoundRect(trackRect, 12f, 12f, bgPaint)

            // Draw percentage filling bar
            val percent = record.completionPercent
            // A 100% record fills the whole track: with a height of 400, graphHeight is 320 and
            // the span is 270, so 60% gives a fill of 162 whose top is at 158.
            val filledHeight = (graphHeight - 50f) * (percent / 100f)
            val barRect = RectF(left, graphHeight - filledHeight, right, graphHeight)
            // At 0% the fill rectangle has no height, so it is skipped and only the track shows.
            if (percent > 0) {
                canvas.drawRoundRect(barRect, 12f, 12f, barPaint)
            }

            // Draw percentage text label
            canvas.drawText("$percent%", (left + right) / 2f, (graphHeight - filledHeight) - 12f, percentPaint)

            // Draw day name label at the bottom
            canvas.drawText(record.dayLabel, (left + right) / 2f, height.toFloat() - 20f, textPaint)
        }
    }
}
