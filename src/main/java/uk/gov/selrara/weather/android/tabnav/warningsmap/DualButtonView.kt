package uk.gov.selrara.weather.android.tabnav.warningsmap

import android.content.Context
import android.util.AttributeSet
import android.view.View
import android.widget.LinearLayout

/** Two side-by-side buttons, its first two children (such as map and list). */
class DualButtonView(context: Context, attrs: AttributeSet?) : LinearLayout(context, attrs) {

    /** Sets the click actions of the first and the second button; null takes one away. */
    fun setListeners(first: View.OnClickListener?, second: View.OnClickListener?) {
        // getChildAt returns null when a child is missing, so that button is skipped. Children
        // after the second keep their listeners.
        getChildAt(0)?.setOnClickListener(first)
        getChildAt(1)?.setOnClickListener(second)
    }
}
