/*
 * Binds a KVTopic record to one topic, using topicId as the only element of the common key list.
 */
package com.tencent.calvaza.kvDomain.generate

import com.tencent.calvaza.kvdomain.annotation.KVDomainClass

@KVDomainClass
class KVTopic(topicId: String): KVTopicDelegate() {
    private val commonKeyList = mutableListOf<Any>(topicId)
    override fun getCommonKeyList(): MutableList<Any> {
        return commonKeyList
    }
}
