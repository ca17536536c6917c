package com.tencent.calvaza.reader.plugin

import androidx.compose.runtime.internal.StabilityInferred
import com.tencent.calvaza.WRApplicationContext
import com.tencent.calvaza.audio.context.AudioPlayContext
import com.tencent.calvaza.book.fragment.BaseBookFragment
import com.tencent.calvaza.reader.container.pagecontainer.BasePageContainer
import com.tencent.calvaza.reader.container.pagecontainer.PageAdapter
import com.tencent.calvaza.reader.container.pagecontainer.PageContainer
import com.tencent.calvaza.reader.container.pageview.PageViewActionDelegate
import com.tencent.calvaza.reader.cursor.WRReaderCursor
import java.lang.ref.WeakReference

@StabilityInferred(parameters = 0)
object PluginLifecycle {
    /**
     * Holds only weak references, so the getters return null once the fragment's cursor, container
     * or delegate is collected.
     */
    private var readerHolder: ReaderHolder? = null
    var readingBookId: String = ""

    fun enterReader(context: BaseBookFragment, bookId: String) {
        readerHolder = ReaderHolder(context, bookId)
        readingBookId = bookId
    }

    /**
     * Only readingBookId is reset. The holder stays, so getBookId() still returns the last book
     * until the next enterReader.
     */
    fun exitReader(bookId: String) {
        readingBookId = ""
    }

    fun getPageContainer(): BasePageContainer? {
        return this.readerHolder?.pageContainer?.get()
    }

    /** The adapter of the current page container, or null when there is none (or it keeps no adapter). */
    @JvmStatic
    fun getPageAdapter(): PageAdapter? {
        return (getPageContainer() as? PageContainer)?.pageAdapter
    }

    /**
     * One play context shared by the reader's audio plugins (voice and music cards), made on first
     * use on the application context, so it outlives any one reader page.
     */
    @JvmStatic
    val audioPlayContext: AudioPlayContext by lazy { AudioPlayContext(WRApplicationContext.sharedContext()) }

    @JvmStatic
    fun getCursor(): WRReaderCursor? {
        return this.readerHolder?.cursor?.get()
    }

    fun getBookId(): String? {
        return this.readerHolder?.bookId
    }

    val actionDelegate: PageViewActionDelegate?
        get() = this.readerHolder?.actionDelegate?.get()

    private class ReaderHolder(
        context: BaseBookFragment,
        val bookId: String
    ) {

        /**
         * Each reference is read once when the holder is built. A later replacement in the
         * fragment is not seen.
         */
        val cursor: WeakReference<WRReaderCursor> = WeakReference(
            context.readerCursor
        )
        val pageContainer: WeakReference<BasePageContainer> = WeakReference(
            context.pageContainer
        )
        val actionDelegate: WeakReference<PageViewActionDelegate> = WeakReference(
            context.pageViewActionDelegate
        )
    }

}
