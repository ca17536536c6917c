/*
 * Keeps seven stored fields of a review record in memory: six string lists kept as JSON arrays and
 * one nullable channel id. Each list getter parses the stored text once, uses an empty ArrayList
 * when parsing yields null, and caches a KVMutableList built from the table name, field name and
 * data entry. List setters wrap the caller's list the same way, so both paths cache the same
 * wrapper type, and then mark the entry set. update sends only marked entries to the base update,
 * and delete removes all seven keys. The lists and channelId are independent keys, so changing one
 * never touches another.
 */
package com.tencent.calvaza.kvDomain.generate

import com.alibaba.fastjson.JSON
import com.github.hf.leveldb.util.SimpleWriteBatch
import com.tencent.calvaza.kvDomain.base.KVDomain
import com.tencent.calvaza.kvDomain.base.KVMutableList
import com.tencent.calvaza.kvdomain.annotation.KVDomainDelegate

@KVDomainDelegate
abstract class KVReviewRelatedFactorDelegate(
        needLogin: Boolean = true
) : KVDomain(needLogin) {

    /**
     * Name used to look up this field's data entry; it is also passed to KVMutableList.obtain.
     */
    private val LIKESKEY = "likes"
    /**
     * Null means "not loaded yet"; once the getter runs, this holds a wrapper even when nothing
     * was stored.
     */
    private var likes_real: MutableList<String>? = null
    // List values are read from stored JSON once and wrapped in a tracked mutable list.
    var likes: MutableList<String>
        get() {
            if (likes_real == null) {
                // Calls get without a class argument and receives the raw stored text, which is
                // parsed below.
                val s = get(generateKey(getData(LIKESKEY).keyList))
                // Null text is replaced by "" before parsing, and a null parse result becomes a
                // new empty ArrayList, so a missing key yields an empty list rather than null.
                val list = JSON.parseArray(s ?: "", String::class.java) ?: ArrayList()
                likes_real = KVMutableList.obtain(tableName, LIKESKEY, getData(LIKESKEY), list)
            }
            // The branch above assigns the cache before this dereference.
            return likes_real!!
        }
        set(value) {
            // Wraps the caller's list rather than keeping it bare, so later edits go through the
            // same wrapper type as a loaded list.
            likes_real = KVMutableList.obtain(tableName, LIKESKEY, getData(LIKESKEY), value)
            getData(LIKESKEY).set()
        }
    private val LIKESFORLISTKEY = "likesForList"
    private var likesForList_real: MutableList<String>? = null
    /**
     * Separate key from likes; reading or setting one has no effect on the other's cache or mark.
     */
    var likesForList: MutableList<String>
        get() {
            if (likesForList_real == null) {
                val s = get(generateKey(getData(LIKESFORLISTKEY).keyList))
                val list = JSON.parseArray(s ?: "", String::class.java) ?: ArrayList()
                likesForList_real = KVMutableList.obtain(tableName, LIKESFORLISTKEY, getData(LIKESFORLISTKEY), list)
            }
            return likesForList_real!!
        }
        set(value) {
            likesForList_real = KVMutableList.obtain(tableName, LIKESFORLISTKEY, getData(LIKESFORLISTKEY), value)
            getData(LIKESFORLISTKEY).set()
        }
    private val REPOSTBYKEY = "repostBy"
    private var repostBy_real: MutableList<String>? = null
    var repostBy: MutableList<String>
        get() {
            if (repostBy_real == null) {
                val s = get(generateKey(getData(REPOSTBYKEY).keyList))
                val list = JSON.parseArray(s ?: "", String::class.java) ?: ArrayList()
                repostBy_real = KVMutableList.obtain(tableName, REPOSTBYKEY, getData(REPOSTBYKEY), list)
            }
            return repostBy_real!!
        }
        set(value) {
            repostBy_real = KVMutableList.obtain(tableName, REPOSTBYKEY, getData(REPOSTBYKEY), value)
            getData(REPOSTBYKEY).set()
        }
    private val REPOSTBYFORLISTKEY = "repostByForList"
    private var repostByForList_real: MutableList<String>? = null
    var repostByForList: MutableList<String>
        get() {
            if (repostByForList_real == null) {
                val s = get(generateKey(getData(REPOSTBYFORLISTKEY).keyList))
                val list = JSON.parseArray(s ?: "", String::class.java) ?: ArrayList()
                repostByForList_real = KVMutableList.obtain(tableName, REPOSTBYFORLISTKEY, getData(REPOSTBYFORLISTKEY), list)
            }
            return repostByForList_real!!
        }
        set(value) {
            repostByForList_real = KVMutableList.obtain(tableName, REPOSTBYFORLISTKEY, getData(REPOSTBYFORLISTKEY), value)
            getData(REPOSTBYFORLISTKEY).set()
        }
    private val COMMENTSKEY = "comments"
    private var comments_real: MutableList<String>? = null
    var comments: MutableList<String>
        get() {
            if (comments_real == null) {
                val s = get(generateKey(getData(COMMENTSKEY).keyList))
                val list = JSON.parseArray(s ?: "", String::class.java) ?: ArrayList()
                comments_real = KVMutableList.obtain(tableName, COMMENTSKEY, getData(COMMENTSKEY), list)
            }
            return comments_real!!
        }
        set(value) {
            comments_real = KVMutableList.obtain(tableName, COMMENTSKEY, getData(COMMENTSKEY), value)
            getData(COMMENTSKEY).set()
        }
    private val COMMENTSFORLISTKEY = "commentsForList"
    private var commentsForList_real: MutableList<String>? = null
    var commentsForList: MutableList<String>
        get() {
            if (commentsForList_real == null) {
                val s = get(generateKey(getData(COMMENTSFORLISTKEY).keyList))
                val list = JSON.parseArray(s ?: "", String::class.java) ?: ArrayList()
                commentsForList_real = KVMutableList.obtain(tableName, COMMENTSFORLISTKEY, getData(COMMENTSFORLISTKEY), list)
            }
            return commentsForList_real!!
        }
        set(value) {
            commentsForList_real = KVMutableList.obtain(tableName, COMMENTSFORLISTKEY, getData(COMMENTSFORLISTKEY), value)
            getData(COMMENTSFORLISTKEY).set()
        }
    private val CHANNELIDKEY = "channelId"
    /**
     * A nullable Int follows the string pattern: once set, even to null, the getter stops reading
     * from storage.
     */
    var channelId: Int? = null
        get() {
            if (field == null && !getData(CHANNELIDKEY).isSet) {
                // A stored null leaves the field null and unmarked, so later reads query storage
                // again.
                field = get(generateKey(getData(CHANNELIDKEY).keyList), Int::class) as Int?
            }
            return field
        }
        set(value) {
            field = value
            getData(CHANNELIDKEY).set()
        }
    override fun getTableName(): String = "ReviewRelatedFactor"

    /**
     * Writes a list only if its entry is marked set at this moment. A loaded list edited in place
     * is included only when that entry has been marked.
     */
    public override fun update(inputBatch: SimpleWriteBatch?): Boolean {
        val kvMap = linkedMapOf<String, Any?>()
        if (getData(LIKESKEY).isSet) {
            // Passes the list object itself, not JSON text, to the base update.
            kvMap[generateKey(getData(LIKESKEY).keyList)] = likes_real
        }

        if (getData(LIKESFORLISTKEY).isSet) {
            kvMap[generateKey(getData(LIKESFORLISTKEY).keyList)] = likesForList_real
        }

        if (getData(REPOSTBYKEY).isSet) {
            kvMap[generateKey(getData(REPOSTBYKEY).keyList)] = repostBy_real
        }

        if (getData(REPOSTBYFORLISTKEY).isSet) {
            kvMap[generateKey(getData(REPOSTBYFORLISTKEY).keyList)] = repostByForList_real
        }

        if (getData(COMMENTSKEY).isSet) {
            kvMap[generateKey(getData(COMMENTSKEY).keyList)] = comments_real
        }

        if (getData(COMMENTSFORLISTKEY).isSet) {
            kvMap[generateKey(getData(COMMENTSFORLISTKEY).keyList)] = commentsForList_real
        }

        if (getData(CHANNELIDKEY).isSet) {
            // Read through the getter, but isSet is true here, so no storage query happens.
            kvMap[generateKey(getData(CHANNELIDKEY).keyList)] = channelId
        }

        return update(kvMap, inputBatch)
    }

    /**
     * Deletes all seven keys regardless of marks. Cached lists and channelId stay in memory, so
     * getters keep returning the old values afterwards.
     */
    override fun delete(inputBatch: SimpleWriteBatch?): Boolean {
        val deleteKeys = mutableListOf<String>()
        deleteKeys.add(generateKey(getData(LIKESKEY).keyList))
        deleteKeys.add(generateKey(getData(LIKESFORLISTKEY).keyList))
        deleteKeys.add(generateKey(getData(REPOSTBYKEY).keyList))
        deleteKeys.add(generateKey(getData(REPOSTBYFORLISTKEY).keyList))
        deleteKeys.add(generateKey(getData(COMMENTSKEY).keyList))
        deleteKeys.add(generateKey(getData(COMMENTSFORLISTKEY).keyList))
        deleteKeys.add(generateKey(getData(CHANNELIDKEY).keyList))
        return delete(deleteKeys, inputBatch)
    }
}
