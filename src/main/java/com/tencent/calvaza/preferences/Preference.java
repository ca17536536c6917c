package com.tencent.calvaza.preferences;

/**
 * A typed view of one SharedPreferences file: an interface with {@link PrefGroup}, whose get/is/set
 * methods carry {@link PrefKey}; Preferences.of(...) makes it through SharedPreferenceHandler.
 */
public interface Preference {
}
