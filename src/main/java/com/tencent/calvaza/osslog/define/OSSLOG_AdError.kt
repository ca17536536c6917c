/*
 * Records an ad error as a log item: append writes the base output, then the position id and error
 * code, separated by commas.
 */
package com.tencent.calvaza.osslog.define

import com.tencent.calvaza.osslog.base.OssBaseItem

class OSSLOG_AdError : OssBaseItem(OSSLOGID) {
    var positionId: String = ""
    var errorCode: Int = 0

    override fun append(sb: StringBuilder): StringBuilder {
        return super.append(sb).append(",")
                .append(positionId).append(",")
                .append(errorCode)
    }

    companion object {
        val OSSLOGID = 80000984
    }
}
