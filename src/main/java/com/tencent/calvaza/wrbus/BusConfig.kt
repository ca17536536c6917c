package com.tencent.calvaza.wrbus

/**
 * 1.instant_reports为即时上报的字段
 * 2.report_interval为上报时间间隔
 */
data class BusConfig(
    var instant_reports: List<String> = listOf(),
    var report_interval: Long = 0,
)
