package com.tencent.calvaza.singlereviewservice.model

import com.tencent.moai.database.sqlite.SQLiteDatabase

/**
 * Runs block on this database inside one transaction. The transaction is committed when block
 * returns and rolled back when it throws; the exception then propagates to the caller.
 */
inline fun SQLiteDatabase.transactionBlock(block: SQLiteDatabase.() -> Unit) {
    beginTransactionNonExclusive()
    try {
        block()
        setTransactionSuccessful()
    } finally {
        endTransaction()
    }
}
