/*
 * Builds the crash-reporting SDK configuration: native crash, ANR and ANR trace monitoring are
 * switched on, and a crash listener plus a no-op upload listener are attached. For each reported
 * crash, the listener's extra message states whether ART is running and adds the tail of the app's
 * wr.log, keeping only lines tagged [I], [W] or [E]. At crash start it notifies WRCrashDelegate,
 * and while saving it counts the crash in CrashRecord unless the stack marks it as caught or the
 * channel id is negative.
 */
package com.tencent.calvaza.util.log;

import android.app.Application;

import com.google.common.base.Strings;
import com.tencent.feedback.eup.CrashHandleListener;
import com.tencent.feedback.eup.CrashStrategyBean;
import com.tencent.feedback.upload.UploadHandleListener;
import com.tencent.calvaza.WRApplicationContext;
import com.tencent.calvaza.crashreport.CrashRecord;
import com.tencent.calvaza.crashreport.WRCrashDelegate;
import com.tencent.calvaza.localconfig.ChannelConfig;
import com.tencent.calvaza.util.WRLog;

import java.util.List;

public class RDMCrashReportHelper {
    /**
     * Markers passed to RDMUtil.readFileLastLines; a line is kept if it contains any one of them.
     */
    private static String filters[] = { "[I]", "[W]", "[E]" };

    public static CrashHandleListener getCrashHandleListener() {
        return new CrashHandleListener() {
            private boolean getIsArtInUse() {
                String property = System.getProperty("java.vm.version");
                // ART reports a java.vm.version starting with 2, while Dalvik reports 1.x.
                return property != null && property.startsWith("2");
            }

            private List<String> getQmLog(int i) {
                Application context = WRApplicationContext.sharedContext();
                String wRLogFilePath = WRLog.getWRLogFilePath(context, "calvaza", "wr.log");
                String wRLogFilePathWithoutPermission =
                        WRLog.getWRLogFilePathWithoutPermission(context, "wr.log");
                List<String> readFileLastLines = RDMUtil.readFileLastLines(
                        wRLogFilePath, i, filters, true);
                // The second path is tried only when it differs from the first and the first gave
                // null or no lines; otherwise the first result, possibly null, is returned.
                if (wRLogFilePath.equalsIgnoreCase(wRLogFilePathWithoutPermission)
                        || (readFileLastLines != null && !readFileLastLines.isEmpty())) {
                    return readFileLastLines;
                }
                return RDMUtil.readFileLastLines(
                        wRLogFilePathWithoutPermission, i, filters, true);
            }

            @Override
            public String getCrashExtraMessage(boolean isNativeCrash,
                                               String throwType, String throwMessage,
                                               String throwStack, int code, long time) {
                StringBuilder stringBuilder = new StringBuilder();
                stringBuilder.append("is vm ART:" + getIsArtInUse());
                stringBuilder.append("\r\n");
                // Up to 100 kept lines are attached for a Java crash and 30 for a native one;
                // fewer come back when the file holds fewer matching lines.
                int i = 100;
                if (isNativeCrash) {
                    i = 30;
                }
                List<String> qmLog = getQmLog(i);
                // Null means no readable log was found, and then only the ART line is returned.
                if (qmLog != null) {
                    int j = 0;
                    while (j < qmLog.size()) {
                        stringBuilder.append(qmLog.get(j));
                        stringBuilder.append("\r\n");
                        j++;
                    }
                }
                return stringBuilder.toString();
            }

            @Override
            public byte[] getCrashExtraData(boolean isNativeCrash, String throwType, String throwMessage,
                                            String throwStack, int code, long time) {
                // No binary attachment is supplied with the report.
                return null;
            }

            @Override
            public boolean onCrashHandleEnd(boolean isNativeCrash) {
                return true;
            }

            @Override
            public void onCrashHandleStart(boolean isNativeCrash) {
                WRCrashDelegate.INSTANCE.onCrash();
            }

            @Override
            public boolean onCrashSaving(boolean isNativeCrash, String throwType, String throwMessage,
                                         String throwStack, int code, long time, String crashInfo,
                                         String extraInfo, String processName, String threadName) {
                // A crash is counted only when the stack is non-empty, does not contain
                // "CatchedException", and the channel id is zero or more.
                if (!Strings.isNullOrEmpty(throwStack) && !throwStack.contains("CatchedException")
                        && ChannelConfig.getChannelId() >= 0) {
                    CrashRecord.INSTANCE.recordCrashHappen();
                }
                return true;
            }
        };
    }

    public static CrashStrategyBean getCrashStrategyBean() {
        CrashStrategyBean crashStrategyBean = new CrashStrategyBean();
        crashStrategyBean.setEnableNativeCrashMonitor(true);
        crashStrategyBean.setEnableANRCrashMonitor(true);
        crashStrategyBean.setEnableCatchAnrTrace(true);
        crashStrategyBean.setCrashHandler(getCrashHandleListener());
        crashStrategyBean.setUploadHandler(getUploadHandleListener());
        return crashStrategyBean;
    }

    public static UploadHandleListener getUploadHandleListener() {
        // Both callbacks are empty, so upload progress is ignored.
        return new UploadHandleListener() {
            @Override
            public void onUploadEnd(int type, int maxWaitTime, long requestLength, long responseLength,
                                    boolean success, String message) {
            }

            @Override
            public void onUploadStart(int type) {
            }
        };
    }
}
