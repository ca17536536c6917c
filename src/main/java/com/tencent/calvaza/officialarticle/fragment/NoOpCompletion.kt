/*
 * A no-argument function that does nothing, used as an empty completion callback.
 */
package com.tencent.calvaza.officialarticle.fragment

internal object NoOpCompletion: () -> Unit {
    override fun invoke() {
    }
}
