/*
 * Keeps a domain's records in a per-table LevelDB from DBHolder, keyed by strings, with values
 * stored as raw strings or fastjson text. The protected get, putOrUpdate, update and delete
 * helpers drop blank keys and pass the work to private safe* methods. Those methods stage each
 * change in a SimpleWriteBatch (the caller's or a new one), write it, and report exceptions as
 * false. Subclasses supply the table name and common keys, and getData caches one KVDomainData per
 * key in dataList. The companion lets several calls share one batch, which is written again after
 * the block.
 */
package com.tencent.calvaza.model.kvDomain

import android.util.Log
import com.alibaba.fastjson.JSON
import com.github.hf.leveldb.Iterator
import com.github.hf.leveldb.LevelDB
import com.github.hf.leveldb.util.SimpleWriteBatch
import com.tencent.calvaza.util.WRLog
import kotlin.reflect.KClass

@Suppress("unused")
abstract class KVDomain : GenerateKeyAction {
    /**
     * Filled by getData with one entry per key; no code in this class removes entries.
     */
    val dataList: HashMap<String, KVDomainData> = HashMap()

    /** Function form of dataList for subclasses that call getDataList(). */
    @JvmName("dataListOf")
    fun getDataList(): HashMap<String, KVDomainData> = dataList

    abstract fun getTableName(): String

    /**
     * Property form of getTableName() for Kotlin readers; subclasses override getTableName().
     */
    @get:JvmName("tableNameValue")
    val tableName: String
        get() = getTableName()
    /**
     * Opened lazily, so the abstract tableName is first read on the first database access and not
     * while the object is being built.
     */
    private val levelDB: LevelDB by lazy { DBHolder.of(tableName) }

    private fun safePutString(key: String, value: String, batch: SimpleWriteBatch? = null): Boolean {
        return safePutStrings(listOf(key), listOf(value), batch)
    }

    /**
     * Values are stored as given, with no JSON encoding. Keys and values are paired by index, so a
     * values list shorter than keys throws inside the try and the method returns false.
     */
    private fun safePutStrings(keys: List<String>, values: List<String>, batch: SimpleWriteBatch? = null): Boolean {
        return try {
            val liveBatch = batch ?: SimpleWriteBatch(levelDB)
            keys.forEachIndexed { index, key ->
                liveBatch.put(key.toByteArray(), values[index].toByteArray())
            }
            // A caller's batch is also written here, so its staged changes reach the database now
            // and not only at releaseBatch.
            if (batch != null) {
                batch.write()
            } else {
                liveBatch.write()
            }
            true
        } catch (e: Exception) {
            false
        }
    }

    private fun <T> safePut(key: String, value: T, batch: SimpleWriteBatch? = null): Boolean {
        return safePut(listOf(key), listOf(value), batch)
    }

    private fun <T> safePut(keys: List<String>, values: List<T>, batch: SimpleWriteBatch? = null): Boolean {
        return try {
            val liveBatch = batch ?: SimpleWriteBatch(levelDB)
            keys.forEachIndexed { index, key ->
                val value = values[index]
                // Strings are stored unquoted, so get(key) returns them exactly as stored; any
                // other value becomes fastjson text, for example a list of 1 and 2 becomes [1,2].
                val json = if (value is String) {
                    value
                } else {
                    JSON.toJSONString(value)
                }
                liveBatch.put(key.toByteArray(), json.toByteArray())
            }
            if (batch != null) {
                batch.write()
            } else {
                liveBatch.write()
            }
            true
        } catch (e: Exception) {
            false
        }
    }

    private fun safeDelete(key: String, batch: SimpleWriteBatch? = null): Boolean {
        return safeDelete(listOf(key), batch)
    }

    private fun safeDelete(keys: List<String>, batch: SimpleWriteBatch? = null): Boolean {
        return try {
            val liveBatch = batch ?: SimpleWriteBatch(levelDB)
            keys.forEach {
                liveBatch.del(it.toByteArray())
            }
            if (batch != null) {
                batch.write()
            } else {
                liveBatch.write()
            }
            true
        } catch (e: Exception) {
            false
        }
    }

    /**
     * Null when the key is absent or the read failed; fastjson parse errors are not caught here
     * and reach the caller.
     */
    private fun <T : Any> safeGet(key: String, kClazz: KClass<T>): T? {
        return safeGet(key)?.let {
            JSON.parseObject(it, kClazz.java)
        }
    }

    private fun safeGet(key: String): ByteArray? {
        return try {
            levelDB[key.toByteArray()]
        } catch (e: Exception) {
            // The error is logged and null is returned, so a failed read looks the same as a
            // missing key.
            WRLog.log(Log.ERROR, TAG, "safeGet failed", e)
            null
        }
    }

    protected fun <T : Any> get(key: String, kClazz: KClass<T>): T? {
        return safeGet(key, kClazz)
    }

    protected fun get(key: String): String? {
        return safeGet(key)?.let {
            // Kotlin decodes these bytes as UTF-8, the same charset toByteArray() used when
            // writing.
            String(it)
        }
    }

    protected fun delete(key: String, batch: SimpleWriteBatch? = null): Boolean {
        // A blank key counts as success, and nothing is deleted.
        if (key.isBlank()) return true
        return delete(listOf(key), batch)
    }

    protected fun delete(keys: List<String>, batch: SimpleWriteBatch? = null): Boolean {
        val mKeys = keys.filter {
            it.isNotBlank()
        }
        // An empty or all-blank list returns true without touching the batch.
        if (mKeys.isEmpty()) return true
        return safeDelete(mKeys, batch)
    }

    protected fun <T : Any> putOrUpdate(key: String, value: T, batch: SimpleWriteBatch? = null): Boolean {
        return safePut(key, value, batch)
    }

    protected fun <T : Any> putOrUpdate(values: List<T>, batch: SimpleWriteBatch? = null,
                                        keyBuilder: (index: Int, value: T) -> List<Any>): Boolean {
        // The copy keeps the caller's later edits from shifting indexes out of line with mKeys.
        val mValues: List<T> = values.toList()
        val mKeys = mValues.mapIndexed { index, value ->
            generateKey(keyBuilder.invoke(index, value))
        }.filter {
            it.isNotBlank()
        }
        // Blank generated keys are dropped, so the counts differ and nothing is written: three
        // values with one blank key give 2 keys against 3 values, which returns false.
        if (mKeys.size != mValues.size) {
            return false
        }
        return safePut(mKeys, mValues, batch)
    }

    protected fun <T : Any> update(key: String, value: T, batch: SimpleWriteBatch? = null): Boolean {
        // Reads the stored text first, so a value whose JSON equals it is not rewritten; storing
        // {"id":1} over {"id":1} returns true without a put.
        val oldValue = get(key)
        if (oldValue.isNullOrEmpty()) {
            // A missing or empty entry goes through safePut, which stores a String value raw
            // instead of as JSON.
            return safePut(key, value, batch)
        }
        val newValueStr = JSON.toJSONString(value)
        if (newValueStr == oldValue) return true
        return safePutString(key, newValueStr, batch)
    }

    protected fun <T> update(values: List<T>, batch: SimpleWriteBatch? = null,
                                   keyBuilder: (index: Int, value: T) -> List<Any>): Boolean {
        val mValues: List<T> = values.toList()
        val mKeys = mValues.mapIndexed { index, value ->
            generateKey(keyBuilder.invoke(index, value))
        }.filter {
            it.isNotBlank()
        }
        if (mKeys.size != mValues.size) {
            return false
        }

        // Absent keys map to an empty string, so those values are always written.
        val oldValues = mKeys.map { get(it) ?: "" }

        val newValues = mutableListOf<String>()
        val newKeys = mutableListOf<String>()

        oldValues.forEachIndexed { index, oldValue ->
            if (oldValue.isEmpty()) {
                newValues.add(JSON.toJSONString(mValues[index]))
                newKeys.add(mKeys[index])
            } else {
                val newValue = JSON.toJSONString(mValues[index])
                if (newValue != oldValue) {
                    newValues.add(newValue)
                    newKeys.add(mKeys[index])
                }
            }
        }

        // When every value is unchanged, both lists are empty; the empty batch is still written
        // and true is returned.
        return safePutStrings(newKeys, newValues, batch)
    }

    /**
     * 按 key 获取对应的 KVDomainData，不存在时创建并缓存，其 keyList 由 key 和公共 key 组成
     */
    protected fun getData(key: String): KVDomainData {
        // keyList holds the key first, then the common keys. getCommonKeyList is read only when an
        // entry is created, so a later change to it does not reach cached entries.
        return dataList[key] ?: KVDomainData().also {
            it.keyList.add(key)
            it.keyList.addAll(getCommonKeyList())
            dataList[key] = it
        }
    }

    fun snapshotIterator(fromFirst: Boolean = false): Iterator {
        return SnapshotIterator(levelDB, fromFirst)
    }

    fun toHashMap(): HashMap<String, String> {
        // use closes the iterator even if copying fails. Any Throwable during the scan is
        // swallowed, and the entries read so far are returned.
        return snapshotIterator().use { iterator ->
            val hashMap = HashMap<String, String>()
            try {
                iterator.seekToFirst() // jump to first
                while (iterator.isValid) { // check if is valid
                    keyValue(iterator).apply {
                        hashMap[first] = second
                    }
                    iterator.next() // pointer step to next
                }
            } catch (e: Throwable) {
            }
            hashMap
        }
    }

    fun clearDB(): Boolean {
        // All keys are collected and the iterator is closed before deleting. The deletes then go
        // into one new batch, which delete writes itself. An empty table returns true.
        val list = snapshotIterator().use {
            val keys = mutableListOf<String>()
            try {
                it.seekToFirst()
                while (it.isValid) {
                    keys.add(keyValue(it).first)
                    it.next()
                }
            } catch (e: Throwable) {
            }
            keys
        }
        val batch = SimpleWriteBatch(levelDB)
        return delete(list, batch)
    }

    /**
     * 需要被当前的KVDomain添加后面的key
     */
    protected abstract fun getCommonKeyList(): List<Any>

    abstract fun update(batch: SimpleWriteBatch? = null): Boolean

    abstract fun delete(batch: SimpleWriteBatch? = null): Boolean

    companion object {
        private val TAG = KVDomain::class.java.simpleName

        /**
         * The batch is bound to this domain's table; nothing it holds is stored until a helper
         * given the batch, or releaseBatch, writes it.
         */
        fun obtainBatch(domain: KVDomain): SimpleWriteBatch {
            return SimpleWriteBatch(domain.levelDB)
        }

        /**
         * A write failure returns false instead of throwing.
         */
        fun releaseBatch(batch: SimpleWriteBatch): Boolean {
            return try {
                batch.write()
                true
            } catch (e: Exception) {
                false
            }
        }

        /**
         * The result of releaseBatch is discarded. If block throws, releaseBatch is never reached
         * and the exception propagates.
         */
        inline fun <reified T : KVDomain> use(domain: T, block: (self: T, batch: SimpleWriteBatch) -> Unit) {
            val batch = obtainBatch(domain)
            block(domain, batch)
            releaseBatch(batch)
        }

        /**
         * Any Throwable from the block or the write is swallowed, so the caller gets no sign that
         * anything failed.
         */
        inline fun <reified T : KVDomain> safeUse(domain: T, block: (self: T, batch: SimpleWriteBatch) -> Unit) {
            try {
                use(domain, block)
            } catch (e: Throwable) {
            }
        }
    }
}
