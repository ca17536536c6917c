/*
 * Turns the taps and playback events of an FM item view into actions on the owning BaseFMFragment:
 * moving the view pager, opening the profile, review detail and column screens, starring a column
 * and sharing. Most handlers also send an Osslog report, and AudioUIHelper.isFamousLecture picks
 * between the famous-lecture event and the ordinary one. The class keeps no state of its own. It
 * reads and writes the fragment's mIsPlaying, mViewPager and currentAudioIterable, and hands the
 * star request's result to a separate subscriber.
 */
package com.tencent.calvaza.fm.fragment

import android.app.Activity
import android.view.View
import com.tencent.calvaza.audio.view.AudioUIHelper
import com.tencent.calvaza.fm.view.FMItemView
import com.tencent.calvaza.model.domain.User
import com.tencent.calvaza.profile.fragment.ProfileFragment
import com.tencent.calvaza.review.ShareOnRepostButton
import com.tencent.calvaza.review.model.ReviewWithExtra
import com.tencent.calvaza.util.log.osslog.OsslogCollect
import com.tencent.calvaza.util.log.osslog.OsslogDefine
import com.tencent.calvaza.fragment.base.BaseFragment
import rx.functions.Action1

internal class BaseFMFragmentCreateItemCallback(val fragment: BaseFMFragment) : FMItemView.FMItemCallback {

    override fun onCheck(review: ReviewWithExtra?, cmd: String) {
        fragment.onCheck(review, cmd)
    }

    override fun onLike(review: ReviewWithExtra, like: Boolean) {
        if (like) {
            if (AudioUIHelper.isFamousLecture(review)) {
                OsslogCollect.logReport(OsslogDefine.AudioColumn.FAMOUS_LIKE_IN_FM)
            } else {
                OsslogCollect.logReport(OsslogDefine.AudioColumn.LIKE_IN_FM)
            }
        }
        // This runs for both liking and unliking, while the report above is sent only when like is
        // true.
        fragment.setFragmentResult(Activity.RESULT_OK, BaseFragment.EMPTY_RESULT)
    }

    override fun onAudioClick(review: ReviewWithExtra, currentPlaying: Boolean) {
        if (currentPlaying) {
            // mIsPlaying follows the item's play state, and a play report is sent only when
            // playback starts.
            fragment.mIsPlaying = true
            if (AudioUIHelper.isFamousLecture(review)) {
                OsslogCollect.logReport(OsslogDefine.AudioColumn.FAMOUS_PLAY_IN_FM)
            } else {
                OsslogCollect.logReport(OsslogDefine.AudioColumn.PLAY_IN_FM)
            }
        } else {
            fragment.mIsPlaying = false
        }
    }

    override fun onNextClick(review: ReviewWithExtra?) { // 切换下一条播放的时候，有可能相邻区域没有预加载出来，所以播放下一条   集合时候也要检查下数据是否不够了
        fragment.goPage(fragment.mViewPager.currentItem + 1, true)
        if (AudioUIHelper.isFamousLecture(review)) {
            OsslogCollect.logReport(OsslogDefine.AudioColumn.FAMOUS_PLAY_NEXT_IN_FM)
        } else {
            OsslogCollect.logReport(OsslogDefine.AudioColumn.PLAY_NEXT_IN_FM)
        }
        // currentItem is read again after goPage, so loadMore gets whatever page the pager is on
        // after the move.
        fragment.currentAudioIterable.loadMore(fragment.mViewPager.currentItem)
    }

    override fun onClickAvatar(user: User) {
        // This local val shadows the callback's fragment property, which is why the next line
        // needs this.fragment.
        val fragment: ProfileFragment = ProfileFragment(user, ProfileFragment.From.FM)
        this.fragment.startFragment(fragment)
        OsslogCollect.logReport(OsslogDefine.AudioColumn.CLICK_AVATAR_TO_PROFILE)
    }

    override fun onClickStarColumn(v: View, review: ReviewWithExtra, onSuccess: Action1<View>) {
        // The button stays disabled until the subscriber's onNext re-enables it, and the report
        // below is sent on tap, before the request finishes.
        v.isEnabled = false
        fragment.bindObservable<Boolean>(fragment.mFMService.starColumn(review.columnId, true),
                BaseFMFragmentCreateItemCallbackOnClickStarColumn(this, v, review, onSuccess))
        OsslogCollect.logReport(OsslogDefine.AudioColumn.COLLECT_BY_CLICK_AVATAR)
    }

    override fun gotoUserColumn(review: ReviewWithExtra) {
        fragment.goFMUserFragment(review)
    }

    override fun onPrevClick(review: ReviewWithExtra?) {
        // The first page has no previous item, so the tap is ignored instead of asking goPage for
        // index -1.
        if (fragment.mViewPager.currentItem == 0) {
            return
        }
        fragment.goPage(fragment.mViewPager.currentItem - 1, true)
    }

    override fun onClickColumnName(review: ReviewWithExtra?) {
        fragment.goReviewDetail(review, false)
    }

    override fun onClickHeader(review: ReviewWithExtra?) {
        fragment.goReviewDetail(review, false)
        OsslogCollect.logReport(OsslogDefine.AudioColumn.FM_ENTRANCE_TO_REVIEW_DETAIL)
    }

    override fun onClickComment(review: ReviewWithExtra?) {
        fragment.goReviewDetail(review, true)
        if (AudioUIHelper.isFamousLecture(review)) {
            OsslogCollect.logReport(OsslogDefine.AudioColumn.FAMOUS_COMMENT_IN_FM)
        } else {
            OsslogCollect.logReport(OsslogDefine.AudioColumn.COMMENT_IN_FM)
        }
    }

    override fun onRepost(repostView: View, review: ReviewWithExtra?) {
        // Channel 7 is passed when the FM repost button is enabled for this review, and 3
        // otherwise.
        val fromChannel = if (ShareOnRepostButton.RepostButton.FM.isEnabled(review)) 7 else 3
        fragment.shareReview(review, fromChannel, repostView, true)
    }
}
