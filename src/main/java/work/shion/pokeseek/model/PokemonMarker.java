/*
 * Holds one search result as GetPokemons parsed it (id, eid, location and time), plus the map
 * Marker that is attached later. setMarker also tags that marker with the eid, which the info
 * window adapter reads back to find this object.
 */
package work.shion.pokeseek.model;

import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;

public class PokemonMarker {
    private int id;
    private long eid;
    private LatLng location;
    private long time;
    private Marker marker;

    public PokemonMarker(int id, long eid, LatLng location, long time) {
        this.id = id;
        this.eid = eid;
        this.location = location;
        this.time = time;
    }

    public int getId() {
        return id;
    }

    public long getEid() {
        return eid;
    }

    public LatLng getLocation() {
        return location;
    }

    public long getTime() {return time;}

    public Marker getMarker() {
        return marker;
    }

    public void setMarker(Marker m) {
        // m must not be null. The eid is stored as a boxed Long, which is why the adapter casts
        // the tag back to long.
        marker = m;
        marker.setTag(eid);
    }
}
