/*
 * Card that shows a video thumbnail for a Result. bind clears any old tap handler, then loads the
 * thumbnail with Picasso on success or shows the error page on failure. The ViewFlipper starts on
 * child 2 and switches to child 0 once the image loads, or to child 1 on any error. A tap on a
 * loaded thumbnail opens WeatherVideoActivity and logs an analytics event.
 */
package uk.gov.selrara.weather.android.tabnav.weather;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;

import androidx.cardview.widget.CardView;

import com.squareup.picasso.Callback;
import com.squareup.picasso.Picasso;

import uk.gov.selrara.weather.android.databinding.WeatherVideoSnapshotBinding;

import result.Result;

import uk.gov.selrara.weather.android.R;

import uk.gov.selrara.weather.android.controllers.nationalweather.WeatherVideoActivity;

import model.VideoItem;

import analytics.Analytics;

public class WeatherVideoSnapshotView extends CardView {

    private final WeatherVideoSnapshotBinding binding;

    public WeatherVideoSnapshotView(Context context, AttributeSet attrs) {
        super(context, attrs);

        binding = WeatherVideoSnapshotBinding.inflate(LayoutInflater.from(context), this, true);

        // Child 2 stays shown until a load result switches the flipper to 0 or 1.
        binding.viewFlipper.setDisplayedChild(2);

        TypedArray a = context.getTheme().obtainStyledAttributes(attrs, R.styleable.WeatherVideoSnapshotView, 0, 0);
        try {
            // Defaults to square; a non-square card hides the header and drops the content
            // padding.
            boolean isSquare = a.getBoolean(R.styleable.WeatherVideoSnapshotView_videoSnapshotSquare, true);
            String contentDescription = a.getString(R.styleable.WeatherVideoSnapshotView_videoSnapshotThumbnailDescription);
            
            if (!isSquare) {
                binding.headerView.setVisibility(GONE);
                binding.contentContainer.setPadding(0, 0, 0, 0);
            }

            if (contentDescription != null) {
                binding.thumbnailImage.setContentDescription(contentDescription);
            }

        } finally {
            // Recycled in finally so the TypedArray is released even if reading an attribute
            // throws.
            a.recycle();
        }
    }

    private void loadThumbnail(boolean showAd, VideoItem item) {
        // Picasso loads asynchronously; the callback runs when the load ends.
        Picasso.get().load(item.thumbnailUrl).into(binding.thumbnailImage, new Callback() {
            @Override
            public void onError(Exception e) {
                WeatherVideoSnapshotView.this.binding.viewFlipper.setDisplayedChild(1);
            }

            @Override
            public void onSuccess() {
                binding.viewFlipper.setDisplayedChild(0);
                // The tap handler is only attached after a successful load, so pending or failed
                // thumbnails do not open the player.
                binding.thumbnailImage.setOnClickListener(v -> openVideo(item, showAd, v));
            }

            private void openVideo(VideoItem item, boolean showAd, View v) {
                // The flag is inverted: showAd true passes hideAd false.
                WeatherVideoActivity.launch(getContext(), item.videoId, !showAd);
                Analytics.logEvent("dashboard_video_tap");
            }
        });
    }

    private void showError(Throwable t) {
        binding.viewFlipper.setDisplayedChild(1);
    }

    public void bind(Result<VideoItem, Throwable> result, boolean showAd) {
        // Clearing first stops a rebound card from opening the previous item's video.
        binding.thumbnailImage.setOnClickListener(null);
        // The success branch loads the thumbnail and the failure branch shows the error page.
        result.fold(item -> loadThumbnail(showAd, item), this::showError);
    }
}
