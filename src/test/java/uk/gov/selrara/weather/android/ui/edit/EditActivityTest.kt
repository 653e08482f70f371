/*
 * Saves four locations, opens EditActivity, and checks that removing a row and making two adapter
 * moves are written back to LocationStore. The store is read after each step.
 */
package uk.gov.selrara.weather.android.ui.edit

import android.view.View
import androidx.recyclerview.widget.RecyclerView
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import store.LocationStore
import uk.gov.selrara.weather.android.R
import uk.gov.selrara.weather.android.model.MetLocation

@RunWith(RobolectricTestRunner::class)
class EditActivityTest {

    @Test
    fun removingAndReorderingChangeTheSavedLocations() {
        LocationStore.saveLocations(listOf("London", "Cardiff", "Exeter", "Leeds").map { n ->
            MetLocation().apply { name = n }
        }, false)
        val activity = Robolectric.buildActivity(EditActivity::class.java).setup().get()
        val list = activity.findViewById<RecyclerView>(R.id.recycler_view)
        // Both specs of 0 are UNSPECIFIED. The layout that follows creates the rows, so view
        // holders can then be found by position.
        list.measure(0, 0)
        list.layout(0, 0, 1000, 2000)
        // Row 0 is the current location; row 2 is Cardiff.
        list.findViewHolderForAdapterPosition(2)!!.itemView.findViewById<View>(R.id.remove_button).performClick()
        assertEquals(listOf("London", "Exeter", "Leeds"), LocationStore.getLocations().map { it.name })

        // Dragging Leeds (row 3) up to the first saved row.
        val adapter = list.adapter as EditAdapter
        // Adapter rows sit one past the saved index because of the current-location row. After the
        // removal the rows are London 1, Exeter 2 and Leeds 3, so moving 3 to 2 and then 2 to 1
        // gives Leeds, London, Exeter.
        adapter.move(3, 2)
        adapter.move(2, 1)
        assertEquals(listOf("Leeds", "London", "Exeter"), LocationStore.getLocations().map { it.name })
    }
}
