/*
 * Wraps a Kotlin lambda as a Runnable that calls it each time run is invoked.
 */
package com.tencent.calvaza.book.detail.fragment

@Suppress("PrivatePropertyName")
class MainThreadRunnable (private val action: () -> Unit) : Runnable {
    override fun run() {
        action()
    }
}
