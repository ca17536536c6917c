/*
 * Builds and submits two kinds of log records. Error-tracking records have their message and extra
 * info cut to 128 characters and Base64-encoded. Key-value records go through overloads that fill
 * in defaults (value 1.0, noAuth false, imm false) and may apply sampling and a suffix. Every
 * key-value overload ends in the stateKey overload, which creates a KVBaseItem, fills it through
 * initOsslog and sends it by one of three report paths.
 */
package com.tencent.calvaza.osslog

import com.tencent.calvaza.easylog.ELog
import com.tencent.calvaza.modulecontext.ModuleContext
import com.tencent.calvaza.osslog.base.KVBaseItem
import com.tencent.calvaza.util.log.osslog.OsslogDefine.KVItemName
import com.tencent.calvaza.util.log.osslog.define.KVDefines
import com.tencent.calvaza.util.log.osslog.define.OSSLOG_ErrorTracking
import com.tencent.calvaza.osslog.kvLog.BaseKVLogItem
import com.tencent.calvaza.osslog.kvLog.ErrorTrack
import java.security.SecureRandom
import kotlin.jvm.JvmStatic
import moai.core.utilities.deviceutil.Devices
import moai.core.utilities.string.StringExtention

object BaseOssReport {
    private val random = SecureRandom()

    private fun base64(msg: String) : String {
        val data = msg.toByteArray()
        return StringExtention.base64Encode(data, data.size)
    }
    /**
     * Returns "" for null or empty input. Otherwise it keeps the first 128 characters and
     * Base64-encodes their bytes, so a 300-character message is sent as the encoding of its first
     * 128 characters only.
     */
    private fun normalizeTrackingMsg(msg: String?): String {
        return if (msg.isNullOrEmpty()) {
            ""
        } else {
            var s = msg
            if (s.length > 128) {
                s = s.substring(0, 128)
            }
            base64(s)
        }
    }

    fun logErrorTracking(track: ErrorTrack, errorCode: Int, errorMsg: String, trackingInfo: String?) {
        logErrorTracking(track.name, errorCode, errorMsg, trackingInfo)
    }

    /**
     * 上报错误跟踪
     *
     * @param path
     * @param errorCode
     * @param errorMsg  截取前128个字符后base64编码
     * @param trackingInfo 附加信息
     */
    @JvmStatic
    fun logErrorTracking(path: String?, errorCode: Int, errorMsg: String, trackingInfo: String?) {
        // Fills the unused HTTP status and elapsed time with -1 and marks the error as the App
        // type.
        logErrorTracking(path, -1, errorCode, errorMsg, trackingInfo,
                OSSLOG_ErrorTracking.ErrorType.App, -1)
    }

    /**
     * 上报错误跟踪
     *
     * @param resourcePath
     * @param errCode
     * @param errorMsg  截取前128个字符后base64编码
     * @param trackingInfo 附加信息
     */
    fun logErrorTracking(resourcePath: String?, httpStatus: Int, errCode: Int, errorMsg: String?, trackingInfo: String?, type: OSSLOG_ErrorTracking.ErrorType, elapseTime: Long) {
        // Each call builds a fresh record. initOsslog runs first so the shared vid, platform, OS
        // and version fields are filled before report formats the record.
        val item = OSSLOG_ErrorTracking()
        item.initOsslog()
        val info = Devices.getDeviceInfos(ModuleContext.app.context)
        item.setLogVersion(1)
        item.setModel(info.BRAND + " " + info.MODEL)
        item.setResourcePath(resourcePath)
        item.setHttpStatus(httpStatus)
        item.setErrorCode(errCode)
        item.setErrorMessage(normalizeTrackingMsg(errorMsg))
        item.setTackingInfo(normalizeTrackingMsg(trackingInfo))
        item.setType(type.type)
        item.setTime(elapseTime)
        item.report()
    }

    /**
     * The item name becomes the resource path and the throwable's toString becomes the message, so
     * the message is also truncated and encoded.
     */
    fun logErrorTrace(item: BaseKVLogItem, throwable: Throwable) {
        logErrorTracking(item.itemName(), -1, -1, throwable.toString(),
                "", OSSLOG_ErrorTracking.ErrorType.App, -1);
    }

    /**
     * Returns true with probability 1/ratio, for example about one call in ten for ratio 10. ratio
     * must be positive, since SecureRandom.nextInt rejects a bound of zero or less.
     */
    fun sampling(ratio: Int): Boolean {
        return random.nextInt(ratio) == 0
    }

    fun logReport(kvItemName: KVItemName, value: Double, noAuth: Boolean) {
        logReport(kvItemName.kvDefine(), kvItemName.itemName(), value, noAuth)
    }

    fun logReport(kvItemName: KVItemName, value: Double) {
        logReport(kvItemName, value, false)
    }


    fun logReport(kvItemName: KVItemName, value: Double, noAuth: Boolean, imm: Boolean) {
        logReport(kvItemName.kvDefine(), kvItemName.itemName(), value, noAuth, imm)
    }

    fun logReport(kvItemName: KVItemName) {
        logReport(kvItemName, 1.0)
    }

    /**
     * Unlike the sampled overloads, this one always adds the underscore, so an empty suffix turns
     * item name foo into foo_.
     */
    fun logReport(kvItemName: KVItemName, suffix: String) {
        logReport(kvItemName.kvDefine(), kvItemName.itemName() + "_" + suffix)
    }

    fun logReport(kvItemName: KVItemName, value: Double, sample: Int) {
        logReport(kvItemName, "", value, sample)
    }

    fun logReport(kvItemName: KVItemName, sample: Int) {
        // A sample of 1 or less reports every call, and sampling is never reached with such a
        // value. Larger values report about one call in sample.
        if (sample <= 1 || sampling(sample)) {
            logReport(kvItemName)
        }
    }

    fun logReport(kvItemName: KVItemName, suffix: String?, value: Double, sample: Int) {
        if (sample <= 1 || sampling(sample)) {
            val itemName = if (suffix.isNullOrEmpty()) kvItemName.itemName() else kvItemName.itemName() + "_" + suffix
            logReport(kvItemName.kvDefine(), itemName, value)
        }
    }


    fun logReport(kvItemName: KVItemName, suffix: String?, value: Double, sample: Int, noAuth: Boolean, imm: Boolean) {
        if (sample <= 1 || sampling(sample)) {
            val itemName = if (suffix.isNullOrEmpty()) kvItemName.itemName() else kvItemName.itemName() + "_" + suffix
            logReport(kvItemName.kvDefine(), itemName, value, noAuth, imm)
        }
    }


    fun logReport(define: KVDefines, itemName: String, value: Double, noAuth: Boolean, imm: Boolean) {
        logReport(define.stateKey, itemName, value, noAuth, imm)
    }

    fun logReport(define: KVDefines, itemName: String, value: Double, noAuth: Boolean) {
        logReport(define.stateKey, itemName, value, noAuth, false)
    }

    fun logReport(define: KVDefines, itemName: String, value: Double) {
        logReport(define, itemName, value, false)
    }

    fun logReport(define: KVDefines, itemName: String) {
        logReport(define, itemName, 1.0, false)
    }

    /**
     * This is where every key-value overload ends. A null itemName keeps the record's default name
     * "-1".
     */
    fun logReport(stateKey: Int, itemName: String?, value: Double, noAuth: Boolean, imm: Boolean) {
        val item = KVBaseItem(78500000, stateKey)
        if (item.initOsslog()) {
            if (itemName != null) {
                item.setItemName(itemName)
            }
            item.setValue(value)
            // imm hands the formatted line to the ossLogReport callback. Otherwise noAuth picks
            // reportNoAuth or report, and both pass the line to Osslog.log.
            if (imm) {
                item.reportImme(noAuth)
            } else {
                if (noAuth) {
                    item.reportNoAuth()
                } else {
                    item.report()
                }
            }

            // Runs only after a report and writes the short stateKey,itemName form through
            // ELog.logCheck.
            ELog.logCheck(item.generateSimpleReportLog())
        }
    }
}
