/*
 * Load-more item that keeps the parent's colors except in short video mode, where the loading
 * indicator and its text both take the short video description color.
 */
package com.tencent.calvaza.home.storyFeed.view

import android.content.Context
import androidx.core.content.ContextCompat
import com.tencent.weread.qr.R
import com.tencent.calvaza.ui.FixHeightLoadMoreView

class ReviewDetailLoadingItemView(context: Context,
                                  isShortVideoMode: Boolean = false): FixHeightLoadMoreView(context) {

    init {
        if (isShortVideoMode) {
            val color = ContextCompat.getColor(context, R.color.short_video_panel_desc_color)
            loadingView.setColor(color)
            loadMoreTextView.setTextColor(color)
        }
    }
}
