/*
 * A send button for an editor: a text view that fades its alpha when pressed or disabled. Its
 * size, color, style, label and padding are all set in code when it is built, so every constructor
 * gives the same look.
 */
package com.tencent.calvaza.home.storyFeed.view

import android.content.Context
import android.util.AttributeSet
import androidx.core.content.ContextCompat
import com.tencent.weread.qr.R
import com.tencent.calvaza.font.TextTools
import com.tencent.calvaza.ui.qqface.WRAlphaQQFaceView
import org.jetbrains.anko.dip
import org.jetbrains.anko.sp

class EditorSendView : WRAlphaQQFaceView {
    constructor(context: Context) : super(context) {
        initView(context)
    }

    constructor(context: Context, attrs: AttributeSet?) : super(context, attrs) {
        initView(context)
    }

    constructor(context: Context, attrs: AttributeSet?, defStyleAttr: Int)
            : super(context, attrs, defStyleAttr) {
        initView(context)
    }

    /**
     * Called from each of the three constructors after the superclass is built, so the styling
     * applies however the view is created, whether from code or from XML.
     */
    private fun initView(context: Context) {
        setChangeAlphaWhenPress(true)
        setChangeAlphaWhenDisable(true)
        setTextSize(context.sp(16))
        setTextColor(ContextCompat.getColor(context, R.color.config_color_blue))
        setTextStyle(4)
        setText(resources.getString(com.tencent.calvaza.eink.R.string.publish))
        val horizontalPadding =
            context.resources.getDimensionPixelSize(com.tencent.calvaza.eink.R.dimen.editor_padding_horizontal)
        // Horizontal padding comes from a shared dimension resource, while vertical padding is a
        // fixed 7dp converted to pixels for this screen.
        val verticalPadding = context.dip(7)
        setPadding(horizontalPadding, verticalPadding, horizontalPadding, verticalPadding)
    }

    /**
     * Sets the typeface of one of the app's text styles (TextTools.TextStyle), as the app's other
     * text views do through iWRTextViewManager.
     */
    fun setTextStyle(@TextTools.TextStyle textStyle: Int) {
        TextTools.setTextStyle(textStyle, this)
    }
}
