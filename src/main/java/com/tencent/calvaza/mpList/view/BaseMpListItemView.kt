/*
 * Builds one list row as a ConstraintLayout. It holds a bold title of up to two lines, a
 * single-line info line under it, and a square image with rounded corners pinned to the right
 * edge. Both text views stretch from the parent's left edge to the image's left edge. Because of
 * this, the image id is generated before the text views are constrained against it. Subclasses
 * fill the three protected views, and this class only creates, styles and lays them out.
 */
package com.tencent.calvaza.mpList.view

import android.content.Context
import android.graphics.Typeface
import android.text.TextUtils
import android.view.Gravity
import android.widget.ImageView
import android.widget.TextView
import androidx.compose.runtime.internal.StabilityInferred
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.content.ContextCompat
import com.qmuiteam.qmui.kotlin.constraintParentId
import com.qmuiteam.qmui.kotlin.dip
import com.qmuiteam.qmui.util.QMUIViewHelper
import com.qmuiteam.qmui.widget.QMUIRadiusImageView2
import com.tencent.qbar.R
import com.tencent.calvaza.fontsize.FontSizeManager
import com.tencent.calvaza.ui._QMUIConstraintLayout
import com.tencent.calvaza.ui.base.WRTextView
import org.jetbrains.anko.dimen
import org.jetbrains.anko.integer
import org.jetbrains.anko.singleLine
import org.jetbrains.anko.verticalPadding
import org.jetbrains.anko.wrapContent

@StabilityInferred(parameters = 0)
open class BaseMpListItemView(context: Context) : _QMUIConstraintLayout(context) {

    /**
     * These views are exposed to subclasses for content; this class sets no text or image on them.
     */
    protected val titleView: TextView
    protected val readInfoView: TextView
    protected val imageView: ImageView

    init {
        background = ContextCompat.getDrawable(context, R.drawable.eink_s_normal_bg_drawable)
        // Generated up front so the text views can be constrained against the image
        val imageId = QMUIViewHelper.generateViewId()
        verticalPadding = dimen(com.tencent.calvaza.eink.R.dimen.mp_list_item_margin_vertical)
        titleView = WRTextView(this.context).apply {
            id = QMUIViewHelper.generateViewId()
            // fontAdaptive receives a block that sets the size from an integer resource passed
            // through toFontSize. The info text below is sized the same way.
            FontSizeManager.fontAdaptive(this){
                textSize = FontSizeManager.toFontSize(
                    this.context.integer(com.tencent.calvaza.eink.R.integer.topic_item_title_text_size)
                        .toFloat()
                )
            }
            typeface = Typeface.DEFAULT_BOLD
            // Two lines with an end ellipsis stop a long title from pushing the info line further
            // down.
            maxLines = 2
            ellipsize = TextUtils.TruncateAt.END
            gravity = Gravity.START
            setTextColor(ContextCompat.getColorStateList(context, R.color.eink_s_normal_text_color))

        }
        // A width of 0 with left and right constraints makes the title fill the space between the
        // parent's left edge and the image, minus the 22dp margin.
        addView(titleView, ConstraintLayout.LayoutParams(0, wrapContent).apply {
            leftToLeft = constraintParentId
            topToTop = constraintParentId
            rightToLeft = imageId
            topMargin = dip(2)
            rightMargin = dip(22)
        })
        readInfoView = WRTextView(this.context).apply {
            FontSizeManager.fontAdaptive(this){
                textSize = FontSizeManager.toFontSize(
                    this.context.integer(com.tencent.calvaza.eink.R.integer.topic_item_info_text_size)
                        .toFloat()
                )
            }
            singleLine = true
            ellipsize = TextUtils.TruncateAt.END
            gravity = Gravity.START
            setTextColor(ContextCompat.getColorStateList(context, R.color.eink_s_normal_text_color))

        }
        addView(
            readInfoView, ConstraintLayout.LayoutParams(0, wrapContent).apply {
                leftToLeft = constraintParentId
                // This anchor works only because the title was given an id above. The info view
                // gets no id because no view constrains to it.
                topToBottom = this@BaseMpListItemView.titleView.id
                rightToLeft = imageId
                topMargin = dip(4)
                rightMargin = dip(22)
            }
        )
        // The same dimension is used for width and height, so the image is always square.
        val imageSize = dimen(com.tencent.calvaza.eink.R.dimen.topic_item_image_size)
        imageView = QMUIRadiusImageView2(this.context).apply {
            // Reusing imageId links this view to the rightToLeft constraints already placed on
            // both text views.
            id = imageId
            scaleType = ImageView.ScaleType.CENTER_CROP
            setCornerRadius(dip(2))
        }
        addView(
            imageView,
            ConstraintLayout.LayoutParams(
                imageSize,
                imageSize
            ).apply {
                // Constraining both top and bottom to the parent centers the image vertically
                // inside the padded row.
                topToTop = constraintParentId
                rightToRight = constraintParentId
                bottomToBottom = constraintParentId
            })
    }
}
