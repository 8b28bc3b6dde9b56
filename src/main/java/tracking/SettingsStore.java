package tracking;

/**
 * A store of the app's int settings, each found by a key and a subkey.
 */
public interface SettingsStore {
    /** The stored int for key and subkey, 0 when unset. */
    int readSetting(String key, String subkey);
}
