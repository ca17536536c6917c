/*
 * Stores one StoryDetailScrollInfo per reviewId in the StoryDetailScroll table. The getter reads
 * the stored value when the field is null. The setter marks the field so that update writes it.
 * delete removes its key.
 */
package com.tencent.calvaza.home.storyFeed.model

import com.github.hf.leveldb.util.SimpleWriteBatch
import com.tencent.calvaza.model.kvDomain.KVDomain

class KVStoryDetailScroll(val reviewId : String) : KVDomain() {

    @Suppress("ObjectPropertyName")
    private val _commonKeyList : List<Any> = listOf(reviewId)
    override fun getCommonKeyList() = _commonKeyList

    private val _tableName : String = "StoryDetailScroll"

    override fun getTableName() = _tableName

    var scrollInfo: StoryDetailScrollInfo? = null
        get() {
            // Because null means not loaded, a null field is read from storage again on each
            // access, even after null was assigned.
            if (field == null) {
                field = get(generateKey(getData("scrollInfo").keyList), StoryDetailScrollInfo::class) as StoryDetailScrollInfo?
            }
            return field
        }
        set(value) {
            field = value
            getData("scrollInfo").set()
        }

    override fun update(batch: SimpleWriteBatch?): Boolean {
        return mutableListOf<Any?>().let { vs ->
            if(getData("scrollInfo").isSet) vs.add(scrollInfo)
            // Only one field exists, so every value maps to scrollInfo's key list.
            update(vs, batch) { _, value -> dataList[getFiledName(value)]?.keyList ?: mutableListOf<Any>()}
        }
    }

    override fun delete(batch: SimpleWriteBatch?): Boolean {
        return delete(mutableListOf<String>().apply {
            add(generateKey(getData("scrollInfo").keyList))
        }, batch)
    }

    @Suppress("EntityName", "UNUSED_PARAMETER")
    private fun getFiledName(value: Any?) = "scrollInfo"
}
