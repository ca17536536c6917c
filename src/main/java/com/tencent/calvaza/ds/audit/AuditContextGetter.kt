package com.tencent.calvaza.ds.audit

import kotlin.coroutines.CoroutineContext

/**
 * The audit context installed in this coroutine context, or null; the call form of
 * [auditContext].
 */
fun CoroutineContext.getAuditContext(): CoroutineAuditContext? = auditContext
