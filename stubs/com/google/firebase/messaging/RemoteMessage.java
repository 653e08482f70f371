// Stand-in for the Firebase Cloud Messaging SDK (not served): only the members the app calls.
package com.google.firebase.messaging;

import java.util.Map;

public class RemoteMessage {

    private final Map<String, String> data;
    private final long sentTime;

    public RemoteMessage(Map<String, String> data, long sentTime) {
        this.data = data;
        this.sentTime = sentTime;
    }

    public Map<String, String> getData() {
        return data;
    }

    public long getSentTime() {
        return sentTime;
    }
}
