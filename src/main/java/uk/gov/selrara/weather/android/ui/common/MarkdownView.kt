/*
 * Renders a markdown string as a vertical stack of views, one per top-level node, with a Markwon
 * renderer built once per instance. Assigning markdown triggers render, which clears old views and
 * builds themed text blocks. It splits bullet lists into one block per item, draws thematic breaks
 * as thin lines and records a heading as documentTitle. After each render, and whenever
 * onLinkClickedListener is assigned, URL spans in the blocks are swapped for callback spans that
 * notify the listener and then open the link.
 */
package uk.gov.selrara.weather.android.ui.common

import android.content.ActivityNotFoundException
import android.content.Context
import android.content.Intent
import android.net.Uri
import android.os.Build
import android.provider.Browser
import android.text.SpannableString
import android.text.style.ClickableSpan
import android.text.style.URLSpan
import android.util.AttributeSet
import android.util.TypedValue
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.TextView
import androidx.appcompat.content.res.AppCompatResources
import androidx.appcompat.view.ContextThemeWrapper
import androidx.appcompat.widget.AppCompatTextView
import androidx.core.content.res.ResourcesCompat
import androidx.core.view.children
import io.noties.markwon.AbstractMarkwonPlugin
import io.noties.markwon.Markwon
import io.noties.markwon.MarkwonVisitor
import io.noties.markwon.SoftBreakAddsNewLinePlugin
import io.noties.markwon.core.MarkwonTheme
import io.noties.markwon.image.ImageItem
import io.noties.markwon.image.ImagesPlugin
import io.noties.markwon.image.SchemeHandler
import logging.AppLogger
import org.commonmark.node.BulletList
import org.commonmark.node.Heading
import org.commonmark.node.Node
import org.commonmark.node.ThematicBreak
import span.CallbackClickableSpan
import uk.gov.selrara.weather.android.R
import java.util.Collections

class MarkdownView(context: Context, attrs: AttributeSet?) : LinearLayout(context, attrs) {

  private var markdownRenderer = Markwon.builder(context)
    .usePlugin(object : AbstractMarkwonPlugin() {
      override fun configureTheme(builder: MarkwonTheme.Builder) {
        // The heading typeface is applied only when the font resolves; the other settings take
        // effect either way.
        ResourcesCompat.getFont(context, 2131296262)?.let {
          builder.headingTypeface(it)
        }
        builder
          .headingBreakHeight(0)
          .bulletWidth(10)
          .thematicBreakColor(resources.getColor(2131100668, context.theme))
          .thematicBreakHeight(1)
      }

      override fun configureVisitor(builder: MarkwonVisitor.Builder) {
      }
    })
    .usePlugin(SoftBreakAddsNewLinePlugin.create())
    .usePlugin(
      ImagesPlugin.create { plugin ->
        plugin.addSchemeHandler(
          object : SchemeHandler() {
            override fun handle(raw: String, uri: Uri): ImageItem {
              // Looks up a drawable resource of this package by a name cut from the raw source at
              // a fixed offset. A name that resolves to nothing ends in an exception rather than a
              // missing image.
              return ImageItem.withResult(
                AppCompatResources.getDrawable(
                  context,
                  resources.getIdentifier(
                    raw.substring(11),
                    "drawable", context.packageName
                  )
                )!!
              )
            }

            override fun supportedSchemes(): Collection<String> {
              return Collections.singleton("drawable")
            }
          }
        )
      }
    )
    .build()
  /**
   * Each assignment re-renders from scratch, even when the value is unchanged.
   */
  var markdown = ""
    set(value) {
      field = value
      render(value)
    }

  var documentTitle: String? = null

  /**
   * Used only when blocks are created, so changing it has no effect until markdown is assigned
   * again.
   */
  var textStyle: Int = 0

  init {
    val attributes = context.theme.obtainStyledAttributes(attrs, R.styleable.MarkdownView, 0, 0)
    try {
      textStyle = attributes.getResourceId(1, 2132083248)
      markdown = attributes.getString(0) ?: ""
    } finally {
      attributes.recycle()
    }
  }

  var onLinkClickedListener: ((String) -> Unit)? = null
    set(value) {
      // Assigning a listener rewires links in blocks that are already rendered; a null listener
      // leaves the spans as they are.
      field = value
      applyLinkHandlers()
    }

  private fun getTextBlocks(): List<TextView> = children.filterIsInstance<TextView>().toList()

  private fun applyLinkHandlers() {
    if(onLinkClickedListener != null && getTextBlocks().isNotEmpty()) {
      getTextBlocks().forEach {
        val s = it.text as SpannableString
        val spans = s.getSpans(0, s.length, ClickableSpan::class.java)
        spans.forEach { span ->
          if (span is URLSpan) {
            // Each replacement keeps the original span's start, end and flags, so the clickable
            // range does not change.
            val start = s.getSpanStart(span)
            val end = s.getSpanEnd(span)
            val flags = s.getSpanFlags(span)
            s.removeSpan(span)
            s.setSpan(
              CallbackClickableSpan { view -> onLinkClick(span, view) },
              start,
              end,
              flags
            )
          }
        }
      }
    }
  }

  private fun onLinkClick(span: ClickableSpan, view: View) {
    // The listener is told first and the link still opens, so the listener observes clicks but
    // does not replace the default handling.
    onLinkClickedListener?.invoke((span as URLSpan).url)
    openUrl((span as URLSpan).url)
  }

  private fun Node.countNodes(): Int {
    var count = 0
    forEachChild { count++ }
    return count
  }

  /**
   * Walks the sibling chain from firstChild through next, so the action sees each direct child
   * once, in document order; deeper nodes are not visited.
   */
  private fun Node.forEachChild(action: Node.() -> Unit) {
    var child: Node? = firstChild
    while (child != null) {
      action(child)
      child = child.next
    }
  }

  private fun openUrl(url: String) {
    val uri = Uri.parse(url)
    val intent = Intent(Intent.ACTION_VIEW, uri)
    // Passing this package as the browser application id lets a browser reuse one window for links
    // coming from this app.
    intent.putExtra(Browser.EXTRA_APPLICATION_ID, context.packageName)
    try {
      // When no app can handle the link, the failure is logged and the click does nothing further.
      context.startActivity(intent)
    } catch (ignore: ActivityNotFoundException) {
      AppLogger.log("MarkdownView", "Activity was not found for intent, $intent")
    }
  }

  private fun render(markdown: String) {
    removeAllViews()
    // At density 2.0 the 8 dp and 16 dp values come out as 16 px and 32 px.
    val listVerticalTextPadding =
      (TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 8f, resources.displayMetrics)).toInt()
    val bottomMargin = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 16f, resources.displayMetrics).toInt()

    val wrapper = ContextThemeWrapper(context, textStyle)

    val createBlock: (Node, Int) -> AppCompatTextView = { node, extraBottomPadding ->
      AppCompatTextView(wrapper, null).apply {
        // Each node is rendered on its own and trimmed, so leading and trailing blank lines add no
        // space between blocks.
        markdownRenderer.setParsedMarkdown(this, markdownRenderer.render(node))
        text = text.trim()

        setPadding(0, 0, 0, extraBottomPadding)

        this@MarkdownView.addView(this)
      }
    }

    markdownRenderer.parse(markdown).forEachChild {

      // Thematic breaks become a one-pixel line with a 16 dp bottom margin instead of a text block.
      if (this is ThematicBreak) {
        View(context, null).apply {
          setBackgroundColor(ResourcesCompat.getColor(resources, 2131100668, context.theme))
          layoutParams = ViewGroup.MarginLayoutParams(
            ViewGroup.LayoutParams.MATCH_PARENT,
            TypedValue.applyDimension(
              TypedValue.COMPLEX_UNIT_DIP,
              1f,
              resources.displayMetrics
            ).toInt()
          ).apply {
            this.bottomMargin = bottomMargin
          }
        }.let { divider ->
          addView(divider)
        }
      } else if (this is BulletList) {
        // Each item of a bullet list becomes its own block so it can be read as "item n of total";
        // the last item gets the larger bottom spacing.
        var listItemCount = 0
        val totalItems = this.countNodes()

        fun setItemDescription(node: Node) {
          // For a three-item list, the bottom padding is 8 dp, 8 dp and 16 dp, and the
          // descriptions get positions 1, 2 and 3 with a total of 3.
          createBlock(
            node,
            if (node.next != null) listVerticalTextPadding else bottomMargin
          ).apply {
            contentDescription = resources.getString(
              2132017275,
              listItemCount + 1,
              totalItems,
              text
            )
          }
          listItemCount++
        }

        this.forEachChild(::setItemDescription)
      } else {

        // A block followed by another node gets 16 dp of bottom padding; the last block gets none,
        // so the stack ends flush.
        val block = createBlock(
          this,
          if (next != null) bottomMargin else 0
        )

        when (this) {
          is Heading -> {
            // Only the first heading block's text becomes documentTitle; later renders keep the old
            // title.
            if (documentTitle == null) {
              documentTitle = block.text.toString()
            }
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
              // The accessibility-heading flag is set only on API 28 and above.
              block.isAccessibilityHeading = true
            }
            // Adds spacing above and below when a block comes before the heading, overriding the bottom padding
            // set earlier.
            if (this.previous != null) {
              block.setPadding(0, bottomMargin, 0, bottomMargin)
            }
          }

          else -> Unit
        }
      }
    }
    // Runs after all blocks exist, so every new block's URL spans are rewired to the current
    // listener.
    applyLinkHandlers()
  }

  override fun onFinishInflate() {
    super.onFinishInflate()
    orientation = VERTICAL
  }

  /**
   * Colours only the blocks that exist now; the next render creates fresh blocks in the theme's
   * colour.
   */
  fun setBlockTextColor(color: Int) = getTextBlocks().forEach { it.setTextColor(color) }
}
