/*
 * onCreateView wires the views, records this book as the one being read, starts the book-info and
 * shelf lookups, then opens the local file or downloads it first. A single PdfInfo object is
 * shared with the reader layout and the progress strategy. The fragment fills that object as data
 * arrives: the title from the view model, and the page count, bookmarks and current page from
 * PDFView callbacks. Lifecycle calls are forwarded to the progress strategy and the auto-lock.
 * Download and conversion callbacks are filtered by book id. The book id must be set through
 * newInstance before the view is created.
 */
package com.tencent.calvaza.pdf.fragment

import android.util.Log
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import androidx.lifecycle.ViewModelProvider
import com.github.barteksc.pdfviewer.PDFView
import com.tencent.calvaza.ReaderFragmentActivity
import com.tencent.calvaza.account.qrlogin.fragment.QRMemCardDialogFragment
import com.tencent.calvaza.accountservice.model.AccountSettingManager
import com.tencent.calvaza.book.BookHelper
import com.tencent.calvaza.book.fragment.BookFrom
import com.tencent.calvaza.bookdownloadservice.model.BookDownloadRequest
import com.tencent.calvaza.bookdownloadservice.model.bookDownloadService
import com.tencent.calvaza.bookservice.domain.BookTransRecord
import com.tencent.calvaza.chapter.domain.LoadingProgress
import com.tencent.calvaza.cleaner.PathStorage
import com.tencent.calvaza.fragment.wereadfragment.CalvaZaFragment
import com.tencent.calvaza.kvDomain.generate.KVPdfProgress
import com.tencent.calvaza.model.domain.Book
import com.tencent.calvaza.model.domain.BookExtra
import com.tencent.calvaza.pdf.PdfActionDelegate
import com.tencent.calvaza.pdf.PdfCatalogLayout
import com.tencent.calvaza.pdf.PdfDownloadingWatcher
import com.tencent.calvaza.pdf.PdfToEpubWatcher
import com.tencent.calvaza.pdf.PdfLoadingView
import com.tencent.calvaza.pdf.ReaderAutoLock
import com.tencent.calvaza.pdf.model.PdfBookViewModel
import com.tencent.calvaza.pdf.view.PdfReaderLayout
import com.tencent.calvaza.scheduler.WRSchedulers
import com.tencent.calvaza.serviceholder.ServiceHolder
import com.tencent.calvaza.storage.BookType
import com.tencent.calvaza.util.WRLog
import java.io.File
import rx.Observable

/**
 * The reader of a PDF book (ReaderFragmentActivity opens it for a book of type
 * BookHelper.BOOK_TYPE_PDF): the downloaded file is shown page by page in a PDFView inside a
 * PdfReaderLayout, which draws the action bars and the catalog and asks this fragment, as their
 * PdfActionDelegate, for the book and for page turns. A file not yet on the device is downloaded
 * first (bookDownloadService().downloadPdf) behind a PdfLoadingView. The page read last is kept in
 * KVPdfProgress and reopened; reading time and progress go to PdfProgressReportStrategy.
 */
class PdfBookDetailFragment : CalvaZaFragment(), PdfActionDelegate, PdfDownloadingWatcher, PdfToEpubWatcher {

    /**
     * Set only by newInstance. The lazy view model copies it once, on first use, so the id must be
     * in place before onCreateView runs.
     */
    private var mBookId: String = ""
    private var mBookFrom: BookFrom = BookFrom.Default

    /**
     * Shared by reference with the reader layout and the progress strategy. The fragment writes
     * into it, and both of them read the same instance.
     */
    private val mPdfInfo = PdfInfo()
    /**
     * Lazy, so it is created with this same mPdfInfo when something first reports to it, such as
     * onResume or a page change.
     */
    private val mProgressStrategy by lazy { PdfProgressReportStrategy(mPdfInfo) }
    /**
     * The lambda fetches the activity at each use rather than when the field is built, which
     * happens before the fragment has an activity.
     */
    private val mAutoLock = ReaderAutoLock { activity }
    /**
     * Scoped to this fragment. bookId is copied in only when the model is first fetched, so a
     * later change to mBookId would not reach it.
     */
    private val mViewModel: PdfBookViewModel by lazy {
        ViewModelProvider(this, ViewModelProvider.AndroidViewModelFactory.getInstance(requireActivity().application))
                .get(PdfBookViewModel::class.java).also { it.bookId = mBookId }
    }

    private var mPdfView: PDFView? = null
    private var mReaderLayout: PdfReaderLayout? = null
    private var mLoadingView: PdfLoadingView? = null
    /**
     * Stays false until the background shelf query answers or clickShelfButton succeeds; the top
     * bar is asked to refresh after each change.
     */
    private var mIsBookInMyShelf = false

    fun setBookFrom(from: BookFrom) {
        mBookFrom = from
    }

    override fun onCreateView(): View {
        val context = requireContext()
        val pdfView = PDFView(context, null)
        val readerLayout = PdfReaderLayout(context, pdfView = pdfView, pdfInfo = mPdfInfo)
        // The layout calls back into this fragment for book data, page turns, catalog scrolling
        // and shelf or membership actions.
        readerLayout.actionHandler = this
        val loadingView = PdfLoadingView(context)
        // Added as the last child, so it draws over the PDF view and the bars while it is shown.
        readerLayout.addView(loadingView, FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT))
        mPdfView = pdfView
        mReaderLayout = readerLayout
        mLoadingView = loadingView

        mPdfInfo.bookId = mBookId
        // The reader opened last is reopened by the launcher: the PDF type leads back here.
        AccountSettingManager.getInstance().readingBookId = mBookId
        AccountSettingManager.getInstance().readingBookType = BookHelper.BOOK_TYPE_PDF

        // Each book update stores the title in PdfInfo and in the loading view, then asks the top
        // bar to redraw from PdfInfo.
        mViewModel.book.observe(this) { book ->
            mPdfInfo.bookTitle = book.title
            mLoadingView?.setTitleText(book.title)
            readerLayout.notifyActionFrameTopBarChanged()
        }
        mViewModel.loadBookInfo(true)
        // The shelf lookup runs on a background scheduler. A failure is only logged and leaves
        // mIsBookInMyShelf unchanged.
        bindObservable(Observable.fromCallable { ServiceHolder.shelfService().isBookInMyShelf(mBookId) }
                .subscribeOn(WRSchedulers.background()), { inShelf: Boolean ->
            mIsBookInMyShelf = inShelf
            readerLayout.notifyActionFrameTopBarChanged()
        }, { WRLog.log(Log.ERROR, TAG, "isBookInMyShelf failed", it) })

        val file = File(PathStorage.getDownloadedPdfPath(context, mBookId))
        // A file already on the device opens at once; otherwise it is downloaded first, and the
        // same path is opened when the download completes.
        if (file.exists()) {
            openDocument(file)
        } else {
            downloadAndOpen(file)
        }
        return readerLayout
    }

    private fun downloadAndOpen(file: File) {
        // Starts at 0 percent. The title may not have loaded yet; the book observer sets it on the
        // loading view once it arrives.
        mLoadingView?.show(0, mPdfInfo.bookTitle)
        val request = BookDownloadRequest(mBookId, emptyList(), "", false, BookType.PDF)
        bindObservable(bookDownloadService().downloadPdf(request).subscribeOn(WRSchedulers.background()),
                object : rx.Subscriber<LoadingProgress>() {
                    override fun onNext(progress: LoadingProgress) {
                        // Scales the fraction to a whole percent and truncates it, so 0.375
                        // becomes 37.
                        mLoadingView?.setProgress((progress.progress * 100).toInt())
                    }

                    override fun onCompleted() {
                        // Opens the path chosen in onCreateView, which the download is expected to
                        // have filled.
                        openDocument(file)
                    }

                    override fun onError(e: Throwable) {
                        WRLog.log(Log.ERROR, TAG, "download pdf failed: $mBookId", e)
                        // On failure the loading view is hidden and nothing is opened.
                        mLoadingView?.hide()
                    }
                })
    }

    private fun openDocument(file: File) {
        // Returns without doing anything when the view has not been created.
        val pdfView = mPdfView ?: return
        // The page read last on this device; a book never opened starts at its first page.
        val lastPage = KVPdfProgress(mBookId).pageProgress
        // The page saved in KVPdfProgress is applied as the starting page. The callbacks below
        // feed PdfInfo, the progress strategy and the auto-lock.
        pdfView.fromFile(file)
                .defaultPage(lastPage)
                .onLoad { pageCount ->
                    mLoadingView?.hide()
                    // Page count and table of contents exist only after loading, so they are
                    // filled in here and then handed to the reader layout for its catalog.
                    mPdfInfo.totalPage = pageCount
                    mPdfInfo.bookMarks = pdfView.tableOfContents
                    mReaderLayout?.setPdfInfoForBookMarks(mPdfInfo)
                }
                .onPageChange { page, _ ->
                    mPdfInfo.currentPage = page
                    // Every page change is reported to the progress strategy and keeps the screen
                    // on through the auto-lock.
                    mProgressStrategy.turnPage(page)
                    mAutoLock.keepScreenOn()
                }
                .onError {
                    WRLog.log(Log.ERROR, TAG, "open pdf failed: ${file.absolutePath}", it)
                    mLoadingView?.hide()
                }
                .load()
    }

    override fun onResume() {
        super.onResume()
        // The setting is re-read before keepScreenOn, so a change made while this fragment was
        // paused is used on return.
        mAutoLock.refreshSetting()
        mAutoLock.keepScreenOn()
        mProgressStrategy.onResume()
    }

    override fun onPause() {
        super.onPause()
        // Pause and resume are both forwarded so the strategy can bracket the time spent reading.
        mProgressStrategy.onPause()
    }

    override fun onDestroy() {
        super.onDestroy()
        // exitReader runs before the PDF view is recycled and releases its document.
        mProgressStrategy.exitReader()
        mAutoLock.destroy()
        mPdfView?.recycle()
    }

    // ---- PdfActionDelegate ----

    override val book: Book
        get() = mViewModel.bookOrNew

    /**
     * Null while the view model has no book extra.
     */
    override fun getBookExtra(): BookExtra? = mViewModel.bookExtraOrNull

    override fun getFragment(): CalvaZaFragment = this

    /**
     * This value and pageCount fall back to 0 before the PDF view exists.
     */
    override val currentPage: Int
        get() = mPdfView?.currentPage ?: 0

    override val pageCount: Int
        get() = mPdfView?.pageCount ?: 0

    override fun isBookInMyShelf(): Boolean = mIsBookInMyShelf

    override fun refreshFont(type: Int) {
        // A PDF page keeps its own fonts: the page is only drawn again.
        mPdfView?.invalidate()
    }

    override fun turnToPage(page: Int, animation: Boolean) {
        // Passes the page index straight to PDFView.jumpTo, which counts pages from zero.
        mPdfView?.jumpTo(page, animation)
    }

    override fun scrollCatalog(show: Boolean, state: PdfCatalogLayout.STATE?) {
        mReaderLayout?.scrollCatalog(show, state)
    }

    override fun clickShelfButton() {
        // The book is already on the shelf, so there is nothing to add.
        if (mIsBookInMyShelf) {
            return
        }
        // Adds the current book on a background scheduler. Only a true result sets the flag and
        // refreshes the top bar.
        bindObservable(ServiceHolder.shelfService().addBookToShelf(book, 0).subscribeOn(WRSchedulers.background()), { added: Boolean ->
            if (added) {
                mIsBookInMyShelf = true
                mReaderLayout?.notifyActionFrameTopBarChanged()
            }
        }, { WRLog.log(Log.ERROR, TAG, "add to shelf failed", it) })
    }

    override fun gotoBuyMemberShip() {
        QRMemCardDialogFragment().show(requireActivity())
    }

    override fun popbackFragment() {
        popBackStack()
    }

    // ---- PdfDownloadingWatcher / PdfToEpubWatcher ----

    override fun pdfDownloadProgress(progress: LoadingProgress, bookId: String) {
        // Watchers can report other books; only progress for this book moves the loading bar.
        if (bookId == mBookId) {
            mLoadingView?.setProgress((progress.progress * 100).toInt())
        }
    }

    override fun epubTransforming(bookId: String) {
        // The action frame has already disabled its trans button; the result re-enables it.
        WRLog.log(Log.INFO, TAG, "epubTransforming: $bookId")
    }

    override fun toEpubSuccess(bookId: String, bookTransRecord: BookTransRecord) {
        // Ignores conversions that belong to other books.
        if (bookId != mBookId) {
            return
        }
        // Re-enables the trans button before this reader is replaced.
        mReaderLayout?.toggleTransButton(true)
        // The converted book opens in the reflowable reader, in place of this one.
        startActivity(ReaderFragmentActivity.createIntentForPdf(requireContext(), mBookId, true))
        // Popped after the new activity starts, so this PDF reader does not stay beneath it.
        popBackStack()
    }

    override fun toEpubFail(bookId: String) {
        // A failed conversion only re-enables the button, and the PDF reader stays open.
        if (bookId == mBookId) {
            mReaderLayout?.toggleTransButton(true)
        }
    }

    companion object {
        /**
         * The only place mBookId is set. setBookFrom is separate and optional.
         */
        fun newInstance(bookId: String): PdfBookDetailFragment {
            return PdfBookDetailFragment().apply {
                mBookId = bookId
            }
        }
    }
}
