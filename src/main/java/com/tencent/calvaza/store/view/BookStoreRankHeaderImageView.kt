/*
 * Builds a rank-list header from an image and a 1dp full-width divider line. The image is pinned
 * to the top-left, indented 40dp and given a fixed height from resources. The divider sits 24dp
 * below the image through a constraint on the image's generated id.
 */
package com.tencent.calvaza.store.view

import android.content.Context
import android.widget.ImageView
import androidx.appcompat.widget.AppCompatImageView
import androidx.core.content.ContextCompat
import com.qmuiteam.qmui.kotlin.alignParentLeftTop
import com.qmuiteam.qmui.kotlin.dimen
import com.qmuiteam.qmui.kotlin.dip
import com.qmuiteam.qmui.kotlin.matchParent
import com.qmuiteam.qmui.kotlin.wrapContent
import com.qmuiteam.qmui.util.QMUIViewHelper
import com.tencent.weread.qr.R
import com.tencent.calvaza.ui._QMUIConstraintLayout
import org.jetbrains.anko.custom.ankoView
import org.jetbrains.anko.view

class BookStoreRankHeaderImageView constructor(context: Context) : _QMUIConstraintLayout(context) {

    val imageView: AppCompatImageView

    init {
        setPadding(0, dip(24), 0, dip(12))
        imageView = ankoView({ AppCompatImageView(it) }, theme = 0) {
            // The divider below uses this id as its topToBottom target, so the id must exist
            // before that constraint is built.
            id = QMUIViewHelper.generateViewId()
            scaleType = ImageView.ScaleType.FIT_XY
            // The width is wrapContent and the height is fixed, so adjustViewBounds lets the width
            // follow the image's aspect ratio, and FIT_XY then fills bounds that already match
            // that shape.
            adjustViewBounds = true
        }.lparams(wrapContent, dimen(R.dimen.bookstore_rank_head_image_height)) {
            alignParentLeftTop()
            leftMargin = dip(40)
        }

        view {
            setBackgroundColor(ContextCompat.getColor(context, R.color.list_divider))
        }.lparams(matchParent, dip(1)) {
            topToBottom = imageView.id
            topMargin = dip(24)
        }
    }
}
