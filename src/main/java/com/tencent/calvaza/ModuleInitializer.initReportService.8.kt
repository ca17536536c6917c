package com.tencent.calvaza

/**
 * Only fills the callback type; both arguments are ignored.
 */
internal object ResendBookIdsHandler : (List<String>, Boolean) -> Unit {
    override fun invoke(p1: List<String>, p2: Boolean) {
        // Intentionally does nothing.
    }
}
