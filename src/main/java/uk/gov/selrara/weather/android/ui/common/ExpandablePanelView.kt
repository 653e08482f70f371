/*
 * Shows a clickable header row with a title, a chevron and an optional tag, and below it a content
 * area that is shown or hidden. After inflation, onFinishInflate moves the card's declared
 * children into a new content frame under the header. The expanded property holds the shared
 * state: its getter reads the content frame's visibility, and its setter updates the chevron, the
 * description resource and the header's accessible text together. Header clicks flip it and report
 * the new value to onExpandCollapse.
 */
package uk.gov.selrara.weather.android.ui.common

import android.content.Context
import android.graphics.Color
import android.graphics.drawable.Drawable
import android.util.AttributeSet
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.widget.FrameLayout
import android.widget.LinearLayout
import androidx.cardview.widget.CardView
import androidx.core.content.res.ResourcesCompat
import androidx.core.view.children
import androidx.core.view.isVisible
import uk.gov.selrara.weather.android.R
import uk.gov.selrara.weather.android.databinding.ExpandablePanelBinding

open class ExpandablePanelView(
  context: Context,
  attrs: AttributeSet?
) : CardView(context, attrs) {

  private var binding = ExpandablePanelBinding.inflate(LayoutInflater.from(context))
  /**
   * Stays zero until the expanded setter first runs, and updateContentDescription formats this
   * resource. That code therefore relies on the setter having run, which onFinishInflate ensures.
   */
  private var expandDescriptionRes = 0
  /**
   * Created in onFinishInflate; reading or writing expanded before then throws, because this is
   * still uninitialized.
   */
  private lateinit var content: FrameLayout
  var onExpandCollapse: ((Boolean) -> Unit)? = null
  private var iconDescription = ""

  init {
    val attributes = context.theme.obtainStyledAttributes(attrs, R.styleable.ExpandablePanelView, 0, 0)
    try {
      binding.title.text = attributes.getString(4)
      attributes.getDrawable(5)?.let { binding.title.setCompoundDrawablesWithIntrinsicBounds(it, null, null, null) }
      if (attributes.getBoolean(0, false)) {
        binding.title.gravity = Gravity.CENTER
      }
      // Title and chevron both read attribute 2 with the same fallback colour resource, so they
      // start out tinted alike.
      binding.title.setTextColor(
        attributes.getColor(
          2,
          ResourcesCompat.getColor(attributes.resources, 2131100709, null)
        )
      )
      binding.chevron.setColorFilter(
        attributes.getColor(
          2,
          ResourcesCompat.getColor(attributes.resources, 2131100709, null)
        )
      )
      binding.root.setBackgroundColor(
        attributes.getColor(
          1,
          Color.BLACK
        )
      )
      setShowTag(attributes.getBoolean(3, false))
    } finally {
      attributes.recycle()
    }
  }

  fun setShowTag(value: Boolean) {
    binding.tagView.visibility = if (value) View.VISIBLE else View.GONE
  }

  private fun onHeaderClick(headerView: View) {
    expanded = !expanded
    onExpandCollapse?.invoke(expanded)
  }

  private fun updateContentDescription() {
    // The accessible text combines the format string for the current state with the title and the
    // icon description. Only the expanded setter and setIcon rebuild it; setTitle leaves it as it
    // was.
    binding.title.contentDescription = context.getString(
      expandDescriptionRes,
      binding.title.text,
      iconDescription
    )
  }

  fun setIcon(icon: Drawable?, iconDescription: String) {
    binding.title.setCompoundDrawablesWithIntrinsicBounds(icon, null, null, null)
    this.iconDescription = iconDescription
    updateContentDescription()
  }

  var expanded: Boolean
    get() = content.isVisible
    set(value) {
      content.isVisible = value
      binding.chevron.setImageResource(if (value) 2131230851 else 2131230850)
      expandDescriptionRes = if (value) 2132017472 else 2132017473
      updateContentDescription()
      binding.root.isClickable = true
    }

  override fun onFinishInflate() {
    super.onFinishInflate()

    // wrap all original children into a content view
    val wrapper = LinearLayout(context).apply {
      orientation = LinearLayout.VERTICAL
    }

    binding.root.setOnClickListener(::onHeaderClick)
    wrapper.addView(binding.root)

    content = FrameLayout(context)
    // Children are copied to a list first because removing views while walking the live children
    // sequence would skip some of them.
    for (child in children.toList()) {
      removeView(child)
      content.addView(child)
    }
    wrapper.addView(content)
    addView(wrapper)

    // A fresh FrameLayout is visible, so this sets expanded to true and brings the chevron and the
    // description into line with it.
    expanded = expanded
  }

  fun setChevronColor(color: Int) = binding.chevron.setColorFilter(resources.getColor(color, null))

  fun setChevronVisibility(visibility: Int) = binding.chevron.setVisibility(visibility)

  fun setTitle(text: String) = binding.title.setText(text)

  fun setTitleFontFamily(font: Int) = binding.title.setTypeface(ResourcesCompat.getFont(context, font))
}
