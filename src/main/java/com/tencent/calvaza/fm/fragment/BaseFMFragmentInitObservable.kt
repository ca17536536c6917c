/*
 * Picks the review to jump to once the play list arrives. If a review has the same audioId as
 * audioItem, its reviewId, or an empty string when that is null, becomes gotoReviewId and the list
 * is emitted at once. Otherwise the column's play record is fetched to choose the target, and the
 * same list is emitted afterwards.
 */
package com.tencent.calvaza.fm.fragment

import com.tencent.calvaza.audio.itor.AudioItem
import com.tencent.calvaza.review.model.ReviewWithExtra
import rx.Observable
import rx.functions.Func1

internal class BaseFMFragmentInitObservable(val fragment: BaseFMFragment, val audioItem: AudioItem) : Func1<List<ReviewWithExtra>, Observable<List<ReviewWithExtra>>> {

    override fun call(reviews: List<ReviewWithExtra>): Observable<List<ReviewWithExtra>> { // 如果播放列表里刚好有那一条 就跳到那一页
        for (review in reviews) {
            if (review.audioId == audioItem.audioId) {
                fragment.gotoReviewId = if (review.reviewId == null) "" else review.reviewId
                return Observable.just(reviews)
            }
        }
        // 否则如果有播放记录 就跳到播放记录所在地方
        return fragment.mFMService.getFmPlayRecord(fragment.mAudioColumn.get().columnId).flatMap(BaseFMFragmentInitObservableFlatMap(this, reviews))
    }
}
