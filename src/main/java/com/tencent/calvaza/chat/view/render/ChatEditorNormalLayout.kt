/*
 * Shows a collapsed chat editor bar: a single-line text preview that cannot be edited, on the
 * left, and an image button on the right. Taps on either view are passed to the optional Callback,
 * which decides whether to open real input or image selection. The text property shows its value
 * in the preview.
 */
package com.tencent.calvaza.chat.view.render

import android.content.Context
import android.content.res.ColorStateList
import android.text.TextUtils
import android.util.AttributeSet
import android.view.Gravity
import android.view.View
import androidx.constraintlayout.widget.ConstraintLayout
import com.qmuiteam.qmui.alpha.QMUIAlphaImageButton
import com.qmuiteam.qmui.arch.h
import com.qmuiteam.qmui.util.p
import com.tencent.calvaza.eink.R
import com.tencent.calvaza.ui._WRConstraintLayout
import com.tencent.calvaza.ui.base.WRTextView

class ChatEditorNormalLayout : _WRConstraintLayout {
    constructor(context: Context) : super(context)
    constructor(context: Context, attrs: AttributeSet?) : super(context, attrs)

    private val fakeEditText: WRTextView
    private val imageButton: QMUIAlphaImageButton

    /**
     * Hooks the host implements; while no callback is set, taps on either view do nothing.
     */
    interface Callback {
        fun requireToInputState()
        fun requireSelectImage()
    }

    var callback: Callback? = null

    var text: String = ""
        get() {
            return fakeEditText.text?.toString() ?: ""
        }
        set(value) {
            field = value
            fakeEditText.text = value
        }

    fun hideImageButton() {
        imageButton.visibility = View.GONE
    }

    /**
     * Declared before init because initializers run in order; it sets both views' horizontal
     * padding and the preview's left margin.
     */
    private val paddingHor = context.resources.getDimensionPixelSize(R.dimen.editor_padding_horizontal)
    init {
        fakeEditText = WRTextView(context).apply {
            id = p.a()
            val drawable = com.qmuiteam.qmui.widget.roundwidget.a()
            drawable.a(true)
            drawable.a(ColorStateList.valueOf(0x4DE4E6EB))
            this.background = drawable
            setTextColor(androidx.core.content.a.a(context, com.tencent.calvaza.ui.R.color.config_color_gray_4))
            // Keeps a long draft to one row, cut off at its end.
            setSingleLine()
            this.ellipsize = TextUtils.TruncateAt.END
            this.textSize = 14f
            gravity = Gravity.CENTER_VERTICAL
            setPadding(paddingHor, 0, paddingHor, 0)
            // Tapping the preview doesn't edit text; it asks the callback to switch to the real
            // input state.
            setOnClickListener {
                callback?.requireToInputState()
            }
        }
        // Created before the preview is added, because the preview's right constraint needs this
        // button's id.
        imageButton = QMUIAlphaImageButton(context).apply {
            id = generateViewId()
            setImageResource(R.drawable.icon_feedback_image)
            setChangeAlphaWhenPress(true)
            val bottomPadding = h.a(context, R.dimen.editor_qqface_paddingVer)
            setPadding(paddingHor, bottomPadding, paddingHor, bottomPadding)
            setOnClickListener {
                callback?.requireSelectImage()
            }
        }
        // Fills the space left of the image button, centered vertically in the parent
        addView(fakeEditText, ConstraintLayout.LayoutParams(0, 0).apply {
            // The zero width and height let the constraints size the preview: its width runs from
            // the parent's left edge to the button, and its height is the parent's minus these
            // margins.
            topMargin = com.qmuiteam.qmui.arch.h.b(context, 8)
            bottomMargin = com.qmuiteam.qmui.arch.h.b(context, 8)
            leftMargin = paddingHor
            leftToLeft = ConstraintLayout.LayoutParams.PARENT_ID
            rightToLeft = imageButton.id
            topToTop = ConstraintLayout.LayoutParams.PARENT_ID
            bottomToBottom = ConstraintLayout.LayoutParams.PARENT_ID
        })
        // Pinned to the right edge, centered vertically in the parent
        addView(imageButton, ConstraintLayout.LayoutParams(-2, -2).apply {
            rightToRight = ConstraintLayout.LayoutParams.PARENT_ID
            topToTop = ConstraintLayout.LayoutParams.PARENT_ID
            bottomToBottom = ConstraintLayout.LayoutParams.PARENT_ID
        })
    }

}
