/*
 * Discards a nullable Void result, giving callers a no-op success handler.
 */
package com.tencent.calvaza.book.detail.fragment

internal object LikeResultHandler : (Void?) -> Unit {
    override fun invoke(it: Void?) {
        //do nothing
    }
}
