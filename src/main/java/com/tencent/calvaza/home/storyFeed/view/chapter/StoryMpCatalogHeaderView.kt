/*
 * Shows a header row with a single bold title line that is cut off with an ellipsis when too long.
 * Padding and minimum height come from dimension resources, and a bottom divider is drawn inset by
 * the same paddings. renderMpInfo fills in the title.
 */
package com.tencent.calvaza.home.storyFeed.view.chapter

import android.content.Context
import android.graphics.Typeface
import android.text.TextUtils
import android.view.ViewGroup
import android.widget.TextView

import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.content.ContextCompat

import com.tencent.calvaza.eink.R
import com.tencent.calvaza.fontsize.FontSizeManager
import com.tencent.calvaza.model.customize.MPInfo
import com.tencent.calvaza.review.model.ReviewWithExtra
import com.tencent.calvaza.ui._QMUIConstraintLayout

import org.jetbrains.anko.dimen
import org.jetbrains.anko.dip
import org.jetbrains.anko.leftPadding
import org.jetbrains.anko.rightPadding
import org.jetbrains.anko.textView

class StoryMpCatalogHeaderView(context: Context) : _QMUIConstraintLayout(context) {

    /**
     * Width 0 with both left and right tied to the parent fills the space between the paddings, so
     * a long name is shortened with an ellipsis instead of overflowing.
     */
    private val titleTextView: TextView =
            textView {
        id = generateViewId()
        FontSizeManager.fontAdaptive(this) {
            textSize = FontSizeManager.toFontSize(17f)
        }
        setSingleLine(true)
        ellipsize = TextUtils.TruncateAt.END
        typeface = Typeface.DEFAULT_BOLD
    }.lparams(0, ViewGroup.LayoutParams.WRAP_CONTENT) {
        topToTop = ConstraintLayout.LayoutParams.PARENT_ID
        leftToLeft = ConstraintLayout.LayoutParams.PARENT_ID
        rightToRight = ConstraintLayout.LayoutParams.PARENT_ID
        bottomToBottom = ConstraintLayout.LayoutParams.PARENT_ID
        // Because top and bottom are both tied to the parent, the title stays vertically centred.
        // The 4dp top margin moves that centre down by about 2dp.
        topMargin = context.dip(4)
    }

    init {
        leftPadding = context.dimen(R.dimen.review_detail_mp_catalog_item_padding_left)
        rightPadding = context.dimen(R.dimen.review_detail_mp_catalog_item_padding_right)
        minHeight = context.dimen(R.dimen.review_detail_mp_catalog_header_height)
        // Uses paddingLeft and paddingRight, so it must run after the two padding assignments
        // above. Otherwise the divider insets would not match the new paddings.
        onlyShowBottomDivider(paddingLeft, paddingRight, context.dimen(com.tencent.qbar.R.dimen.list_divider_height), ContextCompat.getColor(context, com.tencent.calvaza.qr.R.color.list_divider))
    }


    fun renderMpInfo(review: ReviewWithExtra?, mpInfo: MPInfo?) {
        // If either argument is null, it returns early and leaves the title unchanged, so any name
        // shown before stays on screen. The review is only checked for null.
        mpInfo ?: return
        review ?: return
        titleTextView.text = mpInfo.mpName
    }
}
