/*
 * Stores and reads official articles in the OfficialArticle SQLite table, and keeps MP covers in a
 * separate key-value store. Reads run raw queries on the readable database and fill each
 * OfficialArticle from the cursor. Writes use the writable database. Cover writes run through an
 * Rx Observable that drops errors. The only state held is the injected open helper.
 */
package com.tencent.calvaza.officialarticle.model

import com.tencent.moai.database.sqlite.SQLiteOpenHelper
import com.tencent.calvaza.kvDomain.generate.KVMPCover
import com.tencent.calvaza.model.domain.MPCover
import com.tencent.calvaza.model.domain.OfficialArticle
import rx.Observable

class OfficialArticleSqliteHelper(private val sqLiteOpenHelper: SQLiteOpenHelper) {

    /**
     * Only rows whose url equals the given url are changed; if none match, nothing is written.
     */
    fun updateOfficialArticleReviewId(url: String, reviewId: String) {
        sqLiteOpenHelper.writableDatabase.execSQL(
                sqlUpdateOfficialArticle, arrayOf(reviewId, url))
    }

    /**
     * The parameters come reviewId first, but the query binds url first to match its WHERE clause,
     * so callers must pass them in this order.
     */
    fun getOfficialArticleByUrlOrReviewId(reviewId: String, url: String): OfficialArticle? {
        val ret = sqLiteOpenHelper.readableDatabase.rawQuery(
                sqlGetOfficialArticleByUrlOrReviewId, arrayOf(url, reviewId))
        // A null cursor, or one with no rows, falls through to return null; use closes the cursor
        // either way.
        ret?.use {
            if (it.moveToFirst()) {
                return OfficialArticle().apply {
                    convertFrom(it)
                }
            }
        }
        return null
    }

    /**
     * Returns the first row whose url matches exactly, or null.
     */
    fun getOfficialArticleByUrl(url: String): OfficialArticle? {
        val ret = sqLiteOpenHelper.readableDatabase.rawQuery(
                sqlGetOfficialArticleByUrl, arrayOf(url)
        )
        ret?.use {
            if (it.moveToFirst()) {
                return OfficialArticle().apply {
                    convertFrom(it)
                }
            }
        }
        return null
    }

    /**
     * Only these four fields come from the arguments; the rest keep the values a new
     * OfficialArticle has, and the same object is returned after the write.
     */
    fun saveOfficialArticle(url: String, title: String, thumbUrl: String, account: String): OfficialArticle {
        val article = OfficialArticle().apply {
            this.url = url
            this.title = title
            this.thumbUrl = thumbUrl
            this.account = account
        }
        article.updateOrReplaceAll(sqLiteOpenHelper.writableDatabase)
        return article
    }

    // A null cover removes the stored cover for the book; errors are swallowed.
    fun saveMPCOver(bookId: String, cover: MPCover?) {
        // With no scheduler given, subscribe runs the callable on the calling thread.
        if (cover == null) {
            Observable.fromCallable { KVMPCover(bookId).delete() }.onErrorResumeNext { Observable.empty() }.subscribe()
        } else {
            // The caller's cover object is changed so that its bookId matches the key it is stored
            // under.
            cover.bookId = bookId
            Observable.fromCallable { KVMPCover(bookId).apply { mpCover = cover }.update() }.onErrorResumeNext { Observable.empty() }.subscribe()
        }
    }

    /**
     * Rows with updateTime at or above the bound come back newest first; with a bound of 100,
     * times 100 and 250 are kept, ordered 250 then 100.
     */
    fun getOfficialArticles(updateTime: Long): List<OfficialArticle> {
        val ret = sqLiteOpenHelper.readableDatabase.rawQuery(
                sqlGetOfficialArticles, arrayOf(updateTime.toString()))
        val list = mutableListOf<OfficialArticle>()
        ret?.use {
            // moveToFirst guards the do-while, so an empty result gives an empty list.
            if (it.moveToFirst()) {
                do {
                    val bookInfo = OfficialArticle()
                    bookInfo.convertFrom(it)
                    list.add(bookInfo)
                } while (it.moveToNext())
            }
        }
        return list
    }

    fun delOfficialArticles() {
        // Clears every row of the table; covers in the key-value store are not touched.
        sqLiteOpenHelper.writableDatabase.execSQL("DELETE FROM OfficialArticle")
    }

    companion object {
        private val TAG = OfficialArticleSqliteHelper::class.java.simpleName
        private const val sqlUpdateOfficialArticle = "UPDATE OfficialArticle SET reviewId = ?  WHERE url = ?"
        /**
         * LIMIT 1 returns a single row even when the url and the reviewId match different rows.
         */
        private val sqlGetOfficialArticleByUrlOrReviewId = "SELECT ${OfficialArticle.getAllQueryFields()} FROM OfficialArticle" +
                " WHERE url = ? OR reviewId = ? LIMIT 1"
        private val sqlGetOfficialArticleByUrl = "SELECT ${OfficialArticle.getAllQueryFields()} FROM OfficialArticle" +
                " WHERE OfficialArticle.url=?"
        private val sqlGetOfficialArticles = "SELECT ${OfficialArticle.getAllQueryFields()} FROM OfficialArticle" +
                " WHERE OfficialArticle.updateTime>=?" +
                " ORDER BY OfficialArticle.updateTime DESC"
    }

}
