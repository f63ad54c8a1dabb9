// Stand-in for the Firebase Realtime Database client (a server, not served by any registry): an
// unchanging copy of one node of the in-memory tree, read back as plain values or objects.
package com.google.firebase.database;

import java.lang.reflect.ParameterizedType;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class DataSnapshot {

    private final String key;
    private final Object value;

    DataSnapshot(String key, Object value) {
        this.key = key;
        this.value = value;
    }

    public String getKey() {
        return key;
    }

    public boolean exists() {
        return value != null;
    }

    /**
     * String, Boolean, Long, Double, Map<String, Object> or List<Object>; null for a missing node.
     */
    public Object getValue() {
        return Values.plain(value);
    }

    @SuppressWarnings("unchecked")
    public <T> T getValue(Class<T> type) {
        return (T) Values.convert(value, type);
    }

    @SuppressWarnings("unchecked")
    public <T> T getValue(GenericTypeIndicator<T> indicator) {
        ParameterizedType type = (ParameterizedType) indicator.getClass().getGenericSuperclass();
        return (T) Values.convert(value, type.getActualTypeArguments()[0]);
    }

    public Iterable<DataSnapshot> getChildren() {
        List<DataSnapshot> children = new ArrayList<>();
        if (value instanceof Map) {
            for (Map.Entry<?, ?> entry : ((Map<?, ?>) value).entrySet()) {
                children.add(new DataSnapshot((String) entry.getKey(), entry.getValue()));
            }
        }
        return children;
    }
}
