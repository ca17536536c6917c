/*
 * Refreshes the fragment's action-frame top bar and the page adapter's shelf state, then hides the
 * reader action bar.
 */
package com.tencent.calvaza.comic

import com.tencent.calvaza.comic.ComicFragment.ReaderActionHandler

internal class BuyFreeChaptersRefresh(private val handler: ReaderActionHandler) : () -> Unit {

    override fun invoke() {
        handler.fragment.apply {
            mReaderLayout.run {
                notifyActionFrameTopBarChanged()
            }
            mPageAdapter.notifyAddShelfChanged()
        }
        handler.hideActionBar()
    }
}
