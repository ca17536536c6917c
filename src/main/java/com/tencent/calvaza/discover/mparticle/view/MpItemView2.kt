/*
 * Builds a vertical card: a round 40dp icon on top, then a row with a bold single-line title and a
 * trailing arrow, then an optional subtitle of up to two lines. The init block creates every child
 * view once and keeps the icon, title and subtitle views in fields. The overridden setters later
 * change only the content and visibility of those views. setNewMsgCount and setSubTitle both write
 * to the same subtitle view, so whichever runs last decides its text and whether it shows.
 */
package com.tencent.calvaza.discover.mparticle.view

import android.content.Context
import android.graphics.Typeface
import android.text.TextUtils
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView

import androidx.annotation.DrawableRes
import androidx.appcompat.widget.AppCompatImageView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.content.ContextCompat

import com.qmuiteam.qmui.kotlin.alignParentVer
import com.qmuiteam.qmui.kotlin.constraintParentId
import com.qmuiteam.qmui.kotlin.dimen
import com.qmuiteam.qmui.kotlin.wrapContent
import com.qmuiteam.qmui.util.QMUIViewHelper
import com.qmuiteam.qmui.widget.QMUIRadiusImageView2
import com.tencent.calvaza.eink.R
import com.tencent.calvaza.fontsize.FontSizeManager
import com.tencent.calvaza.ui._QMUIConstraintLayout
import com.tencent.calvaza.ui.base.WRTextView

import org.jetbrains.anko.backgroundColor
import org.jetbrains.anko.dip
import org.jetbrains.anko.imageResource
import org.jetbrains.anko.integer
import org.jetbrains.anko.singleLine

class MpItemView2(context: Context) : MpItemView(context) {
    private val iconView: ImageView
    private val titleTv: TextView
    private val subTitleTv: TextView


    init {
        orientation = (LinearLayout.VERTICAL)
        minimumHeight = dimen(R.dimen.mp_section_item_height_2)
        setRadius(dimen(R.dimen.mp_section_item_radius))
        // The same 16dp inset applies on all four sides, so the content area is 32dp narrower and
        // 32dp shorter than the card.
        val padding = context.dip(16)
        setPadding(padding, padding, padding, padding)
        background = ContextCompat.getDrawable(context, com.tencent.qbar.R.drawable.eink_s_black_4_bg_drawable)

        val radiusImageView = QMUIRadiusImageView2(context)
        // setCircle together with the white background gives a round white disc. The CENTER scale
        // type draws the drawable at its own size without scaling, so an icon larger than 40dp is
        // cropped at the edges.
        radiusImageView.setCircle(true)
        radiusImageView.backgroundColor = ContextCompat.getColor(context, com.tencent.qbar.R.color.white)
        radiusImageView.scaleType = ImageView.ScaleType.CENTER
        addView(radiusImageView, LinearLayout.LayoutParams(context.dip(40), context.dip(40)))
        // iconView is a final field assigned in init, so setIcon can only run after construction
        // has finished.
        iconView = radiusImageView

        val innerContainer = _QMUIConstraintLayout(context)

        // the title is constrained to the arrow, so the arrow's id is generated up front
        val moreArrowId = QMUIViewHelper.generateViewId()
        titleTv = WRTextView(context).apply {
            singleLine = true
            ellipsize = TextUtils.TruncateAt.END
            typeface = Typeface.DEFAULT_BOLD
            setTextColor(ContextCompat.getColorStateList(context, com.tencent.qbar.R.color.eink_s_normal_text_color))
            FontSizeManager.fontAdaptive(this) {
                textSize = FontSizeManager.toFontSize(this.context.integer(R.integer.mp_section_item_title_text_size).toFloat())
            }
        }
        innerContainer.addView(titleTv, ConstraintLayout.LayoutParams(
            wrapContent,
            wrapContent
        ).apply {
            leftToLeft = constraintParentId
            // Pinning the title's right edge to the arrow's left edge, with constrainedWidth, lets
            // a long wrap-content title shrink and end in an ellipsis. Without constrainedWidth,
            // wrap_content would ignore this constraint and the title could run under the arrow.
            rightToLeft = moreArrowId
            alignParentVer()
            rightMargin = context.dip(3)
            constrainedWidth = true
        })

        val moreArrow = AppCompatImageView(context).apply {
            // Assigning the id generated earlier is what lets the title's rightToLeft constraint
            // find this view. Constraints resolve by id at layout time, so the arrow can be added
            // after the title.
            id = moreArrowId
            imageResource = com.tencent.qbar.R.drawable.icon_general_arrow
            imageTintList = ContextCompat.getColorStateList(context, com.tencent.qbar.R.color.eink_s_normal_text_color)
        }
        innerContainer.addView(moreArrow, ConstraintLayout.LayoutParams(
            ConstraintLayout.LayoutParams.WRAP_CONTENT,
            ConstraintLayout.LayoutParams.WRAP_CONTENT
        ).apply {
            rightToRight = constraintParentId
            alignParentVer()
        })

        addView(innerContainer, LinearLayout.LayoutParams(
            LinearLayout.LayoutParams.WRAP_CONTENT,
            LinearLayout.LayoutParams.WRAP_CONTENT
        ).apply {
            // The title row sits 18dp below the icon, and the subtitle follows 6dp below the row.
            topMargin = context.dip(18)
        })

        subTitleTv = WRTextView(context).apply {
            maxLines = 2
            ellipsize = TextUtils.TruncateAt.END
            setTextColor(ContextCompat.getColorStateList(context, com.tencent.qbar.R.color.eink_s_normal_text_color))
            FontSizeManager.fontAdaptive(this) {
                textSize = FontSizeManager.toFontSize(this.context.integer(R.integer.mp_section_item_subtitle_text_size).toFloat())
            }
            // The subtitle starts hidden, so the card shows only icon and title until
            // setNewMsgCount or setSubTitle supplies text.
            visibility = View.GONE
        }
        addView(subTitleTv, LinearLayout.LayoutParams(
            LinearLayout.LayoutParams.WRAP_CONTENT,
            LinearLayout.LayoutParams.WRAP_CONTENT
        ).apply {
            topMargin = context.dip(6)
        })
    }

    override fun setIcon(@DrawableRes icon: Int) {
        iconView.setImageResource(icon)
    }

    /**
     * Counts above 99 are capped in the text: 7 shows as "7" and 150 shows as "99+". A count of
     * zero or less hides the subtitle and leaves its old text in place.
     */
    override fun setNewMsgCount(count: Int) {
        subTitleTv.run {
            if (count > 0) {
                text = "共 ${if (count > 99) "99+" else count.toString()} 条更新"
                visibility = View.VISIBLE
            } else {
                visibility = View.GONE
            }
        }
    }

    override fun setSubTitle(subTitle: String?) {
        subTitleTv.run {
            // Null, empty or whitespace-only input hides the subtitle instead of showing a blank
            // line. The previous text stays set but is not visible.
            if (subTitle.isNullOrBlank()) {
                visibility = View.GONE
            } else {
                text = subTitle
                visibility = View.VISIBLE
            }
        }
    }

    override fun setTitle(title: CharSequence) {
        titleTv.text = title
    }

}
