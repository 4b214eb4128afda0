/*
 * Signs in to Firebase with one fixed account and reports the outcome only to the log. Nothing is
 * returned or stored, so callers cannot wait on it or learn whether it worked.
 */
package garbevan.ggn.com.trackerggnmember;

import android.content.Context;
import android.util.Log;

import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.auth.AuthResult;
import com.google.firebase.auth.FirebaseAuth;

public class loginfirebase {
    Context context;

    public loginfirebase(Context context) {
        this.context = context;
    }

    public void loginToFirebase() {
        // Sign in with the same account as TrackerService before reading or writing the database.
        String email = "tracker@tracker.example";
        String password = "YOUR_FIREBASE_PASSWORD";
        // The call returns before sign-in finishes; the listener below runs later with the task's
        // outcome.
        FirebaseAuth.getInstance().signInWithEmailAndPassword(
                email, password).addOnCompleteListener(new OnCompleteListener<AuthResult>() {
            @Override
            public void onComplete(Task<AuthResult> task) {
                if (task.isSuccessful())
                    Log.d("pavis", "firebase auth success");
                else
                    Log.d("pavis", "firebase auth failed");
            }
        });
    }
}
