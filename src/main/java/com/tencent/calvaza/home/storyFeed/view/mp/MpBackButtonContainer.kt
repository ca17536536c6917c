/*
 * Builds a back button with an optional one-line title to its right, placed to line up with the
 * reader's page header. The init block builds a nested tree of constraint layouts and stores the
 * inner layout and the title view in lateinit fields. setOnClick and renderTitle work only through
 * those two fields, so they depend on init having run, which the constructor always ensures.
 * Pressing anywhere in the inner layout reaches the button's background and icon because both copy
 * their parent's pressed state.
 */
package com.tencent.calvaza.home.storyFeed.view.mp

import android.annotation.SuppressLint
import android.content.Context
import android.graphics.Color
import android.graphics.Typeface
import android.graphics.drawable.ColorDrawable
import android.graphics.drawable.StateListDrawable
import android.text.TextUtils
import android.view.MotionEvent
import android.view.View
import android.widget.TextView

import androidx.core.content.ContextCompat

import com.qmuiteam.qmui.kotlin.alignParentVer
import com.qmuiteam.qmui.kotlin.constraintParentId
import com.qmuiteam.qmui.kotlin.dimen
import com.qmuiteam.qmui.kotlin.dip
import com.qmuiteam.qmui.kotlin.matchParent
import com.qmuiteam.qmui.kotlin.onClick
import com.qmuiteam.qmui.kotlin.wrapContent
import com.qmuiteam.qmui.util.QMUIViewHelper
import com.tencent.calvaza.eink.R
import com.tencent.calvaza.fontsize.FontSizeManager
import com.tencent.calvaza.reader.container.pageview.PageView
import com.tencent.calvaza.reader.layout.PaintManager
import com.tencent.calvaza.storage.setting.PagePaddingManager
import com.tencent.calvaza.ui.toStateList
import com.tencent.calvaza.ui._QMUIConstraintLayout
import com.tencent.calvaza.ui._QMUIFrameLayout
import com.tencent.calvaza.ui.base.Drawables
import com.tencent.calvaza.ui.base.WRStateListImageView
import com.tencent.calvaza.ui.base.WRTextView

import kotlin.math.roundToInt

import org.jetbrains.anko.custom.ankoView
import org.jetbrains.anko.textColor

/**
 * 返回按钮容器，按钮右侧可显示标题
 */
class MpBackButtonContainer(context: Context) : _QMUIFrameLayout(context) {
    /**
     * Builds the whole view tree; showContainer and mpTitleView get their values here before any
     * public method can read them.
     */
    init {
        ankoView({ _QMUIConstraintLayout(it) }, 0) {
            ankoView({ _QMUIConstraintLayout(it) }, 0) {
                showContainer = this
                // Left padding is the page padding delta plus the reader content margin. Top
                // padding is the header margin minus the header text's size plus descent, rounded.
                // For example, a margin of 40 with size 20 and descent 4.6 gives 40 - 25 = 15.
                // Bottom padding is dip(6).
                setPadding((PagePaddingManager.getPagePaddingSizeDelta() + PageView.getContentLeftMargin(this)), (PageView.getHeaderMargin(this@MpBackButtonContainer) - (PaintManager.headerPaint.textSize + PaintManager.headerPaint.fontMetrics.descent).roundToInt()), 0, dip(6))
                val backButtonLayout = ankoView({ _QMUIConstraintLayout(it) }, 0) {
                    id = QMUIViewHelper.generateViewId()
                    // The button copies its parent's pressed state, so a press anywhere in
                    // showContainer switches this background from transparent to black through
                    // toStateList.
                    isDuplicateParentStateEnabled = true
                    background = ColorDrawable(Color.TRANSPARENT).toStateList(ColorDrawable(Color.BLACK))
                    val padding = dip(2)
                    setPadding(padding, padding, padding, padding)

                    val backButtonSize = dimen(R.dimen.mp_back_button_size)
                    ankoView({ WRStateListImageView(it) }, 0) {
                        val normalDrawable = Drawables.getDrawable(context, R.drawable.icon_back_circled)!!
                        // The pressed icon is fetched with the white colour resource so that it
                        // stands out on the black pressed background.
                        val pressedDrawable = Drawables.getDrawable(context, R.drawable.icon_back_circled, android.R.color.white)
                        // mutate() keeps the alpha change on this drawable only, so other users of
                        // the same resource are not dimmed; 255 / 2 = 127.5 rounds to 128.
                        val disabledDrawable = Drawables.getDrawable(context, R.drawable.icon_back_circled)!!.mutate().apply {
                            alpha = (255F / 2F).roundToInt()
                        }
                        setImageDrawable(StateListDrawable().apply {
                            // StateListDrawable uses the first entry that matches, so disabled
                            // must come before pressed, and the empty catch-all must come last or
                            // it would hide both.
                            addState(intArrayOf(-android.R.attr.state_enabled), disabledDrawable)
                            addState(intArrayOf(android.R.attr.state_pressed), pressedDrawable)
                            addState(intArrayOf(), normalDrawable)
                        })
                        isDuplicateParentStateEnabled = true
                    }.lparams(backButtonSize, backButtonSize)
                }.lparams(wrapContent, wrapContent) {
                    alignParentVer()
                    leftToLeft = constraintParentId
                }

                // The title is hidden (GONE) until renderTitle gets a non-blank string. It is one
                // bold line that ends in an ellipsis when it runs too long.
                ankoView({ WRTextView(it) }, 0) {
                    id = QMUIViewHelper.generateViewId()
                    textColor = ContextCompat.getColor(context, com.tencent.qbar.R.color.black)
                    FontSizeManager.fontAdaptive(this, {
                        textSize = FontSizeManager.toFontSize(12f)
                    })
                    visibility = View.GONE
                    this@MpBackButtonContainer.mpTitleView = this
                    maxLines = 1
                    ellipsize = TextUtils.TruncateAt.END
                    typeface = Typeface.DEFAULT_BOLD
                }.lparams(wrapContent, wrapContent) {
                    // With a zero bias the title sits against the button instead of being centred
                    // between the button and the parent's right edge. constrainedWidth keeps it
                    // within the 12dp right margin, which lets the end ellipsis take effect.
                    horizontalBias = 0F
                    topToTop = backButtonLayout.id
                    bottomToBottom = backButtonLayout.id
                    leftToRight = backButtonLayout.id
                    rightToRight = constraintParentId
                    leftMargin = dip(2)
                    bottomMargin = dip(1)
                    rightMargin = dip(12)
                    constrainedWidth = true
                }
            }.lparams(wrapContent, wrapContent)


        }.lparams(matchParent, wrapContent)
    }


    private lateinit var mpTitleView: TextView

    private lateinit var showContainer: _QMUIConstraintLayout

    /**
     * The listener is attached to showContainer, so taps on its padding and on the title trigger
     * it as well as taps on the icon.
     */
    fun setOnClick(l: OnClickListener) {
        showContainer.onClick { l.onClick(it) }
    }

    fun renderTitle(title: String?) {
        // Null, empty and whitespace-only titles all hide the view; for example "  " gives GONE.
        // Any other text is shown unchanged.
        if (title.isNullOrBlank()) {
            mpTitleView.visibility = View.GONE
        } else {
            mpTitleView.visibility = View.VISIBLE
            mpTitleView.text = title
        }
    }

    /**
     * Only delegates to the superclass; the annotation silences the lint check that wants
     * performClick when onTouchEvent is overridden.
     */
    @SuppressLint("ClickableViewAccessibility")
    override fun onTouchEvent(event: MotionEvent?): Boolean {
        return super.onTouchEvent(event)
    }
}
