/*
 * Puts a markdown view inside a collapsible panel. Styled attributes are copied onto the inflated
 * binding, the panel starts collapsed, and the panel is then attached as this frame's child.
 */
package uk.gov.selrara.weather.android.ui.common

import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.widget.FrameLayout
import uk.gov.selrara.weather.android.R
import uk.gov.selrara.weather.android.databinding.ExpandableMarkdownBinding

class ExpandableMarkdown(context: Context, attrs: AttributeSet?) : FrameLayout(context, attrs) {

  private var binding = ExpandableMarkdownBinding.inflate(LayoutInflater.from(context))

  init {
    val attributes = context.theme.obtainStyledAttributes(attrs, R.styleable.ExpandableMarkdown, 0, 0)
    try {
      // Text style is set before markdown because assigning markdown renders at once with whatever
      // style is current at that moment.
      binding.markdownView.textStyle = attributes.getResourceId(
        1,
        2132083248
      )
      binding.markdownView.markdown = attributes.getString(0) ?: ""
      binding.expandablePanel.setTitle(attributes.getString(2) ?: "")
      binding.expandablePanel.expanded = false
    } finally {
      attributes.recycle()
    }
    // The binding was inflated without a parent, so the panel has to be added here by hand.
    addView(binding.expandablePanel)
  }
}
