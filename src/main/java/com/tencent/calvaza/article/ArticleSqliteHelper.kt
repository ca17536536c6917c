/*
 * Reads reviews for one belongBookId from the local SQLite database through the base helper's
 * readableDatabase. Three SQL strings are built once in the companion's init, and a fourth is a
 * literal. Every query binds belongBookId as its first parameter and applies the same filter: type
 * below 28, offline below 3 and a nonzero attr & 65536. The list method maps cursor rows into
 * ReviewWithExtra objects, passes the list to ReviewListService.fillingRelatedData and
 * ReviewWithExtra.prepareListExtra, then logs the elapsed time. The other three methods return one
 * number each, or 0 when the cursor is null or empty.
 */
package com.tencent.calvaza.article

import com.tencent.calvaza.feature.FeatureReviewOptimization
import com.tencent.calvaza.model.domain.Book
import com.tencent.calvaza.model.domain.Review
import com.tencent.calvaza.modelComponent.CalvaZaKotlinSqliteHelper
import com.tencent.calvaza.network.WRKotlinService
import com.tencent.calvaza.review.model.ReviewListService
import com.tencent.calvaza.review.model.ReviewWithExtra

import com.tencent.moai.database.sqlite.SQLiteOpenHelper

import moai.feature.Features

class ArticleSqliteHelper(sqLiteOpenHelper: SQLiteOpenHelper) : CalvaZaKotlinSqliteHelper(sqLiteOpenHelper) {
    companion object {
        /**
         * Uses the same join and filter as the list query but has no Book join and no type != 23
         * test; the ORDER BY does not change what COUNT(*) returns.
         */
        private var sqlGetArticleBookReviewListCount = "SELECT COUNT(*) FROM CommonReviewSort INNER JOIN Review ON CommonReviewSort.reviewId = Review.reviewId WHERE Review.type<28 AND Review.belongBookId= ?  AND Review.offline < 3 AND Review.attr & 65536 ORDER BY CommonReviewSort.OfficialArticleBookSort"
        private val sqlGetArticleBookReviewListByBelongBookId: String
        /**
         * Has no sort direction or LIMIT of its own; getArticleBookReviewCreateTime(String,
         * Boolean) appends both when it runs.
         */
        private val sqlGetArticleBookReviewListCreateTime: String
        /**
         * Same filter as the query above but fixed to DESC LIMIT 1, so it yields the largest
         * createTime.
         */
        private val sqlGetNewestArticleBookReviewCreateTime: String


        init {
            val getArticleBookReviewListSql = StringBuilder()
            // Takes two parameters, belongBookId then a row limit, and sorts by
            // OfficialArticleBookSort descending. Book is LEFT JOINed, so a review with no
            // matching Book row still appears, with null Book columns.
            getArticleBookReviewListSql.append("SELECT ")
                    .append(Review.getAllQueryFields())
                    .append(",")
                    .append(Book.getAllQueryFields())
                    .append(" FROM ")
                    .append("CommonReviewSort")
                    .append(" INNER JOIN ")
                    .append("Review")
                    .append(" ON ")
                    .append("CommonReviewSort")
                    .append(".").append("reviewId")
                    .append(" = ")
                    .append("Review").append(".").append("reviewId")
                    .append(" LEFT JOIN ")
                    .append("Book")
                    .append(" ON ")
                    .append("Review").append(".").append("book")
                    .append(" = ")
                    .append("Book").append(".").append("id")
                    .append(" WHERE ")
                    .append("Review").append(".").append("type")
                    .append("<").append(28)
                    .append(" AND ")
                    .append("Review").append(".").append("belongBookId").append("= ? ")
                    .append(" AND ")
                    .append("Review").append(".").append("type")
                    .append(" != ").append(23)
                    .append(" AND ")
                    .append("Review").append(".").append("offline")
                    .append(" < ").append(3)
                    .append(" AND ").append("Review").append(".").append("attr").append(" & ")
                    .append(65536)
                    .append(" ORDER BY ").append("CommonReviewSort").append(".").append("OfficialArticleBookSort")
                    .append(" DESC LIMIT ?")
            sqlGetArticleBookReviewListByBelongBookId = getArticleBookReviewListSql.toString()

            val getArticleBookReviewCreateTimeSql = StringBuilder()
            getArticleBookReviewCreateTimeSql.append("SELECT ")
                    .append(Review.getQueryFields("createTime"))
                    .append(" FROM ")
                    .append("Review")
                    .append(" WHERE ")
                    .append("Review").append(".").append("type").append("<")
                    .append(28)
                    .append(" AND ").append("Review").append(".").append("belongBookId")
                    .append("= ? ").append(" AND ")
                    .append("Review").append(".").append("offline")
                    .append(" < ").append(3)
                    .append(" AND ").append("Review").append(".").append("attr").append(" & ")
                    .append(65536)
                    .append(" ORDER BY ")
                    .append("Review").append(".").append("createTime")
            sqlGetArticleBookReviewListCreateTime = getArticleBookReviewCreateTimeSql.toString()

            val getNewestArticleBookReviewTimeSql = StringBuilder()
            getNewestArticleBookReviewTimeSql.append("SELECT ")
                    .append(Review.getQueryFields("createTime"))
                    .append(" FROM ")
                    .append("Review")
                    .append(" WHERE ")
                    .append("Review").append(".").append("type").append("<")
                    .append(28)
                    .append(" AND ").append("Review").append(".").append("belongBookId").append("= ? ")
                    .append(" AND ").append("Review").append(".").append("offline").append(" < ")
                    .append(3)
                    .append(" AND ").append("Review").append(".").append("attr").append(" & ")
                    .append(65536)
                    .append(" ORDER BY ").append("Review").append(".").append("createTime")
                    .append(" DESC LIMIT 1")
            sqlGetNewestArticleBookReviewCreateTime = getNewestArticleBookReviewTimeSql.toString()
        }
    }

    /**
     * Binds belongBookId and limit as strings, in that order, to match the two ? placeholders of
     * the list query.
     */
    fun getArticleBookReviewCreateTime(belongBookId: String, limit: Int): MutableList<ReviewWithExtra> {
        // The time logged below covers the query, the row mapping and both follow-up calls, not
        // just the SQL.
        val start = System.currentTimeMillis()
        val cursor = readableDatabase.rawQuery(sqlGetArticleBookReviewListByBelongBookId,
                arrayOf(belongBookId, limit.toString()))

        // use closes the cursor even if convertFrom throws. A null cursor becomes an empty mutable
        // list, so the follow-up calls still run on it.
        val reviewList: MutableList<ReviewWithExtra> = cursor?.use {cur ->
            val reviewList: MutableList<ReviewWithExtra> = mutableListOf<ReviewWithExtra>()
            // moveToFirst returns false when there are no rows, which leaves the list empty.
            if (cur.moveToFirst()) {
                do {
                    val review: ReviewWithExtra = ReviewWithExtra()
                    review.convertFrom(cur)
                    reviewList.add(review)
                } while (cur.moveToNext())
            }
            reviewList
        }?: mutableListOf()
        WRKotlinService.of(ReviewListService::class.java).fillingRelatedData(reviewList)
        ReviewWithExtra.prepareListExtra(reviewList)
        Features.of(FeatureReviewOptimization::class.java).logTime(reviewList, (System.currentTimeMillis() - start))
        return reviewList
    }

    /**
     * Reads the single COUNT(*) column. Returns 0 when the cursor is null or has no row.
     */
    fun getArticleBookReviewListCount(belongBookId: String): Int {
        val cursor = readableDatabase.rawQuery(sqlGetArticleBookReviewListCount, arrayOf(belongBookId))
        return cursor?.use {
            if (it.moveToFirst()) {
                it.getInt(0)
            } else {
                0
            }
        }?:0
    }

    fun getNewestArticleBookReviewCreateTime(belongBookId: String): Long {
        val cursor = readableDatabase.rawQuery(sqlGetNewestArticleBookReviewCreateTime, arrayOf(belongBookId))
        return cursor?.use {
            if (it.moveToFirst()) {
                // Integer division drops the remainder; for example, a stored 12345 returns 12.
                it.getLong(0) / 1000
            } else {
                0L
            }
        }?: 0L
    }

    /**
     * Returns the earliest matching createTime when asc is true and the latest when it is false.
     * Unlike getNewestArticleBookReviewCreateTime, the value is not divided by 1000. Returns 0
     * when no row matches.
     */
    fun getArticleBookReviewCreateTime(belongBookId: String, asc: Boolean): Long{
        // For example, asc = true produces "... ORDER BY Review.createTime ASC  LIMIT 1". The
        // extra spaces are harmless in SQL.
        val sql = sqlGetArticleBookReviewListCreateTime + (if (asc) " ASC " else " DESC ") + " LIMIT 1"
        val cursor = readableDatabase.rawQuery(sql, arrayOf(belongBookId))
        return cursor?.use {
            if (it.moveToFirst()) {
                it.getLong(0)
            } else {
                0L
            }
        }?: 0L
    }
}
