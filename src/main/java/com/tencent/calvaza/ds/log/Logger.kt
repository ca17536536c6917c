package com.tencent.calvaza.ds.log

interface Logger {
    fun info(tag: String, msg: String)
    fun debug(tag: String, msg: String)
    fun warn(tag: String, msg: String)

    /**
     * The error may be null, which means a message with no throwable.
     */
    fun info(tag: String, msg: String, error: Throwable?)
    fun warn(tag: String, msg: String, error: Throwable?)

    /**
     * Debug message with an error: the error's stack trace is appended to the message.
     */
    fun debug(tag: String, msg: String, error: Throwable?) {
        debug(tag, if (error == null) msg else "$msg\n${error.stackTraceToString()}")
    }
}
