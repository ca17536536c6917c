/*
 * Passes flag and log straight through to OsslogUtil.ossLogReport.
 */
package com.tencent.calvaza

import com.tencent.calvaza.util.OsslogUtil

internal fun initOssLogReport(flag: Boolean, log: String) {
    OsslogUtil.ossLogReport(flag, log)
}
