/*
 * Adapts an optional three-argument printer into a two-argument one that passes a null error, and
 * turns a null printer into a no-op.
 */
package com.tencent.calvaza.ds.log

internal fun ((tag: String, msg: String, error: Throwable?) -> Unit)?.toSimplePrinter(): (tag: String, msg: String) -> Unit {
    return this?.let { safePrinter ->
        {
                tag: String, msg: String ->
            safePrinter(tag, msg, null)
        }
    } ?: { _, _ -> }
}
