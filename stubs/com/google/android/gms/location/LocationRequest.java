// Stand-in for Play services location: how often fixes are asked for. The GPS provider gives the finest
// fixes it has, so the fastest interval and the priority change nothing here.
package com.google.android.gms.location;

public class LocationRequest {
    public static final int PRIORITY_HIGH_ACCURACY = 100;
    long interval;

    /**
     * Returns void; Play services returns the request.
     */
    public void setInterval(long millis) {
        interval = millis;
    }

    public void setFastestInterval(long millis) {
    }

    public void setPriority(int priority) {
    }
}
