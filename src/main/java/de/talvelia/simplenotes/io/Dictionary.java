package de.talvelia.simplenotes.io;

import android.app.Activity;
import android.content.Context;
import android.os.Build;
import android.preference.PreferenceManager;

/**
 * Reads and writes the app's values in the default shared preferences, the store that the
 * settings screen and Design use too, so every screen sees the same values.
 */
public class Dictionary {
    private Dictionary() {
    }

    public static String getSettingsString(Context context, String key, String defaultValue) {
        return PreferenceManager.getDefaultSharedPreferences(context).getString(key, defaultValue);
    }

    public static boolean getSettingsBool(Context context, String key, boolean defaultValue) {
        return PreferenceManager.getDefaultSharedPreferences(context).getBoolean(key, defaultValue);
    }

    public static int getInt(Context context, String key, int defaultValue) {
        return PreferenceManager.getDefaultSharedPreferences(context).getInt(key, defaultValue);
    }

    public static void setInt(Activity activity, String key, int value) {
        PreferenceManager.getDefaultSharedPreferences(activity).edit().putInt(key, value).apply();
    }

    /**
     * True from API 21 on, where the Material menus are used instead of the Holo ones.
     */
    public static boolean isAndroid5() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP;
    }
}
