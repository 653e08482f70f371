/*
 * Builds one spanned text from a bold title, a newline and the body. The setters chain, and both
 * parts start out empty.
 */
package text

import android.graphics.Typeface
import android.text.SpannableStringBuilder
import android.text.Spanned
import android.text.style.StyleSpan

/** A bold title line followed by its body text. */
class TitledTextBuilder {
    private var title = ""
    private var body = ""

    fun title(title: String) = apply { this.title = title }

    fun body(body: String) = apply { this.body = body }

    fun build(): CharSequence = SpannableStringBuilder(title).apply {
        // The span is set before the body is appended, so only the title is bold.
        setSpan(StyleSpan(Typeface.BOLD), 0, length, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
        append("\n").append(body)
    }
}
