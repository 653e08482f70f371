/*
 * A screen explaining the rainfall legend, opened through launch. onCreate injects the preferences
 * and picks the detailed or observation colour arrays from the stored layer and the
 * accessible-rainfall flag. It then fills the light, moderate and heavy blocks with rows built by
 * createLegendItem from parallel typed arrays at indices 0, 1–3 and 4–7. Each row gets a spoken
 * description combining its colour, range and block name, and the typed arrays are recycled in a
 * finally block.
 */
package uk.gov.selrara.weather.android.tabnav.weathermap

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.graphics.drawable.Drawable
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.TextView
import base.BaseActivity
import uk.gov.selrara.weather.android.databinding.LegendInfoBinding
import javax.inject.Inject
import preferences.PreferencesManager
import uk.gov.selrara.imaging.sdk.android.library.model.MapLayerType
import uk.gov.selrara.weather.android.SelraRaApplication
import uk.gov.selrara.weather.android.R

class WeatherLegendInfoActivity : BaseActivity() {

    companion object {
        fun launch(activity: Activity) {
            val intent = Intent(activity, WeatherLegendInfoActivity::class.java)
            activity.startActivity(intent)
        }
    }

    /**
     * Set in onCreate and read through !! or ?. afterwards.
     */
    private var binding: LegendInfoBinding? = null

    @JvmField
    @Inject
    var preferencesManager: PreferencesManager? = null

    /**
     * The row is inflated without attaching it to parent, so the caller must add it. In the spoken
     * text an en dash becomes " to ", so "1–4" is read as "1 to 4".
     */
    fun createLegendItem (
        context: Context,
        parent: ViewGroup,
        labelText: String,
        colorDrawable: Drawable?,
        colorDescription: String,
        blockName: String
    ): View {
        val itemView = LayoutInflater.from(context).inflate(
            R.layout.legend_info_item,
            parent,
            false
        )

        val legendItemLayout: LinearLayout = itemView.findViewById(R.id.legend_item_layout)
        legendItemLayout.contentDescription = getString(R.string.legend_item, colorDescription, labelText.replace("\u2013", " to "), blockName)

        val colorView: View = itemView.findViewById(R.id.legend_colour)
        colorView.background = colorDrawable

        val textView: TextView = itemView.findViewById(R.id.legend_label)
        textView.text = labelText

        return itemView
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // Injection must run before preferencesManager is read below.
        SelraRaApplication.instance.component.inject(this)

        binding = LegendInfoBinding.inflate(layoutInflater).apply {
            setContentView(root)
        }
        setSupportActionBar(binding!!.toolbar)
        supportActionBar?.setDisplayHomeAsUpEnabled(true)
        supportActionBar?.title = null

        // A null preferencesManager makes both checks false, which selects the observations
        // legend.
        val isRainFallForecast = preferencesManager?.mapLayerType == MapLayerType.RAINFALL_FORECAST
        val isRainfallObservations = preferencesManager?.mapLayerType == MapLayerType.RAINFALL_OBSERVATIONS
        // The detailed legend applies only to the two rainfall layers and only when the accessible
        // rainfall colours are on.
        val isDetailed = preferencesManager?.isAccessibleRainfallEnabled() == true && (isRainFallForecast || isRainfallObservations)
        binding?.legendTitle?.text = if (isDetailed) getString(R.string.legend_forecast_info) else getString(R.string.legend_observations_info)

        val colourList = if (isDetailed) R.array.legend_forecast_colours else R.array.legend_observations_colours
        // The colour, description and precipitation arrays must each hold entries 0 to 7; a
        // missing string fails its !! and an index out of range throws.
        val colourValues = resources.obtainTypedArray(colourList)

        val colourDescId = if (isDetailed) R.array.legend_forecast_colour_description else R.array.legend_observations_colour_description
        val colorDescriptionValues = resources.obtainTypedArray(colourDescId)

        val precipitationDescId = R.array.legend_precipitation_summary
        val precipitationValues = resources.obtainTypedArray(precipitationDescId)

        // The finally block recycles all three arrays even when a lookup throws partway through.
        try {
            // light block: first entry
            binding?.legendLightBlock?.apply {
                val label = precipitationValues.getString(0)!!
                val color = colourValues.getDrawable(0)
                val colorDesc = colorDescriptionValues.getString(0)!!
                // The activity is the inflation context and the block layout is the parent.
                addView(createLegendItem(this@WeatherLegendInfoActivity, this, label, color, colorDesc, "light"))
            }

            // moderate block: entries 1 to 3
            binding?.legendModerateBlock?.apply {
                for (i in 1..3) {
                    val label = precipitationValues.getString(i)!!
                    val color = colourValues.getDrawable(i)
                    val colorDesc = colorDescriptionValues.getString(i)!!

                    addView(createLegendItem(this@WeatherLegendInfoActivity, this, label, color, colorDesc, "moderate"))
                }
            }

            // heavy block: entries 4 to 7
            binding?.legendHeavyBlock?.apply {
                for (i in 4..7) {
                    val label = precipitationValues.getString(i)!!
                    val color = colourValues.getDrawable(i)
                    val colorDesc = colorDescriptionValues.getString(i)!!

                    addView(createLegendItem(this@WeatherLegendInfoActivity, this, label, color, colorDesc, "heavy"))
                }
            }
        } finally {
            precipitationValues.recycle()
            colourValues.recycle()
            colorDescriptionValues.recycle()
        }
    }
}
