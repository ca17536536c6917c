package com.tencent.calvaza.osslog.define

import com.tencent.calvaza.osslog.base.OssBaseItem

/**
 * Osslog record of the device's telephony ids (OsslogCollect.logAppTelInfo): after the base
 * fields, the IMEIs and then the device (MAC) ids, each list joined with "|" (commas turned to
 * underscores, so the column count stays fixed); empty lists write empty columns.
 */
class OSSLOG_AppTelInfo : OssBaseItem(OSSLOGID) {
    var imeis: List<String>? = null
    var deviceIds: List<String>? = null

    private fun join(list: List<String>?): String {
        return formatStr(list?.joinToString("|") ?: "") ?: ""
    }

    override fun append(sb: StringBuilder): StringBuilder {
        val builder = super.append(sb)
        builder.append(",").append(join(imeis)).append(",").append(join(deviceIds))
        return builder
    }

    companion object {
        // The project holds no number for this log: a free one in the app's 80000xxx range.
        private const val OSSLOGID = 80002005
    }
}
