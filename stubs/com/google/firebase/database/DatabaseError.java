// Stand-in for the Firebase Realtime Database client (a server, not served by any registry):
// why a read or write did not succeed.
package com.google.firebase.database;

public class DatabaseError {

    private final String message;
    private final String details;

    private DatabaseError(String message, String details) {
        this.message = message;
        this.details = details;
    }

    public static DatabaseError fromException(Throwable e) {
        return new DatabaseError("Exception: " + e.getMessage(), e.toString());
    }

    public String getMessage() {
        return message;
    }

    public String getDetails() {
        return details;
    }

    public DatabaseException toException() {
        return new DatabaseException("Firebase Database error: " + message);
    }
}
