/* Stand-in for the Firebase Realtime Database Query (not served here): a location in the
 * process's tree (see FirebaseDatabase), optionally with its children ordered by value. */
package com.google.firebase.database;

import java.util.List;

public class Query {
    final FirebaseDatabase database;
    final List<String> path;
    final boolean orderByValue;

    Query(FirebaseDatabase database, List<String> path, boolean orderByValue) {
        this.database = database;
        this.path = path;
        this.orderByValue = orderByValue;
    }

    /**
     * Children ordered as Firebase orders values: nulls, false, true, numbers, strings, then
     * objects by key.
     */
    public Query orderByValue() {
        return new Query(database, path, true);
    }

    /**
     * Nothing to do: the whole tree is always held in memory.
     */
    public void keepSynced(boolean keepSynced) {
    }

    public void addListenerForSingleValueEvent(ValueEventListener listener) {
        database.addListener(this, listener, true);
    }

    /**
     * Fires with the current value, then each time the value at this location changes.
     */
    public ValueEventListener addValueEventListener(ValueEventListener listener) {
        database.addListener(this, listener, false);
        return listener;
    }

    public void removeEventListener(ValueEventListener listener) {
        database.removeListener(this, listener);
    }
}
