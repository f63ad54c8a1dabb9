// Stand-in for the Firebase Realtime Database client (a server, not served by any registry): a
// location in the in-memory tree. Writes are applied at once and their Tasks succeed, or fail with
// a DatabaseException when a value can't be stored. Priorities are accepted and ignored (nothing
// here orders by priority).
package com.google.firebase.database;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.TaskCompletionSource;

import java.util.Collections;
import java.util.Map;

public class DatabaseReference extends Query {

    public interface CompletionListener {
        void onComplete(DatabaseError error, DatabaseReference ref);
    }

    DatabaseReference(FirebaseDatabase database, String path) {
        super(database, path, null, null, null);
    }

    public DatabaseReference child(String path) {
        return new DatabaseReference(database, Values.join(this.path, path));
    }

    public String getKey() {
        return Values.key(path);
    }

    public Task<Void> setValue(Object value) {
        return write(Collections.singletonMap("", value));
    }

    public Task<Void> setValue(Object value, Object priority) {
        return write(Collections.singletonMap("", value));
    }

    public void setValue(Object value, CompletionListener listener) {
        complete(setValue(value), listener);
    }

    public void setValue(Object value, Object priority, CompletionListener listener) {
        complete(setValue(value, priority), listener);
    }

    /**
     * Each key (a child name or a relative path) is set on its own; null values delete.
     */
    public Task<Void> updateChildren(Map<String, Object> update) {
        return write(update);
    }

    private Task<Void> write(Map<String, Object> values) {
        TaskCompletionSource<Void> source = new TaskCompletionSource<>();
        try {
            database.write(path, values);
            source.setResult(null);
        } catch (DatabaseException e) {
            source.setException(e);
        }
        return source.getTask();
    }

    private void complete(Task<Void> task, CompletionListener listener) {
        if (listener != null) {
            DatabaseError error = task.isSuccessful() ? null : DatabaseError.fromException(task.getException());
            FirebaseDatabase.post(() -> listener.onComplete(error, this));
        }
    }
}
