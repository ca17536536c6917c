/*
 * Shows one user's FM audio column and plays its reviews. The column is held in mAudioColumn and
 * read from the local DB by user vid. To build the review list, the column is resolved first, the
 * service loads its reviews, and then they are read back from the DB. getReviewListFromDB writes
 * the resolved column back into the shared mAudioColumn, so later queries use its id. When the
 * viewer owns the column, the record button starts a flow: pick a book, edit a lecture, then
 * refresh the reviews, tied together by two request codes in onFragmentResult.
 */
package com.tencent.calvaza.fm.fragment

import android.app.Activity
import android.view.View
import com.google.common.a.ai
import com.tencent.calvaza.account.model.AccountManager
import com.tencent.calvaza.eink.R
import com.tencent.calvaza.feature.FeatureForcedRefreshReview
import com.tencent.calvaza.fm.model.FMAudioContext
import com.tencent.calvaza.model.domain.AudioColumn
import com.tencent.calvaza.model.domain.User
import com.tencent.calvaza.review.lecture.fragment.LectureEditFragment
import com.tencent.calvaza.review.model.ReviewWithExtra
import com.tencent.calvaza.ui.WRFuture
import com.tencent.calvaza.user.UserHelper
import com.tencent.calvaza.home.fragment.ShelfSelectFragment
import com.tencent.calvaza.home.fragment.ShelfSelectFragmentConfig
import com.tencent.calvaza.util.log.osslog.OsslogCollect
import com.tencent.calvaza.util.log.osslog.OsslogDefine
import moai.feature.Features
import rx.Observable
import java.util.HashMap

/**
 * When mUser is null, an empty vid is used for every column lookup.
 */
class FMUserFragment(private val mUser: User?) : BaseFMFragment() {

    override val currentAudioIterable: FMAudioIterable get() {
        return FMAudioContext.instance.getUserAudioIterable(mUser) as FMAudioIterable
    }

    override var mAudioColumn: WRFuture<AudioColumn> = object : WRFuture<AudioColumn>() {
        override fun init(): AudioColumn {
            // An empty AudioColumn is the fallback when the DB has no column for this user, so the
            // result is non-null but its columnId may be null.
            return mFMService.getUserColumnFromDB(mUser?.userVid ?: "") ?: AudioColumn()
        }
    }

    override fun setTopBarTitle() {
        mTopBar.title = "%s的电台栏目".format(UserHelper.getUserNameShowForMySelf(mUser))
    }

    override val reviewListObservable: Observable<List<ReviewWithExtra>> get() {
        return Observable.fromCallable {
            // A null columnId means the column is still unresolved, so the DB is queried again
            // instead of reusing the empty column.
            if (mAudioColumn.get().columnId == null) {
                mFMService.getUserColumnFromDB(mUser?.userVid ?: "") ?: AudioColumn()
            } else {
                mAudioColumn.get() ?: AudioColumn()
            }
        }
                .flatMap { audioColumn ->
                    mFMService.loadColumnReviewList(audioColumn.columnId)
                }
                .flatMap({ result ->
                    // Without new data and without forced refresh, reload what is already shown plus one more page
                    if (!result.isNewData && !Features.get<Boolean>(FeatureForcedRefreshReview::class.java)) {
                        // For example, with 30 reviews in the adapter this reads 50 from the DB.
                        getReviewListFromDB(fmAdapter.realCount + 20)
                    } else {
                        // On a fresh load, any pending jump target is cleared and playback stops,
                        // then the first five reviews are read and the pager scrolls to page 0
                        // after the current animation.
                        gotoReviewId = ""
                        stopCurrentAudio()
                        getReviewListFromDB(5).doOnCompleted {
                            runAfterAnimation { goPage(0, false) }
                        }
                    }
                })
    }

    override fun getReviewListFromDB(count: Int): Observable<List<ReviewWithExtra>> {
        return Observable.fromCallable { if (mAudioColumn.get().columnId == null) mFMService.getUserColumnFromDB(mUser?.userVid ?: "") else mAudioColumn.get() }
                .flatMap { audioColumn ->
                    resetAudioColumn(audioColumn)
                    mFMService.getColumnReviewListFromDB(count, mAudioColumn.get().columnId)
                }
    }

    override fun getReviewsTillSpecialAudioId(audioId: String?): Observable<List<ReviewWithExtra>> {
        // Null and blank ids both return here, so audioId is non-null below.
        if (audioId.isNullOrBlank()) {
            return getReviewListFromDB(5)
        }
        return mFMService.getColumnReviewListFromDBTillSpecialAudioId(mAudioColumn.get().columnId, audioId!!)
    }

    override fun getReviewsTillSpecialReviewId(): Observable<List<ReviewWithExtra>> {
        if (ai.isNullOrEmpty(gotoReviewId)) {
            // With no target review set, the first five reviews of the column are loaded.
            return getReviewListFromDB(5)
        }
        return mFMService.getColumnReviewListFromDBTillSpecialReview(mAudioColumn.get().columnId, gotoReviewId)
    }

    override fun initRecordEntrance() {
        super.initRecordEntrance()
        // Only the viewer who owns the column keeps the record button; for anyone else it is
        // removed from the layout.
        if (mUser?.userVid == AccountManager.instance.currentLoginAccountVid) {
            mRecordEntranceButton.setOnClickListener {
                val config = ShelfSelectFragmentConfig.Builder()
                        .titleId(R.string.lecture_choose_book)
                        .build()
                // The chosen book comes back in onFragmentResult under REQUEST_CODE_SELECT_BOOK.
                startFragmentForResult(ShelfSelectFragment(config), REQUEST_CODE_SELECT_BOOK)
                OsslogCollect.logReport(OsslogDefine.AudioColumn.RECORD_CLICKED_IN_FM)
            }
        } else {
            mRecordEntranceButton.visibility = View.GONE
        }
    }

    companion object {
        private const val REQUEST_CODE_SELECT_BOOK = 101
        private const val REQUEST_CODE_LECTURE_EDIT = 102
    }

    override fun goFMUserFragment(review: ReviewWithExtra) {
        // Tapping the author whose column is already shown opens the review detail instead of
        // another page for the same user.
        if (mUser != null && mUser == review.author) {
            goReviewDetail(review, false)
        } else {
            super.goFMUserFragment(review)
        }
    }

    override fun onFragmentResult(requestCode: Int, resultCode: Int, data: HashMap<String, Any>?) {
        if (requestCode == REQUEST_CODE_SELECT_BOOK && resultCode == Activity.RESULT_OK) {
            if (data != null) {
                val bookId = data["book_id"] as String
                // The new recording is tied to this column's id and type.
                val lectureEditFragment = LectureEditFragment(bookId, R.string.fm_program_record_title)
                lectureEditFragment.columnId = mAudioColumn.get().columnId
                lectureEditFragment.columnType = mAudioColumn.get().type
                startFragmentForResult(lectureEditFragment, REQUEST_CODE_LECTURE_EDIT)
            }
        } else if (requestCode == REQUEST_CODE_LECTURE_EDIT && resultCode == Activity.RESULT_OK) {
            // After a successful lecture edit the list is reloaded.
            refreshReviews()
        } else {
            // Any other request code or result is left to the base class.
            super.onFragmentResult(requestCode, resultCode, data)
        }
    }
}
