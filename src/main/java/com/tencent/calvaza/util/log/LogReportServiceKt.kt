/*
 * Builds the LogReportService client through WRKotlinService.of for that interface.
 */
@file:JvmName("LogReportServiceKt")

package com.tencent.calvaza.util.log

import com.tencent.calvaza.network.WRKotlinService

fun logReportService(): LogReportService {
    return WRKotlinService.of(LogReportService::class.java)
}
