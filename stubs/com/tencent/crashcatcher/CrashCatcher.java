// Stand-in for the native crash catcher (the maker's SDK, not served): a plain stand-in. No native
// handler can be installed on this host; the settings are kept so that callers can read them back.
// The callers pass a library loader, a crash listener and the setup id under minified names a/el.
package com.tencent.crashcatcher;

import android.content.Context;

public final class CrashCatcher {
    /** Loads the catcher's native library. */
    public interface LibraryLoader {
        boolean loadLibrary(String name);
    }

    /** Told about a native crash written to the log folder. */
    public interface CrashListener {
        void onCrash(int signal, String logPath);
    }

    private static LibraryLoader loader;
    private static CrashListener listener;
    private static String logPath;
    private static int setupId;

    private CrashCatcher() {
    }

    public static void a(LibraryLoader libraryLoader) {
        loader = libraryLoader;
    }

    public static void a(Context context, String nativeLogPath, CrashListener crashListener) {
        logPath = nativeLogPath;
        listener = crashListener;
    }

    public static void el(int id) {
        setupId = id;
    }

    public static String getLogPath() {
        return logPath;
    }

    public static int getSetupId() {
        return setupId;
    }
}
