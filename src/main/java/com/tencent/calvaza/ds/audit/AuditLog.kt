/*
 * Pairs the closed audit items with the log messages gathered in one audit context.
 */
package com.tencent.calvaza.ds.audit

data class AuditLog(
    val items: List<AuditItem>,
    val logs: List<AuditLogMsg>
)
