/*
 * Checks PagingButtons against a horizontal RecyclerView: the buttons take their label from the
 * pagingContentLabel attribute, each is enabled only while the list can scroll its way, and a
 * forward click tells the listener true.
 */
package uk.gov.selrara.weather.android

import android.app.Activity
import android.view.View
import android.view.ViewGroup
import android.widget.ImageButton
import android.widget.LinearLayout
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import android.os.Looper

@RunWith(RobolectricTestRunner::class)
class PagingButtonsTest {

    @Test
    fun buttonsPageTheListAndFollowWhereItCanScroll() {
        val activity = Robolectric.buildActivity(Activity::class.java).setup().get()
        // Five 100-pixel items in a list placed 300 pixels wide give 500 pixels of content, so the
        // list starts able to scroll 200 pixels forward and none back.
        val list = RecyclerView(activity).apply {
            layoutManager = LinearLayoutManager(activity, LinearLayoutManager.HORIZONTAL, false)
            adapter = object : RecyclerView.Adapter<RecyclerView.ViewHolder>() {
                override fun onCreateViewHolder(parent: ViewGroup, viewType: Int) =
                    object : RecyclerView.ViewHolder(View(parent.context).apply { layoutParams = ViewGroup.LayoutParams(100, 100) }) {}
                override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {}
                override fun getItemCount() = 5
            }
        }
        val attrs = Robolectric.buildAttributeSet().addAttribute(R.attr.pagingContentLabel, "tides").build()
        val buttons = PagingButtons(activity, attrs)
        buttons.recyclerView = list
        val requests = mutableListOf<Boolean>()
        buttons.setPagingButtonsListener(object : PagingButtons.PagingButtonsListener {
            override fun onScrollRequested(forward: Boolean) { requests += forward }
        })
        activity.setContentView(LinearLayout(activity).apply {
            orientation = LinearLayout.VERTICAL
            addView(list, 300, 100)
            addView(buttons)
        })
        // Running the main looper's queued work lets layout and posted updates finish before the
        // button states are read.
        shadowOf(Looper.getMainLooper()).idle()
        val back = buttons.findViewById<ImageButton>(R.id.back_button)
        val forward = buttons.findViewById<ImageButton>(R.id.forward_button)
        assertEquals("Scroll tides back", back.contentDescription)
        assertFalse(back.isEnabled)
        assertTrue(forward.isEnabled)

        // After one forward click the list is at its end, so only back is enabled, and the
        // listener has heard true exactly once.
        forward.performClick()
        shadowOf(Looper.getMainLooper()).idle()
        assertTrue(back.isEnabled)
        assertFalse(forward.isEnabled)
        assertEquals(listOf(true), requests)
    }
}
