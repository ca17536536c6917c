/*
 * Groups one TopicCard with a mutable list of TopicItem entries, either of which can be null.
 */
package com.tencent.calvaza.hottopicservice.domain

class Topics {
    var card: TopicCard? = null
    var items: MutableList<TopicItem>? = null
}
