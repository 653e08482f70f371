/*
 * Flattens the warnings into one row list for a RecyclerView. Each day from warningDays becomes a
 * DateTime header, followed by that day's warnings sorted with the warning comparator. The runtime
 * type of a row picks its view type. Binding either writes the header's date or fills a warning
 * card. The saved locations sit in a mutable field that setLocations replaces before redrawing
 * every row, because each card works out its covered-location line from them as it binds.
 */
package uk.gov.selrara.weather.android.tabnav.warningsmap

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import org.joda.time.DateTime
import uk.gov.selrara.weather.android.R
import uk.gov.selrara.weather.android.SelraRaApplication
import uk.gov.selrara.weather.android.controllers.warnings.SingleWarningDetailsActivity
import uk.gov.selrara.weather.android.model.MetLocation
import uk.gov.selrara.weather.android.model.warnings.Warning
import uk.gov.selrara.weather.android.model.warnings.WarningComparator
import uk.gov.selrara.weather.android.model.warnings.Warnings
import utils.DateUtils
import utils.WarningIcons

/**
 * The warnings by day, from today, and in each day by level (red first), each with the saved
 * locations it covers; a tap opens the warning.
 */
class WarningDayAdapter(private val context: Context, val warnings: Warnings, private var locations: List<Any?>) :
    RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    /**
     * Built once at construction, so new Warnings need a new adapter; e.g. two days with one and
     * two warnings give five rows: day, warning, day, warning, warning.
     */
    private val rows: List<Any> = warnings.warningDays().flatMap { day ->
        listOf<Any>(day) + warnings.warningsForDay(day).sortedWith(WarningComparator.warningComparator())
    }

    fun setLocations(locations: List<*>) {
        this.locations = locations
        // Every row is rebound because any warning's covered-location line may change with the new
        // list.
        notifyDataSetChanged()
    }

    override fun getItemCount() = rows.size

    /**
     * Header rows are the DateTime objects; any other row is treated as a Warning.
     */
    override fun getItemViewType(position: Int) = if (rows[position] is DateTime) DAY else WARNING

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        val layout = if (viewType == DAY) R.layout.item_warning_day else R.layout.item_warning
        // A bare holder is enough because binding looks its views up by id each time.
        return object : RecyclerView.ViewHolder(LayoutInflater.from(context).inflate(layout, parent, false)) {}
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        val row = rows[position]
        // The day layout is a single TextView, so the header is the date formatted in the
        // DateTime's own zone.
        if (row is DateTime) {
            (holder.itemView as TextView).text = DateUtils.formatFullDate(row.millis, row.zone.id)
            return
        }
        val warning = row as Warning
        val view = holder.itemView
        val resources = context.resources
        view.findViewById<ImageView>(R.id.warning_icon).setImageDrawable(WarningIcons.iconFor(resources, warning.warningLevel, false))
        view.findViewById<TextView>(R.id.warning_title).text = WarningIcons.getWarningSummary(false, resources, warning, false)
        view.findViewById<TextView>(R.id.warning_headline).text = warning.warningHeadline
        // The field is typed List<Any?>, so it is cast unchecked to MetLocation for the covering
        // lookup and the details screen.
        @Suppress("UNCHECKED_CAST")
        val saved = locations as List<MetLocation>
        val covered = SelraRaApplication.appComponent.warningTimeSteps.getLocationsForWarning(warning, saved)
        val locationsView = view.findViewById<TextView>(R.id.warning_locations)
        locationsView.text = resources.getString(R.string.warning_row_locations, covered.joinToString { it.formattedLocationName })
        // The locations line is hidden when the warning covers none of the saved locations.
        locationsView.visibility = if (covered.isEmpty()) View.GONE else View.VISIBLE
        // The details screen gets its own ArrayList copy of the saved list and the source tag
        // "list".
        view.setOnClickListener { SingleWarningDetailsActivity.start(context, warning.warningId, ArrayList(saved), "list") }
    }

    private companion object {
        const val DAY = 0
        const val WARNING = 1
    }
}
