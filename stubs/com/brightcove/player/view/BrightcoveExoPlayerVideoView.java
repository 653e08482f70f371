// Stand-in for Brightcove's video view (not served): plays nothing; keeps its video, whether it
// plays, its position and the captions switch, and announces play on its event emitter.
package com.brightcove.player.view;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.widget.FrameLayout;
import com.brightcove.player.event.EventEmitter;
import com.brightcove.player.event.EventType;
import com.brightcove.player.model.Video;

/**
 * Plays no media: start only marks the view as playing and emits PLAY on its own emitter. The
 * position changes only through seekTo, or goes back to 0 on stopPlayback, unlike Brightcove's
 * view, where the position advances during playback.
 */
public class BrightcoveExoPlayerVideoView extends FrameLayout {

    private final EventEmitter eventEmitter = new EventEmitter();
    private Video video;
    private boolean playing;
    private boolean captions;
    private int position;

    public BrightcoveExoPlayerVideoView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setBackgroundColor(Color.BLACK);
    }

    public EventEmitter getEventEmitter() {
        return eventEmitter;
    }

    public void add(Video video) {
        this.video = video;
    }

    public Video getCurrentVideo() {
        return video;
    }

    public void start() {
        playing = true;
        eventEmitter.emit(EventType.PLAY);
    }

    public void pause() {
        playing = false;
    }

    public void stopPlayback() {
        playing = false;
        position = 0;
    }

    public boolean isPlaying() {
        return playing;
    }

    public int getCurrentPosition() {
        return position;
    }

    public void seekTo(int msec) {
        position = msec;
    }

    public void setClosedCaptioningEnabled(boolean enabled) {
        captions = enabled;
    }

    public boolean isClosedCaptioningEnabled() {
        return captions;
    }
}
