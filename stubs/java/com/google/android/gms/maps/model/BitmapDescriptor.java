// Stand-in for Google Maps' BitmapDescriptor (a renderer, not rebuilt here).
package com.google.android.gms.maps.model;

public class BitmapDescriptor {
}
