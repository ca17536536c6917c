package com.tencent.calvaza.ds.audit

import kotlin.coroutines.CoroutineContext

/**
 * The audit context installed in the given coroutine context, or null.
 */
fun getAuditContext(context: CoroutineContext): CoroutineAuditContext? = context.auditContext
