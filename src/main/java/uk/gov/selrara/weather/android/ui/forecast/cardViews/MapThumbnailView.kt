/*
 * Card that shows a map preview under a titled header that has no key button. bind sets the title,
 * hides the key, routes taps on the map container to the controller's showMapThumbnail, and tints
 * the image with the map_gradient colour.
 */
package uk.gov.selrara.weather.android.ui.forecast.cardViews

import controller.ForecastView
import uk.gov.selrara.weather.android.databinding.MapThumbnailBinding
import android.content.Context
import android.graphics.PorterDuff
import android.graphics.PorterDuffColorFilter
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import androidx.cardview.widget.CardView
import uk.gov.selrara.weather.android.R

class MapThumbnailView(context: Context, attrs: AttributeSet?) : CardView(context, attrs) {

    val binding: MapThumbnailBinding =
        MapThumbnailBinding.inflate(LayoutInflater.from(context))

    init {
        addView(binding.root)
    }

    fun bind(mController: ForecastView) {
        binding.header.title.text = context.getString(R.string.map_title)
        binding.header.keyButton.visibility = View.GONE
        binding.mapContainer.setOnClickListener { view -> mController.showMapThumbnail() }
        // SRC_ATOP paints the colour only over the image's drawn pixels and keeps their alpha, so
        // transparent areas stay clear.
        binding.mapImage.setColorFilter(
            PorterDuffColorFilter(
                resources.getColor(R.color.map_gradient, context.theme),
                PorterDuff.Mode.SRC_ATOP
            )
        )
    }

    /**
     * Takes an Android visibility constant such as View.VISIBLE or View.GONE.
     */
    fun setMapThumbnailVisibility(visible: Int) {
        visibility = visible
    }
}
