/*
 * Rotates an image to one of sixteen compass point codes, and hides it when the direction is null.
 */
package uk.gov.selrara.weather.android.ui.forecast

import android.content.Context
import android.text.TextUtils
import android.util.AttributeSet
import androidx.appcompat.widget.AppCompatImageView
import androidx.collection.SimpleArrayMap

class ForecastWindDirectionView(
        context: Context?, attrs: AttributeSet?) : AppCompatImageView(context!!, attrs) {

    private var direction: String? = null

    private val isValid: Boolean
        get() = direction != null && rotationsByDirection.containsKey(direction!!)

    private fun applyRotation() {
        if (isValid) {
            rotation = rotationsByDirection[direction!!]!!.toFloat()
        }
    }

    fun setDirection(dir: String?) {
        if (dir == null) {
            // INVISIBLE keeps the view's space in the layout.
            visibility = INVISIBLE
        } else {
            if (visibility != VISIBLE) visibility = VISIBLE
            // An unchanged code skips the rotation; an unknown code is stored but leaves the
            // rotation as it was.
            if (!TextUtils.equals(this.direction, dir)) {
                this.direction = dir
                applyRotation()
            }
        }
    }

    companion object {
        /**
         * Each put reads size() before adding, so angles rise by 22.5 in insertion order: S is 0,
         * W is 90, N is 180 and SSE is 337.5.
         */
        private val rotationsByDirection: SimpleArrayMap<String, Float> = SimpleArrayMap<String, Float>(16)
            .apply {
                put("S", size() * 22.5f)
                put("SSW", size() * 22.5f)
                put("SW", size() * 22.5f)
                put("WSW", size() * 22.5f)
                put("W", size() * 22.5f)
                put("WNW", size() * 22.5f)
                put("NW", size() * 22.5f)
                put("NNW", size() * 22.5f)

                put("N", size() * 22.5f)
                put("NNE", size() * 22.5f)
                put("NE", size() * 22.5f)
                put("ENE", size() * 22.5f)
                put("E", size() * 22.5f)
                put("ESE", size() * 22.5f)
                put("SE", size() * 22.5f)
                put("SSE", size() * 22.5f)
            }
    }
}
