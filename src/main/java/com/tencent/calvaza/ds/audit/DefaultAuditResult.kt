package com.tencent.calvaza.ds.audit

/**
 * The result an audit stage ends with when the caller gives none: no count, code 0 (success), no
 * message.
 */
val DefaultAuditResult = AuditResult(0, 0)
