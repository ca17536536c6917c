/*
 * Outcome a stage hands to end: item count, result code and message.
 */
package com.tencent.calvaza.ds.audit

data class AuditResult(
    val count: Int,
    val code: Int,
    val msg: String = "",//这里用于填充异常的信息
)
