// Stand-in for xCrash's XCrash init entry under the minified name the caller uses (xcrash.k; the
// served xcrash 3.1.0 holds XCrash/InitParameters, but the caller calls minified members): hands on
// to xcrash.XCrash. Members read from the one caller (a native-crash reporter).
package xcrash

import android.content.Context

object k {
    /** Init parameters (XCrash.InitParameters) under the caller's member names. */
    class Params {
        val parameters = XCrash.InitParameters()

        /** How many crash logs of each kind are kept. */
        fun a(logCountMax: Int): Params = apply {
            parameters.setJavaLogCountMax(logCountMax)
            parameters.setNativeLogCountMax(logCountMax)
            parameters.setAnrLogCountMax(logCountMax)
        }

        /** The folder the logs are written to. */
        fun a(logDir: String): Params = apply { parameters.setLogDir(logDir) }

        /** No Java crash handler (this reporter takes native crashes only). */
        fun b(): Params = apply { parameters.disableJavaCrashHandler() }

        /** No ANR handler. */
        fun a(): Params = apply { parameters.disableAnrCrashHandler() }
    }

    @JvmStatic
    fun a(): Params = Params()

    /** XCrash.init: 0 on success, else xCrash's error code (also when its native library can't load). */
    @JvmStatic
    fun a(context: Context, params: Params): Int =
        try {
            XCrash.init(context, params.parameters)
        } catch (t: Throwable) {
            -1
        }
}
