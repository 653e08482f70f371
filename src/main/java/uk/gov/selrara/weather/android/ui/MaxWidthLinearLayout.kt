/*
 * Lays out children as a LinearLayout whose offered width is capped at 558 dp, converted to pixels
 * once at construction; the height spec is passed on unchanged.
 */
package uk.gov.selrara.weather.android.ui

import android.content.Context
import android.util.AttributeSet
import android.widget.LinearLayout
import kotlin.math.roundToInt

class MaxWidthLinearLayout(context: Context?, attrs: AttributeSet?) : LinearLayout(context, attrs) {
  private val maxWidth = (558 * resources.displayMetrics.density).roundToInt()
  override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
    // At density 2.0 the cap is 1116 px, so an offer of 1440 px becomes 1116 px with the same
    // mode, while an offer of 900 px passes unchanged.
    val maxWidthSpec = if (maxWidth < MeasureSpec.getSize(widthMeasureSpec)) {
      MeasureSpec.makeMeasureSpec(maxWidth, MeasureSpec.getMode(widthMeasureSpec))
    } else {
      widthMeasureSpec
    }
    super.onMeasure(maxWidthSpec, heightMeasureSpec)
  }

  companion object
}
