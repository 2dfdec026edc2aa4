/*
 * Wraps one named private SharedPreferences file in typed getters and a batching editor.
 */
package app.prefs;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * The app's settings file: one private SharedPreferences of the application, read by key with a
 * default and written through a PrefsEditor.
 */
public class PrefsStore {

    public SharedPreferences preferences;

    public PrefsStore(Context context) {
        // Uses the application context, so the store never holds an activity.
        preferences = context.getApplicationContext().getSharedPreferences("app_settings", Context.MODE_PRIVATE);
    }

    public PrefsEditor edit() {
        // Each call makes a fresh editor; changes put into one are dropped unless its apply()
        // runs.
        return new PrefsEditor(preferences.edit());
    }

    public String getString(String key, String defVal) {
        return preferences.getString(key, defVal);
    }

    /**
     * Getters return the default only when the key is missing; a key stored with another type
     * makes SharedPreferences throw.
     */
    public int getInt(String key, int defVal) {
        return preferences.getInt(key, defVal);
    }

    public float getFloat(String key, float defVal) {
        return preferences.getFloat(key, defVal);
    }

    public boolean getBoolean(String key, boolean defVal) {
        return preferences.getBoolean(key, defVal);
    }

    /**
     * Collects changes; nothing is written until apply().
     */
    public static class PrefsEditor {

        public SharedPreferences.Editor editor;

        public PrefsEditor(SharedPreferences.Editor editor) {
            this.editor = editor;
        }

        /**
         * Puts only stage the value in the wrapped editor.
         */
        public void putInt(String key, int value) {
            editor.putInt(key, value);
        }

        public void putBoolean(String key, boolean value) {
            editor.putBoolean(key, value);
        }

        public void putString(String key, String value) {
            editor.putString(key, value);
        }

        public void putFloat(String key, float value) {
            editor.putFloat(key, value);
        }

        public void putLong(String key, long value) {
            editor.putLong(key, value);
        }

        /**
         * Writes the changes in the background.
         */
        public void apply() {
            editor.apply();
        }
    }
}
