// Stand-in for QMUI's QMUILog (the maker's library, not served): written from the project's callers.
package com.qmuiteam.qmui;

import android.util.Log;

/** QMUI's log: goes to the delegate the app sets, else to android.util.Log. */
public class QMUILog {
    public interface QMUILogDelegate {
        void e(String tag, String msg, Object... obj);
        void w(String tag, String msg, Object... obj);
        void i(String tag, String msg, Object... obj);
        void d(String tag, String msg, Object... obj);
        void printErrStackTrace(String tag, Throwable tr, String format, Object... obj);
    }

    private static QMUILogDelegate sDelegete;

    public static void setDelegete(QMUILogDelegate delegete) { sDelegete = delegete; }

    private static String format(String msg, Object... obj) {
        return obj == null || obj.length == 0 ? msg : String.format(msg, obj);
    }

    /**
     * Without a delegate, these calls in this stub format the message and write it to
     * android.util.Log, while QMUI's own QMUILog drops them.
     */
    public static void e(String tag, String msg, Object... obj) { if (sDelegete != null) sDelegete.e(tag, msg, obj); else Log.e(tag, format(msg, obj)); }
    public static void w(String tag, String msg, Object... obj) { if (sDelegete != null) sDelegete.w(tag, msg, obj); else Log.w(tag, format(msg, obj)); }
    public static void i(String tag, String msg, Object... obj) { if (sDelegete != null) sDelegete.i(tag, msg, obj); else Log.i(tag, format(msg, obj)); }
    public static void d(String tag, String msg, Object... obj) { if (sDelegete != null) sDelegete.d(tag, msg, obj); else Log.d(tag, format(msg, obj)); }
    public static void printErrStackTrace(String tag, Throwable tr, String format, Object... obj) {
        if (sDelegete != null) sDelegete.printErrStackTrace(tag, tr, format, obj); else Log.e(tag, format(format, obj), tr);
    }
}
