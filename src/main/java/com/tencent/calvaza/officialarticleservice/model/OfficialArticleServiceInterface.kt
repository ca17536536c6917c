/*
 * Declares the official-article operations: reading MP books, syncing and loading MP article data,
 * fetching share covers, listing articles from local storage or loading more, and deleting
 * articles by key, type, or review id and URL. Most results come back as rx Observables. The
 * Cursor helpers are member extensions, so they can only be called where an implementation is the
 * receiver in scope.
 */
package com.tencent.calvaza.officialarticleservice.model

import android.database.Cursor

import com.tencent.calvaza.model.customize.MPInfo
import com.tencent.calvaza.model.domain.MPCover
import com.tencent.calvaza.model.domain.OfficialArticle
import com.tencent.calvaza.officialarticleservice.domain.MpArticleData

import rx.Observable

interface OfficialArticleServiceInterface {
    fun readMPBook(mpType:Int)
    fun updateReadTime(bookId:String)
    fun getMPReviewIdByBookId(bookId: String): String
    fun saveMpArticle(bookId: String, reviewId: String, mpInfo: MPInfo)
    /**
     * When clearMpType is left null, the default value is used.
     */
    fun syncLoadMpArticleData(clearMpType: Int? = null): Observable<MpArticleData?>
    val loadMpArticleData: MpArticleData?
    fun getMpOrVideoCover(bookId: String, isPenguinVideo: Boolean = false): Observable<MPCover?> //根据bookId获取分享数据的cover信息
    fun delOfficialArticle(bookId: String, reviewId: String, url: String, key: String): Observable<Boolean>
    fun delLocalOfficialArticle(reviewId: String, url: String)
    /**
     * When no count is given, it defaults to 20.
     */
    fun getLocalOfficialArticleList(type: Int, limit: Int, count: Int = 20): Observable<List<OfficialArticle>> // 从本地获取文章
    fun loadMoreOfficialArticleList(type: Int, maxIdx: Int): Observable<List<OfficialArticle>>
    fun loadOfficialArticleList(type: Int): Observable<Boolean>
    fun deleteOfficialArticleByKey(key: String)
    fun deleteOfficialArticleByType(type: Int)
    /**
     * As a member extension, this is callable on a Cursor only inside an implementation's scope.
     */
    fun Cursor.loop(block: () -> Unit)

    fun Cursor.loopIndex(block: (Int) -> Unit)

    fun Cursor.moveAndLoop(block: (Cursor) -> Unit)

    fun Cursor.moveToFirst(block: () -> Unit)

}
