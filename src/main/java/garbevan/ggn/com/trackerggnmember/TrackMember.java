/*
 * Lists the members recorded under firebase_path/groupid/ANDROID_ID in a spinner, showing a
 * contact name where the phone number matches a contact, and opens DisplayActivity for the chosen
 * member. The node is read once. Its grandchild keys are flattened into listmem, and namemem is
 * built in the same order, so one spinner position indexes both arrays. The button does nothing
 * until the load has filled listmem.
 */
package garbevan.ggn.com.trackerggnmember;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.provider.ContactsContract;
import android.provider.Settings;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Spinner;

import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.ValueEventListener;

public class TrackMember extends AppCompatActivity {

    Button viewmem;
    EditText memtxt;
    Spinner spinner;
    String[] listmem;
    /**
     * memid comes from preferences, while groupid comes from the launching intent's extra.
     */
    String memid,groupid,android_id;
    ArrayAdapter<String> adapter;
    /**
     * cnt sizes both arrays and cntnew is the write index into listmem; both are fields and start
     * at 0.
     */
    int cnt=0;
    String[] namemem;
    int cntnew=0;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_track_member);
        viewmem=findViewById(R.id.viewmem);
        spinner=findViewById(R.id.sizespinner);
        try {
            SharedPreferences preferences = getSharedPreferences("session", MODE_PRIVATE);
            memid = preferences.getString("uid", null);
            groupid = getIntent().getStringExtra("groupid");
            android_id = Settings.Secure.getString(getApplicationContext().getContentResolver(), Settings.Secure.ANDROID_ID);
        }
        catch (Exception e)
        {

        }



        FirebaseDatabase firebaseDatabase=FirebaseDatabase.getInstance();
        firebaseDatabase
                .getReference(getString(R.string.firebase_path) + "/" + groupid+"/"+android_id)
                .addListenerForSingleValueEvent(new ValueEventListener() {
                    @Override
                    public void onDataChange(DataSnapshot dataSnapshot) {

                        // The first pass counts keys two levels down: children holding 2 and 3
                        // entries give cnt 5. The second pass fills listmem with those 5 keys in
                        // the same order.
                        for (DataSnapshot snapshot: dataSnapshot.getChildren()) {
                            for(DataSnapshot snapshot2:snapshot.getChildren())
                            {
                                cnt=cnt+1;
                                Log.d("cntval",cnt+"ss");
                            }
                        }
                        listmem=new String[cnt];
                        namemem = new String[cnt];
                        Log.v("testingnowhere",""+cnt);
                        for (DataSnapshot snapshot: dataSnapshot.getChildren()) {
                            for(DataSnapshot snapshot2:snapshot.getChildren())
                            {
                                listmem[cntnew]=snapshot2.getKey().toString().trim();
                                cntnew=cntnew+1;
                            }
                        }
                        // Each name falls back to the raw number when the lookup returns ""
                        // because no contact matches, or when it throws, for example without
                        // READ_CONTACTS.
                        for(int i=0;i<namemem.length;i++)
                        {
                            try {
                                namemem[i] = getContactName(listmem[i], TrackMember.this);
                                if (namemem[i].trim().equalsIgnoreCase("") || namemem[i].trim() == null)
                                    namemem[i] = listmem[i];
                            }
                            catch (Exception e)
                            {
                                namemem[i]=listmem[i];
                            }
                            Log.d("valsare",namemem[i]+": Name");
                        }
                        // namemem feeds the adapter, so spinner position t matches listmem[t].
                        adapter=new ArrayAdapter<String>(getApplicationContext(), android.R.layout.simple_spinner_dropdown_item, namemem);
                        spinner.setAdapter(adapter);
                    }

                    @Override
                    public void onCancelled(DatabaseError databaseError) {

                    }
                });

        viewmem.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent i=new Intent(TrackMember.this,DisplayActivity.class);
                int t=spinner.getSelectedItemPosition();
                // listmem is null until the load finishes, and an empty spinner returns position
                // -1, so the click is ignored in both cases.
                if(listmem==null || t<0)
                    return;
                Log.d("spinnertxt",listmem[t]);
                i.putExtra("mem_is",listmem[t]);
                i.putExtra("groupid",groupid);
                startActivity(i);

            }
        });
    } 

    /**
     * Queries the PhoneLookup filter URI, which matches the number against stored contact numbers,
     * and returns the first display name, or "" when nothing matches or the query returns null.
     */
    public String getContactName(final String phoneNumber, Context context)
    {
        Uri uri=Uri.withAppendedPath(ContactsContract.PhoneLookup.CONTENT_FILTER_URI,Uri.encode(phoneNumber));

        String[] projection = new String[]{ContactsContract.PhoneLookup.DISPLAY_NAME};

        String contactName="";
        Cursor cursor=context.getContentResolver().query(uri,projection,null,null,null);

        if (cursor != null) {
            if (cursor.moveToFirst()) {
                contactName=cursor.getString(0);
            }
            cursor.close();
        }

        return contactName;
    }
}
