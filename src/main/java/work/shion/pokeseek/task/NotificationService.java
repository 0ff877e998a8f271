/*
 * A started service polls for sightings near the last saved map position and posts notifications
 * for them. onCreate sets up PokemonUtil and posts the check runnable. check runs search and then
 * reposts itself every INTERVAL until onDestroy removes it. search reads the "enable" switch and
 * the saved latitude and longitude, then starts a GetPokemons task whose result goes to
 * searchResult. searchResult keeps only species whose id is checked in the notification
 * preferences, and eids not yet in notified.
 */
package work.shion.pokeseek.task;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.Service;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.IBinder;

import com.google.android.gms.maps.model.LatLng;

import java.text.SimpleDateFormat;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import work.shion.pokeseek.R;
import work.shion.pokeseek.model.PokemonMarker;
import work.shion.pokeseek.util.PokemonUtil;
import work.shion.pokeseek.view.NotificationSetting;

/**
 * Searches around the last map position at once and then once a minute, and posts one
 * notification for each new sighting whose species is checked in NotificationSetting.
 */
public class NotificationService extends Service {
    /**
     * 60 × 1000 ms, one minute between searches.
     */
    private static final long INTERVAL = 60 * 1000;

    /**
     * Eids already notified, so a sighting found again is not notified twice.
     */
    private Set<Long> notified = new HashSet<>();

    /**
     * Built with no looper argument, so it runs on the thread that creates the service, the main
     * thread for a service; check and search run there.
     */
    private Handler handler = new Handler();
    /**
     * Reposting itself at the end of each run keeps the loop going from the single post in
     * onCreate. The minute counts from when search returns, which is right after the task starts.
     */
    private Runnable check = new Runnable() {
        @Override
        public void run() {
            search();
            handler.postDelayed(this, INTERVAL);
        }
    };

    @Override
    public void onCreate() {
        super.onCreate();
        // Runs before the first check is posted, since searchResult calls
        // PokemonUtil.getPokemonName.
        PokemonUtil.setup(this);
        // post rather than a direct call, so the first search runs right after onCreate returns,
        // with no delay.
        handler.post(check);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Drops the pending check, so no further search starts after the service is destroyed.
        handler.removeCallbacks(check);
    }

    @Override
    public IBinder onBind(Intent intent) {
        // Returns null, so the service cannot be bound and is used only through startService.
        return null;
    }

    /**
     * Only with "enable" on and a map position saved by MainActivity.onStop.
     */
    private void search() {
        SharedPreferences prefs = getSharedPreferences(NotificationSetting.MODE, MODE_PRIVATE);
        SharedPreferences location = getSharedPreferences("location", MODE_PRIVATE);
        // Returning early still leaves check to reschedule, so turning "enable" on later takes
        // effect at the next minute.
        if (!prefs.getBoolean("enable", false) || !location.contains("latitude") || !location.contains("longitude")) {
            return;
        }
        // The coordinates are stored as strings and parsed here. The "0" defaults are never used,
        // because both keys were checked above.
        LatLng latlng = new LatLng(Double.valueOf(location.getString("latitude", "0")),
                Double.valueOf(location.getString("longitude", "0")));
        // Without a context GetPokemons shows no dialog.
        GetPokemons search = new GetPokemons(null);
        search.setOnCallBack(searchResult);
        search.execute(latlng);
    }

    /**
     * notified lives as long as this service instance, so an eid is notified at most once per
     * instance. A new instance starts with an empty set.
     */
    private GetPokemons.CallBackTask searchResult = new GetPokemons.CallBackTask() {
        @Override
        public void CallBack(List<PokemonMarker> result) {
            super.CallBack(result);
            SharedPreferences prefs = getSharedPreferences(NotificationSetting.MODE, MODE_PRIVATE);
            NotificationManager manager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
            // 24-hour time, e.g. 14:05:09, appended to the marker_time text.
            SimpleDateFormat sdf = new SimpleDateFormat("HH:mm:ss");
            for (PokemonMarker pokemonMarker : result) {
                // The species check comes first, with the key being the id as a string, e.g. "25".
                // Because of &&, a sighting of an unchecked species is never added to notified.
                // Set.add returns false for an eid already present, which stops a repeat.
                if (prefs.getBoolean(String.valueOf(pokemonMarker.getId()), false)
                        && notified.add(pokemonMarker.getEid())) {
                    Notification notification = new Notification.Builder(NotificationService.this)
                            .setSmallIcon(android.R.drawable.ic_dialog_map)
                            .setContentTitle(PokemonUtil.getPokemonName(pokemonMarker.getId()))
                            .setContentText(getString(R.string.marker_time) + sdf.format(pokemonMarker.getTime()))
                            .build();
                    // The eid, narrowed to int, is the notification id, so each sighting gets its
                    // own notification.
                    manager.notify((int) pokemonMarker.getEid(), notification);
                }
            }
        }
    };
}
