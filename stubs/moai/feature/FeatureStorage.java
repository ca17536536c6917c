// Stand-in for the moai framework's FeatureStorage (the maker's, not served): written from the project's callers.
package moai.feature;

/** Where feature values are kept (the app keeps them in SharedPreferences). */
public interface FeatureStorage {
    boolean isDebug();

    boolean getBoolean(String key, boolean defaultValue);

    int getInt(String key, int defaultValue);

    String getString(String key, String defaultValue);

    void putBoolean(String key, boolean value);

    void putInt(String key, int value);

    void putString(String key, String value);
}
