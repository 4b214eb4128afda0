/*
 * Registers this device as a member of an existing group before location tracking starts. On
 * launch it reads the "session" preferences. If a "uid" is already stored, it starts
 * TrackerService and goes straight to GenerateOTP; otherwise it asks for permissions and waits for
 * the verify button. A click checks the number length, then checkgroupcount counts the group's
 * members under "locations", and checkgroup confirms the group exists under "groups", writes the
 * session, makes a six-digit code and hands off to TrackerService and GenerateOTP. The activity
 * finishes after each hand-off, so Back does not return to the form.
 */
package garbevan.ggn.com.trackerggnmember;

import android.Manifest;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.ValueEventListener;

import java.security.SecureRandom;

public class MemberVerification extends AppCompatActivity {
   EditText mobno,group;
   Button verify;
   /**
    * Filled from preferences in onCreate; the verification path reads the group id from the text
    * field instead.
    */
   String groupid="";
   /**
    * Set to false by checkmember when the number is too short.
    */
   Boolean gval=false;
   /**
    * Counts onDataChange deliveries for the current click; it is reset to 0 on each click so that
    * only the first delivery (cntis == 1) goes on to checkgroup.
    */
   int cntis=0;
    /**
     * Request code that onRequestPermissionsResult matches to recognise this activity's own
     * permission request.
     */
    private static final int PERMISSIONS_REQUEST = 1;
    String android_id;
    String uname;
    /**
     * Last six-digit code from generateotp; the same value goes into preferences and into the
     * GenerateOTP intent.
     */
    int otpis;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_member_verification);
        mobno=findViewById(R.id.mobno);
        group=findViewById(R.id.groupid);
        verify=findViewById(R.id.verify);
        // Firebase sign-in starts here, once per creation, ahead of the database reads that the
        // verify button triggers later.
        loginfirebase l=new loginfirebase(getApplicationContext());
        l.loginToFirebase();

        verify.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try{
                    // Only the length is checked, so any text of 10 or more characters passes:
                    // "98765abcde" passes and the 9-digit "987654321" is rejected.
                    if(mobno.getText().toString().length()<10)
                        Toast.makeText(MemberVerification.this,"Mobile No. must be 10 digits!",Toast.LENGTH_SHORT).show();
                    else {
                        // Resetting the counter before each lookup lets the first callback of this
                        // click proceed to checkgroup.
                        cntis=0;
                        checkgroupcount();
                    }
                }
                catch (Exception e)
                {
                }
            }

        });
        try {
            // The same "session" file is read by TrackerService, which takes "uid" and "groupid"
            // from it.
            SharedPreferences preferences = getSharedPreferences("session", MODE_PRIVATE);
            uname= preferences.getString("uid", null);
            groupid=preferences.getString("groupid","");
            // A missing or empty uid means the device has not been verified yet, so the form is
            // shown and permissions are requested now, so that TrackerService can read the
            // location later.
            if(uname==null ||uname.isEmpty()) {
                // Both permissions are asked for in one request, and onRequestPermissionsResult
                // expects exactly two results in this order.
                ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.READ_CONTACTS}, PERMISSIONS_REQUEST);
            }
            else
            {
                // The device is already verified, so the service is restarted with the stored uid
                // as "memid"; TrackerService reads uid from preferences again anyway.
                Intent m = new Intent(this, TrackerService.class);
                m.putExtra("memid", uname);
                Log.d("startis", mobno.getText().toString());
                // From API 26, starting a plain service from the background is restricted, so
                // startForegroundService is used; TrackerService answers with startForeground in
                // addnotify.
                if(Build.VERSION.SDK_INT>=Build.VERSION_CODES.O) {
                    ContextCompat.startForegroundService(getBaseContext(), m);
                }
                else
                startService(m);
                // finish removes this activity, so the user lands on GenerateOTP with no form
                // behind it.
                startActivity(new Intent(this,GenerateOTP.class));
                finish();
            }
        }
        catch (Exception e){
        }
    }

    /**
     * Returns a value in 100000..999999: nextInt(900000) gives 0..899999, so 0 maps to 100000 and
     * 899999 maps to 999999, and the code always has six digits.
     */
    public int generateotp()
    {
        SecureRandom r=new SecureRandom();
        return 100000+r.nextInt(900000);
    }




    public void checkgroupcount() {
        // The group text is used untrimmed. An empty field leaves the path ending in a slash,
        // which targets the locations node itself, so the count becomes the number of groups.
        String path = "locations/" + group.getText().toString();
        FirebaseDatabase firebaseDatabase = FirebaseDatabase.getInstance();
        firebaseDatabase.getReference(path)
                .addListenerForSingleValueEvent(new ValueEventListener() {
                    @Override
                    public void onDataChange(DataSnapshot dataSnapshot) {
                        Log.d("getmemcount",""+dataSnapshot.getChildrenCount());
                        // The counter guards against a second delivery within the same click
                        // starting a second checkgroup.
                        cntis=cntis+1;
                        Log.d("getmemcount",""+cntis);
                        // A count of 4 still passes, so this device can join as the fifth member;
                        // 5 or more children are rejected.
                        if (dataSnapshot.getChildrenCount() > 4) {
                            Toast.makeText(MemberVerification.this, "Member Cannot be added since the group exceeds 4 members!", Toast.LENGTH_SHORT).show();
                        } else if(cntis==1)
                            checkgroup();

                    }


                    @Override
                    public void onCancelled(DatabaseError error) {
                        // Any cancelled read, including one refused by the database rules, shows
                        // this same network message.
                        Toast.makeText(MemberVerification.this,"Make sure you are connected to the network!",Toast.LENGTH_SHORT).show();
                    }


                });

    }
    /**
     * Checks once that the group id is a key under "groups". On success it persists the session
     * and moves on; otherwise it shows a toast and leaves the form open.
     */
    public void checkgroup()
    {

        try{
            FirebaseDatabase.getInstance().getReference("groups")
                    .addListenerForSingleValueEvent(new ValueEventListener() {
                        @Override
                        public void onDataChange(DataSnapshot dataSnapshot) {
                            // hasChild uses the untrimmed text while the stored groupid is
                            // trimmed, so text with a trailing space fails this check even when
                            // the trimmed id exists.
                            if(dataSnapshot.hasChild(group.getText().toString()))
                            {
                                Log.d("childsare","gotvalue");
                                SharedPreferences preferences = getSharedPreferences("session", MODE_PRIVATE);
                                SharedPreferences.Editor editor = preferences.edit();
                                editor.putString("uid",mobno.getText().toString());
                                editor.putString("groupid",group.getText().toString().trim());
                                editor.putString("numval","1");
                                Log.d("groupis",group.getText().toString().trim());
                                // The code is saved to preferences and also sent in the intent, so
                                // GenerateOTP can read it from either.
                                otpis=generateotp();
                                editor.putString("otpis",otpis+"");
                                // commit writes synchronously, so uid and groupid are on disk
                                // before TrackerService reads them in onStartCommand.
                                editor.commit();
                                Intent m=new Intent(MemberVerification.this,TrackerService.class);
                                m.putExtra("memid",mobno.getText().toString());
                                Log.d("startis",mobno.getText().toString());
                                // This runs while the activity is in the foreground, so a plain
                                // startService is allowed on all API levels.
                                startService(m);
                                Intent i=new Intent(MemberVerification.this,GenerateOTP.class);
                                i.putExtra("otpis",otpis+"");
                                startActivity(i);
                                finish();

                            }
                            else
                                Toast.makeText(MemberVerification.this,"Group Doesnt Exits",Toast.LENGTH_SHORT).show();
                        }

                        @Override
                        public void onCancelled(DatabaseError databaseError) {
                            Toast.makeText(MemberVerification.this,"Make sure you are connected to the network!",Toast.LENGTH_SHORT).show();
                        }
                    });
        }
        catch (Exception e)
        {
            // Catches only exceptions thrown while the listener is being registered; errors inside
            // the callbacks do not reach this block.
            Toast.makeText(MemberVerification.this,"Make sure you are connected to the network!",Toast.LENGTH_SHORT).show();
        }


    }
    /**
     * Does the same as checkgroup, but repeats the length check inside the callback and reads
     * ANDROID_ID into the field. It stores only uid and groupid; the code goes only into the
     * GenerateOTP intent and is not saved.
     */
    public void checkmember()
    {
        android_id = Settings.Secure.getString(getApplicationContext().getContentResolver(), Settings.Secure.ANDROID_ID);
        try{
            FirebaseDatabase.getInstance().getReference("groups")
                    .addListenerForSingleValueEvent(new ValueEventListener() {
                        @Override
                        public void onDataChange(DataSnapshot dataSnapshot) {
                            if(dataSnapshot.hasChild(group.getText().toString()))
                            {
                                Log.d("childsare","gotvalue");
                                if(mobno.getText().toString().length()<10) {
                                    Toast.makeText(MemberVerification.this, "Mobile No. must be 10 digits!", Toast.LENGTH_SHORT).show();
                                    gval = false;
                                }
                                else {


                                    SharedPreferences preferences = getSharedPreferences("session", MODE_PRIVATE);
                                    SharedPreferences.Editor editor = preferences.edit();

                                    editor.putString("uid",mobno.getText().toString());
                                    editor.putString("groupid",group.getText().toString().trim());
                                    Log.d("groupis",group.getText().toString().trim());
                                    // commit comes before startService so the service reads the
                                    // new uid and groupid.
                                    editor.commit();
                                    Intent m=new Intent(MemberVerification.this,TrackerService.class);
                                    m.putExtra("memid",mobno.getText().toString());
                                    Log.d("startis",mobno.getText().toString());
                                    startService(m);
                                    otpis=generateotp();
                                    Intent i=new Intent(MemberVerification.this,GenerateOTP.class);
                                    i.putExtra("otpis",otpis+"");
                                    startActivity(i);
                                    finish();
                                }
                            }
                            else
                                Toast.makeText(MemberVerification.this,"Group Doesnt Exits",Toast.LENGTH_SHORT).show();

                        }

                        @Override
                        public void onCancelled(DatabaseError databaseError) {

                        }
                    });
        }
        catch (Exception e)
        {

        }

    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // Any mismatch shows the same message and nothing else happens: another request code, a
        // dismissed dialog with an empty result array, or either permission denied.
        if (requestCode != PERMISSIONS_REQUEST || grantResults.length != 2 || grantResults[0] != PackageManager.PERMISSION_GRANTED || grantResults[1] != PackageManager.PERMISSION_GRANTED)
        {
            Toast.makeText(MemberVerification.this,"All Permissions Required for the App to Run!",Toast.LENGTH_SHORT).show();
        }
    }

}
