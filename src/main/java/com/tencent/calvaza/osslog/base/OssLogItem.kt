/*
 * Base of all log records. It holds the shared vid, platform, OS and version fields and fills them
 * from the companion's settings in initOsslog. The subclass's append turns a record into text.
 * report and reportNoAuth pass that text to Osslog.log, while reportImme hands it to the
 * ossLogReport callback.
 */
package com.tencent.calvaza.osslog.base

import moai.osslog.Osslog

abstract class OssLogItem protected constructor() {
    @JvmField
    protected var m_sVid: String
    @JvmField
    protected var m_sPlatform: String
    @JvmField
    protected var m_sOS: String
    @JvmField
    protected var m_sVersion: String

    protected abstract fun append(sb: StringBuilder): StringBuilder

    protected open fun simpleAppend(sb: StringBuilder): StringBuilder {
        return sb
    }

    protected open fun generateReportLog(): String {
        return append(StringBuilder()).toString()
    }

    /**
     * Uses simpleAppend, which yields "" unless a subclass overrides it.
     */
    fun generateSimpleReportLog(): String {
        return simpleAppend(StringBuilder()).toString()
    }


    fun initOsslog(): Boolean {
        val vId = getVid.invoke()
        // A null or empty vid from the hook leaves the default "0".
        if (!vId.isNullOrEmpty()) {
            setVid(vId)
        }
        // A non-null CUSTOM_PLATFORM_CODE replaces the default code "1".
        setPlatform(CUSTOM_PLATFORM_CODE ?: PLATFORM_CODE)
        setOS(OS_INFO)
        setVersion(APP_VERSION)
        return true
    }

    open fun report(): Int {
        return Osslog.log(generateReportLog())
    }

    fun reportNoAuth(): Int {
        return Osslog.log(generateReportLog())
    }

    fun reportImme(isNoAuth: Boolean) {
        // Does nothing while ossLogReport is null.
        ossLogReport?.invoke(isNoAuth, generateReportLog())
    }

    fun setOS(asOS: String) {
        m_sOS = asOS.replace(',', '_')
    }

    fun setPlatform(asPlatform: String) {
        m_sPlatform = asPlatform.replace(',', '_')
    }

    fun setVersion(asVersion: String) {
        m_sVersion = asVersion.replace(',', '_')
    }

    fun setVid(asVid: String) {
        m_sVid = asVid
    }

    init {
        m_sVid = "0"
        m_sPlatform = "-1"
        m_sOS = "-1"
        m_sVersion = "-1"
    }

    companion object {
        const val PLATFORM_CODE = "1"
        var CUSTOM_PLATFORM_CODE: String? = null // 自定义PLATFORM_CODE
        var APP_VERSION: String = ""
        var OS_INFO: String = ""
        var ossLogReport: ((noAuth: Boolean, infoStr: String) -> Unit)? = null
        var getVid: (() -> String?) = { null }
    }
}
