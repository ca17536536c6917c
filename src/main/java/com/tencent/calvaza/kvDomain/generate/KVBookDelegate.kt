/*
 * Stores per-book reading values as separate key-value entries in the "KVBook" table, with a
 * lazily loaded cache field behind each public property. A getter reads the store only while its
 * cache field is null. A setter fills the cache and calls set() on that field's getData handle.
 * update(batch) later gathers just the fields whose handle reports isSet() into one ordered map
 * and passes it to the base update. delete(batch) passes the base delete the full key of every
 * field.
 */
package com.tencent.calvaza.kvDomain.generate

import com.github.hf.leveldb.util.SimpleWriteBatch
import com.tencent.calvaza.kvDomain.base.KVDomain
import com.tencent.calvaza.kvDomain.customize.progress.BookProgressInfo
import com.tencent.calvaza.kvdomain.annotation.KVDomainDelegate

@KVDomainDelegate
@Suppress("UNCHECKED_CAST")
abstract class KVBookDelegate(needLogin: Boolean = true) : KVDomain(needLogin) {
    private val CHAPTERSIZEKEY  = "chapterSize"

    /**
     * Collects the generated key of all seven fields, whether or not they were ever loaded or set,
     * and passes them with the optional batch to the base delete; its Boolean result is returned
     * unchanged.
     */
    protected override fun delete(inputBatch: SimpleWriteBatch?): Boolean {
        var keyList = ArrayList<String>()
        with(keyList) {
            add(generateKey(getData(CHAPTERSIZEKEY).getKeyList()))
            add(generateKey(getData(INTENPROGRESSKEY).getKeyList()))
            add(generateKey(getData(CURRENTPROGRESSKEY).getKeyList()))
            add(generateKey(getData(TRANSLATEBOOKMARKRESETKEY).getKeyList()))
            add(generateKey(getData(TRANSLATEMYREVIEWRESETKEY).getKeyList()))
            add(generateKey(getData(TRANSLATEFRIENDREVIEWRESETKEY).getKeyList()))
            add(generateKey(getData(TRANSLATEBESTMARKRESETKEY).getKeyList()))
        }
        return delete(keyList, inputBatch)
    }


    /**
     * Cache for chapterSize; null means not yet loaded. When the store has nothing under the key,
     * the cast gives null and the cache stays null, so every later read goes to the store again
     * and returns 0.
     */
    private var chapterSize_real: Int? = null
    var chapterSize: Int
        get() {
            if(chapterSize_real == null){
                chapterSize_real = get(generateKey(getData(CHAPTERSIZEKEY).getKeyList()), Int::class) as Int?
            }
            return chapterSize_real?:0
        }
        set(value) {
            // The setter only updates the cache and calls set() on the handle; nothing reaches the
            // store until update, which includes a field only when its handle's isSet() is true.
            chapterSize_real = value
            getData(CHAPTERSIZEKEY).set()
        }

    private val INTENPROGRESSKEY  = "intenProgress"
    private var intenProgress_real: BookProgressInfo? = null
    var intenProgress: BookProgressInfo?
        get() {
            if(intenProgress_real == null){
                // Unlike the other getters, this one skips the store when the handle is already
                // set. A null assigned through the setter therefore stays null rather than being
                // reloaded, and with nothing set and nothing stored it returns null.
                intenProgress_real = if(!getData(INTENPROGRESSKEY).isSet()) {
                    get(generateKey(getData(INTENPROGRESSKEY).getKeyList()), BookProgressInfo::class) as BookProgressInfo?
                }else{
                    null
                }
            }
            return intenProgress_real
        }
        set(value)  {
            intenProgress_real = value
            getData(INTENPROGRESSKEY).set()
        }

    private val CURRENTPROGRESSKEY  = "currentProgress"
    private var currentProgress_real: Int? = null
    var currentProgress: Int
        get() {
            if(currentProgress_real == null){
                currentProgress_real = get(generateKey(getData(CURRENTPROGRESSKEY).getKeyList()), Int::class) as Int?
            }
            return currentProgress_real?:0
        }
        set(value) {
            currentProgress_real = value
            getData(CURRENTPROGRESSKEY).set()
        }

    private val TRANSLATEBOOKMARKRESETKEY  = "translateBookmarkReset"
    private var translateBookmarkReset_real: Boolean? = null
    var translateBookmarkReset: Boolean
        get() {
            if(translateBookmarkReset_real == null){
                translateBookmarkReset_real = get(generateKey(getData(TRANSLATEBOOKMARKRESETKEY).getKeyList()), Boolean::class) as Boolean?
            }
            // The flags default to false when nothing is stored. A false read from the store is
            // non-null and is cached after the first read, while an absent entry is looked up
            // again on each access.
            return translateBookmarkReset_real?:false
        }
        set(value) {
            translateBookmarkReset_real = value
            getData(TRANSLATEBOOKMARKRESETKEY).set()
        }

    private val TRANSLATEMYREVIEWRESETKEY  = "translateMyReviewReset"
    private var translateMyReviewReset_real: Boolean? = null
    var translateMyReviewReset: Boolean
        get() {
            if(translateMyReviewReset_real == null){
                translateMyReviewReset_real = get(generateKey(getData(TRANSLATEMYREVIEWRESETKEY).getKeyList()), Boolean::class) as Boolean?
            }
            return translateMyReviewReset_real?:false
        }
        set(value) {
            translateMyReviewReset_real = value
            getData(TRANSLATEMYREVIEWRESETKEY).set()
        }

    private val TRANSLATEFRIENDREVIEWRESETKEY  = "translateFriendReviewReset"
    private var translateFriendReviewReset_real: Boolean? = null
    var translateFriendReviewReset: Boolean
        get() {
            if(translateFriendReviewReset_real == null){
                translateFriendReviewReset_real = get(generateKey(getData(TRANSLATEFRIENDREVIEWRESETKEY).getKeyList()), Boolean::class) as Boolean?
            }
            return translateFriendReviewReset_real?:false
        }
        set(value) {
            translateFriendReviewReset_real = value
            getData(TRANSLATEFRIENDREVIEWRESETKEY).set()
        }

    private val TRANSLATEBESTMARKRESETKEY  = "translateBestMarkReset"
    private var translateBestMarkReset_real: Boolean? = null
    var translateBestMarkReset: Boolean
        get() {
            if(translateBestMarkReset_real == null){
                translateBestMarkReset_real = get(generateKey(getData(TRANSLATEBESTMARKRESETKEY).getKeyList()), Boolean::class) as Boolean?
            }
            return translateBestMarkReset_real?:false
        }
        set(value) {
            translateBestMarkReset_real = value
            getData(TRANSLATEBESTMARKRESETKEY).set()
        }

    protected override fun update(inputBatch: SimpleWriteBatch?): Boolean {
        // A linked map keeps fields in the order of the checks below. Only fields whose handle is
        // set go in, carrying the cached value, which may be null for intenProgress. If no field
        // is set, the empty map is still passed to the base update.
        var map = linkedMapOf<String,Any?>()
        if(getData(CHAPTERSIZEKEY).isSet()){
            map[generateKey(getData(CHAPTERSIZEKEY).getKeyList())] = chapterSize_real
        }
        if(getData(INTENPROGRESSKEY).isSet()){
            map[generateKey(getData(INTENPROGRESSKEY).getKeyList())] = intenProgress_real
        }
        if(getData(CURRENTPROGRESSKEY).isSet()){
            map[generateKey(getData(CURRENTPROGRESSKEY).getKeyList())] = currentProgress_real
        }
        if(getData(TRANSLATEBOOKMARKRESETKEY).isSet()){
            map[generateKey(getData(TRANSLATEBOOKMARKRESETKEY).getKeyList())] = translateBookmarkReset_real
        }
        if(getData(TRANSLATEMYREVIEWRESETKEY).isSet()){
            map[generateKey(getData(TRANSLATEMYREVIEWRESETKEY).getKeyList())] = translateMyReviewReset_real
        }
        if(getData(TRANSLATEFRIENDREVIEWRESETKEY).isSet()){
            map[generateKey(getData(TRANSLATEFRIENDREVIEWRESETKEY).getKeyList())] = translateFriendReviewReset_real
        }
        if(getData(TRANSLATEBESTMARKRESETKEY).isSet()){
            map[generateKey(getData(TRANSLATEBESTMARKRESETKEY).getKeyList())] = translateBestMarkReset_real
        }
        return update(map, inputBatch)
    }
    /**
     * Names the table these entries belong to; each delegate here returns its own distinct name.
     */
    override fun getTableName(): String = "KVBook"
}
