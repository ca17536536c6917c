package com.tencent.calvaza.book.detail.fragment

/**
 * Discards a nullable Void result, giving callers a no-op success handler.
 */
internal object UnlikeResultHandler : (Void?) -> Unit {
    override fun invoke(it: Void?) {
        //do nothing
    }
}
