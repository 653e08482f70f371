/*
 * Shows a horizontally scrolling row of forecast day tabs: one marker tab per day with a symbol, a
 * label and a warning badge, optionally followed by a text long-range tab. bindDays reshapes and
 * fills the tabs inside a single horizontal LinearLayout child. Every layout pass then posts
 * layoutTabs, which sets the marker widths so the tabs either fill the view or leave half a tab
 * showing at the edge. A click goes through setSelectedTab, which moves the selected background
 * and scrolls the tab to the centre, and then tells the TabSelectedListener. The view must be
 * created with a ForecastActivity context.
 */
package uk.gov.selrara.weather.android.ui.forecast

import forecast.ForecastDaysCallback
import listeners.TabSelectedListener
import uk.gov.selrara.weather.android.databinding.DayTabBinding
import uk.gov.selrara.weather.android.databinding.MarkerTabBinding
import utils.AccessibilityUtils
import utils.DateUtils
import utils.WarningIcons
import utils.WeatherSymbols
import managers.WarningsManager
import android.content.Context
import android.graphics.drawable.Drawable
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.HorizontalScrollView
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import java.util.Collections
import javax.inject.Inject
import uk.gov.selrara.weather.android.R
import uk.gov.selrara.weather.android.controllers.forecast.ForecastActivity
import uk.gov.selrara.weather.android.model.MetLocation
import uk.gov.selrara.weather.android.model.day.ForecastDay
import uk.gov.selrara.weather.android.model.warnings.DayWarnings
import uk.gov.selrara.weather.android.model.warnings.Warning
import uk.gov.selrara.weather.android.model.warnings.WarningComparator

class ForecastDaysHeaderView(context: Context, attrs: AttributeSet?) :
        HorizontalScrollView(context, attrs) {
    /**
     * Read once at construction; bindDays compares it with 1.25 to pick the long-range tab's width
     * and text.
     */
    private val fontScale = resources.configuration.fontScale
    private var tabSelectedListener: TabSelectedListener? = null

    /**
     * Position in container of the tab that has the selected background; setSelectedTab clears
     * this child before moving it.
     */
    private var selectedIndex = 0
    /**
     * Holds the marker tabs first and at most one long-range TextView last.
     */
    private var container: LinearLayout? = null

    @Inject
    @JvmField
    var forecastDaysCallback: ForecastDaysCallback? = null

    private var activity: ForecastActivity? = null

    init {
        init(context)
    }

    private fun init(context: Context) {

        // The cast throws for any context that is not a ForecastActivity, and the stored activity
        // is later used to launch the long-range screen.
        activity = context as ForecastActivity
        activity!!.component.viewComponent().inject(this)

        this.isHorizontalScrollBarEnabled = false

        container = LinearLayout(context).apply {
            orientation = LinearLayout.HORIZONTAL
            // This same padding_large on both sides is what layoutTabs subtracts when it shares
            // out the width.
            val padding = resources.getDimensionPixelSize(R.dimen.padding_large)
            setPadding(padding, 0, padding, 0)
        }

        addView(container)
    }

    fun bindDays(
            days: List<ForecastDay>,
            timezone: String,
            warnings: List<out DayWarnings>?,
            warningsManager: WarningsManager,
            location: MetLocation,
            daysRequested: Boolean
    ) {
        // Reuses existing marker tabs. A long-range tab appended by an earlier call goes first,
        // then surplus markers are removed from the end, and missing marker tabs are added until
        // there is one child per day.
        val lastTab = container!!.getChildAt(container!!.childCount - 1)
        if (lastTab is TextView) container!!.removeView(lastTab)
        val dayCount = days.size
        val surplusTabCount = container!!.childCount - dayCount
        if (surplusTabCount > 0) {
            for (i in 0 until surplusTabCount) {
                container!!.removeViewAt(container!!.childCount - 1)
            }
        } else if (surplusTabCount < 0) {
            // surplusTabCount is negative here, so 5 tabs and 7 days adds 2 markers, each
            // capturing its own position as it is added.
            for (i in surplusTabCount until 0) {
                container!!.addView(createMarkerTab())
            }
        }

        for (count in 0 until dayCount) {
            val day = days[count]
            val marker = container!!.getChildAt(count) as ViewGroup
            val icon = marker.findViewById<ImageView>(R.id.icon)
            val dayOfWeek = marker.findViewById<TextView>(R.id.day_of_week)
            val warnBadge = marker.findViewById<ImageView>(R.id.warning_badge)
            // The first time step's start decides both the label and whether the first tab counts
            // as today.
            val firstTimeStep = day.timeSteps[0]
            val time = firstTimeStep.dateTimeStartInMillis
            val contentDescriptionBuilder = StringBuilder()
            val dayLabel: String

            // Only the first tab can read as today.
            if (count == 0 && DateUtils.isToday(time, timezone)) {
                dayLabel = resources.getString(R.string.today)
                contentDescriptionBuilder.append(dayLabel)
                warnBadge.visibility = View.GONE
            } else {
                WeatherSymbols.setSymbol(icon, day.weatherSymbol)
                dayLabel = DateUtils.formatDayShortName(time, timezone)
                // A null weather type is spoken as "no data", and a badge adds " with a <level>
                // warning" below.
                contentDescriptionBuilder.append(DateUtils.formatDayLongName(time, timezone))
                        .append(' ')
                        .append(day.dayWeatherType ?: "no data")
            }
            // Warnings line up with days by index and are considered only for the first 7 days.
            // Other days, and all days when warnings are null or empty, show no badge.
            if (warnings != null && warnings.isNotEmpty() && count < 7) {
                val dayWarning = warnings[count]
                val dayWarnings = dayWarning.warnings
                if (dayWarnings != null && dayWarnings.isNotEmpty()) {
                    val applicableWarnings: List<Warning>? =
                            warningsManager.getApplicableWarnings(location, dayWarnings)
                    if (applicableWarnings!!.isNotEmpty()) {
                        // Collections.min takes the first warning in WarningComparator's order,
                        // and its level drives both the badge icon and the description.
                        val mostSevereWarning = Collections.min(applicableWarnings, WarningComparator.warningComparator())
                        val drawable: Drawable? = WarningIcons.iconFor(
                                resources,
                                mostSevereWarning.warningLevel, true
                        )
                        warnBadge.setImageDrawable(drawable)
                        warnBadge.visibility = View.VISIBLE
                        contentDescriptionBuilder.append(" with a ").append(mostSevereWarning.warningLevel).append(" warning")
                    } else {
                        warnBadge.visibility = View.GONE
                    }
                } else {
                    warnBadge.visibility = View.GONE
                }
            } else {
                warnBadge.visibility = View.GONE
            }
            dayOfWeek.text = dayLabel
            marker.contentDescription = contentDescriptionBuilder
        }

        // Added after the marker loop so it is the last child, which is how the next bindDays call
        // finds and removes it.
        if (daysRequested) {
            val longRangeTab = createLongRangeTab()
            container!!.addView(longRangeTab)
            longRangeTab.requestLayout()

            val layoutParams = longRangeTab.layoutParams
            // Above 125% font size the tab wraps its content and gets the monthly text; otherwise
            // it keeps the fixed tab_width.
            if (fontScale > 1.25) {

                layoutParams.width = ViewGroup.LayoutParams.WRAP_CONTENT
                longRangeTab.text = resources.getString(R.string.long_range_tab_details_monthly)

            } else {
                layoutParams.width = resources.getDimensionPixelSize(R.dimen.tab_width)
                longRangeTab.text = resources.getString(R.string.long_range_tab_details)

            }

            longRangeTab.layoutParams = layoutParams

        }

        container!!.requestLayout()
    }

    override fun onLayout(changed: Boolean, l: Int, t: Int, r: Int, b: Int) {
        // Changing widths in layoutTabs requests another layout, which posts again until the guard
        // there finds nothing to change.
        super.onLayout(changed, l, t, r, b)
        // Logic to arrange weather icons and day headers
        post { layoutTabs(this) }
    }

    private fun applySelection(selected: Boolean, view: View?) {
        if (view == null) return
        view.setSelected(selected)
        // Resource id 0 removes the background, so only the selected tab shows
        // selected_tab_background.
        view.setBackgroundResource(if (selected) R.drawable.selected_tab_background else 0)
    }

    fun setSelectedTab(index: Int) {
        val tabCount = container!!.childCount
        // An empty row or an index past the last tab leaves selection and scroll as they were.
        if (tabCount <= 0 || index >= tabCount) return
        applySelection(false, container!!.getChildAt(selectedIndex))
        selectedIndex = index
        applySelection(true, container!!.getChildAt(selectedIndex))
        // aim to center the selected item
        post {
            val width = getWidth()
            val selectedTab = container!!.getChildAt(
                    selectedIndex
            )
            if (selectedTab != null) {
                // Posted, so left and width come from a finished layout. This puts the tab's
                // centre at the view's centre: width 1000, left 600 and tab width 140 give 600 -
                // (500 - 70) = 170.
                val scrollToX =
                        selectedTab.left - (width / 2 - selectedTab.width / 2)
                if (AccessibilityUtils.isAnimationEnabled(context)) smoothScrollTo(
                        scrollToX,
                        0
                ) else scrollTo(scrollToX, 0)
            }
        }
    }



    private fun createLongRangeTab(): TextView {
        // Captured before the tab is added, so it equals the number of marker tabs.
        val index = container!!.childCount
        val view = DayTabBinding.inflate(LayoutInflater.from(context), this, false).root
        applySelection(false, view)

        view.setOnClickListener { v ->
            onLongRangeTabClicked(index, v)

        }
        return view
    }

    private fun createMarkerTab(): View {
        // bindDays only adds and removes at the end, so each captured position stays equal to the
        // marker's child position.
        val index = container!!.childCount
        val view = MarkerTabBinding.inflate(LayoutInflater.from(context), this, false).root
        applySelection(false, view)
        view.setOnClickListener { v ->
            onMarkerTabClicked(
                    index,
                    v
            )
        }
        return view
    }

    private fun onMarkerTabClicked(index: Int, v: View) {
        setSelectedTab(index)
        if (tabSelectedListener != null) {
            tabSelectedListener!!.onDaySelected(index)
        }
    }

    private fun onLongRangeTabClicked(index: Int, v: View) {
        setSelectedTab(index)
        if (tabSelectedListener != null) {
            tabSelectedListener!!.onLongRangeSelected()
        }
        LongRangeActivity.launch(activity!!)
    }

    fun setOnTabSelectedListener(listener: TabSelectedListener?) {
        tabSelectedListener = listener
    }

    companion object {
        private fun layoutTabs(headerView: ForecastDaysHeaderView) {
            val resources = headerView.resources
            val tabWidth = resources.getDimensionPixelSize(R.dimen.tab_width)
            val sidePadding = resources.getDimensionPixelSize(R.dimen.padding_large)
            val viewWidth = headerView.width
            val container = headerView.container
            val childCount = container!!.childCount
            if (childCount == 0) {
                return
            }
            val childrenTotalWidth = childCount * tabWidth
            val spareWidth = viewWidth - childrenTotalWidth

            val targetWidth: Int
            // With tab_width 100, padding 20 and width 1000, seven tabs total 700, so each gets
            // (1000 - 40) / 7 = 137. With width 600 and eight tabs: (600 - 50) / 100 = 5, and (600
            // - 20) / 5.5 = 105, leaving half a tab visible.
            if (spareWidth > 0) {
                targetWidth = (viewWidth - sidePadding * 2) / childCount
            } else {
                val overflowWidth = viewWidth - tabWidth / 2
                val visibleChildren = overflowWidth / tabWidth
                targetWidth = ((viewWidth - sidePadding) / (visibleChildren + 0.5)).toInt()
            }
            for (i in 0 until childCount) {
                val child: View = container.getChildAt(i)
                // The long-range tab keeps the width bindDays gave it, though it still counts in
                // childCount above.
                if (child is TextView) {
                    continue
                }
                val layoutParams = child.layoutParams
                // Setting them again would lay out again, and post this again, without end.
                if (layoutParams.width == ViewGroup.LayoutParams.WRAP_CONTENT && child.minimumWidth == targetWidth) continue
                layoutParams.width = ViewGroup.LayoutParams.WRAP_CONTENT
                // With WRAP_CONTENT the minimum lets a tab grow past targetWidth if its content
                // needs more.
                child.minimumWidth = targetWidth
                child.layoutParams = layoutParams
            }
        }
    }
}
