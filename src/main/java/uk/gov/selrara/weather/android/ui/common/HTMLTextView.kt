/*
 * Parses the text set from layout XML as HTML once inflation finishes; any text assigned later is
 * shown as given, not parsed.
 */
package uk.gov.selrara.weather.android.ui.common

import android.content.Context
import android.text.Html
import android.util.AttributeSet
import androidx.appcompat.widget.AppCompatTextView

class HTMLTextView(context: Context, attrs: AttributeSet?) : AppCompatTextView(context, attrs) {
  override fun onFinishInflate() {
    super.onFinishInflate()
    text = Html.fromHtml(text.toString(), Html.FROM_HTML_MODE_LEGACY)
  }
}
