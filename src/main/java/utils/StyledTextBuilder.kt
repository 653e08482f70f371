/*
 * Builds text by appending parts, each call returning the builder for chaining; build hands back
 * the same buffer.
 */
package utils

import android.graphics.Typeface
import android.text.SpannableStringBuilder
import android.text.Spanned
import android.text.style.RelativeSizeSpan
import android.text.style.StyleSpan

/** Text in two levels: L1 bold and larger, L2 plain, each on its own paragraph. */
class StyledTextBuilder {
    private val text = SpannableStringBuilder()

    fun appendL1(part: String) = append(part, StyleSpan(Typeface.BOLD), RelativeSizeSpan(1.2f))

    fun appendL2(part: String) = append(part)

    private fun append(part: String, vararg spans: Any): StyledTextBuilder {
        // A blank line goes between parts, and none before the first.
        if (text.isNotEmpty()) text.append("\n\n")
        val start = text.length
        text.append(part)
        // Spans cover only the new part, and their exclusive bounds keep later appends out of its
        // style.
        spans.forEach { text.setSpan(it, start, text.length, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE) }
        return this
    }

    fun build(): CharSequence = text
}
