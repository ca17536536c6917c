/*
 * Reduces a SynBookInventoryListResult to its isUpdated flag, which SyncBookInventoryListFunc sets
 * on each result it emits.
 */
package com.tencent.calvaza.bookinventory

import com.tencent.calvaza.bookinventory.domain.SynBookInventoryListResult

import rx.functions.Func1

internal object IsSyncUpdated : Func1<SynBookInventoryListResult, Boolean> {
    override fun call(synckeyResult: SynBookInventoryListResult): Boolean {
        return synckeyResult.isUpdated
    }
}
