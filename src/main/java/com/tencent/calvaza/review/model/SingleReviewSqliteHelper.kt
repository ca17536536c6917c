/*
 * Keeps the local SQLite copy of single reviews, their comments, likes, reposts and per-review
 * sort rows in step with what the UI and the server report. Most statements are SQL strings built
 * once in the companion object. List queries carry a #inClause# or $inClause$ placeholder, which
 * the methods fill with text from SqliteUtil.getInClause before running. The ordered id lists for
 * likes, comments and reposters live in KVReviewRelatedFactor, keyed by the review's Int id, while
 * the User and Comment rows live in tables, so readers take ids from the factor, load the rows
 * with IN and then restore the factor's order. Writers that touch several tables open a
 * non-exclusive transaction on writableDatabase and mark it successful only after their last step,
 * and updateReviewAfterAddSuccess moves a review's local ids in every table and factor to the
 * server's ids.
 */
package com.tencent.calvaza.review.model

import com.alibaba.fastjson.JSON
import com.tencent.moai.database.sqlite.SQLiteDatabase
import com.tencent.moai.database.sqlite.SQLiteOpenHelper
import com.tencent.calvaza.account.AccountManager
import com.tencent.calvaza.feature.FeatureReviewOptimization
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
import com.tencent.calvaza.review.action.GetCurrentUserAction
import com.tencent.calvaza.review.book.model.FriendsBookReviewList
import com.tencent.calvaza.review.book.model.WonderfulBookChapterReviewList
import com.tencent.calvaza.util.WRLog

import moai.feature.Features

/**
 * 单评独用的 SqlHelper
 */
class SingleReviewSqliteHelper(sqLiteOpenHelper: SQLiteOpenHelper) :
        CalvaZaKotlinSqliteHelper(sqLiteOpenHelper), GetCurrentUserAction {
    /**
     * All SQL text is built once per process here and reused. Placeholders differ by statement:
     * the like, comment and repost queries use #inClause#, and the update and delete statements
     * use $inClause$, so the replace call in each method must use the matching token.
     */
    companion object {
        /**
         * Clears bit 4 of intergrateAttr on every comment of one review. That is the same bit the
         * hot-comment query filters on with intergrateAttr & 4 > 0, so after deleteHotComment
         * runs, getHotCommentsByReviewId returns nothing for that review until the bit is set
         * again.
         */
        private val sqlClearHotCommentByReviewId = "UPDATE Comment SET intergrateAttr = intergrateAttr  &~ 4 WHERE Comment.reviewId = ?  AND intergrateAttr  | 4 > 0"

        /**
         * Loads User rows whose userVid is in the substituted list, capped by the single bound
         * LIMIT argument. The rows come back in database order, so callers reorder them to match
         * the factor's list.
         */
        private val sqlQueryReviewLikes = StringBuilder()
                .append("SELECT ").append(User.getAllQueryFields())
                .append(" FROM ").append("User")
                .append(" WHERE ").append("User.userVid")
                .append(" IN #inClause#")
                .append(" LIMIT ?")
                .toString()

        /**
         * Loads comments by commentId together with the aliased author and reply-user columns. The
         * author join is inner, so a comment whose author row is missing is dropped. The
         * reply-user join is outer, so a comment without a reply target still appears with empty
         * reply-user columns. Rows whose offline is 3 or more are excluded. #isDetail# is replaced
         * by an extra filter or by an empty string.
         */
        private val sqlQueryReviewComments = StringBuilder()
                .append("SELECT ").append(Comment.allQueryFields)
                .append(", ").append(User.QueryAlias.Author).append(", ").append(User.QueryAlias.ReplyUser)
                .append(" FROM ").append("Comment")
                .append(" INNER JOIN ").append("User").append(" AS Author")
                .append(" ON ").append("Comment.author")
                .append(" = Author_").append("id")
                .append(" LEFT OUTER JOIN ").append("User").append(" AS ReplyUser")
                .append(" ON ").append("Comment.replyUser")
                .append(" = ReplyUser_").append("id")
                .append(" WHERE ( Comment.offline IS NULL OR Comment.offline < 3 ) ")
                .append(" AND ").append("Comment.commentId")
                .append(" IN #inClause#")
                .append(" #isDetail# ")
                .append(" LIMIT ?")
                .toString()
        // 单评热评
        private val sqlQueryReviewHotComments = StringBuilder()
                .append("SELECT ").append(Comment.allQueryFields)
                .append(", ").append(User.QueryAlias.Author).append(", ").append(User.QueryAlias.ReplyUser)
                .append(" FROM ").append("Comment")
                .append(" INNER JOIN ").append("User").append(" AS Author")
                .append(" ON ").append("Comment.author")
                .append(" = Author_").append("id")
                .append(" LEFT OUTER JOIN ").append("User").append(" AS ReplyUser")
                .append(" ON ").append("Comment.replyUser")
                .append(" = ReplyUser_").append("id")
                .append(" WHERE ( Comment.offline IS NULL OR Comment.offline < 3 ) ")
                .append(" AND ").append("Comment.reviewId")
                .append(" = ").append("(?)")
                .append(" AND ").append("intergrateAttr")
                .append(" & ").append("4")
                .append(" > 0 ")

                .append(" ORDER BY ").append("Comment.likesCount")
                .append(" DESC, ").append("Comment.createTime")
                .append(" DESC ")
                .toString()

        /**
         * Same user lookup as the like query but with no LIMIT, so every listed reposter present
         * in the User table is returned.
         */
        private val sqlQueryReviewRepostBy: String = StringBuilder()
                .append("SELECT ").append(User.getAllQueryFields())
                .append(" FROM ").append("User")
                .append(" WHERE ").append("User.userVid")
                .append(" IN #inClause#")
                .toString()
        /**
         * Reads one ReviewExtra column for one reviewId. The two methods that use this and the
         * next statement return the first row only.
         */
        private val sqlQueryReviewRelatedBookIds: String = StringBuilder()
                .append("SELECT ").append(ReviewExtra.getQueryFields("relatedBook"))
                .append(" FROM ").append("ReviewExtra")
                .append(" WHERE ").append("ReviewExtra.reviewId")
                .append(" = ? ").toString()
        private val sqlQueryReviewRelatedReviewIds: String = StringBuilder()
                .append("SELECT ").append(ReviewExtra.getQueryFields("relatedReview"))
                .append(" FROM ").append("ReviewExtra")
                .append(" WHERE ").append("ReviewExtra.reviewId")
                .append(" = ? ").toString()

        /**
         * Loads one review by its Int id with the author and a chosen set of Book columns. The
         * Book join is a LEFT JOIN that also requires Review.book != 0, so a review with book 0 or
         * with a missing book still loads, with empty book columns. The author join is inner, so a
         * review without a matching author row yields no result. Only rows with offline below 3
         * qualify.
         */
        private val sqlQueryReviewById = StringBuilder()
                .append("SELECT ").append(Review.getAllQueryFields())
                .append(", ").append(User.QueryAlias.Author)
                .append(", ").append(Book.getQueryFields(
                "id", "bookId", "title", "cover",
                "format", "author", "soldout",
                "bookStatus", "type", "intergrateAttr",
                "star", "bookStatus", "payType"))
                .append(" FROM ").append("Review").append(" LEFT JOIN ")
                .append("Book")
                .append(" ON ").append("Review.book")
                .append(" = ").append("Book.id")
                .append(" AND ").append("Review.book")
                .append(" != ").append("0")
                .append(" ").append(" INNER JOIN ")
                .append("User").append(" AS Author")
                .append(" ON ").append("Review.author")
                .append(" = Author_").append("id")
                .append(" WHERE ").append("Review.offline")
                .append(" < ").append("3")
                .append(" AND ").append("Review.id")
                .append(" = ").append("(?)").toString()

        /**
         * Bind order is isLike, likesCount, attr, likeTime and then the row id, matching the args
         * array in saveLikeReview.
         */
        private val sqlUpdateReviewIsLike = StringBuilder()
                .append("UPDATE ").append("Review").append(" SET ").append("isLike")
                .append(" = ").append("(?)")
                .append(",").append("likesCount").append(" = ").append("(?)")
                .append(",").append("attr").append(" = ").append("(?)")
                .append(",").append("likeTime").append(" = ").append("(?)")
                .append(" WHERE ").append("id")
                .append(" = ").append("(?)")
                .toString()

        /**
         * ORs the bound value into attr for every review whose string reviewId is in the list.
         * Bits already set are kept.
         */
        private val sqlSetReviewListAttr: String = StringBuilder()
                .append("UPDATE ").append("Review")
                .append(" SET ").append("attr")
                .append("=").append("attr").append("|(?) ")
                .append("WHERE ").append("Review.reviewId")
                .append(" IN ").append("\$inClause\$")
                .toString()

        /**
         * Moves all comments from one string reviewId to another. The bind order is new id first,
         * then old id.
         */
        private val sqlUpdateCommentReviewId = StringBuilder()
                .append("UPDATE ").append("Comment")
                .append(" SET ").append("reviewId").append(" = ").append("(?)")
                .append(" WHERE ").append("reviewId").append(" = ").append("(?)")
                .toString()

        /**
         * Removes only a locally created row in offline state 2 that matches book, exact content
         * and author. A row already in any other offline state is left alone.
         */
        private val sqlDeleteLocalReview = StringBuilder()
                .append("DELETE FROM ").append("Review")
                .append(" WHERE ").append("Review.book")
                .append(" = ").append("?")
                .append(" ").append(" AND ").append("Review.content")
                .append(" = ").append("?")
                .append(" ").append(" AND ").append("Review.author")
                .append(" = ").append("?")
                .append(" ").append(" AND ").append("Review.offline")
                .append(" = ").append("2").toString()

        /**
         * Selects only id and mpInfo, so the Review filled from this cursor has just those two
         * fields.
         */
        private val sqlQueryMpInfo = StringBuilder()
                .append("SELECT ").append(Review.getQueryFields("id", "mpInfo"))
                .append(" FROM ").append("Review")
                .append(" WHERE ").append("reviewId")
                .append(" = ")
                .append("?")
                .append(" ")
                .toString()

        private val sqlUpdateMpInfo = StringBuilder()
                .append("UPDATE ").append("Review")
                .append(" SET ").append("mpInfo").append(" = ").append("(?)")
                .append(" WHERE ").append("reviewId").append(" = ").append("?")
                .append(" ")
                .toString()
        /**
         * Returns the author of a review whose offline is below 3. The author condition appears in
         * both the join and the WHERE clause, which has the same effect as the join alone.
         */
        private val sqlQueryAuthorByReviewId: String = StringBuilder()
                .append("SELECT ").append(User.getAllQueryFields())
                .append(" FROM ").append("User")
                .append(" INNER JOIN ").append("Review")
                .append(" ON ").append("Review.author")
                .append(" = ").append("User.id")
                .append(" WHERE ").append("Review.id")
                .append(" = ").append("(?)")
                .append(" ").append(" AND ").append("Review.offline")
                .append(" < ").append("3").append(" ")
                .append(" AND ").append("Review.author")
                .append(" = ").append("User.id")
                .toString()

        /**
         * Reads the stored HTML of a rich-editor review by its string reviewId.
         */
        private val sqlQueryHtmlContentByReviewId = StringBuilder()
                .append("SELECT ").append("RichEditorReview")
                .append(".").append("htmlContent")
                .append(" FROM ").append("RichEditorReview")
                .append(" WHERE ").append("RichEditorReview")
                .append(".").append("reviewId").append(" = ").append("(?)").toString()

        /**
         * From the given Int ids, selects those whose attr, masked with the constant, is either 0
         * or equal to the attr placeholder. deleteReviews puts the attr value into the text in
         * place of the ? instead of binding it, and it must do this before running because the
         * query is then run with no arguments.
         */
        private val sqlQueryReviewIdsByReviewIdsAndAttr = StringBuilder()
                .append("SELECT ").append("Review.id")
                .append(" FROM ").append("Review")
                .append(" WHERE ").append("Review.id")
                .append(" IN ").append("\$inClause\$")
                .append(" AND (").append("Review.attr")
                .append(" & ").append("32505855")
                .append(" = ").append("0")
                .append("  OR ").append("Review.attr")
                .append(" & ").append("32505855")
                .append(" = ").append("?")
                .append(" )").toString()

        /**
         * This statement and the next three are deletions keyed by the substituted list. Reviews
         * and RefContent and RichEditorReview rows are matched by their Int id column, and
         * comments are matched by their string commentId.
         */
        private val sqlDeleteReviewsByReviewIds = StringBuilder()
                .append("DELETE FROM ").append("Review")
                .append(" WHERE ").append("id")
                .append(" IN ").append("\$inClause\$").toString()

        private val sqlDeleteCommentsByCommentIds = StringBuilder()
                .append("DELETE FROM ").append("Comment")
                .append(" WHERE ").append("commentId")
                .append(" IN ").append("\$inClause\$").toString()

        private val sqlDeleteRefContentsByIds = StringBuilder()
                .append("DELETE FROM ").append("RefContent")
                .append(" WHERE ").append("RefContent")
                .append(".").append("id")
                .append(" IN ").append("\$inClause\$").toString()

        private val sqlDeleteRichEditorReviewsByIds = StringBuilder()
                .append("DELETE FROM ").append("RichEditorReview")
                .append(" WHERE ").append("RichEditorReview")
                .append(".").append("id")
                .append(" IN ").append("\$inClause\$").toString()

        /**
         * Clears from attr the bits given in the bound value, keeping every other bit.
         */
        private val sqlClearReviewsAttrByReviewIds = StringBuilder()
                .append("UPDATE ").append("Review")
                .append(" SET ").append("attr")
                .append(" = ").append("attr")
                .append(" &~ ").append("?")
                .append(" WHERE ").append("id")
                .append(" IN ").append("\$inClause\$").toString()

        /**
         * Finds the star value of the newest type-4 review by a given author on a book identified
         * by its string bookId. Rows with null or non-positive star, null author or offline of 3
         * or more are skipped, and LIMIT 1 after ORDER BY createTime DESC keeps only the latest.
         */
        private val sqlQueryUserLastRateByBookId = StringBuilder()
                .append("SELECT ").append(Review.getQueryFields("star"))
                .append(",").append(Book.getQueryFields("id", "bookId"))
                .append(" FROM ").append("Review")
                .append(" INNER JOIN ").append("Book")
                .append(" ON ").append("Review.book")
                .append(" = ").append("Book.id")
                .append(" WHERE Review.offline < 3 ")
                .append(" AND ").append("Book.bookId")
                .append(" = ").append("(?)")
                .append(" AND ").append("Review.type")
                .append(" = ").append("4")
                .append(" AND ").append("Review.author")
                .append(" IS NOT NULL")
                .append(" AND ").append("Review.author")
                .append(" = ").append("? ")
                .append(" AND ").append("Review.star")
                .append(" IS NOT NULL")
                .append(" AND ").append("Review.star")
                .append(" > ").append("0 ")
                .append(" ORDER BY ").append("Review.createTime")
                .append(" DESC").append(" LIMIT 1")
                .toString()

        /**
         * Lists RefContent rows that point at a given review, but only while that referenced
         * review still has offline below 3. Rows are sorted by createTime ascending.
         */
        private val sqlQueryRefContentByRefReviewId = StringBuilder()
                .append("SELECT ").append(RefContent.getAllQueryFields())
                .append(" FROM ").append("RefContent")
                .append(" JOIN ").append("Review")
                .append(" ON ").append("RefContent.refReviewId")
                .append(" = ").append("Review.reviewId")
                .append(" WHERE ").append("RefContent.refReviewId")
                .append(" = ").append("(?) ")
                .append(" AND Review.offline < 3 ")
                .append(" ORDER BY ").append("RefContent.createTime")
                .toString()

        /**
         * Each call adds one to errorCount. sqlQueryOfflineReviews only picks reviews with
         * errorCount below 3, so a review stops being returned after its third increment from 0.
         */
        private val sqlIncreaseReviewErrorCount = StringBuilder()
                .append("UPDATE ").append("Review")
                .append(" SET ").append("errorCount").append(" = ").append("errorCount").append(" + 1")
                .append(" WHERE ").append("id").append(" = ").append("(?)").toString()

        /**
         * Rewrites the primary id, reviewId, createTime, errorCount and offline in place. The
         * WHERE clause matches the old Int id, which is the last bound argument.
         */
        private val sqlUpdateReview = StringBuilder()
                .append("UPDATE ").append("Review")
                .append(" SET ").append("id").append(" = ").append("(?)")
                .append(",").append("reviewId").append(" = ").append("(?)")
                .append(",").append("createTime").append(" = ").append("(?)")
                .append(", ").append("errorCount").append(" = ").append("(?)")
                .append(", ").append("offline").append(" = ").append("(?)")
                .append(" WHERE ").append("id").append(" = ").append("(?)").toString()

        /**
         * Re-keys a ReviewExtra row from the old string reviewId to the new id and reviewId.
         */
        private val sqlUpdateReviewExtra = StringBuilder()
                .append("UPDATE ").append("ReviewExtra")
                .append(" SET ").append("id").append(" = ").append("(?)")
                .append(",").append("reviewId").append(" = ").append("(?) ")
                .append(" WHERE ").append("reviewId").append(" = ").append("(?)")
                .toString()

        /**
         * Re-keys a friend timeline sort row and also resets its sortingFactor.
         * updateReviewAfterAddSuccess binds the server createTime in milliseconds as that factor.
         */
        private val sqlUpdateFriendTimeLineSortByReviewId = StringBuilder()
                .append("UPDATE ").append("FriendTimeLineSort")
                .append(" SET ").append("id")
                .append(" = ")
                .append("(?)")
                .append(",").append("reviewId")
                .append(" = ")
                .append("(?)")
                .append(",").append("sortingFactor")
                .append(" = ").append("(?)")
                .append(" WHERE ").append("reviewId")
                .append(" = ").append("(?)")
                .toString()
        /**
         * Re-keys a friend book review list sort row from the old reviewId to the new id and
         * reviewId.
         */
        private val sqlUpdateFriendBookReviewListSortByReviewId = StringBuilder()
                .append("UPDATE ").append("FriendBookReviewListSort")
                .append(" SET ").append("id")
                .append(" = ")
                .append("(?)")
                .append(", ").append("reviewId")
                .append(" = ")
                .append("(?)")
                .append(" WHERE ").append("reviewId")
                .append(" = ").append("(?)")
                .toString()

        /**
         * Bind order is intergrateAttr, repostCount, attr, repostTime and then the row id,
         * matching saveRepostReview.
         */
        private val sqlUpdateReviewWhenRepost = StringBuilder()
                .append("UPDATE ").append("Review")
                .append(" SET ").append("intergrateAttr").append(" = ").append("?")
                .append(" ").append(" , ").append("repostCount").append(" = ").append("?")
                .append(" ").append(" , ").append("attr").append(" = ").append("?")
                .append(" ").append(" , ").append("repostTime").append(" = ").append("?")
                .append(" ").append(" WHERE ").append("id").append(" = ").append("(?)").toString()

        private val sqlUpdateReviewCommentsCount = StringBuilder()
                .append("UPDATE ").append("Review")
                .append(" SET ").append("commentsCount").append(" = ").append("(?)")
                .append(" WHERE ").append("id").append(" = ").append("(?)")
                .toString()

        /**
         * Replaces a comment's local id and commentId with the server's values. The row is found
         * by its old Int id.
         */
        private val sqlUpdateComment: String = StringBuilder()
                .append("UPDATE ").append("Comment")
                .append(" SET ").append("id").append(" = ").append("(?)")
                .append(",").append("commentId").append(" = ").append("(?)")
                .append(" WHERE ").append("id").append(" = ").append("(?)")
                .toString()

        /**
         * Each unfiltered delete below is reused as the prefix of a reviewId-filtered variant, so
         * each variant deletes only the rows of one review in that sort table.
         */
        private val sqlDeleteAllFriendTimeLineSort = StringBuilder()
                .append("DELETE FROM ").append("FriendTimeLineSort").toString()
        private val sqlDeleteAllFriendTimeLineSortByReviewId = StringBuilder(sqlDeleteAllFriendTimeLineSort).append(" WHERE ")
                .append("FriendTimeLineSort.reviewId")
                .append(" = ").append("?").toString()
        private val sqlDeleteAllTopReviewListSort = StringBuilder()
                .append("DELETE FROM ").append("TopReviewListSort").toString()
        private val sqlDeleteAllTopReviewListSortByReviewId = StringBuilder(sqlDeleteAllTopReviewListSort).append(" WHERE ")
                .append("TopReviewListSort.reviewId")
                .append(" = ").append("?").toString()
        private val sqlDeleteAllWonderfulReviewListSort = StringBuilder()
                .append("DELETE FROM ").append("WonderfulReviewListSort").toString()
        private val sqlDeleteAllWonderfulReviewListSortByReviewId = StringBuilder(sqlDeleteAllWonderfulReviewListSort).append(" WHERE ")
                .append("WonderfulReviewListSort.reviewId")
                .append(" = ").append("?").toString()
        private val sqlDeleteAllFriendBookReviewListSort = StringBuilder()
                .append("DELETE FROM ").append("FriendBookReviewListSort").toString()
        private val sqlDeleteAllFriendBookReviewListSortByReviewId = StringBuilder(sqlDeleteAllFriendBookReviewListSort).append(" WHERE ")
                .append("FriendBookReviewListSort.reviewId")
                .append(" = ").append("?").toString()

        /**
         * Rewrites refReviewId on reviews, with offline below 3, that still point at a given
         * review. The new value is bound first and the old referenced id second.
         */
        private val sqlResetAllRefReviewIdByReviewId = StringBuilder()
                .append("UPDATE ").append("Review").append(" SET ").append("refReviewId")
                .append(" = ").append("?").append(" ").append(" WHERE ").append("Review")
                .append(".").append("offline").append(" < ").append("3")
                .append(" AND ").append("refReviewId").append(" = ").append("?").toString()
        /**
         * Selects the reviews waiting in one offline state, given as the bound argument. Only
         * reviews with errorCount below 3 and with bit 2 of intergrateAttr clear qualify, and they
         * are ordered by createTime ascending. Book is left-joined so a review without a book row
         * still comes back, while the author join is inner.
         */
        private val sqlQueryOfflineReviews: String = StringBuilder()
                .append("SELECT ").append(Review.getAllQueryFields())
                .append(", ").append(User.QueryAlias.Author)
                .append(", ").append(Book.getQueryFields("id", "bookId", "title"))
                .append(" FROM ").append("Review").append(" LEFT JOIN ")
                .append("Book")
                .append(" ON ").append("Review.book")
                .append(" = ").append("Book.id")
                .append(" INNER JOIN ").append("User")
                .append(" AS Author")
                .append(" ON ").append("Review.author")
                .append(" = Author_").append("id")
                .append(" WHERE ").append("Review.offline")
                .append(" = ").append("(?)")
                .append(" AND ").append("Review.errorCount")
                .append(" < ").append("3")
                .append(" ").append(" AND ").append("Review.intergrateAttr")
                .append(" & ").append("2")
                .append(" = ").append("0")
                .append(" ")
                .append(" ORDER BY ").append("Review.createTime").toString()

        /**
         * Reads only id, commentId and intergrateAttr of comments whose offline is 1. The Comment
         * objects built from it have no other fields filled.
         */
        private val sqlQueryOfflineReviewCommentLike = StringBuilder()
                .append("SELECT ").append(Comment.getQueryFields(
                "id", "commentId", "intergrateAttr"
        ))
                .append(" FROM ").append("Comment")
                .append(" WHERE ").append("Comment.offline")
                .append(" = ").append("1")
                .toString()

        /**
         * Loads one comment by string commentId with its author and optional reply user. Unlike
         * sqlQueryReviewComments, it has no offline filter.
         */
        private val sqlQueryCommentByCommentId = StringBuilder()
                .append("SELECT ").append(Comment.allQueryFields)
                .append(", ").append(User.QueryAlias.Author)
                .append(", ").append(User.QueryAlias.ReplyUser)
                .append(" FROM ").append("Comment")
                .append(" INNER JOIN ").append("User").append(" AS Author")
                .append(" ON ").append("Comment.author")
                .append(" = Author_").append("id")
                .append(" LEFT OUTER JOIN ").append("User").append(" AS ReplyUser")
                .append(" ON ").append("Comment.replyUser")
                .append(" = ReplyUser_").append("id")
                .append(" WHERE ").append("Comment.commentId")
                .append(" = ").append("(?)")
                .toString()

        /**
         * Used only to test existence: the caller checks the row count, not the selected value.
         */
        private val sqlQueryCountByReviewId = StringBuilder()
                .append("SELECT ").append(Review.getQueryFields("reviewId"))
                .append(" FROM ").append("Review")
                .append(" WHERE ").append("Review.offline")
                .append(" < ").append("3")
                .append(" AND ").append("Review.reviewId")
                .append(" = ").append("(?)")
                .toString()

        /**
         * Adds a signed delta to refCount and floors the result at 0. A NULL refCount is treated
         * as starting from nothing. Example: refCount 0 with delta -1 gives MAX(0, -1) = 0, and
         * NULL with delta 1 gives 1. The delta is bound twice because each CASE branch uses its
         * own placeholder.
         */
        private val sqlUpdateRefCountByReviewId = StringBuilder()
                .append("UPDATE ").append("Review")
                .append(" SET ").append("refCount").append(" = CASE WHEN refCount IS NULL THEN MAX(0,").append("?").append(") ELSE ")
                .append(" MAX(0,").append("refCount").append(" + ").append("?").append(")").append(" END")
                .append(" WHERE ").append("Review.reviewId")
                .append(" = ").append("(?)")
                .toString()

        /**
         * Reads the type column of a review whose offline is below 3.
         */
        private val sqlQueryReviewTypeByReviewId = StringBuilder()
                .append("SELECT ").append(Review.getQueryFields("type"))
                .append(" FROM ").append("Review")
                .append(" WHERE ").append("Review.offline")
                .append(" < ").append("3")
                .append(" AND ").append("Review.reviewId")
                .append(" = ").append("(?)")
                .toString()
    }

    /**
     * 删除 sort
     */
    private fun deleteReviewSort(reviewId: String) {
        // Removes the review from all four list-sort tables with the same single argument. It runs
        // in its own transaction, so the four deletes are committed together or not at all.
        val args = arrayOf(reviewId)
        val db = writableDatabase
        db.beginTransactionNonExclusive()
        try {
            db.execSQL(sqlDeleteAllFriendTimeLineSortByReviewId, args)
            db.execSQL(sqlDeleteAllWonderfulReviewListSortByReviewId, args)
            db.execSQL(sqlDeleteAllTopReviewListSortByReviewId, args)
            db.execSQL(sqlDeleteAllFriendBookReviewListSortByReviewId, args)
            db.setTransactionSuccessful()
        } finally {
            db.endTransaction()
        }
    }

    private fun queryMpInfoFromReview(reviewId: String): Review? {
        // Returns null when no Review row has this reviewId. A hit gives a Review that holds only
        // id and mpInfo.
        val rawQuery = readableDatabase.rawQuery(sqlQueryMpInfo, arrayOf(reviewId))
        rawQuery?.use {
            if (it.moveToFirst()) {
                val review = Review()
                review.convertFrom(it)
                return review
            }
        }
        return null
    }

    private fun resetAllRefReviewId(review: Review?) {
        // Without a reviewId there is nothing that other reviews could point at, so no update is
        // made.
        if (review == null || review.reviewId == null) {
            return
        }

        // The replacement marks the link as deleted by prefixing the old id. Type 9 gets a
        // different prefix: for reviewId "abc", type 9 gives "delete_art_abc" and any other type
        // gives "delete_abc".
        val reviewId =
                if (review.type == 9) "delete_art_" + review.reviewId
                else "delete_" + review.reviewId

        writableDatabase.execSQL(sqlResetAllRefReviewIdByReviewId, arrayOf(reviewId, review.reviewId))
    }

    fun clearLocalReview(book: Int, content: String, author: Int) {
        // Book and author are bound as text, because the args array is an array of strings.
        writableDatabase.execSQL(sqlDeleteLocalReview, arrayOf(book.toString(), content, author.toString()))
    }

    fun deleteHotComment(reviewId: String) {
        // Affects every comment of the review at once. A review with no comments is a no-op.
        writableDatabase.execSQL(sqlClearHotCommentByReviewId, arrayOf(reviewId))
    }

    /**
     * 删除 ReviewRelatedFactor
     */
    fun deleteReviewRelatedFactor(sql: String) {
        // Runs caller-supplied SQL with no bound arguments and treats the first column of each row
        // as a factor id. Each matching KVReviewRelatedFactor entry is deleted from the key-value
        // store. No database row is changed here.
        val rawQuery = readableDatabase.rawQuery(
                sql,
                EMPTY_STRING_ARRAY)
        rawQuery?.use {
            if (it.moveToFirst()) {
                do {
                    val factorId = it.getInt(0)
                    KVReviewRelatedFactor(factorId).delete()
                } while (it.moveToNext())
            }
        }
    }

    fun deleteReviewRelatedLocalData(review: Review) {
        // The steps below run in one transaction, in this order: mark the review offline state 3,
        // drop its sort rows, lower the counts that include it, remove its RefContent and
        // RichEditorReview, detach the reviews quoting it, and lower the chapter count. If any
        // step throws, the database changes are not committed.
        val db = writableDatabase
        db.beginTransactionNonExclusive()
        try {
            review.updateOfflineOptType(db, 3)
            deleteReviewSort(review.reviewId)

            // Only types 1 and 4 count toward the friends' book review list. The stored total is
            // lowered only while it is above 0, so it never goes negative here.
            if (review.type == 1 || review.type == 4) {
                val listInfo = WRKotlinService.of(ListInfoService::class.java).getListInfo(
                        FriendsBookReviewList.generateListInfoId(review.book.bookId))
                if (listInfo.totalCount > 0) {
                    listInfo.totalCount--
                    listInfo.updateOrReplaceAll(db)
                }
            }

            // A review that quoted another one leaves two traces: its own RefContent row, and one
            // unit in the quoted review's refCount. Both are undone here, and the refCount drop is
            // floored at 0 by the SQL.
            if (review.refReviewId != null) {
                val refContent = RefContent()
                refContent.reviewId = review.reviewId
                refContent.delete(db)
                val refReviewId = review.refReviewId
                db.execSQL(sqlUpdateRefCountByReviewId, arrayOf("-1", "-1", refReviewId))
            }
            // A non-null topicRanges is taken as the sign that a RichEditorReview row was stored
            // for this review.
            if (review.topicRanges != null) {
                val richEditorReview = RichEditorReview()
                richEditorReview.reviewId = review.reviewId
                richEditorReview.delete(db)
            }
            resetAllRefReviewId(review)

            // Passing false lowers the chapter count. updateChapterCommentCount returns early for
            // anything but a type-1 review with a usable book id and chapterUid.
            updateChapterCommentCount(review, db, false)

            db.setTransactionSuccessful()
        } finally {
            db.endTransaction()
        }
    }

    fun deleteReviews(reviewIds: List<Int>, attr: Int) {
        val db = writableDatabase
        // Splits the ids in two groups. Reviews matched by sqlQueryReviewIdsByReviewIdsAndAttr are
        // deleted with their comments, RefContent, RichEditorReview and factor. Every other id,
        // including ids with no row, only has the attr bits cleared. Example: ids [1, 2, 3] where
        // the query returns 1 and 3 gives existDeleteList [1, 3] and needDeleteList [2].
        val inClause = SqliteUtil.getInClause(reviewIds)
        val args = arrayOf(attr.toString())
        val needDeleteList: MutableList<Int> = reviewIds.toMutableList()
        // The attr value is spliced into the query text in place of the ? because the query is run
        // with an empty argument array.
        val cursor = readableDatabase.rawQuery(sqlQueryReviewIdsByReviewIdsAndAttr.replace("\$inClause\$", inClause)
                .replace("?", "$attr"), EMPTY_STRING_ARRAY)
        val existDeleteList = mutableListOf<Int>()
        cursor?.use {
            if (it.moveToFirst()) {
                do {
                    val id = it.getInt(0)
                    existDeleteList.add(id)
                    // remove is called with an Int element, so this removes the value id from the
                    // list, not the item at that index.
                    needDeleteList.remove(id)
                } while (it.moveToNext())
            }
        }

        WRLog.log(3, TAG, "deleteReviews : $attr; ${reviewIds.size}; ${existDeleteList.size}; ${needDeleteList.size}")

        if (existDeleteList.size > 0) {
            val deleteInClause = SqliteUtil.getInClause(existDeleteList)

            db.execSQL(sqlDeleteReviewsByReviewIds.replace("\$inClause\$", deleteInClause), EMPTY_STRING_ARRAY)
            val commentIdList = mutableListOf<String>()
            // Comment ids must be read from the factor before relatedFactor.delete() runs, or the
            // comments of the deleted review could no longer be found.
            for (factorId in existDeleteList) {
                val relatedFactor = KVReviewRelatedFactor(factorId)
                commentIdList.addAll(relatedFactor.comments)
                commentIdList.addAll(relatedFactor.commentsForList)
                // 删除 relatedFactor
                relatedFactor.delete()
            }
            if (commentIdList.isNotEmpty()) {
                val commentIdsInClause = SqliteUtil.getInClause(commentIdList)
                db.execSQL(sqlDeleteCommentsByCommentIds.replace("\$inClause\$", commentIdsInClause), EMPTY_STRING_ARRAY)
            }
            // RefContent and RichEditorReview rows are deleted by the same Int ids as the reviews,
            // reusing deleteInClause.
            db.execSQL(sqlDeleteRefContentsByIds.replace("\$inClause\$", deleteInClause), EMPTY_STRING_ARRAY)
            db.execSQL(sqlDeleteRichEditorReviewsByIds.replace("\$inClause\$", deleteInClause), EMPTY_STRING_ARRAY)
        }

        if (needDeleteList.size > 0) {
            val clearInClause = SqliteUtil.getInClause(needDeleteList)
            // args carries attr, which is bound to the &~ placeholder, so only those bits are
            // cleared.
            db.execSQL(sqlClearReviewsAttrByReviewIds.replace("\$inClause\$", clearInClause), args)
        }
    }

    fun getComment(commentId: String): Comment? {
        // Returns null when no comment has this commentId. The comment is returned whatever its
        // offline state.
        return readableDatabase.rawQuery(sqlQueryCommentByCommentId, arrayOf(commentId))?.use {
            if (it.moveToFirst()) {
                Comment().also { comment -> comment.convertFrom(it) }
            } else {
                null
            }
        }
    }

    /**
     * isDetail 时只取 intergrateAttr & 1 > 0 的评论
     */
    fun getCommentsByReviewId(
            factorId: Int,
            offset: Int = 0,
            count: Int = Integer.MAX_VALUE,
            isDetail: Boolean = false
    ): List<Comment> {
        // The id list comes from the factor's comments, or from commentsForList when comments is
        // empty, and is then paged by offset and count. Paging happens on the id list before the
        // query, so LIMIT count never cuts off a requested page.
        val relatedFactor = KVReviewRelatedFactor(factorId)
        val allCommentsIdList = relatedFactor.comments.ifEmpty {
            relatedFactor.commentsForList
        }
        // Returns an empty list when the offset is at or past the end of the list.
        if (offset >= allCommentsIdList.size) {
            return mutableListOf()
        }
        val start = offset
        // 避免 offset + count 溢出
        val end = if (count > allCommentsIdList.size - offset) allCommentsIdList.size else offset + count
        val commentIdList = allCommentsIdList.subList(start, end)

        val inClause = SqliteUtil.getInClause(commentIdList)
        // When isDetail is true, comments without bit 1 of intergrateAttr are dropped, so fewer
        // rows than requested ids can come back.
        val detailFilter = if (isDetail) {
            " AND intergrateAttr & 1 > 0 "
        } else {
            ""
        }
        val query = sqlQueryReviewComments.replace("#isDetail#", detailFilter)
                .replace("#inClause#", inClause)
        val cursor = readableDatabase.rawQuery(query, arrayOf(count.toString()))
        val result = mutableListOf<Comment>()
        cursor?.use {
            if (it.moveToFirst()) {
                do {
                    val comment = Comment()
                    comment.convertFrom(it)
                    result.add(comment)
                } while (it.moveToNext())
            }
        }
        // The IN query returns rows in database order. This loop rebuilds the factor's order by
        // taking, for each id, the first unused row with that commentId. Any row left unmatched is
        // appended at the end in query order.
        val unchangedList = ArrayList(result)
        val orderedList = mutableListOf<Comment>()
        for (id in commentIdList) {
            val element = unchangedList.firstOrNull { it.commentId == id }
            element?.let {
                unchangedList.remove(element)
                orderedList.add(element)
            }
        }
        orderedList.addAll(unchangedList)

        return orderedList
    }

    fun getHotCommentsByReviewId(reviewId: String): List<Comment> {
        // Returns the review's comments with bit 4 of intergrateAttr set, most liked first and
        // then newest first, with offline below 3. The result is an empty list when none qualify
        // or when the cursor is null.
        val cursor = readableDatabase.rawQuery(sqlQueryReviewHotComments, arrayOf(reviewId))
        val comments = mutableListOf<Comment>()
        cursor?.use {
            if (it.moveToFirst()) {
                do {
                    val comment = Comment()
                    comment.convertFrom(it)
                    comments.add(comment)
                } while (it.moveToNext())
            }
        }
        return comments
    }

    fun getHtmlContentByRefReviewId(reviewId: String): String? {
        // Returns the first HTML column for the reviewId, or null when there is no row.
        return readableDatabase.rawQuery(sqlQueryHtmlContentByReviewId, arrayOf(reviewId))?.use {
            if (it.moveToFirst()) {
                it.getString(0)
            } else {
                null
            }
        }
    }

    fun getLikesByReviewId(
            factorId: Int,
            count: Int = Integer.MAX_VALUE,
            offset: Int = 0
    ): List<User> {
        // Works like getCommentsByReviewId but on user vids. It takes likes, or likesForList when
        // likes is empty, pages them with the same overflow-safe bound, and returns users in the
        // factor's order. A vid without a User row is silently missing from the result.
        val relatedFactor = KVReviewRelatedFactor(factorId)
        val allLikeList = relatedFactor.likes.ifEmpty { relatedFactor.likesForList }
        if (offset >= allLikeList.size) {
            return mutableListOf()
        }
        val start = offset
        // 避免 offset + count 溢出
        val end = if (count > allLikeList.size - offset) allLikeList.size else offset + count
        val likes = allLikeList.subList(start, end)
        val inClause = SqliteUtil.getInClause(likes)
        val query = sqlQueryReviewLikes.replace("#inClause#", inClause)
        // count is bound as the LIMIT. After the sublist has at most count ids it has no further
        // effect.
        val cursor = readableDatabase.rawQuery(query, arrayOf(count.toString()))
        val result = mutableListOf<User>()
        cursor?.use {
            if (it.moveToFirst()) {
                do {
                    val user = User()
                    user.convertFrom(it)
                    result.add(user)
                } while (it.moveToNext())
            }
        }

        val unchangedList = ArrayList(result)
        val orderedList = mutableListOf<User>()
        for (id in likes) {
            val element = unchangedList.firstOrNull { it.userVid == id }
            element?.let {
                unchangedList.remove(element)
                orderedList.add(element)
            }
        }
        orderedList.addAll(unchangedList)

        return orderedList
    }

    fun getLikesForListByFactorId(factorId: Int): List<User> {
        // Uses only likesForList with no paging and no check for an empty list. The LIMIT is
        // Int.MAX_VALUE, so it is not a real cap. The result is in the same order as the stored
        // list.
        val relatedFactor = KVReviewRelatedFactor(factorId)
        val allLikeList = relatedFactor.likesForList
        val likes = allLikeList

        val inClause = SqliteUtil.getInClause(likes)
        val query = sqlQueryReviewLikes.replace("#inClause#", inClause)
        val cursor = readableDatabase.rawQuery(query, arrayOf(Int.MAX_VALUE.toString()))
        val result = mutableListOf<User>()
        cursor?.use {
            if (it.moveToFirst()) {
                do {
                    val user = User()
                    user.convertFrom(it)
                    result.add(user)
                } while (it.moveToNext())
            }
        }

        val unchangedList = ArrayList(result)
        val orderedList = mutableListOf<User>()
        for (id in likes) {
            val element = unchangedList.firstOrNull { it.userVid == id }
            element?.let {
                unchangedList.remove(element)
                orderedList.add(element)
            }
        }
        orderedList.addAll(unchangedList)

        return orderedList
    }

    fun getOfflineCommentLike(): List<Comment> {
        // Returns every comment in offline state 1, with only id, commentId and intergrateAttr
        // filled.
        val cursor = readableDatabase.rawQuery(sqlQueryOfflineReviewCommentLike, EMPTY_STRING_ARRAY)
        val comments = mutableListOf<Comment>()
        cursor?.use {
            if (it.moveToFirst()) {
                do {
                    val comment = Comment()
                    comment.convertFrom(it)
                    comments.add(comment)
                } while (it.moveToNext())
            }
        }
        return comments
    }

    fun getOfflineReviewsWithoutDraft(opt: Int): List<ReviewWithExtra> {
        // opt selects the offline state to load. After the rows are read,
        // ReviewListService.fillingRelatedData fills related data for the whole list in one call,
        // and the elapsed milliseconds from the start of the query are passed to the
        // review-optimization feature's logTime.
        val commitStart = System.currentTimeMillis()
        val cursor = readableDatabase.rawQuery(sqlQueryOfflineReviews, arrayOf(opt.toString()))
        val reviews = mutableListOf<ReviewWithExtra>()
        cursor?.use {
            if (it.moveToFirst()) {
                do {
                    val reviewWithExtra = ReviewWithExtra()
                    reviewWithExtra.convertFrom(it)
                    reviews.add(reviewWithExtra)
                } while (it.moveToNext())
            }
        }
        val reviewListService = WRKotlinService.of(ReviewListService::class.java)
        reviewListService.fillingRelatedData(reviews)
        Features.of(FeatureReviewOptimization::class.java).logTime(reviews, System.currentTimeMillis() - commitStart)
        return reviews
    }

    fun getRefContentsByRefReviewId(reviewId: String): List<RefContent> {
        // Returns an empty list when the referenced review is missing or has offline of 3 or more,
        // because the join then matches no rows.
        val refContents = mutableListOf<RefContent>()
        val cursor = readableDatabase.rawQuery(sqlQueryRefContentByRefReviewId, arrayOf(reviewId))

        cursor?.use {
            if (it.moveToFirst()) {
                do {
                    val refContent = RefContent()
                    refContent.convertFrom(it)
                    refContents.add(refContent)
                } while (it.moveToNext())
            }
        }
        return refContents
    }

    fun getRelatedBookIds(reviewId: String): String {
        // Returns the first column of the first row, or "" when there is no row or the column is
        // NULL. Callers never see null.
        val cursor = readableDatabase.rawQuery(sqlQueryReviewRelatedBookIds, arrayOf(reviewId))
        cursor?.use {
            if (it.moveToFirst()) {
                return it.getString(0) ?: ""
            }
        }
        return ""
    }

    fun getRelatedReviewIds(reviewId: String): String {
        // Same contract as getRelatedBookIds, for the relatedReview column.
        val cursor = readableDatabase.rawQuery(sqlQueryReviewRelatedReviewIds, arrayOf(reviewId))
        cursor?.use {
            if (it.moveToFirst()) {
                return it.getString(0) ?: ""
            }
        }
        return ""
    }

    fun getRepostByReviewId(factorId: Int): List<User> {
        // Takes repostBy, or repostByForList when repostBy is empty. Returns early on an empty
        // list, so no query is run with an empty IN clause. There is no LIMIT, and users are
        // reordered to follow the factor list.
        val relatedFactor = KVReviewRelatedFactor(factorId)
        val allRepostByList = relatedFactor.repostBy.ifEmpty { relatedFactor.repostByForList }
        if (allRepostByList.isEmpty()) {
            return emptyList()
        }

        val inClause = SqliteUtil.getInClause(allRepostByList)
        val query = sqlQueryReviewRepostBy.replace("#inClause#", inClause)
        val cursor = readableDatabase.rawQuery(query, EMPTY_STRING_ARRAY)
        val result = mutableListOf<User>()
        cursor?.use {
            if (it.moveToFirst()) {
                do {
                    val user = User()
                    user.convertFrom(it)
                    result.add(user)
                } while (it.moveToNext())
            }
        }

        val unchangedList = ArrayList(result)
        val orderedList = mutableListOf<User>()
        for (id in allRepostByList) {
            val element = unchangedList.firstOrNull { it.userVid == id }
            element?.let {
                unchangedList.remove(element)
                orderedList.add(element)
            }
        }
        orderedList.addAll(unchangedList)

        return orderedList
    }

    fun getReviewAuthor(reviewId: String): User? {
        // Returns null when the review is missing, has offline of 3 or more, or its author has no
        // User row.
        return readableDatabase.rawQuery(sqlQueryAuthorByReviewId, arrayOf(reviewId))?.use { cursor ->
            if (cursor.moveToFirst()) {
                User().also { it.convertFrom(cursor) }
            } else {
                null
            }
        }
    }

    fun getReviewType(reviewId: String): Int {
        // A blank id returns 0 without a query. 0 is also returned when no row matches, so callers
        // cannot tell "missing" from a stored type 0.
        if (reviewId.isBlank()) {
            return 0
        }
        readableDatabase.rawQuery(sqlQueryReviewTypeByReviewId, arrayOf(reviewId))?.use { cursor ->
            if (cursor.moveToFirst()) {
                return cursor.getInt(0)
            } else {
                return 0
            }
        }
        return 0
    }

    fun getReviewWithExtra(reviewId: String?, isDetail: Boolean = false): ReviewWithExtra? {
        // Loads the review row and then attaches up to 20 likers, the first 100 comments and all
        // reposters, each taken from the factor keyed by the review's Int id. Hot comments are
        // prepared last, after the comments are set.
        return getReviewWithExtraWithoutRelated(reviewId)?.also { reviewWithExtra ->
            reviewWithExtra.likes = getLikesByReviewId(reviewWithExtra.id, 20).toMutableList()
            reviewWithExtra.comments = getCommentsByReviewId(reviewWithExtra.id, 0, 100, isDetail).toMutableList()
            reviewWithExtra.repostBy = getRepostByReviewId(reviewWithExtra.id).toMutableList()
            reviewWithExtra.prepareHotComments()
        }
    }

    fun getReviewWithExtraWithoutRelated(reviewId: String?): ReviewWithExtra? {
        // Null or blank ids return null. Otherwise the string id is turned into the Int row id by
        // Review.generateId and looked up by that.
        if (reviewId.isNullOrBlank()) {
            return null
        }
        return getReviewWithExtraWithoutRelated(Review.generateId(reviewId))
    }

    fun getSimpleReviewWithExtra(reviewId: String?,
                                 likeCount: Int,
                                 commentCount: Int,
                                 isDetail: Boolean,
                                 withRepostBy: Boolean): ReviewWithExtra? {
        // Each related list is loaded only on request: likes and comments only for counts above 0,
        // reposters only when withRepostBy is true. Lists not requested keep whatever the row
        // conversion and singleReviewPrepareExtraData left in them. prepareHotComments runs in
        // every case.
        if (reviewId.isNullOrBlank()) {
            return null
        }
        return getReviewWithExtraWithoutRelated(reviewId)?.also { reviewWithExtra ->
            reviewWithExtra.singleReviewPrepareExtraData()

            if (likeCount > 0) {
                reviewWithExtra.likes = getLikesByReviewId(reviewWithExtra.id, likeCount).toMutableList()
            }

            if (commentCount > 0) {
                reviewWithExtra.comments = getCommentsByReviewId(reviewWithExtra.id, 0, commentCount, isDetail).toMutableList()
            }

            if (withRepostBy) {
                reviewWithExtra.repostBy = getRepostByReviewId(reviewWithExtra.id).toMutableList()
            }

            reviewWithExtra.prepareHotComments()
        }
    }

    fun getStoryReview(reviewId: String): ReviewWithExtra? {
        // Returns null for an unknown or blank id. Otherwise it runs the story-specific
        // preparation steps in this order on the loaded review.
        return getReviewWithExtraWithoutRelated(reviewId)?.also { reviewWithExtra ->
            reviewWithExtra.storyFeedMeta
            reviewWithExtra.prepareExtra()
            reviewWithExtra.prepareLastPlayReviewTitle()
            reviewWithExtra.prepareHtmlContent()
            reviewWithExtra.prepareHotComments()
        }
    }

    fun getUserLastRateByBookId(bookId: String): Int {
        // The author filter uses the current login account id, so the result is that account's
        // latest star on the book. It is 0 when the account has none.
        val user = AccountManager.getInstance().currentLoginAccountId
        readableDatabase.rawQuery(sqlQueryUserLastRateByBookId, arrayOf(bookId, user.toString()))?.use {
            if (it.moveToFirst()) {
                return it.getInt(0) //得分
            } else {
                return 0
            }
        }
        return 0
    }

    fun hasReview(reviewId: String): Boolean {
        // True when at least one row with offline below 3 has this reviewId. It is false when the
        // cursor is null.
        val cursor = readableDatabase.rawQuery(sqlQueryCountByReviewId, arrayOf(reviewId))
        cursor?.use {
            return it.count > 0
        }
        return false
    }

    fun increaseReviewErrorCount(id: Int) {
        writableDatabase.execSQL(sqlIncreaseReviewErrorCount, arrayOf(id.toString()))
    }

    fun markMPReviewAsSoldOut(reviewId: String) {
        // When no row has this reviewId, nothing happens. Otherwise the stored mpInfo is marked
        // sold out, serialized again with fastjson, and written back to every row with that
        // reviewId.
        val review = queryMpInfoFromReview(reviewId)
        review?.let {
            val mpInfo = it.mpInfo
            mpInfo.isSoldOut = true
            val mpInfoJson = JSON.toJSONString(mpInfo)
            writableDatabase.execSQL(sqlUpdateMpInfo, arrayOf(mpInfoJson, reviewId))
        }
    }

    fun saveLikeReview(review: Review, isUnlike: Boolean, sendOffline: Boolean = true) {
        // The order is: update the Review row, queue the offline like request, then edit the
        // factor's like lists, all before the transaction is marked successful. likesCount is
        // written exactly as the caller set it on review, so the caller must adjust it first.
        val db = writableDatabase
        db.beginTransactionNonExclusive()
        try {
            var likeTime = 0L

            if (isUnlike) {
                review.isLike = false
                val likes = review.likes ?: mutableListOf()

                // On unlike, a type-16 review with no repost time leaves the friend timeline,
                // unless some remaining liker is followed. Elvis binds tighter than <=, so a null
                // repostTime counts as 0 and qualifies.
                var needRemoveFriendTimeLineSort = review.type == 16 && review.repostTime?.time ?: 0 <= 0
                for (user in likes) {
                    if (user.isFollowing) {
                        needRemoveFriendTimeLineSort = false
                        break
                    }
                }

                // Leaving the timeline clears bit 4 of attr and deletes the FriendTimeLineSort
                // row, and likeTime stays 0. Otherwise the review's existing likeTime is kept.
                if (needRemoveFriendTimeLineSort) {
                    review.attr = (review.attr and 4.inv())
                    val sort = FriendTimeLineSort()
                    sort.reviewId = review.reviewId
                    sort.delete(db)
                } else {
                    likeTime = review.likeTime?.time ?: 0
                }
            } else {
                review.isLike = true
                likeTime = review.likeTime?.time ?: 0
            }
            val args = arrayOf((if (review.isLike) 1 else 0).toString(),
                    review.likesCount.toString(),
                    review.attr.toString(), likeTime.toString(),
                    review.id.toString())
            db.execSQL(sqlUpdateReviewIsLike, args)

            if (sendOffline) {
                OfflineRequests.save(ReviewLikeRequest(review.reviewId, if (isUnlike) 1 else 0))
            }

            // The current user is placed at the front of both like lists on like and removed from
            // both on unlike. The edited lists are written back with update(batch) inside
            // KVDomain.safeUse.
            val self = getCurrentUser()
            val relatedFactor = KVReviewRelatedFactor(review.id)

            KVDomain.safeUse(relatedFactor) { batch ->
                val likes = relatedFactor.likes
                if (isUnlike) {
                    likes.remove(self.userVid)
                } else {
                    likes.add(0, self.userVid)
                }
                relatedFactor.likes = likes

                val likesForList = relatedFactor.likesForList
                if (isUnlike) {
                    likesForList.remove(self.userVid)
                } else {
                    likesForList.add(0, self.userVid)
                }
                relatedFactor.likesForList = likesForList

                relatedFactor.update(batch)

            }
            db.setTransactionSuccessful()
        } finally {
            db.endTransaction()
        }
    }

    fun saveRepostReview(review: Review, isRepost: Boolean, sendOffline: Boolean = true) {
        // Same order as saveLikeReview: update the row, queue the offline repost request, then
        // edit both reposter lists for the current user and commit. repostCount is written as the
        // caller set it on review.
        val db = writableDatabase
        db.beginTransactionNonExclusive()
        try {
            val self = getCurrentUser()
            var repostTime = 0L
            if (review.intergrateAttr and 1 > 0) {
                review.intergrateAttr = (review.intergrateAttr or 1)
            } else {
                review.intergrateAttr = (review.intergrateAttr and 1.inv())
            }
            if (!isRepost) {
                val repostBy = review.repostBy ?: mutableListOf()

                // 没有点赞、作者及转发者都未关注时，从好友时间线移除
                var needRemoveFriendTimeLineSort = review.likeTime?.time ?: 0 <= 0
                if (review.author?.isFollowing == true) {
                    needRemoveFriendTimeLineSort = false
                }
                for (user in repostBy) {
                    if (user.isFollowing) {
                        needRemoveFriendTimeLineSort = false
                        break
                    }
                }
                // Leaving the timeline clears bit 4 of attr and deletes the sort row, and
                // repostTime stays 0. Otherwise the existing repostTime is kept.
                if (needRemoveFriendTimeLineSort) {
                    review.attr = (review.attr and 4.inv())
                    val sort = FriendTimeLineSort()
                    sort.reviewId = review.reviewId
                    sort.delete(db)
                } else {
                    repostTime = review.repostTime?.time ?: 0
                }
            } else {
                val selfRepostBy = mutableListOf<String>()
                val reviewId = review.reviewId
                selfRepostBy.add(reviewId)

                review.attr = review.attr
                repostTime = review.repostTime?.time ?: 0
            }

            val args = arrayOf(
                    review.intergrateAttr.toString(),
                    review.repostCount.toString(),
                    review.attr.toString(),
                    repostTime.toString(),
                    review.id.toString()
            )
            db.execSQL(sqlUpdateReviewWhenRepost, args)

            if (sendOffline) {
                OfflineRequests.save(ReviewRepostRequest(review.reviewId, if (isRepost) 1 else 0))
            }

            val relatedFactor = KVReviewRelatedFactor(review.id)
            // The factor is reached through this in the lambda. On repost the current user goes to
            // the front of repostBy and repostByForList, and on undo the user is removed from
            // both, before update(batch).
            KVDomain.safeUse(relatedFactor) { batch ->
                val factor = this
                val repostBy = factor.repostBy
                if (!isRepost) {
                    repostBy.remove(self.userVid)
                } else {
                    repostBy.add(0, self.userVid)
                }
                factor.repostBy = repostBy

                val repostByForList = factor.repostByForList
                if (!isRepost) {
                    repostByForList.remove(self.userVid)
                } else {
                    repostByForList.add(0, self.userVid)
                }
                factor.repostByForList = repostByForList
                factor.update(batch)
            }
            db.setTransactionSuccessful()
        } finally {
            db.endTransaction()
        }
    }

    fun setReviewListAttr(reviewIds: List<String>, attr: Int) {
        // Uses the $inClause$ token, matching sqlSetReviewListAttr. attr is ORed into each listed
        // review's attr.
        val inClause = SqliteUtil.getInClause(reviewIds)
        writableDatabase.execSQL(sqlSetReviewListAttr.replace("\$inClause\$", inClause), arrayOf(attr))
    }

    fun updateChapterCommentCount(review: Review, db: SQLiteDatabase, isAdd: Boolean) {
        // Only type-1 reviews with a book, a non-empty bookId and a chapterUid that parses as an
        // Int change the chapter count. Any other review returns without touching the database.
        if (review.type != 1 || review.book == null) {
            return
        }

        val reviewBook = review.book
        val bookId = reviewBook.bookId
        if (bookId.isNullOrEmpty()) {
            return
        }
        // Int.MIN_VALUE marks an unparseable chapterUid. A chapterUid that parses to exactly
        // Int.MIN_VALUE is skipped too.
        val type = review.chapterUid?.toIntOrNull() ?: Int.MIN_VALUE
        if (type == Int.MIN_VALUE) {
            // 错误数据过滤
            return
        }
        val listInfoService = WRKotlinService.of(ListInfoService::class.java)
        var listInfo = listInfoService.getListInfo(WonderfulBookChapterReviewList.generateListInfoId(review.book.bookId, type))

        // When the list info has no extra data, a new ListInfoExtraData is created and saved with
        // it. Adding raises chapterTotalCount by one. Removing lowers it with a floor of 0, so a
        // count of 0 stays 0.
        val chapterTotalCount = listInfo.extraData ?: ListInfoExtraData()
        if (isAdd) {
            chapterTotalCount.chapterTotalCount = ++chapterTotalCount.chapterTotalCount
        } else {
            chapterTotalCount.chapterTotalCount = kotlin.math.max(0, --chapterTotalCount.chapterTotalCount)
        }

        listInfo.extraData = chapterTotalCount
        listInfo.updateOrReplaceAll(db)
    }

    fun updateCommentAfterCommentSuccess(returnComment: Comment, comment: Comment) {
        // Replaces the temporary id and commentId of a locally posted comment with the server's
        // values. The Comment object is updated in memory, the review's factor lists are updated
        // inside KVDomain.safeUse, and the Comment row is updated, all in one database
        // transaction.
        val db = writableDatabase
        db.beginTransactionNonExclusive()
        try {
            val oldId = comment.id
            val newId = returnComment.id
            val oldCommentId = comment.commentId
            comment.commentId = returnComment.commentId
            comment.id = newId

            // The factor key comes from Review.generateId on the comment's reviewId, the same Int
            // id the review lists use.
            val reviewId = Review.generateId(comment.reviewId)
            val relatedFactor = KVReviewRelatedFactor(reviewId)
            KVDomain.safeUse(relatedFactor) { batch ->
                val comments = relatedFactor.comments
                val mainIndex = comments.indexOf(oldCommentId)
                // The old commentId is replaced in place, so its position in each list is kept. A
                // list that does not contain it is written back unchanged.
                if (mainIndex >= 0) {
                    comments[mainIndex] = comment.commentId!!
                }
                relatedFactor.comments = comments

                val commentsForList = relatedFactor.commentsForList
                val listIndex = commentsForList.indexOf(oldCommentId)
                if (listIndex >= 0) {
                    commentsForList[listIndex] = comment.commentId!!
                }
                relatedFactor.commentsForList = commentsForList

                relatedFactor.update(batch)
            }
            db.execSQL(sqlUpdateComment, arrayOf(newId.toString(), returnComment.commentId, oldId.toString()))
            db.setTransactionSuccessful()
        } finally {
            db.endTransaction()
        }
    }

    fun updateRefContentWhenAddReview(oldReviewId: String?, review: Review) {
        // Only reviews that quote another review have a RefContent. When oldReviewId is given, the
        // row stored under the temporary id is deleted before a new one is written under the
        // current reviewId, with the content, createTime and author vid copied from review.
        if (review.refReviewId != null) {
            val refContent = RefContent()

            if (oldReviewId != null) {
                refContent.reviewId = oldReviewId
                refContent.delete(writableDatabase)
            }

            refContent.reviewId = review.reviewId
            refContent.refReviewId = review.refReviewId
            refContent.content = review.content
            refContent.createTime = review.createTime

            val author = review.author
            refContent.userVid = author.userVid

            refContent.updateOrReplace(writableDatabase)
        }
    }

    fun updateRefCountByReviewId(refReviewId: String) {
        // Adds one quote to the referenced review. The SQL floors at 0 and turns a NULL refCount
        // into 1.
        writableDatabase.execSQL(sqlUpdateRefCountByReviewId, arrayOf("1", "1", refReviewId))
    }

    fun updateReviewAfterAddSuccess(returnReview: Review, review: ReviewWithExtra, originFactorId: Int, originReviewId: String) {
        // Moves a locally created review to the id the server returned, in one transaction. The
        // Review row is found by originFactorId, the old Int id, and gets the new id, reviewId and
        // createTime with errorCount and offline reset to 0. The ReviewExtra and the two sort
        // tables are found by originReviewId, the old string id.
        val db = writableDatabase
        db.beginTransactionNonExclusive()
        try {
            // 更新本地 ID 替换
            val newReviewId = returnReview.reviewId
            review.reviewId = newReviewId
            review.id = Review.generateId(returnReview.reviewId)
            val createTime = returnReview.createTime
            db.execSQL(sqlUpdateReview, arrayOf(Review.generateId(newReviewId).toString(), newReviewId, createTime.time.toString(), "0", "0", originFactorId.toString()))
            db.execSQL(sqlUpdateReviewExtra, arrayOf(Review.generateId(newReviewId).toString(), newReviewId, originReviewId))
            val sortId = FriendTimeLineSort.generateId(returnReview.reviewId)
            val sortingTime = returnReview.createTime
            // The friend timeline sort row takes the server createTime, in milliseconds, as its
            // new sortingFactor.
            db.execSQL(sqlUpdateFriendTimeLineSortByReviewId, arrayOf(sortId.toString(), returnReview.reviewId, sortingTime.time.toString(), originReviewId))
            db.execSQL(sqlUpdateFriendBookReviewListSortByReviewId, arrayOf(FriendBookReviewListSort.generateId(returnReview.reviewId).toString(), returnReview.reviewId, originReviewId))
            val likes = review.likes
            val comments = review.comments
            val repostBy = review.repostBy

            // Factor lists are copied from the old key to the new key only when the in-memory
            // review has that kind of data. The old factor is then deleted whatever was copied, so
            // a list whose in-memory copy was empty is lost with it.
            val oldFactor = KVReviewRelatedFactor(originFactorId)
            val newFactor = KVReviewRelatedFactor(review.id)

            // comment 需同步更新
            if (likes.isNotEmpty()) {
                newFactor.likes = oldFactor.likes
                newFactor.likesForList = oldFactor.likesForList
            }
            if (comments.isNotEmpty()) {
                newFactor.comments = oldFactor.comments
                newFactor.commentsForList = oldFactor.commentsForList
                // Comment rows point at reviews by string reviewId, so they are moved to the new
                // id together with the factor's comment lists.
                db.execSQL(sqlUpdateCommentReviewId, arrayOf(review.reviewId, originReviewId))
            }
            if (repostBy.isNotEmpty()) {
                newFactor.repostBy = oldFactor.repostBy
                newFactor.repostByForList = oldFactor.repostByForList
            }
            oldFactor.delete()
            newFactor.update()
            // 更新 RefContent
            updateRefContentWhenAddReview(originReviewId, review)
            // 更新 RichEditorReview
            updateRichEditorWhenAddReview(originReviewId, review)
            db.setTransactionSuccessful()
        } finally {
            db.endTransaction()
        }
    }

    fun updateReviewCommentsCount(commentsCount: Int, id: Int) {
        // Sets commentsCount to the given value on the review with this Int id. The value is not
        // checked or clamped.
        writableDatabase.execSQL(sqlUpdateReviewCommentsCount, arrayOf(commentsCount.toString(), id.toString()))
    }

    fun updateRichEditorWhenAddReview(oldReviewId: String?, review: ReviewWithExtra) {
        // Written only when both topicRanges and htmlContent are present. The row under
        // oldReviewId, when given, is deleted first and then stored again under the current
        // reviewId.
        if (review.topicRanges != null && review.htmlContent != null) {
            val richEditorReview = RichEditorReview()

            if (oldReviewId != null) {
                richEditorReview.reviewId = oldReviewId
                richEditorReview.delete(writableDatabase)
            }
            richEditorReview.reviewId = review.reviewId
            richEditorReview.htmlContent = review.htmlContent
            richEditorReview.updateOrReplace(writableDatabase)
        }
    }

    fun getReviewWithExtraWithoutRelated(id: Int): ReviewWithExtra? {
        // Returns null when no row qualifies under sqlQueryReviewById. Otherwise the cursor is
        // converted into a ReviewWithExtra, and filterIllegalBook then runs on that object before
        // it is returned.
        return readableDatabase.rawQuery(sqlQueryReviewById, arrayOf(id.toString()))?.use { cursor ->
            if (cursor.moveToFirst()) {
                ReviewWithExtra().also { withExtra ->
                    withExtra.convertFrom(cursor)
                    withExtra.filterIllegalBook()
                }
            } else {
                null
            }
        }
    }
}
