/*
 * Wraps a LevelDB iterator. When useSnapShot is true, iteration and value reads both use one
 * snapshot, so they see the same fixed data. Navigation passes straight through to the inner
 * iterator, value() reads the current key again with get, and close() also releases the snapshot.
 */
package com.tencent.calvaza.kvDomain.base

import com.github.hf.leveldb.Iterator
import com.github.hf.leveldb.LevelDB
import com.github.hf.leveldb.Snapshot

class SnapshotIterator(private val levelDB: LevelDB, private val useSnapShot:Boolean = false) : Iterator() {
    /**
     * Lazy, so a snapshot is taken only when useSnapShot makes the iterator initializer below
     * touch it.
     */
    private val snapshot: Snapshot by lazy {
        levelDB.obtainSnapshot()
    }
    private val iterator: Iterator = if (useSnapShot) levelDB.iterator(snapshot) else levelDB.iterator()

    override fun close() {
        iterator.close()
        if (useSnapShot) {
            levelDB.releaseSnapshot(snapshot)
        }
    }

    override fun isClosed(): Boolean {
        return iterator.isClosed
    }

    override fun isValid(): Boolean {
        return iterator.isValid
    }

    override fun key(): ByteArray {
        return iterator.key()
    }

    override fun next() {
        iterator.next()
    }

    override fun previous() {
        iterator.previous()
    }

    override fun seek(byteArray: ByteArray?) {
        iterator.seek(byteArray)
    }

    override fun seekToFirst() {
        iterator.seekToFirst()
    }

    override fun seekToLast() {
        iterator.seekToLast()
    }

    override fun value(): ByteArray {
        // Reads through the same snapshot as the iterator when one is in use.
        return if (useSnapShot) {
            levelDB.get(iterator.key(), snapshot)
        }else {
            levelDB.get(iterator.key())
        }
    }
}
