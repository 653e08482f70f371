// Stand-in for Brightcove's event bus (not served): calls the listeners of an event type in order.
package com.brightcove.player.event;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Keeps event types and listeners in two parallel lists that share an index. Emitting an event
 * calls every listener registered for that type at once, in the order they were added.
 */
public class EventEmitter {

    private final List<String> types = new ArrayList<>();
    private final List<EventListener> listeners = new ArrayList<>();

    public int on(String type, EventListener listener) {
        types.add(type);
        listeners.add(listener);
        return listeners.size() - 1;
    }

    public void off() {
        types.clear();
        listeners.clear();
    }

    public void emit(String type) {
        emit(type, new HashMap<>());
    }

    public void emit(String type, Map<String, Object> properties) {
        Event event = new Event(properties);
        for (int i = 0; i < listeners.size(); i++) {
            if (types.get(i).equals(type)) listeners.get(i).processEvent(event);
        }
    }
}
