/*
 * Robolectric tests of the map's Search button against a local sighting server fed from text
 * lines. Each line gives a species id, a latitude, a longitude and a last value, where 0 marks a
 * sighting already passed and 600 one still current. Eids 1, 2, 3 follow line order. The tests
 * cover the 2 km radius, reuse of markers per eid, the filter, negative longitudes, the marker
 * window's text and language, and the timer that drops passed sightings.
 */
package work.shion.pokeseek.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.ProgressDialog;
import android.content.Context;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import java.io.File;
import java.io.IOException;
import java.net.ServerSocket;
import java.nio.file.Files;
import java.text.SimpleDateFormat;
import java.time.Duration;
import java.util.Arrays;
import java.util.Locale;

import sighting.SightingServer;
import work.shion.pokeseek.R;
import work.shion.pokeseek.adapter.PokemonMarkerAdapter;
import work.shion.pokeseek.model.PokemonMarker;

@RunWith(RobolectricTestRunner.class)
public class SearchTest {
    private MainActivity activity;

    /** Starts the sighting server stand-in on these lines and points the app at it. */
    static void serve(String... sightings) throws IOException {
        File file = File.createTempFile("sightings", ".txt");
        // The file is removed when the JVM exits, not when the server stops.
        file.deleteOnExit();
        Files.write(file.toPath(), Arrays.asList(sightings));
        int port;
        // Port 0 asks the OS for a free port, which is read and released so SightingServer can
        // bind it.
        try (ServerSocket socket = new ServerSocket(0)) {
            port = socket.getLocalPort();
        }
        SightingServer.main(new String[]{file.getPath(), String.valueOf(port)});
        // Set before any search runs, so the app's requests go to the local server.
        System.setProperty("pokeseek.server", "http://127.0.0.1:" + port + "/_dbserver.php?");
    }

    @Before
    public void setUp() {
        // The search runs on the test thread, and its result is delivered by idling the main looper.
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
        activity = Robolectric.setupActivity(MainActivity.class);
    }

    private void search() {
        activity.findViewById(R.id.search_button).performClick();
        // Idling here delivers the result before the caller asserts.
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void searchKeepsSightingsWithin2kmOncePerEidAndAppliesFilter() throws IOException {
        serve("25 35.6700 139.6990 600", "1 35.6800 139.7000 600", "150 35.6580 139.7270 600");
        // Species 1 is unchecked in the filter, so its marker is created but hidden.
        activity.getSharedPreferences(FilterSetting.MODE, Context.MODE_PRIVATE).edit().putBoolean("1", false).commit();
        search();
        // The progress dialog was shown for the search and closed when the result came.
        assertTrue(ShadowDialog.getLatestDialog() instanceof ProgressDialog);
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        Marker pikachu = activity.getPokemonMarker(1).getMarker();
        assertTrue(pikachu.isVisible());
        assertFalse(activity.getPokemonMarker(2).getMarker().isVisible());
        // Eid 3 at 35.6580, 139.7270 is about 1.2 km south and 2.7 km east of the default centre
        // 35.668689, 139.697031, roughly 3 km away, so it is dropped. Eid 2 is about 1.3 km away.
        assertNull(activity.getPokemonMarker(3));

        search();
        // A second search returning the same eid keeps the existing Marker instead of adding one.
        assertSame(pikachu, activity.getPokemonMarker(1).getMarker());
    }

    @Test
    public void searchFindsSightingsWestOfGreenwich() throws IOException {
        // A sighting west of Greenwich, whose longitude must keep its minus sign.
        serve("54 51.5010 -0.1250 600");
        MainActivityTest.map(activity).moveCamera(CameraUpdateFactory.newLatLngZoom(new LatLng(51.5007, -0.1246), 15f));
        search();
        // -0.125 is the served -0.1250 read back.
        assertEquals(-0.125, activity.getPokemonMarker(1).getLocation().longitude, 1e-9);
    }

    @Test
    public void markerWindowShowsNameInDeviceLanguageAndTime() throws IOException {
        serve("25 35.6700 139.6990 600");
        search();
        PokemonMarker pokemonMarker = activity.getPokemonMarker(1);
        // Formatted with the same pattern as the window, so the strings compare equal.
        String time = new SimpleDateFormat("HH:mm:ss").format(pokemonMarker.getTime());
        View window = new PokemonMarkerAdapter(activity).getInfoWindow(pokemonMarker.getMarker());
        assertEquals("Pikachu", ((TextView) window.findViewById(R.id.marker_name)).getText().toString());
        assertEquals("Leaves at " + time, ((TextView) window.findViewById(R.id.marker_time)).getText().toString());

        // Later lookups use Japanese, and a new adapter is built so the name is looked up again.
        Locale.setDefault(Locale.JAPAN);
        window = new PokemonMarkerAdapter(activity).getInfoWindow(pokemonMarker.getMarker());
        assertEquals("ピカチュウ", ((TextView) window.findViewById(R.id.marker_name)).getText().toString());
    }

    @Test
    public void passedSightingIsHiddenAndDroppedByTimer() throws IOException {
        // Eid 1 is served as already passed (0), and eid 2 as current (600).
        serve("25 35.6700 139.6990 0", "1 35.6690 139.6980 600");
        search();
        Marker passed = activity.getPokemonMarker(1).getMarker();
        // One second of looper time lets the activity's timer run. It hides eid 1's marker and
        // removes it, while eid 2 stays.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertFalse(passed.isVisible());
        assertNull(activity.getPokemonMarker(1));
        assertNotNull(activity.getPokemonMarker(2));
    }
}
