/*
 * Shows a markdown link to the mountain forecast for a site's mountain region, and hides itself
 * when the site has none. bind must run before a link can be clicked, since the click listener
 * reads the lateinit site and tracker fields. Each bind replaces those fields, so the listener
 * always reports the most recently bound site.
 */
package uk.gov.selrara.weather.android.ui.forecast

import analytics.AnalyticsTracker
import uk.gov.selrara.weather.android.databinding.ViewMountainSignPostBinding
import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.widget.FrameLayout
import uk.gov.selrara.weather.android.R
import uk.gov.selrara.weather.android.model.MetSite

class MountainSignPostView(context: Context, attributes: AttributeSet?) : FrameLayout(context, attributes) {

    private val binding = ViewMountainSignPostBinding.inflate(LayoutInflater.from(context))
    private lateinit var site: MetSite
    private lateinit var analytics: AnalyticsTracker

    init {
        addView(binding.root)
    }

    fun bind(site: MetSite, analytics: AnalyticsTracker) {
        // Collapses the view on every bind, so a rebind never keeps an earlier expansion.
        binding.expandableView.expanded = false
        this.site = site
        this.analytics = analytics

        val region = site.mountainRegion
        // Without a region the view is hidden, also when an earlier site showed it.
        if (region == null) {
            visibility = View.GONE
            return
        }

        // The string resource takes the region name and the site's mountain forecast web link as
        // its two arguments.
        val text = context.getString(R.string.forecast_mountain,
                region,
                site.links.mountainForecastWeb)
        binding.markdownView.markdown = text
        binding.markdownView.onLinkClickedListener = {
            this.analytics.trackMountainForecastLinkClicked(this.site.geohash, this.site.mountainRegion)
        }

        // Restores visibility after an earlier bind with no region had hidden the view.
        visibility = View.VISIBLE
    }

}
