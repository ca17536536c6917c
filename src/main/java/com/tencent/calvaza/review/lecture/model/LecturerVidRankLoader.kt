/*
 * Ignores the loaded review list and makes a synchronous rank lookup for the book and user held by
 * the outer GetLecturerVidRank2.
 */
package com.tencent.calvaza.review.lecture.model

import com.tencent.calvaza.model.domain.LectureVidRank
import com.tencent.calvaza.review.model.domain.ReviewListResult

import rx.functions.Func1

class LecturerVidRankLoader(private val outer: GetLecturerVidRank2) : Func1<ReviewListResult?, LectureVidRank?> {
    override fun call(t: ReviewListResult?) = outer.service.getBookLectureUserRankMapSync(outer.bookId, outer.userVid)
}
