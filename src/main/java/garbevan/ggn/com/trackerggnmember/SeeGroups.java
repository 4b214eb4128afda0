/*
 * Signs in through loginfirebase, reads the device's ANDROID_ID and attaches a listener to the
 * "locations" node whose callback only writes log lines. The spinner and remove button are looked
 * up but get no data or click handlers here.
 */
package garbevan.ggn.com.trackerggnmember;

import android.os.Bundle;
import android.provider.Settings;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.widget.Button;
import android.widget.Spinner;

import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.ValueEventListener;

public class SeeGroups extends AppCompatActivity {

    Spinner spinner;
    String android_id;
    Button remove;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_see_groups);
        remove=findViewById(R.id.remove);
        spinner=findViewById(R.id.spinner);
        loginfirebase l=new loginfirebase(getApplicationContext());
        l.loginToFirebase();
        android_id = Settings.Secure.getString(getApplicationContext().getContentResolver(), Settings.Secure.ANDROID_ID);
        checkmygroups();
    }
    /**
     * addValueEventListener fires now and again on every later change under "locations", not just
     * once, for as long as the listener stays attached.
     */
    public void checkmygroups()
    {
        FirebaseDatabase firebaseDatabase=FirebaseDatabase.getInstance();
        firebaseDatabase.getReference("locations/")
                .addValueEventListener(new ValueEventListener() {
                    @Override
                    public void onDataChange(DataSnapshot dataSnapshot) {
                        for(DataSnapshot snapshot:dataSnapshot.getChildren())
                        {
                            // child(name).getKey() returns the name passed in, so each iteration
                            // logs the parent key, "locations", once per group child.
                            Log.d("valofch",snapshot.child(dataSnapshot.getKey()).getKey());
                        }

                    }

                    @Override
                    public void onCancelled(DatabaseError databaseError) {

                    }
                });
    }
}
