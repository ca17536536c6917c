/*
 * Wraps a LevelDB iterator so that iteration and value reads can optionally run against a
 * snapshot. Movement, key and validity calls pass straight to the inner iterator. value() fetches
 * the current key through levelDB.get, using the snapshot when it is enabled. close() is the only
 * place the snapshot is released.
 */
package com.tencent.calvaza.model.kvDomain

import com.github.hf.leveldb.Iterator
import com.github.hf.leveldb.LevelDB
import com.github.hf.leveldb.Snapshot
import com.github.hf.leveldb.exception.LevelDBClosedException

class SnapshotIterator @Throws(LevelDBClosedException::class) constructor(private val levelDB: LevelDB, private val useSnapShot: Boolean = false): Iterator() {
    /**
     * Lazy, so a snapshot is obtained only when useSnapShot is true, since the iterator
     * initializer and close() touch it only in that case.
     */
    private val snapshot: Snapshot by lazy { levelDB.obtainSnapshot() }
    private val iterator: Iterator = if(useSnapShot) levelDB.iterator(snapshot) else levelDB.iterator()

    @Throws(LevelDBClosedException::class)
    override fun seekToFirst() {
        iterator.seekToFirst()
    }

    @Throws(LevelDBClosedException::class)
    override fun previous() {
        iterator.previous()
    }

    @Throws(LevelDBClosedException::class)
    override fun value(): ByteArray {
        return if(useSnapShot) levelDB.get(iterator.key(), snapshot) else levelDB.get(iterator.key())
    }

    @Throws(LevelDBClosedException::class)
    override fun seek(target: ByteArray?) {
        iterator.seek(target)
    }

    @Throws(LevelDBClosedException::class)
    override fun next() {
        iterator.next()
    }

    @Throws(LevelDBClosedException::class)
    override fun seekToLast() {
        iterator.seekToLast()
    }

    @Throws(LevelDBClosedException::class)
    override fun key(): ByteArray {
        return iterator.key()
    }

    @Throws(LevelDBClosedException::class)
    override fun isValid(): Boolean {
        return iterator.isValid
    }

    override fun close() {
        // The inner iterator, which reads from the snapshot, is closed before the snapshot is
        // released.
        iterator.close()
        if(useSnapShot) levelDB.releaseSnapshot(snapshot)
    }

    override fun isClosed(): Boolean {
        return iterator.isClosed
    }
}
