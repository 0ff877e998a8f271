/*
 * Builds MainActivity with its map and prints the camera's target and zoom. It then prints the
 * content view tree depth-first, one line per view with its class, resource entry name and any
 * text, indented two spaces per level. When pokeseek.server is set, it runs the search inline and
 * prints each marker found by probing eids.
 */
package work.shion.pokeseek.view;

import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.google.android.gms.maps.model.CameraPosition;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import work.shion.pokeseek.R;
import work.shion.pokeseek.model.PokemonMarker;
import work.shion.pokeseek.util.PokemonUtil;


/**
 * Starts the app in its host: launches MainActivity under Robolectric and prints its screen;
 * with the system property pokeseek.server set, presses Search and prints the markers (eids up to
 * 99). Not a test; run it with the README's start command.
 */
@RunWith(RobolectricTestRunner.class)
public class StartApp {

    @Test
    public void start() {
        MainActivity activity = Robolectric.setupActivity(MainActivity.class);
        CameraPosition camera = MainActivityTest.map(activity).getCameraPosition();
        System.out.println("MainActivity started; map at " + camera.target.latitude + ","
                + camera.target.longitude + " zoom " + camera.zoom);
        print(activity.findViewById(android.R.id.content), "");
        if (System.getProperty("pokeseek.server") != null) {
            // The inline executor finishes the search's background work on this thread, and the
            // idle below delivers the result.
            ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
            activity.findViewById(R.id.search_button).performClick();
            ShadowLooper.shadowMainLooper().idle();
            // Eids 1 to 99 are probed; getPokemonMarker gives null for absent ones, which are
            // skipped.
            for (long eid = 1; eid < 100; eid++) {
                PokemonMarker m = activity.getPokemonMarker(eid);
                if (m != null) {
                    System.out.println("marker eid " + eid + ": " + PokemonUtil.getPokemonName(m.getId()) + " at "
                            + m.getLocation().latitude + "," + m.getLocation().longitude
                            + (m.getMarker().isVisible() ? "" : " (hidden)"));
                }
            }
        }
    }

    private static void print(View view, String indent) {
        // getResourceEntryName is called only for views that have an id, not View.NO_ID.
        String id = view.getId() == View.NO_ID ? "" : " @" + view.getResources().getResourceEntryName(view.getId());
        // Only TextView and its subclasses, buttons included, print their text.
        String text = view instanceof TextView ? " \"" + ((TextView) view).getText() + "\"" : "";
        System.out.println(indent + view.getClass().getName() + id + text);
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                print(((ViewGroup) view).getChildAt(i), indent + "  ");
            }
        }
    }
}
