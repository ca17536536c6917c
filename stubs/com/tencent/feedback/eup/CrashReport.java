// Stand-in for the crash reporter's CrashReport (the maker's SDK, not served): a plain stand-in that
// uploads nothing. It keeps the report settings, and once initCrashReport has run it catches
// uncaught exceptions: the strategy's handler is told (start, saving, end) and the previous
// handler then runs. handleCatchException reports a caught exception the same way, to the log.
package com.tencent.feedback.eup;

import android.content.Context;
import android.util.Log;

import java.io.PrintWriter;
import java.io.StringWriter;

public class CrashReport {
    private static final String TAG = "CrashReport";
    private static volatile String userId = "";
    private static volatile String deviceModel = "";
    private static volatile String productVersion = "";
    private static volatile String appChannel = "";
    private static volatile boolean allThreadStack;
    private static volatile CrashStrategyBean strategy;
    private static volatile boolean installed;

    public static void setUserId(Context context, String id) {
        userId = id == null ? "" : id;
    }

    public static String getUserId() {
        return userId;
    }

    public static void setAllThreadStackEnable(Context context, boolean crashEnable, boolean anrEnable) {
        allThreadStack = crashEnable || anrEnable;
    }

    public static void setDeviceModel(Context context, String model) {
        deviceModel = model == null ? "" : model;
    }

    public static void setProductVersion(Context context, String version) {
        productVersion = version == null ? "" : version;
    }

    public static void setAppChannel(Context context, String channel) {
        appChannel = channel == null ? "" : channel;
    }

    public static synchronized void initCrashReport(Context context, String appId, boolean isDebug,
                                                    CrashStrategyBean strategyBean) {
        strategy = strategyBean;
        if (installed) {
            return;
        }
        installed = true;
        final Thread.UncaughtExceptionHandler previous = Thread.getDefaultUncaughtExceptionHandler();
        Thread.setDefaultUncaughtExceptionHandler((thread, throwable) -> {
            try {
                report(thread, throwable, null);
            } catch (Throwable ignored) {
                // the report must never hide the crash
            }
            if (previous != null) {
                previous.uncaughtException(thread, throwable);
            }
        });
    }

    public static boolean handleCatchException(Thread thread, Throwable throwable, String extraMessage,
                                               byte[] extraData) {
        if (throwable == null) {
            return false;
        }
        report(thread, throwable, extraMessage);
        return true;
    }

    private static void report(Thread thread, Throwable throwable, String extraMessage) {
        StringWriter stack = new StringWriter();
        throwable.printStackTrace(new PrintWriter(stack));
        String type = throwable.getClass().getName();
        String message = String.valueOf(throwable.getMessage());
        long now = System.currentTimeMillis();
        CrashStrategyBean bean = strategy;
        CrashHandleListener handler = bean == null ? null : bean.getCrashHandler();
        String extra = extraMessage;
        if (handler != null) {
            handler.onCrashHandleStart(false);
            String more = handler.getCrashExtraMessage(false, type, message, stack.toString(), 0, now);
            extra = extra == null ? more : extra + "\n" + more;
            handler.onCrashSaving(false, type, message, stack.toString(), 0, now, stack.toString(), extra,
                    null, thread == null ? null : thread.getName());
        }
        Log.e(TAG, "user=" + userId + " model=" + deviceModel + " version=" + productVersion
                + " channel=" + appChannel + (extra == null ? "" : "\n" + extra), throwable);
        if (handler != null) {
            handler.onCrashHandleEnd(false);
        }
    }
}
