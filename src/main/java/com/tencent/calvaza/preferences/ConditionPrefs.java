/*
 * Declares typed accessors for stored preference values. Each method names its storage key through
 * PrefKey, and the PrefGroup value presumably names the store. A reflective handler such as
 * SharedPreferenceHandler chooses how to read or write from the method name prefix and the return
 * type.
 */
package com.tencent.calvaza.preferences;

import android.content.Context;

@Deprecated
@PrefGroup("condition")
public interface ConditionPrefs extends Preference {
    @PrefKey(value = "guest_last_show_time")
    long getGuestLastShowTime();

    @PrefKey(value = "check_clean_books")
    long getCheckCleanBooksTime();

    @PrefKey("resend_offline_time")
    long getResendOfflineTime();

    @PrefKey("init_fail_count")
    int getInitFailCount();

    @PrefKey("crash_count")
    int getCrashCount();

    @PrefKey("app_stop_by_crash")
    boolean isAppStopByCrash();

    @PrefKey("crash_time")
    long getCrashTime();

    @PrefKey("installed_bundle_version")
    String getInstalledBundleVersion();

    @PrefKey("react_crash_count")
    int getReactNativeCrashCount();

    @PrefKey("react_creating_context")
    boolean isCreatingReactContext();

    @PrefKey("last_revert_patch_key")
    String getLastRevertPatchKey();

    @PrefKey("check_app_time")
    long getLastCheckAppTime();

    @PrefKey("lecture_auth_dialog_alerted")
    boolean isLectureAuthDialogAlerted();

    /**
     * When the key is missing, the result is true rather than false.
     */
    @PrefDefault(booleanValue = true)
    @PrefKey("show_audio_nw_hint")
    boolean isShowAudioNWHint();

    /**
     * The getter and the setter share one key and the multi-process mode, so both reach the same
     * stored value.
     */
    @PrefKey(value = "badge_number", prefMode = Context.MODE_MULTI_PROCESS)
    int getBadgeNumber();

    @PrefKey(value = "badge_number", prefMode = Context.MODE_MULTI_PROCESS)
    void setBadgeNumber(int v);

    @PrefKey("notify_scheme_hash")
    int getNotifySchemeHash();

    @PrefKey("launch_flag")
    int getLaunchFlag();

    @PrefKey("pm_clear_is_execute")
    boolean isPmClearExecute();

    /**
     * Under SharedPreferenceHandler, this get-prefixed boolean is still read with getBoolean,
     * because the return type decides.
     */
    @PrefKey("login_page_has_show_push_once")
    boolean getHasShowPushGuideInLoginPage();
}
