/*
 * Builds a fixed row once in init: a white circular icon, a column of title over subtitle that
 * takes the free width, and an arrow at the end. The caller fills it through the MpItemView
 * setters. setIcon, setTitle and the two subtitle setters each touch one view only, so they may be
 * called in any order. setNewMsgCount and setSubTitle both write the same subtitle line, so the
 * one called last decides what it shows.
 */
package com.tencent.calvaza.discover.mparticle.view

import android.content.Context
import android.graphics.Typeface
import android.text.TextUtils
import android.view.Gravity
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView

import androidx.annotation.DrawableRes
import androidx.appcompat.widget.AppCompatImageView
import androidx.core.content.ContextCompat

import com.qmuiteam.qmui.kotlin.dimen
import com.qmuiteam.qmui.widget.QMUIRadiusImageView2
import com.tencent.calvaza.eink.R
import com.tencent.calvaza.fontsize.FontSizeManager
import com.tencent.calvaza.ui.base.WRTextView

import org.jetbrains.anko.backgroundColor
import org.jetbrains.anko.dip
import org.jetbrains.anko.imageResource
import org.jetbrains.anko.integer
import org.jetbrains.anko.singleLine

/**
 * Row laid out left to right, used by every layout but the 3-column one: a circular icon, then
 * the title with the subtitle under it, and an arrow at the end. The subtitle is hidden until a
 * setter gives it content, as in [MpItemView2].
 */
class MpItemView1(context: Context) : MpItemView(context) {
    private val iconView: ImageView
    private val titleTv: TextView
    private val subTitleTv: TextView

    init {
        orientation = LinearLayout.HORIZONTAL
        gravity = Gravity.CENTER_VERTICAL
        setRadius(dimen(R.dimen.mp_section_item_radius))
        val padding = context.dip(16)
        setPadding(padding, padding, padding, padding)
        background = ContextCompat.getDrawable(context, com.tencent.qbar.R.drawable.eink_s_black_4_bg_drawable)

        val radiusImageView = QMUIRadiusImageView2(context)
        // The white background fills the circle wherever the icon, kept at its own size, doesn't
        // reach.
        radiusImageView.setCircle(true)
        radiusImageView.backgroundColor = ContextCompat.getColor(context, com.tencent.qbar.R.color.white)
        // As in MpItemView2, the icon keeps its own size inside the 40dp circle.
        radiusImageView.scaleType = ImageView.ScaleType.CENTER
        addView(radiusImageView, LinearLayout.LayoutParams(context.dip(40), context.dip(40)))
        iconView = radiusImageView

        val textContainer = LinearLayout(context).apply {
            orientation = LinearLayout.VERTICAL
        }
        titleTv = WRTextView(context).apply {
            singleLine = true
            ellipsize = TextUtils.TruncateAt.END
            typeface = Typeface.DEFAULT_BOLD
            setTextColor(ContextCompat.getColorStateList(context, com.tencent.qbar.R.color.eink_s_normal_text_color))
            // The title's size is set inside the block given to FontSizeManager.fontAdaptive, from
            // an integer resource passed through toFontSize, not as a fixed value.
            FontSizeManager.fontAdaptive(this) {
                textSize = FontSizeManager.toFontSize(this.context.integer(R.integer.mp_section_item_title_text_size).toFloat())
            }
        }
        textContainer.addView(titleTv, LinearLayout.LayoutParams(
            LinearLayout.LayoutParams.WRAP_CONTENT,
            LinearLayout.LayoutParams.WRAP_CONTENT
        ))
        subTitleTv = WRTextView(context).apply {
            singleLine = true
            ellipsize = TextUtils.TruncateAt.END
            setTextColor(ContextCompat.getColorStateList(context, com.tencent.qbar.R.color.eink_s_normal_text_color))
            FontSizeManager.fontAdaptive(this) {
                textSize = FontSizeManager.toFontSize(this.context.integer(R.integer.mp_section_item_subtitle_text_size).toFloat())
            }
            // Starts hidden, so a row with no subtitle or count shows the title alone, centred
            // against the icon by the row's vertical gravity.
            visibility = View.GONE
        }
        textContainer.addView(subTitleTv, LinearLayout.LayoutParams(
            LinearLayout.LayoutParams.WRAP_CONTENT,
            LinearLayout.LayoutParams.WRAP_CONTENT
        ).apply {
            topMargin = context.dip(4)
        })
        // The text column takes the room between the icon and the arrow.
        addView(textContainer, LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 1f).apply {
            leftMargin = context.dip(12)
            rightMargin = context.dip(3)
        })

        val moreArrow = AppCompatImageView(context).apply {
            imageResource = com.tencent.qbar.R.drawable.icon_general_arrow
            // Tinted with the same colour list as both texts, so the arrow and the text take the
            // same colour in each state.
            imageTintList = ContextCompat.getColorStateList(context, com.tencent.qbar.R.color.eink_s_normal_text_color)
        }
        addView(moreArrow, LinearLayout.LayoutParams(
            LinearLayout.LayoutParams.WRAP_CONTENT,
            LinearLayout.LayoutParams.WRAP_CONTENT
        ))
    }

    override fun setIcon(@DrawableRes icon: Int) {
        iconView.setImageResource(icon)
    }

    /** Same text and limits as MpItemView2: above 99 shows "99+", zero or less hides the line. */
    override fun setNewMsgCount(count: Int) {
        subTitleTv.run {
            // For example, 100 gives "共 99+ 条更新" and 7 gives "共 7 条更新". Either way it replaces any
            // subtitle set before, and zero or less hides the line even if setSubTitle gave it
            // text.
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
            // A blank subtitle, such as spaces only, hides the line just as null does, and also
            // hides a count shown by setNewMsgCount.
            if (subTitle.isNullOrBlank()) {
                visibility = View.GONE
            } else {
                text = subTitle
                visibility = View.VISIBLE
            }
        }
    }

    /**
     * Any CharSequence is accepted, so styled text keeps its spans; it is cut to one line with an
     * ellipsis.
     */
    override fun setTitle(title: CharSequence) {
        titleTv.text = title
    }
}
