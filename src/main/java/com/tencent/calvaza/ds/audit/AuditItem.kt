/*
 * Holds one audit stage record: isStart marks an open stage, and its closed copy carries cost,
 * count, result code and msg.
 */
package com.tencent.calvaza.ds.audit

import com.tencent.calvaza.ds.utils.CurrentTime

data class AuditItem(//通过这个记录，构造AuditLog
    val isStart: Boolean,
    val stage: Int,
    val now: Long,//用于记录秒级时间
    val startTime: CurrentTime,
    val cost: CurrentTime,
    val count: Int,
    val resultCode: Int,
    val key: String,
    val param: String,
    val msg: String
)
