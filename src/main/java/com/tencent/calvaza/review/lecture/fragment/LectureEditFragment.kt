/*
 * Hosts a lecture recording screen: the user records audio over an optional outline, can pause,
 * continue, re-record or replay it, and then publishes it or saves it as a draft. The recording
 * view reports each user action through a RecordListener, and the fragment forwards these to the
 * inherited recorder methods (startRecord, pauseRecord, stopRecord, playRecordAudio). refreshData
 * loads the outline and any stored draft in the background and then re-renders the top bar, the
 * record view and the outline. Publishing follows a fixed path: doFinish checks the minimum
 * length, the finish dialog collects a title, showAuthDialog runs on first use, uploadRecordAudio
 * uploads, and addLectureReview stores the review. The networkReviewAdd callbacks, matched by
 * mRequestId, then open the review detail page, and its result makes onResume close this screen.
 */
package com.tencent.calvaza.review.lecture.fragment

import android.Manifest
import android.animation.Animator
import android.animation.TimeInterpolator
import android.animation.ValueAnimator
import android.app.Activity
import android.content.Intent
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.FrameLayout
import android.widget.ScrollView
import android.widget.TextView
import com.alibaba.fastjson.JSONObject
import com.qmuiteam.qmui.c.r
import com.qmuiteam.qmui.widget.dialog.QMUIDialog
import com.qmuiteam.qmui.widget.dialog.QMUITipDialog
import com.tencent.calvaza.WRApplicationContext
import com.tencent.calvaza.account.model.AccountManager
import com.tencent.calvaza.audio.FeatureUpload
import com.tencent.calvaza.audio.WRAudioManager
import com.tencent.calvaza.audio.fragment.RecordBaseFragment
import com.tencent.calvaza.audio.recorder.WRAudioRecorder
import com.tencent.calvaza.audio.view.AudioRecordFinishDialog
import com.tencent.calvaza.audio.view.AudioUIHelper
import com.tencent.calvaza.audio.view.LectureRecordingView
import com.tencent.calvaza.audio.view.RootRecordingView
import com.tencent.calvaza.book.BookService
import com.tencent.calvaza.eink.R
import com.tencent.calvaza.exchange.fragment.WebViewDialogBuilder
import com.tencent.calvaza.feature.FeatureLectureMaxTime
import com.tencent.calvaza.feature.FeatureLectureMinTime
import com.tencent.calvaza.feature.FeatureShowLectureScan
import com.tencent.calvaza.model.domain.Book
import com.tencent.calvaza.model.domain.LectureOutline
import com.tencent.calvaza.model.domain.OfflineDomain
import com.tencent.calvaza.model.domain.Review
import com.tencent.calvaza.model.storage.WRBookSQLiteHelper
import com.tencent.calvaza.fm.model.FMService
import com.tencent.calvaza.network.WRKotlinService
import com.tencent.calvaza.network.WRService
import com.tencent.calvaza.prefs.ConditionPrefs
import com.tencent.calvaza.prefs.Preferences
import com.tencent.calvaza.qrcode.BaseQRScanActivity
import com.tencent.calvaza.qrcode.LectureQRScanActivity
import com.tencent.calvaza.review.RecyclerObjectPool
import com.tencent.calvaza.review.detail.ReviewFragmentEntrance
import com.tencent.calvaza.review.detail.fragment.ReviewDetailConstructorData
import com.tencent.calvaza.review.lecture.LectureHelper
import com.tencent.calvaza.review.lecture.model.LectureOutlineService
import com.tencent.calvaza.review.lecture.model.LectureReviewService
import com.tencent.calvaza.review.model.ReviewWithExtra
import com.tencent.calvaza.ui.topbar.TopBar
import com.tencent.calvaza.ui.base.WRKotlinKnife
import com.tencent.calvaza.ui.WRRichEditor
import com.tencent.calvaza.ui.bindAndSetOnClick
import com.tencent.calvaza.ui.bindView
import com.tencent.calvaza.ui.webview.ReviewDetailWebView
import com.tencent.calvaza.user.model.UserService
import com.tencent.calvaza.util.Toasts
import com.tencent.calvaza.util.WRLog
import com.tencent.calvaza.util.WRSchedulers
import com.tencent.calvaza.util.callback.OnSuccess
import com.tencent.calvaza.util.log.osslog.OsslogCollect
import com.tencent.calvaza.util.log.osslog.OsslogDefine
import com.tencent.calvaza.util.permission.PermissionActivity
import com.tencent.calvaza.scheduler.simpleSubscribe
import moai.feature.Features
import java.util.HashMap
import java.util.LinkedList
import java.util.Random
import java.util.concurrent.Callable
import java.util.concurrent.TimeUnit
import rx.Observable
import rx.Subscriber
import rx.functions.Action0

/**
 * Keeps the current draft review (mReview), the outline (mOutline) and the book as mutable state,
 * and views and listeners read and replace them in place. The recorder itself (mRecorder) and the
 * upload dialog come from RecordBaseFragment.
 */
class LectureEditFragment: RecordBaseFragment {
    /**
     * Zero means no title was given, and renderTopBar then falls back to
     * R.string.lecture_edit_title.
     */
    private var mDefaultTitleRes = 0
    private val mTopBar: TopBar by bindView(R.id.topbar)
    /**
     * Clicking the tip board opens the outline editor, but only once mOutline has been loaded.
     * onPrepare disables the board while recording and the pause, stop and reset callbacks enable
     * it again.
     */
    private val mTipBoard: FrameLayout by bindAndSetOnClick(R.id.tip_board, {
        gotoWriteOutline()
    })
    private val mTipBoardEmpty: ViewGroup by bindView(R.id.empty_tip_board)
    private val mTipBoardTitle by bindView<TextView>(R.id.empty_tip_board_title)
    private val mTipBoardTipWord: TextView by bindView(R.id.empty_tip_board_content)
    private val mTipBoardCtn: ViewGroup by bindView(R.id.tip_board_ctn)
    private val mScrollView: ScrollView by bindView(R.id.scroller)
    private val mOutlineContentWrapper: ViewGroup by bindAndSetOnClick(R.id.outline_content_wrapper, {
        gotoWriteOutline()
    })
    private val mRecordingView: LectureRecordingView by bindView(R.id.recording_view)

    /**
     * Null when the screen is opened without a book. In that case refreshData loads neither an
     * outline nor a draft.
     */
    private var mBookId: String?
    private var mBook: Book? = null
    private var mFinishDialog: AudioRecordFinishDialog? = null
    private var mOutline: LectureOutline? = null
    /**
     * A null review counts as a draft in isNeedSaveDraft. onReset and refreshData replace it with
     * a fresh local review from safeCreateReview.
     */
    private var mReview: ReviewWithExtra?

    /**
     * Set when the lecture is recorded for an FM column (from the column's page): the review then
     * goes into that column (FMService.addColumnReview) instead of the book's lectures. columnType
     * is the column's type (0: a personal column).
     */
    var columnId: String? = null
    var columnType: Int = 0

    /**
     * The web view that shows the outline HTML. It is taken from, or added to, the shared
     * mContentContainer in initContent and handed back in onDestroy.
     */
    private var mOutlineTv: ReviewDetailWebView? = null
    /**
     * Inflated without a parent on first access. onCreateView binds all the bindView delegates
     * against this root before any of them is read.
     */
    private val mRootView : ViewGroup by lazy {
        val view= LayoutInflater.from(activity).inflate(R.layout.lecture_edit_fragment,null) as ViewGroup
        view
    }
    /**
     * Runs from 0 to 1. Its interpolator shapes the value into the tip word's alpha envelope, and
     * each repeat moves to the next tip text.
     */
    private val mValueAnimator: ValueAnimator by lazy {
        ValueAnimator.ofFloat(0f, 1f)
    }
    /**
     * Adds the re-record button to the top bar on first access, so the first read must come after
     * mTopBar is bound. initTopBar does this.
     */
    private val mResetButton: Button by lazy {
        mTopBar.addRightTextButton(R.string.lecture_re_record,R.id.topbar_right_refresh_button)
    }
    /**
     * Computed once, on first use, from the TEXTS array chosen in the constructor. The permutation
     * therefore matches whichever text set was active at that moment.
     */
    private val mTextIndexList: IntArray by lazy {
        getTextIndexList()
    }
    /**
     * Position inside mTextIndexList, not an index into TEXTS directly.
     */
    private var mCurrentIndex: Int = 0
    /**
     * Set when the review detail page returns, so that onResume closes this screen as well.
     */
    private var mNeedPopBackNow: Boolean = false

    /**
     * Asks the user to save or delete only if some audio has been recorded and the review is still
     * a draft or has not been created yet. A published review, or a duration of 0, skips the
     * dialog.
     */
    private val isNeedSaveDraft: Boolean get() {
        return (mReview?.isDraft ?: true) && mRecorder.duration > 0
    }
    /**
     * True only when the outline HTML is non-empty after WRRichEditor.specialTrimForHtml. A
     * missing outline counts as empty.
     */
    private val isOutlineHasContent: Boolean get() {
        return !WRRichEditor.specialTrimForHtml(mOutline?.htmlContent).isNullOrEmpty()
    }

    /**
     * Shared base for the public constructor. It logs the entry event and starts with no review
     * and no book id.
     */
    private constructor(titleRes: Int) : super() {
        OsslogCollect.logReport(OsslogDefine.LectureRecord.Enter_Edit)
        this.mDefaultTitleRes = titleRes
        mReview = null
        mBookId = null
    }

    /**
     * Loads the Book synchronously when an id is given and picks the tip-text set. The set lives
     * in the companion, so the choice also affects any other instance, and it must be made before
     * mTextIndexList is first read.
     */
    constructor(bookId: String?, titleRes: Int) : this(titleRes) {
        this.mDefaultTitleRes = titleRes
        mReview = null
        mBookId = bookId
        // An empty id is treated like a null one: no book is loaded and the no-book tip text is
        // used.
        if (!bookId.isNullOrEmpty()){
            mBook = WRKotlinService.of(BookService::class.java).getBook(bookId)
            TEXTS = TEXTS_WITH_BOOK
        }else{
            TEXTS = TEXTS_WITHOUT_BOOK
        }
    }


    /**
     * Called from startTipWordChange each time recording starts or continues with an empty
     * outline. It sets a 6000 ms infinite cycle and starts it.
     */
    private fun initAnimator() {
        mValueAnimator.duration = 6000
        mValueAnimator.repeatMode = ValueAnimator.RESTART
        mValueAnimator.repeatCount = ValueAnimator.INFINITE
        // fades the tip word in at the start and out at the end of each cycle
        mValueAnimator.interpolator = TimeInterpolator { input ->
            when {
                // The word fades in over the first 10% of the cycle (600 ms) and fades out over
                // the last 10%. For example, input 0.05 gives alpha 0.5, 0.5 gives 1, and 0.95
                // gives 0.5.
                input < 0.1f -> input * 10
                input > 0.9f -> (1 - input) * 10
                else -> 1f
            }
        }
        // Because the animator runs from 0 to 1, the animated value is the interpolated fraction
        // itself, so it can be used as the alpha directly.
        mValueAnimator.addUpdateListener { animation -> mTipBoardTipWord.alpha = animation.animatedValue as Float }
        // Only the repeat callback is used. It swaps the text at the cycle boundary, while the
        // alpha is back near 0.
        mValueAnimator.addListener(object : Animator.AnimatorListener {
            override fun onAnimationRepeat(animation: Animator) {
                changeTipWord()
            }

            override fun onAnimationStart(animation: Animator) {

            }

            override fun onAnimationEnd(animation: Animator) {

            }

            override fun onAnimationCancel(animation: Animator) {

            }
        })
        mValueAnimator.start()
    }

    /**
     * Steps through the shuffled order and wraps to the start. With 3 texts and mTextIndexList [2,
     * 0, 1], successive calls show TEXTS[0], TEXTS[1], TEXTS[2], then TEXTS[0] again, because the
     * first call moves from position 0 to position 1.
     */
    private fun changeTipWord() {
        mCurrentIndex++
        if (mCurrentIndex >= TEXTS.size) {
            mCurrentIndex = 0
        }
        // The index is read from the permutation, so the order of the texts differs between
        // fragment instances.
        val textIndex = mTextIndexList[mCurrentIndex]
        mTipBoardTipWord.text = TEXTS[textIndex]
    }

    /**
     * The order matters. Binding must come first because both initTopBar and initContent read
     * bound views.
     */
    override fun onCreateView(): View? {
        WRKotlinKnife.bind(this, mRootView)
        initTopBar()
        initContent()
        return mRootView
    }

    /**
     * Goes through the parent class's back handling so the save-draft dialog is skipped. Posting
     * defers the pop until after the resume has finished.
     */
    override fun onResume() {
        super.onResume()
        if (mNeedPopBackNow) {
            mRootView.post { super@LectureEditFragment.onBackPressed() }
        }
    }

    /**
     * The reset button is built here and starts hidden. onRecordPause and onRecordStop show it,
     * and onPrepare, onRecordStart and onReset hide it again.
     */
    private fun initTopBar() {
        mTopBar.addLeftCloseImageButton().setOnClickListener { onBackPressed() }
        renderTopBar()
        mResetButton.setOnClickListener {
            mRecordingView.reset(false, R.string.lecture_re_record_message, R.string.lecture_re_record, R.string.cancel)
        }
        mResetButton.visibility = View.GONE
        // The QR upload button exists only when FeatureShowLectureScan is on. The book id is
        // passed to the scan screen only when one is set.
        if (Features.get(FeatureShowLectureScan::class.java)) {
            val uploadBtn = mTopBar.addRightImageButton(R.drawable.icon_voice_upload, R.id.topbar_right_voice_upload)
            uploadBtn.visibility = View.VISIBLE
            uploadBtn.setOnClickListener {
                BaseQRScanActivity.checkCameraPermission(activity, object : OnSuccess<Void>() {
                    override fun onSuccess(t: Void) {
                        OsslogCollect.logReport(OsslogDefine.UserArticle.SCAN_LOGIN)
                        val intent = Intent(activity, LectureQRScanActivity::class.java)
                        if (!mBookId.isNullOrEmpty()){
                            intent.putExtra("book_id",mBookId)
                        }
                        startActivity(intent)
                        OsslogCollect.logReport(OsslogDefine.Lecture.Lecture_Upload_Audio)
                    }
                })
            }
        }
    }

    /**
     * A blank review title falls back to the default title resource. The "title · author" subtitle
     * is set only when a book was loaded.
     */
    private fun renderTopBar() {
        val title = mReview?.title
        if (title.isNullOrBlank()) {
            val defaultTitle = mDefaultTitleRes
            mTopBar.setTitle(if (defaultTitle == 0) R.string.lecture_edit_title else defaultTitle)
        } else {
            mTopBar.setTitle(title)
        }
        mBook?.let { book ->
            mTopBar.setSubTitle("${book.title} · ${book.author}")
        }
    }

    /**
     * When a draft needs saving, the dialog replaces the normal back action and the method returns
     * early. Each action that leaves the screen sets RESULT_OK with EMPTY_RESULT before calling
     * the parent's back handling directly.
     */
    override fun onBackPressed() {
        if (isNeedSaveDraft) {
            QMUIDialog.f(activity)
                    .L("保存草稿并退出此次朗读？")
                    .addAction(R.string.cancel) { dialog, _ -> dialog.dismiss() }
                    .addAction("删除并退出") {
                        // The delete action removes the lecture review and the locally stored
                        // outline inside a callable bound to this fragment. Completion and error
                        // both end in onFinish, so the screen closes even if the deletion fails.
                        dialog, _ ->
                        bindObservable(Observable.fromCallable<Unit> {
                            // The delete observable is subscribed here without waiting for it, so
                            // onCompleted does not mean the review deletion has finished.
                            WRKotlinService.of(LectureReviewService::class.java).deleteLectureReviewObs(mReview).subscribe()
                            mOutline ?.let {
                                val db = WRBookSQLiteHelper.sharedInstance().writableDatabase
                                it.delete(db)
                            }
                        }, object : Subscriber<Unit>() {
                            override fun onNext(t: Unit) {}

                            override fun onCompleted() {
                                onFinish()
                            }

                            override fun onError(e: Throwable) {
                                WRLog.log(Log.ERROR, TAG, "delete review / outline failed", e)
                                onFinish()
                            }

                            // Shared by both terminal callbacks: it closes the dialog, reports
                            // RESULT_OK and leaves through the parent's back handling to avoid
                            // showing this dialog again.
                            private fun onFinish() {
                                dialog.dismiss()
                                setFragmentResult(Activity.RESULT_OK, EMPTY_RESULT)
                                super@LectureEditFragment.onBackPressed()
                            }
                        })

                    }
                    .addAction("保存并退出") { dialog, _ ->
                        dialog.dismiss()
                        // Saves synchronously on the click thread before the screen is popped.
                        saveLectureReviewDraft()
                        setFragmentResult(Activity.RESULT_OK, EMPTY_RESULT)
                        super@LectureEditFragment.onBackPressed()
                    }.show()
            return
        }
        super.onBackPressed()
    }

    /**
     * A denied microphone permission puts the recording view back into its initial state through
     * reset(true).
     */
    override fun onPermissionMissed() {
        mRecordingView.reset(true)
    }

    /**
     * Sets up the outline web view and wires the recording view's listener. At the end it restores
     * any recording already held by mReview.
     */
    private fun initContent() {
        // The pool lives in the companion, so a web view left by an earlier instance is
        // re-initialised here instead of being created again. A new one is built with the
        // application context.
        mOutlineTv = mContentContainer.get()
        var newWebView = mOutlineTv
        if (newWebView == null) {
            newWebView = ReviewDetailWebView(WRApplicationContext.sharedInstance())
            mContentContainer.add(newWebView)
            mOutlineTv = newWebView
        }else{
            newWebView.reInit()
        }
        mOutlineTv?.layoutParams = FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT,FrameLayout.LayoutParams.WRAP_CONTENT)
        mScrollView.overScrollMode = View.OVER_SCROLL_NEVER
        mOutlineContentWrapper.addView(mOutlineTv)
        // The maximum length and its toast come from FeatureLectureMaxTime and a string resource.
        // Pausing is allowed.
        mRecordingView.also {
            it.setOpenRecordPause(true)
            it.setMaxRecordTime(Features.get(FeatureLectureMaxTime::class.java))
            it.setMaxRecordLimitToast(requireContext().getString(R.string.lecture_recording_too_long))
            it.setListener(object : RootRecordingView.RecordListener {
                // Asks for RECORD_AUDIO. On a grant the recording view moves to its next step, and
                // on a refusal it is reset through onPermissionMissed.
                override fun onCheckingPermission() {
                    PermissionActivity.requestEssentialPermission(requireActivity(), getString(R.string.audio_record_permission_denied),
                            Manifest.permission.RECORD_AUDIO)
                            .subscribe {
                                permit ->
                                if (permit) {
                                    mRecordingView.next()
                                } else {
                                    onPermissionMissed()
                                }
                            }
                }

                override fun onPrepare() {
                    mTipBoard.isEnabled = false
                    mOutlineContentWrapper.isEnabled = false
                    mResetButton.visibility = View.GONE
                }

                // A new recording starts at time 0, while onRecordContinue resumes from the time
                // the view reports.
                override fun onRecordStart() {
                    startRecord(0f)
                    startTipWordChange()
                    // Hides the reset button again 500 ms later. The delay runs off the main
                    // thread, so the change is posted to the root view, and any error is ignored.
                    Observable.just(null).delay(500, TimeUnit.MILLISECONDS).subscribe({
                        mRootView.post { mResetButton.visibility = View.GONE }
                    }, { })
                    OsslogCollect.logReport(OsslogDefine.LectureRecord.Tap_Start_Record)
                }

                override fun onRecordPause() {
                    pauseRecord()
                    mTipBoard.isEnabled = true
                    mOutlineContentWrapper.isEnabled = true
                    mResetButton.visibility = View.VISIBLE
                    resetTipWord()
                }

                override fun onRecordStop() {
                    stopRecord()
                    mTipBoard.isEnabled = true
                    mOutlineContentWrapper.isEnabled = true
                    mResetButton.visibility = View.VISIBLE
                    resetTipWord()
                }

                override fun onRecordContinue(currentTime: Float) {
                    startRecord(currentTime)
                    startTipWordChange()
                    OsslogCollect.logReport(OsslogDefine.LectureRecord.Tap_Continue_Record)
                }

                // Re-recording stops playback and recording, clears the recorder, and deletes the
                // current review in the background, ignoring errors. It then starts a fresh local
                // draft review.
                override fun onReset() {
                    stopPlay()
                    stopRecord()
                    mRecorder.reset()
                    mTipBoard.isEnabled = true
                    mOutlineContentWrapper.isEnabled = true
                    mResetButton.visibility = View.GONE
                    resetTipWord()
                    // The deletion uses the review object that is about to be replaced on the next
                    // line, so the old review is the one removed.
                    WRKotlinService.of(LectureReviewService::class.java).deleteLectureReviewObs(mReview).
                            observeOn(WRSchedulers.background()).subscribe({ }, { })
                    mReview = safeCreateReview()
                }

                override fun onAudioPlay(from: Float) {
                    playRecordAudio(from)
                    OsslogCollect.logReport(OsslogDefine.LectureRecord.Tap_Play)
                }

                override fun onAudioPause() {
                    stopPlay()
                }

                // Stops any playback in both the fragment and the view before doFinish decides
                // between the too-short tip and the finish dialog.
                override fun onPublish(): Boolean {
                    stopPlay()
                    mRecordingView.pausePlay()
                    doFinish()
                    OsslogCollect.logReport(OsslogDefine.LectureRecord.Tap_Complete)
                    return false
                }

                // The view reads the recorder's current duration whenever it asks, rather than
                // tracking time itself.
                override fun onGetRecordTime(): Long {
                    return mRecorder.duration.toLong()
                }
            })
        }
        renderRecordView()
    }

    /**
     * The cycling tip words appear only while the outline is empty. The first word is shown at
     * once, the static title fades out over 200 ms, and the animator starts.
     */
    private fun startTipWordChange() {
        if (!isOutlineHasContent) {
            changeTipWord()
            mTipBoardTitle.animate().alpha(0F).setDuration(200).start()
            initAnimator()
        }
    }

    /**
     * Only when the outline is empty was the cycling started, so only then is the title faded back
     * in. The tip word's text and alpha are restored in every case.
     */
    private fun resetTipWord() {
        if (!isOutlineHasContent) {
            mTipBoardTitle.animate().alpha(1F).setDuration(200).start()
            r.c(mValueAnimator)
        }
        // Puts back the fixed empty-board message after the cycling stops.
        mTipBoardTipWord.setText(R.string.lecture_tip_board_empty_info)
        mTipBoardTipWord.animate().alpha(1F).setDuration(300).start()
    }

    /**
     * Rejects recordings whose duration is not above FeatureLectureMinTime × 1000. For example, a
     * feature value of 10 rejects any duration up to 10000, and the tip showing 10 closes itself
     * after 2000 ms.
     */
    private fun doFinish() {
        val minMs: Int = Features.get(FeatureLectureMinTime::class.java)
        val duration = mRecorder.duration
        // The comparison is inclusive, so a duration exactly equal to the limit is also rejected.
        if (duration <= minMs * 1000) {
            val tipDialog = QMUITipDialog.Builder(requireContext())
                    .dX(QMUITipDialog.Builder.ICON_TYPE_INFO)
                    .N(String.format(getString(R.string.lecture_recording_too_short), minMs))
                    .tH()
            mRecordingView.postDelayed(Runnable { tipDialog.dismiss() }, 2000L)
            tipDialog.show()
        } else {
            // The finish dialog is built once and reused. Its title field starts from the review
            // title at the time it is built, while the "send without title" flag and the duration
            // are refreshed on every show.
            if (mFinishDialog == null) {
                mFinishDialog = AudioRecordFinishDialog(requireContext(), mReview?.title, mBook,
                        object : AudioRecordFinishDialog.ActionListener {
                            override fun onPlayLayoutClick(pauseOrPause: Boolean) {
                                if (pauseOrPause) {
                                    stopPlay()
                                } else {
                                    playRecordAudio(0F)
                                }
                            }

                            override fun onCloseClick(title: String) {
                                mReview?.title = title
                            }

                            // The first send shows the authorisation dialog. Once it is confirmed,
                            // isLectureAuthDialogAlerted is stored and later sends go straight to
                            // doUpload.
                            override fun onSendClick(title: String) {
                                Preferences.of(ConditionPrefs::class.java).apply {
                                    if (isLectureAuthDialogAlerted) {
                                        doUpload(title)
                                    } else {
                                        showAuthDialog(title)
                                    }
                                }
                            }

                        })
            }
            // Sending without a title is allowed only when a book is attached.
            mFinishDialog?.setCanSendWithoutTitle(mBook != null)
            mFinishDialog?.setDuration(mRecorder.duration)
            mFinishDialog?.show()
        }
    }

    /**
     * A null or empty title is replaced by AudioUIHelper.getLectureTitle(mReview). Recording is
     * stopped before the upload starts.
     */
    private fun doUpload(title: String?) {
        title.also {
            if (!title.isNullOrEmpty()) {
                mReview?.title = title
                OsslogCollect.logReport(OsslogDefine.LectureRecord.Edit_Title)
            } else {
                // The title-edit event is logged only when the user typed a title, not for this
                // derived title.
                mReview?.title = AudioUIHelper.getLectureTitle(mReview)
            }
        }
        stopRecord()
        uploadRecordAudio()
    }


    /**
     * The loading tip stays up until the web page in LectureAuthDialogBuilder reports success or
     * failure. Confirming stores the flag and then uploads with the title that was passed in.
     */
    private fun showAuthDialog(title: String?) {
        val context = requireContext()
        val tipDialog = QMUITipDialog.Builder(context)
                .dX(QMUITipDialog.Builder.ICON_TYPE_LOADING)
                .N("加载中...")
                .tH()
        tipDialog.show()
        LectureAuthDialogBuilder(context).apply {
            setActionListener(object : WebViewDialogBuilder.ActionListener {
                // The loading tip closes once the page has finished loading, whether or not it
                // loaded.
                override fun onSuccess() {
                    tipDialog.dismiss()
                }

                override fun onFail() {
                    tipDialog.dismiss()
                }
            })
            // The flag is written before the upload, so a later send does not show this dialog
            // again even if this upload fails.
            setOnConfirmListener(Action0 {
                Preferences.of(ConditionPrefs::class.java).apply {
                    isLectureAuthDialogAlerted = true
                }
                doUpload(title)
            })
        }.show()
    }

    /**
     * Both loads run only when a book id exists and the state has not been filled yet, so calling
     * refresh again does not reload either one. Results are applied through runAfterAnimation.
     */
    override fun refreshData(): Int {
        val bookId = mBookId
        // An outline loaded from the book becomes mOutline, and renderOutline then chooses between
        // the content view and the empty tip board.
        if (mOutline == null && bookId != null) {
            bindObservable(Observable.fromCallable(Callable {
                WRKotlinService.of(LectureOutlineService::class.java).getLectureOutlineByBookId(bookId)
            }),
                    object : Subscriber<LectureOutline>() {
                        override fun onNext(t: LectureOutline) {
                            runAfterAnimation(Runnable {
                                mOutline = t
                                renderOutline()
                            })
                        }

                        override fun onError(e: Throwable) {
                            WRLog.log(Log.ERROR, TAG, "getLectureOutlineByBookId failed", e)
                        }

                        override fun onCompleted() {
                        }
                    })

        }
        // A fresh local review is assigned at once, so mReview is never null while the lookup
        // runs. A stored draft, if there is one, then replaces it and the title and recording are
        // restored from it.
        if (mReview == null && bookId != null) {
            // This happens before the lookup is bound, so the recording callbacks already have a
            // review to work with.
            mReview = safeCreateReview()
            bindObservable(Observable.just(bookId)
                    .map { WRKotlinService.of(LectureReviewService::class.java).getLectureReviewDraftByBookId(it) }
                    .map { review -> review as? ReviewWithExtra },
                    object : Subscriber<ReviewWithExtra?>() {
                        override fun onCompleted() {
                        }

                        override fun onError(e: Throwable) {
                            WRLog.log(Log.ERROR, TAG, "getColumnReviewDraft failed", e)
                        }

                        override fun onNext(t: ReviewWithExtra?) {
                            runAfterAnimation(Runnable {
                                // If no draft is found, the fresh local review from
                                // safeCreateReview is kept.
                                if (t != null) {
                                    mReview = t
                                    renderTopBar()
                                    renderRecordView()
                                }
                            })
                        }
                    })
        }
        return super.refreshData()
    }

    /**
     * Does nothing unless the review has an audioId that LectureHelper.parseRecordContext can
     * parse. A draft saved by saveLectureReviewDraft puts the recorder state in that slot.
     */
    private fun renderRecordView() {
        val audioId = mReview?.audioId ?: return
        val recordContext = LectureHelper.parseRecordContext(audioId)
        if (recordContext != null) {
            mRecorder.restoreSavedState(recordContext)
            // The callback restores the displayed time and the waveform. Volumes are scaled by
            // 1/100, so a PCM volume of 50 is drawn as 0.5.
            mRecordingView.restoreToPause(Action0 {
                val duration = recordContext.duration
                mRecordingView.setAudioRealPlayTime(duration)
                val soundWave = ArrayList<Float>()
                val data = recordContext.calculatePCMVolumes()
                for (i in data) {
                    soundWave.add(i / 100.0f)
                }
                mRecordingView.setSoundWave(soundWave, duration)
            })
        }
    }

    /**
     * Does nothing until an outline has been loaded. The edited HTML comes back through
     * onFragmentResult under REQUEST_WRITE_OUTLINE.
     */
    private fun gotoWriteOutline() {
        mOutline ?.let {
            startFragmentForResult(WriteLectureOutlineFragment(it), REQUEST_WRITE_OUTLINE)
        }
    }

    /**
     * An accepted outline edit replaces the HTML and re-renders it. Any result from the review
     * detail page marks this screen to close on its next resume, whatever the result code.
     */
    override fun onFragmentResult(requestCode: Int, resultCode: Int, data: HashMap<String, Any>?) {
        super.onFragmentResult(requestCode, resultCode, data)
        if (requestCode == REQUEST_WRITE_OUTLINE) {
            if (resultCode == Activity.RESULT_OK && data != null) {
                val content = WriteLectureOutlineFragment.getHtmlContent(data)
                mOutline?.htmlContent = content
                renderOutline()
            }
        } else if (requestCode == REQUEST_REVIEW_DETAIL){
            // The result code returned by the detail page is not checked here.
            setFragmentResult(Activity.RESULT_OK, EMPTY_RESULT)
            mNeedPopBackNow = true
        }
    }

    /**
     * The web view is filled only when checkContent accepts the HTML. The tip board itself is
     * always visible, and only its empty or content child is switched.
     */
    private fun renderOutline() {
        val res = mOutlineTv?.checkContent(mOutline?.htmlContent)
        if (res == true) {
            runAfterAnimation(Runnable { mOutlineTv?.setReviewContent() })
        }
        // With content, the outline container is shown and the empty tip is hidden. Without
        // content, the reverse applies.
        if (isOutlineHasContent) {
            mTipBoard.visibility = View.VISIBLE
            mTipBoardEmpty.visibility = View.GONE
            mTipBoardCtn.visibility = View.VISIBLE
        } else {
            mTipBoard.visibility = View.VISIBLE
            mTipBoardEmpty.visibility = View.VISIBLE
            mTipBoardCtn.visibility = View.GONE
        }
    }

    /**
     * Shows the publishing dialog, uploads the recording and, on success, hands the returned
     * string to addLectureReview as the audio id. On failure it closes the dialog and shows a
     * toast.
     */
    private fun uploadRecordAudio() {
        if (mRecorder.duration < 0) {
            return
        }
        mUploadDialog = QMUITipDialog.Builder(activity)
                .dX(QMUITipDialog.Builder.ICON_TYPE_LOADING)
                .N("正在发布中")
                .tH()
        mUploadDialog?.show()
        
        // Bit 0 of the FeatureUpload value turns on MP3 mixing. For example, 3 gives true and 2
        // gives false.
        val uploadPolicy = Features.get(FeatureUpload::class.java) as Int
        val enableMixToMp3 = (uploadPolicy and 0x01) > 0

        bindObservable(mRecorder.uploadRecordAudio(
                WRAudioManager.instance() as WRAudioRecorder.AudioUploader,
                enableMixToMp3), object : Subscriber<String>() {
            override fun onCompleted() {
            }

            override fun onError(e: Throwable) {
                mUploadDialog?.dismiss()
                WRLog.log(Log.ERROR, TAG, "error on uploading audio file", e)
                Toasts.s(R.string.audio_upload_failed)
            }

            // The upload dialog stays open here. addReviewComplete closes it once the review-add
            // callback for mRequestId arrives.
            override fun onNext(t: String) {
                WRLog.log(Log.DEBUG, TAG, "Suc on upload audio:$t")
                addLectureReview(t)
            }

        })
    }

    /**
     * Builds an unsynced draft review with a local id, the logged-in user as author and the
     * current book, which may be null.
     */
    private fun safeCreateReview(): ReviewWithExtra {
        val localId = OfflineDomain.generateLocalId("Review")
        val review = ReviewWithExtra().apply {
            reviewId = localId
            isDraft = true
            author = WRService.of(UserService::class.java).getUserByUserVid(AccountManager.getInstance().currentLoginAccountVid)
            book = mBook
        }
        return review
    }

    /**
     * Writes the review as a draft. The serialized recorder state goes where addLectureReview
     * passes the audio id, and an empty string is used when nothing has been recorded.
     */
    private fun saveLectureReviewDraft() {
        val duration = mRecorder.duration
        // With a duration of 0 there is no state to save, so the empty string is stored instead.
        val savedParamsJson = if (duration > 0) JSONObject.toJSONString(mRecorder.saveRecordState()) else ""
        WRKotlinService.of(LectureReviewService::class.java).addLectureReview(
                mReview,
                mBook,
                savedParamsJson,
                duration,
                true,
                "",
                "")
        WRLog.log(Log.INFO, TAG, "lecture review add Draft.")
    }

    /**
     * A non-empty columnId sends the review to the FM column with columnType. Otherwise it is
     * added as a book lecture. Both paths pass mRequestId, which the network callbacks match
     * against.
     */
    private fun addLectureReview(audioId: String) {
        val duration = mRecorder.duration
        val columnId = columnId
        // The local copy lets the smart cast to String hold, since the property can change between
        // reads.
        if (!columnId.isNullOrEmpty()) {
            mReview?.columnId = columnId
            WRKotlinService.of(FMService::class.java).addColumnReview(mReview, mBook, audioId, duration,
                    false, mOutline?.htmlContent, columnType, mRequestId)
            WRLog.log(Log.DEBUG, TAG, "Column lecture review add.")
            return
        }
        // Unlike the draft path, this call passes the outline HTML and the request id.
        WRKotlinService.of(LectureReviewService::class.java).addLectureReview(
                mReview,
                mBook,
                audioId,
                duration,
                false,
                mOutline?.htmlContent,
                mRequestId)
        WRLog.log(Log.DEBUG, TAG, "Lecture review add.")
    }

    /**
     * Scales the 0–100 volume to a wave multiplier. For example, 80 becomes 0.8.
     */
    override fun onVolumeChange(volume: Int) {
        mRecordingView.setWaveHeightMultiplier(volume * 1f / 100f)
    }
    /**
     * After a stop or a pause, the view's displayed time is synced to the recorder's duration.
     */
    override fun onStopRecord() {
        mRecordingView.setAudioRealPlayTime(mRecorder.duration.toLong())
    }

    override fun onPauseRecord() {
        mRecordingView.setAudioRealPlayTime(mRecorder.duration.toLong())
    }

    /**
     * Leaving the screen interrupts the recording view, and also the finish dialog if it is
     * showing.
     */
    override fun onPause() {
        super.onPause()
        mRecordingView.interrupt()
        if (mFinishDialog?.isShowing == true) {
            mFinishDialog?.interrupt()
        }
    }

    /**
     * Clears the outline web view and detaches it from this layout before removing it from the
     * shared pool. The tip animator is then handed to r.c.
     */
    override fun onDestroy() {
        super.onDestroy()
        mOutlineTv ?.let {
            it.clear()
            mOutlineContentWrapper.removeView(it)
            mContentContainer.remove(it)
        }
        r.c(mValueAnimator)
    }

    override fun onRecordPlayStateChange(playState: Int) {
        super.onRecordPlayStateChange(playState)
        mRecordingView.notifyPlayStateChange(playState)
    }

    /**
     * Only a response whose uuid equals this fragment's mRequestId is handled, and it uses the id
     * the server assigned.
     */
    override fun networkReviewAdd(oldReviewId: String, review: Review, uuid: String?) {
        if (mRequestId == uuid) {
            addReviewComplete(review.reviewId)
        }
    }

    /**
     * On failure the detail page is opened with the old local review id instead of a server id.
     */
    override fun networkReviewAddFailed(oldReviewId: String, uuid: String?) {
        if (mRequestId == uuid) {
            addReviewComplete(oldReviewId)
        }
    }

    /**
     * Deletes the local outline in the background. Then, on the main thread, it closes the upload
     * dialog, reports success and opens the review detail page, which must return a result so that
     * this screen can close.
     */
    private fun addReviewComplete(newReviewId : String) {
        val observable = Observable.fromCallable({
                mOutline ?.let {
                    val db = WRBookSQLiteHelper.sharedInstance().writableDatabase
                    it.delete(db)
                }
        })
        observable.subscribeOn(WRSchedulers.background()).simpleSubscribe()
        // Posted to the root view because the network callbacks may arrive on another thread.
        mRootView.post {
            mUploadDialog?.dismiss()
            Toasts.l(R.string.audio_upload_suc)
            setFragmentResult(Activity.RESULT_OK, EMPTY_RESULT)
            // The second argument is 0, and forcedNeedResult makes the detail page send back the
            // result that sets mNeedPopBackNow.
            val constructorData = ReviewDetailConstructorData(newReviewId, 0)
            constructorData.forcedNeedResult = true
            val fragment = ReviewFragmentEntrance.getReviewRichDetailFragment(constructorData)
            startFragmentForResult(fragment, REQUEST_REVIEW_DETAIL)
        }
    }

    companion object {
        internal val TAG: String = LectureEditFragment::class.java.simpleName
        /**
         * A single pool shared by every instance. It holds the outline web view between screens,
         * and onDestroy removes the view from it.
         */
        private val mContentContainer : RecyclerObjectPool<ReviewDetailWebView> by lazy{
            RecyclerObjectPool<ReviewDetailWebView>(1)
        }
        private const val REQUEST_WRITE_OUTLINE = 100

        private val TEXTS_WITH_BOOK = arrayOf("说说本书的详细内容",
                "介绍一下本书的作者",
                "分享书中的精彩片段")
        /**
         * Replaced by each constructor call, so whichever instance was created last decides the
         * set for every instance.
         */
        private var TEXTS = TEXTS_WITH_BOOK
        private val TEXTS_WITHOUT_BOOK = arrayOf("录制自己的电台节目")


        private const val REQUEST_REVIEW_DETAIL = 101

        // random permutation of the indices into TEXTS
        fun getTextIndexList(): IntArray {
                val length = TEXTS.size
                val ret = IntArray(length)
                var src = LinkedList<Int>()
                for (i in 0 until length) {
                    src.add(i)
                }
                val random = Random()
                for (i in 0 until length) {
                    // Picks the i-th entry from the indices still left, so each index appears
                    // exactly once. For example, with length 3 and draws 2, 0, 0, the result is
                    // [2, 0, 1].
                    val to = random.nextInt(length - i)
                    ret[i] = src[to]
                    src.removeAt(to)
                }
                return ret
            }

    }
}
