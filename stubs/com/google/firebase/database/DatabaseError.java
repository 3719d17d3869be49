/* Stand-in for the Firebase Realtime Database DatabaseError (not served here): only the type that
 * ValueEventListener.onCancelled names; the in-process tree raises no errors. */
package com.google.firebase.database;

public class DatabaseError {

    private DatabaseError() {
    }
}
