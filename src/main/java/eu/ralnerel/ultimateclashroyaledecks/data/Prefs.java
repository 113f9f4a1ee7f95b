/*
 * Reads and writes settings through static calls on the default SharedPreferences of the
 * application context, so MainActivity.getAppContext() must be usable before any call. Writes use
 * apply, which updates the in-memory values at once and saves to disk later, so a read right after
 * a write sees the new value. Keys never stored fall back to defaults: "en" for language, null for
 * the ids, username and token, and 0 for sort mode.
 */
package eu.ralnerel.ultimateclashroyaledecks.data;

import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import eu.ralnerel.ultimateclashroyaledecks.MainActivity;

import org.json.JSONObject;

/**
 * The app's settings, kept in its default SharedPreferences.
 */
public final class Prefs {

    public static SharedPreferences getPrefs() {
        return PreferenceManager.getDefaultSharedPreferences(MainActivity.getAppContext());
    }

    private static void putString(String key, String value) {
        final SharedPreferences.Editor editor = getPrefs().edit();
        editor.putString(key, value);
        editor.apply();
    }

    public static String getLanguage() {
        return getPrefs().getString("SETTINGS_LANGUAGE", "en");
    }

    public static void setLanguage(String language) {
        putString("SETTINGS_LANGUAGE", language);
    }

    public static String getFbUserId() {
        return getPrefs().getString("FB_USER_ID", null);
    }

    public static String getGoogleUserId() {
        return getPrefs().getString("GOOGLE_USER_ID", null);
    }

    public static void setGoogleUserId(String googleUserId) {
        putString("GOOGLE_USER_ID", googleUserId);
    }

    public static String getUsername() {
        return getPrefs().getString("SETTINGS_USERNAME", null);
    }

    public static void setUsername(String username) {
        putString("SETTINGS_USERNAME", username);
    }

    /**
     * The stored token JSON, with access_token and expires_in, or null before the first one.
     */
    public static String getAuthToken() {
        return getPrefs().getString("SETTINGS_AUTH_TOKEN", null);
    }

    /**
     * The stored token's access_token, or "" while there is none.
     */
    public static String getAccessToken() {
        // Before any token is stored, getAuthToken gives null and the JSONObject constructor
        // throws, as does a lookup on a token without access_token; both end in "". For example,
        // {"access_token":"abc","expires_in":3600} gives "abc".
        try {
            return new JSONObject(getAuthToken()).getString("access_token");
        } catch (Exception e) {
            return "";
        }
    }

    public static int getSortMode() {
        return getPrefs().getInt("SETTINGS_SORT_MODE", 0);
    }

    public static void setSortMode(int sortMode) {
        // This key is stored as an int, unlike the string settings, so writing it with putString
        // would make getInt throw ClassCastException.
        final SharedPreferences.Editor editor = getPrefs().edit();
        editor.putInt("SETTINGS_SORT_MODE", sortMode);
        editor.apply();
    }
}
