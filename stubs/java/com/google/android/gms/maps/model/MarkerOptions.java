// Stand-in for Google Maps' MarkerOptions (a renderer, not rebuilt here): nothing is drawn, so
// the options are not kept.
package com.google.android.gms.maps.model;

public class MarkerOptions {
    public MarkerOptions position(LatLng latLng) {
        return this;
    }

    public MarkerOptions title(String title) {
        return this;
    }

    public MarkerOptions icon(BitmapDescriptor icon) {
        return this;
    }
}
