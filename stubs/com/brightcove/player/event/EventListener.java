// Stand-in for Brightcove's event listener (not served).
package com.brightcove.player.event;

public interface EventListener {
    void processEvent(Event event);
}
