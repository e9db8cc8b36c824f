/*
 * Keeps int settings, such as the two keyboard heights named by the key fields, in the private
 * SharedPreferences file "app_settings", reached again on each call through ContextProvider's
 * application context.
 */
package app.settings;

import android.content.Context;
import android.content.SharedPreferences;

import app.context.ContextProvider;

/** Values the device-info library keeps between runs, in SharedPreferences. */
public class SettingsStore {
    private static SettingsStore instance;
    public final String landscapeKey = "keyboard_height_landscape";
    public final String portraitKey = "keyboard_height_portrait";

    public static synchronized SettingsStore getInstance() {
        if (instance == null) {
            instance = new SettingsStore();
        }
        return instance;
    }

    private SharedPreferences preferences() {
        return ContextProvider.instance.getContext().getSharedPreferences("app_settings", Context.MODE_PRIVATE);
    }

    public void save(String key, int value) {
        // apply() updates the in-memory values at once and writes to disk in the background, so a
        // load right after a save already sees the new value.
        preferences().edit().putInt(key, value).apply();
    }

    /**
     * The int comes back boxed as an Integer; defaultValue is returned when the key was never
     * saved.
     */
    public Object load(String key, int defaultValue) {
        return preferences().getInt(key, defaultValue);
    }
}
