package com.tencent.calvaza.book.fragment

import android.graphics.Rect
import android.view.Window
import android.view.animation.Animation

import com.tencent.fullscreendialog.FullScreenAction
import com.tencent.calvaza.fragment.wereadfragment.CalvaZaFragment
import com.tencent.calvaza.reader.container.pagecontainer.BasePageContainer
import com.tencent.calvaza.reader.container.pageview.PageViewActionDelegate
import com.tencent.calvaza.reader.cursor.WRReaderCursor

abstract class BaseBookFragment: CalvaZaFragment(), FullScreenAction {
    abstract val pageContainer: BasePageContainer
    abstract val readerCursor: WRReaderCursor
    abstract val pageViewActionDelegate: PageViewActionDelegate

    /**
     * The book cover's place on screen when the book was opened from it (set by BookCoverFragment):
     * the reader then opens growing out of the cover and closes back into it, as the lecture and
     * comic readers do.
     */
    var animStartRect: Rect? = null

    override fun onCreateAnimation(transit: Int, enter: Boolean, nextAnim: Int): Animation? =
            bookContentOpenAnimation(animStartRect, enter, nextAnim) ?: super.onCreateAnimation(transit, enter, nextAnim)

    /**
     * Both supertypes can supply these methods, so each call names FullScreenAction's version
     * explicitly.
     */
    override fun changeToFullScreen(window: Window) {
        super<FullScreenAction>.changeToFullScreen(window)
    }

    override fun changeToNotFullScreen(window: Window) {
        super<FullScreenAction>.changeToNotFullScreen(window)
    }
}
