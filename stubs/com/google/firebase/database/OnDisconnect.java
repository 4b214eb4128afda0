// Stand-in for the Firebase Realtime Database client: work queued for FirebaseDatabase.goOffline().
package com.google.firebase.database;

import java.util.List;

public class OnDisconnect {
    private final FirebaseDatabase db;
    private final List<String> path;

    OnDisconnect(FirebaseDatabase db, List<String> path) {
        this.db = db;
        this.path = path;
    }

    public void removeValue() {
        db.removals.add(path);
    }
}
