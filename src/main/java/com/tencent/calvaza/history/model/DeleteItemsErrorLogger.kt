/*
 * Error handler for deleting history items; it prints the throwable's stack trace.
 */
package com.tencent.calvaza.history.model

internal object DeleteItemsErrorLogger : (Throwable) -> Unit {
    override fun invoke(p1: Throwable) {
        p1.printStackTrace()

    }
}
