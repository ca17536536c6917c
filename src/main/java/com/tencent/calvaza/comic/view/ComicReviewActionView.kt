/*
 * Builds a round review action button: a vertical, horizontally centred layout with an icon above
 * a 13sp label, on an oval background in the praise red colour. Callers fill the public imageView
 * and textView after construction. All children and styling are set up once in init.
 */
package com.tencent.calvaza.comic.view

import android.content.Context
import android.graphics.drawable.GradientDrawable
import android.view.Gravity
import android.widget.LinearLayout
import android.widget.TextView
import androidx.core.content.ContextCompat
import com.tencent.calvaza.ui.R
import com.tencent.calvaza.ui._WRLinearLayout
import com.tencent.calvaza.ui.base.WRStateListImageView
import com.tencent.calvaza.ui.base.WRTextView
import org.jetbrains.anko.custom.ankoView
import org.jetbrains.anko.dip

class ComicReviewActionView(context: Context) : _WRLinearLayout(context) {


    /**
     * Top padding of 17dp pushes the icon down inside the oval.
     */
    private val actionPaddingTop = context.dip(17)


    /**
     * The background is assigned from bg only once in init, so replacing bg later does not change
     * the view; changing the drawable's own properties does.
     */
    var bg =
        GradientDrawable().apply {
            setColor(ContextCompat.getColor(context, R.color.red_praise))      //内容颜色
            shape = GradientDrawable.OVAL   //哪种形状，默认为矩形
        }


    val imageView: WRStateListImageView

    val textView: TextView


    init {
        orientation = VERTICAL
        gravity = Gravity.CENTER_HORIZONTAL
        setPadding(0, actionPaddingTop, 0, 0)

        setChangeAlphaWhenPress(true)

        background = bg

        imageView = ankoView({ WRStateListImageView(it) }, 0) {
            // The -2 values are WRAP_CONTENT for both width and height.
            layoutParams = LinearLayout.LayoutParams(-2, -2)
        }


        textView = ankoView({ WRTextView(it) }, 0) {
            setTextColor(ContextCompat.getColor(context, com.tencent.calvaza.aidl.R.color.config_color_75_white))
            textSize = 13f
            layoutParams = LinearLayout.LayoutParams(-2, -2).apply {
                // A 4dp gap separates the label from the icon.
                topMargin = context.dip(4)
            }
        }
    }
}
