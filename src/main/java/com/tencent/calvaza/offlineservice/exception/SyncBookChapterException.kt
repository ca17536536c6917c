/*
 * Unchecked exception with no message or cause, so callers can distinguish it only by type.
 */
package com.tencent.calvaza.offlineservice.exception

class SyncBookChapterException : RuntimeException()
