// Stand-in for Brightcove's event names (not served): the ones the app's player uses.
package com.brightcove.player.event;

public final class EventType {
    public static final String PLAY = "play";
    public static final String TOGGLE_CLOSED_CAPTIONS = "toggleClosedCaptions";
    public static final String ENTER_FULL_SCREEN = "enterFullScreen";
    public static final String EXIT_FULL_SCREEN = "exitFullScreen";

    private EventType() {
    }
}
