// Stand-in for the Firebase Realtime Database client: work queued for FirebaseDatabase.goOffline().
package com.google.firebase.database;

public abstract class OnDisconnect {
    public abstract void removeValue();
}
