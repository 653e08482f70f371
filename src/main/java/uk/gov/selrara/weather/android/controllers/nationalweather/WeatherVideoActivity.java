/*
 * Shows a video in a player screen that callers start through launch with a video id and an
 * ad-hiding flag. onCreate reads those extras, inflates the layout and sets up a
 * VideoPlayerPresenter with the stored video, ad-free and captions settings. Each lifecycle
 * callback calls super first and then forwards to the presenter, so pausing, resuming, destroying
 * and state saving follow the activity. Caption toggles and auto-play changes reach
 * PreferencesManager through callbacks registered on the presenter.
 */
package uk.gov.selrara.weather.android.controllers.nationalweather;

import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.view.accessibility.CaptioningManager;

import player.VideoPlayerPresenter;

import com.brightcove.player.view.BrightcovePlayer;

import preferences.PreferencesManager;

import uk.gov.selrara.weather.android.databinding.VideoPlayerBinding;

import uk.gov.selrara.weather.android.SelraRaApplication;

public class WeatherVideoActivity extends BrightcovePlayer {

    /**
     * Created at field initialisation, so it exists before onCreate and every lifecycle callback
     * can use it.
     */
    VideoPlayerPresenter presenter = new VideoPlayerPresenter();

    private static void enableAutoPlay(PreferencesManager appSettings) {
        appSettings.setAutoPlayEnabled(true);
    }

    /**
     * The extra keys written here must match the ones onCreate reads.
     */
    public static void launch(Context context, String videoId, boolean hideAd) {
        Intent launchWeatherVideoActivityIntent = new Intent(context, WeatherVideoActivity.class);
        launchWeatherVideoActivityIntent.putExtra("videoId", videoId);
        launchWeatherVideoActivityIntent.putExtra("hideAd", hideAd);
        context.startActivity(launchWeatherVideoActivityIntent);
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        presenter.onOrientationChanged(newConfig.orientation);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Extract data embedded in intent.
        final String videoId = getIntent().getStringExtra("videoId");
        // Defaults to false when absent, so ads stay on unless the caller or the ad-free setting
        // hides them.
        final boolean hideAd = getIntent().getBooleanExtra("hideAd", false);

        PreferencesManager settings = SelraRaApplication.getAppComponent().getPreferencesManager();

        VideoPlayerBinding videoBinding = VideoPlayerBinding.inflate(getLayoutInflater());
        // The content view is set before the presenter is given the binding.
        setContentView(videoBinding.getRoot());

        CaptioningManager captioningManager = (CaptioningManager) getSystemService(Context.CAPTIONING_SERVICE);
        // A missing captioning service counts as captions being off.
        final boolean captionEnabled = captioningManager != null && captioningManager.isEnabled();

        // Ads are hidden if either source asks, e.g. hideAd false with isAdFree true gives true.
        presenter.setup(videoBinding, settings.getVideoSettings(), hideAd || settings.isAdFree(), null);
        // The system captioning state is passed to the preferences lookup, whose answer sets the
        // presenter's starting caption state.
        presenter.setCaptionsEnabled(settings.areCaptionsEnabled(captionEnabled));
        presenter.loadVideo(null, videoId);
        // Persisting each toggle lets the next launch start with the user's last choice.
        presenter.setOnCaptionsToggled((flag) -> settings.setCaptionsEnabled(flag));
        // The callback only ever enables auto-play; nothing here disables it again.
        presenter.setOnAutoPlayEnabled(() -> enableAutoPlay(settings));
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        presenter.destroy();
    }

    @Override
    protected void onPause() {
        super.onPause();
        presenter.pause();
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
        // Pairs with saveInstanceState below, so the presenter reads back the same Bundle it
        // wrote.
        presenter.restoreInstanceState(savedInstanceState);
    }

    @Override
    protected void onResume() {
        super.onResume();
        presenter.resume();
    }

    @Override
    protected void onSaveInstanceState(Bundle savedInstanceState) {
        super.onSaveInstanceState(savedInstanceState);
        presenter.saveInstanceState(savedInstanceState);
    }
}
