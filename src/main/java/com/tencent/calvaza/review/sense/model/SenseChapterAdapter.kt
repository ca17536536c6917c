/*
 * Turns a list of SenseChapter into list rows, each showing a volume label and a cover image.
 * getView reuses a recycled ItemView or builds one whose height comes from e_2.a with 80, then
 * fills the text, colors the row at currentIndex blue and the rest gray, and loads the cover
 * through imageFetcher. Setting sensChapters or currentIndex calls notifyDataSetChanged, so the
 * list redraws. ItemView places the text on the left and the cover on the right, and setCoverWide
 * sizes the cover for a wide or a normal image.
 */
package com.tencent.calvaza.review.sense.model

import android.content.Context
import android.text.TextUtils
import android.util.AttributeSet
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.widget.AbsListView
import android.widget.BaseAdapter
import android.widget.ImageView
import android.widget.LinearLayout

import androidx.appcompat.widget.AppCompatImageView
import androidx.core.content.ContextCompat

import com.qmuiteam.qmui.arch.h
import com.qmuiteam.qmui.layout.QMUILinearLayout
import com.qmuiteam.qmui.util.e_2
import com.qmuiteam.qmui.widget.QMUIRadiusImageView
import com.tencent.moai.diamond.target.ImageViewTarget
import com.tencent.calvaza.model.domain.SenseChapter
import com.tencent.calvaza.ui.R
import com.tencent.calvaza.ui.base.WRTextView
import com.tencent.calvaza.ui.imgloader.ImageFetcher

import org.jetbrains.anko.textColor

class SenseChapterAdapter(val imageFetcher: ImageFetcher): BaseAdapter() {
    var sensChapters: List<SenseChapter> = emptyList()
        set(value) {
            field = value
            notifyDataSetChanged()
        }

    /**
     * -1 matches no position, so no row is highlighted until a real index is set.
     */
    var currentIndex: Int = -1
    set(value) {
        field = value
        notifyDataSetChanged()
    }

    override fun getCount(): Int {
        return sensChapters.size
    }

    override fun getItem(position: Int): SenseChapter {
        return sensChapters[position]
    }

    /**
     * The id is just the position, so ids do not follow a chapter when the list is replaced.
     */
    override fun getItemId(position: Int): Long {
        return position.toLong()
    }

    override fun getView(position: Int, convertView: View?, parent: ViewGroup): View {
        val itemView: ItemView = if (convertView == null) {
            ItemView(parent.context).apply {
                layoutParams = AbsListView.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT,
                    e_2.a(parent.context, 80)
                )
            }
        } else {
            // The cast holds as long as this adapter only gets back views it created itself.
            convertView as ItemView
        }
        val chap = getItem(position)
        // Newlines in the title become spaces; issue 12 with title "A\nB" gives "Vol.12 A B".
        itemView.senseName.text = "Vol." + chap.issue + ' ' + chap.title.replace("\n", " ")
        itemView.senseName.setTextColor(ContextCompat.getColor(
            parent.context,
            if (currentIndex==position) R.color.config_color_blue else R.color.config_color_gray_0))

        // A non-empty wideCover wins; otherwise cover is used as it is, even when it is null.
        val isWide = !chap.wideCover.isNullOrEmpty()
        val cover = if (isWide) chap.wideCover else chap.cover
        imageFetcher.getOriginal(cover, ImageViewTarget(itemView.senseCover))
        // This runs on every bind because a recycled view may still have the other cover size.
        itemView.setCoverWide(isWide)
        return itemView
    }

    class ItemView: QMUILinearLayout {
        /**
         * The initializer runs after the super constructor, so context is already available here.
         */
        val senseName = WRTextView(context)
        /**
         * Assigned in the init block below, after senseName has been added.
         */
        val senseCover: AppCompatImageView

        constructor(context: Context): super(context)
        constructor(context: Context, attrs: AttributeSet?): super(context, attrs)
        constructor(context: Context, attrs: AttributeSet?, defStyleAttr: Int): super(context, attrs, defStyleAttr)

        /**
         * Width -1 and height -2 are MATCH_PARENT and WRAP_CONTENT; init sets extra fields such as
         * weight or margins before the params are attached to the view.
         */
        fun <T : View> lparams(view: T, width: Int = -1, height: Int = -2, init: LinearLayout.LayoutParams.() -> Unit): T {
            val layoutParams = LinearLayout.LayoutParams(width, height)
            layoutParams.init()
            view.layoutParams = layoutParams
            return view
        }

        /**
         * Wide covers use h.b with 60 by 48 and normal ones 40 by 58; this changes the existing
         * params in place.
         */
        fun setCoverWide(isWide: Boolean) {
            senseCover.layoutParams.width =
                h.b(context, if (isWide) 60 else 40)
            senseCover.layoutParams.height =
                h.b(context, if (isWide) 48 else 58)
        }

        init {
            orientation = LinearLayout.HORIZONTAL
            gravity = Gravity.CENTER_VERTICAL
            background = ContextCompat.getDrawable(context, com.tencent.calvaza.eink.R.drawable.list_item_bg)

            val paddingM = context.resources.getDimensionPixelSize(com.tencent.calvaza.eink.R.dimen.reader_sidebar_content_padding_horizontal)
            setPadding(paddingM, 0, paddingM, 0)

            // Width 0 with weight 1 lets the title take all the space the cover leaves, wrapping
            // to at most two lines with an ellipsis.
            senseName.apply {
                textSize = 15f
                textColor = ContextCompat.getColor(context, R.color.config_color_gray_0)
                setLineSpacing(h.b(context, 4).toFloat(), 1.0f)
                maxLines = 2
                ellipsize = TextUtils.TruncateAt.END
            }.let { addView(it); lparams(it, width = 0) { weight = 1.0f } }

            // The cover starts with the wide size, 60 by 48, and a left margin of 16 until
            // setCoverWide runs.
            senseCover = QMUIRadiusImageView(context).apply {
                setBorderWidth(1)
                setBorderColor(ContextCompat.getColor(context, R.color.config_color_separator))
                a(false)
                scaleType = ImageView.ScaleType.CENTER_CROP
            }.let { addView(it); lparams(it, h.b(context, 60), h.b(context, 48)) {
                leftMargin = h.b(context, 16)
            }}

            // The bottom divider is inset by the same horizontal padding as the content.
            onlyShowBottomDivider(paddingM, paddingM, 1,
                    ContextCompat.getColor(context, R.color.config_color_separator)
            )
        }
    }
}
