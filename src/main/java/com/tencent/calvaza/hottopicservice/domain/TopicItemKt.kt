/*
 * Null-safe validity checks for TopicItem. An item passes if its hot-topic part, or its base and
 * biz parts together, have every required string non-blank.
 */
@file:JvmName("TopicItemKt")

package com.tencent.calvaza.hottopicservice.domain

fun TopicItem?.isValid(): Boolean {
    return isHotTopicValid() || isTopicValid()
}

fun TopicItem?.isHotTopicValid(): Boolean {
    return this != null && hotTopicInfo.isValid()
}

fun TopicItem?.isTopicValid(): Boolean {
    return this != null && baseInfo.isValid() && bizInfo.isValid()
}

private fun HotTopicInfo?.isValid(): Boolean {
    // topicId, title and cover must all be non-blank. A null, empty or all-space value fails.
    return this != null &&
            this.topicId?.isNotBlank() == true &&
            this.title?.isNotBlank() == true &&
            this.cover?.isNotBlank() == true
}

private fun TopicBaseInfo?.isValid(): Boolean {
    // Base info needs title and url; biz info below needs only source.
    return this != null &&
            this.title?.isNotBlank() == true &&
            this.url?.isNotBlank() == true
}

private fun TopicBizInfo?.isValid(): Boolean {
    return this != null &&
            this.source?.isNotBlank() == true
}
