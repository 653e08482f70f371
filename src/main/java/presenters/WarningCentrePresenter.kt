/*
 * Shows a place's warnings as a row of tabs over one shared details area and reports each tab
 * change to the callbacks. attachLayout must run first, and it also wires the map and see-all
 * buttons. setWarnings stores the list that the tab listener indexes into, so tab positions and
 * list positions stay in step.
 */
package presenters

import android.app.Activity
import android.view.View
import com.google.android.material.tabs.TabLayout
import uk.gov.selrara.weather.android.R
import uk.gov.selrara.weather.android.databinding.WarningCentreBinding
import uk.gov.selrara.weather.android.model.warnings.Warning
import uk.gov.selrara.weather.android.model.warnings.WarningWithLocations
import utils.WarningIcons
import warningcentrecallbacks.WarningCentreCallbacks

/** The warning centre: a tab for each warning of a place over the details of the one selected. */
class WarningCentrePresenter(activity: Activity, private val callbacks: WarningCentreCallbacks) : BaseWarningPresenter(activity) {

    private var binding: WarningCentreBinding? = null
    /**
     * Indexed by tab position in tabListener, and replaced in setWarnings before the tabs are
     * rebuilt.
     */
    private var warnings: List<WarningWithLocations> = emptyList()

    private val tabListener = object : TabLayout.OnTabSelectedListener {
        override fun onTabSelected(tab: TabLayout.Tab) = callbacks.onWarningSelected(warnings[tab.position], tab.position)
        override fun onTabUnselected(tab: TabLayout.Tab) = Unit
        override fun onTabReselected(tab: TabLayout.Tab) = Unit
    }

    fun attachLayout(binding: WarningCentreBinding) {
        this.binding = binding
        details = binding.details
        binding.seeAllWarnings.setOnClickListener { callbacks.openWarningMap() }
        binding.mapThumbnail.setOnClickListener { callbacks.openExpandedMap() }
    }

    /** A tab for each warning, the one at [selectedIndex] selected. */
    fun setWarnings(warnings: List<WarningWithLocations>, selectedIndex: Int) {
        val binding = binding ?: return
        this.warnings = warnings
        // The listener is off while the tabs are cleared, re-added and the initial one selected,
        // so rebuilding reports no selection to the callbacks.
        binding.tabs.removeOnTabSelectedListener(tabListener)
        binding.tabs.removeAllTabs()
        for (warning in warnings) {
            // Passing false stops addTab from selecting the first tab it adds.
            binding.tabs.addTab(binding.tabs.newTab()
                .setText(WarningIcons.getWarningSummary(false, activity.resources, warning.warning, false))
                .setIcon(WarningIcons.iconFor(activity.resources, warning.warning.warningLevel, false)), false)
        }
        // An index outside the list finds no tab and leaves no tab selected.
        binding.tabs.getTabAt(selectedIndex)?.select()
        binding.tabs.addOnTabSelectedListener(tabListener)
        binding.noWarnings.visibility = View.GONE
        binding.tabs.visibility = View.VISIBLE
        binding.content.visibility = View.VISIBLE
    }

    /** "Warnings for" the place; nothing when there is no place. */
    fun setPlaceName(placeName: String?) {
        binding?.placeName?.text = placeName?.let { activity.getString(R.string.warning_centre_place, it) }
        binding?.placeName?.visibility = if (placeName == null) View.GONE else View.VISIBLE
    }

    override fun showNoWarnings() {
        binding?.tabs?.visibility = View.GONE
        binding?.content?.visibility = View.GONE
        binding?.noWarnings?.visibility = View.VISIBLE
    }

    /** Each warning shown starts at its top. */
    fun onWarningShown() {
        binding?.content?.scrollTo(0, 0)
    }

    /**
     * Returns 0 before a layout is attached.
     */
    fun getTabCount(): Int = binding?.tabs?.tabCount ?: 0

    /** Selects the tab at [position] (unless it is already) and says which warning it shows. */
    fun selectTab(warning: Warning, position: Int) {
        val tabs = binding?.tabs ?: return
        val tab = tabs.getTabAt(position)
        // Only an unselected tab is selected, so the tab listener fires only when the selection
        // actually changes; the summary is announced either way.
        if (tab != null && !tab.isSelected) tab.select()
        tabs.announceForAccessibility(WarningIcons.getWarningSummary(false, activity.resources, warning, false))
    }
}
