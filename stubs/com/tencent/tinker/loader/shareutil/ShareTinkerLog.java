// Stand-in for the patch loader's ShareTinkerLog (the patch library the maker's SDK builds on, not
// served): logs through android.util.Log, formatting the arguments like String.format.
package com.tencent.tinker.loader.shareutil;

import android.util.Log;

public final class ShareTinkerLog {
    private ShareTinkerLog() {
    }

    public static void i(String tag, String fmt, Object... args) {
        Log.i(tag, args == null || args.length == 0 ? fmt : String.format(fmt, args));
    }

    public static void w(String tag, String fmt, Object... args) {
        Log.w(tag, args == null || args.length == 0 ? fmt : String.format(fmt, args));
    }

    public static void e(String tag, String fmt, Object... args) {
        Log.e(tag, args == null || args.length == 0 ? fmt : String.format(fmt, args));
    }
}
