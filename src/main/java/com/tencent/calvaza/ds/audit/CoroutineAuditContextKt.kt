/*
 * Reads the CoroutineAuditContext from a coroutine context, or null when none is installed.
 */
package com.tencent.calvaza.ds.audit

import kotlin.coroutines.CoroutineContext

val CoroutineContext.auditContext: CoroutineAuditContext?
    get() = this[CoroutineAuditContext.Key]
