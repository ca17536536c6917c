/*
 * Reads the stored lecture record for one book and user from key-value storage and returns its
 * offset as first and its reviewId as second, in an untyped pair.
 */
package com.tencent.calvaza.review.lecture.model

import com.tencent.calvaza.kvDomain.generate.KVBookLectureRecord
import com.tencent.calvaza.kvDomain.generate.KVBookLectureRecordDelegate

import java.util.concurrent.Callable

class GetBookLectureRecord1(private val bookId: String, private val userVid: String)
    : Callable<Pair<*, *>> {
    override fun call(): Pair<*, *> {
        val delegate: KVBookLectureRecordDelegate = KVBookLectureRecord(bookId, userVid)
        return Pair(delegate.offset, delegate.reviewId)
    }
}
