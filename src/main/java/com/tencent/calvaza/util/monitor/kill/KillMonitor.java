/*
 * Keeps a marker file in the app's files directory to tell whether a monitored span ended
 * normally. begin creates the marker and stop deletes it. checkNeedReport, used at install time,
 * deletes a marker left behind when stop was never reached. The constructor names the file after
 * the app version code and registers a receiver for the shutdown broadcast. checkMemoryInfo
 * separately logs the OOMMonitor heap summary, the background flag and the process's total PSS.
 */
package com.tencent.calvaza.util.monitor.kill;

import android.app.ActivityManager;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Debug;
import android.os.Process;
import android.util.Log;

import com.tencent.calvaza.WRApplicationContext;
import com.tencent.calvaza.localconfig.AppConfig;
import com.tencent.calvaza.util.WRLog;
import com.tencent.calvaza.util.monitor.memory.OOMMonitor;

import java.io.File;

import moai.core.utilities.appstate.AppStatuses;

public class KillMonitor {

    /**
     * For example, version code 120 gives "KillTAG120", so a marker written by another version is
     * not seen.
     */
    private String FILENAME;
    private static final String TAG = "KillMonitor";

    public KillMonitor(Context context) {
        FILENAME = "KillTAG" +  AppConfig.INSTANCE.getAppVersionCode();
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction(Intent.ACTION_SHUTDOWN);
        KillBroadcastReceiver recv = new KillBroadcastReceiver();
        context.registerReceiver(recv, intentFilter);
    }

    /**
     * Calls OOMMonitor.heapState, which reads the OOMMonitor listener, so OOMMonitor.install
     * should have run first.
     */
    public static void checkMemoryInfo() {
        StringBuilder builder = new StringBuilder();
        OOMMonitor.heapState(builder);
        builder.append("isAppBackGround:")
                .append(AppStatuses.isAppOnBackGround())
                .append("\n");
        double totalPss = 0;
        try {
            ActivityManager manager = (ActivityManager) WRApplicationContext.sharedInstance().getSystemService(Context.ACTIVITY_SERVICE);
            Debug.MemoryInfo[] memoryInfos = manager.getProcessMemoryInfo(new int[]{Process.myPid()});
            if (memoryInfos.length > 0){
                int totalPssTemp = memoryInfos[0].getTotalPss();
                // getTotalPss is in kB, so 51200 kB gives 50.0 MB; a negative value is logged as
                // 0.
                totalPss = totalPssTemp >= 0 ? totalPssTemp / 1024.0 : 0;
            }
        } catch (Exception e) {
        }
        // If getting the memory info fails, totalPss stays 0 and is still logged.
        builder.append("TotalPss:").append(totalPss).append("MB").append("\n");
        WRLog.alivelog(TAG, builder.toString());
    }

    /**
     * Creates the file only if it is absent; a failed creation is logged, not thrown.
     */
    private void createFileQuite(String dir, String name) {
        File file = new File(dir, name);
        if (!file.exists()) {
            try {
                boolean cr = file.createNewFile();
                if (!cr) {
                    WRLog.log(Log.INFO, TAG, "can not create file");
                }
            } catch (Exception e) {
                WRLog.log(Log.ERROR, TAG, "create file failed", e);
            }
        }
    }

    /**
     * Deletes the file only if it is present; a failed delete is logged.
     */
    private void deleteFileQuite(String dir, String name) {
        File file = new File(dir, name);
        if (file.exists()) {
            boolean rm = file.delete();
            if (!rm) {
                WRLog.log(Log.INFO, TAG, "can not delete file");
            }
        }
    }

    private boolean isFileExist(String dir, String name) {
        File file = new File(dir, name);
        return file.exists();
    }

    /**
     * Synchronized with stop, so creating and deleting the marker do not interleave.
     */
    public synchronized void begin(String cause) {
        WRLog.alivelog(TAG, "begin: " + cause);
        createFileQuite(WRApplicationContext.sharedInstance().getFilesDir().getAbsolutePath(), FILENAME);
    }

    /**
     * A marker found here means a begin had no matching stop; it is removed so the next start does
     * not see it again.
     */
    public void checkNeedReport() {
        if (isFileExist(WRApplicationContext.sharedInstance().getFilesDir().getAbsolutePath(), FILENAME)) {
            deleteFileQuite(WRApplicationContext.sharedInstance().getFilesDir().getAbsolutePath(), FILENAME);
        }
    }

    public synchronized void stop(String cause) {
        WRLog.alivelog(TAG, "stop: " + cause);
        deleteFileQuite(WRApplicationContext.sharedInstance().getFilesDir().getAbsolutePath(), FILENAME);
    }
}
