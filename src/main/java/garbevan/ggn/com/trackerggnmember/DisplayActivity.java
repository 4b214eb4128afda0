/*
 * Shows one group member's latest position and keeps it current: onCreate takes the member id and
 * group id from the launching intent and subscribes to locations/<groupid>/<memid>. Every snapshot
 * from that subscription then rewrites the single text view.
 */
package garbevan.ggn.com.trackerggnmember;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.widget.TextView;

import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.ValueEventListener;

public class DisplayActivity extends AppCompatActivity {
    TextView location;
    String memid, groupid;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_display);
        location = findViewById(R.id.location);
        memid = getIntent().getStringExtra("mem_is");
        groupid = getIntent().getStringExtra("groupid");
        // addValueEventListener stays registered after its first reply, so the text follows each
        // later write to this node. A missing extra becomes the word null inside the path.
        FirebaseDatabase.getInstance().getReference("locations/" + groupid + "/" + memid)
                .addValueEventListener(new ValueEventListener() {
                    @Override
                    public void onDataChange(DataSnapshot dataSnapshot) {
                        // Both children must be present, so a node holding only latitude still
                        // shows the no-location text. For example, 28.45 and 77.03 give the id,
                        // then Latitude: 28.45, then Longitude: 77.03.
                        if (dataSnapshot.hasChild("latitude") && dataSnapshot.hasChild("longitude"))
                            location.setText(memid + "\nLatitude: " + dataSnapshot.child("latitude").getValue(Double.class)
                                    + "\nLongitude: " + dataSnapshot.child("longitude").getValue(Double.class));
                        else
                            location.setText("No location yet for " + memid);
                    }

                    @Override
                    public void onCancelled(DatabaseError databaseError) {

                    }
                });
    }
}
