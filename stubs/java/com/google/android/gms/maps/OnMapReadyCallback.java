/*
 * Stand-in for Google Play services (a host program on the device, absent here): what
 * SupportMapFragment.getMapAsync hands the map to.
 */
package com.google.android.gms.maps;

public interface OnMapReadyCallback {
    void onMapReady(GoogleMap googleMap);
}
