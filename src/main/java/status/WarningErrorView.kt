package status

import android.content.Context
import android.view.View
import android.widget.TextView
import android.widget.ViewFlipper
import androidx.annotation.DrawableRes
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import forecast.ForecastDaysCallback
import items.TimeStepItem
import uk.gov.selrara.weather.android.R

/**
 * The warnings status over a ViewFlipper holding the children of layout warning_status: 0 nothing
 * (the content shows), 1 offline, 2 server error, 4 a message with the days that have warnings.
 * Both retry buttons call [retry]; the cards get [background].
 */
open class WarningErrorView(
    private val context: Context,
    private val flipper: ViewFlipper?,
    retry: View.OnClickListener,
    @DrawableRes background: Int
) {
    /**
     * Every view is optional. With no flipper, or a layout lacking an id, these calls do nothing.
     */
    private val message: TextView? = flipper?.findViewById(R.id.status_message)
    private val heading: TextView? = flipper?.findViewById(R.id.status_heading)
    private val timeSteps: RecyclerView? = flipper?.findViewById(R.id.status_time_steps)

    init {
        // Only ids found in the flipper get the retry listener. An absent button is skipped.
        for (id in intArrayOf(R.id.status_offline_retry, R.id.status_error_retry)) flipper?.findViewById<View>(id)?.setOnClickListener(retry)
        // Only the status cards take the background. Child 0 keeps its own.
        for (id in intArrayOf(R.id.status_offline, R.id.status_error, R.id.status_no_warnings)) flipper?.findViewById<View>(id)?.setBackgroundResource(background)
    }

    open fun showProgress() {
        // Progress uses child 0, the same child that shows the content when there is nothing to
        // report.
        flipper?.displayedChild = 0
    }

    open fun setDisplayedChild(index: Int) {
        flipper?.displayedChild = index
    }

    /** Empties the message, the heading and the days. */
    fun clear() {
        message?.text = ""
        hideHeading()
        // Dropping the adapter empties the list of days until showTimeSteps sets a new one.
        timeSteps?.adapter = null
    }

    fun setMessage(text: CharSequence) {
        message?.text = text
    }

    fun setHeading(text: CharSequence) {
        heading?.text = text
        heading?.visibility = View.VISIBLE
    }

    fun hideHeading() {
        heading?.visibility = View.GONE
    }

    /** Lists the days that have warnings; a tap on one goes to [listener]. */
    fun showTimeSteps(listener: WarningDatesAdapter.OnTimeStepClickListener, items: ArrayList<TimeStepItem>, icons: ForecastDaysCallback?) {
        // Each call sets a new layout manager and adapter rather than updating the list in place.
        timeSteps?.layoutManager = LinearLayoutManager(context)
        timeSteps?.adapter = WarningDatesAdapter(listener, items, icons)
    }
}
