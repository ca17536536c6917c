/*
 * Runs raw SQL reads over the Review table, joined with CommonReviewSort and Book, for the
 * articles that belong to one book. Each reader opens a cursor on readableDatabase and closes it
 * with use. When the cursor is null or has no row, a reader returns 0 or an empty list. The list
 * reader also fills related data and list extras, so callers get ready-made ReviewWithExtra items.
 */
package com.tencent.calvaza.articleservice.model

import com.tencent.moai.database.sqlite.SQLiteOpenHelper
import com.tencent.calvaza.model.domain.Book
import com.tencent.calvaza.model.domain.Review
import com.tencent.calvaza.modelComponent.CalvaZaKotlinSqliteHelper
import com.tencent.calvaza.review.model.ReviewWithExtra
import com.tencent.calvaza.serviceholder.ServiceHolder

class ArticleSqliteHelper(sqLiteOpenHelper: SQLiteOpenHelper):CalvaZaKotlinSqliteHelper(sqLiteOpenHelper){
    companion object {
        /**
         * Rows come in descending CommonReviewSort.OfficialArticleBookSort order, with the LIMIT
         * taken from the second bound argument.
         */
        private val sqlGetArticleBookReviewListByBelongBookId = "SELECT " + Review.getAllQueryFields() + "," + Book.getAllQueryFields() +
                " FROM CommonReviewSort INNER JOIN Review ON CommonReviewSort.reviewId" +
                " = Review.reviewId LEFT JOIN Book ON " +
                "Review.book = Book.id" + " WHERE Review.type<28 AND Review.belongBookId= ? " + " AND Review.type != 23 AND Review.offline < 3 AND Review.attr & 65536 ORDER BY " + "CommonReviewSort.OfficialArticleBookSort" + " DESC LIMIT ?"
        /**
         * Left without a direction or limit; getArticleBookReviewCreateTime(String, Boolean)
         * appends ASC or DESC and LIMIT 1.
         */
        private val sqlGetArticleBookReviewListCreateTime = "SELECT " + Review.getQueryFields("createTime") +
                " FROM Review" + " WHERE Review.type<28 AND Review.belongBookId= ? " + " AND Review.offline < 3 AND Review.attr & 65536 ORDER BY " + "Review.createTime"
        private val sqlGetArticleBookReviewListCount = "SELECT COUNT(*) " +
                "FROM CommonReviewSort INNER JOIN Review ON " +
                "CommonReviewSort.reviewId = Review.reviewId" + " WHERE Review.type<28 AND Review.belongBookId= ? " +
                " AND Review.offline < 3 AND Review.attr & 65536 ORDER BY " +
                "CommonReviewSort.OfficialArticleBookSort"
        private val sqlGetNewestArticleBookReviewCreateTime = "SELECT " + Review.getQueryFields("createTime") + " FROM Review" +
                " WHERE Review.type<28 AND Review.belongBookId= ? " + " AND Review.offline < 3 AND Review.attr & 65536 ORDER BY " +
                "Review.createTime" + " DESC LIMIT 1"
    }

    fun getArticleBookReviewCreateTime(belongBookId: String, count: Int): List<ReviewWithExtra> {
        val startTime = System.currentTimeMillis()
        val data = mutableListOf<ReviewWithExtra>()
        // The count is bound as a string into the LIMIT placeholder.
        readableDatabase.rawQuery(sqlGetArticleBookReviewListByBelongBookId, arrayOf(belongBookId, count.toString()))?.use{
            if(it.moveToFirst()){
                do {
                    val review = ReviewWithExtra()
                    review.convertFrom(it)
                    data.add(review)
                } while (it.moveToNext())
            }
        }
        // Related data and list extras are filled after the cursor is closed, across the whole
        // list at once.
        ServiceHolder.reviewListService().fillingRelatedData(data)
        ReviewWithExtra.prepareListExtra(data)
        return data
    }

    fun getArticleBookReviewListCount(belongBookId: String): Int {
        readableDatabase.rawQuery(sqlGetArticleBookReviewListCount, arrayOf(belongBookId))?.use {
            if(it.moveToFirst()){
                return it.getInt(0)
            }
        }
        return 0
    }

    fun getNewestArticleBookReviewCreateTime(belongBookId: String): Long {
        readableDatabase.rawQuery(sqlGetNewestArticleBookReviewCreateTime, arrayOf(belongBookId))?.use {
            if(it.moveToFirst()){
                // Divided by 1000 here, so a stored 5000 comes back as 5.
                return it.getLong(0)/1000
            }
        }
        return 0
    }

    /**
     * isLast true sorts ascending and returns the earliest createTime, false the latest; unlike
     * the method above, the value is not divided.
     */
    fun getArticleBookReviewCreateTime(belongBookId: String, isLast: Boolean): Long {
        readableDatabase.rawQuery(sqlGetArticleBookReviewListCreateTime + (if (isLast) " ASC " else " DESC ") + " LIMIT 1", arrayOf(belongBookId))?.use {
            if(it.moveToFirst()){
                return it.getLong(0)
            }
        }
        return 0
    }
}
