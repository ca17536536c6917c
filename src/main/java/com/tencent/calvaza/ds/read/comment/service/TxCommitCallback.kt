/*
 * Adapts a commit-or-rollback callback into a no-argument function that passes true.
 */
package com.tencent.calvaza.ds.read.comment.service

internal class TxCommitCallback(
    private val callback: (commit: Boolean) -> Unit,
) : () -> Unit {
    override fun invoke() {
        callback(true)
    }
}
