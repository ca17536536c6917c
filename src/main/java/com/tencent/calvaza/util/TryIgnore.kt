package com.tencent.calvaza.util

/**
 * Runs the block and swallows whatever it throws: for copying optional fields, where one failing
 * copy must not stop the others.
 */
inline fun tryIgnore(block: () -> Unit) {
    try {
        block()
    } catch (t: Throwable) {
    }
}
