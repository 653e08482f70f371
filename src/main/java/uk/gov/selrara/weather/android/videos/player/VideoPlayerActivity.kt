/*
 * Plays one video in a Brightcove player screen, driven by a VideoPlayerPresenter that gets each
 * lifecycle step after the superclass handles it. launch packs the playlist, video, ad flag and
 * location into an intent under the companion keys. onCreate reads them back and sets up the
 * presenter with the inflated binding, the stored video settings and the combined ad flag. It then
 * applies the caption preference and loads the video. Caption toggles and autoplay enablement
 * reported by the presenter are written back to PreferencesManager through the companion helpers.
 */
package uk.gov.selrara.weather.android.videos.player

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.accessibility.CaptioningManager
import com.brightcove.player.view.BrightcovePlayer
import uk.gov.selrara.weather.android.databinding.VideoPlayerBinding
import model.VideoItem
import player.VideoPlayerPresenter
import preferences.PreferencesManager
import uk.gov.selrara.weather.android.SelraRaApplication

class VideoPlayerActivity : BrightcovePlayer() {

    /**
     * Created with the activity and released in onDestroy.
     */
    private var presenter = VideoPlayerPresenter()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // Extract all the data from the launching intent.
        val playlistId = intent.getStringExtra(ARG_PLAYLIST_ID)!!
        val videoId = intent.getStringExtra(ARG_VIDEO_ID)!!
        val hideAd = intent.getBooleanExtra(ARG_HIDE_AD, false)
        val videoLocation = intent.getStringExtra(ARG_VIDEO_LOCATION)!!
        val preferences = SelraRaApplication.appComponent.preferencesManager

        val binding = VideoPlayerBinding.inflate(layoutInflater)

        setContentView(binding.root)
        // When the captioning service comes back null, the system caption setting counts as off
        // before it is handed to the stored preference.
        val captionManager = getSystemService(Context.CAPTIONING_SERVICE) as CaptioningManager?
        val captionsEnabled = captionManager != null && captionManager.isEnabled
        // setup receives the binding and settings before any other presenter call in this method.
        presenter.setup(
            binding,
            preferences.getVideoSettings(),
            hideAd || preferences.isAdFree(),
            videoLocation
        )
        presenter.setCaptionsEnabled(preferences.areCaptionsEnabled(captionsEnabled))
        presenter.loadVideo(playlistId, videoId)
        presenter.setOnCaptionsToggled { flag -> setCaptionsEnabled(preferences, flag) }
        // Any autoplay callback stores true. Nothing here turns autoplay back off.
        presenter.setOnAutoPlayEnabled { enableAutoPlay(preferences) }
    }

    override fun onDestroy() {
        super.onDestroy()

        // Shut down the player.
        presenter.destroy()
    }

    override fun onPause() {
        super.onPause()
        // Each lifecycle call is forwarded after super, so the presenter follows the activity's
        // own pause and resume.
        presenter.pause()
    }

    override fun onRestoreInstanceState(savedInstanceState: Bundle) {
        super.onRestoreInstanceState(savedInstanceState)
        // The presenter writes to and reads from the same bundle the activity saves, so its state
        // survives recreation alongside the activity's.
        presenter.restoreInstanceState(savedInstanceState)
    }

    override fun onResume() {
        super.onResume()
        presenter.resume()
    }

    override fun onSaveInstanceState(bundle: Bundle) {
        super.onSaveInstanceState(bundle)
        presenter.saveInstanceState(bundle)
    }

    companion object {
        private const val ARG_PLAYLIST_ID = "playlistId"
        private const val ARG_VIDEO_ID = "videoId"
        private const val ARG_HIDE_AD = "hideAd"
        private const val ARG_VIDEO_LOCATION = "videoLocation"

        private fun setCaptionsEnabled(preferences: PreferencesManager, flag: Boolean) {
            preferences.setCaptionsEnabled(flag)
        }

        private fun enableAutoPlay(preferences: PreferencesManager) {
            preferences.setAutoPlayEnabled(true)
        }

        /**
         * These keys match the ones onCreate reads. hideAd is always written, so onCreate's
         * default of false applies only to intents built elsewhere.
         */
        fun launch(context: Context, video: VideoItem, hideAd: Boolean, videoLocation: String) {
            val intent = Intent(context, VideoPlayerActivity::class.java)
            intent.putExtra(ARG_PLAYLIST_ID, video.playlistId)
            intent.putExtra(ARG_VIDEO_ID, video.videoId)
            intent.putExtra(ARG_HIDE_AD, hideAd)
            intent.putExtra(ARG_VIDEO_LOCATION, videoLocation)
            context.startActivity(intent)
        }
    }
}
