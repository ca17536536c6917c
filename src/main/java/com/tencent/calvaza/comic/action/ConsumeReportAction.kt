/*
 * Sends a reading-consumption report to the app service at most once per distinct payload for each
 * set that an implementer supplies. Both overloads wrap their input in an InfiniteConsumeLogItem
 * and serialize it to JSON to get a key. They skip the request when the key is already in
 * mConsumeReported, and otherwise issue it and then record the key.
 */
package com.tencent.calvaza.comic.action

import com.alibaba.fastjson.JSON
import com.tencent.calvaza.appservice.model.AppService
import com.tencent.calvaza.appservice.domain.InfiniteConsumeLogItem
import com.tencent.calvaza.model.domain.Review
import com.tencent.calvaza.network.WRKotlinService

interface ConsumeReportAction {
    /**
     * The implementer owns this set, and its lifetime sets how long duplicates stay suppressed;
     * keys are whole JSON payloads, so reporting the same book at the same chapter and offsets
     * twice sends once.
     */
    val mConsumeReported: MutableSet<String>

    fun consumeReport(bookId: String, readProgressChapterUid: Int, chapterOffset: Int, pageOffset: Int) {
        val data = InfiniteConsumeLogItem(InfiniteConsumeLogItem.Message(InfiniteConsumeLogItem.BookConsumeInfo(bookId, readProgressChapterUid, chapterOffset, pageOffset)))
        val json = JSON.toJSONString(data)
        if (!mConsumeReported.contains(json)) {
            WRKotlinService.of<AppService>(AppService::class.java).consumeReport(data)
            // The key is added right after the request is issued, without waiting for any result
            // from it.
            mConsumeReported.add(json)
        }
    }

    fun consumeReport(review: Review) {
        val data = InfiniteConsumeLogItem(InfiniteConsumeLogItem.Message(null, InfiniteConsumeLogItem.LectureConsumeInfo(review)))
        val json = JSON.toJSONString(data)
        if (!mConsumeReported.contains(json)) {
            WRKotlinService.of<AppService>(AppService::class.java).consumeReport(data)
            mConsumeReported.add(json)
        }
    }
}
