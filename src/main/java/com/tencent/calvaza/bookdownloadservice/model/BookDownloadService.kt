/*
 * Downloads book content through the Retrofit endpoints and stores it: chapter archives through
 * ChapterResp, PDFs through the write2File hook, and EPUB chapter images into the image disk
 * cache. download builds the request in requestStream, writes each response in downloadBook,
 * retries, and on completion reports progress and, for online EPUB, starts image preloading.
 * downloadChapter wraps download for one chapter and maps server errors to domain exceptions.
 * Unzipping, PDF writing, release mode, discounts, free reading and the current book come through
 * companion hooks whose defaults do nothing or return fixed values.
 */
package com.tencent.calvaza.bookdownloadservice.model

import com.tencent.calvaza.network.WRKotlinService
import android.util.Log
import com.alibaba.fastjson.JSON
import com.bumptech.glide.load.Options
import com.tencent.calvaza.account.AccountManager
import com.tencent.calvaza.accountservice.domain.memberCardValid
import com.tencent.calvaza.book.isOnlyChargeBook
import com.tencent.calvaza.book.isSoldOut
import com.tencent.calvaza.bookdownloadservice.domain.ConvertConfig
import com.tencent.calvaza.bookdownloadservice.domain.PreloadConf
import com.tencent.calvaza.bookdownloadservice.exception.BookVersionUpdateException
import com.tencent.calvaza.bookdownloadservice.exception.NeedPayException
import com.tencent.calvaza.bookdownloadservice.exception.WxExpiredAutoBuyFailedException
import com.tencent.calvaza.bookdownloadservice.watcher.LoadingWatcher
import com.tencent.calvaza.chapter.domain.Loading
import com.tencent.calvaza.chapter.domain.LoadingProgress
import com.tencent.calvaza.cleaner.PathStorage
import com.tencent.calvaza.commonexception.BookSoldoutException
import com.tencent.calvaza.commonexception.ChapterDownloadException
import com.tencent.calvaza.commonwatcher.BookChapterGetWatcher
import com.tencent.calvaza.imgloader.diskcache.NetworkWriter
import com.tencent.calvaza.imgloader.diskcache.WRBookImageDiskCache
import com.tencent.calvaza.imgloader.glide.BookImageUrl
import com.tencent.calvaza.model.domain.Book
import com.tencent.calvaza.model.domain.Chapter
import com.tencent.calvaza.modelComponent.CalvaZaKotlinService
import com.tencent.calvaza.network.Networks
import com.tencent.calvaza.scheduler.WRSchedulers
import com.tencent.calvaza.serviceholder.ServiceHolder
import com.tencent.calvaza.storage.BookType
import com.tencent.calvaza.storage.ReaderStorages
import com.tencent.calvaza.util.UIUtil
import com.tencent.calvaza.util.WRLog
import java.io.File
import java.io.InputStream
import java.util.concurrent.TimeUnit
import moai.core.utilities.string.StringExtention
import moai.core.watcher.Watchers
import moai.rx.TransformerShareTo
import okhttp3.Request
import okhttp3.ResponseBody
import org.apache.commons.compress.archivers.ArchiveInputStream
import org.apache.commons.compress.archivers.ArchiveStreamFactory
import org.apache.commons.compress.archivers.tar.TarArchiveInputStream
import org.apache.commons.compress.archivers.zip.ZipArchiveInputStream
import retrofit2.HttpException
import retrofit2.Response
import retrofit2.RetryError
import rx.Observable
import rx.Subscriber

fun bookDownloadService(): BookDownloadService {
    return WRKotlinService.of(BookDownloadService::class.java)
}

/**
 * The Retrofit calls come from the delegated impl, so DownloadBook and DownloadChapter also
 * satisfy the same-named members of BookDownloadServiceInterface.
 */
class BookDownloadService(impl: BaseBookDownloadService): BaseBookDownloadService by impl, BookDownloadServiceInterface, CalvaZaKotlinService() {
    /**
     * Hooks reassignable inside the module. By default, release mode and the discount hook return
     * true, there is no image cache (so image saving is skipped), free reading returns true,
     * unzipBook and write2File do nothing, and the reading book id is empty.
     */
    companion object {
        internal var isMidasRelease: () -> Boolean = { true }
        internal var isBookHasMemberCardDiscount: (book: Book) -> Boolean = { true }
        internal var bookImageDiskCache: () -> WRBookImageDiskCache<BookImageUrl>? = { null }
        internal var canBookFreeReading: (Book) -> Boolean = { true}
        internal var unzipBook: (Pair<Response<ResponseBody>, ByteArray?>, ConvertConfig, BookType) -> Unit = { _, _, _ ->}
        internal var currentReadingBookId: () -> String = { "" }
        internal var write2File : (
                responseBody: Response<ResponseBody>, path: String, subscriber: Subscriber<in LoadingProgress>
        ) -> Unit = { _, _, _ ->  }
    }

    private val PDF_PREFFIX = "pdf_"

    /**
     * Runs requestStream for each subscriber and writes every response to disk according to book
     * type, completing that subscriber by hand. The inner chain is subscribed on its own, so its
     * errors have to be forwarded explicitly.
     */
    private fun downloadBook(downloadConfig: BookDownloadRequestInterface, conf: PreloadConf?, offline: Boolean): Observable<LoadingProgress> {
        return Observable.unsafeCreate{subscriber ->
            requestStream(downloadConfig, conf)
                    .doOnNext {
                        try {
                            // JSON books store nothing here; only an uploaded book that is not
                            // open in the reader is unzipped from the copy already on disk.
                            if (downloadConfig.bookType == BookType.JSON) {
                                if (ServiceHolder.bookHelper.isUploadedBook(downloadConfig.bookId) && currentReadingBookId() != downloadConfig.bookId) {
                                    unzipUploadBookResponse(ChapterResp(downloadConfig.bookId, downloadConfig.chapterUids).readDataFormDisk(), downloadConfig)
                                }
                                return@doOnNext
                            }
                            when (downloadConfig.bookType) {
                                // PDF hands the subscriber to write2File and does not complete it
                                // here.
                                BookType.PDF -> write2File(it, downloadConfig.bookId, subscriber)
                                BookType.EPUB -> {
                                    // Offline EPUB leaves the subscriber open until the image
                                    // preload finishes or fails.
                                    if (offline) {
                                        val chapterResp = ChapterResp(downloadConfig.bookId, downloadConfig.chapterUids)
                                        chapterResp.writeDataToDisk(it)
                                        // The body length is passed to the corruption check, or -1
                                        // when the response has no body.
                                        chapterResp.checkZipCorrupt(it.body()?.contentLength() ?: -1L)
                                        preloadEpubImageByTar(downloadConfig.bookId,
                                                ServiceHolder.chapterService().getChaptersByChapterUids(
                                                    downloadConfig.bookId, downloadConfig.chapterUids), subscriber)
                                    } else {
                                        // Online EPUB completes at once; download() starts the
                                        // image preload after completion, without a subscriber.
                                        val chapterResp = ChapterResp(downloadConfig.bookId, downloadConfig.chapterUids)
                                        chapterResp.writeDataToDisk(it)
                                        chapterResp.checkZipCorrupt(it.body()?.contentLength() ?: -1L)
                                        subscriber.onCompleted()
                                    }
                                }
                                else -> {
                                    val chapterResp = ChapterResp(downloadConfig.bookId, downloadConfig.chapterUids)
                                    chapterResp.writeDataToDisk(it)
                                    chapterResp.checkZipCorrupt(it.body()?.contentLength() ?: -1L)
                                    subscriber.onCompleted()
                                }
                            }
                            // For EPUB and the other non-JSON types this runs after onCompleted,
                            // unzipping an uploaded book not open in the reader from the freshly
                            // written copy.
                            if (ServiceHolder.bookHelper.isUploadedBook(downloadConfig.bookId) && currentReadingBookId() != downloadConfig.bookId) {
                                unzipUploadBookResponse(ChapterResp(downloadConfig.bookId, downloadConfig.chapterUids).readDataFormDisk(), downloadConfig)
                            }
                        } catch (e: Exception) {
                            // Write, corruption-check and unzip failures reach the subscriber as
                            // errors, which download() may retry.
                            subscriber.onError(e)
                        }
                    }
                    .onErrorResumeNext {
                        // Request errors are forwarded, then replaced by an empty stream so the
                        // detached subscribe() gets no unhandled error.
                        subscriber.onError(it)
                        Observable.empty<Response<ResponseBody>>()
                    }
                    .subscribe()
        }

    }

    /**
     * Calls block with the name and size of each file entry while the stream sits at that entry's
     * data, so block can read it from the same stream. The let yields Unit for any entry and null
     * only at the end, which stops the loop. Zip directories and non-file tar entries are skipped,
     * and other stream types are ignored.
     */
    private fun forEachFileEntry(stream: InputStream, block: (String, Long) -> Unit) {
        if (stream is ZipArchiveInputStream) {
            while ((stream.nextZipEntry)?.let {
                        if (!it.isDirectory) {
                            block(it.name, it.size)
                        }
                    } != null) {
            }
        } else if (stream is TarArchiveInputStream) {
            while ((stream.nextTarEntry)?.let {
                        if (it.isFile) {
                            block(it.name, it.size)
                        }
                    } != null) {
            }
        }
    }
    /**
     * interval(0, 0) with take(n) emits the indexes 0..n-1 without delay, and flatMap starts every
     * request at once, so responses finish in any order; the index travels with each response for
     * timing logs via startTimeCache. With no URLs, take(0) completes immediately and so does the
     * subscriber. One failed request errors the whole chain, which is reported to the subscriber
     * and then swallowed.
     */
    private fun preloadEpubImageByTar(bookId: String, chapters: List<Chapter>, subscriber: Subscriber<in LoadingProgress>?) {
        val urls = chapters.mapNotNull { it.tar }.filter { it.isNotEmpty() }
        val startTimeCache = mutableMapOf<Int, Long>()
        Observable.interval(0, 0, TimeUnit.SECONDS)
                .take(urls.size)
                .map { Pair(it, urls[it.toInt()]) }
                .flatMap {
                    startTimeCache[it.first.toInt()] = System.currentTimeMillis()
                    WRLog.log(Log.INFO, TAG, "start request image time: ${it.first} - ${startTimeCache[it.first.toInt()]}, image: ${it.second}")
                    Observable.zip(
                            Observable.just(it.first),
                            Networks.fireRequest(Request.Builder().url(it.second)),
                            { int, response -> Pair(int, response)})
                }
                .map {
                    val startTime = System.currentTimeMillis()
                    val interval = startTime - (startTimeCache[it.first.toInt()] ?: 0L)
                    WRLog.log(Log.INFO, TAG, "request image time: ${it.first} - $interval")

                    // A response without a body is skipped; the mapped value is not used.
                    val body = it.second.body() ?: return@map true
                    body.byteStream().use { stream ->
                        val archiveSize = saveEpubArchiveImageFile(bookId, stream)
                        WRLog.log(Log.INFO, TAG, "save image time: ${it.first} - ${System.currentTimeMillis() - startTime}, archiveSize: $archiveSize")
                    }
                }
                .doOnCompleted { subscriber?.onCompleted() }
                .doOnError { e -> subscriber?.onError(e) }
                .onErrorResumeNext(Observable.empty())
                .subscribeOn(WRSchedulers.background())
                .onErrorResumeNext { _ -> Observable.empty<Any>() }
                .subscribe()
    }

    /**
     * Maps a chapter download failure to the exception the caller acts on; each path returns a new
     * object rather than the original throwable.
     */
    private fun processDownloadChapterError(bookId: String, chapterUid: Int, throwable: Throwable): Throwable {
        // HTTP 402 becomes NeedPayException, with resetPay set only for error codes -2223 and
        // -2112.
        if (throwable is HttpException && throwable.code() == 402) {
            JSON.parseObject(throwable.jsonInfo)
            return NeedPayException(bookId, chapterUid, throwable).apply {
                resetPay = throwable.errorCode == -2223 || throwable.errorCode == -2112
            }
        } else if (throwable is HttpException && throwable.code() == 499) {
            // HTTP 499 is split by server error code, and codes not listed are wrapped in
            // RuntimeException.
            return when (throwable.errorCode) {
                -2030 -> BookSoldoutException(throwable) // 当前书籍已下架
                -2063 -> {
                    // The bookVersion from the error info is kept only when it is neither blank
                    // nor "0"; otherwise the exception's bookVersion stays empty.
                    val bookVersion = Networks.getErrorInfoInInfoKey(throwable, "bookVersion", String::class.java) as String?
                    BookVersionUpdateException().apply {
                        if (!StringExtention.isBlank(bookVersion) && bookVersion != "0") {
                            this.bookVersion = bookVersion!!
                        }
                    }
                }
                else -> RuntimeException(throwable)
            }
        } else if (throwable is HttpException && throwable.response() != null && throwable.response().code() == -2063) {
            return BookVersionUpdateException()
        } else if (throwable is RetryError &&
                throwable.cause is HttpException && ((throwable.cause as HttpException)).response().code() == 401) {
            // 微信 refresh token 过期
            if (AccountManager.getInstance().currentLoginAccount!!.refreshTokenExpired) {
                // Reached only when the current account's refresh token has expired; otherwise the
                // 401 falls through to the generic wrap below. With no logged-in account, the !!
                // above throws.
                return WxExpiredAutoBuyFailedException(throwable)
            }
        } else if (throwable is ChapterDownloadException) {
            return RuntimeException(throwable)
        }
        return RuntimeException(throwable)
    }

    /**
     * A non-empty chapters string downloads those chapters; otherwise PDF uses DownloadPdf and
     * every other type downloads the whole book.
     */
    private fun requestStream(downloadConfig: BookDownloadRequestInterface, preloadConf: PreloadConf?): Observable<Response<ResponseBody>> {
        val pf = "wechat_wx-2001-android-100-calvaza"
        val preview = if (downloadConfig.isPreview) 1 else 0
        val offline = if (downloadConfig.isOffline) 1 else 0
        return if (!downloadConfig.chapters.isNullOrEmpty()) { // download chapters
            // For EPUB, chapter 0 is also requested when its file is missing at the storage path,
            // so "3-5" becomes "0,3-5"; the change is written back onto the request object.
            if (downloadConfig.bookType === BookType.EPUB) { // 需要逻辑上遵循<b>chapters字段可以加0</b>
                val path = PathStorage.getStoragePath(downloadConfig.bookId, 0)
                val file = File(path)
                if (!file.exists()) {
                    WRLog.log(Log.DEBUG, TAG, "download chapter " + downloadConfig.chapters + " 0 not exist");
                    downloadConfig.chapters = "0," + downloadConfig.chapters
                }
            }
            // bookVersion is the stored book's version, or 0 when the book is not in the database.
            // stopAutoPayWhenBNE is 0 for preload and 1 otherwise, and the preload parameter
            // carries preloadStyle, or 0 without a conf.
            DownloadChapter(
                    downloadConfig.bookId, downloadConfig.chapters!!,
                    pf, "pfKey", "1",
                    ServiceHolder.bookService().getBookInfoFromDB(downloadConfig.bookId)?.let { it.version } ?: 0,
                    when (downloadConfig.bookType) {
                        BookType.TXT -> "txt"
                        BookType.EPUB -> "epub"
                        else -> ""
                    },
                        downloadConfig.quoteReviewerVid ?: "",
                    if (isMidasRelease()) 1 else 0,
                    if(downloadConfig.isPreload) 0 else 1,
                    preloadConf?.preloadStyle ?: 0,
                        preview,
                        offline
            )
        } else if (downloadConfig.bookType === BookType.PDF) {
            DownloadPdf(PDF_PREFFIX + downloadConfig.bookId)
        } else DownloadBook(downloadConfig.bookId)/*whole book*/
    }

    /**
     * ArchiveStreamFactory detects zip or tar from the leading bytes, which needs a stream that
     * supports mark, hence buffered(); unrecognised data throws. Each entry is cached under a
     * fixed URL prefix plus its name after the last '/', reusing one 8 KB buffer, and the summed
     * entry sizes are returned for logging.
     */
    private fun saveEpubArchiveImageFile(bookId: String, inputStream: InputStream): Long {
        val outBuf = ByteArray(8192)
        val archiveSize = {
            var size = 0L
            ArchiveStreamFactory().createArchiveInputStream<ArchiveInputStream<*>>(inputStream.buffered()).use { stream ->
                forEachFileEntry(stream) { name, entrySize ->
                    val bookImgUrl = "https://res.bookapp.example/wrepub/" + name.substringAfterLast('/')
                    val url = BookImageUrl(bookImgUrl, bookId, Options())
                    size += entrySize
                    saveEpubImageFile(url, stream, outBuf)
                }
            }
            size
        }()
        return archiveSize
    }

    /**
     * Writes only when a cache is configured and the URL is not yet cached. A skipped entry's
     * bytes stay unread, and the archive stream skips past them when it moves to the next entry.
     */
    internal fun saveEpubImageFile(bookImageUrl: BookImageUrl, inputStream: InputStream, outBuf: ByteArray) {
        bookImageDiskCache()?.apply {
            if (get(bookImageUrl) == null) {
                put(bookImageUrl, NetworkWriter(inputStream, outBuf))
            }
        }
    }

    /**
     * Passes the disk copy to the unzipBook hook, together with the request's bookId and chapter
     * uids.
     */
    private fun unzipUploadBookResponse(pair: Pair<Response<ResponseBody>, ByteArray?>, downloadConfig: BookDownloadRequestInterface) {
        val config = ConvertConfig(downloadConfig.bookId).apply { chapterUids = downloadConfig.chapterUids }
        unzipBook(pair, config, downloadConfig.bookType)
    }

    /**
     * Needs at least one chapter uid; the first is used for the final progress report.
     */
    override fun download(downloadConfig: BookDownloadRequestInterface, conf: PreloadConf?, isOffline:Boolean):Observable<LoadingProgress> {
        val chapterUid = downloadConfig.chapterUids[0]

        // Each retry under RetryExceptionWithZipCore(50) resubscribes to downloadBook, rerunning
        // requestStream and the disk writes. The result is shared under bookId-chapters, taken
        // from the chapters string as it is when download is called, before requestStream may add
        // chapter 0.
        return downloadBook(downloadConfig, conf, isOffline)
                .retryWhen(RetryExceptionWithZipCore(50))
                .doOnCompleted {
                    // Reports the first chapter as fully downloaded, then starts a detached image
                    // preload for online EPUB only; offline EPUB has already preloaded inside
                    // downloadBook.
                    Watchers.of(LoadingWatcher::class.java).chapterProgress(LoadingProgress(Loading.DOWNLOAD_CHAPTER, downloadConfig.bookId, chapterUid).update(1f))
                    if (downloadConfig.bookType == BookType.EPUB && !isOffline) {
                        preloadEpubImageByTar(downloadConfig.bookId,
                                ServiceHolder.chapterService().getChaptersByChapterUids(
                                        downloadConfig.bookId, downloadConfig.chapterUids), null)
                    }
                }
                .compose(TransformerShareTo<LoadingProgress>(downloadConfig.bookId + "-" + downloadConfig.chapters))
    }

    override fun downloadChapter(book: Book, chapterUid: Int, quoteReviewerVid: String, preview: Boolean): Observable<LoadingProgress> {
        val bookId = book.bookId

        val request = BookDownloadRequest(bookId, mutableListOf(chapterUid), quoteReviewerVid, isPreload = false, bookType = ReaderStorages.type(book.format)).apply {
            this.isPreview = preview
        }

        return download(request, null)
                .onErrorResumeNext { throwable: Throwable ->
                    var throwable = throwable
                    throwable = processDownloadChapterError(bookId, chapterUid, throwable)



                    // For an auto-buy book, a NeedPayException is checked against the balance. The
                    // price (0 if the chapter is not stored), discounted when the hook allows,
                    // must not exceed the balance, or balance minus gift balance for only-charge
                    // books. With balance 50, gift 20 and price 40, 40 > 30, so there is no sync.
                    val isThrowableNeedPay = if (ServiceHolder.bookHelper.isAutoBuy(book) && throwable is NeedPayException) {
                        val chapter = ServiceHolder.chapterService().getChapter(bookId, chapterUid)
                        val price = if (chapter != null) chapter.price else 0f
                        val discountPrice = if (isBookHasMemberCardDiscount(book)) UIUtil.priceDiscount(price, book.mcardDiscount).toDouble() else price.toDouble()
                        discountPrice <= if (book.isOnlyChargeBook) AccountManager.getInstance().balance - AccountManager.getInstance().giftBalance
                        else AccountManager.getInstance().balance
                    } else false
                    // When the chapter is affordable, the balance is synced first with its errors
                    // ignored; both branches still end by emitting the mapped error.
                    if (isThrowableNeedPay) {
                        ServiceHolder.payService().syncAccountBalance()
                                .onErrorResumeNext { _ -> Observable.just(0.0) }
                                .flatMap { Observable.error<LoadingProgress>(throwable) }
                    } else Observable.error<LoadingProgress>(throwable)
                }
                .doOnCompleted {
                    // A paid-state refresh follows only for non-quote reads of a chapter that
                    // bookHelper says costs money, with free reading off and the book not sold
                    // out. A chapter not stored locally counts as no refresh.
                    val needUpdateChapterPaid = quoteReviewerVid.isNullOrBlank()
                            && ServiceHolder.chapterService().getChapter(book.bookId, chapterUid)?.let { chapter ->
                        ServiceHolder.bookHelper.isChapterCostMoney(book, chapter.chapterIdx, chapter.price, chapter.paid)
                    } ?: false
                    val freeReading = canBookFreeReading(book)
                    if (needUpdateChapterPaid && !freeReading && !book.isSoldOut) {
                        WRLog.log(Log.DEBUG, TAG, "loadChapter updateChapterPaid:$chapterUid")
                        // Int.MIN_VALUE and -1 get no watcher calls; the second call passes
                        // whether the member card is not valid.
                        if (chapterUid != Int.MIN_VALUE && chapterUid != -1) {
                            Watchers.of(BookChapterGetWatcher::class.java).onChapterGet(bookId, intArrayOf(chapterUid))
                            Watchers.of(BookChapterGetWatcher::class.java).onSyncReaderStatueInReader(bookId, !memberCardValid(AccountManager.getInstance().getMemberCardSummary()), false)
                        }
                    }
                }
    }

    /**
     * Downloads without offline mode, retries or a preload conf, shared by bookId alone. The PDF
     * endpoint is used only when chapters is empty and the type is PDF.
     */
    override fun downloadPdf(downloadConfig: BookDownloadRequestInterface): Observable<LoadingProgress> {
        return downloadBook(downloadConfig, null, false)
                .doOnCompleted {
                }
                .compose(moai.rx.TransformerShareTo<LoadingProgress>(downloadConfig.bookId))
    }

}
