/*
 * Robolectric tests of the filter and notification setting screens, each opened from a
 * MainActivity button using the intent the click records. A tap on a grid row toggles that
 * species' boolean in the screen's preferences. On the filter screen, check-all and uncheck-all
 * act only on the rows the search box leaves in view. Pausing either screen starts
 * NotificationService. The filter test ends back on the map to see markers shown or hidden by the
 * changed filter.
 */
package work.shion.pokeseek.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.AssetManager;
import android.os.Looper;
import android.os.SystemClock;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.Switch;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import java.lang.reflect.Field;

import work.shion.pokeseek.R;
import work.shion.pokeseek.model.PokemonListItem;
import work.shion.pokeseek.task.NotificationService;

@RunWith(RobolectricTestRunner.class)
public class SettingsTest {

    /** Opens the screen that the map's button starts. */
    private static <T extends Activity> ActivityController<T> open(MainActivity main, int button, Class<T> screen) {
        // The click only records the intent, so the screen is built from it here, and its class is
        // checked first.
        main.findViewById(button).performClick();
        Intent intent = shadowOf(main).getNextStartedActivity();
        assertEquals(screen.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(screen, intent).setup();
    }

    private static void tap(GridView grid, int position) {
        // performItemClick takes the row view, its position and its id; the position is passed as
        // the id.
        grid.performItemClick(grid.getChildAt(position), position, position);
    }

    /** Types into the search box and waits for the grid's filter to publish. */
    private static void type(EditText box, GridView grid, String text) {
        // The adapter's filter publishes through the main looper, so the loop idles it until the
        // count changes. It tries up to 500 times at 10 ms, about 5 s. Text that leaves the count
        // unchanged waits the full time.
        int before = grid.getAdapter().getCount();
        box.setText(text);
        for (int i = 0; i < 500 && grid.getAdapter().getCount() == before; i++) {
            SystemClock.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    /** One for the AssetManager itself, plus one for each asset stream or XML block still open. */
    private static int assetRefs(Context context) throws Exception {
        // mNumRefs is private, so it is read by reflection.
        Field refs = AssetManager.class.getDeclaredField("mNumRefs");
        refs.setAccessible(true);
        return (int) refs.get(context.getAssets());
    }

    private static void assertLeavingStartsService(ActivityController<?> controller) {
        // Pause alone is enough: the service start is recorded by then.
        controller.pause();
        Intent service = shadowOf(controller.get().getApplication()).getNextStartedService();
        assertEquals(NotificationService.class.getName(), service.getComponent().getClassName());
    }

    @Test
    public void filterScreenTogglesSearchesAndHidesMarkersBackOnTheMap() throws Exception {
        // Species 25 and 1 near the default map position, so the search gives eids 1 and 2
        // markers.
        SearchTest.serve("25 35.6700 139.6990 600", "1 35.6690 139.6980 600");
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
        ActivityController<MainActivity> main = Robolectric.buildActivity(MainActivity.class).setup();
        main.get().findViewById(R.id.search_button).performClick();
        shadowOf(Looper.getMainLooper()).idle();

        ActivityController<FilterSetting> controller = open(main.get(), R.id.filter_button, FilterSetting.class);
        FilterSetting screen = controller.get();
        SharedPreferences prefs = screen.getSharedPreferences(FilterSetting.MODE, Context.MODE_PRIVATE);
        GridView grid = screen.findViewById(R.id.pokemon_filter_list);
        // 151 rows, one per species, with Bulbasaur at position 0.
        assertEquals(151, grid.getAdapter().getCount());
        assertEquals("Bulbasaur", ((PokemonListItem) grid.getAdapter().getItem(0)).getName());

        tap(grid, 0);
        assertFalse(prefs.getBoolean("1", true));
        // An unchecked row is drawn at alpha 0.3, a checked one at 1.
        assertEquals(0.3f, grid.getChildAt(0).getAlpha(), 0f);
        tap(grid, 0);
        assertTrue(prefs.getBoolean("1", false));
        assertEquals(1f, grid.getChildAt(0).getAlpha(), 0f);

        screen.findViewById(R.id.filter_uncheck_all).performClick();
        // With no search text, uncheck-all reaches the last species, 151.
        assertFalse(prefs.getBoolean("151", true));
        EditText box = screen.findViewById(R.id.filter_search);
        type(box, grid, "chu");
        assertEquals(2, grid.getAdapter().getCount());
        // "chu" leaves two rows, 25 and 26, so check-all sets only those and 24 stays off.
        screen.findViewById(R.id.filter_check_all).performClick();
        assertTrue(prefs.getBoolean("25", false));
        assertTrue(prefs.getBoolean("26", false));
        assertFalse(prefs.getBoolean("24", true));
        // Clearing the text brings all 151 rows back.
        type(box, grid, "");
        assertEquals(151, grid.getAdapter().getCount());
        // Binding every row leaves no icon stream open.
        int refs = assetRefs(screen);
        for (int i = 0; i < grid.getAdapter().getCount(); i++) {
            grid.getAdapter().getView(i, null, grid);
        }
        // A count above the earlier one would mean binding left a stream open.
        assertTrue(assetRefs(screen) <= refs);
        assertLeavingStartsService(controller);

        // Back on the map the filter is applied again. Eid 1 (species 25) was rechecked by
        // check-all; eid 2 (species 1) was left off by uncheck-all.
        main.pause().stop().restart().start().resume();
        assertTrue(main.get().getPokemonMarker(1).getMarker().isVisible());
        assertFalse(main.get().getPokemonMarker(2).getMarker().isVisible());
    }

    @Test
    public void notificationScreenStoresSwitchAndSpecies() {
        MainActivity main = Robolectric.setupActivity(MainActivity.class);
        ActivityController<NotificationSetting> controller = open(main, R.id.notification_button, NotificationSetting.class);
        NotificationSetting screen = controller.get();
        SharedPreferences prefs = screen.getSharedPreferences(NotificationSetting.MODE, Context.MODE_PRIVATE);
        Switch enable = screen.findViewById(R.id.notification_switch);
        assertFalse(enable.isChecked());
        // The lookup with default true still gives false, so "enable" is stored as false, not
        // merely absent.
        assertFalse(prefs.getBoolean("enable", true));
        enable.performClick();
        assertTrue(prefs.getBoolean("enable", false));

        GridView grid = screen.findViewById(R.id.pokemon_notification_list);
        // Position 3 is species 4, since positions start at 0 and rows follow species order.
        // Tapping turns its seeded true to false.
        tap(grid, 3);
        assertFalse(prefs.getBoolean("4", true));
        assertLeavingStartsService(controller);
    }
}
