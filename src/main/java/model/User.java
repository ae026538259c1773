/*
 * Holds the signed-in user's name, email, token and dictionary list as JSON text, built from the
 * server's log-in answer or from a private SharedPreferences file, and writes them back there.
 * storeUserCredentials saves all four plus a logged-in flag. logout clears the whole file, after
 * which getUserFromSharedPrefs returns null. updateDictionaries replaces the list both in the
 * object and in the file. Writes use apply, so the preferences change in memory at once and reach
 * the disk later.
 */
package model;

import android.content.Context;
import android.content.SharedPreferences;

import connectivity.KEYS;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The signed-in user, kept in the shared preferences under the names in KEYS.
 */
public class User {
    private String name;
    private String email;
    private String token;
    private String dictionariesJSON;

    private User(String name, String email, String token, String dictionariesJSON) {
        this.name = name;
        this.email = email;
        this.token = token;
        this.dictionariesJSON = dictionariesJSON;
    }

    /**
     * Reads the server's log-in answer; null when it is unreadable.
     */
    public static User getUserFromJSON(String json) {
        try {
            JSONObject object = new JSONObject(json);
            // If any of the four keys is missing, or the dictionaries value is not an array,
            // JSONException is thrown and the result is null rather than a partly filled user.
            return new User(object.getString(KEYS.USERNAME), object.getString(KEYS.EMAIL),
                    object.getString(KEYS.TOKEN), object.getJSONArray(KEYS.DICTIONARIES).toString());
        } catch (JSONException | NullPointerException e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * The stored user, or null when none is stored.
     */
    public static User getUserFromSharedPrefs(Context context) {
        SharedPreferences prefs = getPrefs(context);
        // Only the token decides whether a user is stored; any other field that is missing reads
        // as null.
        if (!prefs.contains(KEYS.TOKEN)) {
            return null;
        }
        return new User(prefs.getString(KEYS.USERNAME, null), prefs.getString(KEYS.EMAIL, null),
                prefs.getString(KEYS.TOKEN, null), prefs.getString(KEYS.DICTIONARIES, null));
    }

    private static SharedPreferences getPrefs(Context context) {
        return context.getSharedPreferences(KEYS.USER_DATA, Context.MODE_PRIVATE);
    }

    public void storeUserCredentials(Context context) {
        getPrefs(context).edit()
                .putString(KEYS.USERNAME, name)
                .putString(KEYS.EMAIL, email)
                .putString(KEYS.TOKEN, token)
                .putString(KEYS.DICTIONARIES, dictionariesJSON)
                .putBoolean(KEYS.LOGGED_IN, true)
                .apply();
    }

    /**
     * Reads the flag that storeUserCredentials sets, not this object's fields.
     */
    public boolean isUserLoggedIn(Context context) {
        return getPrefs(context).getBoolean(KEYS.LOGGED_IN, false);
    }

    public void logout(Context context) {
        getPrefs(context).edit().clear().apply();
    }

    public void updateDictionaries(String json, Context context) {
        dictionariesJSON = json;
        getPrefs(context).edit().putString(KEYS.DICTIONARIES, json).apply();
    }

    public String getName() {
        return name;
    }

    public String getEmail() {
        return email;
    }

    public String getToken() {
        return token;
    }

    public String getDictionariesJSON() {
        return dictionariesJSON;
    }
}
