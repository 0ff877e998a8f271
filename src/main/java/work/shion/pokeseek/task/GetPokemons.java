/*
 * A background task that asks the server for entries near one location and hands them back as
 * PokemonMarker objects through a callback. onPreExecute records the request time and, if a
 * context was given, shows a progress dialog that cannot be cancelled. doInBackground reads the
 * response line by line, parses each matching line with the regex and keeps points within DISTANCE
 * metres of the query point. onPostExecute passes the list to the callback on success and closes
 * the dialog in either case. setOnCallBack must be called before execute, since onPostExecute
 * calls the callback without checking for null.
 */
package work.shion.pokeseek.task;

import android.app.ProgressDialog;
import android.content.Context;
import android.os.AsyncTask;

import com.google.android.gms.maps.model.LatLng;
import com.google.maps.android.SphericalUtil;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLConnection;
import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import work.shion.pokeseek.R;
import work.shion.pokeseek.model.PokemonMarker;
import work.shion.pokeseek.util.ServerUtil;

public class GetPokemons extends AsyncTask<LatLng, Void, Boolean> {
    private CallBackTask callbacktask;
    /**
     * Groups: 2 id, 3 and 4 decimal lat/lng (a leading minus sign allowed), 5 time, 6 eid.
     */
    private String regex = "(id=(\\d+).*loc=(-?\\d+\\.\\d+),(-?\\d+\\.\\d+).*tol=(\\d+).*eid=(\\d+))";
    private Context context;
    private ProgressDialog dialog;
    private long time;
    List<PokemonMarker> pokemonMarkers = new ArrayList<>();
    /**
     * A distance in metres, because SphericalUtil.computeDistanceBetween returns metres.
     */
    private final static int DISTANCE = 2000;

    public GetPokemons(Context context) {
        this.context = context;
    }

    @Override
    protected void onPreExecute() {
        time = System.currentTimeMillis();
        if (this.context != null) {
            this.dialog = new ProgressDialog(this.context);
            this.dialog.setTitle(this.context.getString(R.string.search_dialog_title));
            this.dialog.setMessage(this.context.getString(R.string.search_dialog_message));
            this.dialog.setCancelable(false);
            this.dialog.setCanceledOnTouchOutside(false);
            this.dialog.show();
        }
    }

    @Override
    protected Boolean doInBackground(LatLng... params) {
        try {
            // Only the first LatLng argument is used, both for the query and as the centre for the
            // distance check.
            URL url = ServerUtil.getURL(params[0], time);
            URLConnection connection = url.openConnection();
            ServerUtil.createHeader(connection);
            InputStreamReader in = new InputStreamReader(connection.getInputStream(), "UTF-8");
            BufferedReader br = new BufferedReader(in);

            Pattern p = Pattern.compile(regex);
            String line;
            // find() matches anywhere in the line, and only the first match per line is used. The
            // fields must appear in the order id, loc, tol, eid. For example, "id=25 ...
            // loc=35.1,-139.2 ... tol=1234 ... eid=99" yields id 25, location (35.1, -139.2), time
            // 1234 and eid 99. A coordinate written without a decimal point does not match.
            while((line = br.readLine()) != null){
                Matcher m = p.matcher(line);
                if (m.find()) {
                    // m.group(2):id
                    // m.group(3):lati, m.group(4):longitute
                    // m.group(5):time, m.group(6):eid
                    LatLng location = new LatLng(Double.parseDouble(m.group(3)), Double.parseDouble(m.group(4)));
                    // Keeps only points at most 2000 m from the query point; the rest of the line
                    // is ignored.
                    if (SphericalUtil.computeDistanceBetween(params[0], location) <= DISTANCE) {
                        pokemonMarkers.add(new PokemonMarker(Integer.parseInt(m.group(2)), Long.parseLong(m.group(6)), location, Long.parseLong(m.group(5))));
                    }
                }
            }
            in.close();
            br.close();
            // A 2.5 s pause before success. It runs on the worker thread, so the progress dialog
            // stays up for that time.
            Thread.sleep(2500);
            return true;
        } catch (MalformedURLException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        } catch (InterruptedException e) {
            e.printStackTrace();
        }
        // Any failure lands here. The callback is then skipped, but onPostExecute still dismisses
        // the dialog.
        return false;
    }

    protected void onPostExecute(Boolean result) {
        super.onPostExecute(result);
        if (result) {
            callbacktask.CallBack(pokemonMarkers);
        }
        if(this.context != null) {
            this.dialog.dismiss();
        }
    }

    public void setOnCallBack(CallBackTask _cb) {
        callbacktask = _cb;
    }

    /**
     * A concrete class with an empty method: callers subclass it and override CallBack to receive
     * the list on the UI thread.
     */
    public static class CallBackTask {
        public void CallBack(List<PokemonMarker> pokemonMarkers) {
        }
    }
}
