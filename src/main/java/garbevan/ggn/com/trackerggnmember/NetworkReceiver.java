/*
 * Logs network connect and disconnect events from the CONNECTIVITY_CHANGE broadcast.
 * TrackerService registers it in onStartCommand and unregisters it in onDestroy; it only writes
 * log lines and keeps no state.
 */
package garbevan.ggn.com.trackerggnmember;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.util.Log;

public class NetworkReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        if (intent.getAction().equals("android.net.conn.CONNECTIVITY_CHANGE")) {
            NetworkInfo networkInfo = intent.getParcelableExtra(ConnectivityManager.EXTRA_NETWORK_INFO);
            // A missing network-info extra and states other than CONNECTED and DISCONNECTED, such
            // as CONNECTING, fall through with no log.
            if( (networkInfo != null) && (networkInfo.getDetailedState() == NetworkInfo.DetailedState.CONNECTED)) {
                Log.d("Networkis", "Internet Yes");
            }
            else if(
                    (networkInfo != null) && (networkInfo.getDetailedState() == NetworkInfo.DetailedState.DISCONNECTED) ) {
                Log.d("Networkis","No internet");
            }
        }
    }
}
