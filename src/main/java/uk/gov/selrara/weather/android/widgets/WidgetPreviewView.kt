/*
 * Shows a mock-up of a home-screen widget inside an app screen, filled with fixed sample forecast
 * values rather than real forecasts. bind hides all four preview layouts, then, for a state that
 * has a widget type, builds one WidgetTheme from the state's style and opacity and hands it to the
 * one bind method for that type. That method makes its layout visible, styles the location row,
 * background and icons, and rebuilds its forecast row from cells made by the cell factories, with
 * labels counted from the current clock. Because init calls bind(null), every preview starts
 * hidden.
 */
package uk.gov.selrara.weather.android.widgets

import uk.gov.selrara.weather.android.databinding.WidgetDayCellBinding
import uk.gov.selrara.weather.android.databinding.WidgetHourCellBinding
import uk.gov.selrara.weather.android.databinding.WidgetHourDetailedCellBinding
import uk.gov.selrara.weather.android.databinding.WidgetPreviewBinding

import utils.DateUtils

import widget.WidgetType

import viewmodel.LocationState

import android.content.Context
import android.util.AttributeSet
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.LinearLayout

import androidx.core.content.ContextCompat

import org.joda.time.LocalDate
import org.joda.time.LocalDateTime

import uk.gov.selrara.weather.android.R

class WidgetPreviewView(
    context: Context,
    attributeSet: AttributeSet,
) : FrameLayout(context, attributeSet) {

    /**
     * Inflated with no parent and attached in init. It is declared above init, and Kotlin runs
     * property initializers and init blocks in source order, so it exists when init uses it.
     */
    val binding = WidgetPreviewBinding.inflate(LayoutInflater.from(context))

    init {
        addView(binding.root)

        // Hide every preview until a state is bound.
        bind(null)
    }

    /**
     * Builds one detailed hour cell with the given label, the sunny icon for the theme's day or
     * night, and fixed sample precipitation and temperature. Weight 1f with WRAP_CONTENT width
     * makes cells share spare width equally. The params only take effect when the parent is a
     * LinearLayout.
     */
    private fun createHourCell(text: String, theme: WidgetTheme): ViewGroup {
        val binding = WidgetHourDetailedCellBinding.inflate(layoutInflater)
        binding.txtTime.text = text
        binding.txtTime.setTextColor(theme.textColor)
        binding.imgWeather.setImageDrawable(ContextCompat.getDrawable(context, getWeatherIconRes(1, theme.isNight)))
        // ImageView.maxHeight is in raw pixels, not dp, so the cap's on-screen size depends on
        // screen density.
        binding.imgWeather.maxHeight = 30
        binding.txtPrecipitation.text = "<5%"
        binding.txtPrecipitation.setTextColor(theme.textColor)
        binding.txtTemperature.text = "20°"
        binding.txtTemperature.setTextColor(theme.textColor)
        binding.root.layoutParams = LinearLayout.LayoutParams(
            ViewGroup.LayoutParams.WRAP_CONTENT,
            ViewGroup.LayoutParams.WRAP_CONTENT,
            1f)

        return binding.root
    }

    /**
     * Day cell: only a day label and the sunny icon, laid out with the same equal-weight params as
     * the hour cells.
     */
    private fun createDayCell(text: String, theme: WidgetTheme): ViewGroup {
        val binding = WidgetDayCellBinding.inflate(layoutInflater)
        binding.txtDay.text = text
        binding.txtDay.setTextColor(theme.textColor)
        binding.imgWeather.setImageDrawable(ContextCompat.getDrawable(context, getWeatherIconRes(1, theme.isNight)))
        binding.root.layoutParams = LinearLayout.LayoutParams(
            ViewGroup.LayoutParams.WRAP_CONTENT,
            ViewGroup.LayoutParams.WRAP_CONTENT,
            1f)

        return binding.root
    }

    /**
     * Compact hour cell: the hour-cell layout with only a time label and an icon, used by the
     * simple hourly preview.
     */
    private fun createSimpleCell(text: String, theme: WidgetTheme): ViewGroup {
        val binding = WidgetHourCellBinding.inflate(layoutInflater)
        binding.txtTime.text = text
        binding.txtTime.setTextColor(theme.textColor)
        binding.imgWeather.setImageDrawable(ContextCompat.getDrawable(context, getWeatherIconRes(1, theme.isNight)))
        binding.root.layoutParams = LinearLayout.LayoutParams(
            ViewGroup.LayoutParams.WRAP_CONTENT,
            ViewGroup.LayoutParams.WRAP_CONTENT,
            1f)

        return binding.root
    }

    /**
     * Icon drawn left of the location name, and only when the state is the current location. A
     * white cloudy-night icon is used at night and a white sunny-day icon otherwise.
     */
    private fun getStatusIconRes(isNight: Boolean) = if (isNight) R.drawable.status_cloudy_night_white else R.drawable.status_sunny_day_white

    /**
     * Only variant 1 maps to a sunny icon. Any other variant falls to the refresh icon for day or
     * night, so bindNextRain's variant 14 at night gives status_refresh_night.
     */
    private fun getWeatherIconRes(variant: Int, isNight: Boolean): Int {
        return when (isNight) {
            true -> when (variant) {
                1 -> R.drawable.status_sunny_night
                else -> R.drawable.status_refresh_night
            }
            else -> when (variant) {
                1 -> R.drawable.status_sunny_day
                else -> R.drawable.status_refresh_day
            }
        }
    }

    /**
     * Fills the detailed hourly preview: location row, theme-driven background alpha and tint,
     * tinted logo and refresh icons, then four cells, one for "now" and one for each of the next
     * three whole hours.
     */
    private fun bindHoursDetailed(state: LocationState, theme: WidgetTheme) {
        val preview = binding.widgetHoursDetailedPreview
        preview.root.visibility = View.VISIBLE
        preview.txtLocation.setCompoundDrawablesWithIntrinsicBounds(if (state.isCurrentLocation) getStatusIconRes(theme.isNight) else 0, 0, 0, 0)
        preview.txtLocation.text = state.locationName
        preview.imgBackground.imageAlpha = theme.backgroundAlpha
        preview.imgBackground.setColorFilter(theme.backgroundTint)
        preview.txtLocation.setTextColor(theme.textColor)

        val imgForecastLogo = preview.logoContainer.widgetLogo
        val imgRefresh = preview.refreshContainer.btnRefresh
        imgForecastLogo.setColorFilter(theme.iconTint)
        imgRefresh.setColorFilter(theme.iconTint)
        preview.forecastContainer.setVerticalGravity(Gravity.CENTER_VERTICAL)
        // bind can run many times on the same view, so the old cells are cleared first. Without
        // this, every bind would append four more cells.
        preview.forecastContainer.removeAllViews()
        preview.forecastContainer.addView(createHourCell(resources.getString(R.string.appwidget_now_indication), theme))

        run {
            // Only the minute is zeroed; seconds and milliseconds are kept. For example, 14:37:20
            // plus one hour is 15:37:20, which becomes 15:00:20.
            val hour = LocalDateTime.now().plusHours(1).withMinuteOfHour(0)
            preview.forecastContainer.addView(createHourCell(DateUtils.formatDateTimeHourMinute(context, hour), theme))
        }

        run {
            val hour = LocalDateTime.now().plusHours(2).withMinuteOfHour(0)
            preview.forecastContainer.addView(createHourCell(DateUtils.formatDateTimeHourMinute(context, hour), theme))
        }

        run {
            val hour = LocalDateTime.now().plusHours(3).withMinuteOfHour(0)
            preview.forecastContainer.addView(createHourCell(DateUtils.formatDateTimeHourMinute(context, hour), theme))
        }
    }

    /**
     * Fills the next-rain preview. It has no forecast row. It hides the status text and shows a
     * single row whose time is three whole hours ahead. The label uses the highlight colour and
     * the other texts use the normal text colour.
     */
    private fun bindNextRain(state: LocationState, theme: WidgetTheme) {
        val preview = binding.widgetNextRainPreview
        preview.root.visibility = View.VISIBLE
        preview.txtLocation.setCompoundDrawablesWithIntrinsicBounds(if (state.isCurrentLocation) getStatusIconRes(theme.isNight) else 0, 0, 0, 0)
        preview.txtStatus.visibility = View.GONE

        // Bind the next rain
        val rainBinding = preview.nextRainRow
        rainBinding.imgIcon.setImageDrawable(ContextCompat.getDrawable(context, getWeatherIconRes(14, theme.isNight)))
        rainBinding.txtLabel.setText(R.string.appwidget_next_rain)
        rainBinding.txtLabel.setTextColor(theme.highlightTextColor)
        rainBinding.txtTime.text = DateUtils.formatDateTimeHourMinute(context, LocalDateTime.now().plusHours(3).withMinuteOfHour(0))
        rainBinding.root.visibility = View.VISIBLE

        preview.txtLocation.text = state.locationName

        val imgForecastLogo = preview.logoContainer.widgetLogo
        val imgRefresh = preview.refreshContainer.btnRefresh
        imgForecastLogo.setColorFilter(theme.iconTint)
        imgRefresh.setColorFilter(theme.iconTint)

        preview.imgBackground.imageAlpha = theme.backgroundAlpha
        preview.imgBackground.setColorFilter(theme.backgroundTint)

        preview.txtStatus.setTextColor(theme.textColor)
        preview.txtLocation.setTextColor(theme.textColor)
        rainBinding.txtTime.setTextColor(theme.textColor)
        preview.txtNextRain.setTextColor(theme.textColor)
    }

    /**
     * Computed on each access rather than stored. Calls made during init therefore never meet an
     * uninitialised property, whatever the declaration order.
     */
    private val layoutInflater: LayoutInflater
        get() = LayoutInflater.from(context)

    /**
     * Fills the daily preview. It sets both headings, with precipitation in the secondary colour,
     * and builds a row with a "today" cell, a spacer, then short names for the next three days.
     */
    private fun bindDaysSimple(state: LocationState, theme: WidgetTheme) {
        val preview = binding.widgetDaysSimplePreview
        preview.root.visibility = View.VISIBLE
        preview.txtLocation.setCompoundDrawablesWithIntrinsicBounds(if (state.isCurrentLocation) getStatusIconRes(theme.isNight) else 0, 0, 0, 0)
        preview.txtLocation.text = state.locationName
        preview.imgBackground.imageAlpha = theme.backgroundAlpha
        preview.imgBackground.setColorFilter(theme.backgroundTint)

        preview.txtLocation.setTextColor(theme.textColor)
        preview.txtWeatherHeading.setText(R.string.appwidget_weather_heading)
        preview.txtWeatherHeading.setTextColor(theme.textColor)
        preview.txtPrecipitationHeading.setText(R.string.appwidget_precipitation_heading)
        preview.txtPrecipitationHeading.setTextColor(theme.secondaryTextColor)

        val imgForecastLogo = preview.logoContainer.widgetLogo
        val imgRefresh = preview.refreshContainer.btnRefresh
        imgForecastLogo.setColorFilter(theme.iconTint)
        imgRefresh.setColorFilter(theme.iconTint)

        preview.forecastContainer.setVerticalGravity(Gravity.CENTER_VERTICAL)
        preview.forecastContainer.removeAllViews()
        preview.forecastContainer.addView(createDayCell(resources.getString(R.string.appwidget_today_indication), theme))

        // With a non-null root, inflate attaches the spacer to the container. Because this runs
        // after the "today" cell is added, the spacer becomes the second child and separates today
        // from the following days.
        layoutInflater.inflate(R.layout.appwidget_cell_spacer, preview.forecastContainer)

        run {
            // Counted from today's date, so on a Monday this gives Tuesday's short name, then
            // Wednesday and Thursday below.
            val dayName = DateUtils.formatDayShortName(LocalDate.now().plusDays(1))
            preview.forecastContainer.addView(createDayCell(dayName, theme))
        }

        run {
            val dayName = DateUtils.formatDayShortName(LocalDate.now().plusDays(2))
            preview.forecastContainer.addView(createDayCell(dayName, theme))
        }

        run {
            val dayName = DateUtils.formatDayShortName(LocalDate.now().plusDays(3))
            preview.forecastContainer.addView(createDayCell(dayName, theme))
        }
    }

    /**
     * Same as the detailed hourly preview, but it uses compact cells and puts a spacer after the
     * "now" cell. The row ends up with five children: now, the spacer, and three whole hours.
     */
    private fun bindHoursSimple(state: LocationState, theme: WidgetTheme) {
        val preview = binding.widgetHoursSimplePreview
        preview.root.visibility = View.VISIBLE
        preview.txtLocation.setCompoundDrawablesWithIntrinsicBounds(if (state.isCurrentLocation) getStatusIconRes(theme.isNight) else 0, 0, 0, 0)
        preview.txtLocation.text = state.locationName
        preview.txtWeatherHeading.text = resources.getString(R.string.appwidget_weather_heading)
        preview.imgBackground.imageAlpha = theme.backgroundAlpha
        preview.imgBackground.setColorFilter(theme.backgroundTint)

        preview.txtLocation.setTextColor(theme.textColor)
        preview.txtWeatherHeading.setTextColor(theme.textColor)

        val imgForecastLogo = preview.logoContainer.widgetLogo
        val imgRefresh = preview.refreshContainer.btnRefresh
        imgForecastLogo.setColorFilter(theme.iconTint)
        imgRefresh.setColorFilter(theme.iconTint)

        preview.forecastContainer.setVerticalGravity(Gravity.CENTER_VERTICAL)
        preview.forecastContainer.removeAllViews()
        preview.forecastContainer.addView(createSimpleCell(resources.getString(R.string.appwidget_now_indication), theme))

        layoutInflater.inflate(R.layout.appwidget_cell_spacer, preview.forecastContainer)

        run {
            val hour = LocalDateTime.now().plusHours(1).withMinuteOfHour(0)
            preview.forecastContainer.addView(createSimpleCell(DateUtils.formatDateTimeHourMinute(context, hour), theme))
        }

        run {
            val hour = LocalDateTime.now().plusHours(2).withMinuteOfHour(0)
            preview.forecastContainer.addView(createSimpleCell(DateUtils.formatDateTimeHourMinute(context, hour), theme))
        }

        run {
            val hour = LocalDateTime.now().plusHours(3).withMinuteOfHour(0)
            preview.forecastContainer.addView(createSimpleCell(DateUtils.formatDateTimeHourMinute(context, hour), theme))
        }
    }

    /**
     * Public entry point. All four previews are hidden first, so switching the widget type leaves
     * at most one visible. A null state or a null widget type leaves them all hidden.
     */
    fun bind(state: LocationState?) {
        binding.widgetDaysSimplePreview.root.visibility = View.GONE
        binding.widgetHoursSimplePreview.root.visibility = View.GONE
        binding.widgetHoursDetailedPreview.root.visibility = View.GONE
        binding.widgetNextRainPreview.root.visibility = View.GONE

        val localState = state ?: return

        if (localState.widgetType == null) {
            return
        }

        val theme = WidgetTheme.create(context, localState.themeStyle, localState.themeOpacity)

        // A widget type outside the four handled here throws NoWhenBranchMatchedException.
        when (localState.widgetType) {
            WidgetType.WIDGET_TYPE_DAYS_SIMPLE -> bindDaysSimple(localState, theme)
            WidgetType.WIDGET_TYPE_HOURS_SIMPLE -> bindHoursSimple(localState, theme)
            WidgetType.WIDGET_TYPE_HOURS_DETAILED -> bindHoursDetailed(localState, theme)
            WidgetType.WIDGET_TYPE_NEXT_RAIN_SIMPLE -> bindNextRain(localState, theme)
            else -> throw NoWhenBranchMatchedException()
        }
    }
}
