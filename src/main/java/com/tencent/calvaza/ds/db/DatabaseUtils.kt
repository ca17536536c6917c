/*
 * Runs SQLDelight Transacter work either fire-and-forget in loginStatusScope or suspended on
 * dispatcher.io, and wraps blocks in transactions. executeTx and executeTxSuspend both go through
 * tx. In tx, the action's Boolean result decides whether to commit or roll back. An optional
 * callback gets true after commit or false after rollback.
 */
package com.tencent.calvaza.ds.db

import com.squareup.sqldelight.Query
import com.squareup.sqldelight.Transacter
import com.tencent.calvaza.ds.dispatcher
import com.tencent.calvaza.ds.json.LocalId
import com.tencent.calvaza.ds.loginStatusScope
import kotlinx.atomicfu.AtomicRef
import kotlinx.atomicfu.atomic
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

val databaseVersion: AtomicRef<String> = atomic("")

fun Query<Long>.decodeBoolean(): Boolean {
    // No row gives false, and only a value above zero gives true, so 0 and negative values are
    // false.
    return executeAsOneOrNull().let { it != null && it > 0L }
}

/**
 * launch returns at once and the block runs later, so callers who need it finished must join the
 * Job or use executeSuspend.
 */
fun <D:Transacter> D.execute(block: D.() -> Unit): kotlinx.coroutines.Job {
    return loginStatusScope.launch {
        block()
    }
}

suspend fun <D:Transacter, T> D.executeSuspend(
    block: D.() -> T
): T {
    return withContext(dispatcher.io) {
        block()
    }
}

fun <D:Transacter> D.executeTx(txCallback: ((Boolean) -> Unit)? = null, action: D.() -> Boolean): kotlinx.coroutines.Job{
    return loginStatusScope.launch {
        tx(txCallback, action)
    }
}

suspend fun <D:Transacter> D.executeTxSuspend(txCallback: ((Boolean) -> Unit)? = null, action: D.() -> Boolean) {
    withContext(dispatcher.io) {
        tx(txCallback, action)
    }
}

val Pair<LocalId, Boolean>.localId: LocalId
    get() = first

public val Pair<LocalId, Boolean>.isChanged: Boolean
    get() = second

fun <D : Transacter> D.tx(txCallback: ((Boolean) -> Unit)? = null, action: D.() -> Boolean){
    transaction {
        txCallback?.let {
            // Both hooks are registered before the action runs, so the callback hears the outcome
            // of this transaction.
            afterCommit {
                it(true)
            }
            afterRollback {
                it(false)
            }
        }
        // Returning false from the action rolls the whole transaction back
        if (!action.invoke(this@tx)){
            rollback()
        }
    }
}

fun <D : Transacter, T> D.txWithResult(action: D.() -> T): T {
    return transactionWithResult {
        action()
    }
}
