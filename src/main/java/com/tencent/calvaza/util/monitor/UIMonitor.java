/*
 * Holds helpers for monitoring UI frame drops. handleLogInfo trims a log text that may contain
 * stack traces to fit a length limit. UIMonitorOn lazily creates a drop-stack FPS monitor, with
 * sampling settings from TestConfig in daily-test builds, and starts and stops it. It also uploads
 * the monitor log at most once per day for a logged-in account. UIMonitorOff provides the same
 * calls as no-ops.
 */
package com.tencent.calvaza.util.monitor;

import android.content.Context;
import android.util.Log;

import com.google.common.a.ai;
import com.tencent.calvaza.account.model.AccountManager;
import com.tencent.calvaza.account.model.AccountSettingManager;
import com.tencent.calvaza.config.TestConfig;
import com.tencent.calvaza.feature.FeatureUIMonitor;
import com.tencent.calvaza.feedback.FeedbackUtils;
import com.tencent.calvaza.model.domain.Account;
import com.tencent.calvaza.util.WRLog;

import java.util.concurrent.TimeUnit;

import moai.monitor.FpsMonitor;
import moai.monitor.MonitorService;
import moai.monitor.fps.FpsArgs;

public class UIMonitor {
    private final static String TAG = "UIMonitor";
    /**
     * Upper bound on the text length kept by handleLogInfo.
     */
    private final static int STRING_ARG_MAX_LENGTH = 65504;

    /**
     * Returns "" for null or empty input; any other result ends with a newline. Text shorter than
     * the limit is kept as is, apart from that newline.
     */
    public static String handleLogInfo(String str) {
        if (ai.isNullOrEmpty(str)) {
            return "";
        }
        // Only over-long text is filtered, so short logs keep their framework frames.
        if (str.length() >= STRING_ARG_MAX_LENGTH) {
            String[] blockInfoArray = str.split("\\n");
            StringBuilder noJavaStacksB = new StringBuilder();
            for (int i = 0; i < blockInfoArray.length; i++) {
                // Drops empty lines and lines starting with the android., java., com.android. or
                // com.baidu.tts. prefixes. Every kept line is followed by "\n".
                if (ai.isNullOrEmpty(blockInfoArray[i])
                        || blockInfoArray[i].startsWith("android.") || blockInfoArray[i].startsWith("java.")
                        || blockInfoArray[i].startsWith("com.android.") || blockInfoArray[i].startsWith("com.baidu.tts.")) {
                    continue;
                }
                noJavaStacksB.append(blockInfoArray[i]);
                noJavaStacksB.append("\n");
            }

            str = noJavaStacksB.toString();
            // If filtering was not enough, the text is cut to exactly 65504 characters. The
            // newline appended below can then make it 65505 characters long.
            if (str.length() >= STRING_ARG_MAX_LENGTH) {
                str = str.substring(0, STRING_ARG_MAX_LENGTH);
            }
        }

        if (!str.endsWith("\n")) {
            str += "\n";
        }
        return str;
    }

    /**
     * Holds one monitor per instance, so later run calls reuse the same monitor instead of
     * building a new one.
     */
    public static class UIMonitorOn implements FeatureUIMonitor {
        private FpsMonitor mDropFpsMonitor;

        @Override
        public void run(Context context) {
            if (mDropFpsMonitor == null) {
                FpsArgs.Builder builder = new FpsArgs.Builder(context);
                // Only daily-test builds override the sampling intervals and the minimum drop
                // count; other builds keep the builder's defaults.
                if (TestConfig.isDailyTest()) {
                    builder.setFpsSampleIntervalMs(TestConfig.getFpsSampleIntervalMs());
                    builder.setDropStackSampleIntervalMs(TestConfig.getDropStackSampleIntervalMs());
                    builder.setMinDropCountToLog(TestConfig.getMinDropCountToLog());
                    WRLog.log(Log.INFO, "UIMonitor", " getFpsSampleIntervalMs:" + TestConfig.getFpsSampleIntervalMs() +
                            " getDropStackSampleIntervalMs:" + TestConfig.getDropStackSampleIntervalMs() +
                            " getMinDropCountToLog:" + TestConfig.getMinDropCountToLog());
                }
                mDropFpsMonitor = MonitorService.getDropStackFpsMonitor(builder);
            }
            // Started on every run call, including when the monitor already existed.
            mDropFpsMonitor.start();
        }

        @Override
        public void stop() {
            // Passes whatever monitor run created; if run was never called, this field is still
            // null.
            MonitorService.stopMonitor(mDropFpsMonitor);
        }

        @Override
        public void uploadMonitor() {
            // Nothing is uploaded or recorded without a logged-in account.
            if (AccountManager.hasLoginAccount()) {
                long now = System.currentTimeMillis();
                long lastUploadTime = AccountSettingManager.Companion.getInstance().getLastMonitorUploadTime();
                // With no stored time yet, this records the current time and returns without
                // uploading, so the first upload happens only after more than a day has passed.
                if (lastUploadTime <= 0) {
                    AccountSettingManager.Companion.getInstance().setLastMonitorUploadTime(now);
                    return;
                }
                // Uses strictly more than one day. For example, a last upload at time T and now
                // T+25h uploads, while now T+24h exactly does not.
                if (now - lastUploadTime > TimeUnit.DAYS.toMillis(1)) {
                    Account account = AccountManager.getInstance().getCurrentLoginAccount();
                    String accessToken = account.getAccessToken();
                    String vid = account.getVid();
                    FeedbackUtils.uploadMonitorLog(accessToken, vid);
                    // The time is recorded right after the upload call returns, so the next
                    // attempt waits another day whatever that call did.
                    AccountSettingManager.Companion.getInstance().setLastMonitorUploadTime(now);
                }
            }
        }
    }

    /**
     * Used when UI monitoring is off; every call does nothing.
     */
    public static class UIMonitorOff implements FeatureUIMonitor {
        @Override
        public void run(Context context) {

        }

        @Override
        public void stop() {

        }

        @Override
        public void uploadMonitor() {

        }
    }
}
