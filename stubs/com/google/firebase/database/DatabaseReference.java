// Stand-in for the Firebase Realtime Database client: a path in FirebaseDatabase's tree.
package com.google.firebase.database;

import java.util.List;

public class DatabaseReference {
    private final FirebaseDatabase db;
    private final List<String> path;

    DatabaseReference(FirebaseDatabase db, List<String> path) {
        this.db = db;
        this.path = path;
    }

    /**
     * Returns void; Firebase returns a Task that completes once the server has the write.
     */
    public void setValue(Object value) {
        db.set(path, value);
    }

    public void addValueEventListener(ValueEventListener listener) {
        db.listen(path, listener, false);
    }

    public void addListenerForSingleValueEvent(ValueEventListener listener) {
        db.listen(path, listener, true);
    }

    public void removeEventListener(ValueEventListener listener) {
        db.unlisten(path, listener);
    }

    public OnDisconnect onDisconnect() {
        return new OnDisconnect() {
            @Override
            public void removeValue() {
                db.removals.add(path);
            }
        };
    }

    @Override
    public String toString() {
        return "/" + String.join("/", path);
    }
}
