/*
 * Gathers optional printer functions through DSL setters, called in any order, and builds a Logger
 * from them; calling the same setter again replaces the earlier printer.
 */
package com.tencent.calvaza.ds.log

import com.tencent.calvaza.ds.DataSourceDsl

class LoggerWrapperBuilder {
    private var debug: ((tag: String, msg: String) -> Unit)? = null
    private var info: ((tag: String, msg: String) -> Unit)? = null
    private var infoWithError: ((tag: String, msg: String, error: Throwable?) -> Unit)? = null
    private var warn: ((tag: String, msg: String) -> Unit)? = null
    private var warnWithError: ((tag: String, msg: String, error: Throwable?) -> Unit)? = null

    /**
     * A missing two-argument info or warn falls back to the three-argument printer with a null
     * error, so setting only warn(tag, msg, error) still prints warn(tag, msg). Debug has no such
     * fallback, and missing three-argument printers become no-ops, so setting only info(tag, msg)
     * drops info calls that carry an error.
     */
    fun build(): Logger {
        return LoggerWrapper(
            debug = debug ?: { _, _ -> },
            info = info ?: infoWithError.toSimplePrinter(),
            infoWithError = infoWithError ?: { _, _, _ -> },
            warn = warn ?: warnWithError.toSimplePrinter(),
            warnWithError = warnWithError ?: { _, _, _ -> },
        )
    }

    @DataSourceDsl
    fun debug(printer: (tag: String, msg: String) -> Unit) {
        debug = printer
    }

    @DataSourceDsl
    fun info(printer: (tag: String, msg: String) -> Unit) {
        info = printer
    }

    @DataSourceDsl
    fun warn(printer: (tag: String, msg: String) -> Unit) {
        warn = printer
    }

    /**
     * Chosen over the two-argument overload when the lambda declares three parameters.
     */
    @DataSourceDsl
    fun info(printer: (tag: String, msg: String, error: Throwable?) -> Unit) {
        infoWithError = printer
    }

    @DataSourceDsl
    fun warn(printer: (tag: String, msg: String, error: Throwable?) -> Unit) {
        warnWithError = printer
    }
}
