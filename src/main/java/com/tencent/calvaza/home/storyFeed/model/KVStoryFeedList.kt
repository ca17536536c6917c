/*
 * Stores a story feed as an ordered, duplicate-free list of review ids plus several scalar cursor
 * values in a key-value domain. Reads are lazy: each getter loads its value from storage on first
 * use and caches it in a field. Each setter and list mutation marks its field through
 * getData(name).set(), and update later writes only the marked fields. Review ids live in both a
 * list that keeps order and a set for fast membership checks, and every mutation keeps the two in
 * step.
 */
package com.tencent.calvaza.home.storyFeed.model

import com.github.hf.leveldb.util.SimpleWriteBatch
import com.tencent.calvaza.model.kvDomain.KVDomain
import com.tencent.calvaza.review.model.ReviewWithExtra

class KVStoryFeedList(private val isVideo: Boolean): KVDomain() {

    override fun getCommonKeyList(): List<Any> = listOf("StoryFeedList")

    /**
     * Video feeds use a separate table, so both feeds can exist at the same time.
     */
    override fun getTableName(): String = "StoryFeedList" + if (isVideo) "_KKLike" else ""

    /**
     * These two collections must always hold the same ids; the list gives feed order and the set
     * answers membership checks.
     */
    private var reviewIdList = arrayListOf<String>()
    private var reviewIdSet = LinkedHashSet<String>()

    /**
     * Once true, stored ids are never reloaded, so changes held in memory are not overwritten.
     */
    private var isReviewIdAcquired: Boolean = false
    private var sid: Long? = null
    private var kkOffset: Long? = null
    private var kkSearchId: String? = null
    private var kkSetTimestamp: Long? = null
    private var kkExpand: String? = null
    private var lastReadReviewId: String? = null

    fun setSid(sid: Long) {
        this.sid = sid
        getData("sid").set()
    }

    /**
     * A stored null, or a value that was never written, reads as 0 here but is cached as null, so
     * storage is queried again on the next call.
     */
    fun getSid(): Long {
        if (this.sid == null){
            this.sid = get(generateKey(getData("sid").keyList), Long::class)
        }
        return this.sid ?: 0
    }

    fun setKkSearchId(kkSearchId: String) {
        this.kkSearchId = kkSearchId
        getData("kkSearchId").set()
    }

    fun getKkSearchId(): String {
        if (this.kkSearchId == null){
            this.kkSearchId = get(generateKey(getData("kkSearchId").keyList), String::class)
        }
        return this.kkSearchId ?: ""
    }

    fun setKkOffset(kkOffset: Long) {
        this.kkOffset = kkOffset
        getData("kkOffset").set()
    }

    fun getKkOffset(): Long {
        if (this.kkOffset == null){
            this.kkOffset = get(generateKey(getData("kkOffset").keyList), Long::class)
        }
        return this.kkOffset ?: 0
    }

    fun setKKSetTimestamp(kkSetTimestamp: Long) {
        this.kkSetTimestamp = kkSetTimestamp
        getData("kkSetTimestamp").set()
    }

    fun getKkSetTimestamp(): Long {
        if (this.kkSetTimestamp == null){
            this.kkSetTimestamp = get(generateKey(getData("kkSetTimestamp").keyList), Long::class)
        }
        return this.kkSetTimestamp ?: 0
    }

    fun setKkExpand(kkExpand: String) {
        this.kkExpand = kkExpand
        getData("kkExpand").set()
    }

    fun getKkExpand(): String {
        if (this.kkExpand == null){
            this.kkExpand = get(generateKey(getData("kkExpand").keyList), String::class)
        }
        return this.kkExpand ?: ""
    }

    fun setLastReadReviewId(reviewId: String) {
        this.lastReadReviewId = reviewId
        getData("lastReadReviewId").set()
    }

    fun getLastReadReviewId(): String {
        if (this.lastReadReviewId == null){
            this.lastReadReviewId = get(generateKey(getData("lastReadReviewId").keyList), String::class)
        }
        return this.lastReadReviewId ?: ""
    }

    /**
     * The flag is set before reading, so a missing stored list (an early return) is not retried on
     * later calls. Non-String entries and repeated ids are dropped while loading.
     */
    private fun acquireReviewIdsIfNeeded() {
        if (!isReviewIdAcquired) {
            isReviewIdAcquired = true

            @Suppress("UNCHECKED_CAST")
            val reviewIdAry = get(generateKey(getData("reviewIds").keyList), List::class) as List<*>? ?: return
            reviewIdAry.forEach {
                if (it is String && reviewIdSet.add(it)) {
                    reviewIdList.add(it)
                }
            }
        }
    }

    fun deleteReviewId(reviewId: String) {
        acquireReviewIdsIfNeeded()

        reviewIdList.remove(reviewId)
        reviewIdSet.remove(reviewId)
        getData("reviewIds").set()
    }

    /**
     * 在尾部写入
     *
     *      该函数以 reviewId 为唯一标识，如果之前有相同的 reviewId 就会删除之前的数据。
     */
    fun append(reviewIdList: List<String>): Int {
        acquireReviewIdsIfNeeded()
        var count = 0
        // An id that is already present is moved to the tail. For example, [a,b,c] appended with
        // [b,d] becomes [a,c,b,d] and returns 2, because the count includes moved ids.
        for (reviewId in reviewIdList) {
            if (!reviewIdSet.add(reviewId)) {
                this.reviewIdList.remove(reviewId)
            }
            this.reviewIdList.add(reviewId)
            count++
        }
        getData("reviewIds").set()
        return count
    }

    /**
     * 写入全量
     */
    fun set(reviewIdList: List<String>): Int {
        // Stored ids are not loaded, because the whole list is replaced.
        isReviewIdAcquired = true
        reviewIdSet.clear()
        this.reviewIdList.clear()
        var count = 0

        // The input is walked backwards and each id is placed at the head, so for a repeated id
        // the first occurrence keeps its place: [a,b,a] becomes [a,b] and the method returns 3.
        for (i in reviewIdList.size - 1 downTo 0) {
            val reviewId = reviewIdList[i]
            if (!reviewIdSet.add(reviewId)){
                this.reviewIdList.remove(reviewId)
            }
            this.reviewIdList.add(0, reviewId)
            count++
        }
        getData("reviewIds").set()
        return count
    }

    /**
     * 在头部写入
     *
     *      该函数以 reviewId 为唯一标识，如果之前有相同的 reviewId 就会删除之前的数据。
     */
    fun prepend(reviewIdList: List<String>): Int {
        acquireReviewIdsIfNeeded()
        var count = 0
        // The backwards walk keeps the input order at the head, and existing copies move forward.
        // For example, [a,y] prepended with [x,y] becomes [x,y,a].
        for (i in reviewIdList.size - 1 downTo 0) {
            val reviewId = reviewIdList[i]
            if (!reviewIdSet.add(reviewId)) {
                this.reviewIdList.remove(reviewId)
            }
            this.reviewIdList.add(0, reviewId)
            count++
        }
        getData("reviewIds").set()
        return count
    }

    /**
     * Returns null when the feed is empty, and an empty list when count is zero or less.
     */
    fun getHeadReviewList(count: Int): List<String>? {
        acquireReviewIdsIfNeeded()
        if (reviewIdList.isEmpty()) return null
        val itemAry = ArrayList<String>()
        val fetchCount = Math.min(count, reviewIdList.size)
        for (i in 0 until fetchCount) {
            itemAry.add(reviewIdList[i])
        }
        return itemAry
    }

    fun getTailReviewList(count: Int): List<String>? {
        acquireReviewIdsIfNeeded()
        if (reviewIdList.isEmpty()) return null
        val itemAry = ArrayList<String>()
        // The result keeps feed order. With five ids and count 2, i runs 2 then 1, which reads
        // indices 3 and 4.
        for (i in Math.min(count, reviewIdList.size) downTo 1) {
            itemAry.add(reviewIdList[reviewIdList.size - i])
        }
        return itemAry
    }


    /**
     * Returns null when the anchor is missing or has nothing after it. For example, [a,b,c,d]
     * after b with count 5 gives [c,d].
     */
    fun getReviewListAfter(reviewId: String, count: Int, containSelf: Boolean = false): List<String>? {
        acquireReviewIdsIfNeeded()
        val oldIndex = reviewIdList.indexOf(reviewId)
        if (oldIndex < 0) return null

        val startIndex = oldIndex + if (containSelf) 0 else 1
        if (startIndex >= reviewIdList.size) return null
        val itemAry = ArrayList<String>()
        for (i in 0 until count) {
            if (startIndex + i >= reviewIdList.size) {
                break
            }
            itemAry.add(reviewIdList[startIndex + i])
        }
        return itemAry
    }

    fun getReviewListBefore(reviewId: String, count: Int, containSelf: Boolean = false): List<String>? {
        acquireReviewIdsIfNeeded()
        // A missing anchor gives index -1, so endIndex is negative and the method returns null.
        // For example, [a,b,c,d] before d with count 2 gives endIndex 2 and startIndex 1, which
        // yields [b,c].
        val oldIndex = reviewIdList.indexOf(reviewId)
        val endIndex = oldIndex - if (containSelf) 0 else 1
        if (endIndex < 0) return null
        val startIndex = Math.max(0, endIndex - count + 1)
        val itemAry = ArrayList<String>()
        for (i in startIndex..endIndex) {
            itemAry.add(reviewIdList[i])
        }
        return itemAry
    }

    fun insert(anchorId: String, index: Int, toInsertList: List<ReviewWithExtra>): List<ReviewWithExtra> {
        acquireReviewIdsIfNeeded()
        val result = ArrayList<ReviewWithExtra>()
        // A missing anchor makes location equal to index. Location must stay within 0..size, or
        // ArrayList.add throws.
        var location = reviewIdList.indexOf(anchorId) + 1 + index
        toInsertList.forEach {
            // Ids already in the feed are skipped, and the insert position does not advance for
            // them.
            if (reviewIdSet.contains(it.reviewId)) return@forEach
            // 只插入类型 23，以及带有视频的类型 16
            if (it.type != 23) {
                if (it.type != 16 || it.storyFeedMeta?.videoInfo?.videoId.isNullOrBlank()) {
                    return@forEach
                }
            }

            // Accepted items go in one after another from location, in input order. Only those
            // items are returned.
            reviewIdSet.add(it.reviewId)
            reviewIdList.add(location, it.reviewId)
            result.add(it)
            location++
        }

        return result
    }

    /**
     * Only marked fields are collected. The getters return cached values, or load them when they
     * were never read.
     */
    override fun update(batch: SimpleWriteBatch?): Boolean {
        val items = ArrayList<Any>()
        if (getData("reviewIds").isSet()) {
            items.add(reviewIdList)
        }
        if (getData("sid").isSet()) {
            items.add(getSid())
        }
        if (getData("kkSearchId").isSet()) {
            items.add(getKkSearchId())
        }
        if (getData("kkOffset").isSet()) {
            items.add(getKkOffset())
        }
        if (getData("kkSetTimestamp").isSet()) {
            items.add(getKkSetTimestamp())
        }
        if (getData("lastReadReviewId").isSet()) {
            items.add(getLastReadReviewId())
        }

        return this.update(items, batch) {
            // Each item is mapped back to its field by value equality in getFiledName, and that
            // field's key list becomes the storage key.
            _, item -> dataList[getFiledName(item)]?.keyList ?: ArrayList<Any>() as List<Any>
        }
    }

    /**
     * Keys are removed for every listed field, whether or not it was marked.
     */
    override fun delete(batch: SimpleWriteBatch?): Boolean {
        val items = ArrayList<String>()
        items.add(generateKey(getData("reviewIds").keyList))
        items.add(generateKey(getData("sid").keyList))
        items.add(generateKey(getData("loadCount").keyList))
        items.add(generateKey(getData("kkSearchId").keyList))
        items.add(generateKey(getData("kkOffset").keyList))
        items.add(generateKey(getData("kkSetTimestamp").keyList))
        items.add(generateKey(getData("lastReadReviewId").keyList))
        return this.delete(items, batch)
    }

    /**
     * Matching uses equals against the current field values, and any unmatched value throws.
     */
    fun getFiledName(item: Any?) = when (item) {
        reviewIdList -> "reviewIds"
        sid -> "sid"
        kkOffset -> "kkOffset"
        kkSearchId -> "kkSearchId"
        kkSetTimestamp -> "kkSetTimestamp"
        lastReadReviewId -> "lastReadReviewId"
        else -> throw RuntimeException("illegal value")
    }
}
