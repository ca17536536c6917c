/*
 * Runs SQL against the OfficialArticle table through a SQLiteOpenHelper and stores MP cover data
 * in a key-value store. Each query uses placeholders bound to arguments. The type constants tell
 * apart the lists that rows belong to. Book-type rows are the only ones the URL and review-id
 * lookup can match.
 */
package com.tencent.calvaza.officialarticleservice.model

import com.tencent.moai.database.sqlite.SQLiteDatabase
import com.tencent.moai.database.sqlite.SQLiteOpenHelper
import com.tencent.calvaza.kvDomain.generate.KVMPCover
import com.tencent.calvaza.model.domain.MPCover
import com.tencent.calvaza.model.domain.OfficialArticle
import com.tencent.calvaza.serviceholder.ServiceHolder

import rx.Observable

class OfficialArticleSqliteHelper(private val sqLiteOpenHelper: SQLiteOpenHelper) {

    /**
     * Each access asks the helper again instead of keeping a database reference.
     */
    private val readableDatabase: SQLiteDatabase get() = sqLiteOpenHelper.readableDatabase
    private val writableDatabase: SQLiteDatabase get() = sqLiteOpenHelper.writableDatabase

    companion object {
        private val TAG = "OfficialArticleSqliteHelper"

        const val MP_BOOK_TYPE = 0
        const val MP_WX_FLOATING_TYPE = 1
        const val MP_SUBSCRIBE_TYPE = 2
        const val MP_STORY_FEED_TYPE = 3

        /**
         * Returns at most one book-type row whose url or reviewId matches.
         */
        private val sqlGetOfficialArticleByUrlOrReviewId =
                "SELECT " + OfficialArticle.getAllQueryFields() + " FROM " + "OfficialArticle" +
                        " WHERE (url = ? OR reviewId = ?) AND " + "OfficialArticle" + ".type = $MP_BOOK_TYPE LIMIT 1"
        private val sqlDeleteOfficialArticleByKey = "DELETE FROM OfficialArticle WHERE OfficialArticle.key=?"
        private val sqlDeleteOfficialArticleByType = "DELETE FROM OfficialArticle WHERE OfficialArticle.type=?"
        /**
         * Because of "idx > ?", the value passed as limit is an exclusive lower bound on idx, not
         * a row count. Rows come back in ascending idx order, so the last idx can be passed in to
         * fetch the next page.
         */
        private val sqlGetOfficialArticles = "SELECT " + OfficialArticle.getAllQueryFields() +
                " FROM " + "OfficialArticle" + " WHERE " +
                "OfficialArticle" + ".type = ? AND " + "OfficialArticle" + ".idx > ? ORDER BY " +
                "OfficialArticle" + ".idx"
    }

    fun deleteOfficialArticleByKey(key: String) {
        // A blank key issues no delete at all.
        if (key.isNotBlank()) {
            sqLiteOpenHelper.writableDatabase.execSQL(sqlDeleteOfficialArticleByKey, arrayOf(key))
        }
    }

    fun deleteOfficialArticleByType(type: Int) {
        sqLiteOpenHelper.writableDatabase.execSQL(sqlDeleteOfficialArticleByType, arrayOf(type))
    }

    fun getOfficialArticleByUrlOrReviewId(reviewId: String, url: String): OfficialArticle? {
        // Arguments are bound as url and then reviewId, to match the placeholder order. The use
        // block closes the cursor.
        return readableDatabase.rawQuery(sqlGetOfficialArticleByUrlOrReviewId, arrayOf(url, reviewId)).use {
            if (it != null && it.moveToFirst()) {
                OfficialArticle().apply { convertFrom(it) }
            } else {
                null
            }
        }
    }

    fun getOfficialArticles(type: Int, limit: Int, count: Int): List<OfficialArticle> {
        val officialArticles = mutableListOf<OfficialArticle>()
        readableDatabase.rawQuery(sqlGetOfficialArticles, arrayOf(type.toString(), limit.toString())).use {
            if (it != null && it.moveToFirst()) {
                do {
                    val info = OfficialArticle().apply { convertFrom(it) }
                    // WeChat articles are only listed when both WeChat MP permissions are granted
                    if (info.fromWeChat != 0 && (!ServiceHolder.accountSettingManager.isWeChatMpGranted || !ServiceHolder.accountService().accountSet.mpBookGranted)) {
                        continue
                    }
                    officialArticles.add(info)
                } while (it.moveToNext() && officialArticles.size < count)
            }
        }
        return officialArticles
    }

    /**
     * A null cover does nothing. Otherwise the cover gets bookId and is written under
     * KVMPCover(bookId).
     */
    fun saveMPCOver(bookId: String, data: MPCover?){
        data?.let {
            it.bookId = bookId
            Observable.fromCallable {
                KVMPCover(bookId).apply {
                    mpCover = data
                }.update()
            }.onErrorResumeNext(SimpleSubscribeOnErrorResume<Boolean>(null)).subscribe()
        }
    }
}
