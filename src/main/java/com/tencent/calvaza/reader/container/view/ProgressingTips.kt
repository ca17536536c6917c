/*
 * Builds a small status pill: a 12dp progress icon on the left and a short label to its right,
 * both centered vertically in a constraint layout. The view starts hidden, so its owner must make
 * it visible. The label's size follows the app's adaptive font scale, and its typeface is read
 * from the reader's font setting only once, at build time. resetTypeFace reads that setting again
 * so the label can follow a font change.
 */
package com.tencent.calvaza.reader.container.view

import android.content.Context
import android.view.View
import android.widget.ImageView
import androidx.appcompat.widget.AppCompatImageView
import androidx.appcompat.widget.AppCompatTextView
import com.qmuiteam.qmui.kotlin.alignParentVer
import com.qmuiteam.qmui.kotlin.constraintParentId
import com.qmuiteam.qmui.kotlin.dimen
import com.qmuiteam.qmui.kotlin.dip
import com.qmuiteam.qmui.util.QMUIDrawableHelper
import com.qmuiteam.qmui.util.QMUIViewHelper
import com.tencent.calvaza.eink.R
import com.tencent.calvaza.font.FontRepo
import com.tencent.calvaza.fontsize.FontSizeManager
import com.tencent.calvaza.storage.BookStorage
import com.tencent.calvaza.ui._QMUIConstraintLayout
import com.tencent.calvaza.ui.base.WRTextView
import org.jetbrains.anko.custom.ankoView

class ProgressingTips(context: Context): _QMUIConstraintLayout(context) {

    private val image: ImageView
    private val textView: AppCompatTextView

    init {
        radius = -1
        // Horizontal padding only, 5dp on the left and 7dp on the right; the height comes from the
        // content.
        setPadding(dip(5), 0, dip(7), 0)
        image = ankoView(::AppCompatImageView, 0) {
            id = QMUIViewHelper.generateViewId()
            setImageDrawable(QMUIDrawableHelper.getVectorDrawable(this.context, R.drawable.reader_progressing))
        }.lparams(dip(12), dip(12)) {
            alignParentVer()
            leftToLeft = constraintParentId
        }
        textView = ankoView(::WRTextView, 0) {
            text = "进度同步中"
            FontSizeManager.fontAdaptive(this) {
                textSize = FontSizeManager.toFontSize(12f)
            }
            typeface = FontRepo.getTypefaceIfReady(BookStorage.setting.fontName)
            includeFontPadding = false
        }.lparams {
            // The text is chained from the icon's right edge to the parent's right edge, so the
            // icon needs a generated id before this runs.
            leftToRight = image.id
            alignParentVer()
            rightToRight = constraintParentId
            setMargins(dimen(R.dimen.reader_download_margin_right), 0, 0, 0)
        }
        visibility = View.GONE
    }

    fun resetTypeFace() {
        textView.typeface = FontRepo.getTypefaceIfReady(BookStorage.setting.fontName)
    }
}
