/*
 * Drives the FM screen: it keeps the current audio column, loads that column's review list from
 * the local database or the service, and shows a strip of starred columns above the program list.
 * The current column is held in mAudioColumn, a WRFuture whose init() asks mFMService for the
 * column by id. Switching columns, from the star strip or from the star-column screen's result,
 * replaces or resets that column and then calls resetReviews, which reads the play record, sets
 * gotoReviewId and reloads the list. When either review-check feature flag is on, the list comes
 * from the check-review source instead, and marking a review skips the confirmation dialog.
 */
package com.tencent.calvaza.fm.fragment

import android.app.Activity
import android.content.Context
import android.util.Log
import android.view.View

import com.qmuiteam.qmui.widget.dialog.QMUIDialog
import com.qmuiteam.qmui.widget.dialog.QMUIDialogAction
import com.tencent.calvaza.accountservice.model.AccountSettingManager
import com.tencent.calvaza.eink.R
import com.tencent.calvaza.feature.FeatureColumnReviewCheckLecture
import com.tencent.calvaza.feature.FeatureColumnReviewCheckRead
import com.tencent.calvaza.feature.FeatureForcedRefreshReview
import com.tencent.calvaza.fm.model.FMAudioContext
import com.tencent.calvaza.fm.view.FMStarColumnContainerView
import com.tencent.calvaza.model.domain.AudioColumn
import com.tencent.calvaza.model.domain.BooleanResult
import com.tencent.calvaza.model.domain.Review
import com.tencent.calvaza.review.model.ReviewWithExtra
import com.tencent.calvaza.ui.WRFuture
import com.tencent.calvaza.ui.bindView
import com.tencent.calvaza.ui.renderkit.RenderObservable
import com.tencent.calvaza.util.Toasts
import com.tencent.calvaza.util.WRLog
import com.tencent.calvaza.util.WRSchedulers
import com.tencent.calvaza.util.log.osslog.OsslogCollect
import com.tencent.calvaza.util.log.osslog.OsslogDefine
import com.tencent.calvaza.watcher.FmWeekBestWatcher

import java.util.HashMap

import moai.feature.Features
import moai.rx.ObservableResult

import rx.Observable
import rx.Subscriber
import rx.Subscription

import com.google.common.a.ai

class FMFragment @JvmOverloads constructor(columnId: String = AccountSettingManager.getInstance().lastFmReadColumnId) : BaseFMFragment(), FmWeekBestWatcher {
    private val mStarColumnContainer: FMStarColumnContainerView by bindView(R.id.star_column)
    /**
     * A var because onFragmentResult replaces it with a new future for the chosen column.
     */
    override var mAudioColumn: WRFuture<AudioColumn> = initAudioColumn(columnId)
    /**
     * Holds the running resetReviews chain so that a later reset can drop it from subscription
     * before starting a new one.
     */
    private var mResetSubscription: Subscription? = null

    companion object {
        /**
         * Request code matched in onFragmentResult to recognise the result of
         * FMStarColumnFragment.
         */
        private const val REQUEST_STAR_COLUMN = 201
        private val TAG = FMFragment::class.java.simpleName
    }

    /**
     * 当前是否是审核模式（阅读或听课），
     * 该模式加载的数据源，不依靠columnId
     */
    private fun isCheckModel(): Boolean {
        // True when at least one of the two check flags is on.
        val isCheckModel = Features.get(FeatureColumnReviewCheckRead::class.java) || Features.get(FeatureColumnReviewCheckLecture::class.java)
        return isCheckModel
    }

    /**
     * 审核模式，0：阅读模式，1：听课模式
     */
    private fun getCheckModeType(): Int {
        // The read flag wins when both flags are on, and 0 is also returned when neither is on.
        return if (Features.get(FeatureColumnReviewCheckRead::class.java)) 0 else if (Features.get(FeatureColumnReviewCheckLecture::class.java)) 1 else 0
    }

    private fun initAudioColumn(columnId: String?): WRFuture<AudioColumn> {
        return object : WRFuture<AudioColumn>() {
            override fun init(): AudioColumn {
                // A null id or "FM43_2" is replaced by an empty string before the lookup.
                return mFMService.getColumnByColumnId(if (columnId != null && columnId != "FM43_2") columnId else "")
            }
        }
    }

    override fun onCreateView(): View? {
        val rootView = super.onCreateView()
        // Called after super.onCreateView so the star strip is set up once the root view exists.
        initStarColumn()
        return rootView
    }

    override val currentAudioIterable: FMAudioIterable get() {
        return FMAudioContext.getInstance().FMAudioIterable
    }

    override fun initDataSource() {
        super.initDataSource()

        val localColumnObservable = mFMService.getCollectColumnListFromDB(true)
        val remoteColumnObservable = mFMService.loadCollectColumnList(true)
        val RenderedObservable = RenderObservable(localColumnObservable, remoteColumnObservable)
        // Each ObservableResult from the combined local and remote source is unwrapped to its list
        // and rendered without insert animation.
        bindObservable(RenderedObservable.fetch().map({ t: ObservableResult<List<AudioColumn>> -> t.result }), getAudioColumnSubscriber(false))
    }

    override fun onChangeWeekBest(weekBest: Boolean) {
        // Forwards the week-best flag from FmWeekBestWatcher to the adapter.
        fmAdapter.isWeekBest = weekBest
    }

    override fun onCheck(review: Review?, cmd: String) {
        /**
         * 非审核模式下先弹窗确认，审核模式下直接标记
         */
        if (review == null) return
        if (!isCheckModel()) {
            showColumnReviewCheckDialog(review, cmd)
        } else {
            syncColumnReviewCheck(review, cmd)
        }
    }

    private fun showColumnReviewCheckDialog(review: Review, cmd: String) {
        // A cmd other than pass, black or delete leaves the message empty, but the dialog is still
        // shown.
        var message = ""
        if (cmd == "pass") {
            message = "确定标记为喜欢的节目？"
        } else if (cmd == "black") {
            message = "确定标记为不喜欢的节目？"
        } else if (cmd == "delete") {
            message = "去掉删除节目？"
        }

        QMUIDialog.f(activity as Context)
                .setTitle(activity!!.getString(R.string.remind))
                .L(message)
                .addAction(activity!!.getString(R.string.cancel), QMUIDialogAction.a_2 { dialog, _ -> dialog.dismiss() })
                .addAction(activity!!.getString(R.string.sure), QMUIDialogAction.a_2 { dialog, _ ->
                    dialog.dismiss()
                    // Only the confirm action reaches the service; cancel just dismisses the
                    // dialog.
                    syncColumnReviewCheck(review, cmd)
                })
                .show()
    }

    internal fun syncColumnReviewCheck(review: Review, cmd: String) {
        val reviewId = review.reviewId
        val vid = review.author.userVid
        val columnId = review.columnId
        // blackTime is 1 only for "black" outside check mode; for example, "black" confirmed
        // through the dialog sends 1, while the same cmd in check mode sends 0.
        val blackTime = if (cmd == "black") {
            if (!isCheckModel()) 1 else 0
        } else 0
        /**
         * cmd:pass, black, delete
         */
        bindObservable(mFMService.checkColumnReview(cmd, reviewId, vid, columnId, blackTime),
                { result: BooleanResult ->
                    if (result.isSuccess) {
                        // A failed result and an error both show the same failure toast.
                        Toasts.s("标记成功")
                    } else {
                        Toasts.s("标记失败")
                    }
                }, { _: Throwable ->
            Toasts.s("标记失败")

        })
    }

    override fun setTopBarTitle() {
        mTopBar.setTitle(R.string.fm_name)
    }

    private fun gotoStarColumnFragment() {
        startFragmentForResult(FMStarColumnFragment(), REQUEST_STAR_COLUMN)
    }

    override fun getReviewsTillSpecialAudioId(audioId: String?): Observable<List<ReviewWithExtra>> {
        if (audioId.isNullOrBlank()) {
            // With no audio id there is no jump target, so only the first 5 reviews are read.
            return getReviewListFromDB(5)
        } else {
            if (isDefaultColumn()) {
                return mFMService.getFMColumnReviewListFromDBTillSpecialAudioId(audioId)
            } else {
                // A null column id is sent as an empty string.
                return mFMService.getColumnReviewListFromDBTillSpecialAudioId(mAudioColumn.get().columnId ?: "", audioId)
            }
        }
    }

    override fun getReviewsTillSpecialReviewId(): Observable<List<ReviewWithExtra>> {
        // With no target review, the first 5 reviews are read, as in getReviewsTillSpecialAudioId.
        if (gotoReviewId.isBlank()) {
            return getReviewListFromDB(5)
        } else {
            if (isDefaultColumn()) {
                return mFMService.getFMColumnReviewListFromDBTillSpecialReview(gotoReviewId)
            } else {
                return mFMService.getColumnReviewListFromDBTillSpecialReview(mAudioColumn.get().columnId ?: "", gotoReviewId)
            }
        }
    }

    private fun resetReviews() {
        if (mResetSubscription != null) {
            // Dropping the previous chain stops an older column switch from reaching the
            // subscriber after a newer one.
            subscription.remove(mResetSubscription!!)
        }

        // Chain order: play record, then gotoReviewId (empty when the record has no review id),
        // then reviews up to that id, then clearing the target if it is not in the list, then
        // loadReviewList, then the load subscriber.
        mResetSubscription = mFMService.getFmPlayRecord(mAudioColumn.get().columnId)
                .flatMap {
                    this.gotoReviewId = it!!.reviewId ?: ""
                    getReviewsTillSpecialReviewId()
                }.map {
                    //获取不到gotoReviewId对应的review，则不再跳转
                    if (!ai.isNullOrEmpty(gotoReviewId)) {
                        if (it == null || it.isEmpty()) {
                            this.gotoReviewId = ""
                        } else {
                            // A negative index means the target review is not among the loaded
                            // reviews, so no jump is made.
                            if (findIndexOfGotoReviewId(it) < 0) {
                                this.gotoReviewId = ""
                            }
                        }
                    }
                    it
                }.map {
                    // Runs on the background scheduler because observeOn comes later in the chain,
                    // so loadReviewList starts before the list reaches the subscriber.
                    loadReviewList(false)
                    it
                }.subscribeOn(WRSchedulers.background())
                .observeOn(WRSchedulers.context(this))
                .subscribe(getLoadSubscriber(false, "resetReviews", true))

        // Registered in subscription so the chain is managed together with the fragment's other
        // subscriptions.
        subscription.add(mResetSubscription)
    }

    override fun onLoadCompleted() {
        // Once loading completes, only the starred-column strip is refreshed, from the database.
        bindObservable(mFMService.getCollectColumnListFromDB(true), getAudioColumnSubscriber(false))

    }

    override fun afterStarColumn(withInsertAnimation: Boolean) {
        // Same refresh as onLoadCompleted, but the caller decides whether new columns animate in.
        bindObservable(mFMService.getCollectColumnListFromDB(true), getAudioColumnSubscriber(withInsertAnimation))
    }

    override val reviewListObservable: Observable<List<ReviewWithExtra>> get() {
        if (isCheckModel()) {
            // The emission of the check-list load is ignored; it only triggers a database read of
            // the current count plus 20, for example 35 reviews when 15 are shown.
            return mFMService.loadCheckColumnReviewList(getCheckModeType()).flatMap {
                getReviewListFromDB(fmAdapter.realCount + 20)
            }
        } else {
            return when {
                isDefaultColumn() -> mFMService.loadFMColumnReviewList()
                else ->  mFMService.loadColumnReviewList(mAudioColumn.get().columnId)
            }.flatMap {
                /**
                 * 有新数据时清空跳转位置、停止当前播放，并回到第一页
                 */
                if (it.isNewData || Features.get(FeatureForcedRefreshReview::class.java)) {
                    this.gotoReviewId = ""
                    stopCurrentAudio()
                    // The jump to page 0 waits until the 5-review read completes and then until
                    // any running animation ends.
                    getReviewListFromDB(5).doOnCompleted {
                        runAfterAnimation(Runnable {
                            goPage(0, false)
                        })
                    }
                } else {
                    // Without new data, the already shown reviews plus 20 more are reread, so the
                    // current pages stay in place.
                    getReviewListFromDB(fmAdapter.realCount + 20)
                }

            }

        }
    }

    override fun getReviewListFromDB(count: Int): Observable<List<ReviewWithExtra>> {
        return when {
            // Check mode uses the same database query as the default FM column, because its data
            // does not depend on a column id.
            isDefaultColumn()||isCheckModel() -> mFMService.getFMColumnReviewListFromDB(count)
            else -> mFMService.getColumnReviewListFromDB(count, mAudioColumn.get().columnId)
        }
    }

    private fun getAudioColumnSubscriber(withInsertAnimation: Boolean): Subscriber<List<AudioColumn>> {
        return object : Subscriber<List<AudioColumn>>() {
            override fun onCompleted() {
            }

            override fun onError(t: Throwable) {
                WRLog.log(Log.ERROR, TAG, "loadCollectColumnList onError", t)
            }

            override fun onNext(t: List<AudioColumn>) {
                mStarColumnContainer.visibility = View.VISIBLE
                // The strip marks the current column, passing both the default-column state and
                // the current column id.
                mStarColumnContainer.setAudioColumns(t, isDefaultColumn(), mAudioColumn.get().columnId, withInsertAnimation)
            }
        }
    }

    private fun initStarColumn() {
        mStarColumnContainer.imageFetcher = mImageFetcher
        mStarColumnContainer.setListener(object : FMStarColumnContainerView.StarColumnContainerListener {
            override fun onFMClick() {
                // Tapping FM while the default column is already shown does nothing.
                if (isDefaultColumn()) {
                    return
                }
                mProgramListView.setCanLoadMore(true)
                // The column must be reset before resetReviews, which reads mAudioColumn to find
                // the play record.
                resetAudioColumn(AudioColumn())
                mStarColumnContainer.updateCurrentPlaying(true, null)
                resetReviews()
                OsslogCollect.logReport(OsslogDefine.AudioColumn.SWITCH_AUDIO_COLUMN)
            }

            override fun onColumnClick(column: AudioColumn?) {
                WRLog.log(Log.INFO, TAG, "onColumnClick last column:${mAudioColumn.get().getColumnName()},audioColumn:${column?.getColumnName()}")
                // A repeat tap on the current non-default column is ignored; on the default column
                // any tap switches.
                if (!isDefaultColumn() && column?.getColumnId() == mAudioColumn.get().getColumnId()) {
                    WRLog.log(Log.INFO, TAG, "Click same column again")
                    return
                }
                mProgramListView.setCanLoadMore(true)
                resetAudioColumn(column)
                // Reads the column id after resetAudioColumn so the highlight follows the newly
                // chosen column.
                mStarColumnContainer.updateCurrentPlaying(false, mAudioColumn.get().columnId)
                resetReviews()
                OsslogCollect.logReport(OsslogDefine.AudioColumn.SWITCH_AUDIO_COLUMN)
            }

            override fun onEditButtonClick() {
                gotoStarColumnFragment()
                OsslogCollect.logReport(OsslogDefine.AudioColumn.CLICK_PLUS_TO_COLLECT_LIST)
            }

        })
    }

    override fun showPage(reviews: List<ReviewWithExtra>) {
        super.showPage(reviews)
        // The program list is visible only while a page of reviews is shown; loading, empty and
        // error states hide it.
        toggleProgramList(true)
    }

    override fun showLoading() {
        super.showLoading()
        toggleProgramList(false)
    }

    override fun showEmpty() {
        super.showEmpty()
        toggleProgramList(false)
    }

    override fun showError() {
        super.showError()
        toggleProgramList(false)
    }

    private fun toggleProgramList(visible: Boolean) {
        // Both the container and its background are switched together so they stay in step.
        mProgramListContainerView.visibility = if (visible) View.VISIBLE else View.GONE
        // 状态 4 为折叠状态，此时不显示背景
        mProgramListBgView.visibility = if (visible && mBottomSheetBehavior?.state != 4) View.VISIBLE else View.GONE
    }

    override fun onFragmentResult(requestCode: Int, resultCode: Int, data: HashMap<String, Any>?) {
        // Any other request code, or a result that is not OK, goes to the base class.
        if (requestCode == REQUEST_STAR_COLUMN && resultCode == Activity.RESULT_OK) {
            afterStarColumn(false)
            // Without data, only the star strip is refreshed.
            if (data != null) {
                val columnId = data["column_id"] as String?
                /**
                 * 选中了收藏的栏目则切换到该栏目，否则只刷新节目列表
                 */
                if (columnId != null && !columnId.isBlank()) {
                    WRLog.log(Log.INFO, TAG, "onFragmentResult columnId:$columnId")
                    // Here the column is replaced with a new future for the returned id rather
                    // than going through resetAudioColumn.
                    mAudioColumn = initAudioColumn(columnId)
                    resetReviews()
                    OsslogCollect.logReport(OsslogDefine.AudioColumn.CLICK_COLUMN_IN_COLLECT_LIST)
                } else {
                    // A blank or missing column id keeps the current column and only refreshes its
                    // reviews.
                    refreshReviews()
                }
            }
        } else {
            super.onFragmentResult(requestCode, resultCode, data)
        }
    }
}
