/*
 * A floating mini player that sits over an activity's content view and shows the current global
 * audio as a rotating cover inside a ring-shaped progress bar, with a play/pause toggle and a
 * close button. The companion object finds the instance by id among the direct children of
 * android.R.id.content, or creates it there. It positions the instance with left/bottom margins
 * and animates its show and hide. Each instance reloads its data through onShow/show on the main
 * dispatcher. While attached, it is bound as a watcher, so play-state callbacks drive the icon,
 * the cover rotation and the progress, and it collects the listen-time flow until it is detached.
 */
package com.tencent.calvaza.audio.view

import android.annotation.SuppressLint
import android.app.Activity
import android.content.Context
import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.drawable.Drawable
import android.util.AttributeSet
import android.util.Log
import android.view.ContextThemeWrapper
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.view.ViewManager
import android.view.animation.AnimationUtils
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.RelativeLayout

import androidx.appcompat.widget.AppCompatImageView
import androidx.core.content.ContextCompat

import com.qmuiteam.qmui.QMUIInterpolatorStaticHolder
import com.qmuiteam.qmui.kotlin.matchParent
import com.qmuiteam.qmui.widget.QMUIProgressBar
import com.tencent.calvaza.WRApplicationContext
import com.tencent.calvaza.audio.AudioStateWatcher
import com.tencent.calvaza.audio.context.AudioPlayService
import com.tencent.calvaza.audio.controller.AudioMonitor
import com.tencent.calvaza.audio.itor.AudioItem
import com.tencent.calvaza.audio.player.AudioPlayState
import com.tencent.calvaza.ds.audio.AudioService
import com.tencent.calvaza.ds.book.ReadBookService
import com.tencent.calvaza.ds.dispatcher
import com.tencent.calvaza.ds.loginStatusScope
import com.tencent.calvaza.ds.loginStatusScopeNullable
import com.tencent.calvaza.ds.player.PlayItem
import com.tencent.calvaza.ds.player.ReviewPlayItem
import com.tencent.calvaza.ds.player.parsePlayItem
import com.tencent.calvaza.ds.tts.AudioChangeWatcher
import com.tencent.calvaza.imgloader.Covers
import com.tencent.calvaza.imgloader.WRImgLoader
import com.tencent.calvaza.officialarticle.view.MPCoverDrawable
import com.tencent.calvaza.officialarticle.view.MPCoverStyle
import com.tencent.weread.qr.R
import com.tencent.calvaza.scheme.SchemeHandler
import com.tencent.calvaza.ui._QMUIFrameLayout
import com.tencent.calvaza.ui.antitremble.AntiTrembleClickListener
import com.tencent.calvaza.ui.avatar.CircularImageView
import com.tencent.calvaza.ui.base.Drawables
import com.tencent.calvaza.util.UIUtil
import com.tencent.calvaza.util.WRInterpolator
import com.tencent.calvaza.util.WRLog

import java.util.concurrent.atomic.AtomicBoolean

import kotlinx.coroutines.Job
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import kotlinx.coroutines.flow.collectLatest

import moai.core.utilities.appstate.GotoBackgroundWatcher
import moai.core.utilities.appstate.GotoForegroundWatcher
import moai.core.watcher.Watchers

import org.jetbrains.anko.dip
import org.jetbrains.anko.internals.AnkoInternals

import rx.android.schedulers.AndroidSchedulers

@SuppressLint("ViewConstructor")
open class AudioPlayGlobalButton : _QMUIFrameLayout, AudioStateWatcher, GotoBackgroundWatcher, GotoForegroundWatcher {

    constructor(context: Context) : super(context)

    constructor(context: Context, attrs: AttributeSet) : super(context, attrs)

    constructor(context: Context, attrs: AttributeSet, defStyleAttr: Int) : super(context, attrs, defStyleAttr)

    /**
     * These lazy delegates are declared above init, so they already exist when init's
     * updatePlayButton reads one of them on first use.
     */
    protected val playIcon: Drawable? by lazy { playIconOf(this) }
    protected val pauseIcon: Drawable? by lazy { pauseIconOf(this) }

    protected val mProgressBar: QMUIProgressBar
    val mCoverImageView: BookCoverRotateView
    protected val mPlayButton: AppCompatImageView
    protected val mCloseButton: AppCompatImageView

    /**
     * The 48dp height sets the fixed measured height, the size of the progress ring and, halved,
     * the corner radius.
     */
    private val _height = context.dip(48)

    /**
     * Called from onVisibilityChanged only when this view's own visibility changes, not an
     * ancestor's.
     */
    var visibleChange: (visibility: Int) -> Unit = {}

    /**
     * Holds the last item passed to renderCover, so a later call with an equal item returns at
     * once. It is written after IO-dispatcher suspension points.
     */
    @Volatile
    private var mCoverItem: PlayItem? = null

    /**
     * Stops hideWithAnimate from starting a second hide while one is running. It is cleared in the
     * hide end action and by the companion show.
     */
    private var isHideAnimStart = false

    /**
     * Set by a play click and consumed once by compareAndSet in onPlayStateChanged, so only the
     * first playing callback after a click starts the rotation there.
     */
    private val shouldReport = AtomicBoolean(false)

    /**
     * Launched in onAttachedToWindow and cancelled on detach. It stays null when
     * loginStatusScopeNullable is null.
     */
    private var refreshJob: Job? = null

    /**
     * Toggled by the background/foreground watchers. While it is true, state 8 skips the progress
     * refresh; show clears it.
     */
    private var appInBackground = false

    /**
     * Set by the close click so that later non-playing callbacks do not swap the icon back to
     * play. It is cleared when visibility becomes GONE.
     */
    protected var toHide = false

    init {
        setBackgroundColor(ContextCompat.getColor(context, R.color.config_color_reader_white_04))
        // A radius of half the 48dp height rounds both ends of the bar.
        setRadius(_height /2)

        val context2 = AnkoInternals.wrapContextIfNeeded(AnkoInternals.getContext(this), 0)
        // The progress bar is built from a themed context so that it reads its attributes from the
        // global player style.
        val themeContext = ContextThemeWrapper(context2, com.tencent.calvaza.eink.R.style.global_player_progress)
        mProgressBar = QMUIProgressBar(themeContext).apply {
            // Track and progress use the same color at alpha 0.1 and 0.5.
            setBarColor(UIUtil.ColorUtil.setColorAlpha(ContextCompat.getColor(context, R.color.config_color_reader_white_01), 0.1f),
                    UIUtil.ColorUtil.setColorAlpha(ContextCompat.getColor(context, R.color.config_color_reader_white_01), 0.5f)
            )
            AnkoInternals.addView(this@AudioPlayGlobalButton, this)
            // The 48x48 ring sits top-left. The 40dp cover, with a 4dp left margin and vertical
            // centering in 48dp, ends up inset 4dp on every side, so it lies centered inside the
            // ring.
            layoutParams = FrameLayout.LayoutParams(_height, _height).apply {
                gravity = Gravity.LEFT or Gravity.TOP
            }
        }
        // A maximum of 100 matches the percentage that renderProgress computes.
        mProgressBar.setMaxValue(100)

        val bookCover = BookCoverRotateView(AnkoInternals.wrapContextIfNeeded(AnkoInternals.getContext(this), 0))
        AnkoInternals.addView(this, bookCover)
        bookCover.layoutParams = FrameLayout.LayoutParams(dip(40), dip(40)).apply {
            gravity = Gravity.LEFT or Gravity.CENTER_VERTICAL
            leftMargin = dip(4)
        }
        mCoverImageView = bookCover

        mCoverImageView.contentDescription = "打开听书播放器"

        mPlayButton = AppCompatImageView(AnkoInternals.wrapContextIfNeeded(AnkoInternals.getContext(this), 0)).apply {
            scaleType = ImageView.ScaleType.CENTER
            setOnClickListener(onPlayButtonListener())
            AnkoInternals.addView(this@AudioPlayGlobalButton, this)
            // The button is 40dp wide. Its 54dp left margin is the 48dp ring plus a 6dp gap, so it
            // spans 54 to 94dp of the 128dp width, which is exactly where the 26dp close button
            // with its 8dp right margin begins (128 - 8 - 26 = 94).
            layoutParams = FrameLayout.LayoutParams(dip(24) + dip(16), dip(24)).apply {
                gravity = Gravity.CENTER_VERTICAL
                leftMargin = dip(54)
            }
        }
        // Sets the initial icon from the player's current state.
        updatePlayButton()

        mCloseButton = AppCompatImageView(AnkoInternals.wrapContextIfNeeded(AnkoInternals.getContext(this), 0)).apply {
            setImageResource(com.tencent.calvaza.eink.R.drawable.icon_global_player_close)
            scaleType = ImageView.ScaleType.CENTER
            setOnClickListener(onCloseButtonListener())
            AnkoInternals.addView(this@AudioPlayGlobalButton, this)
            layoutParams = FrameLayout.LayoutParams(dip(26), matchParent).apply {
                gravity = Gravity.RIGHT or Gravity.CENTER_VERTICAL
                rightMargin = dip(8)
            }
        }
        mCloseButton.contentDescription = "关闭播放器"

    }

    override fun onAttachedToWindow() {
        super.onAttachedToWindow()
        WRLog.log(Log.DEBUG, TAG, "onAttachedToWindow")
        // Registers this view for the watcher interfaces it implements, with callbacks delivered
        // on the Android main thread; onDetachedFromWindow unbinds it.
        Watchers.bind(this, AndroidSchedulers.mainThread())
        // collectLatest cancels a still-suspended refreshListenTime when a newer value arrives.
        refreshJob = loginStatusScopeNullable?.launch(dispatcher.main) {
            AudioService.refreshListenTimeFlow.collectLatest {
                refreshListenTime(it)
            }
        }
    }

    override fun onDetachedFromWindow() {
        super.onDetachedFromWindow()
        WRLog.log(Log.DEBUG, TAG, "onDetachedFromWindow")
        Watchers.unbind(this)
        // Detaching stops the rotation and cancels the listen-time collector, undoing what attach
        // started.
        stopAnimation()
        refreshJob?.cancel()
    }

    override fun setVisibility(visibility: Int) {
        super.setVisibility(visibility)
        // GONE clears the close flag, and VISIBLE syncs the rotation with the player. INVISIBLE
        // changes nothing.
        when (visibility) {
            View.GONE -> {
                toHide = false
            }
            View.VISIBLE -> {
                if (isGlobalPlaying()) {
                    startAnimation()
                } else {
                    stopAnimation()
                }
            }
        }
    }

    /**
     * With no current player this returns false. Any state other than Paused, Stop or Idle counts
     * as playing.
     */
    private fun isGlobalPlaying(): Boolean {
        val state = AudioPlayService.getCurAudioPlayer()?.state
        WRLog.log(Log.INFO, TAG, "isGlobalPlaying: state $state")
        if (state == null) {
            return false
        }
        return state != AudioPlayState.Paused &&
                state != AudioPlayState.Stop &&
                state != AudioPlayState.Idle
    }

    /**
     * Captures the current item and global context synchronously, arms shouldReport, then hands
     * both to playAudioItem on the main dispatcher. A null item yields a null playItem.
     */
    open fun onPlayButtonListener() = object : AntiTrembleClickListener() {
        override fun onAntiTrembleClick(view: View?): Boolean {
            WRLog.log(Log.INFO, TAG, "click play button")
            val item = AudioPlayService.getCurrentAudioItem()
            val playContext = AudioPlayService.getGlobalContext()
            shouldReport.set(true)
            val playItem = item?.parsePlayItem()
            loginStatusScope.launch(dispatcher.main) {
                playAudioItem(playItem, item, playContext, this@AudioPlayGlobalButton)
            }
            return true
        }
    }

    private fun updatePlayButtonState(isPlay: Boolean) {
        if (isPlay) {
            mPlayButton.contentDescription = "暂停播放"
            mPlayButton?.setImageDrawable(pauseIcon)
        } else {
            mPlayButton.contentDescription = "开始播放"
            mPlayButton?.setImageDrawable(playIcon)
        }
    }

    /**
     * Non-positive values give 0, and elapsed at or past duration gives 100. Otherwise the value
     * is computed in double and truncated, for example elapsed 30000 and duration 120000 give 25.
     */
    private fun renderProgress(elapsed: Long, duration: Long) {
        val progressValue = if (elapsed <= 0 || duration <= 0) {
            0
        } else {
            if (elapsed >= duration) {
                100
            } else {
                (elapsed.toDouble() * 100 / duration).toInt()
            }
        }
        mProgressBar.setProgress(progressValue, false)
    }

    private fun setProgressValue(item: PlayItem?) {
        // A null pair returns before touching either the rotation or the progress.
        val (elapsed, duration) = PlayerToolbar.getCurElapsedAndDuration(item) ?: return
        if (isGlobalPlaying()) {
            startAnimation()
        }
        renderProgress(elapsed, duration)
    }

    override fun onPlayStateChanged(item: AudioItem?, bookId: String, audioId: String, state: Int) {
        // Callbacks are ignored unless the view is visible. Handled ones are posted to the UI
        // thread. Codes 1 and 3 are handled as playing, 2, 4, 5 and 7 as not playing, 8 refreshes
        // the progress, and any other code is ignored.
        if (visibility != View.VISIBLE) {
            return
        }
        post {
            when (state) {
                1, 3 -> {
                    updatePlayButtonState(true)
                    // Only the first playing callback after a play click starts the rotation here.
                    // Later ones leave it as it is.
                    if (shouldReport.compareAndSet(true, false)) {
                        startAnimation()
                    }
                    loginStatusScopeNullable?.launch {
                        refreshPlayStateOf(this@AudioPlayGlobalButton)
                    }
                }
                2, 4, 5, 7 -> {
                    // After close was pressed, the icon is left unchanged while the view animates
                    // out, but the rotation still pauses.
                    if (!toHide) {
                        updatePlayButtonState(false)
                    }
                    pauseAnimation()
                }
                8 -> {
                    if (!appInBackground) {
                        setProgressValue(null)
                    }
                }
            }
        }
    }

    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        // The parent's specs are ignored, and the view always measures exactly 128dp by 48dp.
        super.onMeasure(
                View.MeasureSpec.makeMeasureSpec(dip(128), View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(_height, View.MeasureSpec.EXACTLY))
    }

    /**
     * toHide is set before stopVoice so that any resulting non-playing callbacks keep the icon.
     * Voice is stopped only when a current item exists. The hide uses the default remove=true, so
     * the view leaves its parent.
     */
    open fun onCloseButtonListener() = object : AntiTrembleClickListener() {
        override fun onAntiTrembleClick(view: View?): Boolean {
            WRLog.log(Log.INFO, TAG, "close global button ${AudioPlayService.getCurrentAudioItem()}")
            toHide = true
            AudioPlayService.getCurrentAudioItem()?.let {
                Watchers.of(AudioChangeWatcher::class.java).stopVoice(AudioChangeWatcher.From.GLOBAL)
            }
            AudioPlayService.setGlobalButtonShow(false)
            AudioMonitor.getInstance().abandonFocus()
            hideWithAnimate(this@AudioPlayGlobalButton)
            return true
        }
    }

    fun onClick() {
        loginStatusScope.launch(dispatcher.main) {
            jump()
        }
    }

    /**
     * Returns without doing anything when the IO load yields null. The rotation pauses before the
     * scheme is handed off.
     */
    protected suspend fun jump() {
        val globalData = withContext(dispatcher.io) {
            loadJumpProgress()
        } ?: return
        val scheme = globalData.item.parseScheme()
        pauseAnimation()
        // book schemes force TTS playback; every scheme is tagged as opened from the mini player
        val finalScheme = when {
            // Example: "x?bookId=1" becomes "x?bookId=1&forceTts=1&sourceScheme=mini_player",
            // while a scheme without "?" gets "?sourceScheme=mini_player" appended.
            scheme?.contains("bookId=") == true -> "${scheme}&forceTts=1&sourceScheme=mini_player"
            scheme?.contains("?") == true -> "${scheme}&sourceScheme=mini_player"
            else -> "${scheme}?sourceScheme=mini_player"
        }
        if (finalScheme.contains("albumId=")) {
            finalScheme.replace("calvaza://whPlayerPage?", "").split("&").firstOrNull {
                it.startsWith("albumId=")
            }?.replace("albumId=", "")
            // Both branches pass finalScheme to the default scheme handler with this view's
            // context.
            SchemeHandler.DefaultHandler(context).handleScheme(finalScheme)
        } else {
            SchemeHandler.DefaultHandler(context).handleScheme(finalScheme)
        }
        WRLog.log(Log.INFO, TAG, "onClick AudioGlobalButtonData: $scheme")
    }

    fun onShow() {
        // Does nothing when loginStatusScopeNullable is null.
        loginStatusScopeNullable?.launch(dispatcher.main) {
            show()
        }
    }

    protected fun updatePlayButton() {
        updatePlayButtonState(isGlobalPlaying())
    }

    /**
     * A null item is not a ReviewPlayItem, so it takes the first branch. In that branch a null or
     * empty cover leaves the previous image but still records the item, so the same item is not
     * retried.
     */
    suspend fun renderCover(item: PlayItem?) {
        if (mCoverItem == item) {
            return
        }
        if (item !is ReviewPlayItem) {
            val cover = withContext(dispatcher.io) {
                loadItemCover(item)
            }
            if (!cover.isNullOrEmpty()) {
                WRImgLoader.getCover(context, cover, Covers.Size.Small).intoCover(mCoverImageView)
            }
            mCoverItem = item
            return
        }
        val mpData = withContext(dispatcher.io) {
            loadReviewCover(item)
        }
        // A placeholder avatar shows until the review cover drawable delivers its bitmap.
        mCoverImageView.setImageDrawable(Drawables.mediumAvatar())
        val context = WRApplicationContext.sharedContext()
        val drawable = MPCoverDrawable(context)
        val coverWidth = MPCoverStyle.COVER_WIDTH
        val coverHeight = MPCoverStyle.COVER_HEIGHT
        // Bounds and the bitmap callback are set before render so that the drawable draws at the
        // cover style's size and the callback is in place when loading finishes.
        drawable.setBounds(0, 0, coverWidth, coverHeight)
        drawable.onBitmapLoadFinished = coverBitmapCallback(coverWidth, coverHeight, drawable, this)
        drawable.render(with(ReadBookService) { mpData.asDbData(item.bookId) })
        mCoverItem = item
    }

    suspend fun show() {
        // When the IO load returns null, the background flag is reset and the progress is
        // refreshed from the live player only.
        val globalData = withContext(dispatcher.io) {
            loadShowData()
        }
        WRLog.log(Log.INFO, TAG, "onShow AudioGlobalButtonData:$globalData")
        updatePlayButton()
        if (globalData == null) {
            appInBackground = false
            setProgressValue(null)
            return
        }
        // loadTtsToken runs in its own coroutine, so the cover and progress rendering below do not
        // wait for it.
        loginStatusScope.launch {
            loadTtsToken()
        }
        renderCover(globalData.item)
        val (elapsed, duration) = globalData.getElapsedAndDuration()
        // The loaded elapsed/duration values are drawn first. setProgressValue then overrides them
        // with live player values, when available, and starts the rotation if the player is
        // playing.
        renderProgress(elapsed, duration)
        appInBackground = false
        setProgressValue(globalData.item)
    }

    override fun onGotoBackground() {
        appInBackground = true
    }

    override fun onGotoForeground() {
        appInBackground = false
    }

    /**
     * The rotation is computed from elapsed animation time on each frame instead of using a View
     * animation, so pausing and resuming only shift the start time.
     */
    class BookCoverRotateView(context: Context) : CircularImageView(context) {
        companion object {
            /**
             * Milliseconds per full turn.
             */
            private const val ROTATE_DURATION = 10000
        }
        private var mCurrentRotation = 0f
        private var mLastStartTime = 0L
        private var mPauseTime = 0L
        internal var isRunning: Boolean = false
            private set
        private var mPaused = false

        /**
         * The canvas is rotated about the center for the circular image only and then restored.
         * While running, postInvalidate schedules the next frame; when not running, the last angle
         * stays drawn.
         */
        override fun onDraw(canvas: Canvas) {
            if (isRunning) {
                computeRotation()
            }
            val count = canvas.save()
            canvas.rotate(mCurrentRotation, (width / 2).toFloat(), (height / 2).toFloat())
            super.onDraw(canvas)
            canvas.restoreToCount(count)
            if (isRunning) {
                postInvalidate()
            }
        }

        // one full turn per ROTATE_DURATION milliseconds
        private fun computeRotation() {
            val duration = ROTATE_DURATION.toLong()
            // Example: 12500ms after start, 12500 % 10000 = 2500, and 2500 / 10000 * 360 gives 90
            // degrees.
            val currentTime = (AnimationUtils.currentAnimationTimeMillis() - mLastStartTime) % duration
            mCurrentRotation = (currentTime.toFloat() / duration.toFloat()) * 360
        }

        /**
         * When mPaused is set, the paused angle is continued. Otherwise the start time is reset to
         * now, so drawing begins again at 0 degrees.
         */
        internal fun startAnimation() {
            if (mPaused) {
                resume()
            } else {
                mLastStartTime = AnimationUtils.currentAnimationTimeMillis()
                isRunning = true
                invalidate()
            }
        }

        internal fun resume() {
            // Shifts the start by the paused interval. Example: paused at 3000ms after a start at
            // 0, resumed at 8000ms, so mLastStartTime becomes 5000, and at 8000 the elapsed time
            // is again 3000, which gives 108 degrees.
            mLastStartTime += AnimationUtils.currentAnimationTimeMillis() - mPauseTime
            isRunning = true
            invalidate()
        }

        /**
         * Only clears isRunning. The current angle and mPaused are left as they are.
         */
        internal fun stopAnimation() {
            if (isRunning) {
                isRunning = false
            }
        }

        internal fun pauseAnimation() {
            if (isRunning) {
                // Records when the pause began so that resume can subtract the paused time.
                mPauseTime = AnimationUtils.currentAnimationTimeMillis()
                mPaused = true
                isRunning = false
            }
        }
    }

    private fun startAnimation() {
        // Guards against resetting a rotation that is already running.
        if (!mCoverImageView.isRunning) {
            mCoverImageView.startAnimation()
        }
    }

    fun pauseAnimation() {
        mCoverImageView.pauseAnimation()
    }

    private fun stopAnimation() {
        mCoverImageView.stopAnimation()
    }

    fun setImageBitmap(bitmap: Bitmap) {
        mCoverImageView.setImageBitmap(bitmap)
    }

    override fun onVisibilityChanged(changedView: View, visibility: Int) {
        // onVisibilityChanged also fires for ancestors' changes, which are filtered out here.
        if (changedView == this) {
            visibleChange(visibility)
        }
    }

    companion object {
        private const val TAG = "AudioPlayGlobalButton"
        private fun create(activity: Activity): AudioPlayGlobalButton {
            return AudioPlayGlobalButton(activity).apply {
                // The lookup helpers search for this id.
                id = R.id.audio_play_global_button
            }
        }

        /**
         * Walks up the parent chain to android.R.id.content, returning null when the view is not
         * under it. It then scans the direct children from last to first, so the topmost match
         * wins.
         */
        private fun find(view: View?): AudioPlayGlobalButton? {
            var parent = view
            var content: ViewGroup? = null
            while (parent != null) {
                if (parent.id == android.R.id.content) {
                    content = parent as ViewGroup
                    break
                }
                parent = parent.parent as? View

            }
            if (content == null) {
                return null
            }

            for (i in content.childCount - 1 downTo 0) {
                val child = content.getChildAt(i)
                if (child.id == R.id.audio_play_global_button) {
                    return child as? AudioPlayGlobalButton
                }
            }
            return null
        }

        @JvmStatic
        fun hasShow(activity: Activity?): Boolean {
            // Returns false for a null activity or when no button has been added.
            return find(activity)?.visibility == View.VISIBLE
        }

        @JvmStatic
        fun show(activity: Activity?, left: Int, bottom: Int) {
            activity ?: return
            // A newly created button starts GONE. The click listener is reassigned and onShow
            // reloads data on every call, whether the button was found or created.
            val globalButton = findOrCreate(activity, left, bottom).apply {
                setOnClickListener {
                    (it as? AudioPlayGlobalButton)?.onClick()
                }
                onShow()
            }
            if (globalButton.visibility != View.VISIBLE) {
                globalButton.apply {
                    visibility = View.VISIBLE
                    // Fades in from alpha 0 at 1.1 scale to full size over 250ms. isHideAnimStart
                    // is cleared so that a later hide can run.
                    scaleX = 1.1f
                    scaleY = 1.1f
                    alpha = 0f
                    animate()
                        .setInterpolator(QMUIInterpolatorStaticHolder.DECELERATE_INTERPOLATOR)
                        .setDuration(250)
                        .scaleX(1f).scaleY(1f).alpha(1f).start()
                    isHideAnimStart = false
                }
            }
        }

        @JvmStatic
        fun hide(activity: Activity?) {
            find(activity)?.apply {
                hideWithAnimate(this)
            }
        }

        fun hideWithAnimate(v: AudioPlayGlobalButton, remove: Boolean = true) {
            // Runs only for a visible view with no hide in progress. It shrinks to 0.85 and fades
            // out over 250ms. At the end it either removes the view from its parent or resets
            // alpha and scale and sets it GONE, so a later show starts from normal values.
            if (v.visibility == View.VISIBLE && !v.isHideAnimStart) {
                v.scaleX = 1f
                v.scaleY = 1f
                v.alpha = 1f
                v.isHideAnimStart = true
                v.animate()
                    .scaleX(0.85f).scaleY(0.85f).alpha(0f)
                    .setInterpolator(QMUIInterpolatorStaticHolder.DECELERATE_INTERPOLATOR)
                    .withEndAction {
                        v.isHideAnimStart = false
                        if (remove) {
                            (v.parent as ViewGroup).removeView(v)
                        } else {
                            v.alpha = 1f
                            v.scaleX = 1f
                            v.scaleY = 1f
                            v.visibility = View.GONE
                        }
                    }
                    .setDuration(250)
                    .start()
            }
        }

        @JvmStatic
        fun update(activity: Activity) {
            // Only an existing button is refreshed; none is created.
            find(activity)?.onShow()
        }

        fun update(view: View) {
            find(view)?.onShow()
        }

        private fun find(activity: Activity?): AudioPlayGlobalButton? {
            return find(activity, R.id.audio_play_global_button) as? AudioPlayGlobalButton
        }

        /**
         * Searches only the direct children of the content view, topmost first, and returns null
         * for a null activity or a missing content view.
         */
        fun find(activity: Activity?, id: Int): View? {
            activity ?: return null
            val content = activity.window.decorView
                    .findViewById<ViewGroup>(android.R.id.content) ?: return null
            for (i in content.childCount - 1 downTo 0) {
                val child = content.getChildAt(i)
                if (child.id == id) {
                    return child
                }
            }
            return null
        }

        /**
         * An existing button is animated from its current margins to the new ones by translation,
         * and the new margins are committed, with the translation reset, when the animation ends.
         * Example: leftMargin 16 and bottomMargin 100 moving to left 40 and bottom 60 give
         * translationX 24 and translationY 40. A missing button is created with WRAP_CONTENT width
         * and left GONE.
         */
        private fun findOrCreate(activity: Activity, left: Int, bottom: Int): AudioPlayGlobalButton {
            return (find(activity, R.id.audio_play_global_button)?.apply {
                if (layoutParams is ViewGroup.MarginLayoutParams) {
                    val originLayoutParams = layoutParams as ViewGroup.MarginLayoutParams
                    animate()
                            .translationX(left.toFloat() - originLayoutParams.leftMargin)
                            .translationY(originLayoutParams.bottomMargin.toFloat() - bottom)
                            .withEndAction {
                                translationX = 0f
                                translationY = 0f
                                originLayoutParams.leftMargin = left
                                originLayoutParams.bottomMargin = bottom
                                layoutParams = originLayoutParams
                            }
                            .setDuration(500)
                            .setInterpolator(WRInterpolator.iOSKeyboardShow())
                            .start()
                }
            } ?: create(activity).apply {
                addViewToActivity(this, activity, false, left, bottom)
                visibility = View.GONE
            }) as AudioPlayGlobalButton
        }

        /**
         * The same move-or-create logic for any view id. isMatch picks a MATCH_PARENT width on
         * creation, and the result is cast unchecked to V.
         */
        fun <V : View> findOrCreate(activity: Activity, id: Int, isMatch: Boolean, left: Int, bottom: Int, create: (Activity) -> V): V {
            return (find(activity, id)?.apply {
                if (layoutParams is ViewGroup.MarginLayoutParams) {
                    val originLayoutParams = layoutParams as ViewGroup.MarginLayoutParams
                    animate()
                        .translationX(left.toFloat() - originLayoutParams.leftMargin)
                        .translationY(originLayoutParams.bottomMargin.toFloat() - bottom)
                        .withEndAction {
                            translationX = 0f
                            translationY = 0f
                            originLayoutParams.leftMargin = left
                            originLayoutParams.bottomMargin = bottom
                            layoutParams = originLayoutParams
                        }
                        .setDuration(500)
                        .setInterpolator(WRInterpolator.iOSKeyboardShow())
                        .start()
                }
            } ?: create(activity).apply {
                addViewToActivity(this, activity, isMatch, left, bottom)
                visibility = View.GONE
            }) as V
        }

        /**
         * In a FrameLayout content view the margins are measured from the bottom-start corner. In
         * a RelativeLayout the view is centered in the parent, with the margins added. Any other
         * content type gets no view added.
         */
        fun addViewToActivity(view: View, activity: Activity, isMatch: Boolean, left: Int, bottom: Int) {
            val content: ViewGroup = activity.window.decorView.findViewById(android.R.id.content)

            val viewGroupParams = if (isMatch) {
                ViewGroup.LayoutParams.MATCH_PARENT
            } else {
                ViewGroup.LayoutParams.WRAP_CONTENT
            }
            when (content) {
                is FrameLayout -> {
                    content.addView(view, FrameLayout.LayoutParams(viewGroupParams, ViewGroup.LayoutParams.WRAP_CONTENT).apply {
                        gravity = Gravity.START or Gravity.BOTTOM
                        leftMargin = left
                        bottomMargin = bottom
                    })
                }
                is RelativeLayout -> {
                    content.addView(view, RelativeLayout.LayoutParams(viewGroupParams, ViewGroup.LayoutParams.WRAP_CONTENT).apply {
                        addRule(RelativeLayout.CENTER_IN_PARENT, RelativeLayout.TRUE)
                        leftMargin = left
                        bottomMargin = bottom
                    })
                }
            }

        }

        /**
         * An Anko-style builder that runs init before adding the view to this ViewManager.
         */
        fun ViewManager.bookCoverRotateView(init: BookCoverRotateView.() -> Unit): BookCoverRotateView {
            val view = BookCoverRotateView(AnkoInternals.wrapContextIfNeeded(AnkoInternals.getContext(this), 0))
            view.init()
            AnkoInternals.addView(this, view)
            return view
        }
    }

}
