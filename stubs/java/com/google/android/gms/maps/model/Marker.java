// Stand-in for Google Maps' Marker (a renderer, not rebuilt here): keeps its tag and visibility.
package com.google.android.gms.maps.model;

public class Marker {
    private Object tag;
    private boolean visible = true;

    public void setTag(Object tag) {
        this.tag = tag;
    }

    public Object getTag() {
        return tag;
    }

    public void setVisible(boolean visible) {
        this.visible = visible;
    }

    public boolean isVisible() {
        return visible;
    }
}
