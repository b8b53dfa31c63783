/*
 * Stand-in for play-services-maps, which is served only built on AndroidX: told when the map is
 * ready.
 */
package com.google.android.gms.maps;

public interface OnMapReadyCallback {
    void onMapReady(GoogleMap googleMap);
}
