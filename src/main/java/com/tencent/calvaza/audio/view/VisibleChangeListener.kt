/*
 * A single shared (Int) -> Unit that ignores every value passed.
 */
package com.tencent.calvaza.audio.view

internal object VisibleChangeListener: (Int) -> Unit {
    override fun invoke(value: Int) {
    }
}
