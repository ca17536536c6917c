/*
 * Loads three native libraries once per process and records whether any of the loads failed.
 * loadLibrariesOnce does this work while holding the class lock. loadSo and loadSoSuccess report
 * the result, and a listener set beforehand receives the stack trace of each failure.
 */
package tv.danmaku.ijk.media.player;

import android.util.Log;

public class LibLoaderMgr {

    private static final String TAG = "LibLoaderMgr";

    /**
     * Volatile so that loadSo sees the value without taking the lock.
     */
    private static volatile boolean loaded = false;

    /**
     * Starts true, and only the default loader sets it to false.
     */
    private static boolean loadSucceeded = true;
    private static IOnLoadLibError errorListener;


    /**
     * Catches every Throwable, so a failed library does not stop the next one from being tried.
     */
    private final static IjkLibLoader defaultLoader = new IjkLibLoader() {
        @Override
        public void loadLibrary(String libName) throws UnsatisfiedLinkError, SecurityException {
            try {
                System.loadLibrary(libName);
            } catch (Throwable e) {
                loadSucceeded = false;
                String info = Log.getStackTraceString(e);
                Log.e(TAG, info);
                if (errorListener != null) {
                    errorListener.loadSoError(info);
                }
            }
        }
    };


    public static void loadLibrariesOnce(IjkLibLoader libLoader) {
        synchronized (LibLoaderMgr.class) {
            if (!loaded) {
                if (libLoader == null)
                    libLoader = defaultLoader;
                // If a caller's loader throws, loaded is never set and a later call tries again,
                // but with the default loader loaded becomes true even after failures.
                libLoader.loadLibrary("ijkffmpeg");
                libLoader.loadLibrary("ijksdl");
                libLoader.loadLibrary("ijkplayer");
                loaded = true;
            }
        }
    }

    public static boolean loadSo() {
        return loaded;
    }

    public static boolean loadSoSuccess() {
        return loadSucceeded;
    }

    public static void setLoadSoException(IOnLoadLibError loadSoError) {
        errorListener = loadSoError;
    }

    public interface IOnLoadLibError {
        void loadSoError(String info);
    }
}
