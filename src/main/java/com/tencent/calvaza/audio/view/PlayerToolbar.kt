/*
 * A mini player bar that shows the title, cover, progress and play state of the current or last
 * audio item, and turns taps into play/pause, opening the player page, or closing. While attached
 * it binds itself as an audio state watcher and collects two flows. Those callbacks and emissions
 * feed refreshPlayState and onShow, which load data on the io dispatcher and render through the
 * director on the main dispatcher. Jump and play taps first pass through interceptMemberCard,
 * which may show a pay dialog instead of acting. The companion object finds or creates the bar in
 * an activity, moves it to a bottom margin, hides it, and opens the player page from the last
 * played item.
 */
package com.tencent.calvaza.audio.view

import android.app.Activity
import android.content.Context
import android.util.AttributeSet
import android.util.Log
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import androidx.core.content.ContextCompat
import com.tencent.calvaza.WRApplicationContext
import com.tencent.calvaza.scheme.SchemeHandler
import com.tencent.calvaza.account.AccountManager
import com.tencent.calvaza.accountservice.domain.notFreePayingMemberCardValid
import com.tencent.calvaza.audio.AudioStateWatcher
import com.tencent.calvaza.audio.WRAudioUtils
import com.tencent.calvaza.audio.context.AudioPlayService
import com.tencent.calvaza.audio.context.AudioToggleContext
import com.tencent.calvaza.audio.itor.AudioItem
import com.tencent.calvaza.audio.player.AudioPlayState
import com.tencent.calvaza.book.BookHelper
import com.tencent.calvaza.ds.album.PlayListType
import com.tencent.calvaza.ds.audio.AudioService
import com.tencent.calvaza.ds.book.ReadBookService
import com.tencent.calvaza.ds.loginStatusScopeNullable
import com.tencent.calvaza.ds.dispatcher
import com.tencent.calvaza.ds.player.PlayItem
import com.tencent.calvaza.ds.player.PlayItemWithProgress
import com.tencent.calvaza.ds.player.ReactNativePlayerService
import com.tencent.calvaza.ds.player.RnGetPlayStatusResult
import com.tencent.calvaza.ds.player.RnPlayerStatus
import com.tencent.calvaza.ds.player.isNotChinese
import com.tencent.calvaza.ds.player.parsePlayItem
import com.tencent.calvaza.ds.tts.AudioChangeWatcher
import com.tencent.calvaza.eink.R
import com.tencent.calvaza.feature.FeatureUploadTtsNeedMember
import com.tencent.calvaza.home.fragment.HomeFragment
import com.tencent.calvaza.tts.TTSSetting
import com.tencent.calvaza.tts.model.worldToTime
import com.tencent.calvaza.ui._QMUIFrameLayout
import com.tencent.calvaza.util.WRInterpolator
import com.tencent.calvaza.util.WRLog
import kotlin.collections.asSequence
import kotlinx.coroutines.Job
import kotlinx.coroutines.flow.collectLatest
import kotlinx.coroutines.flow.filter
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import moai.core.watcher.Watchers
import moai.feature.Features
import org.jetbrains.anko.dimen
import rx.android.schedulers.AndroidSchedulers

/**
 * A FrameLayout that inflates the toolbar layout and hands all rendering to
 * AudioPlayBarViewDirector. Play-state callbacks refresh nothing unless the bar is visible, and
 * touchable can swallow every touch.
 */
open class PlayerToolbar : _QMUIFrameLayout, AudioStateWatcher {

    /**
     * Owns the inflated views and click callbacks; its lastPlayItem decides valid and is what
     * playOrPause compares the current audio against.
     */
    internal val director: AudioPlayBarViewDirector
    /**
     * Started in onAttachedToWindow and cancelled in onDetachedFromWindow, so flow collection
     * stops once the view leaves the window.
     */
    private var refreshStateJob: Job? = null
    private var refreshCoverJob: Job? = null

    /**
     * Forwarded from the director's close button; when null, a close tap does nothing.
     */
    var onCloseClick: (() -> Unit)? = null

    private var isFirstShow = true
        private set

    /**
     * The refreshListenTimeFlow value that last triggered a full reload in refreshPlayState; a
     * different value forces onShow again.
     */
    private var lastRefreshTime = 0L

    /**
     * When false, dispatchTouchEvent returns false without passing the event on, so no child sees
     * the touch.
     */
    var touchable = true

    /**
     * The three constructors repeat the same setup, so a change must be made in all of them. The
     * id toolbar_player is what AudioPlayGlobalButton.find looks up, and the top divider uses the
     * list_divider_height thickness in the divider color.
     */
    constructor(context: Context) : super(context) {
        id = R.id.toolbar_player
        val rootView = FrameLayout.inflate(context, R.layout.toolbar_player, null)
        val density = rootView.context.dimen(com.tencent.qbar.R.dimen.list_divider_height)
        onlyShowTopDivider(0, 0, density, ContextCompat.getColor(context, com.tencent.qbar.R.color.divider))
        director = AudioPlayBarViewDirector(rootView)
        director.onJumpClick = { interceptMemberCard { jump(this@PlayerToolbar.context) } }
        // checkPlaying is true here, so a tap on an item that is already Playing skips the member
        // check and can always pause.
        director.onPlayClick = { interceptMemberCard(true) { playOrPause() } }
        director.onCloseClick = { onCloseClick?.invoke() }
        director.onDebugClick = {}
        addView(rootView)
    }

    /**
     * Same setup as the first constructor, used for inflation from XML attributes.
     */
    constructor(context: Context, attrs: AttributeSet) : super(context, attrs) {
        id = R.id.toolbar_player
        val rootView = FrameLayout.inflate(context, R.layout.toolbar_player, null)
        val density = rootView.context.dimen(com.tencent.qbar.R.dimen.list_divider_height)
        onlyShowTopDivider(0, 0, density, ContextCompat.getColor(context, com.tencent.qbar.R.color.divider))
        director = AudioPlayBarViewDirector(rootView)
        director.onJumpClick = { interceptMemberCard { jump(this@PlayerToolbar.context) } }
        director.onPlayClick = { interceptMemberCard(true) { playOrPause() } }
        director.onCloseClick = { onCloseClick?.invoke() }
        director.onDebugClick = {}
        addView(rootView)
    }

    /**
     * Same setup again, with a default style attribute.
     */
    constructor(context: Context, attrs: AttributeSet, defStyleAttr: Int) : super(context, attrs, defStyleAttr) {
        id = R.id.toolbar_player
        val rootView = FrameLayout.inflate(context, R.layout.toolbar_player, null)
        val density = rootView.context.dimen(com.tencent.qbar.R.dimen.list_divider_height)
        onlyShowTopDivider(0, 0, density, ContextCompat.getColor(context, com.tencent.qbar.R.color.divider))
        director = AudioPlayBarViewDirector(rootView)
        director.onJumpClick = { interceptMemberCard { jump(this@PlayerToolbar.context) } }
        director.onPlayClick = { interceptMemberCard(true) { playOrPause() } }
        director.onCloseClick = { onCloseClick?.invoke() }
        director.onDebugClick = {}
        addView(rootView)
    }

    /**
     * Returns the action's result, or null when the pay dialog is shown instead. The dialog wins
     * only when all four hold: the feature check, which counts as true if Features.get throws;
     * checkPlaying is false or the item is not Playing; the book is an upload book; and there is
     * no valid paid member card. Example: a paused upload book and a user without that card
     * tapping play gets the dialog and null.
     */
    internal fun <T> interceptMemberCard(checkPlaying: Boolean = false, action: () -> T): T? {
        // With no current audio item the member check is skipped entirely.
        val item = AudioPlayService.getCurrentAudioItem()
        if (item != null) {
            val needCheckForMember: Boolean = try {
                Features.get(FeatureUploadTtsNeedMember::class.java)
            } catch (e: Exception) {
                true
            }

            return if (needCheckForMember &&
                    (!checkPlaying || AudioPlayService.getPlayState(item.audioId) != AudioPlayState.Playing) &&
                    BookHelper.isUploadBook(item.bookId) &&
                    !AccountManager.getInstance().memberCardSummary.notFreePayingMemberCardValid()) {
                // 如果是上传书，非会员
                WRAudioUtils.showUploadTTSPayDialog()
                null
            } else {
                action()
            }
        }
        // In that case the action is launched in the login scope and null is returned whatever the
        // action yields; if the scope is null, the action never runs.
        loginStatusScopeNullable?.launch {
            action()
        }
        return null
    }

    override fun dispatchTouchEvent(ev: MotionEvent?): Boolean {
        return touchable && super.dispatchTouchEvent(ev)
    }

    var onMoreClick: (() -> Unit)?
        get() = director.onMoreClick
        set(onMoreClick) {
            director.onMoreClick = onMoreClick
        }

    var hasNew: Boolean
        get() = director.hasNew
        set(isNew) {
            director.hasNew = isNew
        }

    /**
     * True once the director holds a play item; show() hides the bar again if onShow leaves this
     * false.
     */
    val valid: Boolean
        get() = director.lastPlayItem != null

    override fun onAttachedToWindow() {
        super.onAttachedToWindow()
        // Registers this view as a watcher with main-thread scheduling; it must be matched by the
        // unbind in onDetachedFromWindow.
        Watchers.bind(this, AndroidSchedulers.mainThread())

        // 刷新时长
        refreshStateJob =
                loginStatusScopeNullable?.launch(dispatcher.main) {
                    // collectLatest cancels a refreshPlayState still in flight when a newer value
                    // arrives, so only the latest listen time gets rendered.
                    AudioService.refreshListenTimeFlow.collectLatest {
                        refreshPlayState()
                    }
                }

        // 刷新书籍状态，主要是看书刷新MP状态
        refreshCoverJob =
                loginStatusScopeNullable?.launch(dispatcher.main) {
                    // The valid filter drops cover refreshes until the bar has shown an item.
                    ReadBookService.mpCoverRefreshFlow.filter { valid }.collectLatest {
                        onShow()
                    }
                }
    }

    override fun onDetachedFromWindow() {
        super.onDetachedFromWindow()
        // Without unbinding and cancelling, callbacks and flows would keep rendering into a
        // detached view.
        Watchers.unbind(this)
        refreshStateJob?.cancel()
        refreshCoverJob?.cancel()
    }

    /**
     * Each call is deferred with post. State 8 reloads everything through onShow, states 1 and 3
     * mark the bar playing and refresh status, states 2, 4, 5 and 7 mark it paused, and any other
     * code is ignored.
     */
    override fun onPlayStateChanged(item: AudioItem?, bookId: String, audioId: String, state: Int) {
        // 如果没有显示，就不用刷新数据了
        if (visibility != View.VISIBLE) {
            return
        }

        post {
            when (state) {
                8 -> {
                    loginStatusScopeNullable?.launch(dispatcher.main) {
                        onShow()
                    }
                }

                1, 3 -> {
                    director.renderIsPlaying(true)

                    loginStatusScopeNullable?.launch(dispatcher.main) {
                        refreshPlayState()
                    }
                }

                2, 4, 5, 7 -> {
                    director.renderIsPlaying(false)
                }
            }
        }
    }

    /**
     * Loads the item with progress on io and renders nothing if it is null. Items that are not
     * albums initialise the TTS proxy, and a missing cover is rendered as an empty string. Live
     * progress from setProgressValue ends the method early; otherwise progress is computed from
     * the loaded data.
     */
    suspend fun onShow() {
        val playItemWithProgress: PlayItemWithProgress = withContext(dispatcher.io) {
            loadProgressData()
        } ?: return

        if (playItemWithProgress.item.playListType != PlayListType.album) {
            TTSSetting.getInstance().initProxy()
        }

        WRLog.log(Log.DEBUG, TAG, "onShow: $playItemWithProgress")

        val cover: String? = withContext(dispatcher.io) {
            playItemWithProgress.loadCover()
        }
        // 显示title和封面
        director.renderInfo(playItemWithProgress.item, cover ?: "")
        // True only when the live player is on this same item and in a state that allows reading
        // elapsed time and duration.
        if (setProgressValue(playItemWithProgress.item)) {
            return
        }
        if (isFirstShow) {
            isFirstShow = false
        }

        val progress = withContext(dispatcher.io) {
            loadProgressValue(playItemWithProgress)
        }
        director.renderProgress(progress.first, progress.second)
    }

    /**
     * Asks the player service for status and lets the director render it. It falls back to a full
     * onShow when the status is stop, when the listen-time value changed since the last reload, or
     * when render returned false. Example: lastRefreshTime 0, flow value 0, status playing and
     * render true means no reload.
     */
    suspend fun refreshPlayState() {
        val playStatusResult: RnGetPlayStatusResult = ReactNativePlayerService.getCurrentPlayStatus()
        val isRender = director.render(playStatusResult)

        val refreshTime = AudioService.refreshListenTimeFlow.value
        if (playStatusResult.status == RnPlayerStatus.stop || this.lastRefreshTime != refreshTime || !isRender) {
            lastRefreshTime = refreshTime
            WRLog.log(
                Log.DEBUG,
                TAG,
                "refreshPlayState: refresh $refreshTime isRender:$isRender status:${playStatusResult.status.ordinal}"
            )
            onShow()
        }
    }

    /**
     * Always sets the play button from the global player first, then renders live progress only
     * when getCurElapsedAndDuration returns a pair.
     */
    private fun setProgressValue(playItem: PlayItem?): Boolean {
        director.renderIsPlaying(isGlobalPlaying())
        val (currentSeconds, totalSeconds) = getCurElapsedAndDuration(playItem) ?: return false
        director.renderProgress(currentSeconds, totalSeconds)
        return true
    }

    /**
     * Toggles the existing global context only when there is a current item and a global context,
     * the state is neither Idle nor Stop, and the bar shows nothing or the same item. Otherwise it
     * creates a new context from director.lastPlayItem and plays it. Returns true for a toggle and
     * false for the create path, even before the launch finishes.
     */
    internal fun playOrPause(): Boolean {
        val audioContext = AudioPlayService.getCurrentAudioItem()
        val state = audioContext?.let {
            AudioPlayService.getPlayState(it.audioId)
        } ?: AudioPlayState.Idle

        val globalContext = AudioPlayService.getGlobalContext()

        val lastPlayItem = director.lastPlayItem
        val currentPlayItem = audioContext?.let(::parsePlayItem)

        return if (audioContext != null &&
            globalContext != null &&
            state != AudioPlayState.Idle &&
            state != AudioPlayState.Stop &&
            (lastPlayItem == null || lastPlayItem == currentPlayItem)
        ) {
            WRLog.log(Log.INFO, TAG, "playOrPause: toggle")
            globalContext.toggle(
                audioContext.audioId,
                AudioToggleContext(AudioChangeWatcher.From.GLOBAL)
            )
            true
        } else {
            WRLog.log(Log.INFO, TAG, "playOrPause: create action")
            loginStatusScopeNullable?.launch {
                // The lambda reads lastPlayItem when the coroutine calls it, not when the tap
                // happened.
                WRAudioUtils.createAudioContextAndPlaySuspend { director.lastPlayItem }
            }
            false
        }
    }

    companion object {
        private const val TAG = "PlayerToolbar"

        @JvmStatic
        fun getActionContext(albumId: String?, trackId: String?, bookId: String?): String {
            val tts = if (bookId.isNullOrEmpty()) 0 else 1
            return mapOf(
                "albumid" to (albumId ?: ""),
                "trackid" to (trackId ?: ""),
                "bookid" to (bookId ?: ""),
                "is_tts" to "${tts}"
            ).asSequence().joinToString("&") { (key, value) ->
                "${key}=${value}"
            }
        }

        /**
         * Returns null, with a warning log, when there is no current item, it cannot be parsed, it
         * differs from the shown item, there is no player, or the state is Stop or Idle. Otherwise
         * it returns elapsed and duration, with elapsed clamped to at least 0.
         */
        fun getCurElapsedAndDuration(showPlayItem: PlayItem?): Pair<Long, Long>? {
            val audioItem = AudioPlayService.getCurrentAudioItem()
            if (audioItem == null) {
                WRLog.log(Log.WARN, TAG, "getCurElapsedAndDuration: get audio item null")
                return null
            }
            val playItem = parsePlayItem(audioItem)
            if (playItem == null) {
                WRLog.log(Log.WARN, TAG, "getCurElapsedAndDuration: wrong audio item $audioItem")
                return null
            }

            // A null showPlayItem skips this comparison and accepts any current item.
            if (showPlayItem != null && playItem != showPlayItem) {
                WRLog.log(Log.WARN, TAG, "getCurElapsedAndDuration: diff audio item ${showPlayItem} / $playItem")
                return null
            }

            val player = AudioPlayService.getCurAudioPlayer()
            if (player == null) {
                WRLog.log(Log.WARN, TAG, "getCurElapsedAndDuration: get audio player null")
                return null
            }

            var duration = audioItem.duration
            // A duration of 1 or less is estimated with worldToTime at the current TTS speed.
            // Chapters use their word count and language flag, reviews use contentLength with
            // false for that flag, and anything else keeps the stored value.
            if (duration <= 1L) {
                val chapter = audioItem.chapter
                if (chapter != null) {
                    val totalSpeed = TTSSetting.getInstance().speedComp.curSpeed
                    duration = worldToTime(chapter.wordCount, totalSpeed, chapter.isNotChinese).toLong()
                } else if (audioItem.reviewId != null) {
                    val totalSpeed = TTSSetting.getInstance().speedComp.curSpeed
                    duration = worldToTime(audioItem.contentLength, totalSpeed, false).toLong()
                }
            }

            // The state is checked only after the duration work, so a stopped item still returns
            // null.
            val state = AudioPlayService.getPlayState(audioItem.audioId)
            if (state == AudioPlayState.Stop || state == AudioPlayState.Idle) {
                WRLog.log(Log.WARN, TAG, "getCurElapsedAndDuration: wrong state $state")
                return null
            }

            val curElapsed = (AudioPlayService.getAudioElapsed(audioItem.audioId)).coerceAtLeast(0)
            WRLog.log(Log.DEBUG, TAG, "getCurElapsedAndDuration: $curElapsed / $duration")
            return Pair(curElapsed.toLong(), duration)
        }

        /**
         * No player counts as not playing; any state other than Paused, Stop or Idle counts as
         * playing.
         */
        fun isGlobalPlaying(): Boolean {
            val state = AudioPlayService.getCurAudioPlayer()?.state ?: return false
            return state != AudioPlayState.Paused && state != AudioPlayState.Stop && state != AudioPlayState.Idle
        }

        /**
         * Runs on the main dispatcher; if the login scope is null, neither the jump nor
         * noDataAction happens.
         */
        fun jump(context: Context, noDataAction: () -> Unit = {}) {
            loginStatusScopeNullable?.launch(dispatcher.main) {
                jumpWithoutData(noDataAction)
            }
        }

        /**
         * Opens the player page of the last played item, loaded afresh (the bar holds none of its
         * own): the item's scheme, tagged as opened from the mini player, with book schemes forced
         * to TTS as the global button does. With nothing played yet, noDataAction runs instead.
         */
        private suspend fun jumpWithoutData(noDataAction: () -> Unit) {
            val data = withContext(dispatcher.io) {
                ReactNativePlayerService.getLastPlayItemWithProgress()
            }
            if (data == null) {
                WRLog.log(Log.INFO, TAG, "jumpWithoutData: no last play item")
                noDataAction()
                return
            }
            val scheme = data.item.parseScheme()
            // bookId is checked first, so such schemes always get forceTts. For example
            // "x?bookId=1" becomes "x?bookId=1&forceTts=1&sourceScheme=mini_player", "x?a=1"
            // becomes "x?a=1&sourceScheme=mini_player", and "x" becomes
            // "x?sourceScheme=mini_player".
            val finalScheme = when {
                scheme.contains("bookId=") -> "${scheme}&forceTts=1&sourceScheme=mini_player"
                scheme.contains("?") -> "${scheme}&sourceScheme=mini_player"
                else -> "${scheme}?sourceScheme=mini_player"
            }
            SchemeHandler.DefaultHandler(WRApplicationContext.sharedContext()).handleScheme(finalScheme)
        }

        @JvmStatic
        fun show(activity: Activity?, bottom: Int) {
            WRLog.log(Log.INFO, TAG, "show")
            if (activity == null) {
                return
            }

            val layoutView = AudioPlayGlobalButton.find(activity, R.id.toolbar_player)?.also { view ->
                val params = view.layoutParams
                // The animation translates by the margin differences so the view seems to slide to
                // left 0 and the new bottom. The end action then commits the margins and clears
                // the translation. Example: bottomMargin 100 and bottom 160 give translationY -60,
                // then bottomMargin becomes 160 with no offset left.
                if (params is ViewGroup.MarginLayoutParams) {
                    // 从当前位置移动到新的边距处
                    view.animate()
                        .translationX(0f - params.leftMargin)
                        .translationY(params.bottomMargin.toFloat() - bottom)
                        .withEndAction {
                            params.leftMargin = 0
                            params.bottomMargin = bottom
                            view.translationX = 0f
                            view.translationY = 0f
                            view.layoutParams = params
                        }
                        .setInterpolator(WRInterpolator.iOSKeyboardShow())
                        .setDuration(500L)
                        .start()
                }
            } ?: PlayerToolbar(activity).apply {
                AudioPlayGlobalButton.addViewToActivity(this, activity, true, 0, bottom)
                visibility = View.GONE
            }

            // Whatever view carries the id toolbar_player is expected to be a PlayerToolbar; any
            // other view there makes this cast throw.
            val element = layoutView as PlayerToolbar
            element.visibility = View.VISIBLE

            // valid is checked only after onShow finishes, so an empty history hides the bar that
            // was just made visible.
            loginStatusScopeNullable?.launch(dispatcher.main) {
                element.onShow()
                if (!element.valid) {
                    hide(activity)
                }
            }
        }

        @JvmStatic
        fun hide(fragment: HomeFragment) {
            AudioPlayGlobalButton.find(fragment.activity, R.id.toolbar_player)?.also { layoutView ->
                if (layoutView.visibility == View.VISIBLE) {
                    layoutView.visibility = View.GONE
                }
            }
        }

        @JvmStatic
        fun hide(activity: Activity?) {
            // Sets GONE unconditionally and leaves the view attached for reuse by show.
            AudioPlayGlobalButton.find(activity, R.id.toolbar_player)?.also { layoutView ->
                layoutView.visibility = View.GONE
            }
        }
    }
}
