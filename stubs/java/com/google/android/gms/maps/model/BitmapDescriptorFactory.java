// Stand-in for Google Maps' BitmapDescriptorFactory (a renderer, not rebuilt here).
package com.google.android.gms.maps.model;

public class BitmapDescriptorFactory {
    public static BitmapDescriptor fromAsset(String assetName) {
        return new BitmapDescriptor();
    }
}
