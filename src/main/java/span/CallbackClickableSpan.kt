package span

import android.text.style.ClickableSpan
import android.view.View

/** A clickable span that hands each click to the given callback. */
class CallbackClickableSpan(private val onClick: (View) -> Unit) : ClickableSpan() {
    /**
     * widget is the view holding the spanned text.
     */
    override fun onClick(widget: View) = onClick.invoke(widget)
}
