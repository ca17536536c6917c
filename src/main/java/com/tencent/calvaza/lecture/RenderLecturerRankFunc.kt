/*
 * Turns a lecturer rank into the audio data to show. It uses the rank's vid, or the user vid when
 * the rank or its vid is null, and loads review data for that vid. If the lecturer has reviews, it
 * emits that data and may start a background load of all their reviews. Otherwise it logs and
 * switches to the book's chapter observable.
 */
package com.tencent.calvaza.lecture

import com.tencent.calvaza.bookshelf.domain.ComplexAudioData
import com.tencent.calvaza.model.domain.LectureVidRank
import com.tencent.calvaza.network.WRKotlinService
import com.tencent.calvaza.review.lecture.model.LectureReviewService
import com.tencent.calvaza.util.WRLog
import com.tencent.calvaza.scheduler.WRSchedulers
import kotlin.y.a
import rx.Observable
import rx.functions.Func1

internal class RenderLecturerRankFunc(private val presenter: BookLecturePresenter) : Func1<LectureVidRank?, Observable<ComplexAudioData?>> {
    override fun call(rank: LectureVidRank?): Observable<ComplexAudioData?> {
        presenter.TIME.let {
            System.currentTimeMillis()
        }
        val vid = rank?.vid ?: presenter.constructorData.userVid
        return presenter.getReviewData(vid, presenter.constructorData.shouldPlayReviewId)
                .flatMap { data ->
                    presenter.TIME.let {
                        System.currentTimeMillis()
                    }
                    // Data counts only when userLectures holds a non-empty reviews list; null
                    // data, null lectures or empty reviews all fall through to chapters.
                    if (data != null && data.userLectures?.reviews?.isNotEmpty() == true) {
                        if (!a.c(vid)) {
                            // Fire-and-forget: subscribed on the background scheduler, errors go
                            // to RenderLecturerSubscribeError, and it does not hold back the data
                            // emitted below.
                            WRKotlinService.of(LectureReviewService::class.java).autoLoadAllReviews(presenter.constructorData.bookId, vid)
                                    .subscribeOn(WRSchedulers.background())
                                    .onErrorResumeNext(RenderLecturerSubscribeError(null))
                                    .subscribe()
                        }
                        return@flatMap Observable.just(data)

                    }
                    WRLog.log(6, presenter.TAG, "get lectures data empty, so try to load chapters")
                    presenter.getChapterObservable(presenter.constructorData.bookId)
                }
    }
}
