/*
 * Foreground service that publishes this device's location to the Firebase Realtime Database.
 * onStartCommand loads uid and groupid from "session", registers NetworkReceiver, shows the
 * foreground notification and signs in. Once signed in, it queues removal of the member's nodes on
 * disconnect and starts high-accuracy updates. The first update adds a listener on
 * members/uid/status, which switches writes from "locationtemp" to "locations" once the status is
 * "true"; locationval carries that choice between callbacks. Tapping the notification sends
 * "stop", which ends the service, and onDestroy releases the receiver, the updates and the
 * listener.
 */
package garbevan.ggn.com.trackerggnmember;

import android.Manifest;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.location.Location;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.os.IBinder;
import android.provider.Settings;
import android.support.v4.app.NotificationCompat;
import android.support.v4.content.ContextCompat;
import android.util.Log;

import com.google.android.gms.location.FusedLocationProviderClient;
import com.google.android.gms.location.LocationCallback;
import com.google.android.gms.location.LocationRequest;
import com.google.android.gms.location.LocationResult;
import com.google.android.gms.location.LocationServices;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.auth.AuthResult;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.ValueEventListener;

public class TrackerService extends Service {
    private static final String TAG = "TrackerService";

    /**
     * Handles the "stop" broadcast from the notification's PendingIntent and unregisters itself
     * before stopSelf, so it does not stay registered after the service ends.
     */
    protected BroadcastReceiver stopReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            Log.d("wwww","received stop broadcast");
            unregisterReceiver(stopReceiver);
            stopSelf();
        }
    };
    String groupid,memid,android_id;
    String path;
    /**
     * Root that updates are written under. It starts as "locationtemp" and is only ever switched
     * to "locations", never back.
     */
    String locationval="locationtemp";
    NetworkReceiver networkReceiver;
    /**
     * Non-null once updates have been requested; it prevents a second request and lets onDestroy
     * remove the updates.
     */
    LocationCallback locationCallback;
    /**
     * Kept so that verifyotp registers one status listener only and onDestroy can remove it.
     */
    ValueEventListener statusListener;
    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {

        try {
            SharedPreferences preferences = getSharedPreferences("session", MODE_PRIVATE);
             memid= preferences.getString("uid", null);
           groupid=preferences.getString("groupid","");
            android_id = Settings.Secure.getString(getApplicationContext().getContentResolver(), Settings.Secure.ANDROID_ID);

        }
        catch (Exception e)
        {

        }
        // onStartCommand can run many times on one instance, for example on the restart from
        // MemberVerification, so the receiver is registered only once.
        if(networkReceiver==null)
            registerReceiver(networkReceiver=new NetworkReceiver(), new IntentFilter("android.net.conn.CONNECTIVITY_CHANGE"));
        loginToFirebase();
       addnotify();
        // START_STICKY asks the system to recreate the service after it is killed; the intent may
        // then be null, which this method never reads.
        return START_STICKY;
    }


    @Override
    public void onCreate() {
        super.onCreate();
    }

    @Override
    public void onDestroy() {
        if(networkReceiver!=null)
            unregisterReceiver(networkReceiver);
        if(locationCallback!=null)
            LocationServices.getFusedLocationProviderClient(this).removeLocationUpdates(locationCallback);
        if(statusListener!=null)
            FirebaseDatabase.getInstance().getReference("members/" + memid+"/status").removeEventListener(statusListener);
        super.onDestroy();
    }

    private void buildNotification() {

        registerReceiver(stopReceiver, new IntentFilter("stop"));

        PendingIntent broadcastIntent = PendingIntent.getBroadcast(this, 0,
                new Intent("stop"), PendingIntent.FLAG_UPDATE_CURRENT);

        NotificationCompat.Builder builder = new NotificationCompat.Builder(this, "nav")
                .setContentTitle(getString(R.string.app_name))
                .setContentText(getString(R.string.notification_text))
                .setSmallIcon(R.mipmap.ic_launcher)
                .setContentIntent(broadcastIntent);

        NotificationManager notificationManager = (NotificationManager) getApplicationContext()
                .getSystemService(Context.NOTIFICATION_SERVICE);
        // Casting the millisecond clock to int gives a new id on almost every call, so each call
        // adds a notification instead of replacing one.
        notificationManager.notify((int) System.currentTimeMillis(), builder.build());

    }
    private void createNotificationChannel() {
        // Create the NotificationChannel, but only on API 26+ because
        // the NotificationChannel class is new and not in the support library
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            CharSequence name = getString(R.string.app_name);
            String description = getString(R.string.app_name);
            int importance = NotificationManager.IMPORTANCE_DEFAULT;
            // Channel id "1" must match the id given to Notification.Builder in addnotify;
            // creating a channel that already exists with the same id does not duplicate it.
            NotificationChannel channel = new NotificationChannel("1", name, importance);
            channel.setDescription(description);
            // Register the channel with the system; you can't change the importance
            // or other notification behaviors after this
            NotificationManager notificationManager = getSystemService(NotificationManager.class);
            notificationManager.createNotificationChannel(channel);
        }
    }
    
    public void addnotify()
    {
        Log.d("gettinghere","1");
        registerReceiver(stopReceiver, new IntentFilter("stop"));

        // Request code 0 with FLAG_UPDATE_CURRENT reuses one "stop" PendingIntent across calls.
        PendingIntent broadcastIntent = PendingIntent.getBroadcast(this, 0,
                new Intent("stop"), PendingIntent.FLAG_UPDATE_CURRENT);
//Notification builder for api>=26
        if(Build.VERSION.SDK_INT>=Build.VERSION_CODES.O) {
            createNotificationChannel();
            Notification.Builder builder = new Notification.Builder(this, "1")
                    .setContentTitle(getString(R.string.app_name))
                    .setContentText("Tracking")
                    .setAutoCancel(true)
                    .setContentIntent(broadcastIntent);


            Log.d("gettinghere", "2");

            // After startForegroundService, API 26+ requires startForeground soon. Reusing id 1
            // means repeated start commands update one notification.
            startForeground(1, builder.build());
        }
        else
        {
            //notification builder for api<26
            Log.d("gettinghere","3");
            // A channel-less NotificationCompat.Builder is used only below API 26, where channels
            // do not exist.
            startForeground(1, new NotificationCompat.Builder(this)
                    .setContentTitle(getString(R.string.app_name))
                    .setContentText("TrackingApp")

                    .setPriority(Notification.PRIORITY_DEFAULT)
                    .setAutoCancel(true)
                    .setContentIntent(broadcastIntent)
                    .build());
        }
    }
    /**
     * Signs in with an email and password. Location updates are requested only when sign-in
     * succeeds, so a failed sign-in leaves the service running without publishing anything.
     */
    private void loginToFirebase() {
        // Before required operations to read/write to firebase database,
        // we should make sure the app has been authenticated by firebase.

        Log.d("pavis","in login");
        String email = "tracker@tracker.example";
        String password = "YOUR_FIREBASE_PASSWORD";

        // Authenticate with Firebase, and request location updates
        FirebaseAuth.getInstance().signInWithEmailAndPassword(
                email, password).addOnCompleteListener(new OnCompleteListener<AuthResult>() {
            @Override
            public void onComplete(Task<AuthResult> task) {
                if (task.isSuccessful()) {
                    Log.d("pavis","firebase auth success");
                    DatabaseReference myRef1 = FirebaseDatabase.getInstance().getReference("locations/"+groupid+"/"+memid);
                    DatabaseReference myRef2 = FirebaseDatabase.getInstance().getReference("locationtemp/"+groupid+"/"+memid);
                    Log.d("navis2",""+myRef1);
                    // onDisconnect removals are held by the server and run when this client's
                    // connection drops; both roots are covered because the write target can switch
                    // between them.
                    myRef1.onDisconnect().removeValue();
                    myRef2.onDisconnect().removeValue();
                    requestLocationUpdates();
                } else {
                    //auth failed
                    Log.d("pavis","firebase auth failed");
                }
            }
        });
    }
    private void requestLocationUpdates() {
        Log.d("pavis","inrequest");
        LocationRequest request = new LocationRequest();
        // Updates are wanted about once a second, but may arrive as often as every 200 ms when
        // other apps request faster updates.
        request.setInterval(1000);
        request.setFastestInterval(200);
        request.setPriority(LocationRequest.PRIORITY_HIGH_ACCURACY);
        final FusedLocationProviderClient client = LocationServices.getFusedLocationProviderClient(this);
        // Uses the fields loaded in onStartCommand, which runs before sign-in finishes
        // asynchronously.
        path = locationval+ "/" + groupid + "/" + memid;
        Log.d("navis",path);
        int permission = ContextCompat.checkSelfPermission(this,
                Manifest.permission.ACCESS_FINE_LOCATION);
        // Without the permission nothing is requested; each later start command signs in again and
        // retries here, and the null check stops a second callback from being added.
        if (permission == PackageManager.PERMISSION_GRANTED && locationCallback == null) { // Request location updates and when an update is
            // received, store the location in Firebase
            final DatabaseReference myRef = FirebaseDatabase.getInstance().getReference(path);
            Log.d("navis", "" + myRef);
            Log.d("pathis", path + "ww");
            // A null Looper delivers callbacks on the calling thread's looper, here the thread
            // that runs the sign-in completion listener.
            client.requestLocationUpdates(request, locationCallback = new LocationCallback() {
                @Override
                public void onLocationResult(LocationResult locationResult) {
                    Log.d("navis","ss");
                    // verifyotp adds the status listener on the first fix; writes go to
                    // locationtemp until that listener first sees "true".
                    verifyotp();
                    Log.d("pathis",""+path);
                    // The path is rebuilt on each update so that a change of locationval takes
                    // effect on the next fix.
                    path = locationval+ "/" + groupid + "/" + memid;
                    SharedPreferences preferences = getSharedPreferences("session", MODE_PRIVATE);
                    SharedPreferences.Editor editor = preferences.edit();
                    // The current root is saved as "locationpath" in the session preferences on
                    // every update.
                    editor.putString("locationpath",locationval);
                    editor.commit();
                    final DatabaseReference myRef = FirebaseDatabase.getInstance().getReference(path);
                    Location location = locationResult.getLastLocation();
                    if (location != null) {
                        Log.d("navis", "location update " + location);
                        DatabaseReference myRef1 = FirebaseDatabase.getInstance().getReference("locations/"+groupid+"/"+memid);
                        DatabaseReference myRef2 = FirebaseDatabase.getInstance().getReference("locationtemp/"+groupid+"/"+memid);
                        Log.d("navis2",""+myRef1);
                        myRef1.onDisconnect().removeValue();
                        myRef2.onDisconnect().removeValue();
                        // setValue stores the Location's getter properties under the node,
                        // replacing the previous fix.
                        myRef.setValue(location);
                    }
                }
            }, null);
        }
    }
    public void verifyotp()
    {
        int permission1 = ContextCompat.checkSelfPermission(this,
                Manifest.permission.ACCESS_FINE_LOCATION);
        // The statusListener check turns this into a one-time registration, although it is called
        // on every location update.
        if (permission1 == PackageManager.PERMISSION_GRANTED && statusListener == null) {

            String path4 = "members/" + memid+"/status";
            final FirebaseDatabase firebaseDatabase = FirebaseDatabase.getInstance();
            firebaseDatabase
                    .getReference(path4)
                    .addValueEventListener(statusListener = new ValueEventListener() {
                        @Override
                        public void onDataChange(DataSnapshot dataSnapshot) {
                            try {
                                // A missing status yields null and the resulting exception is
                                // swallowed; any value other than "true" leaves locationval as it
                                // is.
                                String status = dataSnapshot.getValue(String.class);
                                if (status.equalsIgnoreCase("true")) {
                                    locationval = "locations";
                                }
                            }
                            catch (Exception e)
                            {

                            }

                        }

                        @Override
                        public void onCancelled(DatabaseError databaseError) {

                        }
                    });
        }
    }
    /**
     * Returns true only when an active network exists and reports itself connected.
     */
    private boolean isNetworkAvailable() {
        ConnectivityManager connectivityManager =
                (ConnectivityManager)getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo activeNetworkInfo = connectivityManager.getActiveNetworkInfo();
        return activeNetworkInfo != null && activeNetworkInfo.isConnected();
    }
}
