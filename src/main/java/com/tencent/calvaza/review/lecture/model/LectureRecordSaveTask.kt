/*
 * Callable that stores a lecture reading position, a reviewId and an offset, in the key-value
 * record keyed by bookId and userVid, so it can be handed to an executor or run directly through
 * saveRecord.
 */
package com.tencent.calvaza.review.lecture.model

import com.github.hf.leveldb.util.SimpleWriteBatch
import com.tencent.calvaza.kvDomain.base.KVDomain
import com.tencent.calvaza.kvDomain.generate.KVBookLectureRecord

import java.util.concurrent.Callable

internal class LectureRecordSaveTask constructor(private val bookId: String, private val userVid: String,
                                                private val reviewId: String, val offset: Int): Callable<Unit> {
    override fun call() {
        saveRecord()
    }

    fun saveRecord() {
        // Both fields are set on the record before update writes it into the batch that
        // KVDomain.use supplies.
        KVDomain.use(KVBookLectureRecord(bookId = bookId, userVid = userVid)) { kvBookLectureRecord, batch: SimpleWriteBatch ->
            kvBookLectureRecord.reviewId = reviewId
            kvBookLectureRecord.offset = offset
            kvBookLectureRecord.update(batch)
        }
    }
}
