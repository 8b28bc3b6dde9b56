package tracking;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * Settings kept in the SharedPreferences file of the given name; a setting is stored under
 * "key.subkey".
 */
public class SharedPreferencesStore implements SettingsStore {
    private final SharedPreferences prefs;

    public SharedPreferencesStore(Context context, String name) {
        super();
        // MODE_PRIVATE keeps the file readable only by this app.
        this.prefs = context.getSharedPreferences(name, Context.MODE_PRIVATE);
    }

    @Override
    public int readSetting(String key, String subkey) {
        // For example, key "a" and subkey "b" read "a.b". A missing value gives 0.
        return prefs.getInt(key + "." + subkey, 0);
    }
}
