/*
 * Builds the auth header row in code as a rounded, 80dp-high card. It holds a circular WeChat
 * folder icon, a bold prompt text and a tinted arrow, laid out left to right with
 * ConstraintLayout. All three child IDs are made before any child exists, so each child can point
 * its constraints at siblings that are added later. The view itself has no click handling, because
 * the adapter sets it at bind time.
 */
package com.tencent.calvaza.mpList.view

import android.content.Context
import android.graphics.Typeface
import android.widget.ImageView
import androidx.appcompat.widget.AppCompatImageView
import androidx.compose.runtime.internal.StabilityInferred
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.RecyclerView
import com.qmuiteam.qmui.kotlin.alignParentVer
import com.qmuiteam.qmui.kotlin.constraintParentId
import com.qmuiteam.qmui.kotlin.dip
import com.qmuiteam.qmui.kotlin.matchParent
import com.qmuiteam.qmui.kotlin.wrapContent
import com.qmuiteam.qmui.util.QMUIViewHelper
import com.qmuiteam.qmui.widget.QMUIRadiusImageView2
import com.tencent.qbar.R
import com.tencent.calvaza.fontsize.FontSizeManager
import com.tencent.calvaza.ui._QMUIConstraintLayout
import com.tencent.calvaza.ui.base.WRTextView
import org.jetbrains.anko.backgroundColor
import org.jetbrains.anko.horizontalMargin
import org.jetbrains.anko.imageResource
import org.jetbrains.anko.verticalMargin
import org.jetbrains.anko.internals.AnkoInternals

@StabilityInferred(parameters = 0)
class MpListAuthItemView(context: Context): _QMUIConstraintLayout(context) {

    init {
        // Layout params that are already set are kept. Otherwise the row matches the parent's
        // width, is 80dp tall and has 16dp margins above and below.
        layoutParams = layoutParams ?: RecyclerView.LayoutParams(matchParent, dip(80)).apply {
            verticalMargin = dip(16)
        }
        background = ContextCompat.getDrawable(context, R.drawable.eink_s_black_4_bg_drawable)
        radius = dip(12)
        // The IDs are made up front because the icon constrains to the text view and the text view
        // to the arrow, before those views are created.
        val fileImageViewId = QMUIViewHelper.generateViewId()
        val textViewId = QMUIViewHelper.generateViewId()
        val arrowViewId = QMUIViewHelper.generateViewId()
        // Only horizontal padding is set, because each child is centered vertically through
        // alignParentVer.
        setPadding(dip(16), 0, dip(16), 0)
        val fileImageView = QMUIRadiusImageView2(AnkoInternals.wrapContextIfNeeded(AnkoInternals.getContext(this), 0)).apply {
            id = fileImageViewId
            setCircle(true)
            backgroundColor = ContextCompat.getColor(context, R.color.white)
            scaleType = ImageView.ScaleType.CENTER
            setImageResource(com.tencent.calvaza.eink.R.drawable.icon_find_folder_wechat)
        }
        AnkoInternals.addView(this, fileImageView)
        // A 40dp circle, pinned to the parent's left edge and to the text's left side.
        fileImageView.layoutParams = ConstraintLayout.LayoutParams(dip(40), dip(40)).apply {
            alignParentVer()
            leftToLeft = constraintParentId
            rightToLeft = textViewId
        }
        val textView = WRTextView(AnkoInternals.wrapContextIfNeeded(AnkoInternals.getContext(this), 0)).apply {
            id = textViewId
            // The 14 base size is converted through FontSizeManager.toFontSize inside
            // fontAdaptive, so the text follows the app's font-size setting.
            FontSizeManager.fontAdaptive(this) {
                setTextSize(FontSizeManager.toFontSize(14F))
            }
            typeface = Typeface.DEFAULT_BOLD
            setTextColor(ContextCompat.getColorStateList(context, R.color.eink_s_normal_text_color))
            text = "授权后，即可阅读微信收藏、浮窗中的文章"
        }
        AnkoInternals.addView(this, textView)
        // A width of 0 means match constraints, so the text fills the space between the icon and
        // the arrow. A horizontal bias of 0 keeps it left-aligned. The margins leave 12dp on each
        // side, and the 1dp top margin nudges it down slightly.
        textView.layoutParams = ConstraintLayout.LayoutParams(0, wrapContent).apply {
            alignParentVer()
            leftToRight = fileImageViewId
            rightToLeft = arrowViewId
            horizontalBias = 0F
            horizontalMargin = dip(12)
            topMargin = dip(1)
        }
        val arrowView = AppCompatImageView(AnkoInternals.wrapContextIfNeeded(AnkoInternals.getContext(this), 0)).apply {
            id = arrowViewId
            imageResource = R.drawable.icon_general_arrow
            imageTintList = ContextCompat.getColorStateList(context, R.color.eink_s_normal_text_color)
        }
        AnkoInternals.addView(this, arrowView)
        // The arrow is pinned to the parent's right edge. Together with the icon and text
        // constraints, this links the three views into one horizontal chain.
        arrowView.layoutParams = ConstraintLayout.LayoutParams(wrapContent, wrapContent).apply {
            alignParentVer()
            leftToRight = textViewId
            rightToRight = constraintParentId
        }
    }
}
