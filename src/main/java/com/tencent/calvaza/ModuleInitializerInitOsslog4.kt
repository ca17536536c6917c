/*
 * Uploads collected osslog data only from the main process, and only when ReportUtil allows batch
 * reporting for this log type.
 */
package com.tencent.calvaza

import com.tencent.calvaza.modulecontext.ProcessManager
import com.tencent.calvaza.report.ReportUtil

internal fun initUploadOsslogCollectData(logType: Int, log: String, flag: Boolean) {
    // logType becomes its decimal string, e.g. 3 becomes "3", for isAllowOssReportBatch; the
    // main-process check runs first and short-circuits.
    if (ProcessManager.isMainProcess() && ReportUtil.instance.isAllowOssReportBatch(logType.toString())) {
        ReportUtil.instance.reportUpload(log, flag)
    }
}
