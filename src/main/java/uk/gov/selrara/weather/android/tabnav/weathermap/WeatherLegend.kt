/*
 * A colour legend view for a map layer. setMapLayer reads a typed-array config resource for the
 * layer and sets the title. It then rebuilds rows of text labels and colour indicator bars, plus a
 * description row for the rainfall forecast layer only. Each item's width comes from the row's
 * current measured width, so the rows need to be laid out before setMapLayer runs. resolveStyle
 * picks label and description styles, an info button opens WeatherLegendInfoActivity, and a font
 * scale above 1 makes the constructor show the switcher's second child.
 */
package uk.gov.selrara.weather.android.tabnav.weathermap

import android.app.Activity
import android.content.Context
import android.content.res.TypedArray
import android.graphics.drawable.ShapeDrawable
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.widget.LinearLayout
import android.widget.TextView
import android.widget.ViewSwitcher
import androidx.constraintlayout.widget.ConstraintLayout
import kotlin.math.roundToInt
import uk.gov.selrara.imaging.sdk.android.library.model.MapLayerType
import uk.gov.selrara.weather.android.R

class WeatherLegend : ConstraintLayout {
    private var viewSwitcher: ViewSwitcher? = null
    private var titleView: TextView? = null
    private var labelsLayout: LinearLayout? = null
    private var indicatorsLayout: LinearLayout? = null
    private var descriptionsLayout: LinearLayout? = null

    private var infoButton: LinearLayout? = null

    /**
     * These widths are computed in setMapLayer and read by addLabels, addIndicators and
     * addDescriptions, so those methods depend on setMapLayer having run first.
     */
    private var labelWidth = 0
    private var indicatorCount = 0
    private var indicatorWidth = 0

    constructor(context: Context, attrs: AttributeSet?) : super(context, attrs) {
        val view =
            LayoutInflater.from(getContext()).inflate(R.layout.weather_legend, this, true)

        viewSwitcher = view.findViewById(R.id.legend_view_switcher)
        titleView = view.findViewById(R.id.legend_title)
        labelsLayout = view.findViewById(R.id.legend_labels)
        indicatorsLayout = view.findViewById(R.id.legend_indicators)
        descriptionsLayout = view.findViewById(R.id.legend_descriptions)
        infoButton = view.findViewById(R.id.legend_info_button)
        // A missing configuration counts as font scale 0, which keeps the first child.
        if ((context.resources?.configuration?.fontScale ?: 0f) > 1) {
            viewSwitcher?.displayedChild = 1
        }
    }

    private fun openLegendInfo(view: View) {
        // The view's context must be an Activity, or this cast throws.
        WeatherLegendInfoActivity.launch(context as Activity)
    }

    fun setMapLayer(mapLayerType: MapLayerType, isDetailed: Boolean) {
        visibility = if (mapLayerType.hasLegend()) VISIBLE else GONE

        if (!mapLayerType.hasLegend()) {
            return
        }

        // setup the contentDescription based on whether the detailed legend is shown
        infoButton?.contentDescription = context.getString(
            if (isDetailed) R.string.legend_forecast_info else R.string.legend_observations_info
        )

        //Open legend info page
        infoButton?.setOnClickListener {
            openLegendInfo(it)
        }

        // Entries by index: 0 title, 1 labels, 2 label styles, 3 indicators, 4 optional detailed
        // indicators, 5 descriptions, 6 description styles.
        val legendConfig = resources.obtainTypedArray(mapLayerType.legendConfig)

        titleView!!.text = legendConfig.getString(0)
        labelsLayout!!.removeAllViews()
        indicatorsLayout!!.removeAllViews()
        descriptionsLayout!!.removeAllViews()

        val divider = ShapeDrawable()
        // A transparent spacer 4 dp wide, truncated to whole pixels; at density 2.625 it is 10 px.
        divider.intrinsicWidth = (4 * context.resources.displayMetrics.density).toInt()
        divider.alpha = 0
        labelsLayout!!.dividerDrawable = divider
        labelsLayout!!.showDividers = LinearLayout.SHOW_DIVIDER_MIDDLE
        indicatorsLayout!!.dividerDrawable = divider
        indicatorsLayout!!.showDividers = LinearLayout.SHOW_DIVIDER_MIDDLE

        val labelsId = legendConfig.getResourceId(1, -1)
        val labelsStylesId = legendConfig.getResourceId(2, -1)
        // The detailed view uses entry 4 only if the config has it; otherwise it uses entry 3.
        var indicatorsId = legendConfig.getResourceId(if (isDetailed && legendConfig.hasValue(4)) 4 else 3, -1)

        val labels = context.resources.getStringArray(labelsId)
        val labelsStyles = context.resources.obtainTypedArray(labelsStylesId)

        // If entry 4 exists but is not a resource reference, it falls back to the standard
        // indicators in entry 3.
        if (isDetailed && indicatorsId == -1) {
            indicatorsId = legendConfig.getResourceId(3, -1)
        }

        val indicators = context.resources.obtainTypedArray(indicatorsId)

        // The row width minus its gaps is split evenly; e.g. 1000 px with 10 px dividers and 5
        // labels gives (1000 - 40) / 5 = 192 px each.
        labelWidth =
            (labelsLayout!!.width - divider.intrinsicWidth * (labels.size - 1)) / labels.size
        indicatorCount = indicators.length()
        indicatorWidth =
            (indicatorsLayout!!.width - divider.intrinsicWidth * (indicatorCount - 1)) / indicatorCount

        addLabels(labels, labelsStyles)
        addIndicators(indicators)
        labelsStyles.recycle()
        indicators.recycle()
        // Only the rainfall forecast layer has a description row, read from entries 5 and 6.
        if (mapLayerType === MapLayerType.RAINFALL_FORECAST) {
            val descriptionsId = legendConfig.getResourceId(5, -1)
            val descriptionsStylesId = legendConfig.getResourceId(6, -1)

            val descriptions = context.resources.getStringArray(descriptionsId)
            val descriptionStyles = resources.obtainTypedArray(descriptionsStylesId)
            addDescriptions(descriptions, descriptionStyles)
            descriptionStyles.recycle()
        }
        legendConfig.recycle()
    }

    fun addLabels(labels: Array<String?>, labelStyles: TypedArray) {
        val layoutParams = LinearLayout.LayoutParams(labelWidth, LinearLayout.LayoutParams.WRAP_CONTENT)
        for (i in labels.indices) {
            // Each label is a new TextView built with its own style resource; all labels share one
            // LayoutParams object.
            val textViewStyle = resolveStyle(labelStyles, labels.size, R.style.optimal_text_style, i)
            val labelTextView = TextView(context, null, 0, textViewStyle)
            labelTextView.layoutParams = layoutParams
            labelTextView.text = labels[i]
            labelsLayout!!.addView(labelTextView)
        }
    }

    fun addIndicators(indicators: TypedArray) {
        val layoutParams = LinearLayout.LayoutParams(
            indicatorWidth,
            (5 * context.resources.displayMetrics.density).roundToInt()
        )
        for (i in 0 until indicators.length()) {
            val indicator = View(context)
            indicator.layoutParams = layoutParams
            indicator.background = indicators.getDrawable(i)
            indicatorsLayout!!.addView(indicator)
        }
    }

    fun addDescriptions(descriptions: Array<String?>, descriptionStyles: TypedArray) {
        // space taken by the "|" separators
        val separatorsWidth = (descriptions.count { it == "|" } * context.resources.displayMetrics.density).toInt().toFloat()
        // One spacer unit is the width per indicator, so description widths line up with the bars
        // above.
        val spacerWidth = ((descriptionsLayout!!.width - separatorsWidth) / indicatorCount).roundToInt()

        for (i in descriptions.indices) {
            // Items 1, 3 and 5 span 1, 3 and 4 indicator widths and all other items are 1 dp wide;
            // e.g. 800 px, 2 separators at density 2 and 8 indicators give (800 - 4) / 8 = 99.5,
            // rounded to 100, so item 3 is 300 px and item 5 is 400 px.
            var itemWidth = context.resources.displayMetrics.density.toInt()
            if (i == 1) {
                itemWidth = spacerWidth
            } else if (i == 3) {
                itemWidth = spacerWidth * 3
            } else if (i == 5) {
                itemWidth = spacerWidth * 4
            }
            val layoutParams = LayoutParams(itemWidth, LayoutParams.WRAP_CONTENT)
            val textViewStyle = resolveStyle(descriptionStyles, descriptions.size, R.style.optimal_description_text_style, i)
            val descriptionText = TextView(context, null, 0, textViewStyle)
            descriptionText.layoutParams = layoutParams
            descriptionText.text = descriptions[i]
            descriptionsLayout!!.addView(descriptionText)
        }
    }

    /**
     * Uses a style per item when the counts match or several are given, one shared style when only
     * one is given, otherwise the default.
     */
    fun resolveStyle(stylesArray: TypedArray, itemCount: Int, defaultStyle: Int, currentItem: Int): Int {
        // With 5 items: 5 styles give item i style i, 3 styles give items 3 and 4 style 2, 1 style
        // is shared by all, and 0 styles means the default.
        return when {
            stylesArray.length() == itemCount -> stylesArray.getResourceId(currentItem, defaultStyle)
            // Each item takes its own style; items past the last style take the last style.
            stylesArray.length() > 1 -> stylesArray.getResourceId(minOf(currentItem, stylesArray.length()-1), defaultStyle)
            stylesArray.length() == 1 -> stylesArray.getResourceId(0, defaultStyle)
            else -> defaultStyle
        }
    }
}
