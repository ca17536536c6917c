/*
 * Stores a comment-related record as ten key-value entries. Each entry is exposed as a property
 * that loads its stored value on first read and keeps it in a matching _real field. Every setter
 * updates that cached field and marks its key's data entry as set. update then collects only the
 * marked entries into one map for the inherited update, while delete removes all ten keys whether
 * marked or not. Lists are held as JSON arrays of strings wrapped with KVMutableList.obtain under
 * this table name. Getters never check the set flag, so once a field is cached, later reads return
 * the cache and the store is not queried again.
 */
package com.tencent.calvaza.kvDomain.generate

import com.alibaba.fastjson.JSON
import com.github.hf.leveldb.util.SimpleWriteBatch
import com.tencent.calvaza.kvDomain.base.KVDomain
import com.tencent.calvaza.kvDomain.base.KVMutableList
import com.tencent.calvaza.kvdomain.annotation.KVDomainDelegate

/**
 * Left abstract; needLogin defaults to true and is passed unchanged to KVDomain.
 */
@KVDomainDelegate
abstract class KVCommentRelatedFactorDelegate(needLogin: Boolean = true) : KVDomain(needLogin) {
    /**
     * Each *KEY string picks its property's data entry through getData and is also the field name
     * given to KVMutableList.obtain, so the two uses must stay in step.
     */
    private val COMMENTSKEY = "comments"
    /**
     * Each *_real field is null until its property is first read or assigned, and null is the only
     * state that lets the getter fetch.
     */
    private var comments_real : MutableList<String>? = null
    private val HOTCOMMENTSKEY = "hotComments"
    private var hotComments_real : MutableList<String>? = null
    private val TOPCOMMENTSKEY = "topComments"
    private var topComments_real : MutableList<String>? = null
    private val DRAFTCOMMENTSKEY = "draftComments"
    private var draftComments_real : MutableList<String>? = null
    private val PARENTCOMMENT0KEY = "parentComment0"
    private var parentComment0_real : String? = null
    private val PARENTCOMMENT1KEY = "parentComment1"
    private var parentComment1_real : String? = null
    private val ELDESTSONCOMMENTKEY = "eldestSonComment"
    private var eldestSonComment_real : String? = null
    private val HASMOREKEY = "hasMore"
    private var hasMore_real : Boolean? = null
    private val COUNTKEY = "count"
    private var count_real : Int? = null
    private val DRAFTCOUNTKEY = "draftCount"
    private var draftCount_real : Int? = null
    //------------------comments---------------
    public var comments : MutableList<String>
        get() {
            // Loaded at most once: the raw JSON text is fetched under this key's full key, parsed
            // as a string array and wrapped.
            if (comments_real == null) {
                val rawValue = get(generateKey(getData(COMMENTSKEY).getKeyList()))
                // Absent raw text becomes an empty string before parsing, and a null parse result
                // falls back to a fresh empty list in the next step.
                val deserializeValue = JSON.parseArray(rawValue ?: "", String::class.java)
                comments_real = KVMutableList.obtain(getTableName(), COMMENTSKEY, getData(COMMENTSKEY), deserializeValue ?: mutableListOf<String>())
            }
            // The !! relies on KVMutableList.obtain having returned a non-null list on one of the
            // assignments above.
            return comments_real!!
        }
        set(value) {
            // Replaces the cached list with a new wrapper around the given list and flags the key,
            // so update writes it even if the old value was never read.
            comments_real = KVMutableList.obtain(getTableName(), COMMENTSKEY, getData(COMMENTSKEY), value)
            getData(COMMENTSKEY).set()
        }
    //------------------count---------------
    public var count : Int
        get() {
            // If nothing is stored, count_real stays null, so every read queries the store again
            // until a value turns up or is assigned.
            if (count_real == null) {
                count_real = get(generateKey(getData(COUNTKEY).getKeyList()), Int::class) as Int?
            }
            // Example: with nothing stored the read gives -1; after count = 5 reads give 5 and
            // update writes 5 under COUNTKEY.
            return count_real ?: -1
        }
        set(value) {
            count_real = value
            getData(COUNTKEY).set()
        }
    //------------------draftCount---------------
    public var draftCount : Int
        get() {
            if (draftCount_real == null) {
                draftCount_real = get(generateKey(getData(DRAFTCOUNTKEY).getKeyList()), Int::class) as Int?
            }
            // Falls back to 0 here, unlike count, which falls back to -1.
            return draftCount_real ?: 0
        }
        set(value) {
            draftCount_real = value
            getData(DRAFTCOUNTKEY).set()
        }
    //------------------draftComments---------------
    public var draftComments : MutableList<String>
        get() {
            // Same lazy load and empty-list fallback as comments, under DRAFTCOMMENTSKEY.
            if (draftComments_real == null) {
                val rawValue = get(generateKey(getData(DRAFTCOMMENTSKEY).getKeyList()))
                val deserializeValue = JSON.parseArray(rawValue ?: "", String::class.java)
                draftComments_real = KVMutableList.obtain(getTableName(), DRAFTCOMMENTSKEY, getData(DRAFTCOMMENTSKEY), deserializeValue ?: mutableListOf<String>())
            }
            return draftComments_real!!
        }
        set(value) {
            draftComments_real = KVMutableList.obtain(getTableName(), DRAFTCOMMENTSKEY, getData(DRAFTCOMMENTSKEY), value)
            getData(DRAFTCOMMENTSKEY).set()
        }
    //------------------hotComments---------------
    public var hotComments : MutableList<String>
        get() {
            if (hotComments_real == null) {
                val rawValue = get(generateKey(getData(HOTCOMMENTSKEY).getKeyList()))
                val deserializeValue = JSON.parseArray(rawValue ?: "", String::class.java)
                hotComments_real = KVMutableList.obtain(getTableName(), HOTCOMMENTSKEY, getData(HOTCOMMENTSKEY), deserializeValue ?: mutableListOf<String>())
            }
            return hotComments_real!!
        }
        set(value) {
            hotComments_real = KVMutableList.obtain(getTableName(), HOTCOMMENTSKEY, getData(HOTCOMMENTSKEY), value)
            getData(HOTCOMMENTSKEY).set()
        }
    //------------------topComments---------------
    public var topComments : MutableList<String>
        get() {
            if (topComments_real == null) {
                val rawValue = get(generateKey(getData(TOPCOMMENTSKEY).getKeyList()))
                val deserializeValue = JSON.parseArray(rawValue ?: "", String::class.java)
                topComments_real = KVMutableList.obtain(getTableName(), TOPCOMMENTSKEY, getData(TOPCOMMENTSKEY), deserializeValue ?: mutableListOf<String>())
            }
            return topComments_real!!
        }
        set(value) {
            topComments_real = KVMutableList.obtain(getTableName(), TOPCOMMENTSKEY, getData(TOPCOMMENTSKEY), value)
            getData(TOPCOMMENTSKEY).set()
        }
    //------------------eldestSonComment---------------
    public var eldestSonComment : String
        get() {
            if (eldestSonComment_real == null) {
                eldestSonComment_real = get(generateKey(getData(ELDESTSONCOMMENTKEY).getKeyList()), String::class) as String?
            }
            // An absent value reads as "" but is not cached, so an absent entry and an explicitly
            // stored empty string look the same to callers.
            return eldestSonComment_real ?: ""
        }
        set(value) {
            eldestSonComment_real = value
            getData(ELDESTSONCOMMENTKEY).set()
        }
    //------------------hasMore---------------
    public var hasMore : Boolean
        get() {
            if (hasMore_real == null) {
                hasMore_real = get(generateKey(getData(HASMOREKEY).getKeyList()), Boolean::class) as Boolean?
            }
            // An absent stored value reads as false and is fetched again on the next read.
            return hasMore_real ?: false
        }
        set(value) {
            hasMore_real = value
            getData(HASMOREKEY).set()
        }
    //------------------parentComment0------------------------
    public var parentComment0 : String
        get() {
            if (parentComment0_real == null) {
                parentComment0_real = get(generateKey(getData(PARENTCOMMENT0KEY).getKeyList()), String::class) as String?
            }
            return parentComment0_real ?: ""
        }
        set(value) {
            parentComment0_real = value
            getData(PARENTCOMMENT0KEY).set()
        }
    //------------------parentComment1------------------------
    public var parentComment1 : String
        get() {
            if (parentComment1_real == null) {
                parentComment1_real = get(generateKey(getData(PARENTCOMMENT1KEY).getKeyList()), String::class) as String?
            }
            return parentComment1_real ?: ""
        }
        set(value) {
            parentComment1_real = value
            getData(PARENTCOMMENT1KEY).set()
        }
    /**
     * Builds the full key of every property, set or not, and deletes them all in one call with the
     * given batch, which may be null. The _real caches and set flags are left as they are.
     */
    protected override fun delete(inputBatch: SimpleWriteBatch?): Boolean {
        val kvList = mutableListOf<String>()
        kvList.add(generateKey(getData(COMMENTSKEY).getKeyList()))
        kvList.add(generateKey(getData(HOTCOMMENTSKEY).getKeyList()))
        kvList.add(generateKey(getData(TOPCOMMENTSKEY).getKeyList()))
        kvList.add(generateKey(getData(DRAFTCOMMENTSKEY).getKeyList()))
        kvList.add(generateKey(getData(PARENTCOMMENT0KEY).getKeyList()))
        kvList.add(generateKey(getData(PARENTCOMMENT1KEY).getKeyList()))
        kvList.add(generateKey(getData(ELDESTSONCOMMENTKEY).getKeyList()))
        kvList.add(generateKey(getData(HASMOREKEY).getKeyList()))
        kvList.add(generateKey(getData(COUNTKEY).getKeyList()))
        kvList.add(generateKey(getData(DRAFTCOUNTKEY).getKeyList()))
        return delete(kvList,inputBatch)
    }
    /**
     * Adds only flagged properties, mapping each full key to its cached _real value, with lists
     * passed as their KVMutableList wrappers. The map and batch then go to the inherited update,
     * and unflagged properties are left out even if they were loaded.
     */
    protected override fun update(inputBatch: SimpleWriteBatch?): Boolean {
        val kvMap = mutableMapOf<String,Any?>()
        if (getData(COMMENTSKEY).isSet()) {
            // Reads comments_real directly instead of the getter, so building the map never
            // triggers a store fetch.
            kvMap[generateKey(getData(COMMENTSKEY).getKeyList())] = comments_real
        }
        if (getData(HOTCOMMENTSKEY).isSet()) {
            kvMap[generateKey(getData(HOTCOMMENTSKEY).getKeyList())] = hotComments_real
        }
        if (getData(TOPCOMMENTSKEY).isSet()) {
            kvMap[generateKey(getData(TOPCOMMENTSKEY).getKeyList())] = topComments_real
        }
        if (getData(DRAFTCOMMENTSKEY).isSet()) {
            kvMap[generateKey(getData(DRAFTCOMMENTSKEY).getKeyList())] = draftComments_real
        }
        if (getData(PARENTCOMMENT0KEY).isSet()) {
            kvMap[generateKey(getData(PARENTCOMMENT0KEY).getKeyList())] = parentComment0_real
        }
        if (getData(PARENTCOMMENT1KEY).isSet()) {
            kvMap[generateKey(getData(PARENTCOMMENT1KEY).getKeyList())] = parentComment1_real
        }
        if (getData(ELDESTSONCOMMENTKEY).isSet()) {
            kvMap[generateKey(getData(ELDESTSONCOMMENTKEY).getKeyList())] = eldestSonComment_real
        }
        if (getData(HASMOREKEY).isSet()) {
            kvMap[generateKey(getData(HASMOREKEY).getKeyList())] = hasMore_real
        }
        if (getData(COUNTKEY).isSet()) {
            kvMap[generateKey(getData(COUNTKEY).getKeyList())] = count_real
        }
        if (getData(DRAFTCOUNTKEY).isSet()) {
            kvMap[generateKey(getData(DRAFTCOUNTKEY).getKeyList())] = draftCount_real
        }
        return update(kvMap,inputBatch)
    }
    /**
     * Table name given to every KVMutableList.obtain call in this class.
     */
    override fun getTableName(): String {
        return "CommentRelatedFactor"
    }
}
