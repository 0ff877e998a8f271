/*
 * Builds the HTTP request for the search server used by GetPokemons. getURL joins the base address
 * with fixed query parameters, a fresh random key, the coordinates and a timestamp. createHeader
 * sets the Host and Referer request headers on the connection, and GetPokemons calls it before
 * reading the response.
 */
package work.shion.pokeseek.util;

import com.google.android.gms.maps.model.LatLng;

import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLConnection;
import java.util.Random;

public class ServerUtil {
    private static String address = "https://sv-db.pmap.kuku.lu/_dbserver.php?";
    private static String sysversion = "1001";
    private static String action = "viewData";
    private static String sv = "undefined";

    /**
     * Builds the query for one location and time; loc1 is latitude and loc2 is longitude. The
     * system property pokeseek.server overrides the address.
     */
    public static URL getURL(LatLng latlng, long time) throws MalformedURLException {
        // Coordinates are appended as Java's default double text, e.g. -139.7 becomes "-139.7". No
        // part of the URL is URL-encoded.
        String url = System.getProperty("pokeseek.server", address) +
                "uukey=" + createUUKEY() + "&" +
                "sysversion="+ sysversion + "&" +
                "action="+ action + "&" +
                "sv="+ sv + "&" +
                "loc1=" + latlng.latitude + "&" +
                "loc2=" + latlng.longitude + "&" +
                "_=" + time;
        return new URL(url);
    }

    /**
     * Returns 32 characters drawn at random from a 36-character alphabet, so every call, and
     * therefore every request, gets a new key.
     */
    public static String createUUKEY() {
        char[] chars = "abcdefghijklmnopqrstuvwxyz0123456789".toCharArray();
        StringBuilder sb = new StringBuilder();
        Random random = new Random();
        for (int i = 0; i < 32; i++) {
            char c = chars[random.nextInt(chars.length)];
            sb.append(c);
        }
        return sb.toString();
    }

    public static URLConnection createHeader(URLConnection connection) {
        // Must run before the connection opens, because URLConnection throws IllegalStateException
        // when request properties are set after connecting.
        connection.setRequestProperty("Host", "sv-db.pmap.kuku.lu");
        connection.setRequestProperty("Referer", "https://pmap.kuku.lu/");
        return connection;
    }
}
