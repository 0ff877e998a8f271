/*
 * Robolectric test of MainActivity's first launch and its reopening, plus a helper that fetches
 * the activity's GoogleMap for other tests. The test checks the starting camera, and that the
 * filter and notification preference files are both seeded with "setup" and every species 1 to 151
 * set to true. It also checks that the target of a camera moved before stop is where the next
 * launch opens.
 */
package work.shion.pokeseek.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Looper;

import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.MapFragment;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import work.shion.pokeseek.R;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    /** The map that the activity's MapFragment handed to it. */
    static GoogleMap map(MainActivity activity) {
        // A one-element array lets the anonymous callback hand the map out, since a captured local
        // must be effectively final.
        final GoogleMap[] map = new GoogleMap[1];
        ((MapFragment) activity.getFragmentManager().findFragmentById(R.id.map)).getMapAsync(new OnMapReadyCallback() {
            @Override
            public void onMapReady(GoogleMap m) {
                map[0] = m;
            }
        });
        // Idling lets onMapReady run before map[0] is read, so the helper does not return null.
        shadowOf(Looper.getMainLooper()).idle();
        return map[0];
    }

    @Test
    public void launchOpensTokyoSeedsPrefsAndReopensWhereItStopped() {
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        MainActivity activity = controller.get();
        CameraPosition camera = map(activity).getCameraPosition();
        assertEquals(35.668689, camera.target.latitude, 1e-9);
        assertEquals(139.697031, camera.target.longitude, 1e-9);
        // The first launch opens at zoom 15.
        assertEquals(15f, camera.zoom, 0f);
        for (String mode : new String[]{FilterSetting.MODE, NotificationSetting.MODE}) {
            SharedPreferences prefs = activity.getSharedPreferences(mode, Context.MODE_PRIVATE);
            assertTrue(prefs.getBoolean("setup", false));
            // The keys are species numbers as strings, "1" through "151" inclusive.
            for (int i = 1; i <= 151; i++) {
                assertTrue(mode + " " + i, prefs.getBoolean(String.valueOf(i), false));
            }
        }

        map(activity).moveCamera(CameraUpdateFactory.newLatLngZoom(new LatLng(34.7025, 135.4959), 12f));
        // Stopping saves the camera target. The zoom is not restored: the next launch opens at 15,
        // not the 12 set above.
        controller.pause().stop();
        // A fresh activity opens at the saved target 34.7025, 135.4959.
        camera = map(Robolectric.setupActivity(MainActivity.class)).getCameraPosition();
        assertEquals(34.7025, camera.target.latitude, 1e-9);
        assertEquals(135.4959, camera.target.longitude, 1e-9);
        assertEquals(15f, camera.zoom, 0f);
    }
}
