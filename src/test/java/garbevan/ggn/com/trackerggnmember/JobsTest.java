/*
 * Drives the member app under Robolectric against the in-memory database and a simulated GPS
 * provider. It covers joining a group, resuming a saved session, publishing the code, tracking
 * with and without permission, stopping from the notification, network logging and viewing
 * members. The database is one shared instance, so setUp wipes it and seeds group g1 before each
 * test. Every listener callback is posted to the main looper, which is why each action is followed
 * by idle() before its result is read.
 */
package garbevan.ggn.com.trackerggnmember;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.app.Notification;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.location.Location;
import android.location.LocationManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.provider.Settings;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.ValueEventListener;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowToast;

import java.util.HashMap;
import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class JobsTest {
    Application app;
    /**
     * Every test sees this same instance, so data written in one test lasts until setUp clears it.
     */
    FirebaseDatabase db = FirebaseDatabase.getInstance();

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        // An empty path splits into no parts, so this sets the root itself to null and empties the
        // whole tree.
        db.getReference("").setValue(null);
        db.getReference("groups/g1/dev1/list/9876543210").setValue("1");
        db.getReference("groups/g1/dev1/list/9123456780").setValue("1");
        // The device id becomes dev1, the key under which the member list was just seeded.
        Settings.Secure.putString(app.getContentResolver(), Settings.Secure.ANDROID_ID, "dev1");
    }

    static void idle() {
        // Runs everything queued on the main looper, including the database's posted listener
        // callbacks.
        shadowOf(Looper.getMainLooper()).idle();
    }

    Object read(String path) {
        // An array lets the anonymous listener hand back its result. It stays null until idle()
        // runs the posted callback, and also when the node is absent.
        final Object[] value = {null};
        db.getReference(path).addListenerForSingleValueEvent(new ValueEventListener() {
            @Override
            public void onDataChange(DataSnapshot snapshot) {
                // A node with a latitude child yields that number, so a written fix reads back as,
                // say, 28.45. Anything else yields the raw value, such as the otp string.
                value[0] = snapshot.hasChild("latitude") ? snapshot.child("latitude").getValue(Double.class) : snapshot.getValue(Object.class);
            }

            @Override
            public void onCancelled(DatabaseError error) {
            }
        });
        idle();
        return value[0];
    }

    SharedPreferences session() {
        return app.getSharedPreferences("session", Context.MODE_PRIVATE);
    }

    void saveSession() {
        // commit() writes synchronously, so activities built right after see the session. The uid
        // is one of the two seeded list numbers.
        session().edit().putString("uid", "9876543210").putString("groupid", "g1").putString("otpis", "123456").commit();
    }

    MemberVerification verify(String mobile, String group) {
        MemberVerification activity = Robolectric.buildActivity(MemberVerification.class).setup().get();
        ((EditText) activity.findViewById(R.id.mobno)).setText(mobile);
        ((EditText) activity.findViewById(R.id.groupid)).setText(group);
        // idle() lets any database callbacks queued by the click run before the caller checks
        // toasts or preferences.
        activity.findViewById(R.id.verify).performClick();
        idle();
        return activity;
    }

    <T extends Activity> T next(Activity from, Class<T> type) {
        // Takes the next started activity from the shadow's queue and checks its class. It then
        // builds that activity from the very same intent, so its extras arrive.
        Intent intent = shadowOf(from).getNextStartedActivity();
        assertEquals(type.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(type, intent).setup().get();
    }

    TrackerService startTracking() {
        saveSession();
        // With a session saved, launching this activity starts the tracker service. That start
        // intent, extras included, is reused to build the service.
        MemberVerification activity = Robolectric.buildActivity(MemberVerification.class).setup().get();
        Intent intent = shadowOf(activity).getNextStartedService();
        TrackerService service = Robolectric.buildService(TrackerService.class, intent).create().startCommand(0, 1).get();
        idle();
        return service;
    }

    void fix(double latitude, long time) {
        Location location = new Location(LocationManager.GPS_PROVIDER);
        location.setLatitude(latitude);
        location.setLongitude(77.03);
        // Time is given in milliseconds and stored in nanoseconds: 5000 becomes 5,000,000,000 ns,
        // four seconds after a fix at 1000.
        location.setElapsedRealtimeNanos(time * 1000000L);
        // Reaches only listeners on the GPS provider, which is where the location client registers
        // the service's callback.
        shadowOf((LocationManager) app.getSystemService(LocationManager.class)).simulateLocation(location);
        idle();
    }

    @Test
    public void joinSavesSessionStartsTrackingAndShowsOtp() {
        MemberVerification activity = verify("9876543210", "g1");
        assertEquals(Manifest.permission.READ_CONTACTS, shadowOf(activity).getLastRequestedPermission().requestedPermissions[1]);
        assertEquals("9876543210", session().getString("uid", null));
        assertEquals("g1", session().getString("groupid", null));
        assertEquals("1", session().getString("numval", null));
        assertEquals(TrackerService.class.getName(), shadowOf(activity).getNextStartedService().getComponent().getClassName());
        Intent otp = shadowOf(activity).getNextStartedActivity();
        assertEquals(GenerateOTP.class.getName(), otp.getComponent().getClassName());
        assertEquals(session().getString("otpis", null), otp.getStringExtra("otpis"));
        assertTrue(activity.isFinishing());
    }

    @Test
    public void joinRefusesShortNumberUnknownGroupAndFullGroup() {
        verify("98765", "g1");
        assertEquals("Mobile No. must be 10 digits!", ShadowToast.getTextOfLatestToast());
        verify("9876543210", "nogroup");
        assertEquals("Group Doesnt Exits", ShadowToast.getTextOfLatestToast());
        // Five members with a position fill g1: ids 9000000000 to 9000000004, one more than the
        // four the message allows.
        for (int i = 0; i < 5; i++) db.getReference("locations/g1/900000000" + i + "/latitude").setValue(28.0);
        MemberVerification activity = verify("9876543210", "g1");
        assertEquals("Member Cannot be added since the group exceeds 4 members!", ShadowToast.getTextOfLatestToast());
        // A refused join saves no session and leaves the activity open.
        assertNull(session().getString("uid", null));
        assertTrue(!activity.isFinishing());
    }

    @Test
    public void resumeStartsTrackingAndShowsSavedOtp() {
        saveSession();
        MemberVerification activity = Robolectric.buildActivity(MemberVerification.class).setup().get();
        assertEquals("9876543210", shadowOf(activity).getNextStartedService().getStringExtra("memid"));
        GenerateOTP otp = next(activity, GenerateOTP.class);
        assertEquals("123456", ((TextView) otp.findViewById(R.id.otp)).getText().toString());
        assertTrue(activity.isFinishing());
    }

    @Test
    public void otpIsShownAndPublishedForTheAdmin() {
        saveSession();
        GenerateOTP activity = Robolectric.buildActivity(GenerateOTP.class, new Intent(app, GenerateOTP.class).putExtra("otpis", "654321")).setup().get();
        assertEquals("654321", ((TextView) activity.findViewById(R.id.otp)).getText().toString());
        assertEquals("654321", read("members/9876543210/otp"));
    }

    @Test
    public void trackingWritesTempLocationUntilVerifiedThenLocationsAndRemovesBothOnDisconnect() {
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        TrackerService service = startTracking();
        // A second start command must not add a second GPS listener, as the size check below
        // shows.
        service.onStartCommand(null, 0, 2);
        idle();
        assertEquals(1, shadowOf((LocationManager) app.getSystemService(LocationManager.class)).getLocationUpdateListeners(LocationManager.GPS_PROVIDER).size());
        Notification notification = shadowOf(service).getLastForegroundNotification();
        assertEquals("Tracking", notification.extras.getString(Notification.EXTRA_TEXT));
        fix(28.45, 1000);
        // Until the admin sets status to true, fixes go only to locationtemp.
        assertEquals(28.45, read("locationtemp/g1/9876543210"));
        assertNull(read("locations/g1/9876543210"));
        // Setting status to true moves later fixes to locations; idle() lets the service's status
        // listener hear it first.
        db.getReference("members/9876543210/status").setValue("true");
        idle();
        fix(28.46, 5000);
        assertEquals(28.46, read("locations/g1/9876543210"));
        // Runs the removals the service queued with onDisconnect, so both of its paths read null
        // afterwards.
        db.goOffline();
        assertNull(read("locations/g1/9876543210"));
        assertNull(read("locationtemp/g1/9876543210"));
    }

    @Test
    public void trackingWithoutLocationPermissionWritesNothing() {
        // ACCESS_FINE_LOCATION is not granted here, so the fix must not produce any write.
        startTracking();
        fix(28.45, 1000);
        assertNull(read("locationtemp/g1/9876543210"));
    }

    @Test
    public void notificationStopBroadcastStopsServiceAndItsLocationUpdates() throws Exception {
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        TrackerService service = startTracking();
        // The notification's content intent is the stop broadcast; sending it makes the service
        // stop itself.
        shadowOf(service).getLastForegroundNotification().contentIntent.send();
        idle();
        assertTrue(shadowOf(service).isStoppedBySelf());
        // Robolectric does not destroy a service on stopSelf, so onDestroy is called by hand to
        // run the cleanup that removes location updates.
        service.onDestroy();
        fix(28.45, 1000);
        assertNull(read("locationtemp/g1/9876543210"));
    }

    @Test
    public void networkReceiverLogsBothStates() {
        startTracking();
        for (NetworkInfo.DetailedState state : new NetworkInfo.DetailedState[]{NetworkInfo.DetailedState.CONNECTED, NetworkInfo.DetailedState.DISCONNECTED}) {
            // Only the CONNECTED info reports itself as connected, giving one log line of each
            // kind, in order.
            NetworkInfo info = ShadowNetworkInfo.newInstance(state, ConnectivityManager.TYPE_WIFI, 0, true, state == NetworkInfo.DetailedState.CONNECTED);
            app.sendBroadcast(new Intent("android.net.conn.CONNECTIVITY_CHANGE").putExtra(ConnectivityManager.EXTRA_NETWORK_INFO, info));
            idle();
        }
        assertEquals("Internet Yes", ShadowLog.getLogsForTag("Networkis").get(0).msg);
        assertEquals("No internet", ShadowLog.getLogsForTag("Networkis").get(1).msg);
    }

    @Test
    public void trackMemberListsGroupAndViewShowsMemberLocation() {
        // Group g2 has no seeded list, so the spinner is empty and the view button starts nothing.
        TrackMember empty = Robolectric.buildActivity(TrackMember.class, new Intent(app, TrackMember.class).putExtra("groupid", "g2")).setup().get();
        empty.findViewById(R.id.viewmem).performClick();
        assertNull(shadowOf(empty).getNextStartedActivity());
        saveSession();
        GenerateOTP otp = Robolectric.buildActivity(GenerateOTP.class).setup().get();
        otp.findViewById(R.id.trackmember).performClick();
        TrackMember track = next(otp, TrackMember.class);
        Spinner spinner = track.findViewById(R.id.sizespinner);
        assertEquals(2, spinner.getAdapter().getCount());
        // The in-memory database keeps keys sorted, so 9123456780 comes before 9876543210 and
        // index 1 is the session's own member.
        assertEquals("9123456780", spinner.getAdapter().getItem(0));
        spinner.setSelection(1);
        track.findViewById(R.id.viewmem).performClick();
        DisplayActivity display = next(track, DisplayActivity.class);
        TextView text = display.findViewById(R.id.location);
        // No locations node exists yet, so the fallback text shows. The write below reaches the
        // still-registered listener and rewrites it.
        assertEquals("No location yet for 9876543210", text.getText().toString());
        Map<String, Object> location = new HashMap<>();
        location.put("latitude", 28.45);
        location.put("longitude", 77.03);
        db.getReference("locations/g1/9876543210").setValue(location);
        idle();
        assertEquals("9876543210\nLatitude: 28.45\nLongitude: 77.03", text.getText().toString());
    }

    @Test
    public void seeGroupsSignsInAndReadsLocations() {
        // This one member position in g1 is expected to yield exactly one valofch log once
        // SeeGroups reads locations.
        db.getReference("locations/g1/9876543210/latitude").setValue(28.45);
        saveSession();
        GenerateOTP otp = Robolectric.buildActivity(GenerateOTP.class).setup().get();
        otp.findViewById(R.id.seegroups).performClick();
        next(otp, SeeGroups.class);
        idle();
        // Sign-in succeeds for any caller, so the success line is the first under that tag.
        assertEquals("firebase auth success", ShadowLog.getLogsForTag("pavis").get(0).msg);
        assertEquals(1, ShadowLog.getLogsForTag("valofch").size());
    }
}
