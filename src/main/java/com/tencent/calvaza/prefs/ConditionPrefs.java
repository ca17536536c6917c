/*
 * Declares typed accessors for the "condition" preference group, covering crash and launch
 * counters, timestamps of periodic checks and one-time UI flags. A getter and a setter are tied
 * together only by carrying the same PrefKey string, so renaming a key on one side alone splits
 * them onto different entries. Preferences.of turns this interface into a proxy over a
 * SharedPreferenceHandler, using the group name from PrefGroup. PrefDefault marks a default on a
 * few keys, and where it appears it sits on both halves of the pair.
 */
package com.tencent.calvaza.prefs;

import com.tencent.calvaza.preferences.PrefDefault;
import com.tencent.calvaza.preferences.PrefGroup;
import com.tencent.calvaza.preferences.PrefKey;
import com.tencent.calvaza.preferences.Preference;

@PrefGroup("condition")
public interface ConditionPrefs extends Preference {
    @PrefKey("check_app_time")
    long getLastCheckAppTime();

    @PrefKey("crash_count")
    int getCrashCount();

    @PrefKey("crash_time")
    long getCrashTime();

    @PrefKey("launch_flag")
    int getLaunchFlag();

    @PrefKey("check_clean_books")
    long getCheckCleanBooksTime();

    @PrefKey("last_report_modify")
    long getLastReportModify();

    @PrefKey("guest_last_show_time")
    long getGuestLastShowTime();

    @PrefKey("react_crash_count")
    int getReactNativeCrashCount();

    @PrefKey("react_creating_context")
    boolean isCreatingReactContext();

    /**
     * The only String-valued key in this group; setNativeCrashError writes it.
     */
    @PrefKey("native_crash_error")
    String getNativeCrashError();

    @PrefKey("app_stop_by_crash")
    boolean isAppStopByCrash();

    /**
     * The same prefMode and key appear on setBadgeNumber, so a change here belongs there too.
     */
    @PrefKey(prefMode = 4, value = "badge_number")
    int getBadgeNumber();

    @PrefKey("notify_scheme_hash")
    int getNotifySchemeHash();

    @PrefKey("resend_offline_time")
    long getResendOfflineTime();

    @PrefKey("init_fail_count")
    int getInitFailCount();

    /**
     * Default false; setPmClearIsExecute writes this key even though its name differs from the
     * getter's.
     */
    @PrefDefault(booleanValue = false)
    @PrefKey("pm_clear_is_execute")
    boolean isPmClearExecute();

    /**
     * Default true; setGuideMarketRank shares the key.
     */
    @PrefDefault(booleanValue = true)
    @PrefKey("guide_market_rank")
    boolean isGuideMarketRank();

    @PrefKey("tos_tips_has_shown")
    boolean isTosTipsHasShown();

    /**
     * Carries the same true default and key as isShowAudioNWHint at the end of the interface.
     */
    @PrefDefault(booleanValue = true)
    @PrefKey("show_audio_nw_hint")
    void setShowAudioNWHint(boolean show);

    @PrefKey("lecture_auth_dialog_alerted")
    boolean isLectureAuthDialogAlerted();

    /**
     * Shares its key with isTosTipsHasShown, which has no PrefDefault.
     */
    @PrefKey("tos_tips_has_shown")
    void setTosTipsHasShown(boolean shown);

    @PrefKey("guide_market_rank")
    void setGuideMarketRank(boolean guide);

    @PrefKey("pm_clear_is_execute")
    void setPmClearIsExecute(boolean executed);

    @PrefKey("lecture_auth_dialog_alerted")
    void setLectureAuthDialogAlerted(boolean alerted);

    @PrefKey("resend_offline_time")
    void setResendOfflineTime(long time);

    @PrefKey("notify_scheme_hash")
    void setNotifySchemeHash(int hash);

    @PrefKey("last_report_modify")
    void setLastReportModify(long modify);

    @PrefKey("check_app_time")
    void setLastCheckAppTime(long time);

    @PrefKey("crash_count")
    void setCrashCount(int count);

    @PrefKey("crash_time")
    void setCrashTime(long time);

    @PrefKey("launch_flag")
    void setLaunchFlag(int flag);

    @PrefKey("check_clean_books")
    void setCheckCleanBooksTime(long time);

    /**
     * Paired with getHasShowPushGuideInLoginPage, which reads this key with a false default.
     */
    @PrefKey("login_page_has_show_push_once")
    void setHasShowPushGuideInLoginPage(boolean shown);

    @PrefKey("app_stop_by_crash")
    void setAppStopByCrash(boolean stopped);

    @PrefKey("init_fail_count")
    void setInitFailCount(int count);

    @PrefKey("guest_last_show_time")
    void setGuestLastShowTime(long time);

    @PrefKey(prefMode = 4, value = "badge_number")
    void setBadgeNumber(int number);

    @PrefKey("react_crash_count")
    void setReactNativeCrashCount(int count);

    @PrefKey("react_creating_context")
    void setCreatingReactContext(boolean creating);

    @PrefKey("native_crash_error")
    void setNativeCrashError(String error);

    /**
     * Reader for login_page_has_show_push_once; it uses a get prefix where the other boolean
     * readers here use is.
     */
    @PrefDefault(booleanValue = false)
    @PrefKey("login_page_has_show_push_once")
    boolean getHasShowPushGuideInLoginPage();

    @PrefDefault(booleanValue = true)
    @PrefKey("show_audio_nw_hint")
    boolean isShowAudioNWHint();
}
