/*
 * Holds the topic names returned by the topic search call; topics stays null until something fills
 * it.
 */
package com.tencent.calvaza.review.topic.model

class TopicList {
    var topics: List<String>? = null
}
