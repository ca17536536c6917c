/*
 * Report categories, each tied to an integer code that type() returns.
 */
package com.tencent.calvaza.pay.order

enum class LogReportType(private val type: Int) {
    LogReportTypeUnknown(0), LogReportTypeEvent(1), LogReportTypeDetailEvent(2), LogReportTypeClickStream(3);

    fun type(): Int {
        return this.type
    }
}
