package com.tencent.calvaza.ds.log

/**
 * The logger of the data source before it is set up: it drops every message.
 */
class EmptyLogger : Logger {
    override fun info(tag: String, msg: String) = Unit
    override fun debug(tag: String, msg: String) = Unit
    override fun warn(tag: String, msg: String) = Unit
    override fun info(tag: String, msg: String, error: Throwable?) = Unit
    override fun warn(tag: String, msg: String, error: Throwable?) = Unit
}
