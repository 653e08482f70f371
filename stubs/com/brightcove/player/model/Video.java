// Stand-in for Brightcove's video (not served): its id and properties.
package com.brightcove.player.model;

import java.util.Map;

public class Video {

    private final String id;
    private final Map<String, ?> properties;

    public Video(String id, Map<String, ?> properties) {
        this.id = id;
        this.properties = properties;
    }

    public String getId() {
        return id;
    }

    public Map<String, ?> getProperties() {
        return properties;
    }
}
