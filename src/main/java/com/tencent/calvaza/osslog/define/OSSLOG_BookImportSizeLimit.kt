/*
 * Logs one book import checked against a size limit, emitting the file type, size, limit and
 * result after the base output.
 */
package com.tencent.calvaza.osslog.define

import com.tencent.calvaza.osslog.base.OssBaseItem

class OSSLOG_BookImportSizeLimit : OssBaseItem(OSSLOGID) {
    var file_type: String = ""
    var file_size: Int = 0
    var file_size_limit: Int = 0
    var result: Int = 0

    /**
     * The order type, size, limit, result is the line's format, each value preceded by a comma.
     */
    override fun append(sb: StringBuilder): StringBuilder {
        return super.append(sb).append(",").append(file_type)
                .append(",").append(file_size).append(",")
                .append(file_size_limit).append(",")
                .append(result)
    }

    companion object {
        val OSSLOGID = 80001403
    }
}
