/*
 * A shared no-argument callback that does nothing when invoked.
 */
package com.tencent.calvaza.reader.pencil

object EmptyRenderCallback : () -> Unit {
    override fun invoke() {
        // Empty
    }
}
