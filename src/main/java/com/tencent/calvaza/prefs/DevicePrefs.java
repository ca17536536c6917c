/*
 * Declares typed accessors for the "device" preference group, holding device identifiers, the last
 * login name and vid, app version data, report and sync timestamps, and one-time flags. Each
 * getter and setter pair is linked only by an identical PrefKey string. Preferences.of builds the
 * backing proxy from the PrefGroup value, and PREF_NAME repeats that name as a constant. Some
 * setters, such as setDailyTest and setAppVersionName, have no matching getter here.
 */
package com.tencent.calvaza.prefs;

import com.tencent.calvaza.preferences.PrefDefault;
import com.tencent.calvaza.preferences.PrefGroup;
import com.tencent.calvaza.preferences.PrefKey;
import com.tencent.calvaza.preferences.Preference;

@PrefGroup("device")
public interface DevicePrefs extends Preference {
    /**
     * Holds the same text as the PrefGroup value above; changing one without the other leaves them
     * naming different groups.
     */
    public static final String PREF_NAME = "device";

    @PrefKey("app_pkg_run_info")
    String getAppPkgRunInfo();

    @PrefKey("unknown_wx_sdk_error_happen")
    boolean isUnKnownWXSDKErrorHappen();

    @PrefKey("last_front_time")
    long getLastFrontTime();

    @PrefKey("deviceid")
    String getDeviceId();

    /**
     * The key keeps this mixed-case spelling, and setOldDeviceId must use exactly the same string.
     */
    @PrefKey("oldDeviceid")
    String getOldDeviceId();

    @PrefKey("last_login_name")
    String getLastLoginName();

    @PrefKey("last_login_vid")
    String getLastLoginVid();

    @PrefKey("last_check_deviceId")
    String getLastCheckDeviceId();

    @PrefKey("feedbackuplog")
    long getFeedbackUpLog();

    @PrefKey("last_report_time")
    long getLastReportTime();

    @PrefKey("last_sync_book_chapter_time")
    long getLastSyncBookChapterTime();

    @PrefKey("report_imei")
    boolean isReportImei();

    /**
     * Default true on both this getter and setFirstInstall.
     */
    @PrefDefault(booleanValue = true)
    @PrefKey("first_install")
    boolean isFirstInstall();

    /**
     * Writes daily_test; no getter for this key is declared in this interface.
     */
    @PrefKey("daily_test")
    void setDailyTest(boolean dailyTest);

    @PrefKey("app_version_name")
    void setAppVersionName(String versionName);

    @PrefKey("app_pkg_run_info")
    void setAppPkgRunInfo(String runInfo);

    @PrefKey("unknown_wx_sdk_error_happen")
    void setUnKnownWXSDKErrorHappen(boolean happened);

    @PrefKey("last_front_time")
    void setLastFrontTime(long time);

    /**
     * The -1 default matches getAppVersionCode and lies outside the positive range of Android
     * version codes.
     */
    @PrefDefault(intValue = -1)
    @PrefKey("app_version_code")
    void setAppVersionCode(int versionCode);

    @PrefKey("deviceid")
    void setDeviceId(String deviceId);

    @PrefKey("oldDeviceid")
    void setOldDeviceId(String deviceId);

    @PrefKey("last_login_name")
    void setLastLoginName(String name);

    @PrefKey("last_login_vid")
    void setLastLoginVid(String vid);

    @PrefKey("last_check_deviceId")
    void setLastCheckDeviceId(String deviceId);

    @PrefKey("feedbackuplog")
    void setFeedbackUpLog(long time);

    @PrefKey("last_report_time")
    void setLastReportTime(long time);

    @PrefKey("last_sync_book_chapter_time")
    void setLastSyncBookChapterTime(long time);

    @PrefKey("add_shelf_alerted")
    void setAddShelfAlerted(boolean alerted);

    @PrefKey("report_imei")
    void setReportImei(boolean reported);

    @PrefKey("report_oaid")
    void setReportOAID(boolean reported);

    @PrefKey("app_signature_checked")
    void setAppSignatureChecked(boolean checked);

    @PrefKey("kickedout")
    void setKickedOut(boolean kickedOut);

    @PrefKey("push_guide")
    void setShowedPushGuide(boolean showed);

    @PrefDefault(booleanValue = true)
    @PrefKey("first_install")
    void setFirstInstall(boolean firstInstall);

    /**
     * Reader for app_version_code, with the same -1 default as its setter.
     */
    @PrefDefault(intValue = -1)
    @PrefKey("app_version_code")
    int getAppVersionCode();

    @PrefKey("add_shelf_alerted")
    boolean isAddShelfAlerted();

    @PrefKey("report_oaid")
    boolean isReportOAID();

    @PrefKey("app_signature_checked")
    boolean isAppSignatureChecked();

    @PrefKey("kickedout")
    boolean isKickedOut();

    @PrefKey("push_guide")
    boolean isShowedPushGuide();
}
