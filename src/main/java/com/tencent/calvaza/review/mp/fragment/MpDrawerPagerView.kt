/*
 * Base for each drawer page: keeps the shared listener and image fetcher, and receives select and
 * unselect calls from the pager adapter.
 */
package com.tencent.calvaza.review.mp.fragment

import android.content.Context
import android.widget.RelativeLayout

import com.tencent.calvaza.ui.imgloader.ImageFetcher

abstract class MpDrawerPagerView(
    context: Context,
    val listener: MpDrawerLayout.ActionListener,
    val imageFetcher: ImageFetcher
) : RelativeLayout(context) {
    abstract fun onSelected()
    abstract fun onUnSelected()
}
