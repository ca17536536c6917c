/*
 * Persists the last-read progress of one comic, keyed by its bookId, in the Comic table.
 * getLastRead caches what it reads, and setLastRead marks the field. update writes only a marked
 * field, while delete removes it.
 */
package com.tencent.calvaza.model.kvDomain

import com.github.hf.leveldb.util.SimpleWriteBatch
import com.tencent.calvaza.book.domain.BookProgressInfo

class KVComic(private val bookId: String) : KVDomain() {
    private var lastReadCache: BookProgressInfo? = null
    override fun getTableName(): String {
        return "Comic"
    }

    override fun getCommonKeyList(): List<Any> {
        return listOf(bookId)
    }

    fun getLastRead(): BookProgressInfo {
        if (lastReadCache == null) {
            lastReadCache = get(generateKey(getData("lastRead").keyList), BookProgressInfo::class)
        }
        // With nothing stored, a fresh BookProgressInfo is returned each time and is not cached.
        return lastReadCache ?: BookProgressInfo()
    }

    fun setLastRead(value: BookProgressInfo) {
        lastReadCache = value
        getData("lastRead").set()
    }

    override fun update(writeBatch: SimpleWriteBatch?): Boolean {
        val list: MutableList<Any> = ArrayList()
        if (getData("lastRead").isSet) {
            list.add(getLastRead())
        }
        return update(list, writeBatch) { _, value -> dataList[getFiledName(value)]?.keyList ?: ArrayList() }
    }

    override fun delete(writeBatch: SimpleWriteBatch?): Boolean {
        val list: MutableList<String> = ArrayList()
        list.add(generateKey(getData("lastRead").keyList))
        return delete(list, writeBatch)
    }

    fun getFiledName(o: Any): String {
        // The match is by identity: update passes getLastRead's result, which is lastReadCache
        // itself once set, so any other object throws.
        if (o === lastReadCache) {
            return LAST_READ
        }
        throw RuntimeException("illegal value")
    }

    companion object {
        const val LAST_READ = "lastRead"
    }
}
