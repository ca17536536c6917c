/*
 * Reads and writes review lists in the local SQLite store and attaches the related rows that each
 * review refers to. The ReviewListService class hands the BaseReviewListService members to the
 * impl passed in and adds the database-backed methods. Most filling methods take reviews that are
 * already loaded and collect ids, either from KVReviewRelatedFactor or from a ready-made ids
 * string. Each runs one query and attaches the rows it returns through maps keyed by review id.
 * saveReviewList writes a server response in a transaction and reports new or changed data;
 * deleteReviewsByBookId removes a book's reviews together with their comments and related factors.
 */
package com.tencent.calvaza.review.model

import com.tencent.calvaza.book.BookService
import com.tencent.calvaza.book.watcher.BookVersionUpdateWatcher
import com.tencent.calvaza.kvDomain.generate.KVReviewRelatedFactor
import com.tencent.calvaza.model.domain.Book
import com.tencent.calvaza.model.domain.Comment
import com.tencent.calvaza.model.domain.RefContent
import com.tencent.calvaza.model.domain.Review
import com.tencent.calvaza.model.domain.ReviewExtra
import com.tencent.calvaza.model.domain.RichEditorReview
import com.tencent.calvaza.model.domain.User
import com.tencent.calvaza.model.storage.SqliteUtil
import com.tencent.calvaza.modelComponent.CalvaZaKotlinService
import com.tencent.calvaza.reviewlistservice.model.BaseReviewListService
import com.tencent.calvaza.network.WRKotlinService
import com.tencent.calvaza.review.model.domain.RangedReview
import com.tencent.calvaza.review.model.domain.ReviewListResult
import moai.core.utilities.string.StringExtention
import moai.core.watcher.Watchers

/**
 * Calls to BaseReviewListService members are forwarded to impl through Kotlin delegation, so only
 * the overridden methods below run here. The companion's SQL templates are built once and shared
 * by every instance.
 */
class ReviewListService(impl: BaseReviewListService) :
        CalvaZaKotlinService(), BaseReviewListService by impl, ReviewListServiceInterface {
    /**
     * The list mode constants and the page size are not read anywhere in this class. The SQL
     * templates hold #ids# or #listType# placeholders that are swapped in by plain text
     * replacement before each query runs.
     */
    companion object {

        // 正常列表模式
        const val NORMAL_LIST_MODE = 0

        // 增量更新listExtra模式
        const val INCREMENTAL_UPDATE_EXTRA_LIST_MODE = 1

        // 不需要列表额外数据的模式
        const val WITHOUT_EXTRA_LIST_MODE = 2

        // 加载最新评论的模式
        const val NEWEST_COMMENT_MODE = 3

        // 每次加载书评列表的数量
        const val LOAD_REVIEW_LIST_COUNT_AT_ONCE = 20

        /**
         * Loads full User rows for a set of userVid values. It is shared by the like and repost
         * filling methods, which both replace #ids# with the text from SqliteUtil.getInClause.
         */
        private val sqlQueryUsers = "SELECT ${User.getAllQueryFields()}" +
                " FROM User" +
                " WHERE User.userVid IN #ids#"

        /**
         * Each comment is joined to its author with an INNER JOIN, so a comment whose author has
         * no User row is dropped. The reply user uses a LEFT JOIN and may be absent. Comments
         * whose offline is NULL or below 3 are kept.
         */
        private val sqlQueryReviewComments = "SELECT ${Comment.allQueryFields}" +
                ", ${User.getAllQueryFields(User.QueryAlias.Author)}" +
                ", ${User.getAllQueryFields(User.QueryAlias.ReplyUser)}" +
                " FROM Comment" +
                " INNER JOIN User" +
                " AS Author" +
                " ON Comment.author" +
                " = Author_id" +
                " LEFT OUTER JOIN User" +
                " AS ReplyUser" +
                " ON Comment.replyUser" +
                " = ReplyUser_id" +
                " WHERE ( Comment.offline IS NULL " +
                "OR Comment.offline < 3 )" +
                " AND Comment.commentId IN #ids#"

        private var sqlDeleteReviewsByBookId: String = "DELETE FROM Review" +
                " WHERE book = ?"

        /**
         * The subquery reads Review rows by book, so this statement has to run before
         * sqlDeleteReviewsByBookId removes those rows.
         */
        private var sqlDeleteCommentsByBookId: String = "DELETE FROM Comment" +
                " WHERE reviewId" +
                " IN ( SELECT Review.reviewId" +
                " FROM Review" +
                " WHERE Review.book = ? )"

        /**
         * Returns reviews of one book chapter, newest first. Rows must have offline below 3, type
         * below 28, and either the 32 or the 8 bit set in attr. The two ? parameters are bound to
         * the generated book id and the chapter uid.
         */
        private val sqlQueryReviewsInBookChapter = "SELECT ${User.getAllQueryFields(User.QueryAlias.Author)}" +
                ", ${Review.getAllQueryFields()}" +
                " FROM Review" +
                " INNER JOIN User AS Author ON " +
                "Review.author" +
                " = Author_id WHERE " +
                "Review.offline < 3 " +
                " AND (" +
                "Review.attr" +
                " & 32" +
                " OR " +
                "Review.attr" +
                " & 8)" +
                " AND Review.book" +
                " = (?) AND Review.chapterUid" +
                " = (?)" +
                " AND Review.type<28" +
                " ORDER BY Review.createTime" +
                " DESC"

        /**
         * Book is LEFT JOINed and only when Review.book is non-zero, so a review without a book
         * still comes back, but its book columns are empty. The author uses an INNER JOIN, so
         * reviews whose author has no User row are left out.
         */
        private val sqlQueryReviewByRefReviewIds = "SELECT ${Review.getAllQueryFields()}" +
                ", ${User.getAllQueryFields(User.QueryAlias.Author)}" +
                ", " +
                Book.getQueryFields("id", "bookId", "title",
                        "cover", "format", "author", "soldout",
                        "bookStatus", "intergrateAttr", "star", "type", "bookStatus") +
                " FROM Review" +
                " LEFT JOIN Book" +
                " ON Review.book = Book.id" +
                " AND Review.book != 0 " +
                " INNER JOIN User" +
                " AS Author ON Review.author" +
                " = Author_id WHERE " +
                "Review.offline < 3" +
                " AND Review.reviewId IN #ids#" +
                " AND Review.type<28"

        /**
         * Rows are ordered by RefContent.createTime, so each review's refContents list is filled
         * oldest first. Only contents whose referenced review is still present with offline below
         * 3 and type below 28 are returned.
         */
        private val sqlQueryRefContentByRefReviewIds = "SELECT " +
                "${RefContent.getAllQueryFields()}" +
                " FROM RefContent" +
                " JOIN Review ON " +
                "(RefContent.refReviewId = Review.reviewId" +
                " AND Review.type<28) " +
                " WHERE RefContent.refReviewId IN #ids# " +
                " AND Review.offline < 3 " +
                " ORDER BY RefContent.createTime"

        /**
         * Each user row also carries the matching Review.reviewId column, which fillingRefUserData
         * reads by name to find the owning review. Rows follow RefContent.createTime order.
         */
        private val sqlQueryRefUsersByRefReviewIds = "SELECT ${User.getAllQueryFields()}" +
                ",${Review.getQueryFields("reviewId")}" +
                " FROM User" +
                " JOIN RefContent ON User.userVid = RefContent.userVid" +
                " JOIN Review ON (RefContent.refReviewId = Review.reviewId" +
                " AND Review.type<28) " +
                " WHERE RefContent.refReviewId IN #ids# " +
                " AND Review.offline < 3 " +
                " ORDER BY RefContent.createTime"

        private val sqlQueryReviewExtraByRefReviewIds = "SELECT ${ReviewExtra.getAllQueryFields()}" +
                " FROM ReviewExtra" +
                " WHERE ReviewExtra.reviewId IN #ids# "

        /**
         * Column 0 must be htmlContent and column 1 reviewId, because fillingReviewHtmlContentData
         * reads the columns by position in that order.
         */
        private val sqlQueryHtmlContentByReviewId: String = "SELECT " +
                RichEditorReview.getQueryFields("htmlContent", "reviewId") +
                " FROM RichEditorReview" +
                " WHERE " +
                "RichEditorReview.htmlContent IS NOT NULL " +
                " AND RichEditorReview.reviewId IN #ids#"

        /**
         * Unlike the other templates, the parentheses are written here, so #ids# takes a bare
         * comma-separated list. #listType# is a bit mask; a row counts only if it shares at least
         * one bit with attr.
         */
        private var sqlQueryReviewsCountByReviewIds = "SELECT COUNT(*) FROM Review" +
                " WHERE Review.reviewId IN (#ids#)" +
                " AND Review.attr & #listType# > 0" +
                " AND Review.type<28"
    }

    /**
     * Counts how many of the incoming review ids are already stored with this list's attr bit. For
     * example, 3 ids with only 2 stored rows gives 2 < 3, which means new data. Because
     * saveReviewList calls this before handleResponse writes, the count reflects the state before
     * the save.
     */
    private fun hasNewDataByReviewIds(singleReviewList: ReviewList): Boolean {
        val reviewItems = singleReviewList.data
        // With no items there is nothing new, and the query is skipped.
        if (reviewItems == null || reviewItems.isEmpty()) {
            return false
        }
        val sb = StringBuffer()
        var ids = 0
        for (reviewItem in reviewItems) {
            val reviewId = reviewItem.review?.reviewId
            if (!reviewId.isNullOrBlank()) {
                // Each id is quoted, with embedded single quotes doubled, because the ids are
                // spliced into the SQL text rather than bound as parameters. For example, the id
                // a'b becomes 'a''b'. Only non-blank ids are counted, so ids matches the number of
                // entries written.
                sb.append("'").append(reviewId.replace("'", "''")).append("'").append(",")
                ids++
            }
        }
        if (sb.isNotEmpty()) {
            // Removes the trailing comma left by the loop.
            sb.deleteCharAt(sb.length - 1)
        }
        readableDatabase
                .rawQuery(sqlQueryReviewsCountByReviewIds
                        .replace("#ids#", sb.toString())
                        .replace("#listType#", "${singleReviewList.getReviewListAttr()}"), EMPTY_STRING_ARRAY)?.use { cursor ->
                    if (cursor.moveToFirst()) {
                        // Any result that is not below ids, including a failed moveToFirst, means
                        // nothing new.
                        return cursor.getInt(0) < ids
                    }
                }
        return false
    }

    /**
     * Watchers are notified only when BookService reports that this version differs from the
     * stored one.
     */
    private fun tryToTriggerBookVersionUpdate(bookId: String, version: String) {
        val bookService = WRKotlinService.of(BookService::class.java)
        if (bookService.isBookVersionUpdated(bookId, version)) {
            Watchers.of(BookVersionUpdateWatcher::class.java).bookVersionUpdate(bookId, version)
        }
    }

    /**
     * Runs in a non-exclusive transaction. If any step throws, endTransaction is reached without
     * setTransactionSuccessful and all three deletes roll back. The order matters: comments and
     * related factors are both found through Review rows of the book, so those rows are deleted
     * last.
     */
    override fun deleteReviewsByBookId(bookId: Int) {
        val db = writableDatabase
        db.beginTransactionNonExclusive()
        try {
            db.execSQL(sqlDeleteCommentsByBookId, arrayOf(bookId.toString()))
            // The bookId is an Int and is written straight into the SQL text. The query selects
            // Review.id values for SingleReviewService to delete the matching related factors.
            WRKotlinService.of(SingleReviewService::class.java)
                    .deleteReviewRelatedFactor("SELECT Review.id" +
                            " FROM Review " +
                            " WHERE Review.book = $bookId ")
            db.execSQL(sqlDeleteReviewsByBookId, arrayOf(bookId.toString()))
            db.setTransactionSuccessful()
        } finally {
            db.endTransaction()
        }
    }

    /**
     * Loads a chapter's reviews, gives each one a copy of the book and its parsed range, then
     * attaches comments. The result is an empty list when no rows match.
     */
    override fun getReviewListInBookChapter(bookId: String, chapterUid: Int): MutableList<RangedReview> {
        val reviewList = ArrayList<RangedReview>()
        readableDatabase
                .rawQuery(sqlQueryReviewsInBookChapter, arrayOf(Book.generateId(bookId).toString(), "$chapterUid"))
                ?.use { cursor ->
                    if (cursor.moveToFirst()) {
                        // The book is fetched only once, and only when at least one row exists.
                        val book = WRKotlinService.of(BookService::class.java).getBook(bookId)
                        do {
                            val review = RangedReview()
                            review.convertFrom(cursor)
                            // Each review gets a new Book filled by cloneFrom, instead of all
                            // reviews sharing the one fetched instance.
                            review.book = Book().also { it.cloneFrom(book) }
                            review.parseRange()
                            reviewList.add(review)
                        } while (cursor.moveToNext())
                    }
                }
        // Comments are filled through the service instance returned by WRKotlinService, not
        // through this, so whatever instance that lookup returns does the work.
        WRKotlinService.of(ReviewListService::class.java).run { fillingCommentsData(reviewList) }
        return reviewList
    }

    /**
     * 填充评论
     */
    override fun fillingCommentsData(reviewList: List<Review>?) {
        // A null or empty list is left untouched, and no query runs.
        if (reviewList != null && reviewList.isNotEmpty()) {
            val commentIds = ArrayList<String>()
            val reviewRelatedFactorCommentIdsMap = HashMap<Int, List<String>>()
            val tempReviewMap = HashMap<String, Review>(reviewList.size)
            for (review in reviewList) {
                // For each review, the longer of the comments and commentsForList id lists is
                // used; on a tie comments wins. For example, comments holding 2 ids and
                // commentsForList holding 5 selects the 5.
                KVReviewRelatedFactor(review.id).let { kvReviewRelatedFactor ->
                    val comments = kvReviewRelatedFactor.comments
                    val commentsForList = kvReviewRelatedFactor.commentsForList

                    if (comments.size >= commentsForList.size) {
                        commentIds.addAll(comments)
                        reviewRelatedFactorCommentIdsMap[review.id] = comments
                    } else {
                        commentIds.addAll(commentsForList)
                        reviewRelatedFactorCommentIdsMap[review.id] = commentsForList
                    }
                    // Every review starts with a new empty list, so a review with no matching rows
                    // ends up with an empty list rather than stale comments.
                    review.comments = ArrayList()
                    // Comments from the query are matched by the reviewId string, while the id
                    // lists above are keyed by the numeric review.id. If two reviews share a
                    // reviewId, only the last one receives comments.
                    tempReviewMap[review.reviewId] = review
                }
            }
            readableDatabase
                    .rawQuery(sqlQueryReviewComments.replace("#ids#", SqliteUtil.getInClause(commentIds)), emptyArray())?.use { cursor ->
                        if (cursor.moveToFirst()) {
                            do {
                                val comment = Comment()
                                comment.convertFrom(cursor)
                                tempReviewMap[comment.reviewId]?.comments?.add(comment)
                            } while (cursor.moveToNext())
                        }
                    }
            // 按 KV 中记录的评论 id 顺序重排，未记录的评论排在最后
            reviewList.forEach { review ->
                review.comments = review.comments?.let { commentList ->
                    reviewRelatedFactorCommentIdsMap[review.id]!!.run {
                        val unSortedCommentList = commentList.toMutableList()
                        val sortedCommentList = ArrayList<Comment>()
                        forEach { commentId ->
                            unSortedCommentList.firstOrNull { it.commentId == commentId }?.let {
                                unSortedCommentList.remove(it)
                                sortedCommentList.add(it)
                            }
                        }
                        sortedCommentList.addAll(unSortedCommentList)
                        sortedCommentList
                    }
                }
            }
        }
    }

    /**
     * fillingLikesData, 给List绑定点赞人数据
     *
     * @param reviews
     */
    override fun fillingLikesData(reviews: List<Review>) {
        // Like comments, each review uses the longer of likes and likesForList, preferring likes
        // on a tie. All chosen user ids go into one query.
        if (reviews.isEmpty()) {
            return
        }
        val likesUserIds = ArrayList<String>()
        val reviewRelatedFactorLikesUserIdsMap = HashMap<Int, List<String>>()
        for (review in reviews) {
            KVReviewRelatedFactor(review.id).let { kvReviewRelatedFactor ->
                val likes = kvReviewRelatedFactor.likes
                val likesForList = kvReviewRelatedFactor.likesForList

                if (likes.size >= likesForList.size) {
                    likesUserIds.addAll(likes)
                    reviewRelatedFactorLikesUserIdsMap[review.id] = likes
                } else {
                    likesUserIds.addAll(likesForList)
                    reviewRelatedFactorLikesUserIdsMap[review.id] = likesForList
                }
            }
        }
        val likeUserMap = HashMap<String, User>()
        readableDatabase
                .rawQuery(sqlQueryUsers.replace("#ids#", SqliteUtil.getInClause(likesUserIds)), emptyArray())?.use { cursor ->
                    if (cursor.moveToFirst()) {
                        do {
                            val user = User()
                            user.convertFrom(cursor)
                            // Users are indexed by userVid, so an id that appears for several
                            // reviews is resolved by one row.
                            likeUserMap[user.userVid] = user
                        } while (cursor.moveToNext())
                    }
                }
        // The likers are rebuilt in KV order for every review. Ids with no User row are skipped,
        // and a review ends with an empty list if none are found. A repeated id yields the same
        // User twice.
        for (review in reviews) {
            val likesUserIdsExceptSelf = reviewRelatedFactorLikesUserIdsMap[review.id]
            val users = ArrayList<User>()
            likesUserIdsExceptSelf?.forEach {
                likeUserMap[it]?.run {
                    users.add(this)
                }
            }
            review.likes = users
        }
    }

    /**
     * 关联数据-Repost body 与Like同理
     */
    override fun fillingRepostByData(reviews: List<Review>) {
        // Works the same way as fillingLikesData, but with repostBy and repostByForList, and
        // writes review.repostBy.
        if (reviews.isEmpty()) {
            return
        }
        val repostByUserIds = ArrayList<String>()
        val reviewRelatedFactorRepostByUserIdsMap = HashMap<Int, List<String>>()
        for (review in reviews) {
            KVReviewRelatedFactor(review.id).let { kvReviewRelatedFactor ->
                val repostBy = kvReviewRelatedFactor.repostBy
                val repostByForList = kvReviewRelatedFactor.repostByForList

                if (repostBy.size >= repostByForList.size) {
                    repostByUserIds.addAll(repostBy)
                    reviewRelatedFactorRepostByUserIdsMap[review.id] = repostBy
                } else {
                    repostByUserIds.addAll(repostByForList)
                    reviewRelatedFactorRepostByUserIdsMap[review.id] = repostByForList
                }
            }
        }
        val repostByUserMap = HashMap<String, User>()
        readableDatabase
                .rawQuery(sqlQueryUsers.replace("#ids#", SqliteUtil.getInClause(repostByUserIds)), emptyArray())?.use { cursor ->
                    if (cursor.moveToFirst()) {
                        do {
                            val user = User()
                            user.convertFrom(cursor)
                            repostByUserMap[user.userVid] = user
                        } while (cursor.moveToNext())
                    }
                }
        // Every review's repostBy is replaced, in KV order, with users that were not found left
        // out.
        for (review in reviews) {
            val repostByUserIdsExceptSelf = reviewRelatedFactorRepostByUserIdsMap[review.id]
            val users = ArrayList<User>()
            repostByUserIdsExceptSelf?.forEach {
                repostByUserMap[it]?.run {
                    users.add(this)
                }
            }
            review.repostBy = users
        }
    }

    /**
     * 关联数据-Like,Comment等
     *
     * @param reviewList
     */
    override fun fillingRelatedData(reviewList: List<Review>) {
        // Runs three separate queries. Each method reads only KVReviewRelatedFactor and the
        // database, and none depends on another's result.
        fillingRepostByData(reviewList)
        fillingLikesData(reviewList)
        fillingCommentsData(reviewList)
    }

    /**
     * 关联 reviewExtra表 数据
     *
     * @param reviewList
     * @param ids
     */
    override fun fillingReviewExtraData(reviewList: List<ReviewWithExtra>?, ids: String) {
        // ids is spliced in directly after IN, so it must already be a complete parenthesized
        // list. An empty reviewList skips the query.
        if (reviewList == null || reviewList.isEmpty()) {
            return
        }
        readableDatabase
                .rawQuery(sqlQueryReviewExtraByRefReviewIds.replace("#ids#", ids), emptyArray())?.use { cursor ->
                    val reviewMap = HashMap<String, ReviewWithExtra>(reviewList.size)
                    // If two items share a reviewId, only the last one receives the extra. Items
                    // with no ReviewExtra row keep their current extra value.
                    for (reviewWithExtra in reviewList) {
                        val reviewId = reviewWithExtra.reviewId
                        reviewMap[reviewId] = reviewWithExtra
                    }
                    if (cursor.moveToFirst()) {
                        do {
                            val reviewExtra = ReviewExtra()
                            reviewExtra.convertFrom(cursor)
                            val reviewWithExtra = reviewMap[reviewExtra.reviewId]
                            reviewWithExtra?.run { extra = reviewExtra }
                        } while (cursor.moveToNext())
                    }
                }
    }

    /**
     * 填充htmlContent
     */
    override fun fillingReviewHtmlContentData(reviewList: List<ReviewWithExtra>?, ids: String) {
        // Every item's htmlContent defaults to its plain content. It is then overwritten where
        // RichEditorReview has non-null HTML for that reviewId.
        if (reviewList == null || reviewList.isEmpty()) {
            return
        }
        // The query runs before the map is built, but the cursor is only read after the defaults
        // are set. The use block closes it.
        val cursor = readableDatabase
                .rawQuery(sqlQueryHtmlContentByReviewId.replace("#ids#", ids), emptyArray())
        val reviewMap = HashMap<String, ReviewWithExtra>(reviewList.size)
        reviewList.forEach {
            reviewMap[it.reviewId] = it
            it.htmlContent = it.content
        }
        cursor?.use {
            if (cursor.moveToFirst()) {
                do {
                    val htmlContent = cursor.getString(0)
                    reviewMap[cursor.getString(1)]
                            ?.also { it.htmlContent = htmlContent }
                } while (cursor.moveToNext())
            }
        }
    }

    /**
     * 填充我的评论列表数据
     *
     * @param reviewList
     * @param ids
     */
    override fun fillingRefReviewData(reviewList: List<ReviewWithExtra>?, ids: String) {
        // Items are grouped by refReviewId, so several items that point to the same review all get
        // the one loaded refReview object.
        if (reviewList == null || reviewList.isEmpty()) {
            return
        }
        readableDatabase
                .rawQuery(sqlQueryReviewByRefReviewIds.replace("#ids#", ids), emptyArray())?.use { cursor ->
                    val reviewMap = HashMap<String, MutableList<ReviewWithExtra>>(reviewList.size)
                    reviewList.forEach {
                        reviewMap.getOrPut(it.refReviewId) { ArrayList() }.add(it)
                    }
                    if (cursor.moveToFirst()) {
                        do {
                            val reviewWithExtra = ReviewWithExtra()
                            reviewWithExtra.convertFrom(cursor)
                            reviewWithExtra.prepareColumn()
                            // Book columns come from a LEFT JOIN, so they may be empty. A book
                            // without a bookId is set to null instead of being kept as an empty
                            // book.
                            reviewWithExtra.book?.run {
                                if (bookId.isNullOrEmpty()) {
                                    reviewWithExtra.book = null
                                }
                            }
                            reviewMap[reviewWithExtra.reviewId]
                                    ?.forEach { it.refReview = reviewWithExtra }
                        } while (cursor.moveToNext())
                    }
                }
    }

    /**
     * 填充我的评论原文作者
     *
     * @param reviewList
     * @param ids
     */
    override fun fillingRefUserData(reviewList: List<ReviewWithExtra>?, ids: String) {
        // Each item's refUsers is reset to an empty list first, so items with no matching
        // RefContent end up empty. Users are matched to items through the Review_reviewId column,
        // in RefContent.createTime order.
        if (reviewList == null || reviewList.isEmpty()) {
            return
        }
        val cursor = readableDatabase
                .rawQuery(sqlQueryRefUsersByRefReviewIds.replace("#ids#", ids), emptyArray())
        val reviewMap = HashMap<String, ReviewWithExtra>(reviewList.size)
        reviewList.forEach {
            reviewMap[it.reviewId] = it
            it.refUsers = ArrayList()
        }
        cursor?.use {
            if (cursor.moveToFirst()) {
                // The column index is looked up once by the alias that getQueryFields gives the
                // reviewId column, then reused for every row.
                val columnIndex = cursor.getColumnIndex("Review_reviewId")
                do {
                    val user = User()
                    user.convertFrom(cursor)
                    reviewMap[cursor.getString(columnIndex)]
                            ?.also { it.refUsers?.add(user) }
                } while (cursor.moveToNext())
            }
        }
    }

    /**
     * 填充评论原文
     * @param reviewList
     * @param ids
     */
    override fun fillingRefContentData(reviewList: List<ReviewWithExtra>?, ids: String) {
        // Each item's refContents is reset, then filled with the RefContent rows whose refReviewId
        // equals the item's reviewId, oldest first.
        if (reviewList == null || reviewList.isEmpty()) {
            return
        }
        val cursor = readableDatabase
                .rawQuery(sqlQueryRefContentByRefReviewIds.replace("#ids#", ids), emptyArray())
        val reviewMap = HashMap<String, ReviewWithExtra>(reviewList.size)
        reviewList.forEach {
            it.refContents = ArrayList()
            reviewMap[it.reviewId] = it
        }
        cursor?.use {
            if (cursor.moveToFirst()) {
                do {
                    val refContent = RefContent()
                    refContent.convertFrom(cursor)
                    reviewMap[refContent.refReviewId]
                            ?.also { it.refContents?.add(refContent) }
                } while (cursor.moveToNext())
            }
        }
    }

    /**
     * 填充评论原文
     *
     * @param refReviewList
     * @param ids
     */
    override fun fillingOriginalReviewData(refReviewList: List<ReviewWithExtra>?, ids: String) {
        // Runs the same query as fillingRefReviewData, but groups items by originalReviewId and
        // sets originalReview on every item in the group.
        if (refReviewList == null || refReviewList.isEmpty()) {
            return
        }
        readableDatabase
                .rawQuery(sqlQueryReviewByRefReviewIds.replace("#ids#", ids), emptyArray())?.use { cursor ->
                    val tmpOriginalReviewMap = HashMap<String, MutableList<ReviewWithExtra>>(refReviewList.size)
                    for (refReview in refReviewList) {
                        val originalReviewId = refReview.originalReviewId
                        tmpOriginalReviewMap.getOrPut(originalReviewId) { ArrayList() }.add(refReview)
                    }
                    if (cursor.moveToFirst()) {
                        do {
                            val reviewWithBook = ReviewWithExtra()
                            reviewWithBook.convertFrom(cursor)
                            reviewWithBook.prepareColumn()
                            reviewWithBook.book?.run {
                                if (bookId.isNullOrEmpty()) {
                                    reviewWithBook.book = null
                                }
                            }
                            tmpOriginalReviewMap
                                    .get(reviewWithBook.reviewId)
                                    ?.forEach { it.originalReview = reviewWithBook }
                        } while (cursor.moveToNext())
                    }
                }
    }

    /**
     * 保存评论数据
     */
    override fun saveReviewList(reviewList: ReviewList?): ReviewListResult {
        // Each bookId keeps the last non-zero version seen in the response. After the commit is
        // marked, those versions may trigger a book update notification.
        var reviewRelatedBookMap = HashMap<String, String>()
        var hasNewData = false
        var dataChanged = false
        var totalCount = 0
        val reviewListResult = ReviewListResult()
        // When reviewList is null, no transaction is opened, and the result is false, false, 0
        // with firstReviewId unset.
        if (reviewList != null) {
            val db = writableDatabase
            db.beginTransactionNonExclusive()
            try {
                reviewList.data?.apply {
                    if (isNotEmpty()) {
                        // This must run before handleResponse(db) so the count compares the
                        // incoming ids against the rows stored before this save.
                        hasNewData = hasNewDataByReviewIds(reviewList)
                        reviewListResult.firstReviewId = firstOrNull()?.reviewId
                        for (reviewItem in this) {
                            val review = reviewItem.review
                            if (review != null
                                    && review.book != null
                                    && review.book.version != 0) {
                                reviewRelatedBookMap[review.book.bookId] = review.book.version.toString()
                            }
                        }
                        dataChanged = true
                    }
                }

                // The rows are written by handleResponse on this database inside the open
                // transaction. Any exception it throws skips setTransactionSuccessful, so the
                // writes roll back.
                reviewList.handleResponse(db)
                // A response counts as changed if it had any items or any removed entries, even
                // when hasNewData is false.
                if (dataChanged || reviewList.removed?.isNotEmpty() == true) {
                    dataChanged = true
                }
                totalCount = reviewList.totalCount
                db.setTransactionSuccessful()
                // These notifications run after setTransactionSuccessful but before
                // endTransaction. If one throws, the catch swallows it and the save is still
                // committed.
                for ((bookId, version) in reviewRelatedBookMap) {
                    if (!StringExtention.isBlank(bookId)) {
                        tryToTriggerBookVersionUpdate(bookId, version)
                    }
                }
            } catch (e: Exception) {
                // 出错时返回已得到的部分结果
            } finally {
                db.endTransaction()
            }
        }
        reviewListResult.isNewData = hasNewData
        reviewListResult.isDataChanged = dataChanged
        reviewListResult.totalCount = totalCount
        return reviewListResult
    }
}
