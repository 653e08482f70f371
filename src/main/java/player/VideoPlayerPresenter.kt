package player

import android.content.res.Configuration
import android.os.Bundle
import com.brightcove.player.edge.Catalog
import com.brightcove.player.edge.VideoListener
import com.brightcove.player.event.Event
import com.brightcove.player.event.EventType
import com.brightcove.player.model.Video
import com.brightcove.player.network.HttpRequestConfig
import com.brightcove.player.view.BrightcoveExoPlayerVideoView
import java.util.function.Consumer
import uk.gov.selrara.weather.android.R
import uk.gov.selrara.weather.android.databinding.VideoPlayerBinding

/**
 * Drives the video view of the player screens: finds the video in the catalog, with the ad
 * configuration unless ads are hidden, applies the captions and autoplay settings, and reports the
 * viewer's captions choice and first play.
 */
class VideoPlayerPresenter {

    private lateinit var videoView: BrightcoveExoPlayerVideoView
    private lateinit var catalog: Catalog
    private lateinit var settings: VideoSettings
    private var adConfigId: String? = null
    private var videoLocation: String? = null
    private var resumePlaying = false
    private var onCaptionsToggled: Consumer<Boolean>? = null
    private var onAutoPlayEnabled: Runnable? = null

    fun setup(binding: VideoPlayerBinding, settings: VideoSettings, hideAd: Boolean, videoLocation: String?) {
        val resources = binding.root.resources
        videoView = binding.videoView
        this.settings = settings
        this.videoLocation = videoLocation
        adConfigId = if (hideAd) null else resources.getString(R.string.video_ad_config_id)
        catalog = Catalog.Builder(videoView.eventEmitter, resources.getString(R.string.video_account_id))
            .setPolicy(resources.getString(R.string.video_policy_key))
            .build()
        // The captions button of the player reports the viewer's choice.
        videoView.eventEmitter.on(EventType.TOGGLE_CLOSED_CAPTIONS) { event ->
            onCaptionsToggled?.accept(event.properties[Event.BOOLEAN] as Boolean)
        }
        // Once the viewer has started a video, the next ones start by themselves.
        videoView.eventEmitter.on(EventType.PLAY) { if (!settings.autoPlay) onAutoPlayEnabled?.run() }
    }

    fun setCaptionsEnabled(enabled: Boolean) = videoView.setClosedCaptioningEnabled(enabled)

    fun loadVideo(playlistId: String?, videoId: String) {
        // The ad server targets the screen the video was opened from and the video's playlist.
        val config = adConfigId?.let { id ->
            val builder = HttpRequestConfig.Builder().addQueryParameter(HttpRequestConfig.KEY_AD_CONFIG_ID, id)
            videoLocation?.let { builder.addQueryParameter("location", it) }
            playlistId?.let { builder.addQueryParameter("playlist", it) }
            builder.build()
        }
        catalog.findVideoByID(videoId, config, object : VideoListener() {
            override fun onVideo(video: Video) {
                videoView.add(video)
                if (settings.autoPlay) videoView.start()
            }
        })
    }

    fun setOnCaptionsToggled(listener: Consumer<Boolean>) {
        onCaptionsToggled = listener
    }

    fun setOnAutoPlayEnabled(listener: Runnable) {
        onAutoPlayEnabled = listener
    }

    fun onOrientationChanged(orientation: Int) = videoView.eventEmitter.emit(
        if (orientation == Configuration.ORIENTATION_LANDSCAPE) EventType.ENTER_FULL_SCREEN else EventType.EXIT_FULL_SCREEN
    )

    fun pause() {
        resumePlaying = videoView.isPlaying
        videoView.pause()
    }

    fun resume() {
        if (resumePlaying) videoView.start()
    }

    fun destroy() {
        videoView.eventEmitter.off()
        videoView.stopPlayback()
    }

    fun saveInstanceState(bundle: Bundle) = bundle.putInt(KEY_POSITION, videoView.currentPosition)

    fun restoreInstanceState(bundle: Bundle) = videoView.seekTo(bundle.getInt(KEY_POSITION))

    private companion object {
        const val KEY_POSITION = "videoPosition"
    }
}
