/*
 * Shows a screensaver for Onyx e-ink devices: a full-screen background image, with a strip along
 * the bottom holding the current audio title and a play/pause button. onCreate picks a random
 * stored screen ad. For a logged-in account, it then updates or pops a fake-screen page that is
 * already shown, or starts a new one. After that it builds the view tree once into the nullable
 * view fields. onAttachedToWindow binds the audio watcher, fills the strip from the player's
 * current status, loads the ad cover and sets the content view. The watcher keeps lastState so the
 * icon and title change only when they differ, and onDetachedFromWindow unbinds it.
 */
package com.tencent.calvaza.daydream

import android.annotation.SuppressLint
import android.graphics.Color
import android.graphics.Typeface
import android.graphics.drawable.Drawable
import android.os.Build
import android.service.dreams.DreamService
import android.text.TextUtils
import android.view.View
import androidx.appcompat.widget.AppCompatImageView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.content.ContextCompat
import com.qmuiteam.qmui.kotlin.alignParent4
import com.qmuiteam.qmui.kotlin.alignParentHor
import com.qmuiteam.qmui.kotlin.alignParentVer
import com.qmuiteam.qmui.kotlin.constraintParentId
import com.qmuiteam.qmui.kotlin.dip
import com.qmuiteam.qmui.kotlin.matchParent
import com.qmuiteam.qmui.kotlin.onClick
import com.qmuiteam.qmui.kotlin.wrapContent
import com.qmuiteam.qmui.util.QMUIViewHelper
import com.tencent.calvaza.WRPageManager
import com.tencent.calvaza.CalvaZaFragmentActivity
import com.tencent.calvaza.account.AccountManager
import com.tencent.calvaza.audio.AudioStateWatcher
import com.tencent.calvaza.audio.itor.AudioItem
import com.tencent.calvaza.ds.dispatcher
import com.tencent.calvaza.ds.loginStatusScopeNullable
import com.tencent.calvaza.ds.player.ReactNativePlayerService
import com.tencent.calvaza.ds.player.RnPlayerStatus
import com.tencent.calvaza.ds.player.parsePlayItem
import com.tencent.calvaza.ds.widget.WRPlayerAppWidgetContextApi
import com.tencent.calvaza.eink.sfb.SFB
import com.tencent.calvaza.fontsize.FontSizeManager
import com.tencent.calvaza.fragment.wereadfragment.CalvaZaFragment
import com.tencent.calvaza.imgloader.WRImageViewTarget
import com.tencent.calvaza.imgloader.WRImgLoader
import com.tencent.calvaza.kvDomain.customize.ScreenADInfo
import com.tencent.calvaza.kvDomain.generate.KVCommonStorage
import com.tencent.calvaza.modulecontext.ModuleContext
import com.tencent.calvaza.tts.TTSSetting
import com.tencent.calvaza.ui._QMUIConstraintLayout
import com.tencent.calvaza.ui.base.Drawables
import com.tencent.calvaza.ui.base.WRTextView
import com.tencent.calvaza.util.RepaintInfo
import com.tencent.calvaza.util.ScreenRepaintHelper
import kotlinx.coroutines.launch
import moai.core.watcher.Watchers
import org.jetbrains.anko.custom.ankoView
import org.jetbrains.anko.textColor

class DayDreamService : DreamService() {
    companion object {
        private const val TAG = "DayDreamService"
    }

    /**
     * These view references stay null until onCreate builds the tree on an Onyx device; every
     * later use goes through ?., so nothing fails when they are absent.
     */
    private var playWidgetContainer: _QMUIConstraintLayout? = null
    private var playButton: _QMUIConstraintLayout? = null
    private var playIcon: AppCompatImageView? = null
    private var playButtonClickDelegate: _QMUIConstraintLayout? = null
    private var titleView: WRTextView? = null
    private var bgView: AppCompatImageView? = null

    /**
     * onCreate rebuilds this only when it is null or has no children; onAttachedToWindow falls
     * back to a fresh empty layout when it is null.
     */
    private var rootView: _QMUIConstraintLayout? = null

    @SuppressLint("InvalidWakeLockTag")
    override fun onAttachedToWindow() {
        // Bound before super and before the brand check, so the watcher listens on every device
        // until onDetachedFromWindow unbinds it.
        Watchers.bind(ttsWatcher)
        super.onAttachedToWindow()
        if (ModuleContext.isEinkLauncher()) {
            // Only a brand string equal to "onyx" after trimming and lowercasing sets content
            // here; this check uses Build.BRAND while onCreate uses SFB.isOnyx.
            when (Build.BRAND.trim().lowercase()) {
                "onyx" -> {
                    // An interactive dream receives touches instead of ending on them, which lets
                    // the play button work.
                    setInteractive(true)
                    setFullscreen(true)
                    // This local shadows the field; when onCreate built nothing, an empty layout
                    // still gives setContentView and the image loader a context.
                    val rootView = rootView ?: _QMUIConstraintLayout(baseContext)
                    // The view writes need the main dispatcher; when the login scope is null, the
                    // strip keeps the hidden state that onCreate gave it.
                    loginStatusScopeNullable?.launch(dispatcher.main) {
                        try {
                            val ttsSetting = TTSSetting.instance
                            // Fills the strip once at attach time, because the watcher only reacts
                            // to later events; while TTS is not playing, the strip stays hidden.
                            if (ttsSetting.isPlaying) {
                                // 播放状态
                                playWidgetContainer?.visibility = View.VISIBLE
                                val playStatus =
                                    ReactNativePlayerService.getCurrentPlayStatus()
                                // The container is already made visible, so a status without a
                                // parsable item shows the strip with its previous title and icon.
                                val playItem = playStatus.parsePlayItem() ?: return@launch
                                titleView?.text = playItem.getTitle()
                                renderPlayIcon(playStatus.status)
                            }
                        } catch (e: Throwable) {
                        }
                    }
                    // bgView is null when onCreate skipped the build. A non-blank cover is loaded
                    // at original size, and the placeholder hook shows the launcher foreground
                    // until the cover is drawn. A blank cover shows only the launcher foreground.
                    bgView?.let { bgView ->
                        if (adInfo.cover.isNotBlank()) {
                            WRImgLoader.getOriginal(rootView.context, adInfo.cover)
                                .into(object : WRImageViewTarget(bgView) {
                                    override fun renderPlaceHolder(placeholder: Drawable?) {
                                        bgView.setImageDrawable(
                                            ContextCompat.getDrawable(
                                                rootView.context,
                                                com.tencent.calvaza.eink.R.drawable.icon_launcher_foreground
                                            )
                                        )
                                    }
                                })
                        } else {
                            bgView.setImageDrawable(
                                ContextCompat.getDrawable(
                                    rootView.context,
                                    com.tencent.calvaza.eink.R.drawable.icon_launcher_foreground
                                )
                            )
                        }
                    }
                    setContentView(rootView)
                    // A full repaint after setContentView makes the e-ink panel redraw the new
                    // screen.
                    ScreenRepaintHelper.repaintEveryThing(RepaintInfo(300))
                }
            }
        }
    }

    /**
     * Maps the player status to an icon. stop and pause show the play icon, playing shows the
     * pause icon and loading shows the loading icon. Any other status leaves the icon unchanged.
     * All of them use the black color resource, unlike the white one onCreate starts with.
     */
    private fun renderPlayIcon(status: RnPlayerStatus) {
        when (status) {
            RnPlayerStatus.stop -> {
                playIcon?.let {
                    it.setImageDrawable(
                        Drawables.getDrawableWithState(
                            it
                                .context,
                            com.tencent.calvaza.eink.R.drawable.icon_player_play,
                            com.tencent.qbar.R.color.black
                        )
                    )
                }
            }
            RnPlayerStatus.loading -> {
                playIcon?.let {
                    it.setImageDrawable(
                        Drawables.getDrawableWithState(
                            it
                                .context,
                            com.tencent.calvaza.eink.R.drawable.icon_player_loading,
                            com.tencent.qbar.R.color.black
                        )
                    )
                }
            }
            RnPlayerStatus.playing -> {
                playIcon?.let {
                    it.setImageDrawable(
                        Drawables.getDrawableWithState(
                            it
                                .context,
                            com.tencent.calvaza.eink.R.drawable.icon_player_pause,
                            com.tencent.qbar.R.color.black
                        )
                    )
                }
            }
            RnPlayerStatus.pause -> {
                playIcon?.let {
                    it.setImageDrawable(
                        Drawables.getDrawableWithState(
                            it
                                .context,
                            com.tencent.calvaza.eink.R.drawable.icon_player_play,
                            com.tencent.qbar.R.color.black
                        )
                    )
                }
            }
            else -> {}
        }
    }

    /**
     * Snapshot of what the strip last showed, compared by the watcher to skip redundant view
     * updates.
     */
    private class SimpleDayDreamTtsStatus(
        val bookId: String,
        val state: RnPlayerStatus,
        val chapterName: String
    )


    /**
     * Null until the watcher first updates the strip; while it is null, any event renders the icon
     * and, if the title is non-empty, the title.
     */
    private var lastState: SimpleDayDreamTtsStatus? = null

    private val ttsWatcher: AudioStateWatcher = object : AudioStateWatcher {
        override fun onPlayStateChanged(
            item: AudioItem?,
            bookId: String,
            audioId: String,
            state: Int
        ) {
            // An event whose item can't be parsed, or that arrives with no login scope, is dropped
            // without touching lastState.
            val playItem = item?.parsePlayItem() ?: return
            val scope = loginStatusScopeNullable ?: return
            // Runs on the scope's own dispatcher; only the view writes hop to dispatcher.main in
            // child launches, while the status query and the lastState update stay in this
            // coroutine.
            scope.launch {
                val lastState = lastState

                // 获取当前状态
                val currentStatus = ReactNativePlayerService.getCurrentPlayStatus()
                // The status is read from the player service rather than from the state argument.
                // Example: last playing and now pause triggers an icon update; the same status
                // triggers none.
                val updateIcon = if (lastState == null || lastState.state != currentStatus.status) {
                    launch(dispatcher.main) {
                        renderPlayIcon(currentStatus.status)
                    }
                    true
                } else false

                // 更新标题
                val chapterName = playItem.getTitle()
                // A null or empty title never replaces the one shown. Example: last chapter "A"
                // and new title "B" sets the text; a new title of "A" or "" leaves it.
                val updateTitle = if (chapterName?.isNotEmpty() == true && (lastState == null || lastState.chapterName != chapterName)) {
                    launch(dispatcher.main) {
                        titleView?.text = chapterName
                    }
                    true
                } else false

                // lastState is replaced only when something changed. A null title is stored as "",
                // so the next non-empty title always counts as new.
                if (updateTitle || updateIcon) {
                    launch(dispatcher.main) {
                        playWidgetContainer?.visibility = View.VISIBLE
                    }
                    // Example: lastState (playing, "A") and an event with status pause and title
                    // "A" renders only the icon and stores (pause, "A").
                    this@DayDreamService.lastState = SimpleDayDreamTtsStatus(
                        bookId,
                        currentStatus.status,
                        chapterName ?: ""
                    )
                }
            }
        }
    }

    /**
     * Runs the ad and view steps only on Onyx models, and always calls super.onCreate last.
     */
    override fun onCreate() {
        if (SFB.isOnyx() || SFB.isOnyxThirdGeneration()) {
            // The ad steps run only for a logged-in account whose fragment from getFragment(1) is
            // a CalvaZaFragment.
            val pageFragment = WRPageManager.getFragment(1)
            if (AccountManager.hasLoginAccount()) {
                if (pageFragment is CalvaZaFragment) {
                    val screenADInfoList = kv.screenADInfo
                    if (screenADInfoList.isNotEmpty()) {
                        // With an empty stored list, adInfo keeps its default value.
                        adInfo = screenADInfoList.random()
                    }
                    // A fake screen already shown gets the new ad, or is popped when the cover is
                    // blank. Otherwise a non-blank cover starts a new fake-screen activity, and a
                    // blank one does nothing.
                    if (pageFragment is FakeScreenFragment) {
                        if (adInfo.cover.isNotBlank()) {
                            pageFragment.resetAdInfo(adInfo)
                        } else {
                            pageFragment.popBackStack()
                        }
                    } else if (adInfo.cover.isNotBlank()) {
                        pageFragment.startActivity(
                            CalvaZaFragmentActivity.createIntentForFakeScreen(
                                pageFragment.requireContext(),
                                adInfo
                            )
                        )
                    }
                }
            }
            // Builds only when there is no tree yet or it was emptied, so the view fields are not
            // reassigned to a second tree.
            if (rootView == null || rootView?.childCount == 0) {
                rootView = _QMUIConstraintLayout(baseContext).apply {
                    id = QMUIViewHelper.generateViewId()
                    // An empty click listener makes the root clickable, so it consumes taps
                    // outside the button.
                    onClick { }
                    val titleId = QMUIViewHelper.generateViewId()
                    val playWrapId = QMUIViewHelper.generateViewId()
                    // ankoView adds each created view to the layout it is called in; layout params
                    // are set afterwards in also.
                    bgView = ankoView({ AppCompatImageView(it) }, 0) {
                        setImageDrawable(
                            ContextCompat.getDrawable(
                                context,
                                com.tencent.calvaza.eink.R.drawable.icon_launcher_foreground
                            )
                        )
                    }.also {
                        it.layoutParams = ConstraintLayout.LayoutParams(matchParent, matchParent).apply {
                            alignParent4()
                        }
                    }
                    // render play widget
                    playWidgetContainer = ankoView({ _QMUIConstraintLayout(it) }, 0) {
                        id = QMUIViewHelper.generateViewId()
                        visibility = View.GONE
                        onlyShowTopDivider(
                            0,
                            0,
                            dip(1),
                            ContextCompat.getColor(context, com.tencent.calvaza.qr.R.color.config_color_25_pure_black)
                        )

                        // A bold single-line title cut with an ellipsis. Its right edge is tied to
                        // the button wrapper through playWrapId, and constrainedWidth keeps long
                        // text from running under the button. horizontalBias 0 keeps short text at
                        // the left.
                        titleView = ankoView({ WRTextView(it) }, 0) {
                            id = titleId
                            textSize = FontSizeManager.toFontSize(13F)
                            textColor = Color.BLACK
                            maxLines = 1
                            ellipsize = TextUtils.TruncateAt.END
                            typeface = Typeface.DEFAULT_BOLD
                        }.also {
                            it.layoutParams = ConstraintLayout.LayoutParams(wrapContent, wrapContent).apply {
                                alignParentVer()
                                leftToLeft = constraintParentId
                                rightToLeft = playWrapId
                                horizontalBias = 0f
                                leftMargin = dip(24)
                                rightMargin = dip(24)
                                constrainedWidth = true
                            }
                        }

                        // play button
                        playButtonClickDelegate = ankoView({ _QMUIConstraintLayout(it) }, 0) {
                            id = playWrapId
                            isDuplicateParentStateEnabled = false
                            onClick {
                                try {
                                    WRPlayerAppWidgetContextApi.playOrPause()
                                } catch (_: Throwable) {

                                }
                            }

                            // A 32dp button with a dip(100) radius and a 1dp black border, centred
                            // vertically inside the wrapper with 24dp side margins.
                            playButton = ankoView({ _QMUIConstraintLayout(it) }, 0) {
                                id = QMUIViewHelper.generateViewId()
                                background = ContextCompat.getDrawable(
                                    context,
                                    com.tencent.qbar.R.drawable.eink_s_normal_bg_drawable_reverse
                                )
                                radius = dip(100)
                                setBorderColor(Color.BLACK)
                                setBorderWidth(dip(1))

                                // Starts with the toolbar play drawable and the white color
                                // resource; renderPlayIcon later replaces it with the black icons.
                                playIcon = ankoView({ AppCompatImageView(it) }, 0) {
                                    id = QMUIViewHelper.generateViewId()
                                    val drawableNormal = Drawables.getDrawableWithState(
                                        context,
                                        com.tencent.calvaza.eink.R.drawable.icon_toolbar_player_play,
                                        android.R.color.white
                                    )
                                    setImageDrawable(drawableNormal)
                                }.also {
                                    it.layoutParams = ConstraintLayout.LayoutParams(dip(32), dip(32)).apply {
                                        alignParent4()
                                    }
                                }
                            }.also {
                                it.layoutParams = ConstraintLayout.LayoutParams(dip(32), dip(32)).apply {
                                    alignParentVer()
                                    rightToRight = constraintParentId
                                    rightMargin = dip(24)
                                    leftMargin = dip(24)
                                }
                            }
                        }.also {
                            it.layoutParams = ConstraintLayout.LayoutParams(wrapContent, matchParent).apply {
                                alignParentVer()
                                rightToRight = constraintParentId
                            }
                        }
                    }.also {
                        it.layoutParams = ConstraintLayout.LayoutParams(matchParent, dip(52)).apply {
                            alignParentHor()
                            bottomToBottom = constraintParentId
                            constrainedWidth = true
                        }
                    }
                }
            }
        }
        super.onCreate()
    }

    override fun onDestroy() {
        super.onDestroy()
    }


    /**
     * Unbinding here pairs with the bind in onAttachedToWindow, so events after detach no longer
     * reach this service.
     */
    override fun onDetachedFromWindow() {
        super.onDetachedFromWindow()
        Watchers.unbind(ttsWatcher)
    }

    override fun onDreamingStarted() {
        super.onDreamingStarted()
        // Also notifies the SFB system helper that dreaming has started.
        SFB.getSystemHelper().onDreamingStarted()
    }

    /**
     * Key-value storage named "screenADInfo", from which onCreate reads the ad list.
     */
    private val kv = KVCommonStorage("screenADInfo")
    /**
     * Used by onCreate and the background image loader; replaced only when the stored list is
     * non-empty.
     */
    private var adInfo: ScreenADInfo = ScreenADInfo()
}
