package uk.gov.selrara.weather.android.ui.common

import U6.c_2
import U6.r_2
import U6.x_2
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
import androidx.appcompat.view.ContextThemeWrapper
import androidx.appcompat.widget.AppCompatTextView
import androidx.core.content.res.ResourcesCompat
import androidx.core.view.children
import kotlin.jvm.internal.Ref
import logging.AppLogger
import q5.e_2
import q5.t_2
import res.StyleableIds
import span.CallbackClickableSpan
import java.util.Collections

class MarkdownView(context: Context, attrs: AttributeSet?) : LinearLayout(context, attrs) {

  private var markdownRenderer = e_2.a(context)
    .a(object : q5.a_2() {
      override fun e(builder: r5.c_2.a_2) {
        ResourcesCompat.getFont(context, 2131296262)?.let {
          builder.E(it)
        }
        builder
          .D(0)
          .B(10)
          .F(resources.getColor(2131100668, context.theme))
          .G(1)
      }

      override fun g(builder: q5.l_2.b_2) {
      }
    })
    .a(t_2.l())
    .a(
      u5.p_2.m { plugin ->
        plugin.l(
          object : u5.r_2() {
            // Skips the first 11 characters of the raw image source and looks the rest up as a
            // drawable name; an unknown name makes the !! throw.
            override fun a(raw: String, uri: Uri): u5.j_2 {
              return u5.j_2.e(
                h.a_2.b(
                  context,
                  resources.getIdentifier(
                    raw.substring(11),
                    "drawable", context.packageName
                  )
                )!!
              )
            }

            override fun b(): Collection<String> {
              return Collections.singleton("drawable")
            }
          }
        )
      }
    )
    .build()
  /**
   * Every assignment rebuilds all child views, so earlier views and their link handlers are
   * discarded.
   */
  var markdown = ""
    set(value) {
      field = value
      render(value)
    }

  var documentTitle: String? = null

  var textStyle: Int = 0

  init {
    val attributes = context.theme.obtainStyledAttributes(attrs, StyleableIds.MarkdownView, 0, 0)
    try {
      // textStyle is read before markdown is assigned because the markdown setter renders
      // immediately using this style.
      textStyle = attributes.getResourceId(1, 2132083248)
      markdown = attributes.getString(0) ?: ""
    } finally {
      attributes.recycle()
    }
  }

  /**
   * Setting the listener rewrites link spans on the current blocks; render also calls this, so
   * blocks created later get them too.
   */
  var onLinkClickedListener: ((String) -> Unit)? = null
    set(value) {
      field = value
      applyLinkHandlers()
    }

  private fun getTextBlocks(): List<TextView> = children.filter { it is TextView }.toList() as List<TextView>

  private fun applyLinkHandlers() {
    // Only URLSpans are replaced; the cast assumes each block's text is a SpannableString.
    if(onLinkClickedListener != null && getTextBlocks().isNotEmpty()) {
      getTextBlocks().forEach {
        val s = it.text as SpannableString
        val spans = s.getSpans(0, s.length, ClickableSpan::class.java)
        spans.forEach { span ->
          if (span is URLSpan) {
            val start = s.getSpanStart(span)
            val end = s.getSpanEnd(span)
            val flags = s.getSpanFlags(span)
            s.removeSpan(span)
            // The replacement keeps the original range and flags so link styling and position are
            // unchanged.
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

  /**
   * The listener is notified and the URL is still opened; the listener cannot cancel the
   * navigation.
   */
  private fun onLinkClick(s: ClickableSpan, v: View) {
    onLinkClickedListener?.invoke((s as URLSpan).url)
    openUrl((s as URLSpan).url)
  }

  private fun r_2.countNodes(): Int {
    var count = 0
    forEachChild { count++ }
    return count
  }

  private fun r_2.forEachChild(action: r_2.() -> Unit) {
    var child: r_2? = c()
    while (child != null) {
      action(child)
      child = child.e()
    }
  }

  private fun openUrl(url: String) {
    val uri = Uri.parse(url)
    val intent = Intent(Intent.ACTION_VIEW, uri)
    // Lets a browser reuse its existing tab for links from this app rather than opening a new one
    // each time.
    intent.putExtra(Browser.EXTRA_APPLICATION_ID, context.packageName)
    try {
      context.startActivity(intent)
    } catch (ignore: ActivityNotFoundException) {
      AppLogger.log("MarkdownView", "Activity was not found for intent, $intent")
    }
  }

  private fun render(markdown: String) {
    removeAllViews()
    val listVerticalTextPadding =
      (TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 8f, resources.displayMetrics)).toInt()
    val bottomMargin = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 16f, resources.displayMetrics).toInt()

    // Each block is themed with textStyle, so changing textStyle only takes effect on the next
    // render.
    val wrapper = ContextThemeWrapper(context, textStyle)

    val createBlock: (r_2, Int) -> AppCompatTextView = { node, extraBottomPadding ->
      AppCompatTextView(wrapper, null).apply {
        markdownRenderer.d(this, markdownRenderer.c(node))
        // Trimming removes the trailing newlines the renderer adds, leaving spacing to the padding
        // below.
        text = text.trim()

        setPadding(0, 0, 0, extraBottomPadding)

        this@MarkdownView.addView(this)
      }
    }

    markdownRenderer.b(markdown).forEachChild {

      // x_2 nodes become a one-pixel line with a 16 dp bottom margin instead of a text block.
      if (this is x_2) {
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
      } else if (this is c_2) {
        // Each child of a c_2 node becomes its own block so it can be read as "item n of total";
        // the last item gets the larger bottom spacing.
        val listItemCount = Ref.IntRef()
        val totalItems = this.countNodes()

        fun setItemDescription(node: r_2) {
          val createBlock = createBlock(
            node,
            if (node.e() != null) listVerticalTextPadding else bottomMargin
          ).apply {
            contentDescription = resources.getString(
              2132017275,
              listItemCount.element + 1,
              totalItems,
              text
            )
          }
          listItemCount.element++
        }

        this.forEachChild(::setItemDescription)
      } else {

        // The last top-level block gets no bottom padding, so the view has no trailing gap.
        val createBlock = createBlock(
          this,
          if (e() != null) bottomMargin else 0
        )

        when (this) {
          is U6.i_2 -> {
            // Only the first U6.i_2 block's text becomes documentTitle; later renders keep the old
            // title.
            if (documentTitle == null) {
              documentTitle = createBlock.text.toString()
            }
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
              createBlock.isAccessibilityHeading = true
            }
            // Adds spacing above and below when this node has g(), overriding the bottom padding
            // set earlier.
            if (this.g() != null) {
              createBlock.setPadding(0, bottomMargin, 0, bottomMargin)
            }
          }

          else -> Unit
        }
      }
    }
    applyLinkHandlers()
  }

  override fun onFinishInflate() {
    super.onFinishInflate()
    orientation = VERTICAL
  }

  fun setBlockTextColor(color: Int) = getTextBlocks().forEach { it.setTextColor(color) }
}
