/*
 * Defines shared state and default helpers for the book lecture screen: book data, audio
 * iterators, lecturer ranks, chapters and reader tips. Services come from WRKotlinService on each
 * getter call. getCurrentLecturer picks the lecturer that matches constructorData.userVid and
 * writes a default vid back when none is set. Both findReview overloads search the reviews held by
 * lecture entries of mAudioIterator, so they return null until that iterator is set and holds
 * lecture audio data.
 */
package com.tencent.calvaza.lecture.action

import android.content.res.Resources

import com.tencent.calvaza.audio.context.AudioPlayContext
import com.tencent.calvaza.bookshelf.domain.ComplexAudioData
import com.tencent.calvaza.bookshelf.model.UserLectures
import com.tencent.calvaza.fragment.base.FragmentCommendAction
import com.tencent.calvaza.fragment.base.ObservableBindAction
import com.tencent.calvaza.lecture.BookLectureContract
import com.tencent.calvaza.lecture.audio.LectureAudioIterator
import com.tencent.calvaza.lecture.audio.MpLectureAudioIterator
import com.tencent.calvaza.lecture.fragment.LectureConstructorData
import com.tencent.calvaza.lecture.model.LectureChapter
import com.tencent.calvaza.model.domain.Book
import com.tencent.calvaza.model.domain.BookExtra
import com.tencent.calvaza.model.domain.LectureVidRank
import com.tencent.calvaza.model.domain.Review
import com.tencent.calvaza.network.WRKotlinService
import com.tencent.calvaza.pay.model.PayService
import com.tencent.calvaza.book.domain.ReaderTips
import com.tencent.calvaza.review.lecture.model.LectureReviewService
import com.tencent.calvaza.review.model.ReviewWithExtra
import com.tencent.calvaza.ui.imgloader.ImageFetcher

import java.util.LinkedHashMap

interface BookLectureBaseData: FragmentCommendAction, ObservableBindAction {

    var resourcesFetcher: Resources

    val mAudioPlayContext: AudioPlayContext
    var mBook: Book?
    var mBookExtra: BookExtra?
    val mImageFetcher: ImageFetcher
    /**
     * Each read looks the service up again through WRKotlinService, and mLectureReviewService
     * works the same way.
     */
    val mPayService: PayService
        get() {
            return WRKotlinService.of(PayService::class.java)
        }
    var mAudioIterator: LectureAudioIterator?
    var mpAudioIterator: MpLectureAudioIterator?
    val constructorData: LectureConstructorData
    /**
     * A LinkedHashMap keeps insertion order, so when this map is passed to getCurrentLecturer, the
     * first key used as the fallback is the first one inserted.
     */
    var vidRankMap:LinkedHashMap<String, LectureVidRank>
    val mLectureReviewService: LectureReviewService
        get() {
            return WRKotlinService.of(LectureReviewService::class.java)
        }
    var chapterList: List<LectureChapter>
    var readerTips: HashMap<String, ReaderTips>?
    val bookId: String
        get() {
            return constructorData.bookId
        }
    // Falls back to the first lecturer in the map when no user vid is set
    fun getCurrentLecturer(vidRankMap:HashMap<String, LectureVidRank>): LectureVidRank? {
        // An empty map returns null without touching userVid. Otherwise the chosen vid is written
        // back to constructorData, so later calls stay on the same lecturer. A non-blank userVid
        // that is not a key gives null; for example, "b" with keys "a" and "c".
        if (vidRankMap.isEmpty()) return null
        val lecturerRankUserVid = constructorData.userVid
        constructorData.userVid = if (lecturerRankUserVid.isBlank()) vidRankMap.keys.first() else lecturerRankUserVid
        return vidRankMap.filter {
            it.key == constructorData.userVid
        }.values.firstOrNull()
    }
    /**
     * Returns null when mAudioIterator is null. Each audio item is cast to ComplexAudioData, and
     * only LECTURE items with non-null userLectures are kept.
     */
    private fun getUserLectures(): List<UserLectures>? {
        return mAudioIterator?.getAudioDatas()?.filter {
            (it as ComplexAudioData).userLectures != null && it.type == ComplexAudioData.Type.LECTURE
        }?.map {
            (it as ComplexAudioData).userLectures as UserLectures
        }
    }
    fun findReview(review: Review?): ReviewWithExtra? {
        if (review != null) {
            // Only lectures whose user equals the review's author are searched. Matching uses
            // equals, and the stored element is returned rather than the argument; the return
            // leaves findReview because forEach is inline.
            getUserLectures()?.filter {
                it.user == review.author
            }?.flatMap {
                it.reviews
            }?.forEach {
                if (it == review) {
                    return it
                }
            }
        }
        return null
    }
    fun findReview(reviewId: String?): ReviewWithExtra? {
        // A null or empty id gives null at once; otherwise the reviews of every lecture are
        // searched, and the first with the same reviewId is returned.
        if (!reviewId.isNullOrEmpty()) {
            getUserLectures()?.flatMap {
                it.reviews
            }?.forEach {
                if (it.reviewId == reviewId) {
                    return it
                }
            }
        }
        return null
    }

    val lectureView: BookLectureContract.View

    companion object {
        private val TAG = BookLectureBaseData::class.java.simpleName
    }
}
