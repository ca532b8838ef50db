/*
 * Stand-in for Google Play services (a host program on the device, absent here): the location
 * listener type, with the one method the app implements.
 */
package com.google.android.gms.location;

import android.location.Location;

public interface LocationListener {
    void onLocationChanged(Location location);
}
