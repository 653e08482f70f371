/*
 * Lists nearby beaches, each row showing a name and a formatted distance, and hands a tapped beach
 * to onBeachSelected. Assigning nearbyBeaches rebuilds the rows at once. With more than three
 * beaches and showAll false, only the first three appear, followed by a show-more row. Tapping
 * that row sets showAll and rebuilds the list with every beach; showAll then stays true for any
 * later list.
 */
package uk.gov.selrara.weather.android.ui.forecast

import uk.gov.selrara.weather.android.databinding.ViewNearbyBeachesBinding
import uk.gov.selrara.weather.android.databinding.ItemNearbyBeachBinding
import uk.gov.selrara.weather.android.databinding.ItemShowMoreBeachesBinding
import utils.TemperatureFormatter
import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.widget.FrameLayout
import uk.gov.selrara.weather.android.R
import uk.gov.selrara.weather.android.model.NearbyLocation

class NearbyBeachesView (context: Context, attributes: AttributeSet?) : FrameLayout(context, attributes) {

    private val binding = ViewNearbyBeachesBinding.inflate(LayoutInflater.from(context))
    private var showAll: Boolean = false
    /**
     * Read at tap time, so a listener set after the rows exist still receives the taps.
     */
    var onBeachSelected: ((NearbyLocation) -> Unit)? = null

    var nearbyBeaches: List<NearbyLocation> = emptyList()
        set(value) {
            field = value
            updateList()
        }

    init {
        addView(binding.root)
        binding.expandableView.expanded = false
    }

    private fun updateList() {
        // Clears the old rows first, so every rebuild starts from an empty list.
        binding.beachesList.removeAllViews()
        // With five beaches, slice(0..2) keeps three and a show-more row follows; with exactly
        // three, all show and no extra row is added.
        val hideTooManyBeaches = !showAll && nearbyBeaches.size > 3
        val beaches = if (hideTooManyBeaches) nearbyBeaches.slice(0..2) else nearbyBeaches

        beaches.forEach { beach ->
            val beachBinding = ItemNearbyBeachBinding.inflate(LayoutInflater.from(context))

            // TemperatureFormatter formats the distance, and the same text feeds both the visible
            // label and the content description.
            val distanceText = TemperatureFormatter.convertDistance(beach.distance)

            beachBinding.root.text = resources.getString(R.string.beaches_list, beach.name, distanceText)
            beachBinding.root.contentDescription = resources.getString(R.string.beaches_list_desc, beach.name, distanceText)


            beachBinding.root.setOnClickListener {
                onBeachSelected?.invoke(beach)
            }

            binding.beachesList.addView(beachBinding.root)
        }

        if (hideTooManyBeaches) {
            val showAllBinding = ItemShowMoreBeachesBinding.inflate(LayoutInflater.from(context))
            binding.beachesList.addView(showAllBinding.root)
            // The rebuild runs with showAll true, so the show-more row is not added again.
            showAllBinding.root.setOnClickListener {
                showAll = true
                updateList()
            }
        }
    }

}
