/*
 * Sets time ranges on WarningsTimelineView and checks the day labels in its first child row and
 * the from and to texts with their descriptions. Times are built from the start of today in London
 * time, so the labels do not depend on the machine's zone.
 */
package uk.gov.selrara.weather.android.ui.warnings

import android.widget.LinearLayout
import android.widget.TextView
import org.joda.time.DateTime
import org.joda.time.DateTimeZone
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import uk.gov.selrara.weather.android.R

@RunWith(RobolectricTestRunner::class)
class WarningsTimelineViewTest {

    @Test
    fun daysAreLabelledTodayOrTomorrowAndMiddayIsSpelledOut() {
        val view = WarningsTimelineView(RuntimeEnvironment.getApplication(), null)
        val today = DateTime.now(DateTimeZone.forID("Europe/London")).withTimeAtStartOfDay()
        val summary = view.getChildAt(0) as LinearLayout
        fun labels() = (0 until summary.childCount).map { (summary.getChildAt(it) as TextView).text.toString() }

        // 09:00 to 12:00 on one day gives one label, and the 12:00 end is spelled MIDDAY.
        view.setTimeRange(today.plusHours(9).millis, today.plusHours(12).millis)
        assertEquals(listOf("Today"), labels())
        val to = view.findViewById<TextView>(R.id.warnings_timeline_to)
        assertEquals("MIDDAY", to.text.toString())
        assertEquals("To Today MIDDAY", to.contentDescription.toString())

        // Ending at 15:00 the next day adds a second label, Tomorrow.
        view.setTimeRange(today.plusHours(9).millis, today.plusDays(1).plusHours(15).millis)
        assertEquals(listOf("Today", "Tomorrow"), labels())
        val from = view.findViewById<TextView>(R.id.warnings_timeline_from)
        // The description prefixes "From Today" to whatever time the view shows.
        assertEquals("From Today ${from.text}", from.contentDescription.toString())
    }
}
