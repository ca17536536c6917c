/*
 * A reader banner with an icon, a syncing label, a bold title and a one-line scrolling info text,
 * drawn as a black rounded strip. A small state machine drives it: callers report
 * syncing(true/false) and showTips(true/false), and the private show applies each state's icon and
 * visibility and reports the syncing flag to delegateSyncingAction. The intended path is INIT,
 * SYNCING, SYNCED, TIPSING, GONE, and tips may also start straight from INIT. The render overloads
 * only fill the title and info text and never touch the state.
 */
package com.tencent.calvaza.reader.container.view

import android.content.Context
import android.graphics.Typeface
import android.text.TextUtils
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.appcompat.widget.AppCompatImageView
import androidx.constraintlayout.widget.ConstraintLayout.LayoutParams.PARENT_ID
import androidx.core.content.ContextCompat
import com.qmuiteam.qmui.util.QMUIViewHelper
import com.tencent.calvaza.eink.R
import com.tencent.calvaza.fontsize.FontSizeManager
import com.tencent.calvaza.model.domain.Chapter
import com.tencent.calvaza.reader.theme.ThemeViewInf
import com.tencent.calvaza.review.model.ReviewWithExtra
import com.tencent.calvaza.ui._QMUIConstraintLayout
import com.tencent.calvaza.ui._QMUILinearLayout
import com.tencent.calvaza.ui.base.WRTextView
import com.tencent.calvaza.util.WRUIUtil
import java.util.concurrent.atomic.AtomicBoolean
import org.jetbrains.anko.AnkoLogger
import org.jetbrains.anko.custom.ankoView
import org.jetbrains.anko.dimen
import org.jetbrains.anko.dip
import org.jetbrains.anko.matchParent
import org.jetbrains.anko.textColor
import org.jetbrains.anko.wrapContent

/**
 * delegateSyncingAction defaults to a no-op; it receives true on entering SYNCING and false on
 * SYNCED, GONE and when the tips timer fires.
 */
class ProgressRecordView(context: Context, val delegateSyncingAction: (Boolean) -> Unit = {}) : _QMUILinearLayout(context), AnkoLogger, ThemeViewInf {
    private lateinit var imageView: AppCompatImageView
    private lateinit var syncTextView: TextView
    private lateinit var titleView: TextView
    private lateinit var infoView: TextView
    // The constraint layout built in init is the only child and fills this LinearLayout, so it is
    // the visible banner.
    private val mContainer: ViewGroup
    var onViewDismiss: (() -> Unit)? = null

    // Only show writes this; syncing and showTips read it first, so calls that arrive out of order
    // are ignored.
    private var state = State.INIT

    private enum class State {
        INIT, SYNCING, SYNCED, TIPSING, GONE
    }

    init {
        mContainer = ankoView({ _QMUIConstraintLayout(it) }, 0) {
            setPadding(dip(16), 0, dip(20), 0)
            setBackgroundColor(ContextCompat.getColor(context, com.tencent.qbar.R.color.black))
            minHeight = dimen(R.dimen.reader_reading_progress_tips_height)
            setRadius(-1, 2)

            imageView = ankoView({ AppCompatImageView(it) }, 0) {
                id = QMUIViewHelper.generateViewId()
                setImageResource(R.drawable.icon_lecture_anchor)
                scaleType = ImageView.ScaleType.CENTER_CROP
            }.lparams(
                    dimen(R.dimen.reader_reading_progress_tips_icon_size),
                    dimen(R.dimen.reader_reading_progress_tips_icon_size)
            ) {
                leftToLeft = PARENT_ID
                topToTop = PARENT_ID
                bottomToBottom = PARENT_ID
            }

            syncTextView = ankoView({ WRTextView(it) }, 0) {
                id = QMUIViewHelper.generateViewId()
                FontSizeManager.fontAdaptive(this) {
                    textSize = FontSizeManager.toFontSize(14f)
                }
                typeface = Typeface.DEFAULT_BOLD
                textColor = ContextCompat.getColor(context, com.tencent.qbar.R.color.white)
                text = "进度同步中..."
                // Starts hidden, and every state that touches it sets it to GONE again, so this
                // class never shows the label.
                visibility = View.GONE
            }.lparams(wrapContent, wrapContent) {
                // Label and title both sit right of the icon; the label is centred vertically,
                // while the title is pinned to the top with a margin and the info line hangs below
                // it.
                leftToRight = imageView.id
                topToTop = PARENT_ID
                bottomToBottom = PARENT_ID
                leftMargin = dimen(R.dimen.reader_reading_progress_tips_icon_margin_right)
            }


            titleView = ankoView({ WRTextView(it) }, 0) {
                id = QMUIViewHelper.generateViewId()
                FontSizeManager.fontAdaptive(this) {
                    textSize = FontSizeManager.toFontSize(14f)
                }
                typeface = Typeface.DEFAULT_BOLD
                textColor = ContextCompat.getColor(context, com.tencent.qbar.R.color.white)
            }.lparams(wrapContent, wrapContent) {
                leftToRight = imageView.id
                topToTop = PARENT_ID
                leftMargin = dimen(R.dimen.reader_reading_progress_tips_icon_margin_right)
                topMargin = dimen(R.dimen.reader_reading_progress_tips_title_margin_top)
            }

            // No id is generated here, which is fine because no other view is constrained to it.
            infoView = ankoView({ WRTextView(it) }, 0) {
                FontSizeManager.fontAdaptive(this) {
                    textSize = FontSizeManager.toFontSize(11f)
                }
                setTextColor(ContextCompat.getColor(context, com.tencent.qbar.R.color.white))
                isSingleLine = true
                typeface = Typeface.DEFAULT_BOLD
                // A marquee only scrolls while the view is selected, which is why every render
                // overload sets isSelected to true; a repeat limit of -1 keeps it scrolling.
                ellipsize = TextUtils.TruncateAt.MARQUEE
                marqueeRepeatLimit = -1
                isHorizontalFadingEdgeEnabled = true
            }.lparams(wrapContent, wrapContent) {
                leftToLeft = titleView.id
                topToBottom = titleView.id
                topMargin = dip(2)
            }
        }.apply {
            layoutParams = LinearLayout.LayoutParams(matchParent, matchParent)
        }
    }

    // Taps are forwarded to the container, so the listener is attached to the banner rather than
    // to this outer layout.
    override fun setOnClickListener(l: OnClickListener?) {
        mContainer.setOnClickListener(l)
    }

    private fun show(s: State) {
        state = s
        when (s) {
            State.GONE -> {
                delegateSyncingAction.invoke(false)
                visibility = GONE
            }
            State.SYNCING -> {
                imageView.setImageResource(R.drawable.ic_sync)
                delegateSyncingAction.invoke(true)
                syncTextView.visibility = GONE
                titleView.visibility = GONE
                infoView.visibility = GONE
                visibility = GONE
            }
            State.SYNCED -> {
                visibility = View.GONE
                imageView.setImageResource(R.drawable.icon_lecture_anchor)
                delegateSyncingAction.invoke(false)
                syncTextView.visibility = GONE
                titleView.visibility = VISIBLE
                infoView.visibility = VISIBLE

            }
            // Only the outer visibility changes here; icon and child visibility stay as the
            // previous state left them, e.g. after SYNCED the anchor icon, title and info are
            // shown.
            State.TIPSING -> {
                visibility = View.VISIBLE
                // dismiss the tips after 10 seconds
                postDelayed({
                    delegateSyncingAction.invoke(false)
                    onViewDismiss?.invoke()
                }, 10 * 1000)
            }
            else -> {
            }
        }
    }

    // Entering tips is allowed only from INIT or SYNCED, and leaving only from TIPSING; a repeated
    // showTips(true) while TIPSING is ignored, so each entry starts just one timer.
    fun showTips(show: Boolean) {
        if (show) {
            when (state) {
                State.INIT, State.SYNCED -> {
                    show(State.TIPSING)
                }
                else -> {
                }

            }
        } else {
            when (state) {
                State.TIPSING -> {
                    show(State.GONE)
                }
                else -> {
                }
            }
        }
    }

    // syncing(true) acts only from INIT and only once per process because of the shared flag; e.g.
    // a second instance stays INIT, and its showTips(true) then goes straight to TIPSING.
    // syncing(false) acts only from SYNCING.
    fun syncing(show: Boolean) {
        if (show) {
            when (state) {
                State.INIT -> {
                    if (hasShowSyncing.compareAndSet(false, true)) {
                        show(State.SYNCING)
                    }
                }
                else -> {
                }
            }
        } else {
            when (state) {
                State.SYNCING -> show(State.SYNCED)
                else -> {
                }
            }
        }
    }

    fun render(chapter: Chapter,
               isPub: Boolean,
               page: Int,
               isRead: Boolean) {
        // isRead picks which of the two fixed titles is shown.
        titleView.text = if (isRead) "播放当前阅读位置" else "播放上次收听位置"
        // A page of 3 appends " 第3页" to the chapter string; a page of 0 or below appends nothing.
        val suffix = if (page > 0) " 第${page}页" else ""
        infoView.isSelected = true
        infoView.text = (WRUIUtil.getUIChapterString(context, chapter, isPub) + suffix)
    }

    fun render(reviewWithExtra: ReviewWithExtra) {
        titleView.text = "点击跳转至上次收听位置"
        infoView.isSelected = true
        // Author name and review title are joined by a space, and the text ends with a trailing
        // space.
        infoView.text = (reviewWithExtra.author.name + " " + reviewWithExtra.title + " ")
    }

    fun render(content: String) {
        // Unlike the other overloads, the caller supplies the whole info text unchanged.
        titleView.text = "点击跳转至上次阅读位置"
        infoView.isSelected = true
        infoView.text = content
    }

    companion object {
        // shared by all instances, so the syncing state is shown at most once
        private val hasShowSyncing = AtomicBoolean(false)
    }
}
