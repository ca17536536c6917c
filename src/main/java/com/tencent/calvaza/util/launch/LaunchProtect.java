/*
 * Guards app startup with a bit mask that is written to device storage on every change: the main
 * process and the main activity each set a bit when they begin and clear it when they finish. On a
 * later launch, checkLaunchException counts a nonzero leftover mask as a failed startup. Once
 * enough such launches have been counted, it reports the failure, resets the count and clears all
 * app data. A finished main-activity launch resets the count.
 */
package com.tencent.calvaza.util.launch;

import com.tencent.calvaza.preferences.ConditionDeviceStorage;
import com.tencent.calvaza.preferences.ConditionPrefs;
import com.tencent.calvaza.prefs.Preferences;
import com.tencent.calvaza.upgrader.app.AppVersionUpgrader;
import com.tencent.calvaza.util.log.osslog.OsslogCollect;
import com.tencent.calvaza.util.log.osslog.OsslogDefine;
import com.tencent.calvaza.util.rdm.WRCrashReport;

public class LaunchProtect {
    /**
     * Bit values: 1 marks the main process starting, 2 the main activity; 0 means nothing is in
     * progress.
     */
    private static final int ACTIVITY_LAUNCH_FLAG = 2;
    private static final int INIT_FAIL_COUNT_TO_REVERT = 3;
    private static final int NORMAL_LAUNCH_FLAG = 0;
    private static final int PROCESS_LAUNCH_FLAG = 1;
    private static LaunchProtect mInstance = new LaunchProtect();
    /**
     * Starts at 0 in each process, so the first set stores only the new bit and overwrites any
     * mask stored earlier; e.g. process begin gives 1, activity begin 3, activity finish 1,
     * process finish 0.
     */
    private int launchFlag = 0;

    private void clearLaunchFlag(int flag) {
        this.launchFlag = (~flag) & this.launchFlag;
        ConditionDeviceStorage.INSTANCE.getLaunchFlag().set(this.launchFlag);
    }

    public static LaunchProtect getInstance() {
        return mInstance;
    }

    private void setLaunchFlag(int flag) {
        this.launchFlag = flag | this.launchFlag;
        ConditionDeviceStorage.INSTANCE.getLaunchFlag().set(this.launchFlag);
    }

    // A flag left set by the previous launch means it did not finish; after repeated failures all data is cleared.
    public void checkLaunchException() {
        int lastLaunchFlag = Preferences.of(ConditionPrefs.class).getLaunchFlag();
        if (lastLaunchFlag != 0) {
            int failCount = Preferences.of(ConditionPrefs.class).getInitFailCount();
            // The count goes 0, 1, 2, 3 over unfinished launches with no finished main-activity
            // launch between them, so the fourth such launch triggers the revert.
            if (failCount >= 3) {
                OsslogCollect.logRealTimeReport(OsslogDefine.RealTimeMonitor.LAUNCH_EXCEPTION);
                // The count is reset before the clear, so if the clear throws, the exception is
                // dropped and counting starts again from 0.
                ConditionDeviceStorage.INSTANCE.getInitFailCount().set(0);
                WRCrashReport.reportToRDM("init fail to revert, lastLaunchFlag:" + lastLaunchFlag);
                try {
                    AppVersionUpgrader.clearAllDataAndExitApp();
                    return;
                } catch (Exception e) {
                    return;
                }
            }
            ConditionDeviceStorage.INSTANCE.getInitFailCount().set(failCount + 1);
        }
    }

    public void launchMainActivityBegin() {
        setLaunchFlag(2);
    }

    public void launchMainActivityFinish() {
        clearLaunchFlag(2);
        ConditionDeviceStorage.INSTANCE.getInitFailCount().set(0);
    }

    public void launchMainProcessBegin() {
        setLaunchFlag(1);
    }

    public void launchMainProcessFinish() {
        clearLaunchFlag(1);
    }
}
