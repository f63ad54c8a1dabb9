// Stand-in for Firebase Authentication (a sign-in service, not served by any registry):
// anonymous sign-in only; each sign-in makes a new user with a random uid and replaces the
// current one.
package com.google.firebase.auth;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.TaskCompletionSource;

import java.util.UUID;

public class FirebaseAuth {

    private static FirebaseAuth instance;

    private volatile FirebaseUser currentUser;

    private FirebaseAuth() {
    }

    public static synchronized FirebaseAuth getInstance() {
        if (instance == null) {
            instance = new FirebaseAuth();
        }
        return instance;
    }

    /**
     * Null until signed in.
     */
    public FirebaseUser getCurrentUser() {
        return currentUser;
    }

    public Task<AuthResult> signInAnonymously() {
        FirebaseUser user = new FirebaseUser(UUID.randomUUID().toString().replace("-", ""));
        currentUser = user;
        TaskCompletionSource<AuthResult> source = new TaskCompletionSource<>();
        source.setResult(() -> user);
        return source.getTask();
    }
}
