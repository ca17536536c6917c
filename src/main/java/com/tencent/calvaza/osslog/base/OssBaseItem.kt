package com.tencent.calvaza.osslog.base

open class OssBaseItem protected constructor(private val m_ossLogId: Int) : OssLogItem() {


    override fun append(sb: StringBuilder): StringBuilder {
        sb.append(m_ossLogId).append(",")
        sb.append(System.currentTimeMillis() / 1000).append(",")
        sb.append(m_sVid).append(",")
        sb.append(m_sPlatform).append(",")
        sb.append(m_sOS).append(",")
        sb.append(m_sVersion)
        return sb
    }

    /**
     * Commas become underscores so a value cannot split a comma-separated field.
     */
    // Its JVM name differs so that the records written in Java, which keep a private
    // formatStr(String) of their own, can extend this class.
    @JvmName("formatField")
    protected fun formatStr(input: String): String? {
        return input.replace(',', '_')
    }

    /**
     * Every full log is also handed to onGenerateReportLog with the log id and the subclass's
     * batch flag.
     */
    override fun generateReportLog(): String {
        val reportLog =  super.generateReportLog()
        onGenerateReportLog.invoke(m_ossLogId, reportLog, reportBatch())
        return reportLog
    }

    /**
     * Subclasses override this to flag batch reporting.
     */
    open protected fun reportBatch(): Boolean {
        return false
    }

    companion object {
        var onGenerateReportLog: ((logId:Int, logStr:String, reportBatch: Boolean) -> Unit) = { logId, logStr, reportBatch ->

        }
    }
}
