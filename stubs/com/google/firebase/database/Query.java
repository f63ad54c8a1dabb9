// Stand-in for the Firebase Realtime Database client (a server, not served by any registry): a
// location plus the orderByChild / startAt / endAt filter GeoFire uses. Children match when the
// ordered child is a string inside the bounds (strings sort after every other plain value and
// before maps, so string bounds leave out everything else); no bounds match every child.
package com.google.firebase.database;

import java.util.Map;
import java.util.Objects;
import java.util.TreeMap;

public class Query {

    final FirebaseDatabase database;
    final String path;
    private final String orderBy;
    private final String start;
    private final String end;

    Query(FirebaseDatabase database, String path, String orderBy, String start, String end) {
        this.database = database;
        this.path = path;
        this.orderBy = orderBy;
        this.start = start;
        this.end = end;
    }

    public Query orderByChild(String child) {
        return new Query(database, path, child, start, end);
    }

    public Query startAt(String value) {
        return new Query(database, path, orderBy, value, end);
    }

    public Query endAt(String value) {
        return new Query(database, path, orderBy, start, value);
    }

    public ChildEventListener addChildEventListener(ChildEventListener listener) {
        database.addChildListener(this, listener);
        return listener;
    }

    public void removeEventListener(ChildEventListener listener) {
        database.removeChildListener(this, listener);
    }

    public void addListenerForSingleValueEvent(ValueEventListener listener) {
        Object node;
        synchronized (database) {
            node = database.valueAt(path);
            if (orderBy != null) {
                Map<String, Object> children = matching(node);
                node = children.isEmpty() ? null : children;
            }
        }
        DataSnapshot snapshot = new DataSnapshot(Values.key(path), node);
        FirebaseDatabase.post(() -> listener.onDataChange(snapshot));
    }

    Map<String, Object> matching(Object node) {
        Map<String, Object> children = new TreeMap<>(Values.KEYS);
        if (node instanceof Map) {
            for (Map.Entry<?, ?> entry : ((Map<?, ?>) node).entrySet()) {
                if (orderBy == null || inBounds(Values.at(entry.getValue(), orderBy))) {
                    children.put((String) entry.getKey(), entry.getValue());
                }
            }
        }
        return children;
    }

    private boolean inBounds(Object value) {
        if (start == null && end == null) {
            return true;
        }
        return value instanceof String
                && (start == null || ((String) value).compareTo(start) >= 0)
                && (end == null || ((String) value).compareTo(end) <= 0);
    }

    boolean sameQuery(Query other) {
        return path.equals(other.path) && Objects.equals(orderBy, other.orderBy)
                && Objects.equals(start, other.start) && Objects.equals(end, other.end);
    }
}
