/*
 * Installs a native crash catcher that writes crash logs into a per-app log directory, and reports
 * the previous run's crash on the next start. The crash listener only stores an Error as JSON in
 * ConditionPrefs. Later, checkNativeCrashHandled, scheduled in the background by install, reads
 * and clears that record. It then takes the last lines of one log file through getNativeCrashLog,
 * deletes that file and hands the text and error to WRCrashReport. install must run first, because
 * nativeCrashLogPath stays empty until it does.
 */
package com.tencent.calvaza.util.nativecrash;

import android.app.Application;

import com.alibaba.fastjson.JSONObject;
import com.google.common.a.ai;
import com.google.common.collect.at;
import com.tencent.crashcatcher.CrashCatcher;
import com.tencent.calvaza.feedback.FeedbackUtils;
import com.tencent.calvaza.prefs.ConditionPrefs;
import com.tencent.calvaza.prefs.Preferences;
import com.tencent.calvaza.util.WRLog;
import com.tencent.calvaza.util.WRSchedulers;
import com.tencent.calvaza.util.log.RDMUtil;
import com.tencent.calvaza.util.rdm.WRCrashReport;

import java.io.File;
import java.util.List;

public class WRNativeCrashReport {
    static int CRASH_CATCHER_FIST_SETUP_ID = 1;
    private static final String NATIVE_CRASH_LOG = "nativeCrashLog";
    static String TAG = "WRNativeCrashReport";
    /**
     * Empty until install sets it, and getNativeCrashLog resolves its directory from this value.
     */
    private static String nativeCrashLogPath = "";

    public static void install(Application application) {
        nativeCrashLogPath = WRLog.getWRLogDirPath(application, FeedbackUtils.LOG_DIR, "nativeCrashLog");
        File file = new File(nativeCrashLogPath);
        // If the directory neither exists nor can be created, no catcher is installed and no
        // pending crash is reported during this run.
        if (file.exists() || file.mkdirs()) {
            try {
                // The catcher's native library is loaded by the system loader.
                CrashCatcher.a(new CrashCatcher.LibraryLoader() {
                    @Override
                    public boolean loadLibrary(String name) {
                        System.loadLibrary(name);
                        return true;
                    }
                });
                // A crash kept by the last run is reported off the main thread.
                WRSchedulers.back(new Runnable() {
                    @Override
                    public void run() {
                        checkNativeCrashHandled();
                    }
                });
                // A native crash is kept in the preferences; the next start reports it with the
                // tail of its log (checkNativeCrashHandled).
                CrashCatcher.a(application, nativeCrashLogPath, new CrashCatcher.CrashListener() {
                    @Override
                    public void onCrash(int signal, String logPath) {
                        WRLog.log(6, TAG, "native crash, signal:" + signal + " log:" + logPath);
                        Preferences.of(ConditionPrefs.class).setNativeCrashError(
                                JSONObject.toJSONString(new Error("native crash, signal " + signal)));
                    }
                });
                CrashCatcher.el(CRASH_CATCHER_FIST_SETUP_ID);
            } catch (Throwable e) {
                WRLog.log(6, TAG, "init crash catch failed", e);
            }
        }
    }

    static void checkNativeCrashHandled() {
        String nativeCrashError = Preferences.of(ConditionPrefs.class).getNativeCrashError();
        if (!ai.isNullOrEmpty(nativeCrashError)) {
            Error error = null;
            try {
                error = (Error) JSONObject.parse(nativeCrashError);
            } catch (Exception e) {
                // an unparsable stored error is reported without a throwable
            } finally {
                // Clearing in finally means each stored crash is reported at most once, even when
                // parsing throws.
                Preferences.of(ConditionPrefs.class).setNativeCrashError("");
            }
            // The log lines follow the fixed header with no separator before the first one, and
            // each ends in CRLF.
            List<String> nativeCrashLog = getNativeCrashLog();
            StringBuilder stringBuilder = new StringBuilder();
            stringBuilder.append("native exception catch by crash catcher");
            for (int i = 0; i < nativeCrashLog.size(); i++) {
                stringBuilder.append(nativeCrashLog.get(i)).append("\r\n");
            }
            WRCrashReport.reportToRDM(stringBuilder.toString(), error);
        }
    }

    public static List<String> getNativeCrashLog() {
        File file = new File(nativeCrashLogPath);
        if (!file.exists()) {
            return at.rx();
        }
        File[] listFiles = file.listFiles();
        if (listFiles == null || listFiles.length == 0) {
            return at.rx();
        }
        // Only the first entry listed is read, and File.listFiles gives no ordering guarantee, so
        // with several logs the one chosen is arbitrary.
        file = listFiles[0];
        List<String> readFileLastLines = RDMUtil.readFileLastLines(file.getAbsolutePath(), 100, null, false);
        // The file is deleted whether or not the read returned any lines.
        file.delete();
        return readFileLastLines != null ? readFileLastLines : at.rx();
    }
}
