/*
 * Draws text with an outline. When the stroke width is positive, onDraw paints the text twice:
 * first as a stroke in the stroke colour, then filled in the normal text colour on top of it.
 */
package uk.gov.selrara.weather.android.ui.common

import android.content.Context
import android.graphics.Canvas
import android.graphics.Paint
import android.util.AttributeSet
import androidx.appcompat.widget.AppCompatTextView
import uk.gov.selrara.weather.android.R
import utils.ViewUtils

class StrokedTextView(context: Context, attrs: AttributeSet?) : AppCompatTextView(context, attrs) {

  private var strokeColor: Int = 0
  private var strokeWidth: Float = 0f

  init {
    if (attrs != null) {
      val array = context.obtainStyledAttributes(attrs, R.styleable.StrokedTextView)
      strokeColor = array.getColor(0, currentTextColor)
      strokeWidth = array.getFloat(1, 0f)
      array.recycle()
    } else {
      strokeColor = currentTextColor
      strokeWidth = 0f
    }
    // The attribute value is passed through ViewUtils.spToPx. A missing attribute, or no attrs at
    // all, leaves the width at 0, which turns the outline off.
    strokeWidth = ViewUtils.spToPx(strokeWidth, context)
  }

  override fun onDraw(canvas: Canvas) {

    if (strokeWidth > 0f) {

      val restoreTextColor = currentTextColor

      paint.apply {
        isAntiAlias = true
        style = Paint.Style.STROKE
        strokeWidth = this@StrokedTextView.strokeWidth
      }

      // Draw text stroke.
      setTextColor(strokeColor)
      super.onDraw(canvas)

      paint.apply {
        style = Paint.Style.FILL
      }
      // Restoring the saved colour keeps currentTextColor as the fill colour, so the next draw
      // saves the right value again.
      setTextColor(restoreTextColor)

      // Draw actual text.
      super.onDraw(canvas)

    } else {
      super.onDraw(canvas)
    }
  }

  companion object
}
