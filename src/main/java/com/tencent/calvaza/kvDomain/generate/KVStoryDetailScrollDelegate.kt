/*
 * Stores one nullable StoryDetailScrollInfo under the scrollInfo key; it is read lazily from
 * storage and written back by update() only after the setter has marked the key.
 */
package com.tencent.calvaza.kvDomain.generate

import com.github.hf.leveldb.util.SimpleWriteBatch
import com.tencent.calvaza.kvDomain.base.KVDomain
import com.tencent.calvaza.home.storyFeed.model.StoryDetailScrollInfo
import com.tencent.calvaza.kvdomain.annotation.KVDomainDelegate

@KVDomainDelegate
abstract class KVStoryDetailScrollDelegate(needLogin: Boolean = true) : KVDomain(
    needLogin) {
    private val SCROLLINFOKEY = "scrollInfo"

    override fun delete(inputBatch: SimpleWriteBatch?): Boolean {
        val keyList = arrayListOf<String>()
        keyList.add(generateKey(getData(SCROLLINFOKEY).keyList))
        return delete(keyList, inputBatch)
    }


    // Loaded from storage only while no local value has been set
    var scrollInfo:StoryDetailScrollInfo? = null
        get() {
            // Once the property is set, even to null, the key stays marked, so a later read
            // returns that value and does not reload the stored one.
            if(field== null && !getData(SCROLLINFOKEY).isSet()){
                field = get(generateKey(getData(SCROLLINFOKEY).keyList), StoryDetailScrollInfo::class)
            }
            return field
        }
        set(value){
            field = value
            getData(SCROLLINFOKEY).set()
        }

    /**
     * Reads through the getter, which skips storage here because the key is marked; delete()
     * removes the key without clearing the cached field.
     */
    public override fun update(inputBatch: SimpleWriteBatch?): Boolean {
        val data = mutableMapOf<String,Any?>()
        if(getData(SCROLLINFOKEY).isSet()){
            data[generateKey(getData(SCROLLINFOKEY).keyList)] = scrollInfo
        }
        return update(data,inputBatch)
    }

    override fun getTableName(): String {
        return "StoryDetailScroll"
    }


}
