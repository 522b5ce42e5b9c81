/*
 * Static helpers that read and write one private SharedPreferences file, named by NAME, so every
 * key constant below lives in the same store. Each writer takes an editor, sets one value and
 * calls apply, which updates the in-memory copy at once and writes to disk in the background, so a
 * read straight after sees the new value. Each getter falls back to a per-type default when the
 * key is absent: "" for strings, false for booleans, -1 for ints and -1.0f for floats. Two string
 * sets record purchase identifiers already reported; the is… methods query them and the mark…
 * methods add to them.
 */
package com.norvavex.bronline.game.core.preferences;

import android.content.Context;
import android.content.SharedPreferences;

import com.google.gson.Gson;

import java.util.HashSet;
import java.util.Set;

public class Preferences {
    /**
     * File name shared by every method here; changing it would leave all previously stored values
     * behind in the old file.
     */
    private static final String NAME = "preferences";

    public static final String IS_NOT_FIRST_LAUNCH_KEY = "IS_NOT_FIRST_LAUNCH";
    public static final String ADJUST_ADID_KEY = "adjust_adid";
    public static final String TTCLID_KEY = "ttclid";
    public static final String BC_KEY = "bc";
    public static final String SOURCE_KEY = "source";

    public static final String AUTH_TOKEN_KEY = "auth_token";
    public static final String DEV_HUB_SERVER_ADDRESS_KEY = "DevHubServerAddress";
    public static final String INSTALL_SOURCE_KEY = "install_source";

    public static final String RESOURCES_VERSION = "RESOURCES_VERSION";
    public static final String PREVIOUS_VERSION = "PREVIOUS_VERSION";
    public static final String COMPATIBLE_CLIENT_VERSION = "COMPATIBLE_CLIENT_VERSION";
    public static final String USER_SERVER_ID = "USER_SERVER_ID"; // serverId

    public static final String EMAIL = "EMAIL";
    public static final String PRIVACY = "PRIVACY";
    public static final String AUTH_FLOW_TYPE = "AUTH_FLOW_TYPE";
    public static final String AUTH_ACCESS_TOKEN = "AUTH_ACCESS_TOKEN";
    public static final String AUTH_REFRESH_TOKEN = "AUTH_REFRESH_TOKEN";

    public static final String USER_ACCOUNT_ID = "USER_ACCOUNT_ID";
    public static final String AB_INSTALLATION_ID = "AB_INSTALLATION_ID";
    public static final String USER_APPMETRICA_DEVICE_ID = "USER_APPMETRICA_DEVICE_ID";

    public static final String PLAYERS_NICK = "players_nick";
    public static final String PLAYERS_CHARACTER = "players_character";
    public static final String KEY_SENT_PURCHASES = "sent_purchase_tokens";
    public static final String KEY_SENT_RUSTORE_PURCHASES = "sent_rustore_purchase_ids";
    /**
     * These are plain values, not keys: defaults a caller can pass to the getters that take a
     * default when the matching key is absent.
     */
    public static final int DEFAULT_VALUE_FOR_KEYBOARD_VERSION = 2;
    public static final String DEV_HUB_DEFAULT_SERVER_ADDRESS = "127.0.0.1:50051";
    public static final String UPDATE_SERVER_ADDRESS_KEY = "UpdateServerAddress";
    public static final String UPDATE_DEFAULT_SERVER_ADDRESS = "http://localhost:8080/";

    /**
     * Serialises the object with a new Gson into JSON and stores it as a string, so it is read
     * back through getString and parsed by the caller; a null object is stored as the text "null".
     */
    public static <T> void putObject(Context context, String key, T object) {
        SharedPreferences sp = context.getSharedPreferences(NAME, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sp.edit();
        String jsonString = new Gson().toJson(object);
        editor.putString(key, jsonString);
        editor.apply();
    }

    /**
     * Passing null as data makes the editor remove the key instead of storing a value.
     */
    public static void putString(Context context, String key, String data) {
        SharedPreferences sp = context.getSharedPreferences(NAME, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sp.edit();
        editor.putString(key, data);
        editor.apply();
    }

    /**
     * A null context yields "" instead of throwing, and so does a missing key, so a caller cannot
     * tell an absent key from a stored empty string.
     */
    public static String getString(Context context, String key) {
        if(context != null) {
            SharedPreferences sp = context.getSharedPreferences(NAME, Context.MODE_PRIVATE);
            return sp.getString(key, "");
        } else {
            return "";
        }
    }
    /**
     * The same null-context guard, but both a null context and a missing key return the caller's
     * defaultValue.
     */
    public static String getString(Context context, String key, String defaultValue){
        if(context != null) {
            SharedPreferences sp = context.getSharedPreferences(NAME, Context.MODE_PRIVATE);
            return sp.getString(key, defaultValue);
        } else {
            return defaultValue;
        }
    }

    public static void putBoolean(Context context, String key, boolean data) {
        // Get SharedPreferences instance
        SharedPreferences sp = context.getSharedPreferences(NAME, Context.MODE_PRIVATE);

        // Get the editor for SharedPreferences
        SharedPreferences.Editor editor = sp.edit();

        // Put the boolean data into the SharedPreferences
        editor.putBoolean(key, data);

        // Apply the changes
        editor.apply();
    }

    /**
     * Unlike getString there is no null-context check here. A missing key and a stored false both
     * read as false; use contains to tell them apart.
     */
    public static boolean getBoolean(Context context, String key) {
        // Get SharedPreferences instance
        SharedPreferences sp = context.getSharedPreferences(NAME, Context.MODE_PRIVATE);

        // Retrieve the boolean value from SharedPreferences
        return sp.getBoolean(key, false);
    }

    /**
     * Despite the name, this removes only the given key; all other entries stay.
     */
    public static void clear(Context context, String key) {
        SharedPreferences sp = context.getSharedPreferences(NAME, Context.MODE_PRIVATE);

        sp.edit().remove(key).apply();
    }

    public static void putInteger(Context context, String key, int data) {
        // Get SharedPreferences instance
        SharedPreferences sp = context.getSharedPreferences(NAME, Context.MODE_PRIVATE);

        // Get the editor for SharedPreferences
        SharedPreferences.Editor editor = sp.edit();

        // Put the integer data into the SharedPreferences
        editor.putInt(key, data);

        // Apply the changes
        editor.apply();
    }

    /**
     * A stored -1 and a missing key both return -1; use the overload with a default or contains
     * when -1 is a valid value.
     */
    public static int getInteger(Context context, String key) {
        // Get SharedPreferences instance
        SharedPreferences sp = context.getSharedPreferences(NAME, Context.MODE_PRIVATE);

        // Retrieve the integer value from SharedPreferences
        return sp.getInt(key, -1);
    }

    public static int getInteger(Context context, String key, int defaultValue) {
        // Get SharedPreferences instance
        SharedPreferences sp = context.getSharedPreferences(NAME, Context.MODE_PRIVATE);

        // Retrieve the integer value from SharedPreferences
        return sp.getInt(key, defaultValue);
    }

    public static void putFloat(Context context, String key, float data) {
        // Get SharedPreferences instance
        SharedPreferences sp = context.getSharedPreferences(NAME, Context.MODE_PRIVATE);

        // Get the editor for SharedPreferences
        SharedPreferences.Editor editor = sp.edit();

        // Put the float data into the SharedPreferences
        editor.putFloat(key, data);

        // Apply the changes
        editor.apply();
    }

    /**
     * -1.0f marks a missing key, so it collides with a stored -1.0f in the same way.
     */
    public static float getFloat(Context context, String key) {
        // Get SharedPreferences instance
        SharedPreferences sp = context.getSharedPreferences(NAME, Context.MODE_PRIVATE);

        // Retrieve the float value from SharedPreferences
        return sp.getFloat(key, -1.0f);
    }

    public static boolean contains(Context context, String key) {
        SharedPreferences sp = context.getSharedPreferences(NAME, Context.MODE_PRIVATE);
        return sp.contains(key);
    }

    /**
     * If the set has never been written, the empty default is used, so an unknown token reads as
     * not sent.
     */
    public static boolean isPurchaseTokenForAnalyticsSent(Context context, String purchaseToken) {
        return context.getSharedPreferences(NAME, Context.MODE_PRIVATE)
                .getStringSet(KEY_SENT_PURCHASES, new HashSet<>())
                .contains(purchaseToken);
    }

    public static void markPurchaseTokenForAnalyticsSent(Context context, String purchaseToken) {
        SharedPreferences preferences = context.getSharedPreferences(NAME, Context.MODE_PRIVATE);
        Set<String> purchases = preferences.getStringSet(KEY_SENT_PURCHASES, new HashSet<>());
        // Copies the set because the instance returned by getStringSet must not be modified, and
        // writing the same instance back may not be persisted.
        Set<String> updatedPurchases = new HashSet<>(purchases);
        // Adding a token already present leaves the set unchanged. Nothing here removes entries,
        // so the set grows with each new token.
        updatedPurchases.add(purchaseToken);
        preferences.edit().putStringSet(KEY_SENT_PURCHASES, updatedPurchases).apply();
    }

    public static boolean isRustorePurchaseSent(Context context, String purchaseId) {
        return context.getSharedPreferences(NAME, Context.MODE_PRIVATE)
                .getStringSet(KEY_SENT_RUSTORE_PURCHASES, new HashSet<>())
                .contains(purchaseId);
    }

    /**
     * Same read-copy-add-write steps as markPurchaseTokenForAnalyticsSent, but on a separate set,
     * so identifiers from the two sources never mix.
     */
    public static void markRustorePurchaseSent(Context context, String purchaseId) {
        SharedPreferences preferences = context.getSharedPreferences(NAME, Context.MODE_PRIVATE);
        Set<String> purchases = preferences.getStringSet(KEY_SENT_RUSTORE_PURCHASES, new HashSet<>());
        Set<String> updatedPurchases = new HashSet<>(purchases);
        updatedPurchases.add(purchaseId);
        preferences.edit().putStringSet(KEY_SENT_RUSTORE_PURCHASES, updatedPurchases).apply();
    }

}
