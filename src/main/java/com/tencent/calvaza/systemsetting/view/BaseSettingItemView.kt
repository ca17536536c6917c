/*
 * Builds a settings row with a bold title above a smaller subtitle on the left, and a view
 * supplied by the subclass on the right. The init block first makes an id for the right view. It
 * constrains both text views to the left of that id, then calls initRightView with it and adds the
 * returned view. The text layout therefore resolves only if the returned view carries that id. A
 * bottom divider matches the row's horizontal padding, and hideBottomDivider collapses it to zero.
 */
package com.tencent.calvaza.systemsetting.view

import android.content.Context
import android.graphics.Typeface
import android.view.View
import androidx.core.content.ContextCompat
import com.qmuiteam.qmui.kotlin.constraintParentId
import com.qmuiteam.qmui.kotlin.dimen
import com.qmuiteam.qmui.kotlin.dip
import com.qmuiteam.qmui.util.QMUIViewHelper
import com.qmuiteam.qmui.widget.textview.QMUISpanTouchFixTextView
import com.tencent.calvaza.fontsize.FontSizeManager
import com.tencent.calvaza.systemsetting.R
import com.tencent.calvaza.ui._QMUIConstraintLayout
import com.tencent.calvaza.ui.base.WRTextView
import org.jetbrains.anko.custom.ankoView
import org.jetbrains.anko.wrapContent

abstract class BaseSettingItemView<T : View>(context: Context) : _QMUIConstraintLayout(context) {


    /**
     * Called from this class's init block, so overrides run before the subclass's own property
     * initializers.
     */
    abstract fun initRightView(iconId: Int): T
    val rightIcon: T
    val titleView: QMUISpanTouchFixTextView
    val subTitleView: QMUISpanTouchFixTextView

    init {
        background = ContextCompat.getDrawable(context, R.drawable.eink_s_normal_bg_drawable)
        dimen(R.dimen.home_tab_horizontal_padding).let {
            dip(21).let { topAndBottomPadding ->
                setPadding(it, topAndBottomPadding, it, topAndBottomPadding)
            }
        }
        minHeight = dimen(R.dimen.setting_item_height)

        // Generated before the right view exists so both text views can constrain against it now.
        val rightIconId = QMUIViewHelper.generateViewId()

        titleView = ankoView({ WRTextView(it) }, theme = 0) {
            id = QMUIViewHelper.generateViewId()
            setTextColor(ContextCompat.getColorStateList(context, R.color.eink_s_normal_text_color))
            // Lets the row's pressed or selected state pick the color from the state list.
            isDuplicateParentStateEnabled = true
            FontSizeManager.fontAdaptive(this) { textSize = FontSizeManager.toFontSize(17f) }
            typeface = Typeface.DEFAULT_BOLD
        }.lparams {
            topToTop = constraintParentId
            leftToLeft = constraintParentId
            // Zero bias with constrainedWidth keeps the text left-aligned and wrapping within the
            // space left of the right view.
            horizontalBias = 0f
            constrainedWidth = true
            rightToLeft = rightIconId
            rightMargin = dip(8)
        }
        
        subTitleView = ankoView({ WRTextView(it) }, theme = 0) {
            id = QMUIViewHelper.generateViewId()
            setTextColor(ContextCompat.getColorStateList(context, R.color.eink_s_normal_text_color))
            isDuplicateParentStateEnabled = true
            FontSizeManager.fontAdaptive(this) { textSize = FontSizeManager.toFontSize(13f) }
        }.lparams(0, wrapContent) {
            topToBottom = titleView.id
            topMargin = dip(5)
            rightMargin = dip(8)
            horizontalBias = 0f
            constrainedWidth = true
            leftToLeft = constraintParentId
            rightToLeft = rightIconId
        }
        rightIcon = initRightView(rightIconId)
        addView(rightIcon)
        // Reads paddingLeft and paddingRight after setPadding above, so the divider is inset by
        // the same horizontal padding.
        onlyShowBottomDivider(
            paddingLeft,
            paddingRight,
            dimen(R.dimen.list_divider_height),
            ContextCompat.getColor(context, R.color.divider)
        )
    }

    fun hideBottomDivider() {
        onlyShowBottomDivider(0, 0, 0, 0)
    }
}
