package customisescreen

import android.view.LayoutInflater
import android.view.View
import android.widget.RadioButton
import customisecallbacks.CustomiseCallbacks
import uk.gov.selrara.weather.android.R
import uk.gov.selrara.weather.android.databinding.ActivitySettingsCustomiseBinding

/** The customise page: the units choice and the widget highlight and accessible rainfall switches. */
class CustomiseScreen(private val callbacks: CustomiseCallbacks) {

    /**
     * Set in inflate; calling bind before inflate throws.
     */
    private lateinit var binding: ActivitySettingsCustomiseBinding

    fun inflate(inflater: LayoutInflater): View {
        binding = ActivitySettingsCustomiseBinding.inflate(inflater)
        callbacks.setupToolbar(binding.toolbar)?.run {
            setDisplayHomeAsUpEnabled(true)
            setTitle(R.string.settings_customise)
        }
        // Each button is tagged with its index, so bind and the listener can map between option
        // numbers and views.
        binding.root.resources.getStringArray(R.array.customise_units_options).forEachIndexed { index, label ->
            binding.unitsOptions.addView(RadioButton(binding.root.context).apply {
                // Unique ids let the RadioGroup keep exactly one button checked.
                id = View.generateViewId()
                tag = index
                text = label
            })
        }
        return binding.root
    }

    /**
     * Shows the stored state: the chosen units option, or the one in force when none was chosen
     * (selected is -1); the listeners come after, so showing it reports no change.
     */
    fun bind(highlight: Boolean, selected: Int, saved: Int, accessibleRainfall: Boolean) {
        val option = if (selected >= 0) selected else saved
        // An option outside the list checks nothing.
        binding.unitsOptions.findViewWithTag<RadioButton>(option)?.isChecked = true
        binding.highlightSwitch.isChecked = highlight
        binding.accessibleRainfallSwitch.isChecked = accessibleRainfall

        // When the check is cleared, id is -1, findViewById gives null, and nothing is reported.
        binding.unitsOptions.setOnCheckedChangeListener { group, id ->
            group.findViewById<View>(id)?.let { callbacks.onOptionSelected(it.tag as Int) }
        }
        binding.highlightSwitch.setOnCheckedChangeListener { _, checked -> callbacks.onHighlightToggled(checked) }
        binding.accessibleRainfallSwitch.setOnCheckedChangeListener { _, checked -> callbacks.onAccessibleRainfallToggled(checked) }
    }
}
