package com.tencent.calvaza.ui

import android.content.Context
import android.graphics.drawable.GradientDrawable
import android.util.AttributeSet
import android.view.Gravity
import android.widget.ImageView
import android.widget.LinearLayout
import androidx.appcompat.widget.AppCompatImageView
import androidx.appcompat.widget.AppCompatTextView
import androidx.core.content.ContextCompat

/**
 * A text with an icon on its left or right ("see all >", a reading count with a reader icon). Text
 * and icon take the pressed/selected state of this view (unless a caller opts them out), so
 * state-list colours and drawables follow it. Setting a border width, colour or radius gives the
 * view an outlined background; a radius of -1 rounds the ends fully.
 */
open class StateListDrawableTextView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : LinearLayout(context, attrs, defStyleAttr) {

    enum class DrawablePosition {
        Left,
        Right
    }

    val textView: AppCompatTextView = AppCompatTextView(context).apply {
        isDuplicateParentStateEnabled = true
        includeFontPadding = false
    }

    val imageView: ImageView = AppCompatImageView(context).apply {
        isDuplicateParentStateEnabled = true
        scaleType = ImageView.ScaleType.FIT_CENTER
    }

    constructor(
        context: Context,
        text: CharSequence?,
        drawable: Int,
        drawableMargin: Int,
        position: DrawablePosition
    ) : this(context) {
        this.text = text
        this.position = position
        this.drawable = drawable
        this.drawableMargin = drawableMargin
    }

    init {
        orientation = HORIZONTAL
        gravity = Gravity.CENTER_VERTICAL
        addView(textView, LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT))
        addView(imageView, LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT))
        imageView.visibility = GONE
    }

    var text: CharSequence?
        get() = textView.text
        @JvmName("setTextValue") set(value) {
            textView.text = value
        }

    /** The function form of [text] (callers write setText(title)). */
    fun setText(text: CharSequence?) {
        this.text = text
    }

    /** Which side of the text the icon sits on. */
    var position: DrawablePosition = DrawablePosition.Right
        set(value) {
            if (field != value) {
                field = value
                placeChildren()
            }
        }

    /** The icon's drawable resource; 0 hides the icon. (On the JVM its setter is setDrawableRes, since setDrawable(Int) is the function form.) */
    var drawable: Int = 0
        @JvmName("setDrawableRes") set(value) {
            field = value
            if (value == 0) {
                imageView.setImageDrawable(null)
                imageView.visibility = GONE
            } else {
                imageView.setImageDrawable(ContextCompat.getDrawable(context, value))
                imageView.visibility = VISIBLE
            }
        }

    /** Gap between text and icon in pixels. */
    var drawableMargin: Int = 0
        set(value) {
            field = value
            placeChildren()
        }

    /** Icon width in pixels; 0 or less keeps the drawable's own size. */
    var drawableWidth: Int = 0
        set(value) {
            field = value
            updateIconSize()
        }

    var drawableHeight: Int = 0
        set(value) {
            field = value
            updateIconSize()
        }

    /** Left and right padding together. */
    var horizontalPadding: Int = 0
        set(value) {
            field = value
            setPadding(value, paddingTop, value, paddingBottom)
        }

    var minWidth: Int = 0
        set(value) {
            field = value
            minimumWidth = value
        }

    var minHeight: Int = 0
        set(value) {
            field = value
            minimumHeight = value
        }

    var borderWidth: Int = 0
        set(value) {
            field = value
            updateBorder()
        }

    var borderColor: Int = 0
        set(value) {
            field = value
            updateBorder()
        }

    /** Corner radius in pixels; -1 makes the ends half circles. */
    var radius: Int = 0
        set(value) {
            field = value
            updateBorder()
        }

    fun setDrawable(drawable: android.graphics.drawable.Drawable?) {
        imageView.setImageDrawable(drawable)
        imageView.visibility = if (drawable == null) GONE else VISIBLE
    }

    /** The drawable by resource id; 0 removes it. */
    fun setDrawable(@androidx.annotation.DrawableRes drawableRes: Int) {
        drawable = drawableRes
    }

    private fun placeChildren() {
        removeView(imageView)
        val iconLp = LayoutParams(
            if (drawableWidth > 0) drawableWidth else LayoutParams.WRAP_CONTENT,
            if (drawableHeight > 0) drawableHeight else LayoutParams.WRAP_CONTENT
        )
        if (position == DrawablePosition.Left) {
            iconLp.rightMargin = drawableMargin
            addView(imageView, 0, iconLp)
        } else {
            iconLp.leftMargin = drawableMargin
            addView(imageView, iconLp)
        }
    }

    private fun updateIconSize() {
        val lp = imageView.layoutParams
        lp.width = if (drawableWidth > 0) drawableWidth else LayoutParams.WRAP_CONTENT
        lp.height = if (drawableHeight > 0) drawableHeight else LayoutParams.WRAP_CONTENT
        imageView.layoutParams = lp
    }

    private fun updateBorder() {
        if (borderWidth <= 0 && radius == 0) {
            return
        }
        background = GradientDrawable().apply {
            setStroke(borderWidth, borderColor)
            cornerRadius = if (radius < 0) height / 2f else radius.toFloat()
        }
    }

    override fun onSizeChanged(w: Int, h: Int, oldw: Int, oldh: Int) {
        super.onSizeChanged(w, h, oldw, oldh)
        // A fully rounded border depends on the height, known only now.
        if (radius < 0) {
            updateBorder()
        }
    }
}
