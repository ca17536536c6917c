/*
 * Adapts the moai SQLite database to SQLDelight's driver interface. Both execute and executeQuery
 * go through one private helper that takes a compiled statement from the LRU cache by identifier
 * (or builds one), binds it, runs it and hands it back. The current transaction of each thread
 * lives in a ThreadLocal chain of enclosing transactions, and the database is opened lazily on the
 * first statement or transaction.
 */
package com.tencent.calvaza.sqlite.driver

import android.util.LruCache
import com.squareup.sqldelight.Transacter
import com.squareup.sqldelight.db.SqlCursor
import com.squareup.sqldelight.db.SqlDriver
import com.squareup.sqldelight.db.SqlPreparedStatement
import com.tencent.moai.database.sqlite.SQLiteDatabase
import com.tencent.moai.database.sqlite.SQLiteOpenHelper

/**
 * The SQLDelight driver over the moai database: queries run as raw queries (AndroidQuery),
 * statements as compiled statements (AndroidPreparedStatement), kept in a cache of cacheSize by
 * the generated code's statement identifier. Either an open helper (the database is opened when
 * first used) or an open database (as a schema's create/migrate gets it) is given. Transactions
 * nest: only the outermost one begins and ends the database transaction.
 */
class MoaiDriver private constructor(
    private val openHelper: SQLiteOpenHelper?,
    private val givenDatabase: SQLiteDatabase?,
    private val cacheSize: Int,
    private val debug: Boolean
) : SqlDriver {

    /**
     * Reads the debug flag from the helper when it is a MoaiSQLDelightHelper; any other helper, or
     * none, gives false.
     */
    constructor(openHelper: SQLiteOpenHelper?, database: SQLiteDatabase?, cacheSize: Int) :
            this(openHelper, database, cacheSize, (openHelper as? MoaiSQLDelightHelper)?.debug ?: false)

    constructor(openHelper: SQLiteOpenHelper, cacheSize: Int = DEFAULT_CACHE_SIZE) :
            this(openHelper, null, cacheSize)

    init {
        // Both or neither throws IllegalArgumentException, so the lazy database below can rely on
        // exactly one source being present.
        require((openHelper != null) xor (givenDatabase != null)) { "give an open helper or a database" }
    }

    private val transactions = ThreadLocal<Transacter.Transaction>()

    private val database: SQLiteDatabase by lazy {
        openHelper?.writableDatabase ?: givenDatabase!!
    }

    /**
     * Only evictions close a statement here; remove and put in execute pass evicted = false, so
     * execute closes what it displaces itself.
     */
    private val statements = object : LruCache<Int, AndroidStatement>(cacheSize) {
        override fun entryRemoved(evicted: Boolean, key: Int, oldValue: AndroidStatement, newValue: AndroidStatement?) {
            if (evicted) oldValue.close()
        }
    }

    override fun currentTransaction(): Transacter.Transaction? = transactions.get()

    override fun newTransaction(): Transacter.Transaction {
        // The thread-local holds this thread's innermost open transaction; the database
        // transaction begins only when there is none.
        val enclosing = transactions.get()
        val transaction = Transaction(enclosing)
        transactions.set(transaction)
        if (enclosing == null) {
            database.beginTransactionNonExclusive()
        }
        return transaction
    }

    inner class Transaction(
        override val enclosingTransaction: Transacter.Transaction?
    ) : Transacter.Transaction() {
        override fun endTransaction(successful: Boolean) {
            if (enclosingTransaction == null) {
                if (successful) {
                    database.setTransactionSuccessful()
                }
                database.endTransaction()
            }
            // Pops this transaction: the thread's current one becomes the enclosing one, or null
            // after the outermost ends.
            transactions.set(enclosingTransaction)
        }
    }

    private fun <T> execute(
        identifier: Int?,
        createStatement: () -> AndroidStatement,
        binders: (SqlPreparedStatement.() -> Unit)?,
        result: AndroidStatement.() -> T
    ): T {
        var statement: AndroidStatement? = null
        if (identifier != null) {
            // The statement leaves the cache while in use, so a concurrent caller with the same
            // identifier builds its own instead of sharing it.
            statement = statements.remove(identifier)
        }
        if (statement == null) {
            statement = createStatement()
        }
        try {
            if (binders != null) {
                statement.binders()
            }
            return statement.result()
        } finally {
            if (identifier != null) {
                // Putting it back may displace a statement another caller returned meanwhile,
                // which is closed; uncached statements are closed at once.
                statements.put(identifier, statement)?.close()
            } else {
                statement.close()
            }
        }
    }

    override fun execute(
        identifier: Int?,
        sql: String,
        parameters: Int,
        binders: (SqlPreparedStatement.() -> Unit)?
    ) = execute(identifier, { AndroidPreparedStatement(database.compileStatement(sql), debug) }, binders, { execute() })

    override fun executeQuery(
        identifier: Int?,
        sql: String,
        parameters: Int,
        binders: (SqlPreparedStatement.() -> Unit)?
    ): SqlCursor = execute(identifier, { AndroidQuery(sql, database, parameters, debug) }, binders) { executeQuery() }

    override fun close() {
        // Evicting calls entryRemoved with evicted = true, so every cached statement is closed
        // before the helper or database is.
        statements.evictAll()
        if (openHelper != null) {
            openHelper.close()
        } else {
            database.close()
        }
    }

    companion object {
        const val DEFAULT_CACHE_SIZE = 20
    }
}
