/*
 * Gives the thumb wheel's RecyclerView one fixed-width bar per time step. Each bar's content
 * description is its step's formatted time, so screen readers speak the time instead of the bar.
 */
package timewheel

import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import utils.DateUtils
import utils.ViewUtils

/** The thumb wheel's steps: one tick a step, read out as its time. */
class TimeAdapter(private val steps: List<Long>) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        val tick = TextView(parent.context)
        // Every tick is STEP_DP wide, converted to pixels for this device, and fills the wheel's
        // height.
        tick.layoutParams = ViewGroup.LayoutParams(ViewUtils.dpToPx(STEP_DP, parent.context).toInt(), ViewGroup.LayoutParams.MATCH_PARENT)
        tick.text = "|"
        return object : RecyclerView.ViewHolder(tick) {}
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        holder.itemView.contentDescription = DateUtils.formatTime(holder.itemView.context, steps[position])
    }

    override fun getItemCount() = steps.size

    companion object {
        /** The width of a step. */
        const val STEP_DP = 24f
    }
}
