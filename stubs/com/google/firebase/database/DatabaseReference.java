/* Stand-in for the Firebase Realtime Database DatabaseReference (not served here): a location in
 * the process's tree (see FirebaseDatabase) that can be written. */
package com.google.firebase.database;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

import java.util.List;
import java.util.Map;

public class DatabaseReference extends Query {

    DatabaseReference(FirebaseDatabase database, List<String> path) {
        super(database, path, false);
    }

    /**
     * The location at a slash path ("users/abc") below this one.
     */
    public DatabaseReference child(String path) {
        return new DatabaseReference(database, FirebaseDatabase.path(this.path, path));
    }

    /**
     * Writes each value at its (possibly multi-segment) path below this location; a null value
     * deletes that path. Beans are stored as maps of their properties.
     */
    public Task<Void> updateChildren(Map<String, Object> update) {
        database.update(path, update);
        return Tasks.forResult(null);
    }
}
