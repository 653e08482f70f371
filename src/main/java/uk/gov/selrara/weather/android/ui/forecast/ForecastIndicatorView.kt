/*
 * Shows a level from 0 to 4 as a row of bars and a text label, from either a number or a level
 * name. Both setIndicatorValue overloads map their input to selectedLevel. updateViews then gives
 * the first selectedLevel bars one shared active drawable, tinted from a colour array read from
 * styled attributes, and writes the level name into the label. describeLevel builds its sentence
 * from that label, so it reflects the last update.
 */
package uk.gov.selrara.weather.android.ui.forecast

import uk.gov.selrara.weather.android.databinding.IndicatorBinding
import android.content.Context
import android.graphics.drawable.GradientDrawable
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.widget.LinearLayout
import androidx.core.content.ContextCompat
import java.util.Locale
import uk.gov.selrara.weather.android.R

class ForecastIndicatorView(
        context: Context,
        attrs: AttributeSet?
) : LinearLayout(context, attrs) {

    private var selectedLevel: Int = 0
    private val inactiveDrawable: GradientDrawable?
    private val activeDrawable: GradientDrawable?
    private val indicatorViews: Array<View?> = arrayOfNulls(4)


    private var levelColors: IntArray? = null
    private val binding: IndicatorBinding =
            IndicatorBinding.inflate(LayoutInflater.from(context), this)

    init {
        inactiveDrawable = ContextCompat.getDrawable(context, R.drawable.indicator_inactive) as GradientDrawable?
        activeDrawable = ContextCompat.getDrawable(context, R.drawable.indicator_active) as GradientDrawable?

        for (i in 0 until binding.levelBars.childCount - 1) {
            indicatorViews[i] = binding.levelBars.getChildAt(i)
        }

        // Index 0 of the styleable is read as an integer array id; without it levelColors stays
        // null and colorForLevel gives 0.
        val array = getContext().obtainStyledAttributes(attrs, R.styleable.ForecastIndicatorView, 0, 0)
        val valuesResId: Int = try {
            array.getResourceId(0, 0)
        } finally {
            array.recycle()
        }
        if (valuesResId != 0) {
            levelColors = resources.getIntArray(valuesResId)
        }

    }

    private fun levelFromValue(value: Double): Int {
        // toInt truncates toward zero, so 3.9 counts as Low, 6.5 as Moderate and 9.99 as High.
        val asInt = value.toInt()
        if (asInt <= 0) {
            return 0 // no data
        } else if (asInt < 4) {
            return 1 // Low
        } else if (asInt < 7) {
            return 2 // Moderate
        } else if (asInt < 10) {
            return 3 // High
        } else {
            return 4 // Very High
        }
    }

    private fun levelFromName(levelName: String?): Int {
        // Upper-casing the input lets labels such as "Very high" from levelName map back to level
        // 4, in any device language. Any unknown or null name gives 0.
        when (levelName?.uppercase(Locale.ROOT)) {
            "LOW" -> return 1
            "MODERATE" -> return 2
            "HIGH" -> return 3
            "VERY HIGH" -> return 4
        }
        return 0
    }

    private fun levelName(stepValue: Int): String {
        when (stepValue) {
            1 -> return "Low"
            2 -> return "Moderate"
            3 -> return "High"
            4 -> return "Very high"
        }
        return "No data"
    }

    private fun colorForLevel(index: Int): Int {
        // Level n uses entry n - 1, so level 4 needs a fourth entry.
        return if (levelColors != null) levelColors!![index - 1] else 0
    }

    private fun updateViews() {
        val index = selectedLevel
        if (index != 0) {
            val levelColor = colorForLevel(index)
            activeDrawable!!.setColor(levelColor)

        }
        // Active bars share one drawable and so one colour: at level 3, bars 0 to 2 use the third
        // colour and bar 3 is inactive.
        indicatorViews.forEachIndexed { index, view ->
            val levelDrawable = if (index < selectedLevel) activeDrawable else inactiveDrawable
            view?.background = levelDrawable
            view?.invalidate()

        }
        binding.levelLabel.text = levelName(selectedLevel)
    }

    fun describeLevel(type: String): String {
        // With type "UV" this gives "No UV data" or, say, "UV levels are High".
        return if (getText() == "No data") {
            "No $type data"
        } else {
            "$type levels are ${getText()}"
        }
    }

    fun setIndicatorValue(value: Double) {
        selectedLevel = levelFromValue(value)
        updateViews()
    }

    fun getIndicatorLevel(): String? {
        return levelName(selectedLevel)
    }

    fun setIndicatorValue(level: String?) {
        selectedLevel = levelFromName(level)
        updateViews()
    }

    fun getText(): CharSequence? {
        return binding.levelLabel.getText()
    }

    fun reset() {
        selectedLevel = 0
        updateViews()
    }
}
