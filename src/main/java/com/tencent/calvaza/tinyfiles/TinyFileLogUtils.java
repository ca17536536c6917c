/*
 * A static relay that forwards reports to the logger installed with setLogger. Until one is set,
 * or after null is set, every report is silently dropped.
 */
package com.tencent.calvaza.tinyfiles;

public class TinyFileLogUtils {

    private static TinyFileLogger sLogger;

    public static void report(String message, String level, Throwable t) {
        if (null != sLogger) {
            sLogger.report(message, level, t);
        }
    }

    public static void setLogger(TinyFileLogger sLogger) {
        TinyFileLogUtils.sLogger = sLogger;
    }

    public static void report(String message) {
        if (sLogger != null) {
            sLogger.report(message);
        }
    }
}
