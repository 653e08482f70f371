// Stand-in for Brightcove's player event (not served): its properties.
package com.brightcove.player.event;

import java.util.Map;

public class Event {

    public static final String BOOLEAN = "boolean";

    public final Map<String, Object> properties;

    public Event(Map<String, Object> properties) {
        this.properties = properties;
    }
}
