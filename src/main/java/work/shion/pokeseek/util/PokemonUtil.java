/*
 * Loads a JSON array from the asset pokemon.json and answers lookups against it. These lookups are
 * the display name for a 1-based id (Japanese or English, as PreferencesUtil.getLanguage decides),
 * the number of entries, and the asset path of an entry's image. setup must run before
 * getPokemonName or getSize, because datas is null until it succeeds.
 */
package work.shion.pokeseek.util;

import android.content.Context;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class PokemonUtil {
    private static JSONArray datas;
    private static final String jsonPath = "pokemon.json";
    public static void setup(Context context) {
        try {
            InputStream is = context.getAssets() .open(jsonPath);
            BufferedReader reader = new BufferedReader(new InputStreamReader(is));
            StringBuilder sb = new StringBuilder();
            String line;
            while ((line = reader.readLine()) != null){
                sb.append(line);
            }
            reader.close();
            is.close();
            // If reading or parsing fails, datas keeps its earlier value, which is null on the
            // first call.
            datas = new JSONArray(sb.toString());
        } catch (JSONException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    public static String getPokemonName(int id) {
        String s = null;
        try {
            // Id 1 maps to array index 0. An id outside the array makes this throw JSONException,
            // which is caught, so the method returns null.
            JSONObject json = datas.getJSONObject(id - 1);
            s = PreferencesUtil.getLanguage().equals("ja") ? json.getString("jname") : json.getString("ename");
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return s;
    }

    public static int getSize() {
        return datas.length();
    }


    public static String getImagePath(int i) {
        // The id is zero-padded to three digits: 7 gives "pokemon/007.png" and 151 gives
        // "pokemon/151.png". An id of 1000 or more keeps all its digits.
        return "pokemon/" + String.format("%03d", i) + ".png";
    }
}
