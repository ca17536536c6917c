/*
 * Forwards one report item with its opt, kv, heavy, repeatable and extraFlag arguments unchanged
 * to OsslogCollect.logReport; opt may be null.
 */
package com.tencent.calvaza

import com.tencent.calvaza.util.log.osslog.OsslogDefine.KVItemName
import com.tencent.calvaza.util.log.osslog.OsslogCollect

internal fun initLog(item: KVItemName, opt: String?, kv: Double, heavy: Int, repeatable: Boolean, extraFlag: Boolean) {
    OsslogCollect.logReport(item, opt, kv, heavy, repeatable, extraFlag)
}
