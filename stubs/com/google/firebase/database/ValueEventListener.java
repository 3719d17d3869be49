/* Stand-in for the Firebase Realtime Database ValueEventListener (not served here). */
package com.google.firebase.database;

public interface ValueEventListener {

    void onDataChange(DataSnapshot dataSnapshot);

    /**
     * Never called by this stand-in: reads of the in-process tree cannot fail.
     */
    void onCancelled(DatabaseError databaseError);
}
