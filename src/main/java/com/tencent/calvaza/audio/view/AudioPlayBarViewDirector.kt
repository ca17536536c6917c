/*
 * Builds and drives the compact audio player bar. Its two LightView builders draw a close button
 * and a play/pause button from state flows. AudioPlayBarViewDirector binds the toolbar layout,
 * adds padded play and close icon containers in code, and exposes click callbacks for the host to
 * set. render takes a player status, updates the play icon and progress text, loads the cover on
 * the IO dispatcher and then calls renderInfo on the main dispatcher. renderInfo skips work when
 * the cover URL or play item has not changed since the last call.
 */
package com.tencent.calvaza.audio.view

import android.content.Context
import android.content.res.Resources
import android.util.Log

import com.qmuiteam.qmui.util.QMUIResHelper
import com.tencent.calvaza.ds.view.LightView
import com.tencent.calvaza.ds.view.LightView.Companion.center
import com.tencent.calvaza.ds.view.LightView.Companion.centerRect
import com.tencent.calvaza.ds.view.LightView.Companion.pic
import com.tencent.calvaza.ds.view.LightView.Companion.states
import com.tencent.calvaza.util.WRLog

import kotlinx.coroutines.flow.StateFlow
import android.graphics.Color
import android.graphics.Typeface
import android.graphics.drawable.ColorDrawable
import android.graphics.drawable.StateListDrawable
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import androidx.appcompat.widget.AppCompatImageView
import androidx.compose.runtime.internal.StabilityInferred
import androidx.constraintlayout.widget.ConstraintLayout
import com.qmuiteam.qmui.kotlin.alignParent4
import com.qmuiteam.qmui.kotlin.dip
import com.qmuiteam.qmui.kotlin.onClick
import com.qmuiteam.qmui.kotlin.wrapContent
import com.qmuiteam.qmui.layout.QMUIConstraintLayout
import com.qmuiteam.qmui.util.QMUIViewHelper
import com.tencent.calvaza.ds.book.ReadBookService
import com.tencent.calvaza.ds.debugMode
import com.tencent.calvaza.ds.dispatcher
import com.tencent.calvaza.ds.loginStatusScope
import com.tencent.calvaza.ds.player.PlayItem
import com.tencent.calvaza.ds.player.ReactNativePlayerService
import com.tencent.calvaza.ds.player.ReviewPlayItem
import com.tencent.calvaza.ds.player.RnGetPlayStatusResult
import com.tencent.calvaza.ds.player.RnPlayerStatus
import com.tencent.calvaza.ds.player.parsePlayItem
import com.tencent.calvaza.eink.R
import com.tencent.calvaza.eink.databinding.ToolbarPlayerBinding
import com.tencent.calvaza.font.FontRepo
import com.tencent.calvaza.fontsize.FontSizeManager
import com.tencent.calvaza.imgloader.Covers
import com.tencent.calvaza.imgloader.WRImgLoader
import com.tencent.calvaza.review.detail.fragment.ViewDirector
import com.tencent.calvaza.ui.base.Drawables
import com.tencent.calvaza.ui.base.WRTextView
import com.tencent.calvaza.ui.toStateList
import kotlin.math.roundToInt
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

fun PlayBarCloseView(context: Context, click: () -> Unit) = LightView(context) {
    size.width(18).height(22)
    val drawable by Param("drawable", Drawable { com.tencent.calvaza.qr.R.drawable.icon_toolbar_close })
    SkinState()
    Click(300) { click() }

    Draw {
        pic(drawable, centerRect(10), color = com.tencent.qbar.R.color.black)
    }
}

fun PlayBarPlayView(
    context: Context,
    isPlayingFlow: StateFlow<Boolean>,
    progressFlow: StateFlow<Float>,
    click: () -> Unit
) = LightView(context) {
    size.width(28).height(28)
    val playDrawable by Param("playDrawable", Drawable { com.tencent.calvaza.eink.R.drawable.icon_toolbar_player_play })
    val pauseDrawable by Param("pauseDrawable", Drawable { com.tencent.calvaza.eink.R.drawable.icon_toolbar_player_pause })

    SkinState()
    State("isPlaying", isPlayingFlow)
    State("progress", progressFlow)
    Click(300) { click() }

    Draw {
        val isPlaying: Boolean by states
        val progress: Float by states
        WRLog.log(Log.INFO, TAG, "Draw: $isPlaying $progress")
        // The elvis operator binds only to the else branch. A missing play drawable ends the draw,
        // while the pause branch is used as it is.
        val drawable = if (isPlaying) pauseDrawable else playDrawable ?: return@Draw
        pic(drawable, centerRect(26), 0.8, com.tencent.qbar.R.color.black)
    }
}

private fun LightView.DrawContext.drawProgress(
    skinTheme: Resources.Theme,
    progress: Float,
    radius: Float
) {
    val progressColor = QMUIResHelper.getAttrColor(skinTheme, com.tencent.qbar.R.color.black)
    val progressAlpha = QMUIResHelper.getAttrColor(skinTheme, com.tencent.qbar.R.color.black)
    // A progress of 1 or more fills a single circle in progressColor. Otherwise a base circle is
    // drawn first and an arc is laid over it from the top (-90°), e.g. 0.25 sweeps 90°.
    if (progress >= 1) {
        this.color = progressColor
        circle(center, radius)
        return
    }
    this.color = progressAlpha
    circle(center, radius)
    if (progress <= 0) {
        return
    }
    this.color = progressColor
    ark(center, radius, -90f, 360f * progress)
}

private fun LightView.DrawContext.drawScale() {
    val scale: Float by states
    // A scale of exactly 1 skips the transform, so the canvas is left untouched.
    if (scale != 1f) {
        this.scale(center, scale)
    }
}

private const val TAG = "AudioPlayBarViewDirector"
const val PLAYER_BAR_HEIGHT_DP = 56

@StabilityInferred(parameters = 0)
class AudioPlayBarViewDirector(root: View) : ViewDirector(root, false) {
    private val mCoverIv: AppCompatImageView
    private val mPlayView: AppCompatImageView
    internal val mTitleTv: WRTextView
    private val mDurTv: WRTextView

    /**
     * Written by renderProgress as elapsed over duration; nothing in this class reads it.
     */
    private val mProgressFlow = MutableStateFlow(0f)
    private val mHasNewFlow = MutableStateFlow(false)

    var hasNew : Boolean
        get() = mHasNewFlow.value
        set(value) {
            mHasNewFlow.value = value
        }

    var onCloseClick : (() -> Unit)? = null
    var onJumpClick : (() -> Unit)? = null
    /**
     * The result decides whether the play icon switches at once: only true shows pause, while
     * false or null leaves the current icon.
     */
    var onPlayClick : (() -> Boolean?)? = null
    var onDebugClick : (() -> Unit)? = null
    var onMoreClick : (() -> Unit)? = null

    private var lastCoverUrl : String? = null
    /**
     * Cleared again when a title lookup returns null, so the next renderInfo with the same item
     * retries the lookup.
     */
    var lastPlayItem : PlayItem? = null
        private set

    init {
        val binding = ToolbarPlayerBinding.bind(root)
        root.apply {
            binding.toolbarPlayerIvLogo.apply {
                mCoverIv = this
                setCornerRadius(dip(4))
            }
            binding.toolbarPlayerFl.apply {
                val playIconContainer = QMUIConstraintLayout(context).apply {
                    id = QMUIViewHelper.generateViewId()
                    background = ColorDrawable(Color.TRANSPARENT).toStateList(ColorDrawable(Color.BLACK))
                    contentDescription = "开始播放"
                    // 5 dp of padding around the 28 dp icon gives a 38 dp touch target. The close
                    // button below gets 15 dp around a 12 dp icon, which is 42 dp.
                    val clickPadding = dip(5)
                    setPadding(clickPadding, clickPadding, clickPadding, clickPadding)
                    onClick {
                        if (onPlayClick?.invoke() == true) {
                            renderIsPlaying(true)
                        }
                    }
                }
                addView(playIconContainer, LinearLayout.LayoutParams(wrapContent, wrapContent))
                mPlayView = AppCompatImageView(context).apply {
                    scaleType = ImageView.ScaleType.FIT_XY
                    setImageDrawable(playBarIconSelector(context, R.drawable.icon_toolbar_player_play))
                    id = R.id.player_bar_play
                }
                playIconContainer.addView(mPlayView, ConstraintLayout.LayoutParams(dip(28), dip(28)).apply {
                    alignParent4()
                })

                val closeIconContainer = QMUIConstraintLayout(context).apply {
                    id = QMUIViewHelper.generateViewId()
                    background = ColorDrawable(Color.TRANSPARENT).toStateList(ColorDrawable(Color.BLACK))
                    contentDescription = "关闭播放器"
                    val clickPadding = dip(15)
                    setPadding(clickPadding, clickPadding, clickPadding, clickPadding)
                    onClick {
                        onCloseClick?.invoke()
                    }
                }
                addView(closeIconContainer, LinearLayout.LayoutParams(wrapContent, wrapContent))
                val closeView = AppCompatImageView(context).apply {
                    scaleType = ImageView.ScaleType.FIT_XY
                    setImageDrawable(playBarIconSelector(context, R.drawable.icon_toolbar_player_close))
                    id = R.id.player_bar_close
                }
                closeIconContainer.addView(closeView, ConstraintLayout.LayoutParams(dip(12), dip(12)).apply {
                    alignParent4()
                })
            }

            binding.toolbarPlayerTvTitle.apply {
                typeface = Typeface.DEFAULT_BOLD
                with(FontSizeManager) {
                    fontAdaptive {
                        textSize = 13f.toFontSize()
                    }
                }
                mTitleTv = this
            }

            binding.toolbarPlayerTvDuration.apply {
                typeface = FontRepo.getTypefaceIfReady("CalvaZaLS-Medium.otf")
                with(FontSizeManager) {
                    fontAdaptive {
                        textSize = 11f.toFontSize()
                    }
                }
                mDurTv = this
            }

            onClick {
                onJumpClick?.invoke()
            }

            if (debugMode) {
                // The long press is consumed only when onDebugClick is set; otherwise false lets
                // it pass on.
                setOnLongClickListener {
                    onDebugClick?.let {
                        it.invoke()
                        true
                    } ?: false
                }
            }
        }
    }

    // Normal, pressed (white) and half-transparent disabled states of a player bar icon
    private fun playBarIconSelector(context: Context, iconRes: Int): StateListDrawable {
        // addState order matters because a StateListDrawable uses the first entry that matches.
        // Disabled is checked before pressed, and the empty state set comes last as the fallback.
        val normal = Drawables.getDrawable(context, iconRes)!!
        val pressed = Drawables.getDrawable(context, iconRes, android.R.color.white)
        // mutate() keeps the alpha change on this copy instead of on other drawables sharing its
        // constant state; 255 * 0.5 rounds to 128.
        val disabled = Drawables.getDrawable(context, iconRes)!!.mutate().apply {
            alpha = (255 * 0.5).roundToInt()
        }
        return StateListDrawable().apply {
            addState(intArrayOf(-android.R.attr.state_enabled), disabled)
            addState(intArrayOf(android.R.attr.state_pressed), pressed)
            addState(intArrayOf(), normal)
        }
    }

    /**
     * Formats milliseconds as minutes:seconds, padding each part to two digits. For example,
     * 125000 gives "02:05", sub-second remainders are dropped (999 gives "00:00"), and minutes
     * over 99 keep all their digits.
     */
    private fun parseSecString(elapsed: Long): String {
        if (elapsed <= 0) {
            return "00:00"
        }
        val second = elapsed / 1000
        val min = second / 60
        val sec = second % 60
        return (if (min < 10) {
            "0$min"
        } else {
            min.toString()
        }) + ":" + if (sec < 10) {
            "0$sec"
        } else {
            sec.toString()
        }
    }

    suspend fun render(status: RnGetPlayStatusResult): Boolean {
        // The icon is updated before parsePlayItem, so it changes even when the call returns
        // false.
        renderIsPlaying(status.status == RnPlayerStatus.playing || status.status == RnPlayerStatus.loading)
        val r = parsePlayItem(status) ?: return false

        // While paused or stopped, the status is drawn only if it matches the last item saved with
        // progress. A mismatch returns false and leaves the title and cover untouched.
        if (status.status != RnPlayerStatus.playing && status.status != RnPlayerStatus.loading) {
            // no playing state, check play item is same
            val playItemWithProgress = withContext(dispatcher.io) {
                ReactNativePlayerService.getLastPlayItemWithProgress()
            }
            if (playItemWithProgress != null && playItemWithProgress.item != r) {
                return false
            }
        }
        if (status.status != RnPlayerStatus.stop) {
            // Elapse and duration are scaled by 1000 into the milliseconds that parseSecString
            // divides back down. A stopped status keeps the last progress text.
            renderProgress(status.elapse * 1000, status.duration * 1000)
        }
        // A failed or null cover lookup returns false, so renderInfo runs only when a cover string
        // is available.
        val cover = withContext(dispatcher.io) {
            kotlin.runCatching {
                r.getCover()
            }.getOrElse {
                WRLog.log(Log.WARN, TAG, "render: load info failed $r", it)
                null
            }
        } ?: return false

        withContext(dispatcher.main) {
            renderInfo(r, cover)
        }
        return true
    }

    fun renderInfo(item: PlayItem, url: String) {
        // Review items ignore the url argument and use the locally cached cover file.
        val (coverUrl, isCacheImg) = if (item is ReviewPlayItem) {
            // review items show the locally cached cover, syncing it in the background when missing
            val coverFile = ReadBookService.getMpCoverFile(item.bookId)
            // When the file is missing, the sync is started in the background and the path stays
            // blank. The image then stays on the transparent placeholder until a later call finds
            // the file.
            val localPath = if (coverFile.exists()) {
                coverFile.absolutePath
            } else {
                loginStatusScope.launch {
                    kotlin.runCatching {
                        ReadBookService.syncOrGetMpCover(item.bookId)
                    }.onFailure {
                        WRLog.log(Log.WARN, TAG, "renderInfo: $item sync cover failed", it)
                    }
                }
                ""
            }
            localPath to true
        } else {
            url to false
        }

        // The image is reset and reloaded only when the resolved path or URL changes, so repeated
        // renders of the same item do not reload it.
        if (lastCoverUrl != coverUrl) {
            mCoverIv.setImageDrawable(ColorDrawable(Color.TRANSPARENT))
            if (coverUrl.isNotBlank()) {
                val request = if (isCacheImg) {
                    WRImgLoader.getLocalImg(context, coverUrl)
                } else {
                    WRImgLoader.getCover(context, coverUrl, Covers.Size.AvatarExtraLarge)
                }
                request.intoCover(mCoverIv)
            }
            lastCoverUrl = coverUrl
        }

        if (lastPlayItem != item) {
            lastPlayItem = item
            // A single space fills the title until the title lookup on the IO dispatcher finishes;
            // the text view is set back on the main dispatcher.
            mTitleTv.text = " "
            loginStatusScope.launch(dispatcher.io) {
                val title = item.getTitle()
                if (title == null) {
                    lastPlayItem = null
                    return@launch
                }
                withContext(dispatcher.main) {
                    mTitleTv.text = title
                }
            }
        }
    }

    fun renderIsPlaying(isPlaying : Boolean) {
        if (isPlaying) {
            mPlayView.contentDescription = "暂停播放"
            // Each switch builds a new selector, so the pressed and disabled looks come from
            // playBarIconSelector for both icons.
            mPlayView.setImageDrawable(playBarIconSelector(mPlayView.context, R.drawable.icon_toolbar_player_pause))
        } else {
            mPlayView.contentDescription = "开始播放"
            mPlayView.setImageDrawable(playBarIconSelector(mPlayView.context, R.drawable.icon_toolbar_player_play))
        }
    }

    fun renderProgress(elapsed: Long, duration: Long) {
        mDurTv.text = "${parseSecString(elapsed)} / ${parseSecString(duration)}"
        // A zero duration gives 0 instead of dividing by zero. For example, 30000 of 120000 ms
        // shows "00:30 / 02:00" and a fraction of 0.25.
        val p = if (duration == 0L) 0f else elapsed.toFloat() / duration
        mProgressFlow.value = p
    }

    companion object {
        private const val TAG = "AudioPlayBarViewDirector"
    }
}
