// Stand-in for the Firebase Realtime Database client (a server, not served by any registry):
// receives one snapshot of a location.
package com.google.firebase.database;

public interface ValueEventListener {

    void onDataChange(DataSnapshot dataSnapshot);

    void onCancelled(DatabaseError databaseError);
}
