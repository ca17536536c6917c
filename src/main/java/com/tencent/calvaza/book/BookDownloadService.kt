/*
 * Downloads book or chapter content, writes it to local storage, and can also cache the images
 * packed in per-chapter tar archives. download and downloadChapter are the public entry points.
 * Both build on downloadBook, which subscribes to requestStream, hands the response to a writer
 * chosen by book type, and then ends the caller's subscriber with completion or an error.
 * downloadChapter adds performance timing, maps failures through processDownloadChapterError and
 * updates the chapter's paid state afterwards. The two tar preloaders stream archive entries
 * straight into the comic or EPUB image disk caches, skipping any image that is already stored.
 */
package com.tencent.calvaza.book

import android.util.Log
import com.alibaba.fastjson.JSON
import com.google.common.collect.Lists
import com.google.common.io.Closeables
import com.tencent.moai.diamond.network.NetworkLoader
import com.tencent.calvaza.account.AccountManager
import com.tencent.calvaza.book.exception.BookSoldoutException
import com.tencent.calvaza.book.exception.BookVersionUpdateException
import com.tencent.calvaza.book.exception.ChapterDownloadException
import com.tencent.calvaza.book.exception.NeedPayException
import com.tencent.calvaza.book.exception.WxExpiredAutoBuyFailedException
import com.tencent.calvaza.book.preload.PreloadConf
import com.tencent.calvaza.book.storage.BookImageDiskCache
import com.tencent.calvaza.book.storage.BookImageUrl
import com.tencent.calvaza.book.watcher.BookChapterGetWatcher
import com.tencent.calvaza.book.watcher.LoadingProgress
import com.tencent.calvaza.bookdownloadservice.watcher.LoadingWatcher
import com.tencent.calvaza.comic.domain.ComicChapterData
import com.tencent.calvaza.comic.domain.ComicChapterList
import com.tencent.calvaza.comic.domain.ComicService
import com.tencent.calvaza.comic.storage.ComicDiskCache
import com.tencent.calvaza.comic.storage.ComicPageUrl
import com.tencent.calvaza.model.domain.Book
import com.tencent.calvaza.model.domain.Chapter
import com.tencent.calvaza.modelComponent.CalvaZaKotlinService
import com.tencent.calvaza.network.Networks
import com.tencent.calvaza.network.WRKotlinService
import com.tencent.calvaza.pay.fragment.MemberShipPresenter
import com.tencent.calvaza.pay.model.MidasPayConfig
import com.tencent.calvaza.reader.Reader
import com.tencent.calvaza.reader.storage.ChapterResp
import com.tencent.calvaza.reader.storage.PathStorage
import com.tencent.calvaza.reader.storage.ReaderStorage
import com.tencent.calvaza.scheduler.WRSchedulers
import com.tencent.calvaza.util.WRLog
import com.tencent.calvaza.util.log.osslog.OsslogCollect
import com.tencent.calvaza.util.log.osslog.OsslogDefine
import java.io.File
import java.io.InputStream
import java.util.concurrent.TimeUnit
import moai.core.utilities.string.StringExtention
import moai.core.watcher.Watchers
import moai.io.Caches
import moai.rx.TransformerShareTo
import okhttp3.Request
import okhttp3.Response
import okhttp3.ResponseBody
import org.apache.commons.compress.archivers.tar.TarArchiveEntry
import org.apache.commons.compress.archivers.tar.TarArchiveInputStream
import retrofit2.HttpException
import retrofit2.RetryError
import rx.Observable
import rx.Subscriber
import rx.functions.Func2

/**
 * Members of BaseBookDownloadService that are not overridden here are forwarded to impl by Kotlin
 * delegation.
 */
class BookDownloadService(
    impl: BaseBookDownloadService
) : CalvaZaKotlinService(), BaseBookDownloadService by impl {

    /**
     * Completes once the content is stored. The watcher is then told that the first chapter
     * reached progress 1, and for online EPUB books the chapter images are cached in the
     * background without delaying completion.
     */
    fun download(downloadConfig: BookDownloadRequest, conf: PreloadConf?, isOffline: Boolean = false): Observable<LoadingProgress> {
        // Only the first uid is reported to the watcher, so chapterUids must not be empty or this
        // throws.
        val chapterUid: Int = downloadConfig.chapterUids[0]
        // The share key is bookId and chapters joined by a dash, so "b1" and "3,4" give "b1-3,4".
        // It is built when download is called, before requestStream may prepend chapter 0.
        return downloadBook(downloadConfig, conf, isOffline).doOnCompleted {
            (Watchers.of(LoadingWatcher::class.java) as LoadingWatcher).chapterProgress(
                    // The watcher takes the chapter package's progress type.
                    com.tencent.calvaza.chapter.domain.LoadingProgress(com.tencent.calvaza.chapter.domain.Loading.DOWNLOAD_CHAPTER, downloadConfig.bookId, chapterUid).update(1f)
            )
            if (downloadConfig.bookType == ReaderStorage.BookType.EPUB && !isOffline) {
                // No subscriber is passed, so image download failures are swallowed and cannot
                // fail this download.
                preloadEpubImageByTar(downloadConfig.bookId, WRKotlinService.Companion.of(ChapterService::class.java).getChaptersByChapterUids(downloadConfig.bookId, downloadConfig.chapterUids), null)
            }
        }.compose(TransformerShareTo(downloadConfig.bookId + "-" + downloadConfig.chapters))
    }

    /**
     * In the paths shown it emits no progress items; it only completes or errors, and when
     * completion happens depends on the book type.
     */
    private fun downloadBook(request: BookDownloadRequest,
                             conf: PreloadConf?,
                             offline: Boolean): Observable<LoadingProgress> {
        // The inner requestStream subscription starts inside the create callback, so each
        // subscriber to this Observable issues its own request.
        return Observable.unsafeCreate { subscriber ->
            requestStream(request, conf).doOnNext { response ->
                try {
                    if (request.bookType == ReaderStorage.BookType.JSON) {
                        // JSON books are parsed in memory and written chapter by chapter, and
                        // untarJSON finishes the subscriber itself.
                        untarJSON(request, response, subscriber)
                    } else if (request.bookType == ReaderStorage.BookType.EPUB && offline) {
                        // For offline EPUB the chapter data is written first. Completion is then
                        // left to preloadEpubImageByTar, which completes or fails subscriber once
                        // the tar images are handled.
                        val resp:ChapterResp = ChapterResp(request.bookId, request.chapterUids.toMutableList())
                        resp.writeDataToDisk(response)
                        //下载完成拿到章的tar，再缓存图片
                        preloadEpubImageByTar(request.bookId, WRKotlinService.Companion.of(ChapterService::class.java).getChaptersByChapterUids(request.bookId, request.chapterUids), subscriber)
                    } else {
                        // All other types, online EPUB included, only write the response to disk
                        // and complete right away.
                        val resp:ChapterResp = ChapterResp(request.bookId, request.chapterUids.toMutableList())
                        resp.writeDataToDisk(response)
                        subscriber.onCompleted()
                    }
                } catch (e: Exception) {
                    // A write failure is reported to the subscriber instead of propagating into
                    // the request stream.
                    subscriber.onError(e)
                }
            }.onErrorResumeNext { throwable ->
                subscriber.onError(throwable)
                // Request errors are forwarded to subscriber just above and then swallowed here,
                // so the inner subscription ends quietly.
                Observable.empty()
            }.subscribe()
        }

    }

    /**
     * Turns a raw download failure into a domain exception for callers and logs a trace tag for
     * each case. Anything not matched below falls through to a logged RuntimeException wrapper.
     */
    private fun processDownloadChapterError(bookId: String, chapterUid: Int, throwable: Throwable): Throwable {
        // HTTP 402 means payment is required. resetPay is set only for the two listed server error
        // codes.
        if (throwable is HttpException && throwable.code() == 402) {
            OsslogCollect.logErrorTrace("CD_NeedPay")
            val exception = NeedPayException(bookId, chapterUid, throwable)
            exception.resetPay = throwable.errorCode == -2223 ||
                    throwable.errorCode == -2112
            return exception
        } else if (throwable is HttpException && throwable.code() == 499) {
            // For HTTP 499 the server's errorCode picks the exception, and unknown codes are
            // wrapped as RuntimeException.
            when (throwable.errorCode) {
                -2030 -> { // 499 书已下架
                    OsslogCollect.logErrorTrace("CD_NoBook", throwable)
                    return BookSoldoutException(throwable)
                }
                -2063 -> { // 499 书版本过期
                    // The bookVersion field is read via Networks.getErrorInfo. It is copied onto
                    // the exception only when it is non-blank and not "0"; otherwise the exception
                    // carries no version.
                    val errorInfo = Networks.getErrorInfo(throwable, "bookVersion", String::class.java) as String
                    OsslogCollect.logErrorTrace("CD_BookVersionChanged", throwable)
                    val cause = BookVersionUpdateException()
                    if (!StringExtention.isBlank(errorInfo) && errorInfo != "0") {
                        cause.bookVersion = errorInfo
                        return cause
                    }
                    return cause
                }
                else -> {
                    OsslogCollect.logErrorTrace("CD_NotDefine", throwable)
                    return RuntimeException(throwable)
                }
            }
        } else if (throwable is HttpException && throwable.response() != null && throwable
                .response().code() == -2063) {
            OsslogCollect.logErrorTrace("CD_BookVersionChanged", throwable)
            return BookVersionUpdateException()
        } else if (throwable is RetryError && throwable.cause is HttpException) {
            if ((throwable.cause as HttpException).response().code() == 401) {
                if (AccountManager.getInstance().currentLoginAccount!!.refreshTokenExpired) {
                    return WxExpiredAutoBuyFailedException(throwable)
                }
            }
        } else if (throwable is ChapterDownloadException) {
            // Logs the failure against this single chapter before wrapping it.
            throwable.logException(bookId, Lists.newArrayList(chapterUid))
            return RuntimeException(throwable)
        }
        OsslogCollect.logErrorTrace("CD_NotDefine", throwable)
        return RuntimeException(throwable)
    }

    /**
     * Builds the network call: a chapter request when chapters is set, otherwise a whole-book
     * request. Boolean flags are sent as 1 or 0.
     */
    internal fun requestStream(request: BookDownloadRequest, conf: PreloadConf?): Observable<retrofit2.Response<ResponseBody>> {
        val preview = if(request.isPreview) 1 else 0
        val offline = if(request.isOffline) 1 else 0
        return if (request.chapters != null) {
            // 本地没有第 0 章时一并下载
            if (request.bookType == ReaderStorage.BookType.EPUB &&
                    !File(PathStorage.getStoragePath(request.bookId, 0)).exists()) {
                // For EPUB, chapter 0 is fetched along with the requested chapters when its file
                // is missing locally, so "5,6" becomes "0,5,6". This mutates request, so later
                // uses of it see the changed list.
                WRLog.log(Log.DEBUG, TAG, "download chapter ${request.chapters} 0 not exist")
                request.chapters = "0," + request.chapters
            }
            // The book version comes from the local DB record, or 0 if the book isn't stored. The
            // format is "txt" or "epub" by book type. The preload flag is inverted, so a preload
            // request sends 0 and a normal one sends 1. preloadStyle defaults to 0 when there is
            // no conf.
            DownloadChapter(request.bookId, request.chapters?:"",
                    "wechat_wx-2001-android-100-calvaza", "pfKey",
                    "1",
                     WRKotlinService.Companion.of(BookService::class.java).getBookInfoFromDB(request.bookId)?.version ?: 0,
                    when (request.bookType) {
                        ReaderStorage.BookType.TXT -> "txt"
                        ReaderStorage.BookType.EPUB -> "epub"
                        else -> ""
                    }, request.quoteReviewerVid?:"",
                    if(MidasPayConfig.isMidasRelease()) 1 else 0, if(request.isPreload) 0 else 1,
                    conf?.preloadStyle?:0, preview, offline)
        } else {
            DownloadBook(request.bookId)
        }
    }

    /**
     * Reads the whole body into a string and parses it as a comic chapter list. Each chapter is
     * then re-serialized to JSON bytes, which Reader.json stores under that chapter's uid, with
     * the byte count as the length.
     */
    fun untarJSON(request: BookDownloadRequest, response: retrofit2.Response<ResponseBody>, subscriber: Subscriber<in LoadingProgress>) {
        val startTime: Long = System.currentTimeMillis()
        val bookId: String = request.bookId
        var stream: InputStream? = null
        try {
            // A null body throws here and, like parse errors, is passed to subscriber.onError. The
            // stream is closed in finally either way.
            stream = response.body()!!.byteStream()
            val chapterList: ComicChapterList = JSON.parseObject(Caches.toString(stream), ComicChapterList::
            class.java)
            chapterList.chapters.forEach {
                val data: ByteArray = JSON.toJSONString(it).toByteArray()
                data.inputStream().use { inputStream ->
                    Reader.json(bookId, it.chapterUid, inputStream, data.size.toLong())
                }
                WRLog.log(Log.DEBUG, TAG, "parse comic chapter ${it.title}" +
                        " +${System.currentTimeMillis() - startTime}ms")
            }
            WRLog.log(Log.DEBUG, TAG, "untar comic end +${System.currentTimeMillis() - startTime}ms")
            // Completion is sent only after every chapter has been stored.
            subscriber.onCompleted()
        } catch (e: Exception) {
            subscriber.onError(e)
        } finally {
            Closeables.closeQuietly(stream)
        }
    }

    /**
     * Downloads one chapter, times the network load under a key taken from the request hash, and
     * maps failures to domain exceptions.
     */
    fun downloadChapter(book: Book, chapterUid: Int, quoteReviewerVid: String, preview: Boolean): Observable<LoadingProgress> {
        val bookId: String = book.bookId
        val request = BookDownloadRequest(bookId, mutableListOf(chapterUid), quoteReviewerVid,
                false, BookHelper.`typeof`(book.format))
        // The hash is taken before isPreview is set.
        val requestHash = request.hashCode().toString()
        request.isPreview = preview
        return download(request, null).doOnSubscribe {
            OsslogCollect.logPreformanceBegin(OsslogDefine.Perf.ChapterLoadTimeNetwork, requestHash)
        }.onErrorResumeNext { t -> OsslogCollect.logPerformanceClear(OsslogDefine.
                Perf.ChapterLoadTimeNetwork, requestHash)
            // On failure the timing entry is cleared rather than ended, so only successful loads
            // are recorded.
            Observable.error(processDownloadChapterError(bookId, chapterUid, t))
        }.doOnCompleted {
            OsslogCollect.logPreformanceEnd(OsslogDefine.Perf.ChapterLoadTimeNetwork, requestHash)

            // After a successful load of a paid chapter, the watchers are told the chapter was
            // obtained, the member card is synced and the chapter is marked paid. This needs no
            // quoteReviewerVid, a chapter known locally, a chapter that costs money, and a book
            // that isn't free to read.
            val chapterService = WRKotlinService.Companion.of(ChapterService::class.java)
            val chapter: Chapter? = chapterService.getChapter(bookId, chapterUid)
            val needCheckBalance = quoteReviewerVid.isBlank() && chapter != null && BookHelper.
                    isChapterCostMoney(book, chapter.chapterIdx, chapter.price, chapter.paid)
            val canFreeReading = MemberShipPresenter.canBookFreeReading(book)
            if (needCheckBalance && !canFreeReading) {
                val message = "loadChapter updateChapterPaid:$chapterUid"
                WRLog.log(Log.DEBUG, TAG, message)
                // Int.MIN_VALUE and -1 are skipped as chapter uids.
                if (chapterUid != Int.MIN_VALUE && chapterUid != -1) {
                    val bookChapterGetWatcher =
                            Watchers.of(BookChapterGetWatcher::class.java) as BookChapterGetWatcher
                    bookChapterGetWatcher.onChapterGet(book.bookId, intArrayOf(chapterUid))
                    val bookChapterGetWatcher2 = Watchers.of(BookChapterGetWatcher::class.java) as BookChapterGetWatcher
                    bookChapterGetWatcher2.onSyncMemberCardInReader(book.bookId)
                    WRKotlinService.Companion.of(ChapterService::class.java).updateChapterPaid(chapter)
                }
            }
        }

    }

    /**
     * Caches a comic chapter's page images from its tar archive. It emits true only when the
     * number of matched entries reaches the page count, so 10 pages with 9 matched entries gives
     * false. Without a tar URL it emits false at once.
     */
    fun preloadComicImageByTar(bookId: String, chapter: Chapter): Observable<Boolean> {
        val chapterUid = chapter.chapterUid
        val tarUrl = chapter.tar
        if (tarUrl.isNullOrEmpty()) return Observable.just(false)
        // The page list and the tar response are fetched together through zip, which waits for
        // both.
        val chapterObv = WRKotlinService.Companion.of(ComicService::class.java)
                .getComicPreloadImages(bookId, chapterUid)
        val tarReqObv = Networks.fireRequest(Request.Builder().url(tarUrl))
        return Observable.zip(chapterObv, tarReqObv, Func2{ detailChapter: ComicChapterData,
                                                            tarResponse: Response ->
            val nameMap = detailChapter.pages
                    .map { it.pageNumber to ComicPageUrl(it.url, bookId, chapterUid)}
                    .toMap(hashMapOf())
            Pair(nameMap, tarResponse)
        }).observeOn(WRSchedulers.background()).map {
            // A null body yields false.
            val body: ResponseBody = it.second.body() ?: return@map false
            val tarInput = TarArchiveInputStream(body.byteStream())
            var entry: TarArchiveEntry? = tarInput.nextTarEntry
            // One 8 KB buffer is reused for every image copy.
            val temp = ByteArray(1024 * 8)
            var diskCount = 0
            while (entry != null) {
                //file
                if (!entry.isFile) {
                    entry = tarInput.nextTarEntry
                    continue
                }
                // The page number is the entry's file name up to the first dot, so "dir/12.jpg"
                // gives 12. Names that aren't numbers find no page and are skipped.
                val url = it.first[entry!!.name.split("/").last().split(".").first()
                        .toIntOrNull()]
                if (url != null) {
                    saveComicImageFile(url, tarInput, temp)
                    // Counts matched entries even when the image was already cached and not
                    // rewritten.
                    diskCount++
                }
                // Moving to the next entry skips any bytes of the current entry that were not
                // read.
                entry = tarInput.nextTarEntry
            }
            tarInput.close()
            WRLog.log(Log.DEBUG, TAG, "preloadComicImageByTar:$diskCount,expect:${it.first.size}")
            diskCount >= it.first.size
        }
    }

    /**
     * Writes the image from the current tar entry only when the URL is not already cached. The
     * writer reads from imageInput, using temp as its buffer.
     */
    private fun saveComicImageFile(url: ComicPageUrl, imageInput: InputStream, temp: ByteArray) {
        val comicImageDisk = ComicDiskCache.getInstance()
        if (comicImageDisk.get(url) == null) {
            comicImageDisk.put(url, NetworkLoader.NetworkWriter(imageInput, temp))
        }
    }

    /**
     * Same check-then-write as saveComicImageFile, but against the EPUB image cache.
     */
    private fun saveEpubImageFile(url: BookImageUrl, imageInput: InputStream, temp: ByteArray) {
        val epubImageDisk = BookImageDiskCache.getInstance()
        if (epubImageDisk.get(url) == null) {
            epubImageDisk.put(url, NetworkLoader.NetworkWriter(imageInput, temp))
        }
    }

    /**
     * Caches the images in every tar of the given chapters, starting one request per second.
     * Chapters without a tar are skipped, and if none has a tar, subscriber completes at once.
     * Errors go to subscriber, if there is one, and are then swallowed. The chain runs on the
     * background scheduler and returns nothing.
     */
    private fun preloadEpubImageByTar(bookId: String, chapters: List<Chapter>, subscriber: Subscriber<in LoadingProgress>?) {
        val tarList = chapters.filter { !it.tar.isNullOrEmpty() }
        val tarUrl = tarList.map { it.tar }
        Observable.interval(0, 1, TimeUnit.SECONDS).take(tarUrl.size).map { tarUrl[it.toInt()] }
                .flatMap { Networks.fireRequest(Request.Builder().url(it)) }
                .map {
                    val responseBody = it.body()
                    responseBody?: return@map true
                    val tarInput = TarArchiveInputStream(responseBody.byteStream())
                    var entry: TarArchiveEntry? = tarInput.nextTarEntry
                    val temp = ByteArray(1024 * 8)
                    while (entry != null) {
                        //file
                        if (!entry.isFile) {
                            entry = tarInput.nextTarEntry
                            continue
                        }
                        // Each file is cached under a fixed image URL prefix plus the entry's last
                        // path segment, tied to bookId.
                        val url = BookImageUrl("https://res.calvaza.qq.com/wrepub/" +
                                entry!!.name.split("/").last(), bookId)
                        saveEpubImageFile(url, tarInput, temp)
                        entry = tarInput.nextTarEntry
                    }
                    tarInput.close()
                }.doOnCompleted {
                    subscriber?.onCompleted()
                }.doOnError {
                    subscriber?.onError(it)
                }.subscribeOn(WRSchedulers.background())
                .onErrorResumeNext { Observable.empty<Any>() }
                .subscribe()
    }
}
