// Stand-in for the patch SDK's RFixLog (the maker's hot-patch SDK, not served): forwards to the sink
// set with setLogImpl, else to android.util.Log.
package com.tencent.rfix.loader.log;

import android.util.Log;

public final class RFixLog {
    private static volatile IRFixLog impl;

    private RFixLog() {
    }

    public static void setLogImpl(IRFixLog logImpl) {
        impl = logImpl;
    }

    public static void i(String tag, String msg) {
        IRFixLog log = impl;
        if (log != null) log.i(tag, msg); else Log.i(tag, msg);
    }

    public static void w(String tag, String msg) {
        IRFixLog log = impl;
        if (log != null) log.w(tag, msg); else Log.w(tag, msg);
    }

    public static void e(String tag, String msg, Throwable tr) {
        IRFixLog log = impl;
        if (log != null) log.e(tag, msg, tr); else Log.e(tag, msg, tr);
    }
}
