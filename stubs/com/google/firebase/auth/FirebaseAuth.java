// Stand-in for Firebase sign-in (firebase-auth is not served here): it signs every caller in and checks nothing.
package com.google.firebase.auth;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

public class FirebaseAuth {
    private static final FirebaseAuth instance = new FirebaseAuth();

    public static FirebaseAuth getInstance() {
        return instance;
    }

    /**
     * Already complete here; real sign-in finishes later.
     */
    public Task<AuthResult> signInWithEmailAndPassword(String email, String password) {
        return Tasks.<AuthResult>forResult(new AuthResult() {
        });
    }
}
