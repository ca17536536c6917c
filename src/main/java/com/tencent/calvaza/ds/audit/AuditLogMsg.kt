/*
 * One recorded log message; CoroutineAuditContext uses level 1 for info and 0 for warn.
 */
package com.tencent.calvaza.ds.audit

data class AuditLogMsg(
    val level: Int,
    val tag: String,
    val msg: String,
    val error: Throwable?
)
