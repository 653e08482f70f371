// Stand-in for Firebase Remote Config (not served): no fetch from a server, the values are the
// defaults handed to setDefaultsAsync (a test sets them); a key without one reads "" / false.
package com.google.firebase.remoteconfig;

import java.util.HashMap;
import java.util.Map;

public class FirebaseRemoteConfig {

    private static final FirebaseRemoteConfig INSTANCE = new FirebaseRemoteConfig();
    private final Map<String, Object> values = new HashMap<>();

    public static FirebaseRemoteConfig getInstance() {
        return INSTANCE;
    }

    /** Replaces the defaults, as the SDK does. */
    public synchronized void setDefaultsAsync(Map<String, Object> defaults) {
        values.clear();
        values.putAll(defaults);
    }

    public synchronized String getString(String key) {
        Object value = values.get(key);
        return value == null ? "" : value.toString();
    }

    public boolean getBoolean(String key) {
        // Only "true" counts here; the SDK also accepts 1, yes and on.
        return Boolean.parseBoolean(getString(key));
    }
}
