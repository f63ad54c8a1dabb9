// Stand-in for the Firebase Realtime Database client (a server, not served by any registry):
// thrown for a bad path, or set on a write's Task when a value can't be stored or read back.
package com.google.firebase.database;

public class DatabaseException extends RuntimeException {

    public DatabaseException(String message) {
        super(message);
    }
}
