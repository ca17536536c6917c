/*
 * Makes an implementer an osslog KV item named by its name property, which reports itself to
 * OsslogCollect.logReport with the given type, value and count.
 */
package com.tencent.calvaza.util.log.kvlog

import com.tencent.calvaza.util.log.osslog.OsslogCollect
import com.tencent.calvaza.util.log.osslog.OsslogDefine

interface BaseKVLogItem : OsslogDefine.KVItemName {

    val name: String

    override fun itemName(): String {
        return name
    }

    fun report(type: String? = null, value: Double = 1.0, count: Int = 0) {
        OsslogCollect.logReport(this, type, value, count)
    }
}
