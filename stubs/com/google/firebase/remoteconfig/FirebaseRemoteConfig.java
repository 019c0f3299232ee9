/*
 * Stand-in for Firebase Remote Config (not served, and no server here): it holds the app's
 * defaults; a() activates, which with nothing fetched changes nothing, and c(key) reads a
 * value as a string.
 */
package com.google.firebase.remoteconfig;

import java.util.Map;

public class FirebaseRemoteConfig {
    private final Map<String, String> defaults;

    public FirebaseRemoteConfig(Map<String, String> defaults) {
        this.defaults = defaults;
    }

    public boolean a() {
        return false;
    }

    public String c(String key) {
        String value = defaults.get(key);
        return value == null ? "" : value;
    }
}
