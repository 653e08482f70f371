package adapters

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import uk.gov.selrara.weather.android.R

/** A horizontal list of forecast cells, each showing the text [describe] gives its item. */
open class TextCellAdapter<T>(private val describe: (T) -> CharSequence) : RecyclerView.Adapter<TextCellAdapter.Holder>() {
    class Holder(view: View) : RecyclerView.ViewHolder(view)

    /**
     * Each new list redraws all cells, without diffing.
     */
    var items: List<T> = emptyList()
        set(value) {
            field = value
            notifyDataSetChanged()
        }

    /**
     * A subclass may swap the layout, but the layout must contain a TextView with id cell_text.
     */
    open val layout = R.layout.item_forecast_cell

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int) =
        Holder(LayoutInflater.from(parent.context).inflate(layout, parent, false))

    override fun onBindViewHolder(holder: Holder, position: Int) {
        // The text is set before bind, so a bind override can replace it or add to the cell.
        holder.itemView.findViewById<TextView>(R.id.cell_text).text = describe(items[position])
        bind(holder.itemView, items[position])
    }

    /**
     * A hook for extras after the text is set; by default it does nothing.
     */
    open fun bind(view: View, item: T) {}

    override fun getItemCount() = items.size

    companion object {
        /** The hour of a time step, such as 14:00, in the site's zone. */
        fun hour(millis: Long, timezone: String?): String = utils.DateUtils.formatDateTimeHourMinute(null, millis, timezone)
    }
}
