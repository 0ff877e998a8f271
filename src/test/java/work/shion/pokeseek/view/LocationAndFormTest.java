/*
 * Robolectric tests of MainActivity's location button and improvement form. The first test walks
 * the location button through the permission request, the location-unknown dialog, and a move to a
 * known GPS fix. The other two point the pokeseek.database property at a fresh temp path. They
 * then read the JSON written there to check that OK stores the typed text under an "improvement"
 * object keyed by a number, that Cancel stores nothing, and that a form restored after its static
 * field is cleared still stores text.
 */
package work.shion.pokeseek.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.pm.PackageManager;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.TextView;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.CameraPosition;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.lang.reflect.Field;
import java.nio.file.Files;

import work.shion.pokeseek.R;
import work.shion.pokeseek.model.CustomForm;

@RunWith(RobolectricTestRunner.class)
public class LocationAndFormTest {

    @Test
    public void locationButtonAsksPermissionThenMovesOrTellsItIsUnknown() {
        // setupActivity runs create, start and resume, so the map fragment exists when
        // MainActivityTest.map asks it for the map.
        MainActivity activity = Robolectric.setupActivity(MainActivity.class);
        GoogleMap map = MainActivityTest.map(activity);
        // No permission is held yet, so this click only records a permission request.
        activity.findViewById(R.id.location_button).performClick();
        ShadowActivity.PermissionsRequest request = shadowOf(activity).getLastRequestedPermission();
        assertEquals(Manifest.permission.ACCESS_FINE_LOCATION, request.requestedPermissions[0]);

        // The grant is applied before the result callback, so a permission check made inside
        // onRequestPermissionsResult passes.
        shadowOf(activity.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        activity.onRequestPermissionsResult(request.requestCode, request.requestedPermissions,
                new int[]{PackageManager.PERMISSION_GRANTED});
        // Idling lets the activity show its dialog. No last known location has been set, so it
        // reports the location as unknown.
        shadowOf(Looper.getMainLooper()).idle();
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals(activity.getString(R.string.location_notfind_text),
                ((TextView) dialog.findViewById(android.R.id.message)).getText().toString());
        assertEquals(activity.getString(R.string.location_notfind_title), shadowOf(dialog).getTitle().toString());
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(dialog.isShowing());
        // With no fix, the camera stays at the launch zoom of 15.
        assertEquals(15f, map.getCameraPosition().zoom, 0f);

        Location here = new Location(LocationManager.GPS_PROVIDER);
        here.setLatitude(43.0687);
        here.setLongitude(141.3508);
        LocationManager manager = (LocationManager) activity.getSystemService(Context.LOCATION_SERVICE);
        // The GPS provider now has a last known fix at 43.0687, 141.3508, and the next click uses
        // it without another permission round.
        shadowOf(manager).setLastKnownLocation(LocationManager.GPS_PROVIDER, here);
        activity.findViewById(R.id.location_button).performClick();
        CameraPosition camera = map.getCameraPosition();
        assertEquals(43.0687, camera.target.latitude, 1e-9);
        assertEquals(141.3508, camera.target.longitude, 1e-9);
        // Centring on the fix sets zoom 16, one more than the launch zoom.
        assertEquals(16f, camera.zoom, 0f);
        assertTrue(map.isMyLocationEnabled());
    }

    @Test
    public void improvementFormStoresTextOnOkAndNothingOnCancel() throws Exception {
        // createTempFile reserves a unique name. delete then leaves nothing at that path, so the
        // activity starts with no database file.
        File database = File.createTempFile("database", ".json");
        database.delete();
        // Set before the activity is created, so the form writes to this file.
        System.setProperty("pokeseek.database", database.getPath());
        MainActivity activity = Robolectric.setupActivity(MainActivity.class);

        activity.findViewById(R.id.improve_button).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        Dialog form = ShadowDialog.getLatestDialog();
        // Masking with & gives non-zero only when FLAG_FULLSCREEN is set on the form's window.
        assertNotEquals(0, form.getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_FULLSCREEN);
        assertEquals(activity.getString(R.string.form_title),
                ((TextView) form.findViewById(R.id.dialog_form_title)).getText().toString());
        ((EditText) form.findViewById(R.id.dialog_form_message)).setText("Show the nests");
        // Read before OK, so the stored key can be checked to be no smaller than this clock value.
        long before = System.currentTimeMillis();
        form.findViewById(R.id.dialog_form_okay).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(form.isShowing());
        JSONObject improvement = new JSONObject(new String(Files.readAllBytes(database.toPath()), "UTF-8"))
                .getJSONObject("improvement");
        // The object has one entry at this point, so its first key is the one just written.
        String key = improvement.keys().next();
        assertTrue(Long.parseLong(key) >= before);
        assertEquals("Show the nests", improvement.getString(key));

        activity.findViewById(R.id.improve_button).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        form = ShadowDialog.getLatestDialog();
        ((EditText) form.findViewById(R.id.dialog_form_message)).setText("Not this");
        form.findViewById(R.id.dialog_form_cancell).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(form.isShowing());
        // Still one entry: the cancelled text "Not this" was not added.
        assertEquals(1, new JSONObject(new String(Files.readAllBytes(database.toPath()), "UTF-8"))
                .getJSONObject("improvement").length());
    }

    @Test
    public void improvementFormRestoredAfterProcessDeathStoresText() throws Exception {
        File database = File.createTempFile("database", ".json");
        database.delete();
        System.setProperty("pokeseek.database", database.getPath());
        // The controller is kept so the same activity can be recreated later.
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        controller.get().findViewById(R.id.improve_button).performClick();
        shadowOf(Looper.getMainLooper()).idle();

        // A new process starts with the static fields unset; the system restores the form.
        Field field = CustomForm.class.getDeclaredField("mDatabase");
        field.setAccessible(true);
        // mDatabase is static, so the receiver is null. Clearing it means the restored form starts
        // without the value the first form left there.
        field.set(null, null);
        // recreate saves state and rebuilds the activity, and the form shown afterwards is the
        // restored one, not a new click.
        controller.recreate();
        shadowOf(Looper.getMainLooper()).idle();
        Dialog form = ShadowDialog.getLatestDialog();
        ((EditText) form.findViewById(R.id.dialog_form_message)).setText("Keep my text");
        form.findViewById(R.id.dialog_form_okay).performClick();
        // No idle after OK: the file is already written when performClick returns.
        JSONObject improvement = new JSONObject(new String(Files.readAllBytes(database.toPath()), "UTF-8"))
                .getJSONObject("improvement");
        assertEquals("Keep my text", improvement.getString(improvement.keys().next()));
    }
}
