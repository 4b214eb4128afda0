/*
 * Shows the member's one-time code and publishes it under members/<uid>/otp, then offers two ways
 * on: TrackMember for the session's group, or SeeGroups. The member id and group come from the
 * "session" preferences. The code prefers the intent extra and falls back to the saved one.
 */
package garbevan.ggn.com.trackerggnmember;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.google.firebase.database.FirebaseDatabase;

public class GenerateOTP extends AppCompatActivity {
    TextView otp;
    Button trackmember, seegroups;
    String otpis, memid, groupid;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_generate_otp);
        otp = findViewById(R.id.otp);
        trackmember = findViewById(R.id.trackmember);
        seegroups = findViewById(R.id.seegroups);
        SharedPreferences preferences = getSharedPreferences("session", MODE_PRIVATE);
        // uid has no default, so without a saved session the write below goes to members/null/otp.
        memid = preferences.getString("uid", null);
        groupid = preferences.getString("groupid", "");
        // The extra wins over the saved code: with 654321 in the intent and 123456 saved, 654321
        // is shown and written. With neither, the empty string is used.
        otpis = getIntent().getStringExtra("otpis");
        if (otpis == null)
            otpis = preferences.getString("otpis", "");
        otp.setText(otpis);
        // The group's admin checks this OTP, then sets members/<uid>/status to "true".
        FirebaseDatabase.getInstance().getReference("members/" + memid + "/otp").setValue(otpis);

        trackmember.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent i = new Intent(GenerateOTP.this, TrackMember.class);
                // Passes the session's group, or the empty string when none was saved.
                i.putExtra("groupid", groupid);
                startActivity(i);
            }
        });
        seegroups.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(GenerateOTP.this, SeeGroups.class));
            }
        });
    }
}
