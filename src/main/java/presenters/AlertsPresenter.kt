/*
 * Shows a list of alert rows under a toolbar. Header rows become switches that report their region
 * code's on/off state to the view, and every other row is a text line with a location name.
 * attachView must run first, because it finds the list that setItems later fills with a fresh
 * adapter. The two subclasses differ only in the toolbar title they pass up.
 */
package presenters

import android.app.Activity
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.annotation.StringRes
import androidx.appcompat.widget.SwitchCompat
import androidx.appcompat.widget.Toolbar
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import listitems.AlertHeaderRow
import listitems.AlertItem
import listitems.AlertLocationRow
import uk.gov.selrara.weather.android.R
import utils.ViewUtils
import views.AlertsView
import views.PollenAlertsView
import views.WarningAlertsView

/** Draws a legacy alerts page: region rows with a switch, each followed by its saved locations. */
open class AlertsPresenter(private val activity: Activity, private val view: AlertsView, @StringRes private val title: Int) {

    /**
     * Set by attachView; since it is lateinit, calling setItems before attachView throws.
     */
    private lateinit var list: RecyclerView

    fun attachView(root: View) {
        // When the view returns no action bar, the up button and title are not set.
        view.setupActionBar(root.findViewById<Toolbar>(R.id.toolbar))?.run {
            setDisplayHomeAsUpEnabled(true)
            setTitle(title)
        }
        list = root.findViewById(R.id.alerts_list)
        list.layoutManager = LinearLayoutManager(activity)
    }

    fun setItems(items: List<AlertItem>) {
        // Each call builds a new adapter, so the whole list is replaced rather than updated item
        // by item.
        list.adapter = Adapter(items)
    }

    private inner class Adapter(private val items: List<AlertItem>) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {

        override fun getItemCount() = items.size

        /**
         * Type 0 is a header row; every other item gets type 1 and is drawn as a location row.
         */
        override fun getItemViewType(position: Int) = if (items[position] is AlertHeaderRow) 0 else 1

        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
            val row = if (viewType == 0) SwitchCompat(parent.context) else TextView(parent.context)
            // 16dp in pixels pads the sides, and half of that (8dp) pads the top and bottom.
            val padding = ViewUtils.dpToPx(16f, parent.context).toInt()
            row.setPadding(padding, padding / 2, padding, padding / 2)
            row.layoutParams = RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT)
            return object : RecyclerView.ViewHolder(row) {}
        }

        override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
            // Any item that is not an AlertHeaderRow must be an AlertLocationRow, or the cast in
            // the else branch fails.
            val item = items[position]
            if (item is AlertHeaderRow) {
                val switch = holder.itemView as SwitchCompat
                // The old listener is dropped first because rows are recycled: setting isChecked
                // would otherwise fire the listener of the item the row showed before and switch
                // that item's region.
                switch.setOnCheckedChangeListener(null)
                switch.text = item.code
                switch.isChecked = item.isEnabled
                // The item itself is updated, so a row that scrolls away and is bound again keeps
                // the user's choice.
                switch.setOnCheckedChangeListener { _, checked ->
                    item.isEnabled = checked
                    view.setAlertEnabled(item.code, checked)
                }
            } else {
                (holder.itemView as TextView).text = (item as AlertLocationRow).name
            }
        }
    }
}

class PollenAlertsPresenter(activity: Activity, view: PollenAlertsView) :
    AlertsPresenter(activity, view, R.string.notification_settings_pollen_sub_title)

class WarningAlertsPresenter(activity: Activity, view: WarningAlertsView) :
    AlertsPresenter(activity, view, R.string.notification_settings_warning_sub_title)
