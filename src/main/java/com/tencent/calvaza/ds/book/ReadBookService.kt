/*
 * Serves the reader's data needs by reading books, chapters, voices, pay state and translation
 * state from local storage first, and syncing from services only when the local copy is missing.
 * It also tracks which reader fragments are open for each book and which other type they show.
 * popOldTypeReaders can then close those readers when the type changes. markReaderClose drops an
 * entry, and cancels its refresh job, once the last reader leaves. getTypesetSetting turns the
 * reader settings into layout values for page-count sync, and reportChapterInfo repeats that math
 * for chapter reports. MP covers are drawn into PNG files under the app's files directory, and
 * each save is announced by book id on mpCoverRefreshFlow.
 */
package com.tencent.calvaza.ds.book

import com.tencent.calvaza.book.BookHelper
import com.tencent.calvaza.model.domain.Book
import com.tencent.calvaza.storage.BookType
import android.content.Context
import android.content.res.Resources
import android.graphics.Bitmap
import android.graphics.Canvas
import com.qmuiteam.qmui.util.QMUIDisplayHelper
import com.tencent.calvaza.WRApplicationContext
import com.tencent.calvaza.WRPageManager
import com.tencent.calvaza.account.AccountManager
import com.tencent.calvaza.account.isPayingBenefit
import com.tencent.calvaza.book.domain.BookPromote
import com.tencent.calvaza.book.fragment.BookFragment
import com.tencent.calvaza.bookservice.domain.ParagraphConfig
import com.tencent.calvaza.bookservice.domain.ReadConfig
import com.tencent.calvaza.bookservice.model.BookHelperInterface
import com.tencent.calvaza.bookservice.model.getAlbumIdAsBookId
import com.tencent.calvaza.chapterservice.model.ChapterService
import com.tencent.calvaza.ds.dataSourceScope
import com.tencent.calvaza.ds.dispatcher
import com.tencent.calvaza.ds.logger
import com.tencent.calvaza.ds.loginStatusScope
import com.tencent.calvaza.ds.loginStatusScopeNullable
import com.tencent.calvaza.ds.album.AlbumInfo
import com.tencent.calvaza.ds.album.AlbumInfoExtra
import com.tencent.calvaza.ds.album.AlbumService
import com.tencent.calvaza.ds.album.TTSVoice
import com.tencent.calvaza.ds.album.coverForShelf
import com.tencent.calvaza.ds.album.isNormalFree
import com.tencent.calvaza.ds.cache.ReusedTaskCache
import com.tencent.calvaza.ds.collections.SingleList
import com.tencent.calvaza.ds.coroutine.ReplaceDelayedTask
import com.tencent.calvaza.ds.error.DataSourceException
import com.tencent.calvaza.ds.mp.MpChapterItemWithBookId
import com.tencent.calvaza.ds.mp.MpCover
import com.tencent.calvaza.ds.mp.MpListType
import com.tencent.calvaza.ds.mp.MpService
import com.tencent.calvaza.ds.mp.SimpleMpInfo
import com.tencent.calvaza.ds.player.ReactNativePlayerService
import com.tencent.calvaza.ds.player.isNotChinese
import com.tencent.calvaza.ds.tts.TTSService
import com.tencent.calvaza.ds.tts.defVoices
import com.tencent.calvaza.ds.utils.waitingForLastValue
import com.tencent.calvaza.fragment.wereadfragment.CalvaZaFragment
import com.tencent.calvaza.kvDomain.customize.progress.ProgressInfo
import com.tencent.calvaza.model.customize.MPInfo
import com.tencent.calvaza.model.customize.RatingDetail
import com.tencent.calvaza.model.domain.BookExtra
import com.tencent.calvaza.model.domain.Chapter
import com.tencent.calvaza.model.domain.MPCover
import com.tencent.calvaza.model.domain.ReadRecord
import com.tencent.calvaza.network.WRKotlinService
import com.tencent.calvaza.officialarticle.view.MPCoverDrawable
import com.tencent.calvaza.officialarticle.view.MPCoverStyle
import com.tencent.calvaza.payservice.domain.ExchangeItems
import com.tencent.calvaza.payservice.model.PayService
import com.tencent.calvaza.reader.Reader
import com.tencent.calvaza.reader.cursor.CSSCursor
import com.tencent.calvaza.reader.parser.css.CSSMap
import com.tencent.calvaza.reportservice.model.ReportService
import com.tencent.calvaza.storage.BookStorage
import com.tencent.calvaza.storage.ChapterIndexInterface
import com.tencent.calvaza.storage.setting.ChapterSettingInterface
import com.tencent.calvaza.storage.setting.ReaderSettingInterface
import com.tencent.calvaza.tts.model.timeToWorld
import kotlinx.coroutines.Job
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import kotlinx.serialization.json.JsonObject
import java.io.File
import java.io.FileNotFoundException
import java.io.FileOutputStream
import java.lang.ref.WeakReference
import java.util.Date
import java.util.concurrent.ConcurrentHashMap
import java.util.concurrent.TimeUnit
import java.util.concurrent.atomic.AtomicReference

/** The receiver form of [typeOf], as its callers name it. */
@JvmName("typeOfBook")
fun Book?.typeOf(): BookType = typeOf(this)

/**
 * Maps a book's format to its storage type. EPUB is checked first, then JSON. A null book, or any
 * other format, falls back to TXT.
 */
fun typeOf(book: Book?): BookType{
    if (book == null){
        return BookType.TXT
    }
    val format = book.format
    return if (BookHelper.isEPUB(format)){
        BookType.EPUB
    }
    else if (BookHelper.isJSON(format)){
        BookType.JSON
    }
    else {
        BookType.TXT
    }
}

/**
 * Holds process-wide state shared by every caller: the two reader maps, the cover flow, the cached
 * system font name and the last typeset setting.
 */
@Suppress("BooleanMethodIsAlwaysInverted")
object ReadBookService {
    private const val TAG = "ReadBookService"

    /**
     * Uses enFontName for English languages, strips the file extension, and tags the system
     * default with the font name read from the system list. Examples: "Serif.ttf" with "zh" gives
     * "Serif"; a null name with system font "Abc" gives "system_default_Abc". An English language
     * with a null enFontName also gives the system default, whatever fontName holds.
     */
    private fun getFontName(fontName: String?, enFontName: String?, language: String?): String {
        var fontName = fontName
        if (language.isEnLanguage) {
            fontName = enFontName
        }
        var subSuffix = getSubSuffix(fontName ?: "system_default")
        if ("system_default" == subSuffix) {
            val systemFontName = systemFontName
            if (!systemFontName.isNullOrEmpty()) {
                subSuffix += "_${systemFontName}"
            }
        }
        return subSuffix
    }

    private const val BOOK_TRANS_WITH_TURN_TYPE = false

    /**
     * Read lazily from the system font file and then cached. A read that throws leaves the value
     * null, so the next access tries again; an empty result is non-null and stays cached. Two
     * threads reading it first may both read the file.
     */
    @Volatile
    private var systemFontName: String? = null
        get() {
            if (field == null) {
                try {
                    field = readSystemFontName()
                } catch (e: Throwable) {
                    logger.warn(TAG, "systemFontName: failed", e)
                }
            }
            return field
        }

    /**
     * When false, getOtherType returns null for every book.
     */
    private val BOOK_OTHER_TYPE_SWITCH: Boolean = true

    /**
     * Maps a book id to the other type its open readers show, plus weak references to those reader
     * fragments. markReaderOpen fills it; markReaderClose and popOldTypeReaders empty it.
     */
    private val bookIdOtherTypeWithReadersMap =
        ConcurrentHashMap<String, BookReadersData<BookOtherType?>>()

    @JvmStatic
    val String?.isEnLanguage: Boolean
        get() {
            if (this == null) {
                return false
            }
            return this.equals("en", ignoreCase = true) ||
                    this.startsWith("en", ignoreCase = true)
        }

    /** Function form of isEnLanguage, for callers outside this object. */
    @JvmStatic
    @JvmName("isEnLanguageOf")
    fun isEnLanguage(language: String?): Boolean = language.isEnLanguage

    /**
     * Runs in the background and returns at once; nothing runs when loginStatusScopeNullable is
     * null.
     */
    fun refreshOtherTypeBookInfoIfNeed() {
        loginStatusScopeNullable?.launch {
            // The data source's refresh step (RefreshOtherTypeBookInfoIfNeed.kt) syncs the books
            // that have other types and logs its own failure.
            com.tencent.calvaza.ds.book.refreshOtherTypeBookInfoIfNeed()
        }
    }

    fun markReaderOpen(bookId: String, otherType: BookOtherType?, fragment: CalvaZaFragment) {
        logger.debug(TAG, "markReaderOpen: $bookId $otherType ${fragment::class.java.simpleName}")
        // getOrPut seeds a new entry with this call's type, so the first reader of a book always
        // takes the else branch.
        val readersData = bookIdOtherTypeWithReadersMap.getOrPut(bookId) { BookReadersData(otherType, arrayListOf()) }
        val thatOtherType = readersData.otherType
        // Example: readers opened with type A, then one opens with type B. The entry is replaced
        // by a B entry holding only the new fragment, so the A readers are no longer tracked and
        // popOldTypeReaders will not close them.
        if (thatOtherType != otherType) {
            logger.warn(TAG, "markReaderOpen: other type not the same, maybe wrong")
            val newData = BookReadersData(otherType, arrayListOf())
            bookIdOtherTypeWithReadersMap[bookId] = newData
            newData.readers.add(WeakReference(fragment))
        } else {
            readersData.readers.add(WeakReference(fragment))
        }
    }

    fun markReaderClose(bookId: String, fragment: CalvaZaFragment) {
        logger.debug(TAG, "markReaderClose: $bookId ${fragment::class.java.simpleName}")
        // removeReader also drops references whose fragment was collected, so an entry can empty
        // out even if some closes were never reported.
        bookIdOtherTypeWithReadersMap[bookId]?.run {
            removeReader(fragment)
            logger.debug(TAG, "markReaderClose: $bookId other type last ${readers.size}")
            if (readers.isEmpty()) {
                bookIdOtherTypeWithReadersMap.remove(bookId)
            }
        }

        // The job is cancelled only when its last reader closes; other readers of the same book
        // keep it running.
        bookIdRefreshJobWithReadersMap[bookId]?.run {
            removeReader(fragment)
            logger.debug(TAG, "markReaderClose: $bookId refresh last ${readers.size}")
            if (readers.isEmpty()) {
                bookIdRefreshJobWithReadersMap.remove(bookId)
                data.cancel()
            }
        }
    }

    /**
     * Opens the book's reader for [otherType] on the main thread.
     */
    private suspend fun jumpNewReader(
        bookId: String,
        context: Context,
        otherType: BookOtherType,
        forceToEpub: Boolean
    ) {
        // The e-ink reader opens as its own activity (JumpNewReader.kt), after the readers of the
        // book's older type are closed.
        withContext(dispatcher.main) {
            com.tencent.calvaza.ds.book.jumpNewReader(bookId, otherType, context, forceToEpub)
        }
    }

    /**
     * Maps a book id to a refresh job and the readers tied to it. It is a plain HashMap, read and
     * cleared in markReaderClose.
     */
    private val bookIdRefreshJobWithReadersMap = hashMapOf<String, BookReadersData<Job>>()

    /**
     * Returns false when no reader of the book is open or the show type is unchanged. Otherwise it
     * records the new type, keeps the same reader list, and returns true. The type lookup blocks
     * the calling thread.
     */
    fun refreshBookOtherDataIfNeed(bookId: String): Boolean {
        val bookReaders = bookIdOtherTypeWithReadersMap[bookId] ?: return false
        val blockingGetShowOtherType = BookService.blockingGetShowOtherType(bookId)
        if (blockingGetShowOtherType != bookReaders.data) {
            bookIdOtherTypeWithReadersMap[bookId] = BookReadersData(blockingGetShowOtherType, bookReaders.readers)
            return true
        }
        return false
    }

    /**
     * Removes the book's entry first, then pops every reader fragment still alive, then registers
     * an empty entry for otherType. The next markReaderOpen with that type therefore joins this
     * entry instead of taking the mismatch path.
     */
    internal fun popOldTypeReaders(bookId: String, otherType: BookOtherType) {
        val topOtherTypeReaders = bookIdOtherTypeWithReadersMap.remove(bookId)
        topOtherTypeReaders?.run {
            readers.asSequence().map { it.get() }.filterNotNull().forEach { it.popBackStack() }
        }
        bookIdOtherTypeWithReadersMap[bookId] = BookReadersData(otherType, arrayListOf())
    }

    /**
     * Cuts at the last dot: "a.b.ttf" gives "a.b". A name with no dot, or whose only dot is the
     * first character such as ".ttf", comes back unchanged.
     */
    private fun getSubSuffix(suffix: String): String {
        val pos = suffix.lastIndexOf('.')
        if (pos > 0) {
            return suffix.substring(0, pos)
        }
        return suffix
    }

    /**
     * Scans the system font XML line by line, without a parser, for the first font file after a
     * line containing "zh-Hans". Returns "" when no file exists, the file is empty, or nothing
     * matches.
     */
    @Throws(FileNotFoundException::class)
    private fun readSystemFontName(): String {
        var fontSourceFile: File
        val systemFile = File("/system/etc/fonts.xml")
        val systemFileBac = File("/system/etc/system_fonts.xml")
        // system_fonts.xml is read only when fonts.xml is missing.
        fontSourceFile = systemFile
        if (!systemFile.exists()) {
            fontSourceFile = systemFileBac
        }
        if (!fontSourceFile.exists()) {
            return ""
        }
        val lines = fontSourceFile.readLines()
        if (lines.isEmpty()) {
            return ""
        }
        // 是否正在读注释
        var inComment = false

        var readingTag = false
        var readNextLine = false

        for (line in lines) {
            val trim = line.trim()
            // A comment that opens and closes on one line is skipped by itself. One left open sets
            // inComment until a line ending with "-->".
            if (trim.startsWith("<!--")) {
                if (!trim.endsWith("-->")) {
                    inComment = true
                }
                continue
            }
            if (trim.endsWith("-->")) {
                inComment = false
                continue
            }
            if (inComment) {
                continue
            }
            // Example: after the "zh-Hans" line, the line "<font
            // weight=\"400\">Abc-Regular.ttf</font>" gives "Abc-Regular". A bare "<font
            // weight=\"400\">" has nothing after '>', so readNextLine is set, and a next line
            // "Abc.ttf</font>" gives "Abc".
            if (readingTag) {
                if (readNextLine) {
                    val endTagIndex = trim.indexOf('<')
                    if (endTagIndex > 0) {
                        return getSubSuffix(trim.substring(0, endTagIndex))
                    }
                }
                val endIndex = trim.indexOf('>')
                if (endIndex > 0) {
                    val fontName = trim.substring(endIndex + 1)
                    if (fontName.isNotEmpty()) {
                        return getSubSuffix(fontName)
                    }
                    readNextLine = true
                    continue
                }
            }
            // This check runs after the readingTag block, so the "zh-Hans" line itself is never
            // read for a font name.
            if (trim.contains("zh-Hans")) {
                readingTag = true
            }
        }
        return ""
    }

    private val refreshDelayTime: Long = TimeUnit.SECONDS.toMillis(15)

    /**
     * The directory is created on first use, under the app's files directory.
     */
    private val imgDir by lazy {
        File(WRApplicationContext.sharedContext().filesDir, "mp_covers").also {
            it.mkdirs()
        }
    }

    /**
     * Pairs a per-book payload (an other type or a job) with weak references to the reader
     * fragments using it, so tracking does not keep a closed fragment reachable.
     */
    private class BookReadersData<T>(
        val data: T,
        val readers: ArrayList<WeakReference<CalvaZaFragment>>
    ) {
        fun removeReader(fragment: CalvaZaFragment) {
            var i = 0
            // The index advances only when nothing is removed, because removeAt shifts the next
            // reader into slot i. Example: [collected, f, g] with fragment f leaves [g].
            while (i < readers.size) {
                val reader = readers[i].get()
                // 1. 直接过滤空的，2. 过滤相同的，3. 正常过滤出其它的
                if (reader == null || reader === fragment) {
                    readers.removeAt(i)
                } else {
                    i++
                }
            }
        }
    }

    /**
     * Holds the id of the book whose cover file was last written. A StateFlow skips a value equal
     * to its current one, so two saves of the same book in a row emit once.
     */
    internal val innerMpCoverRefreshFlow = MutableStateFlow("")

    val mpCoverRefreshFlow: StateFlow<String> = innerMpCoverRefreshFlow

    /**
     * Used only to log when the computed setting differs from the previous call's.
     */
    private val lastTypesetSetting = AtomicReference<TypesetSetting>()

    /**
     * Chapters with zero or negative word count are left out of play lists and count as not
     * playable.
     */
    private val playChapterListFilterNotAction: (Chapter) -> Boolean = { it.wordCount <= 0 }

    internal val syncUpdateTimeTaskCache = ReusedTaskCache<String, Unit>("syncUpdateTimeTaskCache", 5000L)

    private val chapterReportTask = ReplaceDelayedTask<ChapterKey>(5000L)

    /**
     * With cache true, an existing file is kept and nothing is drawn; with cache false the cover
     * is always redrawn. Drawing waits for the drawable's bitmap load, so the file and the flow
     * update come later, on the thread that runs that callback.
     */
    internal fun saveMpCover(bookId: String, cover: MpCover, cache: Boolean) {
        // Called again because the lazy imgDir creates the directory only on its first access.
        imgDir.mkdirs()
        val file = getMpCoverFile(bookId)
        if (file.exists() && cache) {
            return
        }
        val context = WRApplicationContext.sharedContext()
        val drawable = MPCoverDrawable(context)
        val width = MPCoverStyle.COVER_WIDTH
        val height = MPCoverStyle.COVER_HEIGHT
        drawable.setBounds(0, 0, width, height)
        drawable.setOnBitmapLoadFinished {
            kotlin.runCatching {
                // Checked again because another save may have written the file while the bitmap
                // was loading.
                if (!(file.exists() && cache)) {
                    val bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888)
                    drawable.draw(Canvas(bitmap))
                    FileOutputStream(file).use { f ->
                        bitmap.compress(Bitmap.CompressFormat.PNG, 100, f)
                    }
                    // The flow is updated only after a successful write; any failure is logged and
                    // swallowed.
                    bitmap.recycle()
                    innerMpCoverRefreshFlow.value = bookId
                }
            }.onFailure { e ->
                logger.warn(TAG, "onBitmapLoadFinished: mp cover save failed $bookId", e)
            }
        }
        // The load-finished listener is attached before render is called.
        drawable.render(cover.asDbData(bookId))
    }

    /**
     * A failed book info sync is logged, and the chapter sync still runs with the current sync
     * key. Both catch every Throwable: the result is the chapter sync's last value, or Unit when
     * that sync fails.
     */
    private suspend fun syncBookInfoAndChapters(bookId: String): Any? {
        try {
            BookService.syncBookInfo(bookId)
        } catch (e: Throwable) {
            logger.warn(TAG, "startTranslateRefreshJob: sync book info failed $bookId", e)
        }
        return try {
            WRKotlinService.of(ChapterService::class.java).syncBookChapter(bookId, getChapterListSyncKey(bookId))
                .waitingForLastValue()
        } catch (e: Throwable) {
            logger.warn(TAG, "startTranslateRefreshJob: sync chapter $bookId failed", e)
            Unit
        }
    }

    /**
     * Uses the current reader settings and sync key 0 when the book has no chapter info. Failures
     * are only logged, so callers carry on as if the sync succeeded.
     */
    internal suspend fun syncBookPageCount(bookId: String) {
        try {
            val typesetSetting = getTypesetSetting(bookId)
            val syncKey = WRKotlinService.of(ChapterService::class.java).getBookChapterInfo(bookId)?.syncKey ?: 0L
            BookService.syncPageCount(bookId, syncKey, typesetSetting)
        } catch (e: Throwable) {
            logger.warn(TAG, "syncBookPageCountIfNeed: failed $bookId", e)
        }
    }

    /**
     * Copies the cover fields into the database model and stamps the copy with bookId.
     */
    fun MpCover.asDbData(bookId: String): MPCover {
        val cover = MPCover()
        cover.avatar = avatar
        cover.bookId = bookId
        cover.name = name
        cover.pic = pic
        cover.reviewId = reviewId
        cover.template = template
        cover.title = title
        return cover
    }

    /**
     * Clones the book into a promote and adds the album's rating. Missing counts become 0 and
     * missing detail fields become 0 or ""; a missing rating detail stays null.
     */
    fun AlbumInfoExtra.copyExtraData(book: Book): BookPromote {
        val promote = BookPromote()
        promote.cloneFrom(book)
        promote.setNewRating(newRating ?: 0)
        promote.setNewRatingCount(newRatingCount ?: 0L)
        promote.newRatingDetail = newRatingDetail?.let { ratingDetail ->
            val detail = RatingDetail()
            detail.fair = ratingDetail.fair ?: 0L
            detail.good = ratingDetail.good ?: 0L
            detail.poor = ratingDetail.poor ?: 0L
            detail.recent = ratingDetail.recent ?: 0L
            detail.title = ratingDetail.title ?: ""
            detail
        }
        return promote
    }

    /**
     * action runs on the main dispatcher after the sync, even when the sync failed, because
     * syncBookPageCount catches its own errors. Cancelling the returned Job first skips action.
     */
    fun executeIfPageCountSynced(bookId: String, action: () -> Unit): Job {
        logger.debug(TAG, "executeIfPageCountSynced: $bookId start")
        return dataSourceScope.launch(dispatcher.main) {
            syncBookPageCount(bookId)
            action()
        }
    }

    /**
     * updateTime is in seconds and is scaled to milliseconds, so 90 becomes 90000. intro fills
     * both category and lPushName, and the format is fixed to "mp3".
     */
    val AlbumInfo.asBook: Book
        get() {
            val book = Book()
            book.setBookId(albumId.getAlbumIdAsBookId())
            book.setAuthor(bookAuthor)
            book.setCategory(intro)
            book.setCover(coverForShelf)
            book.setFinished(finish == 1)
            book.setFormat("mp3")
            book.setLPushName(intro)
            book.setTitle(name)
            book.setUpdateTime(Date(updateTime * 1000))
            return book
        }

    val Chapter.asInfo: ChapterInfo
        get() = ChapterInfo(chapterUid, chapterIdx, title ?: "", bookId ?: "", price, paid, wordCount)

    fun getBook(bookId: String): Book? {
        return WRKotlinService.of(com.tencent.calvaza.bookservice.model.BookService::class.java).getBook(bookId)
    }

    fun getBookExtra(bookId: String): BookExtra? {
        return WRKotlinService.of(com.tencent.calvaza.bookservice.model.BookService::class.java).getBookExtra(bookId)
    }

    fun getBookReadRecord(bookId: String): ProgressInfo? {
        return WRKotlinService.of(ReportService::class.java).getLocalReadProgress(bookId)
    }

    /**
     * Pulls the server read progress of the book into the local record (what getBookReadRecord
     * reads); true when a newer server progress was saved.
     */
    suspend fun syncReadProgress(bookId: String): Boolean = withContext(dispatcher.io) {
        WRKotlinService.of(ReportService::class.java).syncProgress(bookId, false).toBlocking().firstOrDefault(false)
    }

    /**
     * Looks up the voice by model name in order: the book's local voices, the list voices for
     * mpListType when one is given, then the built-in defaults. Returns null when none has that
     * model.
     */
    suspend fun getBookVoice(bookId: String, modelName: String, mpListType: MpListType?): TTSVoice? {
        val localVoice = AlbumService.getLocalBookVoices(bookId)?.find { it.model == modelName }
        if (localVoice != null) {
            return localVoice
        }
        val voice = if (mpListType != null) {
            MpService.getMpListTTSVoices(mpListType)?.find { it.model == modelName }
        } else {
            null
        }
        return voice ?: defVoices.find { it.model == modelName }
    }

    fun getCSSMap(bookId: String, chapterUid: Int): CSSMap? {
        // The paragraph config starts from a default ReadConfig and may get a null book. Style ids
        // come from BookStorage for whichever book and chapter the cursor asks for.
        val book = getBook(bookId)
        val config = ParagraphConfig.generateConfig(ReadConfig(), book)
        val getter = Reader.StyleIdGetter { bId, uid -> BookStorage.getStyleIds(bId, uid) }
        val cursor = CSSCursor(
            bookId, BookStorage,
            CssMapCursor(getter, bookId, chapterUid, config),
            book?.language
        )
        return cursor.get(chapterUid)
    }

    fun getChapter(bookId: String, chapterUid: Int): Chapter? {
        return WRKotlinService.of(ChapterService::class.java).getChapter(bookId, chapterUid)
    }

    /**
     * Returns the local chapters when there are any. Otherwise it waits for a chapter list sync,
     * logs its result, and reads local storage again, which may still come back empty.
     */
    suspend fun getChapterList(bookId: String): List<Chapter> {
        val chapters = WRKotlinService.of(ChapterService::class.java).getChaptersWithList(bookId)
        if (!chapters.isNullOrEmpty()) {
            return chapters
        }
        val ans: Boolean = WRKotlinService.of(ChapterService::class.java).syncBookChapterList(bookId)
            .waitingForLastValue()
        logger.info(TAG, "getChapterList: sync ans=$ans")
        return WRKotlinService.of(ChapterService::class.java).getChaptersWithList(bookId)
    }

    /**
     * Indexes in this list differ from the full chapter list, since unplayable chapters are
     * removed.
     */
    suspend fun getChapterListAfterFilter(bookId: String): List<Chapter> {
        return getChapterList(bookId).filterNot(playChapterListFilterNotAction)
    }

    fun getChapterListSyncKey(bookId: String): Long {
        return WRKotlinService.of(ChapterService::class.java).getBookChapterInfo(bookId)?.syncKey ?: 0L
    }

    /**
     * Counts through a sequence instead of building the filtered list; gives the same number as
     * getChapterListAfterFilter's size.
     */
    suspend fun getChaptersCountForPlayerList(bookId: String): Int {
        return getChapterList(bookId).asSequence().filterNot(playChapterListFilterNotAction).count()
    }

    suspend fun getMemberCard(): ExchangeItems {
        return WRKotlinService.of(PayService::class.java).queryFreeCardExchangeMemberCard().waitingForLastValue()
    }

    /**
     * Only builds the path; the file may not exist yet.
     */
    fun getMpCoverFile(bookId: String): File {
        return File(imgDir, "$bookId.png")
    }

    /**
     * The sequence is lazy: fragments are read from WRPageManager when it is consumed, and
     * anything that is not a BookFragment is skipped.
     */
    fun getOpenBookFragments(): Sequence<BookFragment> {
        return WRPageManager.fragments.asSequence().map { it as? BookFragment }.filterNotNull()
    }

    /**
     * Checks local storage first, and waits for the network book info with extra only on a miss.
     */
    suspend fun getOrSyncBook(bookId: String): Book? {
        val book = getBook(bookId)
        if (book != null) {
            return book
        }
        return WRKotlinService.of(com.tencent.calvaza.bookservice.model.BookService::class.java)
            .getNetworkBookInfoWithExtra(bookId, null).waitingForLastValue()
    }

    /**
     * Logs and rethrows, so callers still see the failure.
     */
    suspend fun getOrSyncBookInfo(bookId: String): JsonObject? {
        try {
            return BookService.getOrSyncBookInfo(bookId)
        } catch (e: Throwable) {
            logger.warn(TAG, "getOrSyncBookInfo: failed $bookId", e)
            throw e
        }
    }

    /**
     * On a local miss, loads the chapter list and looks again; throws DataSourceException if the
     * chapter is still absent.
     */
    suspend fun getOrSyncChapter(bookId: String, chapterUid: Int): Chapter {
        val chapter = getChapter(bookId, chapterUid)
        if (chapter != null) {
            return chapter
        }
        logger.info(TAG, "getOrSyncChapter: find no $bookId-$chapterUid in local, sync first")
        WRKotlinService.of(ChapterService::class.java).loadBookChapterList(bookId).waitingForLastValue()
        return getChapter(bookId, chapterUid) ?: throw DataSourceException(10007, "no chapter in db $chapterUid")
    }

    /**
     * Null when the switch is off or bookId is null. Otherwise returns the first stored other type
     * whose type equals typeName, read with a blocking call.
     */
    fun getOtherType(bookId: String?, typeName: String): BookOtherType? {
        if (!BOOK_OTHER_TYPE_SWITCH) {
            return null
        }
        if (bookId == null) {
            return null
        }
        return BookService.blockingGetOtherTypes(bookId).find { it.type == typeName }
    }

    /**
     * Returns 2 when the book is not stored locally. The chapter comes from chapterUid, or else
     * from the TTS listen history; if loading it fails, it is treated as unknown.
     */
    suspend fun getPayStatus(bookId: String, chapterUid: Int?): Int {
        val book = ReadBookService.getBook(bookId) ?: return 2
        var tmpChapterUid = chapterUid ?: ReactNativePlayerService.getTtsListenHistory(bookId)?.chapterUid
        val chapter = if (tmpChapterUid != null) {
            runCatching {
                ReadBookService.getOrSyncChapter(bookId, tmpChapterUid)
            }.onFailure {
                logger.warn(TAG, "getPayStatus: sync chapter failed", it)
            }.getOrNull()
        } else {
            null
        }
        // Example: an unpaid book with a paid chapter that is not a buy-unit book skips this
        // branch and returns 1. An unpaid book with an unpaid or unknown chapter gets 3 for the
        // member-card paying types, 4 for the member-card free types, and 2 otherwise.
        if (!BookHelper.isPaid(book) && (chapter?.paid != true || BookHelper.isBuyUnitBook(book))) {
            var payStatus = 2
            val payingType = BookHelper.getPayingType(book)
            logger.debug(
                TAG,
                "getPayStatus: $bookId $tmpChapterUid " +
                        "${book.paid} ${chapter?.paid} ${book.payingStatus} $payingType"
            )
            when (payingType) {
                BookHelperInterface.PayingType.ChapterPayingMemberCard,
                BookHelperInterface.PayingType.UnitBookPayingMemberCard -> {
                    payStatus = 3
                }
                BookHelperInterface.PayingType.ChapterFreeMemberCard,
                BookHelperInterface.PayingType.UnitBookFreeMemberCard -> {
                    payStatus = 4
                }

                else -> {

                }
            }
            return payStatus
        }
        logger.debug(
            TAG, "getPayStatus: " +
                    "paid $bookId $tmpChapterUid ${book.paid} ${chapter?.paid} ${Integer.toString(book.payType, 2)} "
        )
        return 1
    }

    /**
     * dpToPx(pagePaddingType * 4) is one side's padding, doubled for both sides. Example:
     * pagePaddingType 2 is 8 dp, or 24 px at density 3, so 48 px comes off the width and the
     * height. Font size is the setting plus 16, and fontScale comes from the system configuration.
     */
    fun getTypesetSetting(bookId: String): TypesetSetting {
        val book = getBook(bookId)
        val setting: ReaderSettingInterface = BookStorage.setting
        val padding = QMUIDisplayHelper.dpToPx(setting.pagePaddingType * 4) * 2
        val typesetSetting = TypesetSetting(
            setting.pageWidth - padding,
            setting.pageHeight - padding,
            getFontName(setting.fontName, setting.enFontName, book?.language),
            setting.fontSize + 16,
            setting.lineHeightType,
            setting.isIndentFirstLine,
            Resources.getSystem().configuration.fontScale.toDouble()
        )
        // getAndSet stores the new value and returns the old one for the comparison; the first
        // call compares against null and logs.
        if (lastTypesetSetting.getAndSet(typesetSetting) != typesetSetting) {
            logger.debug(TAG, "getTypesetSetting: changed $bookId $typesetSetting")
        }
        return typesetSetting
    }

    /**
     * Null when the chapter is not stored locally or has no translated flag.
     */
    private fun getChapterTranslated(bookId: String, chapterUid: Int): Boolean? {
        val chapter = getChapter(bookId, chapterUid)
        logger.debug(TAG, "isNeedShowTranslateTips: $bookId-$chapterUid ${chapter?.hasTranslated}")
        return chapter?.hasTranslated
    }

    /**
     * Returns one of three values. null means the book has no epub other type, or that type has
     * cht2sShowType set. true means the book is already translated or the translation is done.
     * Otherwise it is the chapter's own flag, with a missing flag read as false.
     */
    suspend fun isChapterTranslated(bookId: String, chapterUid: Int): Boolean? {
        // 负数章节视为已翻译
        if (chapterUid < 0) {
            return true
        }
        val type = BookService.getEpubOtherType(bookId)
        logger.debug(TAG, "isChapterTranslated: $bookId-$chapterUid $type")
        if (type == null) {
            return null
        }
        if (type.cht2sShowType) {
            return null
        }
        if (BookService.isBookAlreadyTranslated(bookId)) {
            logger.debug(TAG, "isChapterTranslated: $bookId-$chapterUid translated")
            return true
        }
        if (type.translateDone) {
            return true
        }
        return getChapterTranslated(bookId, chapterUid) ?: false
    }

    /**
     * A null info counts as not off. An album that is not off and is normal-free is free for
     * everyone. Otherwise listening is free only when it is not off and the account's member card
     * gives the paying benefit.
     */
    fun isFreeForListen(info: AlbumInfo?): Boolean {
        val notOff = info == null || info.off == 0
        if (notOff && info != null && info.isNormalFree) {
            logger.info(TAG, "isFreeForListen ${info.albumId} is normal Free")
            return true
        }
        return notOff && AccountManager.instance.memberCardSummary.isPayingBenefit()
    }

    /**
     * True only when all of these hold: this chapter is translated, the epub type's translation is
     * not done, the chapter is in the filtered list but not its last entry, and the next entry is
     * not translated. Example: with filtered chapters A, B, C where A is translated and B is not,
     * A gives true and C gives false.
     */
    suspend fun isLastTranslatedChapter(bookId: String, chapterUid: Int): Boolean {
        if (isChapterTranslated(bookId, chapterUid) != true) {
            logger.debug(TAG, "isLastTranslatedChapter: not translated $bookId-$chapterUid")
            return false
        }
        val otherType = getOtherType(bookId, "epub")
        if (otherType?.translateDone == true) {
            logger.debug(TAG, "isLastTranslatedChapter: other type translated $bookId-$chapterUid")
            return false
        }
        val chapters = getChapterListAfterFilter(bookId)
        val index = chapters.indexOfFirst { it.chapterUid == chapterUid }
        // Index -1 covers a chapter missing from the filtered list, such as one with no words.
        if (index >= chapters.size - 1 || index < 0) {
            logger.debug(TAG, "isLastTranslatedChapter: last chapter $bookId-$chapterUid")
            return false
        }
        logger.debug(
            TAG,
            "isLastTranslatedChapter: check next chapter $bookId-$chapterUid ${chapters[index + 1].chapterUid}"
        )
        return isChapterTranslated(bookId, chapters[index + 1].chapterUid) != true
    }

    fun isPlayable(chapter: Chapter?): Boolean {
        if (chapter == null) {
            return false
        }
        return !playChapterListFilterNotAction(chapter)
    }

    /**
     * time is narrowed to Int and turned into a word position using the book's TTS speed. The
     * chapter, when found, only chooses the language rule through isNotChinese.
     */
    suspend fun parseSeekTimeToPos(bookId: String, chapterUid: Int?, time: Long): Int {
        val chapter = if (chapterUid != null) getChapter(bookId, chapterUid) else null
        val pos = time.toInt()
        val speed = TTSService.getTTSSpeed(bookId, null).first.toInt()
        return timeToWorld(pos, speed, chapter.isNotChinese)
    }

    /**
     * Searches the stored chapter index list in order; returns null when no entry has that id.
     */
    fun readChapterIndex(bookId: String, chapterUid: Int): ChapterIndexInterface? {
        return BookStorage.listChapter(bookId).find { it.id == chapterUid }
    }

    /**
     * Runs in the background and returns at once; nothing runs when the scope is null, and sync
     * failures are logged.
     */
    fun refreshAlbumUpdateTimeInShelf() {
        logger.info(TAG, "refreshAlbumUpdateTimeInShelf: refresh ")
        loginStatusScopeNullable?.launch {
            try {
                AlbumService.syncShelfAlbumUpdateTime()
            } catch (e: Throwable) {
                logger.warn(TAG, "refreshAlbumUpdateTimeInShelf: sync failed", e)
            }
        }
    }

    /**
     * Skipped when config is null or pageCnt is below 1. The layout values are computed on the
     * calling thread with the same formulas as getTypesetSetting, and the report is queued on the
     * io dispatcher under the book and chapter key.
     */
    fun reportChapterInfo(bookId: String, chapterUid: Int, config: ChapterSettingInterface?, pageCnt: Int) {
        if (config == null) {
            return
        }
        if (pageCnt < 1) {
            return
        }
        val fontName = getFontName(config.fontName, config.enFontName, config.language)
        val padding = QMUIDisplayHelper.dpToPx(config.pagePaddingType * 4) * 2
        val width = config.layoutWidth - padding
        val height = config.layoutHeight - padding
        val fontSize = config.fontSize + 16
        val lineHeightType = config.lineHeightType
        val enableTextIndent = config.enableTextIndent
        val fontScale = config.fontScale.toDouble()
        val key = ChapterKey(bookId, chapterUid)
        logger.debug(TAG, "reportChapterInfo: enqueue $key")
        chapterReportTask.execute(key, dispatcher.io) {
            // Page counts are not sent to the server; the data source's report step
            // (ReportChapterInfo.kt) logs the layout and the count.
            com.tencent.calvaza.ds.book.reportChapterInfo(
                key, width, height, padding, fontName, fontSize, fontScale.toFloat(),
                lineHeightType, enableTextIndent, pageCnt, bookId, chapterUid
            )
        }
    }

    /**
     * Stores the book's other types under its id with a blocking call.
     */
    fun saveBookOtherData(book: Book) {
        BookService.blockingSaveOtherTypes(book.bookId, book.otherType)
    }

    /**
     * The album id goes into a one-element list. The first argument is that list only when isTts,
     * and empty otherwise. Returns the service's last emitted result.
     */
    suspend fun setSecret(albumId: String, isTts: Boolean, secret: Boolean): Boolean {
        logger.info(TAG, "setSecret: $albumId tts=$isTts, sec=$secret")
        val list = SingleList.toSingleList(albumId)
        return WRKotlinService.of(com.tencent.calvaza.bookservice.model.BookService::class.java)
            .addSecretBook(if (isTts) list else emptyList(), list, secret)
            .waitingForLastValue()
    }

    /**
     * Runs in the background and returns at once; nothing runs when loginStatusScopeNullable is
     * null.
     */
    fun syncBookPageCountAsync(bookId: String) {
        loginStatusScopeNullable?.launch {
            syncBookPageCount(bookId)
        }
    }

    /**
     * Removes duplicate book ids across the open fragments and syncs them one after another in a
     * single coroutine on loginStatusScope. No coroutine starts when no book fragment is open.
     */
    fun syncOpenBookFragmentsPageCount() {
        val bookIds = getOpenBookFragments().map { it.bookId }.filterNotNull().toSet()
        if (bookIds.isEmpty()) {
            return
        }
        loginStatusScope.launch {
            bookIds.forEach { syncBookPageCount(it) }
        }
    }

    /**
     * A fresh cover passed to the syncCover callback is redrawn at once with cache false. If the
     * sync throws, the local cover is used instead. Either way, the returned cover is drawn only
     * when no file exists yet.
     */
    suspend fun syncOrGetMpCover(bookId: String): MpCover {
        val cover = try {
            MpService.syncCover(bookId) { newCover -> saveMpCover(bookId, newCover, false) }
        } catch (e: Throwable) {
            logger.warn(TAG, "syncOrGetMpCover: failed $bookId", e)
            MpService.getLocalCover(bookId)
        }
        saveMpCover(bookId, cover, true)
        return cover
    }

    val MpChapterItemWithBookId.asInfo: MPInfo
        get() {
            val mpInfo: SimpleMpInfo = this.mpInfo
            val info = MPInfo()
            info.payType = mpInfo.payType
            info.reviewId = reviewId
            info.cover = mpInfo.picUrl
            info.title = mpInfo.title
            // createTime is in seconds and is scaled to milliseconds.
            info.createTime = Date(createTime * 1000)
            return info
        }

    /**
     * Reads the payload of an other-type entry as its type.
     */
    private val BookReadersData<BookOtherType?>.otherType: BookOtherType?
        get() = data

    val BookInfo.asBook: Book
        get() {
            val book = Book()
            book.setBookId(bookId)
            book.setType(type)
            // updateTime is in seconds and is scaled to milliseconds; version is narrowed to Int
            // below.
            book.setUpdateTime(Date(updateTime * 1000))
            book.setTitle(title)
            book.setVersion(version.toInt())
            book.setCover(cover)
            return book
        }

    fun getBookRecordProgress(bookId: String): ReadRecord? {
        return null
    }

    /**
     * As a data class, two keys with the same bookId and chapterUid are equal, so reports for one
     * chapter share a key in chapterReportTask.
     */
    @Suppress("RedundantModalityModifier")
    data class ChapterKey(
        val bookId: String,
        val chapterUid: Int
    )
}
