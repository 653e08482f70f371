/*
 * Shows the video list tab. The view model's video result feeds a recycler adapter, and tapping a
 * video opens the player and logs a tap event. The binding is created in onCreateView and must
 * exist before onViewCreated wires up the adapter, the click listener and the observers, all of
 * which are tied to the view's lifecycle.
 */
package uk.gov.selrara.weather.android.tabnav.videos

import analytics.Analytics
import analytics.VideosAnalytics
import uk.gov.selrara.weather.android.databinding.VideosBinding
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.Fragment
import androidx.lifecycle.ViewModelProvider
import videolist.VideosAdapter
import videolist.VideosViewModel
import uk.gov.selrara.weather.android.SelraRaApplication
import uk.gov.selrara.weather.android.videos.player.VideoPlayerActivity
import java.lang.ref.WeakReference

class VideosFragment : Fragment() {

    private lateinit var viewModel: VideosViewModel
    private lateinit var binding: VideosBinding

    /**
     * Created once per fragment instance, so it outlives a recreated view and keeps the videos
     * already set.
     */
    private val adapter = VideosAdapter()

    private val analytics = VideosAnalytics(
        SelraRaApplication.appComponent.analyticsTracker
    )

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        binding = VideosBinding.inflate(inflater, container, false)
        return binding.root
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        binding.recyclerView.adapter = adapter

        // Clicking on a video opens it in the video player
        val weakThis = WeakReference(this)
        // The listener holds the fragment weakly and checks its context, so a tap after detachment
        // does nothing.
        adapter.setOnVideoClickListener { video ->
            weakThis.get()?.let {
                it.context?.let { context ->
                    VideoPlayerActivity.launch(context, video, true, "videosTab")
                    Analytics.logEvent("dashboard_video_tap")
                }
            }
        }

        viewModel = ViewModelProvider(this).get(VideosViewModel::class.java)
        // Like the observer below, the binding watches live data only while the view lives.
        binding.lifecycleOwner = viewLifecycleOwner
        binding.viewModel = viewModel

        // Failed or null results are skipped, which keeps the previous list and sends no loaded
        // event; a success with 3 videos tracks 3.
        viewModel.videos.observe(viewLifecycleOwner, { result ->
            result?.getOrNull()?.let { videos ->
                adapter.setVideos(videos)
                analytics.trackVideosLoaded(videos.size)
            }
        })
    }
}
