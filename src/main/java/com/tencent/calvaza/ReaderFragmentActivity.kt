/*
 * Hosts one reading page, picked from the launch intent's extras. The companion's factories write
 * those extras under the ARG_ keys. onCreate reads them once through initializeFragment, which
 * chooses a story detail page, the book reader, a PDF detail page or the comic reader, reports the
 * open, and commits that page as a back-stack entry. The activity also goes full screen again on
 * every resume and wraps its content view in a top status container.
 */
package com.tencent.calvaza

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.KeyEvent
import android.view.MotionEvent
import android.view.View
import android.view.Window
import com.alibaba.fastjson.JSON
import com.alibaba.fastjson.JSONObject
import com.google.common.base.Strings
import com.qmuiteam.qmui.util.QMUIStatusBarHelper
import com.tencent.fullscreendialog.FullScreenAction
import com.tencent.calvaza.accountservice.model.AccountSettingManager
import com.tencent.calvaza.book.fragment.BookFragment
import com.tencent.calvaza.book.fragment.BookFrom
import com.tencent.calvaza.book.fragment.BookLoadingFragment
import com.tencent.calvaza.book.watcher.ReaderWatcher
import com.tencent.calvaza.book.BookHelper
import com.tencent.calvaza.bookservice.model.BookService
import com.tencent.calvaza.crashreport.WRCrashReport
import com.tencent.calvaza.daydream.FakeScreenFragment
import com.tencent.calvaza.fragment.base.BaseFragmentActivity
import com.tencent.calvaza.fragment.wereadfragment.CalvaZaFragment
import com.tencent.calvaza.kvDomain.generate.KVBook
import com.tencent.calvaza.model.domain.Book
import com.tencent.calvaza.modulecontext.ModuleContext
import com.tencent.calvaza.network.WRKotlinService
import com.tencent.calvaza.pdf.fragment.PdfBookDetailFragment
import com.tencent.weread.qr.R
import com.tencent.calvaza.reader.container.view.ReaderActionFrame
import com.tencent.calvaza.reportservice.model.ReportService
import com.tencent.calvaza.storage.BookStorage
import com.tencent.calvaza.store.domain.BookContentInfo
import com.tencent.calvaza.topstatusbar.itemview.TopStatusContainer
import kotlin.jvm.JvmStatic
import moai.core.watcher.Watchers

class ReaderFragmentActivity : BaseFragmentActivity(), FullScreenAction {
    override fun getContextViewId(): Int = R.id.fragment_id

    private var topStatusContainer: TopStatusContainer? = null

    /**
     * Passes the new focus flag to the ReaderWatcher watchers, so reader pages can react when the
     * window gains or loses focus.
     */
    override fun onWindowFocusChanged(hasFocus: Boolean) {
        super.onWindowFocusChanged(hasFocus)
        Watchers.of(ReaderWatcher::class.java).readerWindowFocus(hasFocus)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        // The base class gets null instead of the saved bundle, so it does not restore from that
        // bundle, and the page is rebuilt from the intent by initializeFragment.
        super.onCreate(null)
        QMUIStatusBarHelper.translucent(this)
        // Both the translucent status bar and the reader frame's full-screen flag are set before
        // any page is added.
        ReaderActionFrame.setFullScreenState(true)

        initializeFragment()
    }

    private fun initializeFragment() {
        // Returns when isFirstFragmentAdded reports that a page is already there, so a repeated
        // call does not stack a second reader.
        if (isFirstFragmentAdded()) {
            return
        }
        val intent = intent
        // A story jump carries no book: its detail page finds the story's book (or article) itself.
        val jumpStoryReviewId = intent.getStringExtra(ARG_JUMP_STORY_REVIEW_ID)
        // This branch is checked before any book extra. createIntentForReadStoryChapter writes
        // both a story id and a book id, so whenever the story id is non-empty the book, type and
        // chapter extras are ignored.
        if (!jumpStoryReviewId.isNullOrEmpty()) {
            val storyFragment = com.tencent.calvaza.home.storyFeed.fragment.StoryDetailJumpForReaderFragment(jumpStoryReviewId,
                    com.tencent.calvaza.home.storyFeed.model.StoryFeedDeliverMeta.of(intent.getBundleExtra(ARG_STORY_DELIVER_META)))
            val storyTag = storyFragment.javaClass.simpleName
            supportFragmentManager.beginTransaction()
                    .add(contextViewId, storyFragment, storyTag)
                    .addToBackStack(storyTag)
                    .commit()
            return
        }
        var bookId = intent.getStringExtra(ARG_BOOK_ID)
        // A missing chapter or start position reads as -1. That is the "not given" sentinel tested
        // by every branch below. A missing type reads as 0.
        val chapterUid = intent.getIntExtra(ARG_BOOK_CHAPTER_UID, -1)
        val startCharPos = intent.getIntExtra(ARG_BOOK_START_CHAR_POS, -1)
        val reviewId = intent.getStringExtra(ARG_BOOK_QUOTE_REVIEW_ID)
        val quoteRange = intent.getStringExtra(ARG_BOOK_RANGE)
        val bookType = intent.getIntExtra(ARG_BOOK_TYPE, 0)
        val quoteVid = intent.getStringExtra(ARG_QUOTE_VID)
        val searchContentInfo = intent.getStringExtra(ARG_SEARCH_CONTENT_INFO)
        val bestMarkId = intent.getStringExtra(ARG_BEST_MARK_ID)

        // The fallback to the account's current reading book runs only when the extra is absent,
        // not when it is empty. An empty result is reported but the method still goes on with it.
        if (bookId == null) {
            bookId = AccountSettingManager.getInstance().readingBookId
            if (Strings.isNullOrEmpty(bookId)) {
                WRCrashReport.reportToRDM("bookId null")
            }
        }

        var fragment: CalvaZaFragment
        // Only the normal type with both a chapter and a start position opens at an exact spot.
        // Example: createIntentForReadBook(ctx, id, 12, "340-360", reviewId, normalType) gives
        // chapter 12 and position 340.
        if (bookType == BookHelper.BOOK_TYPE_NORMAL && startCharPos != -1 && chapterUid != -1) {
            // A quote review id takes precedence over a range. Both of these paths call
            // disableRestoreProgress; the plain chapter-and-position path does not.
            if (!Strings.isNullOrEmpty(reviewId)) {
                fragment = BookFragment(bookId, chapterUid, startCharPos, reviewId,
                        WRKotlinService.of(BookService::class.java).onlyReadConfig)
                fragment.disableRestoreProgress()
            } else if (!Strings.isNullOrEmpty(quoteRange)) {
                fragment = BookFragment(bookId, quoteRange, chapterUid, startCharPos,
                        WRKotlinService.of(BookService::class.java).onlyReadConfig).apply {
                    setQuoteVid(quoteVid)
                    setQuoteBestMarkId(bestMarkId)
                    disableRestoreProgress()
                }
            } else {
                fragment = BookFragment(bookId, chapterUid, startCharPos)
            }
        } else if (BookHelper.isPdfBook(bookType)) {
            val from = intent.getSerializableExtra(ARG_BOOK_READ_FROM) as BookFrom? ?: BookFrom.Default
            // A null book id is looked up as an empty id.
            val book: Book? = WRKotlinService.of(BookService::class.java).getBook(bookId ?: "")
            // otherType is parsed as a JSON array, and the first entry whose "type" is "epub" is
            // kept. A throw anywhere in parsing or lookup yields null, which leads to the PDF page
            // unless ARG_FORCE_EPUB is set.
            val bookInfo = try {
                JSON.parseArray(book?.otherType ?: "", JSONObject::class.java)
                    .filter { it.getString("type") == "epub" }.firstOrNull()
            } catch (e: Throwable) {
                null
            }
            // The EPUB reader is used when ARG_FORCE_EPUB is true, or when the epub entry has
            // showType true. Otherwise the PDF detail page opens with the source taken from the
            // intent.
            if (intent.getBooleanExtra(ARG_FORCE_EPUB, false) || (bookInfo != null && bookInfo.getString("type") != "pdf" && bookInfo.getBoolean("showType") == true)) {
                fragment =  if (chapterUid != -1) {
                    BookFragment(bookId, chapterUid)
                } else {
                    BookFragment(bookId)
                }
            } else {
                fragment = PdfBookDetailFragment.newInstance(bookId?:"").apply {
                    setBookFrom(from)
                }
            }
        } else if (BookHelper.isComicBook(bookType)) {
            // Comics open in the comic reader, at the given chapter when there is one.
            fragment = (if (chapterUid != -1) {
                com.tencent.calvaza.comic.ComicFragment(bookId ?: "", chapterUid)
            } else {
                com.tencent.calvaza.comic.ComicFragment(bookId ?: "")
            }).apply {
                // The safe cast turns a missing extra, or one of another type, into a null source.
                setComicFrom(intent.getSerializableExtra(ARG_COMIC_FROM) as? com.tencent.calvaza.util.log.osslog.OssSourceFrom)
            }
        } else {
            // Any other type lands here, and so does the normal type when the chapter or the
            // position is missing. The chapter is used when given; otherwise the book-only
            // constructor is used.
            fragment = if (chapterUid != -1) {
                BookFragment(bookId, chapterUid)
            } else {
                BookFragment(bookId)
            }
        }

        // A missing source becomes BookFrom.Default. The same value is passed to BookFragment and
        // used in the open report.
        val from = intent.getSerializableExtra(ARG_BOOK_READ_FROM) as BookFrom? ?: BookFrom.Default
        val isBookFragment = fragment is BookFragment
        if (isBookFragment) {
            (fragment as BookFragment).setBookFrom(from)
            // The search info is JSON written by createIntentForReadBookWithSearch or the search
            // overload of createIntentForReadBook. A parse failure is swallowed, and the fragment
            // keeps its default start.
            if (!searchContentInfo.isNullOrEmpty()) {
                try {
                    val info = JSON.parseObject(searchContentInfo, BookContentInfo::class.java)
                    (fragment as BookFragment).setSearchInfo(info)
                    (fragment as BookFragment).disableRestoreProgress()
                } catch (ignore: Exception) {}
            }
        }

        // Opens are reported only for a non-empty book id, with the source's enum name and the raw
        // type.
        if (!bookId.isNullOrEmpty()) {
            val reportService = WRKotlinService.of(ReportService::class.java)
            reportService.reportBookAction(bookId, "Open", from.name, bookType)
        }

        // 关闭残留的小睡页面
        val baseFragment = WRPageManager.getFragment(1)
        if (baseFragment is FakeScreenFragment) {
            baseFragment.popBackStack()
        }

        if (isBookFragment && !bookId.isNullOrEmpty()) {
            // The chapter count comes from the book's key-value record. Example: with no local
            // cache, 1500 chapters wraps the reader in BookLoadingFragment, while 800 chapters
            // opens it directly.
            val chapterSize = KVBook(bookId).chapterSize
            // Book 无缓存且文件大
            if (!BookStorage.hasBookCache(bookId) && chapterSize > 1000) {
                fragment = BookLoadingFragment(fragment as BookFragment)
            }
        }

        val manager = supportFragmentManager
        // The tag is the class name of the page finally added, so a wrapped reader is tagged
        // BookLoadingFragment.
        val tag = fragment.javaClass.simpleName

        val transaction = manager.beginTransaction()
                .add(contextViewId, fragment, tag)
                .addToBackStack(fragment.javaClass.simpleName)
        if (fragment is BookLoadingFragment) {
            transaction.addToBackStack(tag)
        }
        transaction.commit()
    }

    override fun onRestart() {
        super.onRestart()
    }

    /**
     * Full screen is applied on every resume, before the base class resumes, and the account's
     * last wake time is stamped each time.
     */
    override fun onResume() {
        val window = window
        changeToFullScreen(window)

        AccountSettingManager.getInstance().lastWakeTime = System.currentTimeMillis()
        super.onResume()
    }

    override fun onDestroy() {
        super.onDestroy()
    }

    override fun changeToFullScreen(window: Window) {
        // Both supertypes can supply this method, so the FullScreenAction implementation is named
        // explicitly; the same holds for the method below.
        super<FullScreenAction>.changeToFullScreen(window)
    }

    override fun changeToNotFullScreen(window: Window) {
        super<FullScreenAction>.changeToNotFullScreen(window)
    }

    override fun onKeyDown(keyCode: Int, event: KeyEvent?): Boolean {
        val result = super.onKeyDown(keyCode, event)
        return result
    }

    override fun onKeyUp(keyCode: Int, event: KeyEvent?): Boolean {
        val result = super.onKeyUp(keyCode, event)
        return result
    }

    /**
     * Any Exception thrown while dispatching is swallowed, and the touch is reported as not
     * handled.
     */
    override fun dispatchTouchEvent(ev: MotionEvent?): Boolean {
        return try {
            super.dispatchTouchEvent(ev)
        } catch (e: Exception) {
            // 手动捕获异常
            false
        }
    }

    /**
     * Every content view is placed inside a TopStatusContainer, which is kept in
     * topStatusContainer and becomes the real content. The e-ink launcher ignores the top status;
     * otherwise showTopStatus(false, true) is applied.
     */
    override fun setContentView(view: View?) {
        topStatusContainer = TopStatusContainer(view, this).apply {
            if (ModuleContext.isEinkLauncher) {
                ignoreTopStatus(true)
            } else {
                showTopStatus(false, true)
            }
        }
        super.setContentView(topStatusContainer)
    }

    companion object {
        /**
         * The keys must match between the factories below and initializeFragment. Only
         * ARG_BOOK_TYPE is visible outside this class.
         */
        private const val ARG_BOOK_ID = "ARG_BOOK_ID"
        private const val ARG_JUMP_STORY_REVIEW_ID = "ARG_JUMP_STORY_REVIEW_ID"
        private const val ARG_COMIC_FROM = "ARG_COMIC_FROM"
        private const val ARG_STORY_DELIVER_META = "ARG_STORY_DELIVER_META"
        private const val ARG_BOOK_RANGE = "ARG_BOOK_QUOTE_RANGE"
        private const val ARG_BOOK_CHAPTER_UID = "ARG_BOOK_CHAPTER_UID"
        private const val ARG_BOOK_START_CHAR_POS = "ARG_BOOK_START_CHAR_POS"
        private const val ARG_BOOK_QUOTE_REVIEW_ID = "ARG_BOOK_QUOTE_REVIEW_ID"
        private const val ARG_REVIEW_ID = "ARG_REVIEW_ID"
        private const val ARG_BOOK_READ_FROM = "ARG_BOOK_READ_FROM"
        private const val ARG_REQUEST_CODE = "ARG_REQUEST_CODE"
        private const val ARG_FORCE_EPUB = "ARG_FORCE_EPUB"
        const val ARG_BOOK_TYPE = "ARG_BOOK_TYPE"
        private const val ARG_QUOTE_VID = "ARG_QUOTE_VID"
        private const val ARG_SEARCH_CONTENT_INFO = "ARG_SEARCH_CONTENT_INFO"
        private const val ARG_BEST_MARK_ID = "ARG_BEST_MARK_ID"

        /**
         * Opens the comic [bookId] in the comic reader at [chapterUid] (Int.MIN_VALUE: where the
         * reader left off), reporting [comicFrom] as the source.
         */
        @JvmStatic
        fun createIntentForComicReadingFromScheme(from: Context?, bookId: String, chapterUid: Int,
                                                  comicFrom: com.tencent.calvaza.util.log.osslog.OssSourceFrom): Intent {
            return Intent(from, ReaderFragmentActivity::class.java).apply {
                putExtra(ARG_BOOK_ID, bookId)
                putExtra(ARG_BOOK_TYPE, BookHelper.BOOK_TYPE_COMIC)
                // Int.MIN_VALUE leaves the extra out, so initializeFragment reads -1 and uses the
                // comic constructor without a chapter.
                if (chapterUid != Int.MIN_VALUE) {
                    putExtra(ARG_BOOK_CHAPTER_UID, chapterUid)
                }
                putExtra(ARG_COMIC_FROM, comicFrom)
            }
        }

        /**
         * Opens the detail page of the story [reviewId] (a chapter story read in the reader), with
         * the feed's [deliverMeta] when it comes from the feed.
         */
        @JvmStatic
        fun createIntentForJumpToStoryDetail(from: Context?, reviewId: String, deliverMeta: com.tencent.calvaza.home.storyFeed.model.StoryFeedDeliverMeta?): Intent {
            return Intent(from, ReaderFragmentActivity::class.java).apply {
                putExtra(ARG_JUMP_STORY_REVIEW_ID, reviewId)
                // The meta travels as a Bundle and is rebuilt with StoryFeedDeliverMeta.of. With
                // no meta the extra is absent, and getBundleExtra returns null.
                deliverMeta?.let { putExtra(ARG_STORY_DELIVER_META, it.toBundle()) }
            }
        }

        /**
         * Opens a chapter of the story feed: the story [chapterReviewId] goes to its detail page,
         * as createIntentForJumpToStoryDetail does; the book, its type and [chapterUid] go along, so
         * with no story id the reader opens that chapter of the book.
         */
        @JvmStatic
        fun createIntentForReadStoryChapter(from: Context?, bookId: String, bookType: Int, chapterReviewId: String,
                                            chapterUid: Int, deliverMeta: com.tencent.calvaza.home.storyFeed.model.StoryFeedDeliverMeta?): Intent {
            // The result starts from the story-jump intent, so the story detail page wins whenever
            // chapterReviewId is non-empty.
            return createIntentForJumpToStoryDetail(from, chapterReviewId, deliverMeta).apply {
                putExtra(ARG_BOOK_ID, bookId)
                putExtra(ARG_BOOK_TYPE, bookType)
                if (chapterUid != Int.MIN_VALUE) {
                    putExtra(ARG_BOOK_CHAPTER_UID, chapterUid)
                }
            }
        }

        @JvmStatic
        fun createIntentForReadBook(fromCtx: Context?, bookId: String, bookType: Int): Intent {
            return Intent(fromCtx, ReaderFragmentActivity::class.java).apply {
                putExtra(ARG_BOOK_ID, bookId)
                putExtra(ARG_BOOK_TYPE, bookType)
            }
        }

        @JvmStatic
        fun createIntentForReadBookFromBestMark(
            from: Context?,
            bookId: String,
            chapterUid: Int,
            range: String,
            userVid: String?,
            bestMarkId: String?
        ): Intent {
            // No type is written, so the reader reads type 0. On the normal-type path the range
            // goes to the quote constructor, which receives the quote vid and best-mark id.
            return createIntentForReadBook(from, bookId, chapterUid, range).apply {
                putExtra(ARG_BEST_MARK_ID, bestMarkId)
                putExtra(ARG_QUOTE_VID, userVid)
            }
        }

        /**
         * @param bookId 书籍ID
         * @param chapterUid 章节ID
         */
        fun createIntentForReadBookWithChapterUid(from: Context?, bookId: String, chapterUid: Int): Intent {
            // No type is written here, so initializeFragment reads 0; no start position is written
            // either, so the reader opens by chapter alone.
            return Intent(from, ReaderFragmentActivity::class.java).apply {
                putExtra(ARG_BOOK_ID, bookId)
                putExtra(ARG_BOOK_CHAPTER_UID, chapterUid)
            }
        }

        /**
         * @param bookId 书籍ID
         * @param bookType 书籍类型
         * @param chapterUid 章节ID
         */
        fun createIntentForReadBookWithChapterUid(from: Context?, bookId: String, bookType: Int, chapterUid: Int): Intent {
            return Intent(from, ReaderFragmentActivity::class.java).apply {
                putExtra(ARG_BOOK_ID, bookId)
                putExtra(ARG_BOOK_TYPE, bookType)
                putExtra(ARG_BOOK_CHAPTER_UID, chapterUid)
            }
        }

        /**
         * @param bookId 书籍ID
         * @param chapterUid 章节ID
         */
        fun createIntentForReadBookWithChapterUidWithFrom(from: Context?, bookId: String, bookType: Int, chapterUid: Int,
                bookFrom: BookFrom?): Intent? {
            // Same as the typed chapter form, plus the read source for the open report and
            // BookFragment.
            return createIntentForReadBookWithChapterUid(from, bookId, bookType, chapterUid).apply {
                putExtra(ARG_BOOK_READ_FROM, bookFrom)
            }
        }

        /**
         * @param bookId 书籍ID
         * @param chapterUid 跳转到的章节ID
         * @param range 书评笔记等跳转时的range
         */
        fun createIntentForReadBook(from: Context?, bookId: String, chapterUid: Int, range: String): Intent {
            return Intent(from, ReaderFragmentActivity::class.java).apply {
                putExtra(ARG_BOOK_ID, bookId)
                putExtra(ARG_BOOK_CHAPTER_UID, chapterUid)
                if (range.isNotBlank()) {
                    // The start position is the text before the first "-". "340-360" gives 340,
                    // and a non-numeric prefix such as "x-9" gives 0. A blank range also gives 0.
                    // The full range is still stored under ARG_BOOK_RANGE.
                    putExtra(ARG_BOOK_START_CHAR_POS, range.split("-")[0].toIntOrNull() ?: 0)
                } else {
                    putExtra(ARG_BOOK_START_CHAR_POS, 0)
                }
                putExtra(ARG_BOOK_RANGE, range)
            }
        }

        /**
         * @param bookId 书籍ID
         * @param bookType 书籍类型
         * @param chapterUid 跳转到的章节ID
         * @param pos 跳转到的pos
         */
        fun createIntentForReadBook(from: Context?, bookId: String, bookType: Int, chapterUid: Int, pos: Int,
                                    bookFrom: BookFrom?, bookContentInfo: String? = null): Intent {
            return Intent(from, ReaderFragmentActivity::class.java).apply {
                putExtra(ARG_BOOK_ID, bookId)
                putExtra(ARG_BOOK_TYPE, bookType)
                putExtra(ARG_BOOK_CHAPTER_UID, chapterUid)
                // A position is always written, so on the normal type this form reaches the
                // exact-spot branch unless the caller passes -1.
                putExtra(ARG_BOOK_START_CHAR_POS, pos)
                putExtra(ARG_BOOK_READ_FROM, bookFrom)
                // An empty content string is not stored, so initializeFragment skips the search
                // step.
                if (!bookContentInfo.isNullOrEmpty()) {
                    putExtra(ARG_SEARCH_CONTENT_INFO, bookContentInfo)
                }
            }
        }

        /**
         * @param bookId 书籍ID
         * @param range 书评笔记等跳转时的range
         * @param reviewerId 划线或笔记ID
         * @param bookType 书籍类型
         */
        fun createIntentForReadBook(from: Context?, bookId: String, chapterUid: Int, range: String,
                                    reviewerId: String?, bookType: Int): Intent {
            // Adds a quote review id. For the normal type, initializeFragment prefers it over the
            // range written by the base form.
            return createIntentForReadBook(from, bookId, chapterUid, range).apply {
                putExtra(ARG_BOOK_QUOTE_REVIEW_ID, reviewerId)
                putExtra(ARG_BOOK_TYPE, bookType)
            }
        }

        /** As the form with a book type, for callers that have none: the reader starts with the default type. */
        fun createIntentForReadWithFrom(fromCtx: Context?, bookId: String, from: BookFrom?): Intent {
            // Writes -1 as the request code, the same value the typed form below uses by default.
            return createIntentForReadBook(fromCtx, bookId).apply {
                putExtra(ARG_BOOK_READ_FROM, from)
                putExtra(ARG_REQUEST_CODE, -1)
            }
        }

        fun createIntentForReadWithFrom(fromCtx: Context?, bookId: String, bookType: Int, from: BookFrom?): Intent {
            // Fills in -1 as the request code.
            return createIntentForReadWithFrom(fromCtx, bookId, bookType, from, -1)
        }

        fun createIntentForReadWithFrom(fromCtx: Context?, bookId: String, bookType: Int, from: BookFrom?,
                                        requestCode: Int): Intent {
            return createIntentForReadBook(fromCtx, bookId, bookType).apply {
                putExtra(ARG_BOOK_READ_FROM, from)
                putExtra(ARG_REQUEST_CODE, requestCode)
            }
        }

        fun createIntentForReadBookWithSearch(fromCtx: Context?, bookId: String, bookType: Int, searchInfo: BookContentInfo): Intent {
            return Intent(fromCtx, ReaderFragmentActivity::class.java).apply {
                putExtra(ARG_BOOK_ID, bookId)
                putExtra(ARG_BOOK_TYPE, bookType)
                // The search info is serialized with fastjson here and parsed back into
                // BookContentInfo in initializeFragment. With no chapter or position it opens
                // through the book-only constructor before the search info is applied.
                putExtra(ARG_SEARCH_CONTENT_INFO, JSON.toJSONString(searchInfo))
            }
        }

        /**
         * Forces the PDF type. A true forceToEpub opens the EPUB reader without consulting the
         * book's otherType list.
         */
        fun createIntentForPdf(fromCtx: Context, bookId: String, forceToEpub: Boolean): Intent {
            return createIntentForReadBook(fromCtx, bookId).apply {
                putExtra(ARG_BOOK_TYPE, BookHelper.BOOK_TYPE_PDF)
                putExtra(ARG_FORCE_EPUB, forceToEpub)
            }
        }

        @JvmStatic
        fun createIntentForReadBook(fromCtx: Context?, bookId: String): Intent {
            return Intent(fromCtx, ReaderFragmentActivity::class.java).apply {
                putExtra(ARG_BOOK_ID, bookId)
            }
        }
    }
}
