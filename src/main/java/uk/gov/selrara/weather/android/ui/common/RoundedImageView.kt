/*
 * Shows an image centre-cropped with rounded corners, built once at construction from two styled
 * attributes.
 */
package uk.gov.selrara.weather.android.ui.common

import android.content.Context
import android.content.res.Resources
import android.graphics.BitmapFactory
import android.util.AttributeSet
import android.widget.ImageView
import androidx.appcompat.widget.AppCompatImageView
import androidx.core.graphics.drawable.RoundedBitmapDrawableFactory
import uk.gov.selrara.weather.android.R

class RoundedImageView(context: Context, attrs: AttributeSet?): AppCompatImageView(context, attrs) {
  init {
    initAttributes(context, attrs)
  }

  private fun initAttributes(context: Context, attrs: AttributeSet?) {
    scaleType = ImageView.ScaleType.CENTER_CROP
    context.obtainStyledAttributes(attrs, R.styleable.RoundedImageView).run {
      val imageResId = getResourceId(1, 0)
      // Without an image attribute, no drawable is set and the radius goes unused. Otherwise the
      // resource is decoded to a bitmap and wrapped in a rounded drawable; for example, an 8 dp
      // radius on density 3.0 gives 24 px corners.
      val radius = getDimensionPixelSize(0, 0)
      if (imageResId != 0) {
        context.resources.applyCornerRadius(
          resId = imageResId,
          radius = radius.toFloat()
        )
      }
      recycle()
    }
  }

  private fun Resources.applyCornerRadius(resId: Int, radius: Float) {
    RoundedBitmapDrawableFactory.create(this, BitmapFactory.decodeResource(this, resId)).apply {
      cornerRadius = radius
      setImageDrawable(this)
    }
  }
}
