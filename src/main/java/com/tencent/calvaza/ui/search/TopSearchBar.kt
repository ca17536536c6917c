/*
 * A white top bar holding one fake search bar and a bottom divider. It implements TopBarAlphaInf,
 * so a scrolling screen can fade its background and show the divider once content has scrolled.
 * The constructor builds everything and starts with the divider hidden. The hint property forwards
 * non-empty values to the bar.
 */
package com.tencent.calvaza.ui.search

import android.content.Context
import android.view.ViewGroup
import android.widget.FrameLayout

import androidx.core.content.ContextCompat

import com.tencent.qbar.R
import com.tencent.calvaza.ui._QMUIFrameLayout
import com.tencent.calvaza.ui.topbar.TopBarAlphaInf

import org.jetbrains.anko.custom.ankoView
import org.jetbrains.anko.dimen
import org.jetbrains.anko.dip
import org.jetbrains.anko.matchParent

/**
 * 带搜索框的顶部栏
 */
class TopSearchBar : _QMUIFrameLayout, TopBarAlphaInf {

    override fun setBackgroundAlpha(alpha: Int) {
        background.alpha = alpha
    }

    override fun alphaTitleView(alpha: Float) {

    }

    override fun computeAndSetDividerAlpha(currentOffset: Int): Int {
        // Any nonzero offset, negative included, shows the divider fully. For example, offset 0
        // gives alpha 0 and offset 12 gives 255. The chosen alpha is also returned.
        if (currentOffset == 0) {
            setDividerAlpha(0)
            return 0
        } else {
            setDividerAlpha(255)
            return 255
        }
    }

    override fun setDividerAlpha(alpha: Int) {
        setBottomDividerAlpha(alpha)
    }

    constructor(context: Context) : super(context) {
        setBackgroundColor(ContextCompat.getColor(context, R.color.white))
        setPadding(
            getContext().dimen(R.dimen.home_tab_horizontal_padding),
            getContext().dip(6), getContext().dimen(R.dimen.home_tab_horizontal_padding), getContext().dip(6))
        // Turning clipping off lets children draw into the padding and outside their parent's
        // bounds.
        clipToPadding = false
        clipChildren = false
        layoutParams = FrameLayout.LayoutParams(matchParent, ViewGroup.LayoutParams.WRAP_CONTENT)
        searchBar = ankoView({ WRFakeSearchBar(it) }, 0) {}.apply {
            layoutParams = FrameLayout.LayoutParams(matchParent, getContext().dimen(com.tencent.calvaza.ui.R.dimen.wr_search_bar_height))
        }

        onlyShowBottomDivider(0,
            0,
            getContext().dimen(com.tencent.calvaza.qr.R.dimen.topbar_divider_height),
            ContextCompat.getColor(context, com.tencent.qbar.R.color.divider))
        setDividerAlpha(0)
    }

    var searchBar: WRFakeSearchBar

    var hint: String? = null
        set(value) {
            field = value
            // Null or empty values are stored but leave the bar's current hint unchanged.
            if (null != value && value.isNotEmpty()) {
                searchBar.hint = value
            }
        }

}
