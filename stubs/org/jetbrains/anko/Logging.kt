// Stand-in for Anko's AnkoLogger and its log functions (org.jetbrains.anko, not served): written from the project's callers.
@file:Suppress("unused", "NOTHING_TO_INLINE")

package org.jetbrains.anko

import android.util.Log

/** A class that logs under its own tag: by default its simple name, cut to the 23 characters Android allows. */
interface AnkoLogger {
    val loggerTag: String
        get() = ankoLoggerTag(javaClass)
}

fun ankoLoggerTag(clazz: Class<*>): String {
    val tag = clazz.simpleName
    return if (tag.length <= 23) tag else tag.substring(0, 23)
}

fun AnkoLogger(clazz: Class<*>): AnkoLogger = object : AnkoLogger {
    override val loggerTag: String = ankoLoggerTag(clazz)
}

fun AnkoLogger(tag: String): AnkoLogger = object : AnkoLogger {
    init {
        require(tag.length <= 23) { "The maximum tag length is 23, got $tag" }
    }
    override val loggerTag: String = tag
}

@PublishedApi
internal inline fun ankoLog(
    logger: AnkoLogger,
    message: Any?,
    thr: Throwable?,
    level: Int,
    f: (String, String) -> Unit,
    fThrowable: (String, String, Throwable) -> Unit
) {
    val tag = logger.loggerTag
    if (Log.isLoggable(tag, level)) {
        if (thr != null) fThrowable(tag, message?.toString() ?: "null", thr)
        else f(tag, message?.toString() ?: "null")
    }
}

fun AnkoLogger.verbose(message: Any?, thr: Throwable? = null) =
    ankoLog(this, message, thr, Log.VERBOSE, { t, m -> Log.v(t, m) }, { t, m, e -> Log.v(t, m, e) })

fun AnkoLogger.debug(message: Any?, thr: Throwable? = null) =
    ankoLog(this, message, thr, Log.DEBUG, { t, m -> Log.d(t, m) }, { t, m, e -> Log.d(t, m, e) })

fun AnkoLogger.info(message: Any?, thr: Throwable? = null) =
    ankoLog(this, message, thr, Log.INFO, { t, m -> Log.i(t, m) }, { t, m, e -> Log.i(t, m, e) })

fun AnkoLogger.warn(message: Any?, thr: Throwable? = null) =
    ankoLog(this, message, thr, Log.WARN, { t, m -> Log.w(t, m) }, { t, m, e -> Log.w(t, m, e) })

fun AnkoLogger.error(message: Any?, thr: Throwable? = null) =
    ankoLog(this, message, thr, Log.ERROR, { t, m -> Log.e(t, m) }, { t, m, e -> Log.e(t, m, e) })

/** The lazy forms build the message only when the level is loggable. */
inline fun AnkoLogger.verbose(message: () -> Any?) {
    val tag = loggerTag
    if (Log.isLoggable(tag, Log.VERBOSE)) Log.v(tag, message()?.toString() ?: "null")
}

inline fun AnkoLogger.debug(message: () -> Any?) {
    val tag = loggerTag
    if (Log.isLoggable(tag, Log.DEBUG)) Log.d(tag, message()?.toString() ?: "null")
}

inline fun AnkoLogger.info(message: () -> Any?) {
    val tag = loggerTag
    if (Log.isLoggable(tag, Log.INFO)) Log.i(tag, message()?.toString() ?: "null")
}

inline fun AnkoLogger.warn(message: () -> Any?) {
    val tag = loggerTag
    if (Log.isLoggable(tag, Log.WARN)) Log.w(tag, message()?.toString() ?: "null")
}

inline fun AnkoLogger.error(message: () -> Any?) {
    val tag = loggerTag
    if (Log.isLoggable(tag, Log.ERROR)) Log.e(tag, message()?.toString() ?: "null")
}
