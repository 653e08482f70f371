/*
 * Builds MarkdownView, ExpandableMarkdown and ForecastScrollView directly in a bare Robolectric
 * activity and checks their child views, accessibility text and callbacks. Each test constructs
 * its view by hand. Only the scroll test measures and lays out, since scroll positions depend on
 * size.
 */
package uk.gov.selrara.weather.android.ui.common

import android.app.Activity
import android.content.Intent
import android.text.Spanned
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.ScrollView
import android.widget.TextView
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import span.CallbackClickableSpan
import uk.gov.selrara.weather.android.R

@RunWith(RobolectricTestRunner::class)
class CommonViewsTest {
    /**
     * JUnit makes a new instance for every test method, so each test gets its own activity, which
     * also records the intents started from it.
     */
    private val context = Robolectric.buildActivity(Activity::class.java).setup().get()

    @Test
    fun markdownBecomesOneBlockPerElementWithLinksAndListItemsDescribed() {
        val view = MarkdownView(context, null)
        val clicked = mutableListOf<String>()
        view.onLinkClickedListener = { clicked += it }
        // Five kinds of element give six blocks: the heading, the linked paragraph, one block per
        // list item, the rule and the closing paragraph.
        view.markdown = "# Beach safety\n\nSee [the guide](https://example.org/guide).\n\n- Swim near a lifeguard\n- Check the tide\n\n---\n\nEnd"

        val blocks = (0 until view.childCount).map { view.getChildAt(it) }
        assertEquals(6, blocks.size)
        val heading = blocks[0] as TextView
        assertEquals("Beach safety", heading.text.toString())
        assertTrue(heading.isAccessibilityHeading)
        assertEquals("Beach safety", view.documentTitle)
        assertEquals("Item 1 of 2. Swim near a lifeguard", blocks[2].contentDescription)
        assertEquals("Item 2 of 2. Check the tide", blocks[3].contentDescription)
        // The thematic break becomes a view that is not a TextView.
        assertFalse(blocks[4] is TextView)
        assertEquals("End", (blocks[5] as TextView).text.toString())

        val paragraph = blocks[1] as TextView
        // The link's label stays in the visible text, and its address moves into a span.
        assertEquals("See the guide.", paragraph.text.toString())
        // single() fails unless exactly one clickable span covers the paragraph.
        val link = (paragraph.text as Spanned).getSpans(0, paragraph.length(), CallbackClickableSpan::class.java).single()
        // One click both reports the address to the listener and starts a view intent for it, as
        // the next asserts show.
        link.onClick(paragraph)
        assertEquals(listOf("https://example.org/guide"), clicked)
        val opened = shadowOf(context).nextStartedActivity
        assertEquals(Intent.ACTION_VIEW, opened.action)
        assertEquals("https://example.org/guide", opened.dataString)
    }

    @Test
    fun panelStartsCollapsedAndTheHeaderTogglesContentChevronAndDescription() {
        val attrs = Robolectric.buildAttributeSet()
            .addAttribute(R.attr.panelTitle, "Tips")
            .addAttribute(R.attr.markdown, "Stay safe")
            .build()
        val expandable = ExpandableMarkdown(context, attrs)
        // The panel is the first child of ExpandableMarkdown, and the header is the first child of
        // the panel's first child. These indices break if the layouts are reordered.
        val panel = expandable.getChildAt(0) as ExpandablePanelView
        val header = (panel.getChildAt(0) as ViewGroup).getChildAt(0)
        val title = header.findViewById<TextView>(R.id.title)
        val chevron = header.findViewById<ImageView>(R.id.chevron)
        val markdown = panel.findViewById<MarkdownView>(R.id.markdown_view)
        val toggles = mutableListOf<Boolean>()
        panel.onExpandCollapse = { toggles += it }

        assertEquals("Tips", title.text.toString())
        assertEquals("Stay safe", (markdown.getChildAt(0) as TextView).text.toString())
        assertFalse(markdown.isShown)
        // The description is the title plus ", tap to expand". It switches to "collapse" once the
        // panel is open.
        assertEquals("Tips , tap to expand", title.contentDescription)
        // createdFromResId tells which drawable resource the chevron was loaded from.
        assertEquals(R.drawable.ic_chevron_down, shadowOf(chevron.drawable).createdFromResId)

        header.performClick()
        assertTrue(panel.expanded)
        // Checks the visibility of the markdown's parent container rather than the markdown view's
        // own.
        assertEquals(View.VISIBLE, (markdown.parent as View).visibility)
        assertEquals("Tips , tap to collapse", title.contentDescription)
        assertEquals(R.drawable.ic_chevron_up, shadowOf(chevron.drawable).createdFromResId)

        header.performClick()
        assertFalse(panel.expanded)
        // The listener gets one value per header click: true on expanding and false on collapsing.
        assertEquals(listOf(true, false), toggles)
    }

    @Test
    fun everyScrollListenerHearsOfTheBottomOncePerArrival() {
        val scrollView = ForecastScrollView(context, null)
        scrollView.addView(View(context).apply { minimumHeight = 1000 })
        // Content 1000 pixels high in a 400-pixel viewport leaves a maximum scroll of 600.
        scrollView.measure(View.MeasureSpec.makeMeasureSpec(100, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(400, View.MeasureSpec.EXACTLY))
        scrollView.layout(0, 0, 100, 400)
        val bottoms = IntArray(2)
        // Adds two listeners, each counting into its own slot through the captured loop index.
        for (i in 0..1) scrollView.addScrollListener(object : ForecastScrollView.ScrollListener {
            override fun onScrolled(scrollView: ScrollView, x: Int, y: Int, oldX: Int, oldY: Int) {}
            override fun onBottomReached() { bottoms[i]++ }
        })

        // A scroll to 300 is short of the 600 bottom, so only the second scroll should notify, and
        // each listener just once.
        scrollView.scrollTo(0, 300)
        scrollView.scrollTo(0, 600)
        assertEquals(listOf(1, 1), bottoms.toList())
    }
}
