/*
 * Static helpers for first-run preferences, the language choice and a service check. setup fills a
 * named SharedPreferences file once, marking every entry id from 1 to PokemonUtil.getSize() as
 * true, so PokemonUtil.setup must run first. getLanguage reduces the device locale to "ja" or
 * "en". isServiceWorking scans the running services for NotificationService.
 */
package work.shion.pokeseek.util;

import android.app.ActivityManager;
import android.content.Context;
import android.content.SharedPreferences;

import java.util.Locale;

import work.shion.pokeseek.task.NotificationService;

public class PreferencesUtil {
    public static void setup(Context context, String mode) {
        SharedPreferences prefs = context.getSharedPreferences(mode, Context.MODE_PRIVATE);
        // A missing "setup" key marks the first run. The key is written as false first and set to
        // true only in the same edit that writes all the ids.
        if(!prefs.contains("setup")) {
            SharedPreferences.Editor editor = prefs.edit();
            editor.putBoolean("setup", false);
            editor.apply();
            setPreferencesPokemon(prefs);
        }
    }

    private static void setPreferencesPokemon(SharedPreferences prefs) {
        SharedPreferences.Editor editor = prefs.edit();
        for(int i = 1; i <= PokemonUtil.getSize(); i++) {
            // Keys are the decimal ids "1" to "N", where N is the entry count from the JSON asset.
            editor.putBoolean(String.valueOf(i), true);
        }
        editor.putBoolean("setup", true);
        editor.apply();
    }

    public static String getLanguage() {
        Locale locale = Locale.getDefault();
        String language = locale.getLanguage();
        // Any locale other than Japanese, including an empty language, falls back to "en".
        if(!language.equals("ja"))
            language = "en";
        return language;
    }

    public static boolean isServiceWorking(Context context) {
        ActivityManager manager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        for (ActivityManager.RunningServiceInfo service : manager.getRunningServices(Integer.MAX_VALUE)) {
            if (NotificationService.class.getName().equals(service.service.getClassName())) {
                return true;
            }
        }
        return false;
    }
}
