/*
 * Builds a bordered card entirely in code, with a top info area of stacked, font-adaptive text
 * views and a full-width pressable action row with a label and an arrow at the bottom. The init
 * block creates every child view and its constraint params in one pass, so all lateinit text
 * fields are assigned once construction ends and can then be filled by the holder. The info area
 * hangs from the top and ends at the action row through an id generated before either view exists.
 * resetAllInfoTextView blanks the info texts between uses and leaves actionText alone.
 */
package com.tencent.calvaza.me.main.view

import android.content.Context
import android.graphics.Typeface
import android.graphics.drawable.StateListDrawable
import android.view.View
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.content.ContextCompat
import com.qmuiteam.qmui.kotlin.alignParentHor
import com.qmuiteam.qmui.kotlin.alignParentLeftTop
import com.qmuiteam.qmui.kotlin.alignParentVer
import com.qmuiteam.qmui.kotlin.constraintParentId
import com.qmuiteam.qmui.kotlin.dimen
import com.qmuiteam.qmui.kotlin.dip
import com.qmuiteam.qmui.kotlin.matchParent
import com.qmuiteam.qmui.kotlin.wrapContent
import com.qmuiteam.qmui.util.QMUIViewHelper
import com.tencent.qbar.R
import com.tencent.calvaza.fontsize.FontSizeManager
import com.tencent.calvaza.ui._QMUIConstraintLayout
import com.tencent.calvaza.ui.base.Drawables
import com.tencent.calvaza.ui.base.WRTextView
import com.tencent.calvaza.ui.typeface.textview.PlayFairDisplayBoldTextView
import com.tencent.calvaza.ui.typeface.textview.PlayFairDisplayRegularTextView
import com.tencent.calvaza.ui.typeface.textview.SiYuanSongTiBoldTextView
import org.jetbrains.anko.backgroundResource
import org.jetbrains.anko.custom.ankoView
import org.jetbrains.anko.horizontalPadding
import org.jetbrains.anko.imageView
import org.jetbrains.anko.verticalMargin
import org.jetbrains.anko.verticalPadding

class AccountInfoView(context: Context): _QMUIConstraintLayout(context){
    lateinit var title:TextView
    lateinit var bigNumber:TextView
    lateinit var smallNumber:TextView
    lateinit var smallText:TextView
    lateinit var middleText:TextView
    lateinit var multiLineMes:TextView
    lateinit var actionText:TextView
    /**
     * Bottom row container; its pressed state is passed down to actionText and the arrow, which
     * both duplicate their parent's state.
     */
    val action:View
    init {
        setBorderColor(ContextCompat.getColor(context, R.color.black))
        setBorderWidth(dimen(R.dimen.border_width))
        val infoLayoutId = QMUIViewHelper.generateViewId()
        // Generated up front because infoLayout's bottomToTop refers to this id before the action
        // row is created.
        val actionId = QMUIViewHelper.generateViewId()
        val infoLayout = ankoView({ _QMUIConstraintLayout(it) }, 0){
            id = infoLayoutId
            horizontalPadding = dip(24)
            verticalPadding = dip(20)
            title = ankoView({ WRTextView(it) }, 0){
                id = QMUIViewHelper.generateViewId()
                FontSizeManager.fontAdaptive(this) { textSize = FontSizeManager.toFontSize(17f) }
                typeface = Typeface.DEFAULT_BOLD
            }
            title.layoutParams = ConstraintLayout.LayoutParams(
                wrapContent,wrapContent
            ).apply {
                alignParentLeftTop()
                topMargin = dip(2)
            }
            // middleText and bigNumber share the same top-left anchor and differ only in top
            // margin (46dp against 26dp), so they occupy overlapping space below the title.
            middleText = ankoView({ SiYuanSongTiBoldTextView(it) }, 0){
                id = QMUIViewHelper.generateViewId()
                FontSizeManager.fontAdaptive(this) { textSize = FontSizeManager.toFontSize(28f) }
            }
            middleText.layoutParams = ConstraintLayout.LayoutParams(wrapContent, wrapContent).apply {
                alignParentLeftTop()
                topMargin = dip(46)
            }
            bigNumber = ankoView({ PlayFairDisplayRegularTextView(it) }, 0){
                id = QMUIViewHelper.generateViewId()
                FontSizeManager.fontAdaptive(this) { textSize = FontSizeManager.toFontSize(48f) }
            }
            bigNumber.layoutParams = ConstraintLayout.LayoutParams(wrapContent, wrapContent).apply {
                alignParentLeftTop()
                topMargin = dip(26)
            }
            smallNumber = ankoView({ PlayFairDisplayBoldTextView(it) }, 0){
                id = QMUIViewHelper.generateViewId()
                FontSizeManager.fontAdaptive(this) { textSize = FontSizeManager.toFontSize(18f) }
            }
            // Width 0 lets the view stretch from bigNumber's right edge to the parent's right
            // edge; its bottom lines up with bigNumber's bottom and is raised 8dp.
            smallNumber.layoutParams = ConstraintLayout.LayoutParams(0, wrapContent).apply {
                bottomToBottom = bigNumber.id
                leftToRight = bigNumber.id
                rightToRight = constraintParentId
                bottomMargin = dip(8)
                leftMargin = dip(2)
            }
            smallText = ankoView({ SiYuanSongTiBoldTextView(it) }, 0){
                id = QMUIViewHelper.generateViewId()
                FontSizeManager.fontAdaptive(this) { textSize = FontSizeManager.toFontSize(18f) }
            }
            // Same span as smallNumber but raised 7dp instead of 8dp, so the two views sit on top
            // of each other beside bigNumber.
            smallText.layoutParams = ConstraintLayout.LayoutParams(0, wrapContent).apply {
                bottomToBottom = bigNumber.id
                leftToRight = bigNumber.id
                rightToRight = constraintParentId
                bottomMargin = dip(7)
                leftMargin = dip(2)
            }
            multiLineMes = ankoView({ WRTextView(it) }, 0) {
                // Adds 4dp of extra space between lines, with a multiplier of 1.0 so line height
                // is otherwise unchanged.
                setLineSpacing(dip(4).toFloat(),1.0F)
                FontSizeManager.fontAdaptive(this) { textSize = FontSizeManager.toFontSize(12f) }
            }
            multiLineMes.layoutParams = ConstraintLayout.LayoutParams(wrapContent, wrapContent).apply {
                topToBottom = bigNumber.id
                alignParentHor()
                // A bias of 0 with constrainedWidth keeps the text left-aligned and lets it grow
                // only up to the parent's width, wrapping instead of overflowing past the padding.
                horizontalBias = 0.0F
                constrainedWidth = true
                topMargin = dip(16)
            }
        }
        infoLayout.layoutParams = ConstraintLayout.LayoutParams(
            matchParent,
            wrapContent
        ).apply {
            // When the gap between the top and the action row is taller than the content, a bias
            // of 0 keeps the info block against the top.
            verticalBias = 0.0F
            topToTop = constraintParentId
            bottomToTop = actionId
        }
        action = ankoView({ _QMUIConstraintLayout(it) }, 0){
            id = actionId
            backgroundResource = R.drawable.eink_s_normal_bg_drawable_reverse
            // Draws a border-colored top divider of list_divider_height, which separates the
            // action row from the info area.
            onlyShowTopDivider( 0,0,dimen(R.dimen.list_divider_height), ContextCompat.getColor(context, R.color.border_color))
            actionText = ankoView({ WRTextView(it) }, 0){
                FontSizeManager.fontAdaptive(this) { textSize = FontSizeManager.toFontSize(18f) }
                // Lets the color state list follow the row's pressed state, so the label changes
                // together with the reversed background.
                isDuplicateParentStateEnabled=true
                setTextColor(ContextCompat.getColorStateList(context, R.color.eink_s_normal_text_color_reverse))
                typeface = Typeface.DEFAULT_BOLD
            }
            actionText.layoutParams = ConstraintLayout.LayoutParams(wrapContent, wrapContent).apply {
                alignParentVer()
                leftToLeft = constraintParentId
                leftMargin = dip(24)
                verticalMargin = dip(18)
            }
            val arrow = imageView {
                var normal = Drawables.getDrawable(
                    context,
                    com.tencent.calvaza.eink.R.drawable.icon_account_arrow,
                    R.color.white
                )
                var press = Drawables.getDrawable(
                    context,
                    com.tencent.calvaza.eink.R.drawable.icon_account_arrow
                )
                // untinted arrow while pressed, white-tinted otherwise
                val dr = StateListDrawable()
                // StateListDrawable uses the first state set that matches, and the empty set
                // matches everything, so the pressed entry must be added before it.
                dr.addState(intArrayOf(android.R.attr.state_pressed), press)
                dr.addState(intArrayOf(), normal)
                setImageDrawable(dr)
                // The arrow itself is not clicked; duplicating the parent's state is what makes
                // the pressed drawable appear when the row is touched.
                isDuplicateParentStateEnabled=true
            }
            arrow.layoutParams = ConstraintLayout.LayoutParams(wrapContent, wrapContent).apply {
                alignParentVer()
                rightToRight = constraintParentId
                rightMargin = dip(20)
                verticalMargin = dip(20)
            }
        }
        // Pinned to the bottom; the info area's bottom constraint attaches to this row's top.
        action.layoutParams = ConstraintLayout.LayoutParams(matchParent, wrapContent).apply {
            bottomToBottom = constraintParentId
        }
    }
    /**
     * Clears only the six info text views; actionText keeps its text.
     */
    fun resetAllInfoTextView(){
        title.text = ""
        bigNumber.text = ""
        smallNumber.text = ""
        smallText.text = ""
        middleText.text = ""
        multiLineMes.text = ""
    }
}
