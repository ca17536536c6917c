/*
 * Runs the global player controls (play/pause, previous, next, close) and guards playback when no
 * audio output is found. front and next first pick the item to act on with getExecuteItem. They
 * then either step through the list held by the global audio context or build a fresh play action
 * through WRAudioUtils. playOrPause is throttled through lastActionTime and only toggles an item
 * that has already started. checkPlayable and showUnPlayableDialog share a persisted counter: each
 * "仍然播放" choice raises it, and once it reaches three the device check is skipped.
 */
package com.tencent.calvaza.ds.widget

import android.media.AudioDeviceInfo
import android.media.AudioManager
import android.os.Build
import android.os.SystemClock
import android.util.Log

import androidx.core.content.ContextCompat

import com.qmuiteam.qmui.widget.dialog.QMUIDialog
import com.tencent.calvaza.WRApplicationContext
import com.tencent.calvaza.CalvaZaFragmentActivity
import com.tencent.calvaza.audio.WRAudioUtils
import com.tencent.calvaza.audio.context.AudioPlayService
import com.tencent.calvaza.audio.context.AudioToggleContext
import com.tencent.calvaza.audio.controller.AudioMonitor
import com.tencent.calvaza.audio.player.AudioPlayState
import com.tencent.calvaza.ds.audio.AudioService
import com.tencent.calvaza.ds.coroutines.runOnMain
import com.tencent.calvaza.ds.dataSourceScope
import com.tencent.calvaza.ds.loginStatusScopeNullable
import com.tencent.calvaza.ds.player.ChapterPlayItem
import com.tencent.calvaza.ds.player.PlayItem
import com.tencent.calvaza.ds.player.ReactNativePlayerService
import com.tencent.calvaza.ds.player.ReviewPlayItem
import com.tencent.calvaza.ds.player.TrackPlayItem
import com.tencent.calvaza.ds.player.parsePlayItem
import com.tencent.calvaza.ds.player.playNextItem
import com.tencent.calvaza.ds.player.playPrevItem
import com.tencent.calvaza.ds.tts.AudioChangeWatcher
import com.tencent.calvaza.eink.sfb.SFB
import com.tencent.calvaza.kvDomain.generate.KVTtsDialogShowTime
import com.tencent.calvaza.modulecontext.ModuleContext
import com.tencent.calvaza.osslog.kvLog.KVLog
import com.tencent.weread.qr.R
import com.tencent.calvaza.systemsetting.bluetoothsetting.BlueToothSettingFragment
import com.tencent.calvaza.toastutil.Toasts
import com.tencent.calvaza.ui.dialog.showForEPaper
import com.tencent.calvaza.util.WRLog

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

import moai.core.watcher.Watchers

object WRPlayerAppWidgetContextApi {
    private const val TAG = "WRPlayerAppWidgetContextApi"
    @Volatile
    var isPlayingWhenGoToBg = false
    /**
     * Read and written only by checkActionPeriod. Zero means no action has been accepted yet. It
     * is not volatile, unlike the flags around it.
     */
    private var lastActionTime: Long = 0
    @Volatile
    var pauseInBg = false
    /**
     * When false, checkPlayable returns true without querying any audio device.
     */
    @Volatile
    var needCheckPlayable = true

    /**
     * 短时间内的重复操作需要屏蔽
     * @return 是否需要屏蔽掉本次操作
     */
    private fun checkActionPeriod(): Boolean {
        // elapsedRealtime is monotonic, so changing the wall clock cannot shorten or stretch the
        // throttle window.
        val now = SystemClock.elapsedRealtime()
        // The very first call only records the time and lets the action through.
        if (lastActionTime == 0L) {
            lastActionTime = now
            return false
        }
        // The stamp moves only on accepted actions, so the window counts from the last accepted
        // action, not the last tap. Example: accepted at 10,000 ms, a tap at 10,400 is blocked
        // (400 < 650), and a tap at 10,800 passes (800 ≥ 650) and becomes the new stamp.
        if (now - lastActionTime < 650) {
            return true
        } else {
            lastActionTime = now
        }
        return false
    }

    /**
     * Returns null only when the React Native player status does not parse. If the global
     * context's current item is in the same list, that item is preferred; otherwise the parsed
     * status item is used.
     */
    private suspend fun getExecuteItem(): PlayItem? {
        val itemJson = ReactNativePlayerService.getCurrentPlayStatus(false)
        val tmpParsedItem = itemJson.parsePlayItem() ?: return null
        val globalContext = AudioPlayService.getGlobalContext() ?: return tmpParsedItem
        val currentItem = globalContext.curAudioItem ?: return tmpParsedItem
        val curParsedItem = currentItem.parsePlayItem() ?: return tmpParsedItem
        return if (tmpParsedItem.isSameList(curParsedItem))
            curParsedItem
        else
            tmpParsedItem
    }

    fun checkPlayable(): Boolean {
        // Any of these conditions disables the device check: the flag is off, the launcher is not
        // e-ink, or the app is in the background.
        if (!needCheckPlayable || !ModuleContext.isEinkLauncher() || WRApplicationContext.inBackground) {
            return true
        }
        // A failure while reading the stored counter counts as zero, so the device check still
        // runs.
        val noSpeakerPlayTime =  try { KVTtsDialogShowTime().noSpeakerPlayTime } catch (e: Throwable) { 0 }
        // The counter is raised by the "仍然播放" action in showUnPlayableDialog. After three such
        // choices, output is no longer checked.
        if (noSpeakerPlayTime >= 3) return true

        val audioManager = try {
            ContextCompat.getSystemService(ModuleContext.app.context, AudioManager::class.java)
        } catch (e: Exception) {
            WRLog.log(Log.ERROR, TAG, "getAudioManager fail", e)
            null
        } ?: return false
        // On Android S and later, this tests whether a built-in speaker is among the available
        // communication devices. Earlier versions instead test whether speakerphone is currently
        // on.
        val isSpeakerPhoneOn: Boolean = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
            val devices = audioManager.availableCommunicationDevices
            devices.find { it.type == AudioDeviceInfo.TYPE_BUILTIN_SPEAKER } != null
        } else {
            audioManager.isSpeakerphoneOn
        }
        val isWiredHeadsetOn = audioManager.isWiredHeadsetOn
        val isBluetoothA2dpOn = audioManager.isBluetoothA2dpOn
        WRLog.log(Log.INFO,
            TAG,
            "checkPlayable isWiredHeadsetOn=$isWiredHeadsetOn " +
                    "isBluetoothA2dpOn=$isBluetoothA2dpOn isSpeakerphoneOn=$isSpeakerPhoneOn"
        )
        // Any one of wired headset, Bluetooth A2DP or speaker counts as playable.
        return isWiredHeadsetOn || isBluetoothA2dpOn || isSpeakerPhoneOn
    }

    fun closePlayerGlobal() {
        // If loginStatusScopeNullable is null, nothing happens. Otherwise the voice is stopped
        // only when an item exists, then the player bar is hidden and audio focus is abandoned.
        loginStatusScopeNullable?.launch {
            if (AudioPlayService.getCurrentAudioItem() != null) {
                val watcher = Watchers.of(AudioChangeWatcher::class.java)
                watcher.stopVoice(AudioChangeWatcher.From.GLOBAL)
            }
            AudioService.setPlayerBarHide()
            // abandonFocus is called on the main dispatcher; the preceding steps run in the
            // scope's own context.
            withContext(Dispatchers.Main) {
                val audioController = AudioMonitor.getInstance()
                audioController.abandonFocus()
            }
        }
    }

    fun front() {
        loginStatusScopeNullable?.launch {
            val executeItem = getExecuteItem() ?: return@launch
            try {
                val globalContext = AudioPlayService.getGlobalContext()
                val currentItem = globalContext?.curAudioItem
                // Passed as relatedPos only when a new play action is built. next passes 1
                // instead.
                val order = -1
                // 列表播放顺序为 2 时不走当前列表的上一首
                val prev = executeItem.getOrder() != 2
                if (executeItem is ChapterPlayItem) {
                    // The global list is stepped only when the item and the current item are the
                    // same book. Otherwise a TTS action is started at the item's chapter.
                    if (prev && currentItem != null && executeItem.bookId == currentItem.bookId) {
                        globalContext.playPrevItem()
                    } else {
                        WRAudioUtils.createTtsPlayAction(
                            bookId = executeItem.bookId,
                            null,
                            chapterUid = executeItem.chapterUid,
                            relatedPos = order
                        )
                    }
                } else if (executeItem is ReviewPlayItem) {
                    // Reviews use the same rule as chapters, keyed by bookId, and fall back to an
                    // MP play action with the item's list type.
                    if (prev && currentItem != null && executeItem.bookId == currentItem.bookId) {
                        globalContext.playPrevItem()
                    } else {
                        WRAudioUtils.createMpPlayAction(
                            bookId = executeItem.bookId,
                            null,
                            reviewId = executeItem.reviewId,
                            relatedPos = order,
                            mpListType = executeItem.mpListType
                        )
                    }
                } else if (executeItem is TrackPlayItem) {
                    // Unlike chapters and reviews, tracks step the list only when both albumId and
                    // trackId match the current item.
                    if (prev && currentItem != null && executeItem.albumId == currentItem.albumId && executeItem.trackId == currentItem.trackId) {
                        globalContext.playPrevItem()
                    } else {
                        WRAudioUtils.createAlbumPlayAction(
                            albumId = executeItem.albumId,
                            trackId = executeItem.trackId,
                            0L,
                            relatedPos = order
                        )
                    }
                }
            } catch (t: Throwable) {
                // Any failure while building or stepping is logged and shown as a short toast; the
                // coroutine does not rethrow.
                WRLog.log(Log.WARN, TAG, "front: failed", t)
                Toasts.s("播放失败")
            }
        }
    }

    fun init() {
        // Creates the AudioMonitor singleton ahead of use on dataSourceScope.
        dataSourceScope.launch {
            AudioMonitor.getInstance()
        }
    }

    /**
     * Mirrors front, but uses order 1 and playNextItem.
     */
    fun next() {
        loginStatusScopeNullable?.launch {
            val executeItem = getExecuteItem() ?: return@launch
            try {
                val globalContext = AudioPlayService.getGlobalContext()
                val currentItem = globalContext?.curAudioItem
                val order = 1
                // 列表播放顺序为 2 时不走当前列表的下一首
                val next = executeItem.getOrder() != 2
                if (executeItem is ChapterPlayItem) {
                    if (next && currentItem != null && executeItem.bookId == currentItem.bookId) {
                        globalContext.playNextItem()
                    } else {
                        WRAudioUtils.createTtsPlayAction(
                            bookId = executeItem.bookId,
                            null,
                            chapterUid = executeItem.chapterUid,
                            relatedPos = order
                        )
                    }
                } else if (executeItem is ReviewPlayItem) {
                    if (next && currentItem != null && executeItem.bookId == currentItem.bookId) {
                        globalContext.playNextItem()
                    } else {
                        WRAudioUtils.createMpPlayAction(
                            bookId = executeItem.bookId,
                            null,
                            reviewId = executeItem.reviewId,
                            relatedPos = order,
                            mpListType = executeItem.mpListType,
                        )
                    }
                } else if (executeItem is TrackPlayItem) {
                    if (next && currentItem != null && executeItem.albumId == currentItem.albumId && executeItem.trackId == currentItem.trackId) {
                        globalContext.playNextItem()
                    } else {
                        WRAudioUtils.createAlbumPlayAction(
                            albumId = executeItem.albumId,
                            trackId = executeItem.trackId,
                            0L,
                            relatedPos = order
                        )
                    }
                }
            } catch (t: Throwable) {
                WRLog.log(Log.WARN, TAG, "next: failed", t)
                Toasts.s("播放失败")
            }
        }
    }

    /**
     * Runs synchronously on the caller's thread. Repeats within 650 ms of the last accepted call
     * are dropped silently.
     */
    fun playOrPause() {
        if (checkActionPeriod()) {
            return
        }

        try {
            val currentAudioItem = AudioPlayService.getCurrentAudioItem()
            var state: AudioPlayState? = if (currentAudioItem != null) {
                AudioPlayService.getPlayState(currentAudioItem.audioId)
            } else null
            // A missing item or missing state is treated as Idle.
            if (state == null) {
                state = AudioPlayState.Idle
            }
            // While loading, the toast is shown and the media-button report below is skipped.
            if (state == AudioPlayState.Loading) {
                Toasts.s("正在加载中，请稍后")
                return
            }
            KVLog.AppWake.media_button_action.report(true)
            val globalContext = AudioPlayService.getGlobalContext()
            // Only a started item, in a state other than Idle or Stop, is toggled. Idle or Stop
            // falls to the logging branch.
            if (currentAudioItem != null && globalContext != null && state != AudioPlayState.Idle && state != AudioPlayState.Stop) {
                WRLog.log(Log.INFO, TAG, "playOrPause: toggle")
                globalContext.toggle(currentAudioItem.audioId, AudioToggleContext(AudioChangeWatcher.From.GLOBAL))
            } else {
                WRLog.log(Log.INFO, TAG, "playOrPause: create action")
            }
        } catch (t: Throwable) {
            WRLog.log(Log.WARN, TAG, "playOrPause: failed", t)
            Toasts.s("播放失败")
        }
    }

    fun showUnPlayableDialog(playAction: () -> Unit) {
        // If there is no current activity, no dialog appears and playAction is never invoked.
        runOnMain {
            val topActivity = WRApplicationContext.sharedInstance().currentActivity ?: return@runOnMain
            val dialog = QMUIDialog.MessageDialogBuilder(topActivity)
                .setTitle("未检测到耳机或蓝牙设备\n请连接后播放")
                .addAction("仍然播放") { dialog, _ ->
                    playAction()
                    // The counter update happens after playAction runs. Errors while persisting
                    // are swallowed, so the dialog still closes.
                    try {
                        KVTtsDialogShowTime().apply {
                            noSpeakerPlayTime += 1
                        }.update()
                    } catch (e: Throwable) {
                        
                    }
                    dialog.dismiss()
                }
                .addAction("确 定") { dialog, _ ->
                    if (ModuleContext.isEinkLauncher() && SFB.isOnyxThirdGeneration()) {
                        dialog.dismiss()
                        (topActivity as? CalvaZaFragmentActivity)?.startFragment(BlueToothSettingFragment())
                    } else {
                        dialog.dismiss()
                    }
                }
                .create(R.style.WRVersionUpdateDialog)
            dialog.showForEPaper(true)
        }
    }
}
