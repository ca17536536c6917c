/*
 * Keeps a local store of official-account articles in step with the server and links them to a
 * "mpbook" shelf entry and to cached article or video covers. Articles come in two ways: regexes
 * pull the title, thumbnail and account name out of raw page content, and the mplist list calls
 * feed the synced data into the writable database. Deletion goes through the remote read call
 * first and drops the local row only after it reports success. Cover lookups are saved, then read
 * back from a key-value record and shared per book id, and the review ids they carry are cached
 * for lookup by book id.
 */
package com.tencent.calvaza.officialarticle.model

import android.util.Pair

import com.tencent.calvaza.account.AccountManager
import com.tencent.calvaza.book.BookService
import com.tencent.calvaza.bookshelf.model.ShelfService
import com.tencent.calvaza.bookshelf.model.ShelfWatcher
import com.tencent.calvaza.kvDomain.generate.KVMPCover
import com.tencent.calvaza.listinfo.ListInfoService
import com.tencent.calvaza.model.customize.MPInfo
import com.tencent.calvaza.model.domain.Book
import com.tencent.calvaza.model.domain.MPCover
import com.tencent.calvaza.model.domain.OfficialArticle
import com.tencent.calvaza.model.domain.ShelfItem
import com.tencent.calvaza.modelComponent.CalvaZaKotlinService
import com.tencent.calvaza.modulecontext.ModuleContext
import com.tencent.calvaza.network.WRKotlinService

import com.google.common.cache.Cache
import com.google.common.cache.CacheBuilder

import java.util.Date
import java.util.concurrent.Callable
import java.util.concurrent.TimeUnit
import java.util.regex.Pattern

import moai.core.watcher.Watchers
import moai.rx.TransformerShareTo

import rx.Observable

class
OfficialArticleService(private val impl: BaseOfficialArticleService) : CalvaZaKotlinService(), BaseOfficialArticleService by impl {
    // Each pattern captures the quoted text after a fixed prefix, and the lazy group stops at the
    // first closing quote.
    private val titlePattern = Pattern.compile("msg_title = \"(.*?)\"")
    private val accountPattern = Pattern.compile("nickname = \"(.*?)\"")
    private val thumbUrlPattern = Pattern.compile("msg_cdn_url = \"(.*?)\"")

    // Every local query and update on articles goes through this helper, which is built on the
    // inherited sqliteHelper.
    private val officialArticleSqliteHelper = OfficialArticleSqliteHelper(sqliteHelper)

    // Shares one upstream per book id under the "cached_mpCoverData" group. invalidateImmediately
    // calls the parent invalidation directly, so it skips the delayed override below.
    class TransformDelayTenShareTo(private val key: String) : TransformerShareTo<MPCover?>("cached_mpCoverData", key) {
        fun invalidateImmediately() {
            super.invalidateKey(this.key)
        }

        // Invalidation is postponed by ten minutes so the shared result stays cached meanwhile
        override fun invalidateKey(key: Any) {
            // The invalidation runs only when the delayed subscription fires, and whatever it
            // returns is discarded.
            Observable.fromCallable { super.invalidateKey(key) }
                    .delaySubscription(10, TimeUnit.MINUTES)
                    .subscribe()
        }
    }

    companion object {
        /**
         * Maps a book id to a review id and holds at most 5000 entries. getMpOrVideoCover fills it
         * and getMPReviewIdByBookId reads it.
         */
        val MPCoverReviewId: Cache<String, String> = CacheBuilder.newBuilder()
                .maximumSize(5000L)
                .build()
    }

    // Returns group 1 of the first match only, or "" when nothing matches. For example, content
    // holding nickname = "Foo" gives Foo for accountPattern.
    private fun getAttributeFromContent(pattern: Pattern, content: String): String {
        val matcher = pattern.matcher(content)
        return if (matcher.find()) matcher.group(1) else ""
    }

    fun saveOfficialArticle(url: String, content: String): OfficialArticle? {
        val title = getAttributeFromContent(titlePattern, content)
        val thumbUrl = getAttributeFromContent(thumbUrlPattern, content)
        val account = getAttributeFromContent(accountPattern, content)

        // All three fields must be present. If any is missing, nothing is written and the caller
        // gets null.
        if (title.isNotEmpty() && thumbUrl.isNotEmpty() && account.isNotEmpty()) {
            return officialArticleSqliteHelper.saveOfficialArticle(url, title, thumbUrl, account)
        }
        return null
    }

    fun getOfficialArticle(url: String) = officialArticleSqliteHelper.getOfficialArticleByUrl(url)

    fun loadOfficialArticleList(): Observable<Boolean> {
        // The list is requested with the stored sync key for this list id, so the response is
        // applied on top of what is already stored.
        return this.mplist(WRKotlinService.of<ListInfoService>().getSynckey(OfficialArticleDataList.generateListInfoId()))
                .flatMap {
                    val officialArticles: OfficialArticleDataList = it
                    officialArticles.handleResponse(writableDatabase)
                    Observable.just(true)
                }
    }

    fun loadMpArticleIfSaved(reviewId: String, url: String): Observable<Boolean> {
        return this.mplist(WRKotlinService.of<ListInfoService>().getSynckey(OfficialArticleDataList.generateListInfoId()))
                .map {
                    val officialArticles: OfficialArticleDataList? = it
                    if (officialArticles != null && !officialArticles.data.isNullOrEmpty()) {
                        // A null response or one with no data is skipped, so the lookup below then
                        // sees only articles that were already stored.
                        officialArticles.handleResponse(writableDatabase)
                    }
                    true
                }
                .map {
                    // Emits true when a local article matches either the review id or the url.
                    val officialArticle = officialArticleSqliteHelper.getOfficialArticleByUrlOrReviewId(reviewId, url)
                    officialArticle != null
                }
    }

    fun delOfficialArticles() {
        officialArticleSqliteHelper.delOfficialArticles()
    }

    fun delLocalOfficialArticle(reviewId: String, url: String) {
        val officialArticle = officialArticleSqliteHelper.getOfficialArticleByUrlOrReviewId(reviewId, url)
        officialArticle?.delete(writableDatabase)
    }

    fun delOfficialArticle(reviewId: String, url: String) : Observable<Boolean> {
        // The local row is removed only when the remote call succeeds. Either way, the success
        // flag is what gets emitted.
        return read(reviewId, url, "", "", "", 1).doOnNext {
            if (it.isSuccess()) {
                delLocalOfficialArticle(reviewId, url)
            }
        }.map { it.isSuccess() }

    }

    fun getLocalOfficialArticleList(bookUpdateTime: Long): Observable<List<OfficialArticle>> {
        return Observable.fromCallable{
            officialArticleSqliteHelper.getOfficialArticles(bookUpdateTime)
        }
    }

    fun updateShelfMpTime(updateTime: Date?): Observable<Boolean> {
        return Observable.just("mpbook")
                .map {
                    // The "mpbook" placeholder book is created on first use. Its updateTime is
                    // always reset to now, and it is saved before the shelf item that points to
                    // it.
                    var book = WRKotlinService.of<BookService>().getBook("mpbook")
                    if (book == null) {
                        book = Book().also {
                            it.bookId = "mpbook"
                            it.title = "文章收藏"
                            it.cover = "https://rescdn.qqmail.com/calvaza/cover/mp2.png"
                            it.isSecret = true
                            it.author = ""
                        }
                    }
                    book.updateTime = Date()
                    book.updateOrReplace(writableDatabase)
                    // The shelf item for the current account is looked up here, and the Pair
                    // carries it and the book into the next step.
                    val item = WRKotlinService.of<ShelfService>().getShelfItem(AccountManager.getInstance().currentLoginAccountVid, "mpbook", 0)
                    Pair(item, book)
                }
                .map { pair ->
                    var item = pair.first
                    if (item == null) {
                        item = ShelfItem().also {
                            it.book = pair.second
                            it.vid = AccountManager.getInstance().currentLoginAccountVid
                            it.type = 0
                            it.show = 1
                            it.archiveId = 0
                        }
                    }

                    // A null updateTime falls back to now. The global shelf timestamp and the
                    // watcher notification after the save make the shelf reload.
                    item.readUpdateTime = updateTime ?: Date()
                    item.updateOrReplace(writableDatabase)
                    ModuleContext.SHELF_UPDATE_TIME = System.currentTimeMillis()
                    Watchers.of(ShelfWatcher::class.java).myShelfUpdated(true)
                    true
                }
    }

    fun saveMpArticle(reviewId: String, mpInfo: MPInfo) {
        val officialArticle = OfficialArticle().also {
            it.account = mpInfo.mpName
            it.title = mpInfo.title
            it.thumbUrl = mpInfo.cover
            it.url = mpInfo.url
            it.reviewId = reviewId
            it.updateTime = Date()
        }
        // The whole record is written as-is, keyed through reviewId and url, with the current time
        // as updateTime.
        officialArticle.updateOrReplaceAll(writableDatabase)
    }

    fun getMpOrVideoCover(bookId: String, isVideo: Boolean = false): Observable<MPCover> {
        val fetchObservable = if (isVideo) {
            penguinVideoCover(bookId)
        } else {
            mpCover(bookId)
        }
        // A failed fetch becomes null so the chain continues, and that null is still passed to
        // saveMPCOver.
        return fetchObservable.onErrorReturn {
            null
        }.map {
            val cover = it
            officialArticleSqliteHelper.saveMPCOver(bookId, cover)
            if (cover != null) {
                cover.bookId = bookId
                MPCoverReviewId.put(bookId, cover.reviewId)
            }
            cover
        }.map {
            // The value emitted is the one read back from the KVMPCover store for this book, not
            // the fetched object. A stored cover with a null bookId counts as nothing stored.
            val cover = KVMPCover(bookId)
            val mpCover = cover.mpCover
            if (mpCover.bookId != null) {
                MPCoverReviewId.put(bookId, mpCover.reviewId)
                mpCover
            } else {
                null
            }
        }.doOnNext {
            if (it == null) {
                // A null result drops the shared entry at once, so the next caller fetches again
                // instead of reusing the null for ten minutes.
                TransformDelayTenShareTo(bookId).invalidateImmediately()
            }
        }
        .compose(TransformDelayTenShareTo(bookId))
    }

    fun updateOfficialArticleReviewId(url: String, reviewId: String) {
        officialArticleSqliteHelper.updateOfficialArticleReviewId(url, reviewId)
    }

    fun getMPReviewIdByBookId(bookId: String): String {
        // A blank id returns "" without touching the cache. On a miss, Guava's loader stores ""
        // for that id until a later put replaces it.
        return if (!bookId.isBlank()) {
            MPCoverReviewId.get(bookId,
                    Callable< String > { "" })
        } else ""
    }
}
