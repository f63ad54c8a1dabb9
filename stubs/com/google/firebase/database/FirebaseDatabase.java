// Stand-in for the Firebase Realtime Database client (a server, not served by any registry): the
// whole database is one in-memory tree per process. Nodes are TreeMaps that are never changed once
// stored (a write copies the maps along its path), so a snapshot is just a reference to a node.
// Listener callbacks are posted on the main looper, as the real client delivers them.
package com.google.firebase.database;

import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class FirebaseDatabase {

    private static FirebaseDatabase instance;

    private Object root;
    private final List<ChildRegistration> childRegistrations = new ArrayList<>();

    private FirebaseDatabase() {
    }

    public static synchronized FirebaseDatabase getInstance() {
        if (instance == null) {
            instance = new FirebaseDatabase();
        }
        return instance;
    }

    public DatabaseReference getReference() {
        return new DatabaseReference(this, "");
    }

    /**
     * Only the path part of the url counts: every url points into the same tree.
     */
    public DatabaseReference getReferenceFromUrl(String url) {
        return getReference().child(url.replaceFirst("^[a-zA-Z]+://[^/]*", ""));
    }

    static void post(Runnable runnable) {
        new Handler(Looper.getMainLooper()).post(runnable);
    }

    synchronized Object valueAt(String path) {
        return Values.at(root, path);
    }

    /**
     * Stores each value at base/key as one change (nothing is stored if a value can't be), then
     * raises the child events of the listeners above or below the written paths.
     */
    synchronized void write(String base, Map<String, Object> values) {
        Map<String, Object> converted = new LinkedHashMap<>();
        for (Map.Entry<String, Object> entry : values.entrySet()) {
            converted.put(Values.join(base, entry.getKey()), Values.toTree(entry.getValue()));
        }
        for (Map.Entry<String, Object> entry : converted.entrySet()) {
            root = Values.with(root, Values.segments(entry.getKey()), 0, entry.getValue());
        }
        for (ChildRegistration registration : childRegistrations) {
            for (String path : converted.keySet()) {
                if (Values.isPrefix(path, registration.query.path) || Values.isPrefix(registration.query.path, path)) {
                    registration.update(valueAt(registration.query.path));
                    break;
                }
            }
        }
    }

    synchronized void addChildListener(Query query, ChildEventListener listener) {
        ChildRegistration registration = new ChildRegistration(query, listener);
        registration.update(valueAt(query.path));
        childRegistrations.add(registration);
    }

    synchronized void removeChildListener(Query query, ChildEventListener listener) {
        for (Iterator<ChildRegistration> it = childRegistrations.iterator(); it.hasNext(); ) {
            ChildRegistration registration = it.next();
            if (registration.listener == listener && registration.query.sameQuery(query)) {
                registration.active = false;
                it.remove();
            }
        }
    }

    /**
     * Remembers the children the query matched last time; each update reports the difference.
     * Events already posted for a removed listener are dropped.
     */
    private static final class ChildRegistration {
        final Query query;
        final ChildEventListener listener;
        volatile boolean active = true;
        Map<String, Object> last = Collections.emptyMap();

        ChildRegistration(Query query, ChildEventListener listener) {
            this.query = query;
            this.listener = listener;
        }

        void update(Object node) {
            Map<String, Object> now = query.matching(node);
            for (Map.Entry<String, Object> entry : last.entrySet()) {
                if (!now.containsKey(entry.getKey())) {
                    DataSnapshot snapshot = new DataSnapshot(entry.getKey(), entry.getValue());
                    post(() -> {
                        if (active) listener.onChildRemoved(snapshot);
                    });
                }
            }
            String previous = null;
            for (Map.Entry<String, Object> entry : now.entrySet()) {
                Object old = last.get(entry.getKey());
                DataSnapshot snapshot = new DataSnapshot(entry.getKey(), entry.getValue());
                String previousKey = previous;
                if (old == null) {
                    post(() -> {
                        if (active) listener.onChildAdded(snapshot, previousKey);
                    });
                } else if (!old.equals(entry.getValue())) {
                    post(() -> {
                        if (active) listener.onChildChanged(snapshot, previousKey);
                    });
                }
                previous = entry.getKey();
            }
            last = now;
        }
    }
}
