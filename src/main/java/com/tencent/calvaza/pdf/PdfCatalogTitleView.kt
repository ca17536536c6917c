/*
 * Builds, in code, a header view: a top row holding a single-line title and a right-hand text
 * button, and below it a smaller line of text. Both constructors build the same view tree.
 * setTitle stores the title and calls render, which copies it into the title view, hides the lower
 * line and resets the button label. The button starts hidden; callers show it with
 * showScrollButton and give it a listener, icon or text through the setScrollButton methods. A
 * later render call replaces any text set through setScrollButtonText.
 */
package com.tencent.calvaza.pdf

import android.content.Context
import android.graphics.Color
import android.graphics.drawable.Drawable
import android.text.TextUtils
import android.util.AttributeSet
import android.view.Gravity
import android.view.View
import android.widget.FrameLayout
import android.widget.LinearLayout
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.content.ContextCompat
import com.qmuiteam.qmui.layout.QMUIConstraintLayout
import com.qmuiteam.qmui.util.QMUIViewHelper
import com.tencent.weread.qr.R
import com.tencent.calvaza.ui._QMUILinearLayout
import com.tencent.calvaza.ui.base.WRTextView
import org.jetbrains.anko.custom.ankoView
import org.jetbrains.anko.dip
import org.jetbrains.anko.frameLayout
import org.jetbrains.anko.matchParent
import org.jetbrains.anko.wrapContent

class PdfCatalogTitleView : QMUIConstraintLayout {
    /**
     * Last title passed to setTitle; it stays null until then, and render does nothing while it is
     * null.
     */
    private var mTitleText: String? = null
    private val _TAG = "PdfCatalogTitleView"

    /**
     * Both lateinit views are assigned inside the constructor's builder blocks, so they are set
     * before any public method can run.
     */
    lateinit var bookTitleView: TextView
    lateinit var scrollToBottomButton: TextView
    /**
     * Shown under the top row; render always sets it to GONE, and nothing in this class shows it
     * again.
     */
    private val updateTimeView: TextView

    /**
     * The row and the lower line are built the same way here and in the two-argument constructor,
     * so a layout change must be made in both.
     */
    constructor(context: Context) : super(context) {
        val verticalLayout = ankoView({ _QMUILinearLayout(it) }, theme = 0) {
            orientation = LinearLayout.HORIZONTAL
            // A generated id is needed because updateTimeView is constrained to the bottom of this
            // row by its id.
            id = QMUIViewHelper.generateViewId()
            // This wrapper gets width 0 and weight 1 below, so it takes all the width the button
            // leaves; a long title is cut with an ellipsis instead of pushing the button off the
            // row.
            frameLayout {
                bookTitleView = ankoView({ WRTextView(it) }, theme = 0) {
                    id = QMUIViewHelper.generateViewId()
                    setTextColor(Color.BLACK)
                    textSize = 17f
                    maxLines = 1
                    ellipsize = TextUtils.TruncateAt.END
                    setTextStyle(4)
                    compoundDrawablePadding = dip(3)
                }.apply {
                    layoutParams = FrameLayout.LayoutParams(wrapContent, wrapContent)
                }
            }.layoutParams = LinearLayout.LayoutParams(0, wrapContent).apply { weight = 1f }

            // The button starts GONE. When shown, it keeps its own width at the right end of the
            // row and fills the row's height, so CENTER_VERTICAL lines its text up with the title.
            scrollToBottomButton = ankoView({ WRTextView(it) }, theme = 0) {
                setTextColor(ContextCompat.getColor(this.context, R.color.config_color_reader_white_05))
                textSize = 12f
                setTextStyle(4)
                gravity = Gravity.CENTER_VERTICAL
                visibility = View.GONE
            }.apply {
                layoutParams = LinearLayout.LayoutParams(wrapContent, matchParent).apply {
                    leftMargin = this@ankoView.dip(16)
                }
            }
        }.apply {
            // The row spans the parent's width inside 20dp side margins and sits 17dp below the
            // top.
            layoutParams = ConstraintLayout.LayoutParams(matchParent, wrapContent).apply {
                topToTop = ConstraintLayout.LayoutParams.PARENT_ID
                leftToLeft = ConstraintLayout.LayoutParams.PARENT_ID
                rightToRight = ConstraintLayout.LayoutParams.PARENT_ID
                topMargin = this@PdfCatalogTitleView.dip(17)
                leftMargin = this@PdfCatalogTitleView.dip(20)
                rightMargin = this@PdfCatalogTitleView.dip(20)
            }
        }

        updateTimeView = ankoView({ WRTextView(it) }, theme = 0) {
            setTextColor(ContextCompat.getColor(this.context, R.color.config_color_reader_white_17))
            textSize = 11f
            maxLines = 1
            ellipsize = TextUtils.TruncateAt.END
        }
        // Constraining both sides with horizontalBias 0 keeps the wrap-content text at the left
        // margin while holding it inside the 20dp margins on both sides, 4dp below the row.
        updateTimeView.layoutParams = ConstraintLayout.LayoutParams(wrapContent, wrapContent).apply {
            topMargin = dip(4)
            topToBottom = verticalLayout.id
            leftToLeft = ConstraintLayout.LayoutParams.PARENT_ID
            rightToRight = ConstraintLayout.LayoutParams.PARENT_ID
            horizontalBias = 0f
            leftMargin = dip(20)
            rightMargin = dip(20)
        }

    }

    /**
     * Builds the same tree as the one-argument constructor; attrs only go to the superclass.
     */
    constructor(context: Context, attrs: AttributeSet?) : super(context, attrs) {
        val verticalLayout = ankoView({ _QMUILinearLayout(it) }, theme = 0) {
            orientation = LinearLayout.HORIZONTAL
            id = QMUIViewHelper.generateViewId()
            frameLayout {
                bookTitleView = ankoView({ WRTextView(it) }, theme = 0) {
                    id = QMUIViewHelper.generateViewId()
                    setTextColor(Color.BLACK)
                    textSize = 17f
                    maxLines = 1
                    ellipsize = TextUtils.TruncateAt.END
                    setTextStyle(4)
                    compoundDrawablePadding = dip(3)
                }.apply {
                    layoutParams = FrameLayout.LayoutParams(wrapContent, wrapContent)
                }
            }.layoutParams = LinearLayout.LayoutParams(0, wrapContent).apply { weight = 1f }

            scrollToBottomButton = ankoView({ WRTextView(it) }, theme = 0) {
                setTextColor(ContextCompat.getColor(this.context, R.color.config_color_reader_white_05))
                textSize = 12f
                setTextStyle(4)
                gravity = Gravity.CENTER_VERTICAL
                visibility = View.GONE
            }.apply {
                layoutParams = LinearLayout.LayoutParams(wrapContent, matchParent).apply {
                    leftMargin = this@ankoView.dip(16)
                }
            }
        }.apply {
            layoutParams = ConstraintLayout.LayoutParams(matchParent, wrapContent).apply {
                topToTop = ConstraintLayout.LayoutParams.PARENT_ID
                leftToLeft = ConstraintLayout.LayoutParams.PARENT_ID
                rightToRight = ConstraintLayout.LayoutParams.PARENT_ID
                topMargin = this@PdfCatalogTitleView.dip(17)
                leftMargin = this@PdfCatalogTitleView.dip(20)
                rightMargin = this@PdfCatalogTitleView.dip(20)
            }
        }

        updateTimeView = ankoView({ WRTextView(it) }, theme = 0) {
            setTextColor(ContextCompat.getColor(this.context, R.color.config_color_reader_white_17))
            textSize = 11f
            maxLines = 1
            ellipsize = TextUtils.TruncateAt.END
        }
        updateTimeView.layoutParams = ConstraintLayout.LayoutParams(wrapContent, wrapContent).apply {
            topMargin = dip(4)
            topToBottom = verticalLayout.id
            leftToLeft = ConstraintLayout.LayoutParams.PARENT_ID
            rightToRight = ConstraintLayout.LayoutParams.PARENT_ID
            horizontalBias = 0f
            leftMargin = dip(20)
            rightMargin = dip(20)
        }
    }

    fun render() {
        // Returns early when no title has been set, so calling render before setTitle changes
        // nothing.
        val title = mTitleText ?: return
        bookTitleView.text = title
        updateTimeView.visibility = View.GONE
        scrollToBottomButton.text = "去底部"
    }

    fun setScrollButtonClickListener(listener: View.OnClickListener) {
        scrollToBottomButton.setOnClickListener(listener)
    }

    fun setScrollButtonIcon(drawable: Drawable) {
        // Places the icon to the left of the text with 2dp between them; the drawable's intrinsic
        // size sets its bounds.
        scrollToBottomButton.compoundDrawablePadding = dip(2)
        scrollToBottomButton.setCompoundDrawablesWithIntrinsicBounds(drawable, null, null, null)
    }

    fun setScrollButtonText(text: String) {
        scrollToBottomButton.text = text
    }

    fun setTitle(title: String) {
        mTitleText = title
        render()
    }

    fun showScrollButton(show: Boolean) {
        // GONE rather than INVISIBLE, so a hidden button frees its width for the title.
        val vis = if (show) View.VISIBLE else View.GONE
        scrollToBottomButton.visibility = vis
    }

}
