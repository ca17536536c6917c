/*
 * Builds a list row for the Me page: a 44x64dp bordered cover on the left, a 24dp icon placed over
 * the cover and hidden by default, and a bold title above a smaller info line to the right. All
 * children are created and constrained once in init, and callers then fill in text, images and the
 * icon's visibility through the public fields. Title and info form a packed vertical chain between
 * the parent's top and bottom. The pair is therefore centered as one block, and the title can wrap
 * to two lines before it ellipsizes.
 */
package com.tencent.calvaza.pay.view

import android.content.Context
import android.graphics.Typeface
import android.text.TextUtils
import android.view.View
import android.widget.ImageView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.content.ContextCompat
import com.qmuiteam.qmui.d.n
import com.qmuiteam.qmui.d.r
import com.qmuiteam.qmui.widget.QMUIRadiusImageView2
import com.tencent.calvaza.eink.R
import com.tencent.calvaza.ui.WRTextView
import com.tencent.calvaza.ui.kotlin.alignParentVer
import com.tencent.calvaza.ui.kotlin.alignView4
import com.tencent.calvaza.ui.kotlin.alignViewHor
import com.tencent.calvaza.ui.kotlin.constraintParentId
import com.tencent.calvaza.ui.layout.WRConstraintLayout
import org.jetbrains.anko.dip
import org.jetbrains.anko.wrapContent

/**
 * 我的页面-通用信息条目
 * 提供1个必备的标题,可选的说明文字，可选的图片，可选的小图标
 */
open class MeCommonInfoItemView(context: Context) : WRConstraintLayout(context) {
    /**
     * Padding in pixels, converted from 16dp horizontally and 10dp vertically; it is applied in
     * init and is public, so other code can read the row's insets.
     */
    val paddingHor = context.dip(16)
    val paddingVer = context.dip(10)
    val coverView: QMUIRadiusImageView2
    val coverIcon: QMUIRadiusImageView2
    val titleView: WRTextView
    val infoView: WRTextView

    init {
        background = n.z(context, R.attr.qmui_s_list_item_bg_with_border_none)
        setPadding(paddingHor, paddingVer, paddingHor, paddingVer)
        // Lets children, such as the cover's shadow, draw into the padding area instead of being
        // cut off at its edge.
        clipToPadding = false

        coverView = QMUIRadiusImageView2(context).apply {
            id = r.generateViewId()
            // Fixed size of 44x64dp, converted to pixels; the title's left constraint points at
            // this view's id.
            layoutParams = ConstraintLayout.LayoutParams(dip(44), dip(64)).apply {
                leftToLeft = constraintParentId
                alignParentVer()
            }
            setBorderWidth(1)
            setBorderColor(ContextCompat.getColor(context, R.color.config_color_10_pure_black))
            setRadiusAndShadow(0, dip(8), 0.15f)
            setShowBorderOnlyBeforeL(false)
        }
        addView(coverView)

        coverIcon = QMUIRadiusImageView2(context).apply {
            setRadiusAndShadow(0, dip(16), 0f)
            scaleType = ImageView.ScaleType.CENTER_INSIDE
            val iconSize = dip(24)
            layoutParams = ConstraintLayout.LayoutParams(iconSize, iconSize).apply {
                // Positioned relative to coverView.id, so the cover must be created and given its
                // id before this line runs.
                alignView4(coverView.id)
            }
            // GONE takes no layout space; callers must make it visible to show the icon over the
            // cover.
            visibility = View.GONE
        }
        addView(coverIcon)

        // 说明文字的 id 需要先生成，标题要以它为底部约束
        val infoViewId = r.generateViewId()

        titleView = WRTextView(context).apply {
            id = r.generateViewId()
            textSize = 16f
            setTextColor(ContextCompat.getColor(context, R.color.config_color_gray_0))
            typeface = Typeface.DEFAULT_BOLD
            ellipsize = TextUtils.TruncateAt.END
            maxLines = 2
            // Width 0 with both left and right constraints means match-constraints: the title
            // fills the space from the cover's right edge plus a 14dp margin to the parent's right
            // edge.
            layoutParams = ConstraintLayout.LayoutParams(0, wrapContent).apply {
                leftToRight = coverView.id
                topToTop = ConstraintLayout.LayoutParams.PARENT_ID
                // Bottom is tied to the info view's pre-generated id; together with the info
                // view's topToBottom, this links the two views into a vertical chain.
                bottomToTop = infoViewId
                rightToRight = ConstraintLayout.LayoutParams.PARENT_ID
                leftMargin = dip(14)
                // The chain head's style controls the chain, so packed keeps title and info
                // adjacent and centers them together between top and bottom.
                verticalChainStyle = ConstraintLayout.LayoutParams.CHAIN_PACKED
            }
        }
        addView(titleView)

        infoView = WRTextView(context).apply {
            id = infoViewId
            textSize = 12f
            setTextColor(ContextCompat.getColor(context, R.color.config_color_gray_6))
            // 2dp of extra space below the info text, inside the chain.
            setPadding(0, 0, 0, dip(2))
            layoutParams = ConstraintLayout.LayoutParams(0, wrapContent).apply {
                // Copies the title's horizontal constraints, so both lines share the same left and
                // right edges; titleView must already have its id.
                alignViewHor(titleView.id)
                topToBottom = titleView.id
                bottomToBottom = ConstraintLayout.LayoutParams.PARENT_ID
                // Only the chain head's style takes effect, so this repeats the title's setting
                // without changing the layout.
                verticalChainStyle = ConstraintLayout.LayoutParams.CHAIN_PACKED
                // 7dp gap between title and info inside the packed chain.
                topMargin = dip(7)
            }
        }
        addView(infoView)
    }
}
