package uk.gov.selrara.weather.android.videos

import android.app.Activity
import android.os.Looper
import android.view.View
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.brightcove.player.event.Event
import com.brightcove.player.event.EventType
import com.brightcove.player.view.BrightcoveExoPlayerVideoView
import com.google.android.material.bottomnavigation.BottomNavigationView
import com.squareup.picasso.PicassoProvider
import model.VideoItem
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import uk.gov.selrara.weather.android.R
import uk.gov.selrara.weather.android.SelraRaApplication
import uk.gov.selrara.weather.android.tabnav.TabNavActivity
import uk.gov.selrara.weather.android.testing.ApiStandIn
import uk.gov.selrara.weather.android.videos.player.VideoPlayerActivity

@RunWith(RobolectricTestRunner::class)
class VideosTest {

    @get:Rule
    val api = ApiStandIn()

    @Before
    fun startServer() {
        // the manifest's provider that hands Picasso the context: the system creates it, Robolectric does not
        Robolectric.setupContentProvider(PicassoProvider::class.java)
    }

    @Test
    fun tabListsTheVideosAndATapOpensOneInThePlayer() {
        val activity = Robolectric.buildActivity(TabNavActivity::class.java).setup().get()
        activity.findViewById<BottomNavigationView>(R.id.bottom_nav).selectedItemId = R.id.navigation_videos
        shadowOf(Looper.getMainLooper()).idle()
        val list = activity.findViewById<RecyclerView>(R.id.recycler_view)
        // Polls for up to 10 seconds, idling the looper on each pass so results posted to the main
        // thread are delivered.
        val deadline = System.currentTimeMillis() + 10_000
        while (list.adapter!!.itemCount == 0 && System.currentTimeMillis() < deadline) {
            Thread.sleep(20)
            shadowOf(Looper.getMainLooper()).idle()
        }
        // The list is measured and laid out by hand at 1080 by 4000 pixels so that all three rows
        // are created as children.
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.EXACTLY))
        list.layout(0, 0, 1080, 4000)
        val titles = (0 until list.childCount).map { list.getChildAt(it).findViewById<TextView>(R.id.title).text.toString() }
        assertEquals(listOf("UK weather forecast", "10 day trend", "What is a sting jet?"), titles)

        // Taps the second row. The intent it builds carries that video's IDs and an ad flag set to
        // true.
        list.getChildAt(1).performClick()
        val intent = shadowOf(activity).nextStartedActivity
        assertEquals(VideoPlayerActivity::class.java.name, intent.component!!.className)
        assertEquals("5381240571002", intent.getStringExtra("videoId"))
        assertEquals("1724901360000", intent.getStringExtra("playlistId"))
        assertTrue(intent.getBooleanExtra("hideAd", false))
    }

    @Test
    fun playerReadsAndSavesCaptionsAndAutoplayAndAsksForAdsUnlessAdFree() {
        val prefs = SelraRaApplication.appComponent.preferencesManager
        prefs.setCaptionsEnabled(true)
        val starter = Robolectric.buildActivity(Activity::class.java).setup().get()
        // The launch is recorded, not performed. Its intent is taken from the starting activity
        // and reused by open().
        VideoPlayerActivity.launch(starter, VideoItem("5381240571001", "1724901360000", "", "UK weather forecast", null), false, "dashboard")
        val intent = shadowOf(starter).nextStartedActivity
        // Each call builds a new player activity from the same intent, so the second call sees
        // whatever the first one saved.
        fun open() = Robolectric.buildActivity(VideoPlayerActivity::class.java, intent).setup().get()
            .findViewById<BrightcoveExoPlayerVideoView>(R.id.video_view)

        val view = open()
        assertEquals("5381240571001", view.currentVideo.id)
        assertEquals("dashboard", view.currentVideo.properties["location"])
        // Captions were switched on in preferences before launch, and the player starts with them
        // on.
        assertTrue(view.isClosedCaptioningEnabled)
        // On the first open nothing has been saved for autoplay yet, and the video is not playing.
        assertFalse(view.isPlaying)

        // the viewer turns captions off and starts the video
        view.eventEmitter.emit(EventType.TOGGLE_CLOSED_CAPTIONS, mapOf(Event.BOOLEAN to false))
        // Starting playback is expected to save autoplay as on, which the second open then uses.
        view.start()
        assertFalse(prefs.areCaptionsEnabled(true))
        assertTrue(prefs.getVideoSettings().autoPlay)

        // With the ad-free flag set, the next player gets no ad configuration property.
        prefs.setAdFree(true)
        val next = open()
        assertTrue(next.isPlaying)
        assertFalse(next.isClosedCaptioningEnabled)
        assertNull(next.currentVideo.properties["ad_config_id"])
    }
}
