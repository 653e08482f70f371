/*
 * Shows a pollution level for a named location. launch packs the level, day, location name and a
 * MetLocation into intent extras, and onCreate reads them back to fill the title, the level, the
 * description and the map. The name is kept in a field because the button's click handler later
 * builds a map URI from it. Any extra may be absent: a missing name hides the title, and a missing
 * level falls back to the "none" description.
 */
package uk.gov.selrara.weather.android.controllers.forecast.indicatorInfo.pollution

import uk.gov.selrara.weather.android.databinding.PollutionInfoBinding

import utils.AccessibilityUtils

import android.app.Activity
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.text.TextUtils
import android.view.View

import java.util.Locale

import base.BaseActivity

import uk.gov.selrara.weather.android.SelraRaApplication
import uk.gov.selrara.weather.android.R
import uk.gov.selrara.weather.android.model.MetLocation

class PollutionInfoActivity : BaseActivity() {

    private var locationName: String? = null
    private var binding: PollutionInfoBinding? = null

    /**
     * Places locationName in the map URI format resource and starts ACTION_VIEW only when
     * AccessibilityUtils.canHandleIntent returns true; otherwise the tap does nothing.
     */
    private fun openMap() {
        val mapUri = String.format(getString(R.string.pollution_info_map_uri), locationName)
        val intent = Intent(Intent.ACTION_VIEW, Uri.parse(mapUri))
        if (AccessibilityUtils.canHandleIntent(this, intent)) {
            startActivity(intent)
        }
    }

    /**
     * The match ignores case, but the output keeps the caller's text: "very high" yields "very
     * high" plus the suffix resource. Any other value, including null, yields only the "none"
     * resource.
     */
    private fun formatLevel(level: String?): String {
        when (level?.uppercase(Locale.ROOT)) {
            "LOW", "HIGH", "MODERATE", "VERY HIGH" -> return String.format(
                "%s %s",
                level,
                this.resources.getString(R.string.pollution_info_suffix)
            )
        }
        return String.format("%s", this.resources.getString(R.string.pollution_info_none))
    }

    /**
     * Returns null when there is no name, which makes onCreate hide the title. An empty or null
     * day is replaced by the lowercased "today" string before it goes into the format with the
     * name.
     */
    private fun formatTitle(locationName: String?, day: String?): String? {
        return locationName?.let {
            val formatString = resources.getString(R.string.pollution_location_text)
            val dayString = if (TextUtils.isEmpty(day)) {
                resources.getString(R.string.rh_today_text).lowercase(Locale.getDefault())
            } else {
                day
            }
            String.format(formatString, it, dayString)
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        SelraRaApplication.instance.component.inject(this)
        binding = PollutionInfoBinding.inflate(layoutInflater)

        binding?.let {
            setContentView(it.root)
            setSupportActionBar(it.toolbar)
            supportActionBar?.setDisplayHomeAsUpEnabled(true)
            supportActionBar?.title = null

            val extras = intent.extras
            locationName = extras?.getString(LOCATION_NAME_EXTRA)
            val level = extras?.getString(LEVEL_EXTRA)
            val day = extras?.getString(DAY_EXTRA)
            val location = extras?.getParcelable<MetLocation>(LOCATION_EXTRA)

            it.button.setOnClickListener { openMap() }

            val title = formatTitle(locationName, day)
            if (title != null) {
                it.titleText.text = title
            } else {
                it.titleText.visibility = View.INVISIBLE
            }
            it.levelText.text = level
            it.descriptionText.text = this.formatLevel(level)
            // Reads the texts back from the views after they are set, so the container's spoken
            // description is the level followed by the title.
            it.container.contentDescription = it.levelText.text.toString() + " " + it.titleText.text

            it.flipper.showNext()

            it.map.bind(location, null)
        }
    }

    /**
     * Keys shared by launch and onCreate; a mismatch goes unnoticed because a missing extra simply
     * reads as null.
     */
    companion object {
        private const val DAY_EXTRA = "pollution_day"
        private const val LOCATION_NAME_EXTRA = "pollution_location_name"
        private const val LOCATION_EXTRA = "met_location"
        private const val LEVEL_EXTRA = "pollution_level"

        @JvmStatic
        fun launch(
            activity: Activity,
            level: String?,
            day: String?,
            locationName: String?,
            location: MetLocation?
        ) {
            val intent = Intent(activity, PollutionInfoActivity::class.java)
            intent.putExtra(LEVEL_EXTRA, level)
            intent.putExtra(DAY_EXTRA, day)
            intent.putExtra(LOCATION_NAME_EXTRA, locationName)
            intent.putExtra(LOCATION_EXTRA, location)
            activity.startActivity(intent)
        }
    }
}
