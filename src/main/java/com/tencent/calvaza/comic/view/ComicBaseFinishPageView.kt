/*
 * Base for comic finish-page views that render a ReaderPage and reach reader actions through a
 * listener set from outside.
 */
package com.tencent.calvaza.comic.view

import android.content.Context
import com.tencent.calvaza.comic.ComicReaderActionDelegate
import com.tencent.calvaza.comic.domain.ReaderPage
import com.tencent.calvaza.reader.container.themeview.ThemeLinearLayout

abstract class ComicBaseFinishPageView(context: Context) : ThemeLinearLayout(context) {
    @JvmField
    var listener: Listener? = null

    fun setListener(listener: Listener?) {
        this.listener = listener
    }

    /**
     * Read on each access, so it is null until a listener is set and follows any later change of
     * listener.
     */
    val actionHandler: ComicReaderActionDelegate?
        get() = listener?.getPageViewActionDelegate() ?: null

    abstract fun render(readerPage: ReaderPage)
    interface Listener {
        fun getPageViewActionDelegate(): ComicReaderActionDelegate?
    }

}
