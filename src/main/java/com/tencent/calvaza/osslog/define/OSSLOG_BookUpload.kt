/*
 * Logs a count of imported books under the fixed id 80000979, appended after the base output.
 */
package com.tencent.calvaza.osslog.define

import com.tencent.calvaza.osslog.base.OssBaseItem

class OSSLOG_BookUpload : OssBaseItem(80000979) {
    var importCount: Int = 0
    override fun append(sb: StringBuilder): StringBuilder {
        return super.append(sb).append(",").append(importCount)
    }
}
