// Stand-in for the Firebase Realtime Database client (a server, not served by any registry):
// receives the children of a location or query as they are added, changed and removed.
package com.google.firebase.database;

public interface ChildEventListener {

    void onChildAdded(DataSnapshot dataSnapshot, String previousChildName);

    void onChildChanged(DataSnapshot dataSnapshot, String previousChildName);

    void onChildRemoved(DataSnapshot dataSnapshot);

    void onChildMoved(DataSnapshot dataSnapshot, String previousChildName);

    void onCancelled(DatabaseError databaseError);
}
