// Stand-in for Play services location: what the app hands to requestLocationUpdates.
package com.google.android.gms.location;

import android.location.LocationListener;

public abstract class LocationCallback {
    LocationListener listener; // what FusedLocationProviderClient registered for it

    /**
     * Play services also calls onLocationAvailability; this class has none.
     */
    public void onLocationResult(LocationResult result) {
    }
}
