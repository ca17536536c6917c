/*
 * Pads a single BookStoreBannerView horizontally by content_padding_horizontal and gives it
 * card_radius corners and a border color. Both constructors build the same setup. Callers reach
 * the banner through loopBannerView and call render on it.
 */
package com.tencent.calvaza.store.view

import android.content.Context
import android.util.AttributeSet
import android.widget.FrameLayout
import androidx.core.content.ContextCompat
import com.qmuiteam.qmui.arch.h
import com.tencent.calvaza.aidl.R

class BookStoreBannerViewContainerView : FrameLayout {
    /**
     * There is no primary constructor, so each constructor must assign this value.
     */
    val loopBannerView: BookStoreBannerView

    constructor(context: Context) : super(context){
        setPadding(h.a(context, R.dimen.content_padding_horizontal), 0, h.a(context, R.dimen.content_padding_horizontal), 0)
        loopBannerView = BookStoreBannerView(context).apply {
            setRadius(resources.getDimensionPixelSize(com.tencent.calvaza.eink.R.dimen.card_radius))
            setBorderColor(ContextCompat.getColor(context, com.tencent.calvaza.ui.R.color.config_color_10_pure_black))
        }
        addView(loopBannerView)
    }

    /**
     * Any attributes are passed only to this container, while the inner banner view is built from
     * the context alone.
     */
    constructor(context: Context, attrs: AttributeSet?) : super(context, attrs){
        setPadding(h.a(context, R.dimen.content_padding_horizontal), 0, h.a(context, R.dimen.content_padding_horizontal), 0)
        loopBannerView = BookStoreBannerView(context).apply {
            setRadius(resources.getDimensionPixelSize(com.tencent.calvaza.eink.R.dimen.card_radius))
            setBorderColor(ContextCompat.getColor(context, com.tencent.calvaza.ui.R.color.config_color_10_pure_black))
        }
        addView(loopBannerView)
    }
}
