/*
 * Opens a native LevelDB store in the folder directory/nameSpace. It stores each key as the bytes
 * of DataSourceLevelDBKey.value and each value as the bytes of a String. Every native call that
 * can throw LevelDBException is wrapped, and getDsError turns that exception into a
 * DataSourceException. A snapshot from obtainSnapshot can be passed to getValue and is later given
 * to releaseSnapshot. Writes go straight through put and delete, or they are collected in a
 * DataSourceWriteBatch from createBatch and applied when its submit is called.
 */
package com.tencent.calvaza.ds.kv

import com.github.hf.leveldb.exception.LevelDBClosedException
import com.github.hf.leveldb.exception.LevelDBCorruptionException
import com.github.hf.leveldb.exception.LevelDBException
import com.github.hf.leveldb.exception.LevelDBIOException
import com.github.hf.leveldb.exception.LevelDBNotFoundException
import com.github.hf.leveldb.util.SimpleWriteBatch
import com.tencent.calvaza.ds.error.DataSourceException
import java.io.File

class DataSourceLevelDB(
        directory: String, nameSpace: String,
        options: DataSourceLevelDBOptions
) : DataSourceLevelDBWriter {

    internal val directory: String = directory

    private val nativeDB: com.github.hf.leveldb.LevelDB

    companion object {
        init {
            // Runs when the class is initialized, so the native library is loaded before any
            // instance's init opens a database.
            System.loadLibrary("leveldb-android")
        }

        /**
         * Gives each exception subtype a fixed code: closed 10018, corruption 10019, IO 10020, not
         * found 10021 and any other subtype 10017. A null message becomes an empty string, and the
         * original exception is kept as the cause. DataSourceWriteBatch also calls this.
         */
        internal fun getDsError(dsError: LevelDBException): Throwable {
            val code = when(dsError) {
                is LevelDBClosedException -> 10018
                is LevelDBCorruptionException -> 10019
                is LevelDBIOException -> 10020
                is LevelDBNotFoundException -> 10021
                else -> 10017
            }
            return DataSourceException(code, dsError.message?:"", dsError)
        }
    }

    init {
        try {
            // With directory "/data/db" and nameSpace "main" on Android, this gives
            // "/data/db/main".
            val dbFolderPath = directory + File.separator + nameSpace
            val dbOptions = com.github.hf.leveldb.LevelDB.configure()
                    .createIfMissing(options.createIfMissing)
                    .cacheSize(options.cacheSize)

            // 1. 尝试打开
            nativeDB = try {
                com.github.hf.leveldb.LevelDB.open(dbFolderPath, dbOptions)
            } catch (e: LevelDBIOException) {
                // 2. 如果打开报错，判断是不是“锁竞争”错误 ("Try again")
                val msg = e.message ?: ""
                // The LOCK file is looked up inside the database folder itself.
                val lockFile = File(dbFolderPath, "LOCK")

                // A retry happens only when the message contains "Try again" and a LOCK file
                // exists. The lock file is then deleted and the open is tried once more. If that
                // second open fails, its exception goes to the outer catch.
                if (msg.contains("Try again") && lockFile.exists()) {
                    // 3. 直接删除锁文件
                    lockFile.delete()

                    // 4. 再次尝试打开
                    com.github.hf.leveldb.LevelDB.open(dbFolderPath, dbOptions)
                } else {
                    // 如果不是锁问题，原样抛出真正的 IO 错误
                    throw e
                }
            }
        } catch (dsError : LevelDBException) {
            // Every LevelDBException from the open becomes a DataSourceException, and the
            // constructor fails.
            throw getDsError(dsError)
        }
    }

    fun obtainSnapshot(): DataSourceLevelDBSnapshot {
        return try {
            DataSourceLevelDBSnapshot(nativeDB.obtainSnapshot())
        } catch (dsError : LevelDBException) {
            throw getDsError(dsError)
        }
    }

    fun releaseSnapshot(snapshot: DataSourceLevelDBSnapshot) {
        try {
            nativeDB.releaseSnapshot(snapshot.nativeSnapshot)
        } catch (dsError : LevelDBException) {
            throw getDsError(dsError)
        }
    }

    /**
     * If the native get returns null, this returns null. Otherwise the bytes are decoded with the
     * platform default charset. When a snapshot is given, the read sees the data as it was when
     * that snapshot was taken.
     */
    fun getValue(key: DataSourceLevelDBKey, snapshot: DataSourceLevelDBSnapshot? = null): String? {
        return try {
            val byteArray = nativeDB.get(key.value.toByteArray(), snapshot?.nativeSnapshot)

            return byteArray?.let { String(it) }
        } catch (dsError : LevelDBException) {
            throw getDsError(dsError)
        }
    }

    fun close() {
        try {
            nativeDB.close()
        } catch (dsError : LevelDBException) {
            throw getDsError(dsError)
        }
    }

    /**
     * This reads the native flag directly, so it does no error conversion.
     */
    fun isClose(): Boolean {
        return nativeDB.isClosed
    }

    override fun put(key: DataSourceLevelDBKey, value: String) {
        try {
            nativeDB.put(key.value.toByteArray(), value.toByteArray())
        } catch (dsError : LevelDBException) {
            throw getDsError(dsError)
        }
    }

    fun createBatch(): DataSourceWriteBatch {
        // The batch is bound to this database, and nothing is written until submit is called on
        // it.
        return DataSourceWriteBatch(SimpleWriteBatch(nativeDB))
    }

    override fun delete(key: DataSourceLevelDBKey) {
        try {
            nativeDB.del(key.value.toByteArray())
        } catch (dsError : LevelDBException) {
            throw getDsError(dsError)
        }
    }
}
