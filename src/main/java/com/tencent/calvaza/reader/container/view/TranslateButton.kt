/*
 * Draws a round translate button: a QMUI frame layout with a 100dp radius, a 1dp black border and
 * a white fill. It holds one image view that stretches the translate vector icon to fill it. Each
 * of the three constructors repeats the same setup. Setting showTranslateMode swaps the colors by
 * tinting the icon drawable that the image view shows: true gives a black fill with a white icon,
 * and false gives a white fill with a black icon.
 */
package com.tencent.calvaza.reader.container.view

import android.content.Context
import android.graphics.Color
import android.graphics.drawable.Drawable
import android.util.AttributeSet
import android.view.View
import android.widget.FrameLayout
import android.widget.ImageView
import androidx.appcompat.widget.AppCompatImageView
import com.qmuiteam.qmui.layout.QMUIFrameLayout
import com.qmuiteam.qmui.util.QMUIDrawableHelper
import com.tencent.calvaza.eink.R
import org.jetbrains.anko.backgroundColor
import org.jetbrains.anko.dip
import org.jetbrains.anko.matchParent

class TranslateButton : QMUIFrameLayout {

    /**
     * Loaded on first use inside a constructor. The same instance is shown by imageView and tinted
     * by showTranslateMode, so tinting it recolors the visible icon.
     */
    val icon: Drawable? by lazy { QMUIDrawableHelper.getVectorDrawable(context, R.drawable.icon_translate) }

    constructor(context: Context) : super(context) {
        imageView = AppCompatImageView(this.context).apply {
            id = View.generateViewId()
            scaleType = ImageView.ScaleType.FIT_XY
        }
        setRadius(context.dip(100))
        setBorderWidth(context.dip(1))
        setBorderColor(Color.BLACK)
        backgroundColor = Color.WHITE
        imageView.setImageDrawable(icon)
        addView(imageView, FrameLayout.LayoutParams(matchParent, matchParent))
    }

    constructor(context: Context, attrs: AttributeSet) : super(context, attrs) {
        imageView = AppCompatImageView(this.context).apply {
            id = View.generateViewId()
            scaleType = ImageView.ScaleType.FIT_XY
        }
        setRadius(context.dip(100))
        setBorderWidth(context.dip(1))
        setBorderColor(Color.BLACK)
        backgroundColor = Color.WHITE
        imageView.setImageDrawable(icon)
        addView(imageView, FrameLayout.LayoutParams(matchParent, matchParent))
    }

    constructor(context: Context, attrs: AttributeSet, defStyleAttr: Int) : super(context, attrs, defStyleAttr) {
        imageView = AppCompatImageView(this.context).apply {
            id = View.generateViewId()
            scaleType = ImageView.ScaleType.FIT_XY
        }
        setRadius(context.dip(100))
        setBorderWidth(context.dip(1))
        setBorderColor(Color.BLACK)
        backgroundColor = Color.WHITE
        imageView.setImageDrawable(icon)
        addView(imageView, FrameLayout.LayoutParams(matchParent, matchParent))
    }

    /**
     * Declared without an initializer; every constructor assigns it before adding it as the only
     * child.
     */
    protected val imageView: AppCompatImageView

    var showTranslateMode: Boolean? = null
        set(value) {
            field = value
            // A null value is stored but leaves the current colors as they are; invalidate redraws
            // the view with the new tint.
            if (value == true) {
                backgroundColor = Color.BLACK
                QMUIDrawableHelper.setDrawableTintColor(icon, Color.WHITE)
                invalidate()
            } else if (field == false) {
                backgroundColor = Color.WHITE
                QMUIDrawableHelper.setDrawableTintColor(icon, Color.BLACK)
                invalidate()
            }
        }
}
