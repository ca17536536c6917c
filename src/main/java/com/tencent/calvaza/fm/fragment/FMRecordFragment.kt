/*
 * Records a spoken reading of one FM bookmark's text, lets the user play it back, pause, continue
 * or reset it, and then publishes it as a column review. The LectureRecordingView drives the flow
 * through RecordListener callbacks, which call the recording and playback helpers (startRecord,
 * pauseRecord, stopRecord, playRecordAudio) and the shared mRecorder. Publishing uploads the audio
 * in the background and then calls FMService.addColumnReview tagged with mRequestId. Only a
 * networkReviewAdd or networkReviewAddFailed callback with the same request id closes the upload
 * dialog and finishes the fragment with RESULT_OK and a reviewId.
 */
package com.tencent.calvaza.fm.fragment

import android.Manifest
import android.app.Activity
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.widget.TextView

import com.qmuiteam.qmui.widget.dialog.QMUIDialog
import com.qmuiteam.qmui.widget.dialog.QMUITipDialog
import com.tencent.calvaza.audio.FeatureUpload
import com.tencent.calvaza.audio.WRAudioManager
import com.tencent.calvaza.audio.fragment.RecordBaseFragment
import com.tencent.calvaza.audio.view.LectureRecordingView
import com.tencent.calvaza.audio.view.RootRecordingView
import com.tencent.calvaza.eink.R
import com.tencent.calvaza.fm.model.FMBookMark
import com.tencent.calvaza.fm.model.FMService
import com.tencent.calvaza.model.domain.Review
import com.tencent.calvaza.network.WRKotlinService
import com.tencent.calvaza.ui.topbar.TopBar
import com.tencent.calvaza.ui.base.WRKotlinKnife
import com.tencent.calvaza.ui.bindView
import com.tencent.calvaza.util.Toasts
import com.tencent.calvaza.util.WRLog
import com.tencent.calvaza.util.WRSchedulers
import com.tencent.calvaza.util.log.osslog.OsslogCollect
import com.tencent.calvaza.util.log.osslog.OsslogDefine
import com.tencent.calvaza.util.permission.PermissionActivity

import moai.feature.Features

import rx.functions.Action1

class FMRecordFragment(private val fmBookMark: FMBookMark, private val mColumnId: String) : RecordBaseFragment() {

    internal val mTopBar: TopBar by bindView(this, R.id.topbar)
    private val mBookTitleView: TextView by bindView(this, R.id.book_title)
    private val mBookAuthorView: TextView by bindView(this, R.id.book_author)
    private val mRecordingContentView: TextView by bindView(this, R.id.recording_content)
    internal val mRecordingView: LectureRecordingView by bindView(this, R.id.recording_view)
    /**
     * Inflated lazily with no parent, so the first access in onCreateView creates it and every
     * later access returns the same view.
     */
    internal val mRootView: View by lazy {
        LayoutInflater.from(activity)
                .inflate(R.layout.fm_recording_layout, null)
    }
    /**
     * The button is added to the top bar on first access, which happens in initTopBar, so all
     * later visibility changes act on that one button.
     */
    internal val mResetBtn by lazy { mTopBar.addRightTextButton(R.string.lecture_re_record, R.id.topbar_right_refresh_button) }

    override fun onCreateView(): View? {
        // Binding comes first because initTopBar and initContent read the view fields bound
        // against mRootView.
        WRKotlinKnife.bind(this, mRootView)
        initTopBar()
        initContent()
        return mRootView
    }

    override fun onBackPressed() {
        // The user is asked only once something has been recorded; cancel keeps the fragment, and
        // confirm dismisses the dialog and pops it.
        if (needPopBackConfirm()) {
            QMUIDialog.f(activity)
                    .L("确定退出此次录音?")
                    .addAction(R.string.cancel, BackPressedCancelAction)
                    .addAction(R.string.sure_back_dialog_exit) { dialog, index ->
                        dialog.dismiss()
                        super.onBackPressed()
                    }
                    .show()
        } else {
            super.onBackPressed()
        }
    }

    override fun onPermissionMissed() {
        // Also reached from onCheckingPermission when the record-audio permission is refused.
        mRecordingView.reset(true)
    }

    private fun initTopBar() {
        mTopBar.apply {
            setBackgroundAlpha(0)
            addLeftCloseImageButton().setOnClickListener {
                onBackPressed()
            }
            mResetBtn.setOnClickListener {
                mRecordingView.reset(false, R.string.fm_reset_record_message, R.string.fm_reset_record, R.string.cancel)
            }
            // Hidden until a recording is paused or stopped; onRecordPause and onRecordStop show
            // it, while onPrepare and onReset hide it again.
            mResetBtn.visibility = View.GONE
        }
    }

    private fun initContent() {
        mBookTitleView.text = fmBookMark.bookName
        mBookAuthorView.text = fmBookMark.authorName
        mRecordingContentView.text = fmBookMark.content
        mRecordingView.apply {
            setOpenRecordPause(true)
            setMaxRecordTime(600)
            setMaxRecordLimitToast(activity!!.getString(R.string.fm_recording_too_long))
            setListener(object : RootRecordingView.RecordListener {

                override fun onPublish(): Boolean {
                    stopPlay()
                    mRecordingView.pausePlay()
                    // audioRealPlayTime is copied from mRecorder.duration in onPauseRecord and
                    // onStopRecord. At 2500 a tip is shown, dismissed after 2000, and false keeps
                    // the recording for more work. At 4000 the recording is stopped, the upload
                    // starts and true is returned.
                    return if (mRecordingView.audioRealPlayTime <= 3000) {
                        val dialog = QMUITipDialog.Builder(activity)
                                .N(getString(R.string.fm_recording_too_short))
                                .dV(QMUITipDialog.Builder.ICON_TYPE_INFO)
                                .tD()
                        mRecordingView.postDelayed(DismissDialogRunnable(dialog), 2000)
                        dialog.show()
                        false
                    } else {
                        stopRecord()
                        uploadRecordAudio()
                        true
                    }
                }

                override fun onAudioPause() {
                    stopPlay()
                }

                override fun onAudioPlay(position: Float) {
                    playRecordAudio(position)
                }

                override fun onCheckingPermission() {
                    // On grant the view advances with next(); on refusal it is reset through
                    // onPermissionMissed.
                    PermissionActivity.requestEssentialPermission(requireActivity(), getString(R.string.audio_record_permission_denied),
                            Manifest.permission.RECORD_AUDIO)
                            .subscribe { permit: Boolean ->
                                if (permit) {
                                    mRecordingView.next()
                                } else {
                                    onPermissionMissed()
                                }
                            }
                }

                override fun onGetRecordTime(): Long {
                    return mRecorder.duration.toLong()
                }

                override fun onPrepare() {
                    mResetBtn.visibility = View.GONE
                }

                override fun onRecordContinue(position: Float) {
                    startRecord(position)
                }

                override fun onRecordPause() {
                    mResetBtn.visibility = View.VISIBLE
                    pauseRecord()
                }

                override fun onRecordStart() {
                    startRecord(0F)
                }

                override fun onRecordStop() {
                    stopRecord()
                    mResetBtn.visibility = View.VISIBLE
                }

                override fun onReset() {
                    mResetBtn.visibility = View.GONE
                    stopPlay()
                    stopRecord()
                }
            })
        }
    }

    private fun needPopBackConfirm(): Boolean {
        // A duration of exactly zero counts as nothing recorded, so no confirmation is shown.
        if (mRecorder.duration > 0) {
            return true
        }
        return false
    }

    override fun onPause() {
        super.onPause()
        // Leaving the screen interrupts whatever the recording view is doing, so nothing keeps
        // running in the background.
        mRecordingView.interrupt()
    }

    override fun onVolumeChange(volume: Int) {
        // The volume is scaled by one hundredth, so a volume of 50 gives a wave multiplier of 0.5.
        mRecordingView.setWaveHeightMultiplier(volume * 1.0f / 100.0F)
    }

    override fun onPauseRecord() {
        // Keeps the view's play time in step with the recorder so the length check in onPublish
        // sees the latest value.
        mRecordingView.audioRealPlayTime = mRecorder.duration.toLong()
    }

    override fun onStopRecord() {
        mRecordingView.audioRealPlayTime = mRecorder.duration.toLong()
    }

    fun uploadRecordAudio() {
        // Only a negative duration skips the upload; a duration of zero still proceeds.
        if (mRecorder.duration < 0) {
            return
        }
        mUploadDialog = QMUITipDialog.Builder(activity)
                .dV(QMUITipDialog.Builder.ICON_TYPE_LOADING)
                .N("正在发布中")
                .tD()
        mUploadDialog?.show()

        // The flag is true when the FeatureUpload value has bit 0x2 set; for example, 3 gives true
        // and 1 gives false.
        mRecorder.uploadRecordAudio(WRAudioManager.instance(),
                (Features.get(FeatureUpload::class.java) as Int) and 0x2 > 0)
                .subscribeOn(WRSchedulers.background())
                .subscribe(object : Action1<String> {
                    override fun call(audioId: String) {
                        WRLog.log(Log.DEBUG, TAG, "Suc on upload audio:$audioId")
                        // The review request carries mRequestId so the network callbacks below can
                        // tell this request's answer from others. Upload errors go to
                        // UploadErrorAction instead.
                        WRKotlinService.of(FMService::class.java)
                                .addColumnReview(fmBookMark, audioId, mRecorder.duration, mColumnId, mRequestId)
                    }
                }, UploadErrorAction(this))
    }

    override fun networkReviewAdd(oldReviewId: String, review: Review, reqId: String?) {
        // Answers for other request ids are ignored. A failed add still completes, using the old
        // review id.
        if (mRequestId == reqId) {
            addReviewComplete(review.reviewId)
        }
    }

    override fun networkReviewAddFailed(oldReviewId: String, reqId: String?) {
        if (mRequestId == reqId) {
            addReviewComplete(oldReviewId)
        }
    }

    private fun addReviewComplete(reviewId: String) {
        // Posted to the root view's queue so the dialog, toast and fragment result run on the UI
        // thread. Finishing waits 300 more after the result is set.
        mRootView.post {
            mUploadDialog?.dismiss()
            Toasts.s(R.string.fm_upload_suc)
            val data = HashMap<String, Any>()
            data["reviewId"] = reviewId
            setFragmentResult(Activity.RESULT_OK, data)
            OsslogCollect.logReport(OsslogDefine.AudioColumn.ALOUD_IN_FM_COLUMNS_COMMIT_SUC)
            mRootView.postDelayed(DelayedFinishRunnable(this), 300)
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        // The views are unbound only after the base class has finished its own teardown.
        WRKotlinKnife.unBind(this)
    }

    companion object {
        private val TAG = FMRecordFragment::class.java.simpleName!!
    }
}
