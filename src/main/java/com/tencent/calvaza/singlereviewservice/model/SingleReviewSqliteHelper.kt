/*
 * Stores and reads single-review data in the local SQLite database: reviews with their author and
 * book columns, comments, likers, reposters, reference contents and rich-editor HTML. It also
 * keeps these in step when a review is liked, reposted, published or deleted. The ordered id lists
 * of a review's likers, comments and reposters live in a KVReviewRelatedFactor keyed by the
 * review's integer id, while the rows those ids point to live in SQL tables. Read methods take the
 * list from the factor, cut out a page, fetch the rows with an IN clause and reorder them to match
 * the list. SQL text is built once in the companion object; the markers #inClause#, $inClause$ and
 * #isDetail# are replaced on each call, and writes that touch several tables run inside
 * writableDatabase.transactionBlock.
 */
package com.tencent.calvaza.singlereviewservice.model

import android.util.Log
import com.alibaba.fastjson.JSON
import com.tencent.moai.database.sqlite.SQLiteDatabase
import com.tencent.moai.database.sqlite.SQLiteOpenHelper
import com.tencent.calvaza.account.AccountManager
import com.tencent.calvaza.commonaction.GetCurrentUserAction
import com.tencent.calvaza.kvDomain.base.KVDomain
import com.tencent.calvaza.kvDomain.generate.KVReviewRelatedFactor
import com.tencent.calvaza.listinfo.ListInfoService
import com.tencent.calvaza.model.domain.ListInfoExtraData
import com.tencent.calvaza.model.domain.Book
import com.tencent.calvaza.model.domain.Comment
import com.tencent.calvaza.model.domain.FriendBookReviewListSort
import com.tencent.calvaza.model.domain.FriendTimeLineSort
import com.tencent.calvaza.model.domain.RefContent
import com.tencent.calvaza.model.domain.Review
import com.tencent.calvaza.model.domain.ReviewExtra
import com.tencent.calvaza.model.domain.RichEditorReview
import com.tencent.calvaza.model.domain.User
import com.tencent.calvaza.model.storage.SqliteUtil
import com.tencent.calvaza.modelComponent.CalvaZaKotlinSqliteHelper
import com.tencent.calvaza.network.WRKotlinService
import com.tencent.calvaza.offlineresend.OfflineRequests
import com.tencent.calvaza.offlineresend.domain.ReviewLikeRequest
import com.tencent.calvaza.offlineresend.domain.ReviewRepostRequest
import com.tencent.calvaza.review.model.ReviewWithExtra
import com.tencent.calvaza.serviceholder.ServiceHolder
import com.tencent.calvaza.singlereviewservice.SingleReviewServiceModule
import com.tencent.calvaza.util.WRLog
import kotlin.math.max

/**
 * Implements GetCurrentUserAction because the like and repost writes need the current user's
 * userVid to edit the factor lists.
 */
class SingleReviewSqliteHelper(sqLiteOpenHelper: SQLiteOpenHelper): CalvaZaKotlinSqliteHelper(sqLiteOpenHelper), GetCurrentUserAction {
    companion object {
        /**
         * Clears the 4 bit of intergrateAttr on every comment of one review. The rows stay in the
         * table; only the bit that sqlQueryReviewHotComments filters on is removed.
         */
        private const val sqlClearHotCommentByReviewId = "UPDATE Comment SET intergrateAttr = intergrateAttr  &~ 4 WHERE Comment.reviewId = ?  AND intergrateAttr  | 4 > 0"

        // Builds the list info id of a book chapter's wonderful review list
        internal var wonderfulBookChapterReviewListInfo: (String, Int) -> String = { bookId, chapterUid ->
            "WonderfulBookChapterReviewList_${bookId}_$chapterUid"
        }

        /**
         * #inClause# is replaced with a parenthesised list from SqliteUtil.getInClause, and the
         * single bound argument is the LIMIT. SQLite returns the rows in table order, not list
         * order, so callers reorder them.
         */
        private val sqlQueryReviewLikes = "SELECT " + User.getAllQueryFields() +
                " FROM User WHERE User.userVid IN #inClause# LIMIT ?"
        /**
         * The INNER JOIN on Author drops any comment whose author row is missing, while the LEFT
         * JOIN leaves the ReplyUser columns null when there is no reply target. Rows with offline
         * 3 or higher are excluded. #isDetail# becomes either nothing or an extra intergrateAttr &
         * 1 filter, and the last bound argument is the LIMIT.
         */
        private val sqlQueryReviewComments = "SELECT " + Comment.allQueryFields +
                ", " + User.getAllQueryFields(User.QueryAlias.Author) +
                ", " + User.getAllQueryFields(User.QueryAlias.ReplyUser) +
                " FROM Comment INNER JOIN User AS Author ON Comment.author = Author_id " +
                "LEFT OUTER JOIN User AS ReplyUser ON Comment.replyUser = ReplyUser_id " +
                "WHERE " +
                "( Comment.offline IS NULL OR Comment.offline < 3 )  AND " +
                "Comment.commentId IN #inClause# #isDetail# " +
                " LIMIT ?"
        /**
         * Selects every live comment of one review that has the 4 bit of intergrateAttr set,
         * ordered by likes and then by newest first. It has no LIMIT, so the whole set is
         * returned.
         */
        private val sqlQueryReviewHotComments = "SELECT " + Comment.allQueryFields +
                ", " + User.getAllQueryFields(User.QueryAlias.Author) +
                ", " + User.getAllQueryFields(User.QueryAlias.ReplyUser) +
                " FROM Comment INNER JOIN User AS Author ON Comment.author = Author_id " +
                "LEFT OUTER JOIN User AS ReplyUser ON Comment.replyUser = ReplyUser_id " +
                "WHERE " +
                "( Comment.offline IS NULL OR Comment.offline < 3 ) " +
                " AND Comment.reviewId = (?) AND intergrateAttr & 4 > 0 " +
                " ORDER BY Comment.likesCount DESC, Comment.createTime DESC "
        /**
         * Unlike sqlQueryReviewLikes this query has no LIMIT, so it is run with no bound
         * arguments.
         */
        private val sqlQueryReviewRepostBy = "SELECT " + User.getAllQueryFields() +
                " FROM User WHERE User.userVid IN #inClause#"
        /**
         * Reads only the relatedBook column of the ReviewExtra row for one reviewId.
         */
        private val sqlQueryReviewRelatedBookIds = "SELECT " + ReviewExtra.getQueryFields("relatedBook") +
                " FROM ReviewExtra WHERE ReviewExtra.reviewId = ? "
        private val sqlQueryReviewRelatedReviewIds = "SELECT " + ReviewExtra.getQueryFields("relatedReview") +
                " FROM ReviewExtra WHERE ReviewExtra.reviewId = ? "
        /**
         * Looks a review up by its integer primary key and joins its author and a subset of book
         * columns. The LEFT JOIN with Review.book != 0 keeps reviews that have no book or book 0,
         * with the book columns null. The INNER JOIN on Author drops a review whose author row is
         * missing.
         */
        private val sqlQueryReviewById = "SELECT " + Review.getAllQueryFields() + ", " +
                User.getAllQueryFields(User.QueryAlias.Author) +  ", " +
                Book.getQueryFields("id", "bookId", "title", "cover", "format", "author",
                        "soldout", "bookStatus", "type", "intergrateAttr", "star", "bookStatus", "payType") +
                " FROM Review " +
                "LEFT JOIN Book ON Review.book = Book.id AND Review.book != 0  " +
                "INNER JOIN User AS Author ON Review.author = Author_id WHERE Review.offline < 3 AND Review.id = (?)"
        /**
         * Same columns and joins as sqlQueryReviewById, but it matches string reviewIds through a
         * $inClause$ marker instead of one integer id.
         */
        private val sqlQueryReviewsByReviewId = "SELECT " + Review.getAllQueryFields() + ", " +
                User.getAllQueryFields(User.QueryAlias.Author) +  ", " +
                Book.getQueryFields("id", "bookId", "title", "cover", "format", "author",
                        "soldout", "bookStatus", "type", "intergrateAttr", "star", "bookStatus", "payType") +
                " FROM Review " +
                "LEFT JOIN Book ON Review.book = Book.id AND Review.book != 0  " +
                "INNER JOIN User AS Author ON Review.author = Author_id WHERE Review.offline < 3 AND Review.reviewId IN \$inClause\$"
        /**
         * ORs the given bits into attr for each listed reviewId and leaves the other bits
         * untouched.
         */
        private const val sqlSetReviewListAttr = "UPDATE Review SET attr=attr|(?) WHERE Review.reviewId IN \$inClause\$"
        /**
         * Rewrites the like state of one row found by its integer id. The fourth argument is a
         * time in milliseconds, and saveLikeReview passes 0 when it removes the review from the
         * friend timeline.
         */
        private const val sqlUpdateReviewIsLike = "UPDATE Review SET isLike = (?)," +
                "likesCount = (?)," +
                "attr = (?)," +
                "likeTime = (?) " +
                "WHERE id = (?)"
        /**
         * Moves every comment from a temporary reviewId to another reviewId; it is used once a
         * published review gets its server id.
         */
        private const val sqlUpdateCommentReviewId = "UPDATE Comment SET reviewId = (?) WHERE reviewId = (?)"
        /**
         * Only matches rows with offline = 2, so published or otherwise flagged reviews with the
         * same book, content and author are never deleted by it.
         */
        private const val sqlDeleteLocalReview = "DELETE FROM Review WHERE Review.book = ? " +
                " AND Review.content = ? " +
                " AND Review.author = ? " +
                " AND Review.offline = 2"
        /**
         * Reads only id and mpInfo, which is enough for queryMpInfoFromReview to build a partial
         * Review.
         */
        private val sqlQueryMpInfo = "SELECT " + Review.getQueryFields("id", "mpInfo") +
                " FROM Review WHERE reviewId = ? "
        private const val sqlUpdateMpInfo = "UPDATE Review SET mpInfo = (?) WHERE reviewId = ? "
        /**
         * Returns the author of a live review, found through the review's integer id rather than
         * its string reviewId.
         */
        private val sqlQueryAuthorByReviewId = "SELECT " + User.getAllQueryFields() +
                " FROM User INNER JOIN Review ON Review.author = User.id" +
                " WHERE Review.id = (?) " +
                " AND Review.offline < 3 " +
                " AND Review.author = User.id"
        private const val sqlQueryHtmlContentByReviewId = "SELECT RichEditorReview.htmlContent " +
                "FROM RichEditorReview " +
                "WHERE RichEditorReview.reviewId = (?)"
        /**
         * Picks out, from the given integer ids, the reviews whose attr masked with the constant
         * is either 0 or equal to the bound list-type value. deleteReviews replaces the ? with
         * that value as text instead of binding it.
         */
        private const val sqlQueryReviewIdsByReviewIdsAndAttr = "SELECT Review.id FROM Review" +
                " WHERE Review.id IN \$inClause\$" +
                " AND (Review.attr & 32505855 = 0 " +
                " OR Review.attr & 32505855 = ? )"
        /**
         * The RefContent and RichEditorReview deletes below take the same integer id list as this
         * review delete.
         */
        private const val sqlDeleteReviewsByReviewIds = "DELETE FROM Review WHERE id IN \$inClause\$"
        private const val sqlDeleteCommentsByCommentIds = "DELETE FROM Comment WHERE commentId IN \$inClause\$"
        private const val sqlDeleteRefContentsByIds = "DELETE FROM RefContent WHERE RefContent.id IN \$inClause\$"
        private const val sqlDeleteRichEditorReviewsByIds = "DELETE FROM RichEditorReview" +
                " WHERE RichEditorReview.id IN \$inClause\$"
        /**
         * Clears the bits given by the bound argument (attr &~ value) on the listed reviews and
         * keeps the rows.
         */
        private const val sqlClearReviewsAttrByReviewIds = "UPDATE Review SET attr = attr &~ ? WHERE id IN \$inClause\$"
        /**
         * Returns the star of the newest live type-4 review with a positive star by one author for
         * one bookId. Star is the first column, which is the one the caller reads.
         */
        private val sqlQueryUserLastRateByBookId = "SELECT " + Review.getQueryFields("star") + "," +
                Book.getQueryFields("id", "bookId") +
                " FROM Review " +
                "INNER JOIN Book ON Review.book = Book.id " +
                "WHERE " +
                "Review.offline < 3 " +
                " AND Book.bookId = (?) " +
                "AND Review.type = 4 " +
                "AND Review.author IS NOT NULL AND Review.author = ? " +
                " AND Review.star IS NOT NULL AND Review.star > 0 " +
                " ORDER BY Review.createTime DESC" +
                " LIMIT 1"
        /**
         * Lists the RefContent rows that reference a reviewId, oldest first. The join drops them
         * all once the referenced review is offline 3 or higher.
         */
        private val sqlQueryRefContentByRefReviewId = "SELECT " + RefContent.getAllQueryFields() +
                " FROM RefContent JOIN Review ON RefContent.refReviewId = Review.reviewId" +
                " WHERE RefContent.refReviewId = (?) " +
                " AND Review.offline < 3 " +
                " ORDER BY RefContent.createTime"
        private const val sqlIncreaseReviewErrorCount = "UPDATE Review SET errorCount = errorCount + 1 " +
                "WHERE id = (?)"
        /**
         * Changes the primary key, reviewId, createTime, errorCount and offline of the row found
         * by its old id; this is how a local review takes on its server identity.
         */
        private const val sqlUpdateReview = "UPDATE Review SET id = (?)," +
                "reviewId = (?)," +
                "createTime = (?), " +
                "errorCount = (?), " +
                "offline = (?) " +
                "WHERE id = (?)"
        /**
         * Together with the two sort-table updates below, moves the ReviewExtra row from the
         * temporary reviewId to the server one and recomputes its id.
         */
        private const val sqlUpdateReviewExtra = "UPDATE ReviewExtra SET id = (?)," +
                "reviewId = (?)  " +
                "WHERE reviewId = (?)"
        private const val sqlUpdateFriendTimeLineSortByReviewId = "UPDATE FriendTimeLineSort SET id = (?)," +
                "reviewId = (?)," +
                "sortingFactor = (?) " +
                "WHERE reviewId = (?)"
        private const val sqlUpdateFriendBookReviewListSortByReviewId = "UPDATE FriendBookReviewListSort SET id = (?)," +
                " reviewId = (?) WHERE reviewId = (?)"
        private const val sqlUpdateReviewWhenRepost = "UPDATE Review SET intergrateAttr = ?  " +
                ", repostCount = ?  " +
                ", attr = ?  " +
                ", repostTime = ? " +
                " WHERE id = (?)"
        private const val sqlUpdateReviewCommentsCount = "UPDATE Review SET commentsCount = (?) WHERE id = (?)"
        private const val sqlUpdateComment = "UPDATE Comment SET id = (?)," +
                "commentId = (?) WHERE id = (?)"
        private const val sqlDeleteAllFriendTimeLineSort = "DELETE FROM FriendTimeLineSort"
        /**
         * These four per-review deletes run together in deleteReviewSort and all take the reviewId
         * as their only argument.
         */
        private const val sqlDeleteAllFriendTimeLineSortByReviewId = "DELETE FROM FriendTimeLineSort" +
                " WHERE FriendTimeLineSort.reviewId = ?"
        private const val sqlDeleteAllTopReviewListSort = "DELETE FROM TopReviewListSort"
        private const val sqlDeleteAllTopReviewListSortByReviewId = "DELETE FROM TopReviewListSort" +
                " WHERE TopReviewListSort.reviewId = ?"
        private const val sqlDeleteAllWonderfulReviewListSort = "DELETE FROM WonderfulReviewListSort"
        private const val sqlDeleteAllWonderfulReviewListSortByReviewId = "DELETE FROM WonderfulReviewListSort" +
                " WHERE WonderfulReviewListSort.reviewId = ?"
        private const val sqlDeleteAllFriendBookReviewListSort = "DELETE FROM FriendBookReviewListSort"
        private const val sqlDeleteAllFriendBookReviewListSortByReviewId = "DELETE FROM FriendBookReviewListSort" +
                " WHERE FriendBookReviewListSort.reviewId = ?"
        /**
         * Points refReviewId of live referring reviews away from a review that is being deleted,
         * so those reviews no longer match the deleted id.
         */
        private const val sqlResetAllRefReviewIdByReviewId = "UPDATE Review SET refReviewId = ? " +
                " WHERE Review.offline < 3 AND refReviewId = ?"
        private const val sqlUpdateCommentDel = "UPDATE Comment SET del = (?) WHERE id = (?)"
        /**
         * Fetches reviews with exactly the given offline value whose 2 bit of intergrateAttr is
         * clear, oldest first. Book is a LEFT JOIN, so a missing book still returns the review.
         */
        private val sqlQueryOfflineReviews = "SELECT " + Review.getAllQueryFields() + ", " +
                User.getAllQueryFields(User.QueryAlias.Author) + ", " +
                Book.getQueryFields("id", "bookId", "title") +
                " FROM Review LEFT JOIN Book ON Review.book = Book.id INNER JOIN User AS Author" +
                " ON Review.author = Author_id WHERE Review.offline = (?) " +
                " AND Review.intergrateAttr & 2 = 0 " +
                " ORDER BY Review.createTime"
        private val sqlQueryReviewTypeByReviewId = "SELECT " + Review.getQueryFields("type") +
                " FROM Review WHERE Review.offline < 3" +
                " AND Review.reviewId = (?)"
        /**
         * Returns only id, commentId and intergrateAttr of comments with offline = 1, so every
         * other field of the resulting Comment objects keeps its default value.
         */
        private val sqlQueryOfflineReviewCommentLike = "SELECT " + Comment.getQueryFields("id", "commentId", "intergrateAttr") + " FROM Comment WHERE Comment.offline = 1"
        /**
         * Unlike sqlQueryReviewComments it has no offline filter, so getComment also finds
         * comments flagged offline 3 or higher.
         */
        private val sqlQueryCommentByCommentId = "SELECT " + Comment.allQueryFields +
                ", " + User.getAllQueryFields(User.QueryAlias.Author) +
                ", " + User.getAllQueryFields(User.QueryAlias.ReplyUser) +
                " FROM Comment INNER JOIN User AS Author ON Comment.author = Author_id" +
                " LEFT OUTER JOIN User AS ReplyUser ON Comment.replyUser = ReplyUser_id WHERE Comment.commentId = (?)"
        /**
         * Only the number of rows matters; hasReview uses it as an existence check for a live
         * review.
         */
        private val sqlQueryCountByReviewId = "SELECT " + Review.getQueryFields("reviewId") +
                " FROM Review WHERE Review.offline < 3" +
                " AND Review.reviewId = (?)"
        /**
         * Adds a signed delta to refCount and never lets it fall below 0. The delta is bound twice
         * because each CASE branch uses it: a null refCount with -1 gives MAX(0,-1) = 0, and a
         * refCount of 3 with -1 gives 2.
         */
        private const val sqlUpdateRefCountByReviewId = "UPDATE Review SET refCount = " +
                "CASE WHEN refCount IS NULL THEN MAX(0,?) " +
                "ELSE " +
                " MAX(0,refCount + ?) END " +
                "WHERE Review.reviewId = (?)"
    }

    /**
     * Runs a caller-supplied query with no arguments. Its first column must be an integer review
     * id; for each row the matching KV factor is deleted, and the SQL rows are left alone.
     */
    fun deleteReviewRelatedFactor(sql: String) {
        readableDatabase.rawQuery(sql, EMPTY_STRING_ARRAY)?.use {
            if (it.moveToFirst()) {
                do {
                    val factor = KVReviewRelatedFactor(it.getInt(0))
                    factor.delete()
                } while (it.moveToNext())
            }
        }
    }

    /**
     * Removes one review from all four sort tables inside one transaction, using the same
     * single-element argument array for each delete.
     */
    private fun deleteReviewSort(reviewId: String) {
        val args = arrayOf(reviewId)
        writableDatabase.transactionBlock {
            execSQL(sqlDeleteAllFriendTimeLineSortByReviewId, args)
            execSQL(sqlDeleteAllWonderfulReviewListSortByReviewId, args)
            execSQL(sqlDeleteAllTopReviewListSortByReviewId, args)
            execSQL(sqlDeleteAllFriendBookReviewListSortByReviewId, args)
        }
    }

    /**
     * Returns a Review with only id and mpInfo filled, or null when there is no such row or the
     * cursor is null.
     */
    private fun queryMpInfoFromReview(reviewId: String): Review? {
        readableDatabase.rawQuery(sqlQueryMpInfo, arrayOf(reviewId))?.use {
            if (it.moveToFirst()) {
                val review = Review()
                review.convertFrom(it)
                return review
            }
            return null
        }
        return null
    }

    /**
     * Set refReviewId of the reviews referring to [review] to delete_${review.reviewId}
     * (delete_art_${review.reviewId} for articles)
     * @param review entity
     */
    private fun resetAllRefReviewId(review: Review?) {
        // A null review or a null reviewId does nothing. Only live referrers (offline < 3) are
        // rewritten.
        if (review != null && review.reviewId != null) {
            val deleteReviewId = if (review.type == 9) {
                "delete_art_" + review.reviewId
            } else {
                "delete_" + review.reviewId
            }
            writableDatabase.execSQL(sqlResetAllRefReviewIdByReviewId, arrayOf(deleteReviewId, review.reviewId))
        }
    }

    /**
     * The integer ids are bound as strings because the argument array is Array<String>.
     */
    fun clearLocalReview(bookId: Int, content: String, authorId: Int) {
        writableDatabase.execSQL(sqlDeleteLocalReview,
                arrayOf(bookId.toString(), content, authorId.toString()))
    }

    /**
     * Only clears the 4 bit, so the comments remain and can still be read through getComment or
     * the review's factor list.
     */
    fun deleteHotComment(reviewId: String) {
        writableDatabase.execSQL(sqlClearHotCommentByReviewId, arrayOf(reviewId))
    }

    /**
     * Every step runs in one transaction on the writable database, so the offline flag, the sort
     * rows, the counts and the reference cleanup change together.
     */
    fun deleteReviewRelatedLocalData(review: Review) {
        writableDatabase.transactionBlock {
            // Passes 3, the value at which the read queries here (offline < 3) stop returning the
            // review.
            review.updateOfflineOptType(this, 3)
            deleteReviewSort(review.reviewId)
            // Only types 1 and 4 count toward the friends' book review list. The > 0 guard keeps
            // the stored total from going negative.
            if (review.type == 1 || review.type == 4) {
                val listInfo = WRKotlinService.of(ListInfoService::class.java)
                        .getListInfo(SingleReviewServiceModule.friendsBookReviewListListInfo(review.book.bookId))
                if (listInfo.totalCount > 0) {
                    listInfo.totalCount = listInfo.totalCount - 1
                    listInfo.updateOrReplaceAll(this)
                }
            }
            // A review that referenced another one loses its own RefContent row, and the target's
            // refCount drops by 1, clamped at 0 by the SQL.
            if (review.refReviewId != null) {
                val refContent = RefContent()
                refContent.reviewId = review.reviewId
                refContent.delete(this)
                execSQL(sqlUpdateRefCountByReviewId, arrayOf("-1", "-1", review.refReviewId))
            }
            // A non-null topicRanges marks a review that has a RichEditorReview row to remove.
            if (review.topicRanges != null) {
                val richEditorReview = RichEditorReview()
                richEditorReview.reviewId = review.reviewId
                richEditorReview.delete(this)
            }
            resetAllRefReviewId(review)
            // Passes this transaction's database, so the chapter count update commits with the
            // rest.
            updateChapterCommentCount(review, this, false)
        }
    }

    /**
     * Splits the given integer ids in two. A review whose masked attr is 0 or equals
     * reviewListType is deleted together with its factor, comments, RefContent and
     * RichEditorReview rows. Every other id keeps its row and only has the reviewListType bits
     * cleared. Ids that have no row at all end up in the clear list, where the UPDATE matches
     * nothing.
     */
    fun deleteReviews(reviewIds: List<Int>, reviewListType: Int) {
        val underStore = writableDatabase
        val clause = SqliteUtil.getInClause(reviewIds)
        val attrStr = reviewListType.toString()
        val args = arrayOf(attrStr)
        val needClearedIds = reviewIds.toMutableList()
        val needDeletedIds = mutableListOf<Int>()
        // The ? is replaced with the number as text, so the query runs with no bound arguments.
        readableDatabase.rawQuery(sqlQueryReviewIdsByReviewIdsAndAttr.replace("\$inClause\$", clause)
                .replace("?", attrStr), EMPTY_STRING_ARRAY)?.use {
            if (it.moveToFirst()) {
                do {
                    val id = it.getInt(0)
                    needDeletedIds.add(id)
                    // On a MutableList<Int>, Kotlin's remove takes the element, so this removes
                    // the id value and not the item at that index.
                    needClearedIds.remove(id)
                } while (it.moveToNext())
            }
        }
        WRLog.log(Log.DEBUG, TAG, "deleteReviews : $reviewListType; ${reviewIds.size}; ${needDeletedIds.size}; ${needClearedIds.size}")
        if (needDeletedIds.size > 0) {
            val deleteClause = SqliteUtil.getInClause(needDeletedIds)
            underStore.execSQL(sqlDeleteReviewsByReviewIds.replace("\$inClause\$", deleteClause), EMPTY_STRING_ARRAY)
            // Comment ids are read from the factor before factor.delete(), because the factor is
            // where this code finds a review's comments.
            val commentIdsToDelete = mutableListOf<String>()
            needDeletedIds.forEach {
                val factor = KVReviewRelatedFactor(it)
                commentIdsToDelete.addAll(factor.comments)
                commentIdsToDelete.addAll(factor.commentsForList)
                factor.delete()
            }
            // Skipped when no comment ids were collected, so an empty IN clause is never run.
            if (commentIdsToDelete.isNotEmpty()) {
                underStore.execSQL(sqlDeleteCommentsByCommentIds.replace("\$inClause\$", SqliteUtil.getInClause(commentIdsToDelete)), EMPTY_STRING_ARRAY)
            }
            underStore.execSQL(sqlDeleteRefContentsByIds.replace("\$inClause\$", deleteClause), EMPTY_STRING_ARRAY)
            underStore.execSQL(sqlDeleteRichEditorReviewsByIds.replace("\$inClause\$", deleteClause), EMPTY_STRING_ARRAY)
        }

        // Here args holds the list type as a bound value for the &~ ? in
        // sqlClearReviewsAttrByReviewIds.
        if (needClearedIds.size > 0) {
            val clearClause = SqliteUtil.getInClause(needClearedIds)
            underStore.execSQL(sqlClearReviewsAttrByReviewIds.replace("\$inClause\$", clearClause), args)
        }
    }

    /**
     * Returns the first matching comment with author and reply user, or null; offline rows are
     * included.
     */
    fun getComment(commentId: String): Comment? {
        readableDatabase.rawQuery(sqlQueryCommentByCommentId, arrayOf(commentId))?.use { cursor ->
            if (cursor.moveToFirst()) {
                val comment = Comment()
                comment.convertFrom(cursor)
                return comment
            }
            return null
        }
        return null
    }

    /**
     * Binds the commentId into (?) and "1" as the LIMIT. With isDetail the comment must also have
     * the 1 bit of intergrateAttr set, or null is returned.
     */
    fun getCommentById(commentId: String, isDetail: Boolean): Comment? {
        readableDatabase.rawQuery(sqlQueryReviewComments
                .replace("#isDetail#", if (isDetail) {
                    " AND intergrateAttr & 1 > 0 "
                } else {
                    ""
                })
                .replace("#inClause#", "(?)"),
                arrayOf(commentId, "1"))?.use {
            if (it.moveToFirst()) {
                val comment = Comment()
                comment.convertFrom(it)
                return comment
            }
            return null
        }
        return null
    }

    /**
     * Uses factor.comments and falls back to commentsForList only when the first list is empty,
     * then takes ids fromIndex up to fromIndex + count. For example, 5 ids with fromIndex 2 and
     * count 10 give endIndex min(12, 5) = 5, so ids 2 to 4. A fromIndex at or past the end returns
     * an empty list without a query.
     */
    fun getCommentsByReviewId(reviewId: Int, fromIndex: Int = 0,
                              count: Int = Int.MAX_VALUE, isDetail: Boolean = false): MutableList<Comment> {
        val factor = KVReviewRelatedFactor(reviewId)
        var commentIds = factor.comments
        if (commentIds.isEmpty()) {
            commentIds = factor.commentsForList
        }
        if (fromIndex >= commentIds.size) return mutableListOf()
        val endIndex = Math.min(fromIndex + count, commentIds.size)
        val list = commentIds.subList(fromIndex, endIndex)
        readableDatabase.rawQuery(sqlQueryReviewComments
                .replace("#isDetail#", if (isDetail) {
                    " AND intergrateAttr & 1 > 0 "
                } else {
                    ""
                })
                .replace("#inClause#", SqliteUtil.getInClause(list)),
                arrayOf(count.toString()))?.use {
            val tempList = mutableListOf<Comment>()
            if (it.moveToFirst()) {
                do {
                    val comment = Comment()
                    comment.convertFrom(it)
                    tempList.add(comment)
                } while (it.moveToNext())
            }
            // Rebuilds the list order: each id in the page takes its matching row, and rows
            // matched by no id are appended at the end. Ids whose row was filtered out (offline,
            // missing author, detail bit) are simply absent, so the result can be shorter than the
            // page.
            val newList = tempList.toMutableList()
            val returnList = mutableListOf<Comment>()
            list.forEach { commentId ->
                newList.firstOrNull { it.commentId == commentId }?.let {
                    newList.remove(it)
                    returnList.add(it)
                }
            }
            returnList.addAll(newList)
            return returnList
        }
        return mutableListOf()
    }

    /**
     * Explicitly picks GetCurrentUserAction's implementation for both properties instead of any
     * the base helper may provide.
     */
    override val currentUser: User
        get() = super<GetCurrentUserAction>.currentUser

    override val currentUserVid: String
        get() = super<GetCurrentUserAction>.currentUserVid

    /**
     * Returns the live comments that have the 4 bit set, ordered by likes and then newest first,
     * or an empty list when the cursor is null.
     */
    fun getHotCommentsByReviewId(reviewId: String): List<Comment> {
        readableDatabase.rawQuery(sqlQueryReviewHotComments, arrayOf(reviewId))?.use {
            val comments = mutableListOf<Comment>()
            if (it.moveToFirst()) {
                do {
                    val comment = Comment()
                    comment.convertFrom(it)
                    comments.add(comment)
                } while (it.moveToNext())
            }
            return comments
        }
        return mutableListOf()
    }

    /**
     * Reads htmlContent from RichEditorReview by that table's reviewId column; null when there is
     * no row or the column is null.
     */
    fun getHtmlContentByRefReviewId(reviewId: String): String? {
        readableDatabase.rawQuery(sqlQueryHtmlContentByReviewId, arrayOf(reviewId))?.use {
            if (it.moveToFirst()) {
                return it.getString(0)
            }
            return null
        }
        return null
    }

    /**
     * Note the parameter order: count comes before fromIndex here, unlike getCommentsByReviewId.
     * It uses likes first and likesForList when that is empty, then pages and reorders by userVid
     * the same way.
     */
    fun getLikesByReviewId(reviewId: Int, count: Int = Int.MAX_VALUE, fromIndex: Int = 0): MutableList<User> {
        val factor = KVReviewRelatedFactor(reviewId)
        var likeIds = factor.likes
        if (likeIds.isEmpty()) {
            likeIds = factor.likesForList
        }
        if (fromIndex >= likeIds.size) return mutableListOf()
        val endIndex = Math.min(fromIndex + count, likeIds.size)
        val list = likeIds.subList(fromIndex, endIndex)
        readableDatabase.rawQuery(sqlQueryReviewLikes.replace("#inClause#", SqliteUtil.getInClause(list))
                , arrayOf(count.toString()))?.use {
            val tempList = mutableListOf<User>()
            if (it.moveToFirst()) {
                do {
                    val user = User()
                    user.convertFrom(it)
                    tempList.add(user)
                } while (it.moveToNext())
            }
            val newList = tempList.toMutableList()
            val returnList = mutableListOf<User>()
            list.forEach {
                val userVid = it
                newList.firstOrNull { user ->
                    user.userVid == userVid
                }?.let {
                    newList.remove(it)
                    returnList.add(it)
                }
            }
            returnList.addAll(newList)
            return returnList
        }
        return mutableListOf()
    }

    /**
     * Uses only likesForList, with no paging, and binds Int.MAX_VALUE as the LIMIT, so every
     * stored liker row comes back in the list's order.
     */
    fun getLikesForListByFactorId(factorId: Int): MutableList<User> {
        val factor = KVReviewRelatedFactor(factorId)
        val likeIds = factor.likesForList
        readableDatabase.rawQuery(sqlQueryReviewLikes.replace("#inClause#", SqliteUtil.getInClause(likeIds))
                , arrayOf("${Int.MAX_VALUE}"))?.use {
            val tempList = mutableListOf<User>()
            if (it.moveToFirst()) {
                do {
                    val user = User()
                    user.convertFrom(it)
                    tempList.add(user)
                } while (it.moveToNext())
            }

            val newList = tempList.toMutableList()
            val returnList = mutableListOf<User>()
            likeIds.forEach {
                val userVid = it
                newList.firstOrNull { user ->
                    user.userVid == userVid
                }?.let {
                    newList.remove(it)
                    returnList.add(it)
                }
            }
            returnList.addAll(newList)
            return returnList
        }
        return mutableListOf()
    }

    /**
     * Each Comment carries only id, commentId and intergrateAttr, because the query selects
     * nothing else.
     */
    fun getOfflineCommentLike(): MutableList<Comment> {
        readableDatabase.rawQuery(sqlQueryOfflineReviewCommentLike, EMPTY_STRING_ARRAY)?.use {
            val comments = mutableListOf<Comment>()
            if (it.moveToFirst()) {
                do {
                    val comment = Comment()
                    comment.convertFrom(it)
                    comments.add(comment)
                } while (it.moveToNext())
            }
            return comments
        }
        return mutableListOf()
    }

    /**
     * Runs fillingRelatedData on the whole list once before returning it, so every review is
     * filled in one call.
     */
    fun getOfflineReviewsWithoutDraft(offlineType: Int): MutableList<ReviewWithExtra> {
        readableDatabase.rawQuery(sqlQueryOfflineReviews, arrayOf(offlineType.toString()))?.use {
            val reviews = mutableListOf<ReviewWithExtra>()
            if (it.moveToFirst()) {
                do {
                    val review = ReviewWithExtra()
                    review.convertFrom(it)
                    reviews.add(review)
                } while (it.moveToNext())
            }
            ServiceHolder.reviewListService().fillingRelatedData(reviews)
            return reviews
        }
        return mutableListOf()
    }

    /**
     * The join drops every row once the referenced review itself is offline 3 or higher.
     */
    fun getRefContentsByRefReviewId(reviewId: String): MutableList<RefContent> {
        readableDatabase.rawQuery(sqlQueryRefContentByRefReviewId, arrayOf(reviewId))?.use {
            val refContents = mutableListOf<RefContent>()
            if (it.moveToFirst()) {
                do {
                    val refContent = RefContent()
                    refContent.convertFrom(it)
                    refContents.add(refContent)
                } while (it.moveToNext())
            }
            return refContents
        }
        return mutableListOf()
    }

    /**
     * Returns "" both when the row is missing and when the column is null, so callers cannot tell
     * the two apart.
     */
    fun getRelatedBookIds(reviewId: String): String {
        readableDatabase.rawQuery(sqlQueryReviewRelatedBookIds, arrayOf(reviewId))?.use {
            if (it.moveToFirst()) {
                val value = it.getString(0)
                return value ?: ""
            }
        }
        return ""
    }

    fun getRelatedReviewIds(reviewId: String): String {
        readableDatabase.rawQuery(sqlQueryReviewRelatedReviewIds, arrayOf(reviewId))?.use {
            if (it.moveToFirst()) {
                val value = it.getString(0)
                return value ?: ""
            }
        }
        return ""
    }

    /**
     * Returns early when both repost lists are empty, so an empty IN clause is never run. There is
     * no paging or LIMIT, and the rows are reordered to follow the id list.
     */
    fun getRepostByReviewId(reviewId: Int): MutableList<User> {
        val factor = KVReviewRelatedFactor(reviewId)
        var repostIds = factor.repostBy
        if (repostIds.isEmpty()) {
            repostIds = factor.repostByForList
        }
        if (repostIds.isEmpty()) return mutableListOf()
        readableDatabase.rawQuery(sqlQueryReviewRepostBy.replace("#inClause#", SqliteUtil.getInClause(repostIds))
                ,EMPTY_STRING_ARRAY)?.use {
            val tempList = mutableListOf<User>()
            if (it.moveToFirst()) {
                do {
                    val user = User()
                    user.convertFrom(it)
                    tempList.add(user)
                } while (it.moveToNext())
            }
            val newList = tempList.toMutableList()
            val returnList = mutableListOf<User>()
            repostIds.forEach {
                val userVid = it
                newList.firstOrNull { user ->
                    user.userVid == userVid
                }?.let {
                    newList.remove(it)
                    returnList.add(it)
                }
            }
            returnList.addAll(newList)
            return returnList
        }
        return mutableListOf()
    }

    /**
     * Looks the review up by its integer id as text, and only a live review yields an author.
     */
    fun getReviewAuthor(reviewId: String): User? {
        readableDatabase.rawQuery(sqlQueryAuthorByReviewId, arrayOf(reviewId))?.use {
            if (it.moveToFirst()) {
                val author = User()
                author.convertFrom(it)
                return author
            }

            return null
        }
        return null
    }

    /**
     * A blank id returns 0 without a query, and 0 is also returned when the review is missing or
     * offline.
     */
    fun getReviewType(reviewId: String): Int {
        if (reviewId.isBlank()) return 0
        readableDatabase.rawQuery(sqlQueryReviewTypeByReviewId, arrayOf(reviewId))?.use {
            if (it.moveToFirst()) {
                return it.getInt(0)
            }
            return 0
        }
        return 0
    }

    /**
     * Loads at most 20 likers and 100 comments, plus all reposters, and calls prepareHotComments
     * last, once all three are attached.
     */
    fun getReviewWithExtra(reviewId: String?, isDetail: Boolean = false): ReviewWithExtra? {
        val review = getReviewWithExtraWithoutRelated(reviewId)
        if (review != null) {
            review.likes = getLikesByReviewId(review.id, 20, 0)
            review.comments = getCommentsByReviewId(review.id, 0, 100, isDetail).toMutableList()
            review.repostBy = getRepostByReviewId(review.id)
            review.prepareHotComments()
            return review
        }
        return null
    }

    /**
     * Converts the string reviewId with Review.generateId to the integer key and queries through
     * the Int overload; a null or blank id returns null.
     */
    fun getReviewWithExtraWithoutRelated(reviewId: String?): ReviewWithExtra? {
        if (reviewId == null || reviewId.isBlank()) {
            return null
        }
        return getReviewWithExtraWithoutRelated(Review.generateId(reviewId))
    }

    /**
     * Rows come back in table order, so with more than one row they are sorted by each reviewId's
     * position in the input list. For example, input ["b","a"] returns b before a. Ids with no
     * live row are absent.
     */
    fun getReviewsWithExtraWithoutRelated(reviewIds: List<String>): MutableList<ReviewWithExtra> {
        readableDatabase.rawQuery(sqlQueryReviewsByReviewId.replace("\$inClause\$",
                SqliteUtil.getInClause(reviewIds)),
                EMPTY_STRING_ARRAY)?.use {
            val reviews = mutableListOf<ReviewWithExtra>()
            if (it.moveToFirst()) {
                do {
                    val review = ReviewWithExtra()
                    review.convertFrom(it)
                    review.filterIllegalBook()
                    reviews.add(review)
                } while (it.moveToNext())
            }
            if (reviews.size > 1) {
                reviews.sortBy { review -> reviewIds.indexOf(review.reviewId) }
            }
            return reviews
        }
        return mutableListOf()
    }

    // 如果无法找到书评，则返回null
    fun getSimpleReviewWithExtra(reviewId: String?,
                                 userCount: Int,
                                 commentCount: Int,
                                 isDetail: Boolean,
                                 loadRepost: Boolean): ReviewWithExtra? {
        // Loading of likers, comments or reposters is skipped when userCount or commentCount is 0
        // or less, or when loadRepost is false, and those fields then keep whatever convertFrom
        // left. prepareHotComments runs in every case.
        if (reviewId == null || reviewId.isBlank()) return null
        val review = getReviewWithExtraWithoutRelated(reviewId) ?: return null
        review.singleReviewPrepareExtraData()
        if (userCount > 0) {
            review.likes = getLikesByReviewId(review.id, userCount, 0)
        }
        if (commentCount > 0) {
            review.comments = getCommentsByReviewId(review.id, 0, commentCount, isDetail).toMutableList()
        }
        if (loadRepost) {
            review.repostBy = getRepostByReviewId(review.id)
        }
        review.prepareHotComments()
        return review
    }

    /**
     * Loads no likers, comments or reposters and only runs the review's own prepare steps on the
     * base row.
     */
    fun getStoryReview(reviewId: String): ReviewWithExtra? {
        val review = getReviewWithExtraWithoutRelated(reviewId)
        if (review != null) {
            review.storyFeedMeta
            review.prepareExtra()
            review.prepareLastPlayReviewTitle()
            review.prepareHtmlContent()
            review.prepareHotComments()
            return review
        }
        return null
    }

    /**
     * The author is the currently logged-in account id. Returns the star of that user's newest
     * rating for the book, or 0 when there is none.
     */
    fun getUserLastRateByBookId(bookId: String): Int {
        val loginUserId = AccountManager.getInstance().currentLoginAccountId
        readableDatabase.rawQuery(sqlQueryUserLastRateByBookId, arrayOf(bookId, loginUserId.toString()))?.use {
            if (it.moveToFirst()) {
                return it.getInt(0)
            }
        }
        return 0
    }

    /**
     * True when at least one live row has that reviewId.
     */
    fun hasReview(reviewId: String): Boolean {
        readableDatabase.rawQuery(sqlQueryCountByReviewId, arrayOf(reviewId))?.use {
            return it.count > 0
        }
        return false
    }

    /**
     * Increments in SQL, so no read of the current value is needed.
     */
    fun increaseReviewErrorCount(id: Int) {
        writableDatabase.execSQL(sqlIncreaseReviewErrorCount,
                arrayOf(id.toString()))
    }

    /**
     * Reads the stored mpInfo, sets isSoldOut, serialises it with fastjson and writes it back to
     * the same reviewId. When the review is missing nothing is written.
     */
    fun markMPReviewAsSoldOut(reviewId: String) {
        val review = queryMpInfoFromReview(reviewId)
        if (review != null) {
            val mpInfo = review.mpInfo
            mpInfo.isSoldOut = true
            val mpInfoJson = JSON.toJSONString(mpInfo)
            writableDatabase.execSQL(sqlUpdateMpInfo, arrayOf(mpInfoJson, reviewId))
        }
    }

    /**
     * Writes the new like state to the row, optionally queues a ReviewLikeRequest, and edits both
     * liker lists in the KV factor. likesCount is written as the caller set it; this method does
     * not change it.
     */
    fun saveLikeReview(review: Review, isUnlike: Boolean, saveOffline: Boolean = true) {
        val writableDatabase = writableDatabase
        writableDatabase.transactionBlock {
            // Holds the like time in milliseconds (0 when likeTime is null) and is what the fourth
            // column of sqlUpdateReviewIsLike receives.
            var repostTime = review.likeTime?.time ?: 0L
            if (isUnlike) {
                review.isLike = false
                @Suppress("NAME_SHADOWING")
                val likes = review.likes ?: mutableListOf()
                // Un-liking drops a type-16 review from the friend timeline only when it has no
                // positive repost time and no followed user among its likers. For example, likers
                // [A not followed, B followed] keep it.
                var shouldUnTop = review.type == 16 && (review.repostTime == null || review.repostTime.time <= 0)
                for (like in likes) {
                    if (like.isFollowing) {
                        shouldUnTop = false
                        break
                    }
                }
                if (shouldUnTop) {
                    // Clears only the 4 bit of attr, so attr 5 becomes 1.
                    review.attr = review.attr and 4.inv()
                    val sort = FriendTimeLineSort()
                    sort.reviewId = review.reviewId
                    sort.delete(this)
                    repostTime = 0L
                }
            } else {
                review.isLike = true
            }

            // isLike is written as 1 or 0, and the other values are written as strings.
            execSQL(sqlUpdateReviewIsLike, arrayOf((if (review.isLike) 1 else 0).toString()
                    , review.likesCount.toString(),
                    review.attr.toString(), repostTime.toString(), review.id.toString()))
            if (saveOffline) {
                OfflineRequests.save(ReviewLikeRequest(review.reviewId
                        , if (isUnlike) 1 else 0))
            }

            // The current user is read once and used for both factor lists.
            val selector = currentUser
            KVDomain.safeUse(KVReviewRelatedFactor(review.id))
            {
                // Un-liking removes the user's vid from both lists. Liking puts it at the front
                // only when it is not already there, so repeated likes add no duplicates.
                if (isUnlike) {
                    likes = likes.toMutableList().apply {
                        remove(selector.userVid)
                    }
                    likesForList = likesForList.toMutableList().apply {
                        remove(selector.userVid)
                    }
                } else {
                    likes = likes.toMutableList().apply {
                        val shouldAdd = find { it == selector.userVid } == null
                        if (shouldAdd) {
                            add(0, selector.userVid)
                        }
                    }
                    likesForList = likesForList.toMutableList().apply {
                        val shouldAdd = find { it == selector.userVid } == null
                        if (shouldAdd) {
                            add(0, selector.userVid)
                        }
                    }
                }
            }
        }
    }

    /**
     * Mirrors saveLikeReview for reposts: it writes the repost columns, optionally queues a
     * ReviewRepostRequest, and edits both reposter lists in the factor. repostCount is written as
     * the caller set it.
     */
    fun saveRepostReview(review: Review, isRepost: Boolean, saveOffline: Boolean = true) {
        val writableDatabase = writableDatabase
        writableDatabase.transactionBlock {
            val selector = currentUser
            var repostTime = review.repostTime?.time ?: 0L
            if ((review.intergrateAttr and 1) > 0) {
                review.intergrateAttr = review.intergrateAttr or 1
            } else {
                review.intergrateAttr = review.intergrateAttr and 1.inv()
            }
            if (!isRepost) {
                val author: User? = review.author

                @Suppress("NAME_SHADOWING")
                val repostBy = review.repostBy ?: mutableListOf()
                // Un-reposting drops the review from the friend timeline only when it has no
                // positive like time, its author is not followed, and no reposter is followed.
                var shouldUnTop = review.likeTime == null || review.likeTime.time <= 0
                if (author != null && author.isFollowing) {
                    shouldUnTop = false
                }

                for (reposter in repostBy) {
                    if (reposter.isFollowing) {
                        shouldUnTop = false
                        break
                    }
                }

                if (shouldUnTop) {
                    review.attr = review.attr and 4.inv()
                    val sort = FriendTimeLineSort()
                    sort.reviewId = review.reviewId
                    sort.delete(this)
                    repostTime = 0L
                }
            } else {
                val repostByForList = mutableListOf<String>()
                repostByForList.add(review.reviewId)
                review.attr = review.attr
            }
            // repostTime becomes 0 when the review is taken off the timeline; otherwise it keeps
            // the review's current repost time.
            execSQL(sqlUpdateReviewWhenRepost, arrayOf(review.intergrateAttr.toString()
                    ,review.repostCount.toString(),
                    review.attr.toString(), repostTime.toString(), review.id.toString()))
            if (saveOffline) {
                OfflineRequests.save(ReviewRepostRequest(review.reviewId
                        ,if (isRepost) 1 else 0))
            }
            KVDomain.safeUse(KVReviewRelatedFactor(review.id)) {
                // A repost puts the vid at the front of both lists without checking for an
                // existing entry, unlike saveLikeReview. Un-reposting removes the first occurrence
                // from each list.
                if (isRepost) {
                    repostBy = repostBy.toMutableList().apply {
                        add(0, selector.userVid)
                    }
                    repostByForList = repostByForList.toMutableList().apply {
                        add(0, selector.userVid)
                    }
                } else {
                    repostBy = repostBy.toMutableList().apply {
                        remove(selector.userVid)
                    }
                    repostByForList = repostByForList.toMutableList().apply {
                        remove(selector.userVid)
                    }
                }
            }
        }
    }

    /**
     * ORs attr into the attr column of every listed reviewId.
     */
    fun setReviewListAttr(reviewIds: List<String>, attr: Int) {
        writableDatabase.execSQL(sqlSetReviewListAttr.replace("\$inClause\$", SqliteUtil.getInClause(reviewIds)), arrayOf(attr))
    }

    /**
     * Only type-1 reviews with a non-empty bookId and a chapterUid that parses as an Int change a
     * count. Int.MIN_VALUE marks a missing or unparseable uid, so a real uid of that value is
     * skipped as well.
     */
    fun updateChapterCommentCount(review: Review, db: SQLiteDatabase, add: Boolean) {
        if (review.type == 1 && review.book != null && !review.book.bookId.isNullOrEmpty()) {
            val chapterIdx = review.chapterUid?.toIntOrNull() ?: Int.MIN_VALUE
            if (chapterIdx != Int.MIN_VALUE) {
                // The list info id comes from the companion lambda, for example bookId "123" with
                // chapter 7 gives "WonderfulBookChapterReviewList_123_7".
                val listInfo = WRKotlinService.of(ListInfoService::class.java).getListInfo(wonderfulBookChapterReviewListInfo(review.book.bookId, chapterIdx))
                // A missing extraData is created, so the first add takes the count from 0 to 1,
                // and a removal never goes below 0.
                val extraData = listInfo.extraData ?: ListInfoExtraData()
                if (add) {
                    extraData.chapterTotalCount ++
                } else {
                    extraData.chapterTotalCount = max(0, extraData.chapterTotalCount - 1)
                }
                listInfo.extraData = extraData
                // Writes through the db passed in, so the change joins the caller's transaction.
                listInfo.updateOrReplaceAll(db)
            }
        }
    }

    // 更新评论ID，对应为真实ID
    fun updateCommentAfterCommentSuccess(returnComment: Comment, comment: Comment) {
        val writableDatabase = writableDatabase
        writableDatabase.transactionBlock {
            // The old ids are saved before the comment object is overwritten, because the KV lists
            // and the SQL update still have to find the old values.
            val originalId = comment.id
            val newId = returnComment.id
            val oldCommentId = comment.commentId
            // 添加成功，本地ID更新为有效ID
            comment.commentId = returnComment.commentId
            comment.id = newId

            // The factor is keyed by the integer form of the comment's reviewId. The old id is
            // replaced in place so the comment keeps its position, and a list that does not
            // contain it is left as it was.
            KVDomain.safeUse(KVReviewRelatedFactor(Review.generateId(comment.reviewId))){
                commentsForList = commentsForList.toMutableList().apply {
                    val index = indexOf(oldCommentId)
                    if (index >= 0) {
                        set(index, comment.commentId!!)
                    }
                }
                comments = comments.toMutableList().apply {
                    val index = indexOf(oldCommentId)
                    if (index >= 0) {
                        set(index, comment.commentId!!)
                    }
                }
            }

            // Finds the row by its old local id and sets its new id and the server commentId.
            execSQL(sqlUpdateComment, arrayOf(newId.toString(),
                    returnComment.commentId, originalId.toString()))
        }
    }

    /**
     * Binds del and id directly as values, in that order.
     */
    fun updateCommentDel(id: Int, del: Int) {
        writableDatabase.execSQL(sqlUpdateCommentDel,
                arrayOf(del, id))
    }

    /**
     * Support transfer unpublished refReview to published refReview
     */
    fun updateRefContentWhenAddReview(originReviewId: String?, review: Review) {
        // Nothing happens unless the review references another one. The RefContent row under
        // originReviewId is deleted first, then the same object is refilled and written under the
        // new reviewId.
        if (review.refReviewId != null) {
            val refContent = RefContent()
            if (originReviewId != null) {
                refContent.reviewId = originReviewId
                refContent.delete(writableDatabase)
            }
            refContent.reviewId = review.reviewId
            refContent.refReviewId = review.refReviewId
            refContent.content = review.content
            refContent.createTime = review.createTime
            refContent.userVid = review.author.userVid
            refContent.updateOrReplace(writableDatabase)
        }
    }

    /**
     * Adds 1 to the refCount of the referenced review, treating a null count as 0.
     */
    fun updateRefCountByReviewId(refReviewId: String) {
        writableDatabase.execSQL(sqlUpdateRefCountByReviewId, arrayOf("1", "1", refReviewId))
    }

    // 更新本地书评
    fun updateReviewAfterAddSuccess(returnReview: Review,
                                    review: ReviewWithExtra,
                                    originId: Int,
                                    originReviewId: String) {
        // Everything runs in one transaction: the review row, ReviewExtra and both sort tables are
        // moved from the local ids to the server ids, then the KV factor, comments, RefContent and
        // rich-editor rows follow.
        val writableDatabase = writableDatabase
        writableDatabase.transactionBlock {
            // The in-memory review is updated first, so the factor and helper calls below use the
            // new ids while originReviewId still names the old rows.
            review.reviewId = returnReview.reviewId
            review.id = Review.generateId(returnReview.reviewId)
            // The row is found by originId; errorCount and offline are both reset to 0.
            execSQL(sqlUpdateReview, arrayOf(
                    Review.generateId(returnReview.reviewId).toString(),
                    returnReview.reviewId,
                    returnReview.createTime.time.toString(),
                    "0", // 更新错误计数
                    "0", // 更新offlineType
                    originId.toString()))
            execSQL(sqlUpdateReviewExtra,
                    arrayOf(Review.generateId(returnReview.reviewId).toString(),
                            returnReview.reviewId,
                            originReviewId))
            // The timeline sort row takes the server createTime as its sortingFactor.
            execSQL(sqlUpdateFriendTimeLineSortByReviewId,
                    arrayOf(FriendTimeLineSort.generateId(returnReview.reviewId).toString(),
                            returnReview.reviewId,
                            returnReview.createTime.time.toString(),
                            originReviewId))
            execSQL(sqlUpdateFriendBookReviewListSortByReviewId,
                    arrayOf(FriendBookReviewListSort.generateId(returnReview.reviewId).toString(),
                            returnReview.reviewId,
                            originReviewId))
            // The returned review is saved in full only when both range fields are non-empty, and
            // any failure of that save is ignored by runCatching.
            if (returnReview.traditionalRange?.isNotEmpty() == true &&
                    returnReview.simplifiedRange?.isNotEmpty() == true) {
                runCatching {
                    returnReview.updateOrReplaceAll(writableDatabase)
                }
            }

            // Lists move from the factor under originId to the one under the new id only when the
            // review's in-memory list for that relation is non-empty. The old factor is deleted in
            // every case, so a relation with an empty in-memory list is dropped.
            val likes = review.likes
            val comments = review.comments
            val repostBy = review.repostBy
            val factor = KVReviewRelatedFactor(originId)
            val newFactor = KVReviewRelatedFactor(review.id)
            if (!likes.isEmpty()) {
                newFactor.likes = factor.likes
                newFactor.likesForList = factor.likesForList
            }
            if (!comments.isEmpty()) {
                newFactor.comments = factor.comments
                newFactor.commentsForList = factor.commentsForList
                // Comment rows are moved to the new reviewId only when the review has comments in
                // memory.
                execSQL(sqlUpdateCommentReviewId, arrayOf(review.reviewId, originReviewId))
            }
            if (!repostBy.isEmpty()) {
                newFactor.repostBy = factor.repostBy
                newFactor.repostByForList = factor.repostByForList
            }
            // The old factor is deleted before the new one is saved, and the new one is written
            // only through update().
            factor.delete()
            newFactor.update()

            // Support transfer unpublished refReview to published refReview
            updateRefContentWhenAddReview(originReviewId, review)
            // 发布时把临时ID更新为真实ID
            updateRichEditorWhenAddReview(originReviewId, review)
        }
    }

    /**
     * Sets commentsCount to the given value on the row with that integer id.
     */
    fun updateReviewCommentsCount(commentsCount: Int, id: Int) {
        writableDatabase.execSQL(sqlUpdateReviewCommentsCount, arrayOf(commentsCount.toString(), id.toString()))
    }

    /**
     * Do NOT filter htmlContent while updateOrReplace.
     */
    fun updateRichEditorWhenAddReview(originReviewId: String?, review: ReviewWithExtra) {
        // Runs only when both topicRanges and htmlContent are set. The row under originReviewId is
        // deleted and a new one is written under the review's current reviewId with the unfiltered
        // HTML.
        if (review.topicRanges != null && review.htmlContent != null) {
            val richEditorReview = RichEditorReview()
            if (originReviewId != null) {
                richEditorReview.reviewId = originReviewId
                richEditorReview.delete(writableDatabase)
            }
            richEditorReview.reviewId = review.reviewId
            richEditorReview.htmlContent = review.htmlContent
            richEditorReview.updateOrReplace(writableDatabase)
        }
    }

    /**
     * Returns the live review with that integer key, its author and book columns, after
     * filterIllegalBook has run on it. It returns null when there is no such row.
     */
    fun getReviewWithExtraWithoutRelated(id: Int): ReviewWithExtra? {
        readableDatabase.rawQuery(sqlQueryReviewById, arrayOf(id.toString()))?.use {
            if (it.moveToFirst()) {
                val review = ReviewWithExtra()
                review.convertFrom(it)
                review.filterIllegalBook()
                return review
            }
            return null
        }
        return null
    }
}
