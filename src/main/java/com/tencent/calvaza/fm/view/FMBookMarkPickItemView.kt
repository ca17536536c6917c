/*
 * Draws a white vertical card with a border, rounded corners and a shadow, showing a bookmark's
 * text and a line naming its author and book. The constructor first sets the container's look and
 * padding, then inflates fm_pick_item_view into itself. render then copies fields from an
 * FMBookMark into the two text views. Fields that are missing leave the previous text in place.
 */
package com.tencent.calvaza.fm.view

import a.a_2

import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.widget.LinearLayout
import android.widget.TextView

import androidx.core.content.ContextCompat

import com.qmuiteam.qmui.c.f
import com.qmuiteam.qmui.c.r
import com.qmuiteam.qmui.layout.QMUILinearLayout
import com.tencent.calvaza.eink.R
import com.tencent.calvaza.fm.model.FMBookMark
import com.tencent.calvaza.ui.UIGlobal

class FMBookMarkPickItemView @JvmOverloads constructor(
        context: Context,
        attrs: AttributeSet? = null,
        defStyle: Int = 0
) : QMUILinearLayout(context, attrs, defStyle) {

    private val mContentTextView : TextView by a_2.y(this, R.id.fm_pickItem_content)
    private val mFromTextView : TextView by a_2.y(this, R.id.fm_pickItem_from)

    init {
        setBackgroundResource(R.color.config_color_white)
        orientation = LinearLayout.VERTICAL
        val horizontalPadding: Int = resources.getDimensionPixelSize(R.dimen.content_padding_horizontal)
        // Horizontal padding comes from a dimension resource; the top padding is 17dp and the
        // bottom padding is 19dp.
        setPadding(
                horizontalPadding,
                f.dp2px(context, 17),
                horizontalPadding,
                f.dp2px(context, 19)
        )
        setBorderColor(ContextCompat.getColor(context, R.color.config_color_separator))
        val cornerRadius: Int = resources.getDimensionPixelSize(R.dimen.common_card_radius)
        val shadowSize: Int = f.dp2px(context, UIGlobal.sShadowElevation)
        setRadiusAndShadow(
                cornerRadius,
                shadowSize,
                UIGlobal.sShadowAlpha
        )

        LayoutInflater.from(context).inflate(R.layout.fm_pick_item_view, this, true)
        // This runs after inflation because it reads the two text views' layout params. When
        // r.tg() is true, each view's bottom margin is reduced by its lineSpacingExtra, truncated
        // to Int.
        if (r.tg()) {
            val contentLayoutParams = (mContentTextView.layoutParams as LinearLayout.LayoutParams)
            contentLayoutParams.bottomMargin = contentLayoutParams.bottomMargin - mContentTextView.lineSpacingExtra.toInt()
            val fromLayoutParams = mFromTextView.layoutParams as LinearLayout.LayoutParams
            fromLayoutParams.bottomMargin = fromLayoutParams.bottomMargin - mFromTextView.lineSpacingExtra.toInt()
        }
    }

    fun render(bookmark: FMBookMark) {
        // Content is trimmed of leading and trailing whitespace. When it is null, the old text
        // stays, which matters if the view is reused.
        bookmark.content?.trim()?.toString()?.let {
            mContentTextView.text = it
        }
        // The source line is written only when both names are present; otherwise its earlier text
        // remains.
        if (bookmark.authorName != null && bookmark.bookName != null) {
            // The format string receives the author name first and the book name second.
            mFromTextView.text = String.format(
                    resources.getString(R.string.fm_pick_from),
                    bookmark.authorName,
                    bookmark.bookName
            )
        }
    }
}
