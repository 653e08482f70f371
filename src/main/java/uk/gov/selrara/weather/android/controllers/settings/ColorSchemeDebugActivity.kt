/*
 * Builds a debug screen that shows the app's color palette. onCreate inflates the layout and sets
 * up a toolbar with an up arrow and a theme toggle. It then calls addColorSection once per pair of
 * color and label arrays, and each call appends a header and one row per color to the same
 * colorList container, in call order. Each row is painted with its color and labelled in black or
 * white, picked by contrastingTextColor. toggleDarkMode flips the app-wide night mode and
 * recreates the activity, so onCreate runs again and re-reads every array from resources under the
 * new configuration.
 */
package uk.gov.selrara.weather.android.controllers.settings

import uk.gov.selrara.weather.android.databinding.ColorSchemeDebugBinding
import android.app.Activity
import android.content.Intent
import android.content.res.Configuration
import android.graphics.Color
import android.os.Bundle
import android.view.MenuItem
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.app.AppCompatDelegate
import androidx.appcompat.widget.LinearLayoutCompat
import androidx.core.content.ContextCompat
import androidx.core.graphics.ColorUtils
import uk.gov.selrara.weather.android.R

class ColorSchemeDebugActivity : AppCompatActivity() {

    /**
     * Assigned in onCreate before any other use, since reading a lateinit property before it is
     * set throws.
     */
    private lateinit var binding: ColorSchemeDebugBinding

    /**
     * Adds one header and then one full-width row per entry of colors. labels is indexed in step
     * with colors, so it must have at least as many entries as colors or labels[index] throws, and
     * any extra labels are ignored. An empty colors array adds only the header.
     */
    private fun addColorSection(
        title: String,
        colors: IntArray,
        labels: Array<String>,
        container: LinearLayoutCompat
    ) {
        val sectionHeader = TextView(this).apply {
            text = title
            textSize = 20f
            setPadding(16, 16, 16, 16)
            // Resolved against the current configuration, so after a night-mode toggle and
            // recreate the header follows the new mode.
            setTextColor(getColor(R.color.foreground))
        }
        container.addView(sectionHeader)

        colors.forEachIndexed { index, color ->
            val colorLayout = LinearLayout(this).apply {
                orientation = LinearLayout.HORIZONTAL
                layoutParams = ViewGroup.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT
                )
                // The row's background is the swatch itself, alpha included, so translucent colors
                // show whatever lies behind the row.
                setBackgroundColor(color)
            }

            val textView = TextView(this).apply {
                // Zero width with weight 1 makes the label take all the remaining width of the
                // horizontal row, inside the 16px margins.
                layoutParams = LinearLayout.LayoutParams(
                    0,
                    ViewGroup.LayoutParams.MATCH_PARENT
                ).apply {
                    weight = 1f
                    setMargins(16, 16, 16, 16)
                }
                text = labels[index]
                // The label color is chosen for each swatch, so every row stays readable whatever
                // its background.
                setTextColor(contrastingTextColor(color))
                textSize = 14f
            }

            colorLayout.addView(textView)
            container.addView(colorLayout)
        }
    }

    // Black or white, whichever contrasts more with the opaque color, keeping the color's alpha
    private fun contrastingTextColor(color: Int): Int {
        val alpha = Color.alpha(color)
        // Alpha is stripped so that only the color itself is judged. For example, a
        // half-transparent dark blue is compared as solid dark blue, which gives white text, and
        // at the return that white gets the same half alpha back.
        val opaqueColor = ColorUtils.setAlphaComponent(color, 255)
        val blackContrast = ColorUtils.calculateContrast(opaqueColor, Color.BLACK)
        val whiteContrast = ColorUtils.calculateContrast(opaqueColor, Color.WHITE)
        // The comparison is strict, so when black and white contrast equally the text is white.
        return ColorUtils.setAlphaComponent(
            if (blackContrast > whiteContrast) ContextCompat.getColor(this, android.R.color.black) else ContextCompat.getColor(
                this, android.R.color.white
            ), alpha
        )
    }

    private fun toggleDarkMode() {
        // Only the night bits of uiMode are compared. An undefined night mode matches neither
        // branch, so the default mode stays as it is, although recreate still runs.
        when (resources.configuration.uiMode and Configuration.UI_MODE_NIGHT_MASK) {
            Configuration.UI_MODE_NIGHT_NO -> AppCompatDelegate.setDefaultNightMode(
                AppCompatDelegate.MODE_NIGHT_YES
            )

            Configuration.UI_MODE_NIGHT_YES -> AppCompatDelegate.setDefaultNightMode(
                AppCompatDelegate.MODE_NIGHT_NO
            )
        }
        // Recreating is what applies the new mode here: onCreate runs again and rebuilds every
        // section from resources.
        recreate()
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        binding = ColorSchemeDebugBinding.inflate(layoutInflater)
        val view = binding.root
        setContentView(view)

        val toolbar = binding.toolbarDebug
        setSupportActionBar(toolbar)
        // The setSupportActionBar call just above is what makes supportActionBar non-null here.
        // The up arrow it enables arrives as android.R.id.home in onOptionsItemSelected.
        supportActionBar!!.setDisplayHomeAsUpEnabled(true)

        binding.themeToggle.setOnClickListener {
            toggleDarkMode()
        }

        // Sections appear on screen in the order of these calls, because each call appends to the
        // end of colorList.
        addColorSection(
            "Surface",
            resources.getIntArray(R.array.surface_colors),
            resources.getStringArray(R.array.surface_colors_labels),
            binding.colorList
        )

        addColorSection(
            "Text",
            resources.getIntArray(R.array.text_colors),
            resources.getStringArray(R.array.text_colors_labels),
            binding.colorList
        )

        addColorSection(
            "Border",
            resources.getIntArray(R.array.border_colors),
            resources.getStringArray(R.array.border_colors_labels),
            binding.colorList
        )

        addColorSection(
            "Icon: Main",
            resources.getIntArray(R.array.icon_colors),
            resources.getStringArray(R.array.icon_colors_labels),
            binding.colorList
        )

        addColorSection(
            "Icon: Warning",
            resources.getIntArray(R.array.icon_warning_colors),
            resources.getStringArray(R.array.icon_warning_colors_labels),
            binding.colorList
        )

        addColorSection(
            "Icon: UV Pollen Air",
            resources.getIntArray(R.array.icon_colors_uv_pollen_air),
            resources.getStringArray(R.array.icon_colors_uv_pollen_air_labels),
            binding.colorList
        )

        addColorSection(
            "Neutrals",
            resources.getIntArray(R.array.weather_colors_neutral),
            resources.getStringArray(R.array.weather_colors_neutral_labels),
            binding.colorList
        )

        addColorSection(
            "Blues",
            resources.getIntArray(R.array.weather_colors_blue),
            resources.getStringArray(R.array.weather_colors_blue_labels),
            binding.colorList
        )

        addColorSection(
            "Greens",
            resources.getIntArray(R.array.weather_colors_green),
            resources.getStringArray(R.array.weather_colors_green_labels),
            binding.colorList
        )

        addColorSection(
            "Yellows",
            resources.getIntArray(R.array.weather_colors_yellow),
            resources.getStringArray(R.array.weather_colors_yellow_labels),
            binding.colorList
        )

        addColorSection(
            "Oranges",
            resources.getIntArray(R.array.weather_colors_orange),
            resources.getStringArray(R.array.weather_colors_orange_labels),
            binding.colorList
        )

        addColorSection(
            "Reds",
            resources.getIntArray(R.array.weather_colors_red),
            resources.getStringArray(R.array.weather_colors_red_labels),
            binding.colorList
        )

        addColorSection(
            "Supporting Colors",
            resources.getIntArray(R.array.weather_colors_supporting),
            resources.getStringArray(R.array.weather_colors_supporting_labels),
            binding.colorList
        )

        addColorSection(
            "Transparent Colors",
            resources.getIntArray(R.array.weather_colors_transparent),
            resources.getStringArray(R.array.weather_colors_transparent_labels),
            binding.colorList
        )

        addColorSection(
            "Rainfall Legend",
            resources.getIntArray(R.array.weather_colors_rainfall),
            resources.getStringArray(R.array.weather_colors_rainfall_labels),
            binding.colorList
        )

        addColorSection(
            "Temperature",
            resources.getIntArray(R.array.weather_colors_temperature),
            resources.getStringArray(R.array.weather_colors_temperature_labels),
            binding.colorList
        )
    }

    /**
     * Returns true for every item, so any menu item counts as handled. Only the up arrow has an
     * action, which goes back.
     */
    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        when (item.itemId) {
            android.R.id.home -> onBackPressed()
        }
        return true
    }

    companion object {
        fun start(activity: Activity) {
            // A plain explicit intent with no extras, because the screen needs no input from the
            // caller.
            activity.startActivity(Intent(activity, ColorSchemeDebugActivity::class.java))
        }
    }
}
