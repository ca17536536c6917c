/*
 * Gives the listen-lecture button its background once inflation finishes: a themed button drawable
 * built around black. Any background set in the layout XML is replaced at that point.
 */
package com.tencent.calvaza.reader.container.view

import android.content.Context
import android.graphics.Color
import android.util.AttributeSet
import com.tencent.calvaza.ui._QMUIFrameLayout
import com.tencent.calvaza.util.UIUtil
import kotlin.jvm.JvmOverloads

class ReaderListenLectureButton @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null,
                                                          defStyleAttr: Int = 0) : _QMUIFrameLayout(context, attrs, defStyleAttr) {

    override fun onFinishInflate() {
        super.onFinishInflate()
        background = UIUtil.DrawableTools.getCommonThemeButtonBackgroundDrawable(
                Color.parseColor("#000000")).apply {
            // Makes the drawable take its corner radius from its bounds, so the shape follows the
            // view's size.
            setIsRadiusAdjustBounds(true)
        }
    }
}
