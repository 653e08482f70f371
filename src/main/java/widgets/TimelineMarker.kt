/*
 * Draws a stroked right-pointing chevron, centred and sized from the view's shorter side, in the
 * warning timeline colour with round caps, two density-independent pixels wide.
 */
package widgets

import android.content.Context
import android.graphics.Canvas
import android.graphics.Paint
import android.graphics.Path
import android.view.View
import androidx.core.content.ContextCompat
import uk.gov.selrara.weather.android.R

/** The arrow drawn between the From and To columns of a warning's time line. */
class TimelineMarker(context: Context) : View(context) {

    private val paint = Paint(Paint.ANTI_ALIAS_FLAG).apply {
        color = ContextCompat.getColor(context, R.color.warning_timeline_text)
        style = Paint.Style.STROKE
        strokeWidth = 2 * resources.displayMetrics.density
        strokeCap = Paint.Cap.ROUND
    }
    private val arrow = Path()

    override fun onDraw(canvas: Canvas) {
        super.onDraw(canvas)
        val cx = width / 2f
        val cy = height / 2f
        // For a 60 by 30 view half is 5, so the path runs through (27.5, 10), (32.5, 15) and
        // (27.5, 20).
        val half = minOf(width, height) / 6f
        // The Path field is reused on each draw, so it is cleared before the new points go in.
        arrow.reset()
        arrow.moveTo(cx - half / 2, cy - half)
        arrow.lineTo(cx + half / 2, cy)
        arrow.lineTo(cx - half / 2, cy + half)
        canvas.drawPath(arrow, paint)
    }
}
