/*
 * Base screen for recording and replaying audio. It owns one WRAudioRecorder and at most one
 * AudioPlayer. Subclasses drive them through startRecord, pauseRecord, stopRecord, reset and
 * playRecordAudio, and receive volume, pause, stop, permission and play-state callbacks in return.
 * Starting a recording stops any playback first, and the window stays awake only from startRecord
 * until the next pause, stop or reset. Player state changes are re-posted to a main-looper
 * Handler, so onRecordPlayStateChange runs on the UI thread.
 */
package com.tencent.calvaza.audio.fragment

import android.content.Intent
import android.net.Uri
import android.os.Handler
import android.os.Looper
import android.os.Message
import android.provider.Settings
import android.view.WindowManager
import com.qmuiteam.qmui.widget.dialog.QMUIDialog
import com.qmuiteam.qmui.widget.dialog.QMUITipDialog
import com.tencent.calvaza.WRApplicationContext
import com.tencent.calvaza.CalvaZaFragment
import com.tencent.calvaza.audio.controller.AudioMonitor
import com.tencent.calvaza.audio.player.AudioPlayer
import com.tencent.calvaza.audio.player.PlayStateListener
import com.tencent.calvaza.audio.recorder.WRAudioRecorder
import com.tencent.calvaza.eink.R
import com.tencent.calvaza.model.domain.Review
import com.tencent.calvaza.ds.tts.AudioChangeWatcher
import com.tencent.calvaza.watcher.ReviewAddWatcher
import com.tencent.calvaza.soloader.NativeSafeLoader

abstract class RecordBaseFragment : CalvaZaFragment(false), ReviewAddWatcher {
    protected var mAudioPlayer: AudioPlayer? = null
    var mUploadDialog: QMUITipDialog? = null
    /**
     * Built with the application context when the fragment is constructed and closed only in
     * onDestroy, so one recorder serves the fragment's whole life.
     */
    protected val mRecorder: WRAudioRecorder = WRAudioRecorder(WRApplicationContext.sharedInstance())
    protected var mRequestId: String = hashCode().toString()

    // UI线程部分
    private val mHandler: Handler

    init {
        mRecorder.setIllegalStateListener(object : WRAudioRecorder.IllegalStateListener {
            // Acts only while attached to an activity: the user picks cancel, which hands control
            // to onPermissionMissed, or settings.
            override fun onPermitionMissed() {
                if (isAttachedToActivity) {
                    val permissionDialog = QMUIDialog.MessageDialogBuilder(activity)
                            .setTitle(R.string.permission_request_dialog_title)
                            .setMessage(getString(R.string.audio_record_permission_denied))
                            .addAction(R.string.cancel) { dialog, _ ->
                                dialog.dismiss()
                                onPermissionMissed()
                            }
                            .addAction(R.string.setting_with_space) { dialog, _ ->
                                dialog.dismiss()
                                // 打开应用详情页以便授予录音权限
                                val intent = Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS,
                                        Uri.fromParts("package", activity?.packageName, null))
                                // Opens this app's system details page; the dialog is dismissed
                                // first and onPermissionMissed is not called on this path.
                                startActivity(intent)
                            }
                            .create()
                    // Not cancelable, so back press or an outside touch cannot close it without
                    // choosing an action.
                    permissionDialog.setCancelable(false)
                    permissionDialog.show()
                }
            }
        })
        // Bound to the main looper, so stateChanged calls from the player reach
        // onRecordPlayStateChange on the UI thread whichever thread sends them.
        mHandler = object : Handler(Looper.getMainLooper()) {
            override fun handleMessage(msg: Message) {
                if (msg.what == MSG_STATE_CHANGE) {
                    onRecordPlayStateChange(msg.arg1)
                }
            }
        }
    }

    override fun canDragBack(): Boolean {
        return false
    }

    protected abstract fun onVolumeChange(volume: Int)

    protected abstract fun onPauseRecord()

    protected abstract fun onStopRecord()

    protected abstract fun onPermissionMissed()

    /**
     * These three overrides only forward to ReviewAddWatcher's own implementations, named
     * explicitly with super<ReviewAddWatcher>.
     */
    override fun localReviewAdd(review: Review, extra: String?) {
        super<ReviewAddWatcher>.localReviewAdd(review, extra)
    }

    override fun networkReviewAdd(oldReviewId: String, newReview: Review, extra: String?) {
        super<ReviewAddWatcher>.networkReviewAdd(oldReviewId, newReview, extra)
    }

    override fun networkReviewAddFailed(oldReviewId: String, extra: String?) {
        super<ReviewAddWatcher>.networkReviewAddFailed(oldReviewId, extra)
    }

    /**
     * Empty by default; called on the main thread with each state the current AudioPlayer reports.
     */
    protected open fun onRecordPlayStateChange(state: Int) {

    }

    override fun onPause() {
        super.onPause()
        // Calls the recorder directly rather than pauseRecord, so the volume listener stays
        // registered, onPauseRecord is not called and the keep-screen-on flag is left unchanged.
        mRecorder.pause()
        stopPlay()
    }

    override fun onDestroy() {
        super.onDestroy()
        mRecorder.close()
    }

    /**
     * position is a fraction of the recorded duration: with a duration of 10000 and a position of
     * 0.5, the recorder seeks to 5000 before starting. The volume listener is registered on each
     * start and removed by pause, stop and reset.
     */
    protected fun startRecord(position: Float = 0f) {
        stopPlay()
        mRecorder.setVolumeChangedListener(object : WRAudioRecorder.VolumeChangedListener {
            override fun onVolumeChange(volume: Int) {
                this@RecordBaseFragment.onVolumeChange(volume)
            }
        })
        mRecorder.seek((mRecorder.duration * position).toLong())
        mRecorder.start()
        setScreenState(true)
    }

    protected fun pauseRecord() {
        mRecorder.pause()
        mRecorder.removeVolumeChangedListener()
        onPauseRecord()
        setScreenState(false)
    }

    /**
     * Differs from stopRecord only in calling reset() instead of stop(); both report through
     * onStopRecord and let the screen turn off.
     */
    protected fun reset() {
        mRecorder.reset()
        mRecorder.removeVolumeChangedListener()
        onStopRecord()
        setScreenState(false)
    }

    protected fun stopRecord() {
        mRecorder.stop()
        mRecorder.removeVolumeChangedListener()
        onStopRecord()
        setScreenState(false)
    }

    /**
     * @param position 播放的位置，以float的形式表示（0~1）
     */
    protected fun playRecordAudio(position: Float) {
        // Clamps to 0..1, so 1.3 becomes 1 and -0.2 becomes 0; with a duration of 8000 they play
        // from 8000 and 0.
        val checkPosition = Math.max(0f, Math.min(1f, position))
        val playPos = (mRecorder.duration * checkPosition).toInt()
        // Any previous player is stopped before a new one is created, so at most one plays at a
        // time.
        if (mAudioPlayer != null) {
            mAudioPlayer?.stop()
            mAudioPlayer = null
        }
        mAudioPlayer = mRecorder.playRecordAudio(playPos)
        mAudioPlayer?.addStateListener(TAG, object : PlayStateListener {
            override fun stateChanged(state: Int, obj: Any?) {
                val msg = Message.obtain()
                msg.what = MSG_STATE_CHANGE
                msg.arg1 = state
                mHandler.sendMessage(msg)
            }

            override fun onPCMRead(bytes: ByteArray, size: Int, offset: Long) {

            }
        })
    }

    /**
     * Stops the player and drops its TAG listener so no further state messages are posted; does
     * nothing when no player exists.
     */
    protected fun stopPlay() {
        if (mAudioPlayer != null) {
            mAudioPlayer?.stop()
            mAudioPlayer?.removeStateListener(TAG)
            mAudioPlayer = null
        }
    }

    /**
     * Adds or clears FLAG_KEEP_SCREEN_ON on the host window; does nothing once the fragment is
     * detached.
     */
    private fun setScreenState(b: Boolean) {
        if (isAttachedToActivity) {
            val window = activity?.window
            if (b)
                window?.addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON)
            else
                window?.clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON)
        }
    }

    override fun onResume() {
        super.onResume()
        AudioMonitor.getInstance().requestFocus(AudioChangeWatcher.From.Record)
    }

    override fun needShowGlobalAudioButton(): Boolean {
        return false
    }

    companion object {

        private val TAG = RecordBaseFragment::class.java.simpleName

        private const val MSG_STATE_CHANGE = 1

        /**
         * Runs when the class is first loaded, before any constructor, so these native libraries
         * are loaded before the recorder is built.
         */
        init {
            NativeSafeLoader.safeLoadLibrary(WRApplicationContext.sharedInstance(), "stlport_shared")
            NativeSafeLoader.safeLoadLibrary(WRApplicationContext.sharedInstance(), "wechatvoicesilk")
            NativeSafeLoader.safeLoadLibrary(WRApplicationContext.sharedInstance(), "wraudio")
        }
    }
}
