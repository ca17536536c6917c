/*
 * Shows a rounded "more" button with an optional search icon, a bold label and a down arrow packed
 * in its centre. Properties are built in declaration order, and the wrapper is attached to this
 * layout as it is created. Init then chains the three children inside the button by their
 * generated ids. render reads a SimpleSearchPart, picks the label from which result list is filled
 * and how many results lie beyond it, and shows the icon for only one category.
 */
package com.tencent.calvaza.bookshelfsearch.fragment

import android.content.Context
import android.graphics.Typeface
import android.graphics.drawable.StateListDrawable
import android.text.SpannableStringBuilder
import android.text.TextUtils
import android.view.Gravity
import android.view.View
import androidx.appcompat.widget.AppCompatImageView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.content.ContextCompat
import com.qmuiteam.qmui.kotlin.alignParent4
import com.qmuiteam.qmui.kotlin.alignParentHor
import com.qmuiteam.qmui.kotlin.alignParentVer
import com.qmuiteam.qmui.kotlin.constraintParentId
import com.qmuiteam.qmui.kotlin.dip
import com.qmuiteam.qmui.kotlin.wrapContent
import com.qmuiteam.qmui.layout.QMUIConstraintLayout
import com.qmuiteam.qmui.util.QMUIViewHelper
import com.tencent.qbar.R
import com.tencent.calvaza.fontsize.FontSizeManager
import com.tencent.calvaza.ui._QMUIConstraintLayout
import com.tencent.calvaza.ui.base.Drawables
import com.tencent.calvaza.ui.base.WRTextView
import com.tencent.calvaza.util.appendCalvaZaLsBoldSpan
import org.jetbrains.anko.matchParent
import org.jetbrains.anko.internals.AnkoInternals
import kotlin.math.roundToInt

internal class SectionMoreView(context: Context) : _QMUIConstraintLayout(context) {

    private val titleView: WRTextView = WRTextView(context).apply {
        id = QMUIViewHelper.generateViewId()
        gravity = Gravity.CENTER_VERTICAL
        setTextColor(ContextCompat.getColorStateList(context, R.color.eink_s_normal_text_color))
        typeface = Typeface.DEFAULT_BOLD
        maxLines = 1
        ellipsize = TextUtils.TruncateAt.END

        FontSizeManager.fontAdaptive(this) {
            setTextSize(FontSizeManager.toFontSize(14f))
        }
    }

    /**
     * Button frame with a 1dp border and 10dp corner radius. Its three children are added in init,
     * after their properties have been created and given ids.
     */
    private val moreBtnContainer: QMUIConstraintLayout = QMUIConstraintLayout(context).apply {
        id = QMUIViewHelper.generateViewId()
        background = ContextCompat.getDrawable(context, R.drawable.eink_s_normal_bg_drawable)
        setBorderColor(ContextCompat.getColor(context, com.tencent.weread.qr.R.color.config_color_25_pure_black))
        setBorderWidth(dip(1))
        setRadius(dip(10))
    }

    private val expandView: AppCompatImageView = AppCompatImageView(context).apply {
        id = QMUIViewHelper.generateViewId()
        val defaultDrawable = Drawables.getDrawable(context, com.tencent.calvaza.eink.R.drawable.icon_general_arrow_down)!!
        val highlightDrawable = Drawables.getDrawable(context, com.tencent.calvaza.eink.R.drawable.icon_general_arrow_down, android.R.color.white)
        // Disabled state shows the icon at half opacity
        val drawable = Drawables.getDrawable(context, com.tencent.calvaza.eink.R.drawable.icon_general_arrow_down)!!.mutate()
        // The drawable is mutated first, so setting its alpha to 128 (255 × 0.5 rounded) stays on
        // this copy and does not fade other drawables of the same resource.
        drawable.alpha = (255 * 0.5).roundToInt()
        // StateListDrawable uses the first entry whose states all match. Disabled must therefore
        // come before pressed, and the empty catch-all must be last, since an empty set placed
        // earlier would match every state.
        val stateList = StateListDrawable().apply {
            addState(intArrayOf(-android.R.attr.state_enabled), drawable)
            addState(intArrayOf(android.R.attr.state_pressed), highlightDrawable)
            addState(intArrayOf(), defaultDrawable)
        }
        setImageDrawable(stateList)
    }


    /**
     * Same three-state drawable as expandView but with the search icon. It starts GONE and only
     * render makes it visible.
     */
    private val novelIconView: AppCompatImageView = AppCompatImageView(context).apply {
        id = QMUIViewHelper.generateViewId()
        val defaultDrawable = Drawables.getDrawable(context, com.tencent.calvaza.eink.R.drawable.icon_novel_search)!!
        val highlightDrawable = Drawables.getDrawable(context, com.tencent.calvaza.eink.R.drawable.icon_novel_search, android.R.color.white)
        val drawable = Drawables.getDrawable(context, com.tencent.calvaza.eink.R.drawable.icon_novel_search)!!.mutate()
        drawable.alpha = (255 * 0.5).roundToInt()
        val stateList = StateListDrawable().apply {
            addState(intArrayOf(-android.R.attr.state_enabled), drawable)
            addState(intArrayOf(android.R.attr.state_pressed), highlightDrawable)
            addState(intArrayOf(), defaultDrawable)
        }
        setImageDrawable(stateList)
        visibility = View.GONE
    }

    /**
     * Wrapper holding only the button; it is added to this view as it is created, and init later
     * replaces its layout params.
     */
    private val rootContainer: QMUIConstraintLayout =
            _QMUIConstraintLayout(AnkoInternals.wrapContextIfNeeded(AnkoInternals.getContext(this), 0)).apply {
                // Width 0 with both horizontal edges constrained makes the button span the
                // wrapper. With 10dp above and 30dp below, the wrapper's wrap-content height comes
                // to 84dp.
                addView(moreBtnContainer, ConstraintLayout.LayoutParams(0, dip(44)).apply {
                    alignParentHor()
                    topMargin = dip(10)
                    bottomMargin = dip(30)
                    topToTop = constraintParentId
                    bottomToBottom = constraintParentId
                })
            }.also { AnkoInternals.addView(this, it) }


    init {
        // Icon, label and arrow form a packed horizontal chain from the button's left edge to its
        // right, so they stay grouped in the centre. While the icon is GONE, ConstraintLayout
        // gives it no size, and the label and arrow still centre.
        moreBtnContainer.addView(novelIconView, ConstraintLayout.LayoutParams(
                wrapContent, wrapContent).apply {
            alignParentVer()
            leftToLeft = constraintParentId
            rightToLeft = titleView.id
            rightMargin = dip(6)
            horizontalChainStyle = ConstraintLayout.LayoutParams.CHAIN_PACKED
        })
        moreBtnContainer.addView(titleView, ConstraintLayout.LayoutParams(
                wrapContent, wrapContent).apply {
            alignParentVer()
            leftToRight = novelIconView.id
            rightToLeft = expandView.id
            horizontalChainStyle = ConstraintLayout.LayoutParams.CHAIN_PACKED
        })
        moreBtnContainer.addView(expandView, ConstraintLayout.LayoutParams(
                wrapContent, wrapContent).apply {
            alignParentVer()
            rightToRight = constraintParentId
            leftToRight = titleView.id
            leftMargin = dip(6)
            horizontalChainStyle = ConstraintLayout.LayoutParams.CHAIN_PACKED
            topMargin = dip(1)
        })


        // Replaces the params rootContainer got when it was added, so it fills this view's width
        // and is pinned to all four sides.
        val layoutParams = ConstraintLayout.LayoutParams(matchParent, wrapContent)
        layoutParams.alignParent4()
        rootContainer.layoutParams = layoutParams
    }

    private fun updateMoreText(str: CharSequence) {
        titleView.text = str
    }


    /**
     * Precedence is books, then bookTexts, then authors; a later list is checked only when every
     * earlier one is null or empty. The label stays "更多" when none applies.
     */
    fun render(simpleSearchPart: SimpleSearchPart) {

        var moreText: CharSequence = "更多"
        if (simpleSearchPart.books.isNullOrEmpty()) {
            if (simpleSearchPart.bookTexts.isNullOrEmpty()) {
                if (!simpleSearchPart.authors.isNullOrEmpty()) {
                    moreText = "更多作者"
                }
            } else {
                // Counts the results beyond those listed. For example, scopeCount 12 with 5
                // bookTexts gives 7 and the label "更多" + titleForMore + " · 7本", with the 7 in
                // bold. A count of 0 or below keeps "更多", and the books branch works the same way.
                val count = simpleSearchPart.scopeCount - simpleSearchPart.bookTexts.size
                if (count > 0) {
                    moreText = SpannableStringBuilder().apply {
                        append("更多${simpleSearchPart.titleForMore} · ")
                        appendCalvaZaLsBoldSpan(count.toString())
                        append("本")
                    }
                }
            }
        } else {
            val count = simpleSearchPart.scopeCount - simpleSearchPart.books.size
            if (count > 0) {
                moreText = SpannableStringBuilder().apply {
                    append("更多${simpleSearchPart.titleForMore} · ")
                    appendCalvaZaLsBoldSpan(count.toString())
                    append("本")
                }
            }
        }
        updateMoreText(moreText)

        // The icon depends only on titleForMore equalling "网络小说", not on which list produced the
        // label.
        if (simpleSearchPart.titleForMore == "网络小说") {
            novelIconView.visibility = View.VISIBLE
        } else {
            novelIconView.visibility = View.GONE
        }
    }
}
