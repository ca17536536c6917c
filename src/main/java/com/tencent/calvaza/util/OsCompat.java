/*
 * Creates a symbolic link through android.system.Os on API 21 and above, and through a JNI call
 * into the os_compat library on older versions. A non-zero errno from that call is turned into an
 * exception.
 */
package com.tencent.calvaza.util;

import android.os.Build;
import android.system.Os;

public final class OsCompat {

    static {
        // Loaded when the class initializes, on every API level.
        System.loadLibrary("os_compat");
    }

    public static void symlink(String from, String to) throws Exception {
        if (Build.VERSION.SDK_INT >= 21) {
            Os.symlink(from, to);
            return;
        }
        int errno = nativeSymlink(from, to);
        if (errno != 0) {
            throw new Exception("symlink failed: " + errno);
        }
    }

    private static native int nativeSymlink(String str, String str2) throws Exception;
}
