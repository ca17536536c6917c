/*
 * Error handler for clearing read history; it prints the throwable's stack trace.
 */
package com.tencent.calvaza.history.model

internal object ClearErrorLogger : (Throwable) -> Unit {
    override fun invoke(p1: Throwable) {
        p1.printStackTrace()

    }
}
