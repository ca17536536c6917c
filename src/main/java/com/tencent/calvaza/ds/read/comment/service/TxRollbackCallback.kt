/*
 * Adapts a commit-or-rollback callback into a no-argument function that passes false.
 */
package com.tencent.calvaza.ds.read.comment.service

internal class TxRollbackCallback(
    private val callback: (commit: Boolean) -> Unit,
) : () -> Unit {
    override fun invoke() {
        callback(false)
    }
}
