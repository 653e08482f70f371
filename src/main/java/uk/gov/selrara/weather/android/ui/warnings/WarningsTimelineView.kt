/*
 * Builds a two-row warning timeline: a top row of upper-case day labels and a lower row of From
 * and To columns, with a fixed-width TimelineMarker centred over the columns. The rows are created
 * once from init. Each setTimeRange call clears and refills both rows, summary first and then
 * details. dateLabel turns a timestamp into the day wording both rows share, with DateUtils
 * checking days in the Europe/London zone. The summary views are hidden from accessibility, so
 * each detail column's content description carries the spoken label, day and time.
 */
package uk.gov.selrara.weather.android.ui.warnings

import android.content.Context
import android.text.Spannable
import android.text.SpannableString
import android.text.style.RelativeSizeSpan
import android.util.AttributeSet
import android.util.TypedValue
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.LinearLayout
import android.widget.TextView
import androidx.core.content.ContextCompat
import androidx.core.content.res.ResourcesCompat
import uk.gov.selrara.weather.android.R
import utils.DateUtils
import utils.ViewUtils
import widgets.TimelineMarker
import java.util.Locale

/**
 * Shows the time line of a warning. It works by taking two views (a summary area and a details
 * area) and putting them into two rows, with a marker drawn over the centre of the details row.
 */
class WarningsTimelineView(context: Context, attrs: AttributeSet?) : LinearLayout(context, attrs) {

    /**
     * Set from the constructor's context in initViews and read by every view factory below.
     */
    private lateinit var context: Context
    /**
     * Both rows are created in initViews during construction, which is what lets setTimeRange use
     * them without a null check.
     */
    private lateinit var summaryRow: LinearLayout
    private lateinit var detailRow: LinearLayout

    /**
     * The checks run in order, so a time that isMidday accepts gets the first string resource even
     * when it falls tomorrow. Only a time that is not midday, today or tomorrow falls through to
     * DateUtils.formatDay.
     */
    private fun dateLabel(time: Long): String {
        return if (DateUtils.isMidday(time) || DateUtils.isToday(time, LONDON)) {
            context.getString(2132017531)
        } else if (DateUtils.isTomorrow(time, LONDON)) {
            context.getString(2132017978)
        } else {
            DateUtils.formatDay(time)
        }
    }

    init {
        initViews(context)
    }

    /**
     * Each update starts with removeAllViews, so repeated calls replace the columns rather than
     * appending to them.
     */
    fun setTimeRange(from: Long, to: Long) {
        updateSummary(from, to)
        updateDetails(from, to)
    }

    /**
     * Updates the summary area. This shows the start day, plus a second column with the end day
     * unless the warning stays within the same day.
     */
    private fun updateSummary(from: Long, to: Long) {
        // The start column is always present. The branches below only decide whether an end column
        // follows it.
        summaryRow.removeAllViews()
        summaryRow.addView(createSummaryView(from))

        // For example, a from and to that fall on the same London calendar day leave a single
        // column.
        if (DateUtils.isSameDay(from, to, LONDON)) {
            return
        } else if (DateUtils.isMidday(from) && DateUtils.isToday(to, LONDON)) {
            return
        } else {
            summaryRow.addView(createSummaryView(to))
        }
    }

    /**
     * Updates the detail area. This contains two columns with the from and to times.
     */
    private fun updateDetails(from: Long, to: Long) {
        detailRow.removeAllViews()
        // The From and To words go only into the spoken content description built in
        // createDetailView, never into the visible text.
        detailRow.addView(createDetailView(R.id.warnings_timeline_from, "From", from))
        detailRow.addView(createDetailView(R.id.warnings_timeline_to, "To", to))
    }

    private fun initViews(context: Context) {
        this.context = context
        orientation = VERTICAL

        summaryRow = LinearLayout(context)
        summaryRow.orientation = HORIZONTAL
        summaryRow.weightSum = 2.0f
        summaryRow.layoutParams = LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT)
        summaryRow.setBackgroundColor(ContextCompat.getColor(context, 2131100670))
        addView(summaryRow)

        // A FrameLayout stacks its children, so the marker added after detailRow is drawn on top
        // of it rather than beside it.
        val detailStack = FrameLayout(context)
        detailRow = LinearLayout(context).also {
            it.orientation = HORIZONTAL
            it.weightSum = 2.0f
            it.layoutParams = LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT)
        }
        detailStack.addView(detailRow)
        val marker = TimelineMarker(context)
        // 60 dp is converted to pixels for this display's density, because layout params take
        // pixels.
        val markerWidth = ViewUtils.dpToPx(60f, context).toInt()
        val markerParams = FrameLayout.LayoutParams(markerWidth, ViewGroup.LayoutParams.MATCH_PARENT)
        // Centred at full height, the marker sits over the boundary between the two equal From and
        // To columns.
        markerParams.gravity = Gravity.CENTER
        marker.layoutParams = markerParams
        detailStack.addView(marker)
        addView(detailStack)
    }

    private fun createDetailView(id: Int, label: String, time: Long): TextView {
        val detailView = TextView(context)
        detailView.id = id
        // Weight 1.0 against the row's weightSum of 2.0 gives the From and To columns equal shares
        // of the row.
        detailView.layoutParams = LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT, 1.0f)
        detailView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16f)
        detailView.setTextColor(ContextCompat.getColor(getContext(), 2131100708))
        detailView.typeface = ResourcesCompat.getFont(context, 2131296262)
        // setPadding takes pixels, so this padding does not scale with screen density.
        detailView.setPadding(16, 16, 16, 16)
        detailView.gravity = Gravity.CENTER
        val timeText = DateUtils.formatTime(context, time)
        val dateText = DateUtils.formatDate(time)

        // The spoken text starts as the label, a space, the day wording and a trailing space.
        // Whichever branch runs below appends the time part.
        val detailText = StringBuilder().append(label)
                .append(' ')
                .append(dateLabel(time))
                .append(' ')
        // A midday time shows only the upper-cased string resource, with no separate date line.
        if (DateUtils.isMidday(time)) {
            val midday = context.getString(2132017749).uppercase(Locale.getDefault())
            detailText.append(midday)
            detailView.contentDescription = detailText
            detailView.text = midday
        } else {
            val displayText = SpannableString("$timeText\n$dateText")
            // The span starts at timeText.length, so the time keeps full size while the newline
            // and date render at 60%. For a five-character time, the span covers index 5 to the
            // end.
            displayText.setSpan(RelativeSizeSpan(0.6f), timeText.length, displayText.length, Spannable.SPAN_INCLUSIVE_EXCLUSIVE)
            detailText.append(displayText)
            detailView.contentDescription = detailText
            detailView.text = displayText
        }
        return detailView
    }

    private fun createSummaryView(time: Long): TextView {
        val summaryView = TextView(context)
        summaryView.layoutParams = LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT, 1.0f)
        // Hidden from accessibility because each detail column's description already speaks the
        // same day wording.
        summaryView.importantForAccessibility = View.IMPORTANT_FOR_ACCESSIBILITY_NO
        summaryView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14f)
        summaryView.setTextColor(ContextCompat.getColor(getContext(), 2131100708))
        summaryView.typeface = ResourcesCompat.getFont(context, 2131296262)
        summaryView.setPadding(4, 4, 4, 4)
        summaryView.gravity = Gravity.CENTER
        summaryView.isAllCaps = true
        summaryView.text = dateLabel(time)
        return summaryView
    }

    companion object {
        /**
         * Zone ID passed to the DateUtils day comparisons.
         */
        private const val LONDON = "Europe/London"
    }
}
