// Stand-in for Firebase Remote Config (a configuration service, not served by any registry): no
// values are ever fetched, so every key reads its in-app default; a missing or unreadable one reads 0.
package com.google.firebase.remoteconfig;

import java.util.HashMap;
import java.util.Map;

public class FirebaseRemoteConfig {

    private static FirebaseRemoteConfig instance;

    private final Map<String, Object> defaults = new HashMap<>();

    private FirebaseRemoteConfig() {
    }

    public static synchronized FirebaseRemoteConfig getInstance() {
        if (instance == null) {
            instance = new FirebaseRemoteConfig();
        }
        return instance;
    }

    /**
     * Replaces all defaults. Values are numbers or strings.
     */
    public synchronized void setDefaults(Map<String, Object> defaults) {
        this.defaults.clear();
        this.defaults.putAll(defaults);
    }

    public synchronized long getLong(String key) {
        Object value = defaults.get(key);
        try {
            return value instanceof Number ? ((Number) value).longValue() : Long.parseLong(String.valueOf(value).trim());
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    public synchronized double getDouble(String key) {
        Object value = defaults.get(key);
        try {
            return value instanceof Number ? ((Number) value).doubleValue() : Double.parseDouble(String.valueOf(value).trim());
        } catch (NumberFormatException e) {
            return 0;
        }
    }
}
