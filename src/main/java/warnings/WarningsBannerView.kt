package warnings

import android.content.Context
import android.util.AttributeSet
import androidx.appcompat.widget.AppCompatTextView
import uk.gov.selrara.weather.android.R
import util.WarningsLoadResult

/** A line telling how many warnings are in force; hidden when there are none or they failed to load. */
class WarningsBannerView(context: Context, attrs: AttributeSet?) : AppCompatTextView(context, attrs) {
    /** [national]: the warnings are the whole UK's, not one location's. */
    fun showWarnings(result: WarningsLoadResult, national: Boolean) {
        visibility = GONE
        result.fold({ warnings ->
            val count = warnings.onlyActiveWarnings.size
            if (count > 0) {
                text = resources.getQuantityString(if (national) R.plurals.warnings_in_force_uk else R.plurals.warnings_in_force, count, count)
                visibility = VISIBLE
            }
        }, { })
    }
}
