/*
 * Wires the host's callbacks into the static hooks of the log classes. init should run before any
 * report, since until then getVid returns null, reportImme does nothing and the generate-log hook
 * is a no-op.
 */
package com.tencent.calvaza.osslog

import com.tencent.calvaza.util.log.osslog.OsslogDefine.KVItemName
import com.tencent.calvaza.osslog.base.OssBaseItem
import com.tencent.calvaza.osslog.base.OssLogItem
import com.tencent.calvaza.osslog.kvLog.BaseKVLogItem

object OsslogModule {
    /**
     * 初始化
     * ossLogReport: 立即上报日志，参数为是否无权限上报和日志内容
     * getVid: 获取用户id
     * report: KV日志上报
     *      KVItemName => name
     *      String => 自定义名字
     *      Double => 数值
     * onGenerateReportLog: 生成上报日志时回调
     */
    fun init(ossLogReport: (isNoAuth: Boolean, infoStr:String) -> Unit,
        getVid: () -> String?, report: (KVItemName, String?, Double, Int, Boolean, Boolean) -> Unit, onGenerateReportLog: (Int, String, Boolean) -> Unit) {
        OssLogItem.ossLogReport = ossLogReport
        OssLogItem.getVid = getVid
        // KV日志上报
        BaseKVLogItem.report = report
        OssBaseItem.onGenerateReportLog = onGenerateReportLog
    }
}
