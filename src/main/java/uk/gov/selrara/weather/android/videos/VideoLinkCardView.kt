/*
 * Shows a card that moves through ViewFlipper states as a video result arrives, and opens the
 * player when its loaded thumbnail is tapped. Layout attributes read once in init decide whether
 * the header shows, set the thumbnail's content description, and supply the required video
 * location later passed to the player. bindVideo sends a success to a Picasso thumbnail load and a
 * failure straight to the error child. The Picasso Callback then flips to the thumbnail or error
 * child, and only on success wires the tap that launches VideoPlayerActivity and logs an analytics
 * event.
 */
package uk.gov.selrara.weather.android.videos

import analytics.Analytics
import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import androidx.cardview.widget.CardView
import androidx.core.content.res.getStringOrThrow
import com.squareup.picasso.Picasso
import uk.gov.selrara.weather.android.databinding.VideoLinkCardBinding
import model.VideoItem
import uk.gov.selrara.weather.android.videos.player.VideoPlayerActivity
import result.Result
import uk.gov.selrara.weather.android.R

/**
 * Displays a card with a link to a video.
 */
class VideoLinkCardView(context: Context, attrs: AttributeSet?) : CardView(context, attrs) {

    private val binding: VideoLinkCardBinding =
        VideoLinkCardBinding.inflate(LayoutInflater.from(context), this, true)
    /**
     * Read from the required styleable attribute at index 1. Construction fails if it is absent,
     * so a launch always has a value to pass.
     */
    private lateinit var videoLocation: String

    init {
        // Child 2 stays on screen until a result arrives. Child 0 is the loaded thumbnail and
        // child 1 the error state.
        binding.viewFlipper.displayedChild = 2
        val typedArray = context.theme.obtainStyledAttributes(attrs, R.styleable.videoLinkCard, 0, 0)
        try {
            val showOptional = typedArray.getBoolean(0, true)
            val contentDescription = typedArray.getString(2)
            // getStringOrThrow raises an exception when the attribute is missing, and the finally
            // block still recycles the array.
            videoLocation = typedArray.getStringOrThrow(1)
            // The attribute defaults to true, so the header is hidden only when it is explicitly
            // false.
            if (!showOptional) {
                binding.header.visibility = View.GONE
                binding.viewFlipper.setPadding(0, 0, 0, 0)
            }
            if (contentDescription != null) {
                binding.thumbnail.contentDescription = contentDescription
            }
        } finally {
            typedArray.recycle()
        }
    }

    fun bindVideo(videoLoad: Result<VideoItem, Throwable>?, hideAd: Boolean) {
        // Clear the click listener before we fire the event off to load the thumbnail.
        binding.thumbnail.setOnClickListener(null)
        // A null result leaves the flipper and listener as they are and starts no load.
        videoLoad?.fold(
            { video -> loadThumbnail(hideAd, video) },
            { error -> showError(error) }
        )
    }

    private fun loadThumbnail(hideAd: Boolean, video: VideoItem) {
        // Use Picasso to load the thumbnail and flip the view to the appropriate state.
        Picasso.get()
            .load(video.thumbnailUrl)
            .into(binding.thumbnail, Callback(this, video, hideAd))
    }

    private fun showError(e: Throwable) {
        binding.viewFlipper.displayedChild = 1
    }

    /**
     * Carries the card, the video and the ad flag so the success path can build the tap action
     * once the thumbnail is in place.
     */
    internal class Callback(
        private val view: VideoLinkCardView,
        private val video: VideoItem,
        private val hideAd: Boolean
    ) : com.squareup.picasso.Callback {

        override fun onSuccess() {
            view.binding.viewFlipper.displayedChild = 0
            // The listener is attached only after a successful load, so taps do nothing while the
            // thumbnail is loading or has failed.
            view.binding.thumbnail.setOnClickListener { clickedView ->
                openVideoPlayer(
                    view,
                    video,
                    hideAd,
                    clickedView
                )
            }
        }

        override fun onError(e: Exception) {
            // Flip to the error state.
            view.binding.viewFlipper.displayedChild = 1
        }

        private fun openVideoPlayer(
            view: VideoLinkCardView,
            video: VideoItem,
            hideAd: Boolean,
            clickedView: View
        ) {
            val context = view.context
            VideoPlayerActivity.launch(context, video, hideAd, view.videoLocation)
            Analytics.logEvent("dashboard_video_tap")
        }
    }
}
