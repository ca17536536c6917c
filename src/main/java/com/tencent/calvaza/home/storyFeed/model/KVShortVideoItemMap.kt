/*
 * Keeps, under keys built from one reviewId, an ordered list of review ids and a current id, both
 * stored in a key-value table. Each public method first loads both from storage once, then works
 * on the in-memory LinkedList. Mutators mark a field with getData(name).set(); update writes only
 * marked fields, and delete removes both keys. setCurReviewId with reset forces a fresh load
 * before trimming the list.
 */
package com.tencent.calvaza.home.storyFeed.model

import com.github.hf.leveldb.util.SimpleWriteBatch
import com.tencent.calvaza.model.kvDomain.KVDomain

import java.util.LinkedList

class KVShortVideoItemMap(val reviewId : String) : KVDomain(){
    @Suppress("ObjectPropertyName")
    private val _commonKeyList : List<Any> = listOf("ShortVideoItemMap", reviewId)
    override fun getCommonKeyList() = _commonKeyList

    private val _tableName : String = "ShortVideoItemMap"

    override fun getTableName() = _tableName

    private val reviewIdList = LinkedList<String>()
    private var curReviewId : String? = null

    private var isReviewIdAcquired : Boolean = false
    /**
     * The flag is set before reading, so the stored list is read at most once per load. With no
     * stored current id, the last loaded id becomes current.
     */
    private fun acquireReviewIdsIfNeeded(){
        if(!isReviewIdAcquired){
            isReviewIdAcquired = true
            reviewIdList.clear()
            get(generateKey(getData("reviewIds").keyList), List::class)?.let {
                reviewIdList.addAll(it.filterIsInstance<String>())
            }
            curReviewId = get(generateKey(getData("curReviewId").keyList), String::class) ?: reviewIdList.last()
        }
    }

    /**
     * Copies only the in-memory list, current id and loaded flag; it calls no set(), so nothing
     * new is marked for writing.
     */
    fun cloneFrom(map : KVShortVideoItemMap){
        reviewIdList.run{
            clear()
            addAll(map.reviewIdList)
        }
        curReviewId = map.curReviewId
        isReviewIdAcquired = map.isReviewIdAcquired
    }

    fun clearAndAddFirst(item : String){
        // Loading first sets the flag, so a later call cannot overwrite this new list with stored
        // data.
        acquireReviewIdsIfNeeded()
        reviewIdList.clear()
        reviewIdList.add(item)
        curReviewId = item
        getData("reviewIds").set()
        getData("curReviewId").set()
    }

    /**
     * The list must be non-empty, because its last element becomes the current id.
     */
    fun set(list : List<String>){
        acquireReviewIdsIfNeeded()
        reviewIdList.run{
            clear()
            addAll(list)
        }
        curReviewId = list.last()
        getData("reviewIds").set()
        getData("curReviewId").set()
    }

    /**
     * With reset, the flag is cleared so both fields are reloaded from storage, and the list is
     * then trimmed with cutout(0).
     */
    fun setCurReviewId(reviewId : String, reset : Boolean = false){
        if(reset) {
            isReviewIdAcquired = false
        }
        acquireReviewIdsIfNeeded()
        curReviewId = reviewId
        getData("curReviewId").set()
        if(reset){
            cutout(0)
        }
    }

    fun add(item : String){
        acquireReviewIdsIfNeeded()
        reviewIdList.add(item)
        getData("reviewIds").set()
    }

    /**
     * Returns true only when the item was absent and was prepended and marked for writing.
     */
    fun unShiftIfNotExit(item : String) : Boolean{
        acquireReviewIdsIfNeeded()
        var isChanged = false
        if(!reviewIdList.contains(item)) {
            reviewIdList.addFirst(item)
            getData("reviewIds").set()
            isChanged = true
        }
        return isChanged
    }

    /**
     * Ids are appended as given, and duplicates are kept.
     */
    fun append(list : List<String>){
        acquireReviewIdsIfNeeded()
        list.forEach {
            reviewIdList.add(it)
        }
        getData("reviewIds").set()
    }

    // Keeps at most 6 ids before the current one, then re-inserts this map's own reviewId
    fun cutout(moveStrategy : Int){
        acquireReviewIdsIfNeeded()
        var curIndex = reviewIdList.indexOf(curReviewId)
        // Nothing changes, nor is anything written, unless more than 6 ids come before the current
        // one, or if the current id is missing (index -1). For example, current at index 9 removes
        // 3 head ids, leaving it at index 6.
        if(curIndex > 6) {
            var needRemove = curIndex - 6
            while (needRemove > 0){
                reviewIdList.removeFirst()
                needRemove--
                curIndex--
            }
            // Strategy 1 moves this map's reviewId to just after the current id; any other value
            // prepends it without removing an earlier copy.
            if(moveStrategy == 1){
                reviewIdList.remove(reviewId)
                val curPos = reviewIdList.indexOf(curReviewId)
                reviewIdList.add(curPos + 1 , reviewId)
            } else{
                reviewIdList.addFirst(reviewId)
            }
            getData("reviewIds").set()
        }
    }

    fun move(offset : Int) : Boolean{
        acquireReviewIdsIfNeeded()
        // A current id missing from the list counts as index 0. For example, index 2 with offset 3
        // targets index 5 and succeeds only if the size exceeds 5.
        return (reviewIdList.indexOf(curReviewId).let { if(it < 0) 0 else it} + offset).let {
            if (reviewIdList.size > it){
                curReviewId = reviewIdList[it]
                getData("curReviewId").set()
                true
            } else {
                false
            }
        }
    }
    /**
     * Returns a copy, so callers cannot change the internal list.
     */
    fun getAll() : List<String>{
        acquireReviewIdsIfNeeded()
        return mutableListOf<String>().also {
            it.addAll(reviewIdList)
        }
    }

    /**
     * The anchor falls back to the current id, then to the first id. For [a,b,c,d], anchor b,
     * limit 2: excluded gives [c,d], included gives [b,c]. An anchor not in the list gives an
     * empty result.
     */
    fun getFromAnchor(anchor : String?, limit: Int, isIncluded : Boolean) : List<String> {
        acquireReviewIdsIfNeeded()
        if(reviewIdList.isEmpty())
            return emptyList()
        val beginReviewId = anchor?:curReviewId?:reviewIdList.first()
        val result= mutableListOf<String>()
        var remainCount = limit
        if(remainCount<=0)
            return result
        var hasAnchor = false
        for (i in 0 until reviewIdList.size) {
            if(!hasAnchor){
                if(reviewIdList[i] == beginReviewId){
                    if(isIncluded) {
                        result.add(reviewIdList[i])
                        remainCount--
                        if (remainCount == 0) {
                            break
                        }
                    }
                    hasAnchor = true
                }
            } else {
                result.add(reviewIdList[i])
                remainCount--
                if (remainCount == 0) {
                    break
                }
            }
        }
        return result
    }

    override fun update(batch: SimpleWriteBatch?): Boolean {
        return mutableListOf<Any>().let { vs ->
            if(getData("reviewIds").isSet) vs.add(reviewIdList)
            // The current id is only marked after a non-null id has been assigned to it.
            if(getData("curReviewId").isSet) vs.add(curReviewId!!)
            // getFiledName matches each value by equality, first against the list, then against
            // the current id, to choose that field's key.
            update(vs, batch) { _, value -> dataList[getFiledName(value)]?.keyList ?: mutableListOf()}
        }
    }

    override fun delete(batch: SimpleWriteBatch?): Boolean {
        // Both keys are removed whether or not they were marked.
        return delete(mutableListOf<String>().apply {
            add(generateKey(getData("reviewIds").keyList))
            add(generateKey(getData("curReviewId").keyList))
        }, batch)
    }

    @Suppress("EntityName")
    private fun getFiledName(value: Any?) = when(value){
        reviewIdList -> "reviewIds"
        curReviewId -> "curReviewId"
        else -> throw RuntimeException("illegal value")
    }
}
