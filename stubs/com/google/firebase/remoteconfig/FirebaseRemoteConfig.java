/*
 * Stand-in for Firebase Remote Config (not served, and no server here): it holds the app's
 * defaults; activate(), with nothing fetched, changes nothing.
 */
package com.google.firebase.remoteconfig;

import java.util.Map;

public class FirebaseRemoteConfig {
    private final Map<String, String> defaults;

    public FirebaseRemoteConfig(Map<String, String> defaults) {
        this.defaults = defaults;
    }

    public boolean activate() {
        // Firebase returns a Task of Boolean, not this plain false.
        return false;
    }

    public String getString(String key) {
        String value = defaults.get(key);
        return value == null ? "" : value;
    }
}
