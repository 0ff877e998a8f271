/*
 * Supplies the info window for map markers. A single view, inflated once from the activity, is
 * refilled for each marker with the entry's name and its time as HH:mm:ss, then reused. The
 * marker's tag, which PokemonMarker.setMarker sets to the eid, is the key used to fetch the
 * PokemonMarker from MainActivity.
 */
package work.shion.pokeseek.adapter;

import android.content.Context;
import android.view.View;
import android.widget.TextView;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.Marker;

import java.text.SimpleDateFormat;

import work.shion.pokeseek.R;
import work.shion.pokeseek.model.PokemonMarker;
import work.shion.pokeseek.util.PokemonUtil;
import work.shion.pokeseek.view.MainActivity;

public class PokemonMarkerAdapter implements GoogleMap.InfoWindowAdapter {
    private Context context;
    private final View mView;
    public PokemonMarkerAdapter(Context context) {
        this.context = context;
        // The context must be a MainActivity; both this cast and the one in renderMarker depend on
        // it.
        mView = ((MainActivity)context).getLayoutInflater().inflate(R.layout.marker_window, null);
    }

    @Override
    public View getInfoWindow(Marker marker) {
        renderMarker(marker, mView);
        return mView;
    }

    @Override
    public View getInfoContents(Marker marker) {
        // getInfoWindow never returns null here, so the map uses its view as the whole window and
        // does not use this method's result.
        return null;
    }

    private void renderMarker(Marker marker, View view) {
        PokemonMarker pokemonMarker = ((MainActivity)context).getPokemonMarker((long)marker.getTag());
        TextView name = (TextView) view.findViewById(R.id.marker_name);
        TextView timeView = (TextView) view.findViewById(R.id.marker_time);
        name.setText(PokemonUtil.getPokemonName(pokemonMarker.getId()));
        // The time is formatted in the device's default time zone.
        SimpleDateFormat sdf = new SimpleDateFormat("HH:mm:ss");
        String time = sdf.format(pokemonMarker.getTime());
        timeView.setText(context.getString(R.string.marker_time) + time);
    }
}
