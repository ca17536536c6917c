package com.tencent.calvaza.book.fragment

import android.view.Window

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
