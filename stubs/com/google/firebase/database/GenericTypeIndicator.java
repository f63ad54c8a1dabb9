// Stand-in for the Firebase Realtime Database client (a server, not served by any registry):
// subclassed anonymously so that DataSnapshot.getValue can see the generic type argument.
package com.google.firebase.database;

public abstract class GenericTypeIndicator<T> {
}
