// Stand-in for Brightcove's playback catalog (not served): nothing can reach the playback API, so
// each video asked for is answered at once with that id and the request's query parameters.
package com.brightcove.player.edge;

import com.brightcove.player.event.EventEmitter;
import com.brightcove.player.model.Video;
import com.brightcove.player.network.HttpRequestConfig;
import java.util.HashMap;

public class Catalog {

    private Catalog() {
    }

    public void findVideoByID(String videoId, HttpRequestConfig config, VideoListener listener) {
        listener.onVideo(new Video(videoId, config == null ? new HashMap<>() : config.getQueryParameters()));
    }

    public static class Builder {
        public Builder(EventEmitter eventEmitter, String accountId) {
        }

        /**
         * Ignored here; the real catalog sends the key with its requests.
         */
        public Builder setPolicy(String policyKey) {
            return this;
        }

        public Catalog build() {
            return new Catalog();
        }
    }
}
