// Stand-in for the WeChat open SDK's Log (the maker's SDK, not served): the SDK's static logger; the app swaps
// its field logImpl by reflection for its own ILog.
package com.tencent.mm.opensdk.utils;

public final class Log {
    private static ILog logImpl = null;

    private Log() {
    }

    public static void setLogImpl(ILog impl) {
        logImpl = impl;
    }

    public static void v(String tag, String msg) {
        if (logImpl != null) logImpl.v(tag, msg); else android.util.Log.v(tag, msg);
    }

    public static void d(String tag, String msg) {
        if (logImpl != null) logImpl.d(tag, msg); else android.util.Log.d(tag, msg);
    }

    public static void i(String tag, String msg) {
        if (logImpl != null) logImpl.i(tag, msg); else android.util.Log.i(tag, msg);
    }

    public static void w(String tag, String msg) {
        if (logImpl != null) logImpl.w(tag, msg); else android.util.Log.w(tag, msg);
    }

    public static void e(String tag, String msg) {
        if (logImpl != null) logImpl.e(tag, msg); else android.util.Log.e(tag, msg);
    }
}
