/*
 * Keeps a local database of book inventories, their comments, likes, collects and shares in step
 * with a server, so that edits made without a connection can be sent later. Each user action first
 * writes the change to a local row, marking it with an offline code: 1 is a pending update, 2 a
 * pending add or like, 3 a pending delete. It then sends the matching request, and the result
 * handler rewrites that row. On success the row gets server ids and offline 0; on failure its
 * errorCount rises. The resend methods scan rows that still have an offline code and an errorCount
 * below 3, and replay them through the same request paths.
 */
package com.tencent.calvaza.bookinventory

import com.alibaba.fastjson.JSON
import com.tencent.calvaza.account.AccountManager
import com.tencent.calvaza.bookinventory.domain.CollectResult
import com.tencent.calvaza.bookinventory.domain.SynBookInventoryListResult
import com.tencent.calvaza.bookinventoryservice.watcher.BookInventoryWatcher
import com.tencent.calvaza.bookinventory.model.BaseBookInventoryService
import com.tencent.calvaza.bookinventory.model.CollectBookInventoryList
import com.tencent.calvaza.bookinventory.model.MyBookInventoryList
import com.tencent.calvaza.listinfo.ListInfoService
import com.tencent.calvaza.model.customizeDomain.BookInventory
import com.tencent.calvaza.model.customizeDomain.toBookInventory
import com.tencent.calvaza.model.domain.Book
import com.tencent.calvaza.model.domain.BookInventoryComment
import com.tencent.calvaza.model.domain.BookInventoryContent
import com.tencent.calvaza.model.domain.BookInventoryContentCollector
import com.tencent.calvaza.model.domain.BookInventoryContentUser
import com.tencent.calvaza.model.domain.OfflineDomain
import com.tencent.calvaza.model.domain.OfflineRelation
import com.tencent.calvaza.model.domain.Review
import com.tencent.calvaza.model.domain.User
import com.tencent.calvaza.modelComponent.CalvaZaKotlinService
import com.tencent.calvaza.modelComponent.networkDomain.BooleanResult
import com.tencent.calvaza.network.WRKotlinService
import com.tencent.calvaza.network.interceptor.BlockInterceptor
import com.tencent.calvaza.review.action.GetCurrentUserAction
import com.tencent.calvaza.review.model.domain.CommentLikeResult
import com.tencent.calvaza.scheduler.WRSchedulers
import com.tencent.calvaza.user.model.UserService
import com.tencent.calvaza.util.WRLog
import com.tencent.calvaza.watcher.BookInventoryCommentAddWatcher
import com.tencent.calvaza.watcher.UserBlackedWatcher

import java.util.ArrayList
import java.util.Date
import java.util.HashMap
import java.util.concurrent.Callable
import java.util.concurrent.TimeUnit

import moai.core.watcher.Watchers
import moai.io.Hashes
import moai.rx.TransformDelayShareTo

import retrofit2.HttpException

import rx.Observable
import rx.Subscriber
import rx.functions.Action0
import rx.functions.Action1
import rx.functions.Func1

/**
 * Holds mutable in-memory state (localIdMap, mDraftMap and two counters) with no synchronization,
 * while its request callbacks run on Rx schedulers. Callers that touch the maps from several
 * threads must keep that in mind.
 */
abstract class BookInventoryService : CalvaZaKotlinService(), BaseBookInventoryService, GetCurrentUserAction {
    /**
     * Maps a local inventory id (one starting with LOCAL_ID_PREFIX) to the server booklistId,
     * filled by doAddBookInventory after a successful upload. It lets commentBookInventory,
     * getBookInventory and getSimpleBookInventory resolve a local id that a caller still holds. It
     * lives only in memory and is empty again for a new instance.
     */
    private val localIdMap = HashMap<String, String>()

    /**
     * Unsent draft text keyed by a caller-chosen key. getBookInventoryDraftMap hands out this same
     * map object, so callers see later changes to it.
     */
    private val mDraftMap = HashMap<String, String>()

    /**
     * Progress counters for a batch resend of pending adds. resendOfflineBookInventory sets
     * current to 0 and total to the batch size just before handing the batch to
     * resendOfflineBookInventoryFunc.
     */
    internal var currentAddBookInventoryCount: Int = 0

    internal var totalAddBookInventoryCount: Int = 0

    companion object {
        private val sqlQuerySomeoneBookInventory: String
        private val sqlQueryBookInventory: String
        private val sqlQueryBookInventoryByBookListId: String
        private val sqlQueryDefaultBookInventory: String
        private val sqlQueryBookInventoryLikes: String
        private val sqlQueryBookInventoryCollectors: String
        private val sqlQueryBookInventoryShares: String
        private val sqlQueryBookInventoryComments: String
        private val sqlQueryBookInventorySynckeyByBookInventoryId: String
        private val sqlQueryBookInventoryHotComments: String
        private val sqlQueryOfflineBookInventories: String
        private val sqlQueryOfflineBookInventoryComments: String
        private val sqlQueryBookInventoryCommentByCommentId: String
        private val sqlQueryOfflineLikeBookInventories: String
        private val sqlQueryReviewByBookAndAuthor: String
        private val sqlQueryMyBookInventory: String
        private val sqlQueryCollectBookInventory: String
        /**
         * Takes the bind values in the order new id, booklistId, updateTime, errorCount, offline,
         * then the old id in WHERE. That is the argument order sqlUpdateBookInventory builds.
         */
        private val sqlUpdateBookInventory = "UPDATE BookInventoryContent SET id = (?),booklistId = (?),updateTime = (?), errorCount = (?), offline = (?) WHERE BookInventoryContent.id = (?)"
        private val sqlUpdateBookInventoryComment = "UPDATE BookInventoryComment SET id = (?),commentId = (?), offline = (?) WHERE BookInventoryComment.id = (?)"
        private val sqlUpdateBookInventoryCommentBookInventoryId = "UPDATE BookInventoryComment SET bookListId = (?) WHERE bookListId = (?)"
        /**
         * ORs a bit into the type mask and never clears one. For example, a row with type 1
         * updated with 4 becomes 5.
         */
        private val sqlUpdateBookInventoryType = "UPDATE BookInventoryContent SET type =( type |(?) ) WHERE BookInventoryContent.id = (?)"
        private val sqlIncreaseBookInventoryErrorCount = "UPDATE BookInventoryContent SET errorCount = errorCount + 1 WHERE BookInventoryContent.id = (?)"
        private val sqlIncreaseBookInventoryCommentErrorCount = "UPDATE BookInventoryComment SET errorCount = errorCount + 1 WHERE id = (?)"
        private val sqlIncreaseBookInventoryUserErrorCount = "UPDATE BookInventoryContentUser SET errorCount = errorCount + 1 WHERE bookinventorycontent = (?) AND user = (?)"
        private val sqlIncreaseBookInventoryCollectorErrorCount = "UPDATE BookInventoryContentCollector SET errorCount = errorCount + 1 WHERE bookinventorycontent = (?) AND user = (?)"
        /**
         * Each of these three deletes removes only relation rows whose offline is NULL or 0. Rows
         * with a pending local like, collect or share (offline 1 or 2) survive, so clearing
         * server-side data does not drop changes still waiting to be sent.
         */
        private val sqlDeleteBookInventoryUsersExceptLocal = "DELETE FROM BookInventoryContentUser WHERE bookinventorycontent = ? " + " AND (offline IS NULL OR offline = 0)"
        private val sqlDeleteBookInventoryCollectorsExceptLocal = "DELETE FROM BookInventoryContentCollector WHERE bookinventorycontent = ? " + " AND (BookInventoryContentCollector.offline IS NULL OR BookInventoryContentCollector.offline = 0)"
        private val sqlDeleteBookInventorySharesExceptLocal = "DELETE FROM BookInventoryContentSharer WHERE bookinventorycontent = ? " + " AND (BookInventoryContentSharer.offline IS NULL OR BookInventoryContentSharer.offline = 0)"
        /**
         * Clears bit 2 of intergrateAttr for every comment of one list. For example, 3 becomes 1.
         * Bit 2 is the bit sqlQueryBookInventoryHotComments selects on.
         */
        private val sqlClearHotComment = "UPDATE BookInventoryComment SET intergrateAttr = intergrateAttr  &~ 2 WHERE BookInventoryComment.bookListId = ? " + " AND intergrateAttr  | 2 > 0"
        /**
         * Bit flags for BookInventoryContent.type, combined with OR. A row that is both mine and
         * collected has type 1 | 4 = 5, and it matches both the mine and the collect queries
         * through `type & ? > 0`.
         */
        private val INVENTORY_TYPE_UNKNOW = 0
        private val INVENTORY_TYPE_MINE = 1
        private val INVENTORY_TYPE_LIKE = 2
        private val INVENTORY_TYPE_COLLECT = 4
        private val INVENTORY_TYPE_FEATURE = 8
        /**
         * Plain list selectors used by callers and by getInventorySyncKey and
         * sqlGetBookInventoryList. They are not bits, so LIST_TYPE_COLLECT is 3 while the collect
         * type bit is 4.
         */
        private val INVENTORY_LIST_TYPE_UNKNOW = 0
        const val INVENTORY_LIST_TYPE_MINE = 1
        private val INVENTORY_LIST_TYPE_LIKE = 2
        const val INVENTORY_LIST_TYPE_COLLECT = 3
        private val INVENTORY_LIST_TYPE_FEATURE = 4
        /**
         * Prefix that marks an inventory id as created locally and not yet known to the server.
         * isOfflineBookInventory tests only for this prefix.
         */
        private val LOCAL_ID_PREFIX = "BookInventory"

        /**
         * Builds every SELECT once when the class loads. Content queries join the author User row
         * under the Author alias, and all but the offline and synckey queries skip rows with
         * offline 3 or more, which are pending deletes.
         */
        init {
            val builder = StringBuilder("SELECT ")
            // Any author's inventories, newest updateTime first, with no type filter. It is used
            // when sqlGetBookInventoryList is given a non-empty user vid.
            builder.append(BookInventoryContent.getAllQueryFields()).append(", ").append(User.QueryAlias.Author).append(" FROM ").append("BookInventoryContent").append(" INNER JOIN ").append("User").append(" AS Author ON ").append("BookInventoryContent").append(".").append("author").append(" = Author_").append("id").append(" WHERE BookInventoryContent.offline < 3 ").append(" AND ").append("BookInventoryContent").append(".").append("author").append(" = ?").append(" ORDER BY ").append("BookInventoryContent").append(".").append("updateTime").append(" DESC ")
            sqlQuerySomeoneBookInventory = builder.toString()
            val builder2 = StringBuilder("SELECT ")
            // Shared base that filters by a type bit passed as the single bind value. The two
            // lines below add an ORDER BY: updateTime for the user's own list and collectTime for
            // the collected list.
            builder2.append(BookInventoryContent.getAllQueryFields()).append(", ").append(User.QueryAlias.Author).append(" FROM ").append("BookInventoryContent").append(" INNER JOIN ").append("User").append(" AS Author ON ").append("BookInventoryContent").append(".").append("author").append(" = Author_").append("id").append(" WHERE BookInventoryContent.offline < 3 ").append(" AND ").append("BookInventoryContent").append(".").append("type").append(" & (?) > 0")
            sqlQueryBookInventory = builder2.toString()
            sqlQueryMyBookInventory = sqlQueryBookInventory + " ORDER BY " + "BookInventoryContent" + "." + "updateTime" + " DESC "
            sqlQueryCollectBookInventory = sqlQueryBookInventory + " ORDER BY " + "BookInventoryContent" + "." + "collectTime" + " DESC "
            val builder3 = StringBuilder("SELECT ")
            builder3.append(BookInventoryContent.getAllQueryFields()).append(", ").append(User.QueryAlias.Author).append(" FROM ").append("BookInventoryContent").append(" INNER JOIN ").append("User").append(" AS Author ON ").append("BookInventoryContent").append(".").append("author").append(" = Author_").append("id").append(" WHERE BookInventoryContent.offline < 3 AND ").append("BookInventoryContent").append(".").append("booklistId").append(" = (?)")
            sqlQueryBookInventoryByBookListId = builder3.toString()
            val builder4 = StringBuilder("SELECT ")
            builder4.append(BookInventoryContent.getAllQueryFields()).append(", ").append(User.QueryAlias.Author).append(" FROM ").append("BookInventoryContent").append(" INNER JOIN ").append("User").append(" AS Author ON ").append("BookInventoryContent").append(".").append("author").append(" = Author_").append("id").append(" WHERE BookInventoryContent.offline < 3 AND ").append("BookInventoryContent").append(".").append("author").append(" = (?)").append(" AND ").append("BookInventoryContent").append(".").append("intergrateAttr").append(" & ").append(1).append(" > 0")
            sqlQueryDefaultBookInventory = builder4.toString()
            val builder5 = StringBuilder("SELECT ")
            // The likes, collectors and sharers queries return users in relation-row insertion
            // order (rowid ascending). They hide rows with offline 2, which saveLikeBookInventory
            // and saveCollectBookInventory write when the user undoes a like or collect. As a
            // result, an undo disappears locally before the server confirms it.
            builder5.append(User.getAllQueryFields()).append(" FROM ").append("User").append(" INNER JOIN ").append("BookInventoryContentUser").append(" ON ").append("User").append(".").append("id").append(" = ").append("user").append(" WHERE ").append("( BookInventoryContentUser.offline IS NULL OR BookInventoryContentUser.offline < 2 ) ").append(" AND ").append("bookinventorycontent").append(" = (?)").append(" ORDER BY ").append("BookInventoryContentUser").append(".rowid ASC")
            sqlQueryBookInventoryLikes = builder5.toString()
            val builder6 = StringBuilder("SELECT ")
            builder6.append(User.getAllQueryFields()).append(" FROM ").append("User").append(" INNER JOIN ").append("BookInventoryContentCollector").append(" ON ").append("User").append(".").append("id").append(" = ").append("user").append(" WHERE ").append("( BookInventoryContentCollector.offline IS NULL OR BookInventoryContentCollector.offline < 2 ) ").append(" AND ").append("bookinventorycontent").append(" = (?)").append(" ORDER BY ").append("BookInventoryContentCollector").append(".rowid ASC")
            sqlQueryBookInventoryCollectors = builder6.toString()
            val builder7 = StringBuilder("SELECT ")
            builder7.append(User.getAllQueryFields()).append(" FROM ").append("User").append(" INNER JOIN ").append("BookInventoryContentSharer").append(" ON ").append("User").append(".").append("id").append(" = ").append("user").append(" WHERE ").append("( BookInventoryContentSharer.offline IS NULL OR BookInventoryContentSharer.offline < 2 ) ").append(" AND ").append("bookinventorycontent").append(" = (?)").append(" ORDER BY ").append("BookInventoryContentSharer").append(".rowid ASC")
            sqlQueryBookInventoryShares = builder7.toString()
            val builder8 = StringBuilder("SELECT ")
            // The IN clause ends in the literal text #ids#, not a bind parameter. The text must be
            // replaced with a parenthesized id list before the query can run. Comments with
            // offline 3 are excluded.
            builder8.append(BookInventoryComment.getAllQueryFields()).append(", ").append(User.QueryAlias.Author).append(", ").append(User.QueryAlias.ReplyUser).append(" FROM ").append("BookInventoryComment").append(" INNER JOIN ").append("User").append(" AS Author ON ").append("BookInventoryComment").append(".").append("author").append(" = Author_").append("id").append(" LEFT OUTER JOIN ").append("User").append(" AS ReplyUser ON ").append("BookInventoryComment").append(".").append("replyUser").append(" = ReplyUser_").append("id").append(" WHERE ").append("( BookInventoryComment.offline IS NULL OR BookInventoryComment.offline < 3 ) ").append( " AND ").append("BookInventoryComment").append(".").append("commentId").append(" IN #ids#")
            sqlQueryBookInventoryComments = builder8.toString()
            val builder9 = StringBuilder("SELECT ")
            builder9.append(BookInventoryContent.getQueryFields("synckey")).append(" FROM ").append("BookInventoryContent")
                    .append(" WHERE ").append("BookInventoryContent").append(".").append("booklistId").append(" = (?)")
            sqlQueryBookInventorySynckeyByBookInventoryId = builder9.toString()
            val builder10 = StringBuilder("SELECT ")
            // Hot comments of one list are those with intergrateAttr bit 2 set, sorted by
            // likesCount and then createTime, both descending. Rows with offline 2, meaning new
            // comments still being sent, are left out.
            builder10.append(BookInventoryComment.getAllQueryFields()).append(", ").append(User.QueryAlias.Author).append(", ").append(User.QueryAlias.ReplyUser).append(" FROM ").append("BookInventoryComment").append(" INNER JOIN ").append("User").append(" AS Author ON ").append("BookInventoryComment").append(".").append("author").append(" = Author_").append("id").append(" LEFT OUTER JOIN ").append("User").append(" AS ReplyUser ON ").append("BookInventoryComment").append(".").append("replyUser").append(" = ReplyUser_").append("id").append(" WHERE ").append("( BookInventoryComment.offline IS NULL OR BookInventoryComment.offline < 2 ) ").append(" AND ").append("BookInventoryComment").append(".").append("bookListId").append(" = (?)").append(" AND ").append("BookInventoryComment").append(".").append("intergrateAttr").append(" & ").append(2).append(" > 0 ").append(" ORDER BY ")
                    .append("BookInventoryComment").append(".").append("likesCount").append(" DESC, ").append("BookInventoryComment").append(".").append("createTime").append(" DESC ")
            sqlQueryBookInventoryHotComments = builder10.toString()
            val builder11 = StringBuilder("SELECT ")
            // Pending content rows for one offline code, oldest updateTime first. Rows that have
            // failed three times (errorCount 3) are no longer returned, so a repeatedly failing
            // item stops being retried.
            builder11.append(BookInventoryContent.getAllQueryFields()).append(", ").append(User.QueryAlias.Author).append(" FROM ").append("BookInventoryContent").append(" INNER JOIN ").append("User").append(" AS Author ON ").append("BookInventoryContent").append(".").append("author").append(" = Author_").append("id").append(" WHERE ").append("BookInventoryContent").append(".").append("offline").append(" = (?)").append(" AND ").append("BookInventoryContent").append(".").append("errorCount").append(" < 3").append(" ORDER BY ").append("BookInventoryContent").append(".").append("updateTime")
            sqlQueryOfflineBookInventories = builder11.toString()
            val builder12 = StringBuilder("SELECT ")
            builder12.append(BookInventoryComment.getAllQueryFields()).append(", ").append(User.QueryAlias.Author).append(", ").append(User.QueryAlias.ReplyUser).append(" FROM ").append("BookInventoryComment").append(" INNER JOIN ").append("User").append(" AS Author ON ").append("BookInventoryComment").append(".").append("author").append(" = Author_").append("id").append(" LEFT OUTER JOIN ").append("User").append(" AS ReplyUser ON ").append("BookInventoryComment").append(".").append("replyUser").append(" = ReplyUser_").append("id").append(" WHERE ").append("BookInventoryComment").append(".").append("offline").append(" = (?)").append(" AND ").append("BookInventoryComment").append(".").append("errorCount").append(" < 3").append(" ORDER BY ").append("BookInventoryComment").append(".").append("createTime").append(" ASC")
            sqlQueryOfflineBookInventoryComments = builder12.toString()
            val builder13 = StringBuilder("SELECT ")
            builder13.append(BookInventoryComment.getAllQueryFields()).append(", ").append(User.QueryAlias.Author).append(", ").append(User.QueryAlias.ReplyUser).append(" FROM ").append("BookInventoryComment").append(" INNER JOIN ").append("User").append(" AS Author ON ").append("BookInventoryComment").append(".").append("author").append(" = Author_").append("id").append(" LEFT OUTER JOIN ").append("User").append(" AS ReplyUser ON ").append("BookInventoryComment").append(".").append("replyUser").append(" = ReplyUser_").append("id").append(" WHERE ").append("BookInventoryComment").append(".").append("id").append(" = (?)")
            sqlQueryBookInventoryCommentByCommentId = builder13.toString()
            val builder14 = StringBuilder("SELECT ")
            // Joins each pending like relation (offline 1 or 2) with its user and its inventory.
            // The query skips any row where either the relation or the content has failed three
            // times, and it groups rows by inventory.
            builder14.append(User.getAllQueryFields()).append(", ").append(BookInventoryContent.getAllQueryFields()).append(" FROM ").append("BookInventoryContentUser").append(" INNER JOIN ").append("User").append(" ON ").append("user").append(" = ").append("User").append(".").append("id").append(" INNER JOIN ").append("BookInventoryContent").append(" ON ").append("bookinventorycontent").append(" = ").append("BookInventoryContent").append(".").append("id")
            builder14.append(" WHERE BookInventoryContentUser.offline > 0 AND BookInventoryContentUser.errorCount < 3 AND BookInventoryContent.errorCount < 3")
                    .append(" ORDER BY ")
                    .append("BookInventoryContentUser").append(".").append("bookinventorycontent")
            sqlQueryOfflineLikeBookInventories = builder14.toString()
            val builder15 = StringBuilder("SELECT ")
            // Returns at most one review: the newest by createTime for the given book and author
            // whose type is 1 or 4 and whose offline is below 3.
            builder15.append(Review.getQueryFields("book", "author", "createTime", "content", "star", "reviewId")).append(" FROM ").append("Review").append(" WHERE Review.offline < 3 ").append(" AND ").append("Review").append(".").append("book").append(" = ? ").append(" AND ").append("Review").append(".").append("author").append(" = ? ").append(" AND (").append("Review").append(".").append("type").append(" = ").append(1).append(" OR ").append("Review").append(".").append("type").append(" = ").append(4).append(") ORDER BY ").append("Review").append(".").append("createTime").append(" DESC LIMIT 1")
            sqlQueryReviewByBookAndAuthor = builder15.toString()
        }
    }

    /**
     * Marks the local row of this booklistId with offline 3 instead of deleting it. If the server
     * delete then fails, the row stays behind for resendOfflineBookInventory to retry.
     */
    private fun deleteBookInventoryRelatedLocalData(bookInventory: BookInventory) {
        BookInventoryContent().apply {
            booklistId = bookInventory.booklistId
            updateOfflineOptType(writableDatabase, 3)
        }
    }

    /**
     * Uploads an inventory as new. On success the local row is renamed to ids derived from the
     * server booklistId, the mapping is stored in localIdMap, callBack runs, and
     * BookInventoryWatcher.onAdded receives the server id and requestId. callBack runs only on
     * success, so work queued behind an add is skipped when the add fails.
     */
    internal fun doAddBookInventory(bookInventory: BookInventory, requestId: String?, callBack: Action0?) {
        val originId = bookInventory.id
        val originBookInventoryId = bookInventory.booklistId
        val db = writableDatabase
        AddBookInventory(bookInventory.name ?: "", bookInventory.description
                ?: "",
                bookInventory.bookItems ?: ArrayList())
                .compose(TransformDelayShareTo("doAddBookInventory", Hashes.BKDRHashPositiveInt(originBookInventoryId)))
                .subscribeOn(WRSchedulers.background()).subscribe(Action1<BookInventoryContent> { event ->
            val booklistId = event.booklistId ?: throw NullPointerException()
            // Rewrites the row found by the original local id. Its id becomes
            // BookInventoryContent.generateId of the server booklistId, updateTime comes from the
            // server, and errorCount and offline are both reset to 0. The row is then no longer
            // picked up by any resend query.
            val finalLocalId = BookInventoryContent.generateId(booklistId)
            sqlUpdateBookInventory(originId, finalLocalId, booklistId, event.updateTime!!.time.toString(), 0, 0.toString())
            val likes = bookInventory.likes
            // The relation update runs only when the inventory carries at least one like. Null or
            // empty like lists skip it.
            if (likes != null && !likes.isEmpty()) {
                OfflineRelation.updateRelationId(db, "BookInventoryContentUser",
                        "bookinventorycontent",
                        originId, bookInventory.id)
            }
            // originBookInventoryId was read before the request, so the key is the local id. A
            // null local id throws here, after the row has already been rewritten.
            localIdMap.put(originBookInventoryId ?: throw NullPointerException(), booklistId)
            if (callBack != null) {
                callBack.call()
            }
            Watchers.of(BookInventoryWatcher::class.java).onAdded(booklistId, requestId)
        }, Action1<Throwable> { e ->
            WRLog.log(6, TAG, "Error on doAddBookInventory ", e)
            sqlIncreaseBookInventoryErrorCount(bookInventory.id)
        })
    }

    /**
     * Sends a collect (flag 0) or an uncollect (flag 1) for a row that saveCollectBookInventory
     * has already updated locally. Success finalizes the relation row. A -2050 HTTP error rolls
     * the local state back to not collected. Any other error counts against the collector relation
     * row.
     */
    private fun doCollectBookInventory(bookInventory: BookInventory, isCollect: Boolean, callBack: Action0?) {
        Collect(bookInventory.booklistId
                ?: throw NullPointerException(), if (!isCollect) 1 else 0).subscribe(object : Subscriber<CollectResult>() {
            override fun onCompleted() {

            }

            // The whole handler sits in a try block, so a failure while rolling back is only
            // logged and never reaches the Rx error path.
            override fun onError(e: Throwable) {
                try {
                    val currentUser = getCurrentUser()
                    if (e is HttpException) {
                        val error = e
                        // For code -2050 the current user is removed from a copy of collects, and
                        // collectCount goes down only if the user was in it. The inventory is
                        // saved as not collected, and for an uncollect the relation row is
                        // deleted. The block flags from the error JSON go to UserBlackedWatcher,
                        // with a missing flag treated as false.
                        if (-2050 == error.errorCode) {
                            val collects = ArrayList(bookInventory.collects ?: ArrayList<User>())
                            if (collects.contains(currentUser)) {
                                collects.remove(currentUser)
                                bookInventory.collects = collects
                                bookInventory.collectCount = bookInventory.collectCount - 1
                            }
                            saveCollectBookInventory(bookInventory, false)
                            val db = writableDatabase
                            if (!isCollect) {
                                val content = BookInventoryContent()
                                content.booklistId = bookInventory.booklistId
                                BookInventoryContentCollector.deleteRelation(db, currentUser, content)
                            }
                            val errorInfo = JSON.parseObject(error.jsonInfo)
                            Watchers.of(UserBlackedWatcher::class.java).onUserBlacked(errorInfo.getBoolean(BlockInterceptor.BLACK_USER_KEY) ?: false, errorInfo.getBoolean(BlockInterceptor.BLACK_ME_KEY) ?: false)
                        } else {
                            sqlIncreaseBookInventoryCollectorErrorCount(bookInventory.id, currentUser.id)
                        }
                    } else {
                        sqlIncreaseBookInventoryCollectorErrorCount(bookInventory.id, currentUser.id)
                        WRLog.log(6, TAG, "CollectBookInventory throw exception in onError", e)
                    }
                } catch (t: Exception) {
                    WRLog.log(6, TAG, "CollectBookInventory throw exception in onError", t)
                }

            }

            // Acts only when collectResult.isSuccess is true. An unsuccessful result changes
            // nothing and does not call callBack. For a collect, the server collectTime is stored
            // and the relation's offline code goes back to 0.
            override fun onNext(collectResult: CollectResult) {
                val currentUser = getCurrentUser()
                val db = writableDatabase
                if (collectResult.isSuccess) {
                    val content = bookInventory.convertToDao()
                    if (!isCollect) {
                        BookInventoryContentCollector.deleteRelation(db, currentUser, content)
                    } else {
                        content.collectTime = collectResult.collectTime
                        content.updateOrReplaceAll(db)
                        OfflineRelation.replaceOfflineType(db, "BookInventoryContentCollector",
                                "bookinventorycontent", bookInventory.id, "user", currentUser.id, 0,
                                0)
                    }
                    callBack?.call()
                }
            }
        })
    }

    /**
     * Sends one comment and replaces its local ids with the server's on success. The from argument
     * is not read here.
     */
    private fun doCommentBookInventory(bookInventory: BookInventory?, comment: BookInventoryComment, from: Int) {
        val db = writableDatabase
        val observable: Observable<BookInventoryComment>
        val userVid = comment.replyUser?.userVid ?: ""
        val commentId = comment.toCommentId ?: ""
        // The request is a reply only when both the reply user's vid and toCommentId are
        // non-blank. In that case the vid must parse as an Int, or parseInt throws before any
        // request is made.
        if (userVid.isBlank() || commentId.isBlank()) {
            observable = Comment(comment.bookListId, comment.content)
        } else {
            observable = Comment(comment.bookListId, comment.content,
                    Integer.parseInt(userVid), commentId)
        }
        observable.subscribe(object : Subscriber<BookInventoryComment>() {
            override fun onCompleted() {
            }

            override fun onError(e: Throwable) {
                if (e is HttpException) {
                    val error = e
                    if (-2050 == error.errorCode) {
                        val comments = bookInventory?.comments?.toMutableList()
                        if (bookInventory != null && comments != null) {
                            comments.remove(comment)
                            bookInventory.comments = comments
                        }
                        comment.delete(db)
                        val errorInfo = JSON.parseObject(error.jsonInfo)
                        Watchers.of(UserBlackedWatcher::class.java).onUserBlacked(errorInfo.getBoolean(BlockInterceptor.BLACK_USER_KEY) ?: false, errorInfo.getBoolean(BlockInterceptor.BLACK_ME_KEY) ?: false)
                    } else {
                        sqlIncreaseBookInventoryCommentErrorCount(comment.id)
                    }
                } else {
                    sqlIncreaseBookInventoryCommentErrorCount(comment.id)
                }
            }

            // Keeps the old local commentId before overwriting it. The row is updated by its old
            // local id to the server id and commentId with offline 0, and
            // BookInventoryCommentAddWatcher gets the old id together with the server comment so
            // the two can be matched.
            override fun onNext(returnComment: BookInventoryComment) {
                val localId = comment.id
                val finalId = returnComment.id
                val commentId = comment.commentId
                comment.commentId = returnComment.commentId
                comment.id = finalId
                sqlUpdateBookInventoryComment(localId, finalId, returnComment.commentId,
                        0.toString())
                val added = Watchers.of(BookInventoryCommentAddWatcher::class.java)
                added.networkCommentAdd(commentId, returnComment)
            }
        })
    }

    /**
     * Network errors become an empty stream, so a failed delete emits nothing and the caller's
     * doOnNext never runs. takeUntil forwards the first result and then completes. flatMap swaps
     * that result for the inventory that was passed in.
     */
    private fun doDeleteBookInventory(bookInventory: BookInventory): Observable<BookInventory> {
        return DeleteBookInventory(bookInventory.booklistId
                ?: throw NullPointerException()).subscribeOn(WRSchedulers.background()).onErrorResumeNext(Observable.empty()).takeUntil(object : Func1<BooleanResult, Boolean> {
            override fun call(booleanResult: BooleanResult): Boolean? {
                return booleanResult.isSuccess
            }
        }).flatMap(object : Func1<BooleanResult, Observable<BookInventory>> {
            override fun call(booleanResult: BooleanResult): Observable<BookInventory> {
                return Observable.just(bookInventory)
            }
        })
    }

    /**
     * Removes the local row only when the server reports success. Errors are swallowed, so the row
     * keeps offline 3 and resendOfflineBookInventoryComment retries it.
     */
    private fun doDeleteBookInventoryComment(comment: BookInventoryComment) {
        DeleteComment(comment.commentId).onErrorResumeNext(Observable.empty()).subscribe(object : Action1<BooleanResult> {
            override fun call(booleanResult: BooleanResult) {
                if (booleanResult.isSuccess) {
                    val db = writableDatabase
                    comment.delete(db)
                }
            }
        })
    }

    /**
     * Sends the like state already chosen by the caller and saved by saveLikeBookInventory. A
     * -2050 HTTP error rolls the local state back to not liked, and any other error counts against
     * the BookInventoryContentUser relation row.
     */
    internal fun doLikeBookInventory(bookInventory: BookInventory) {
        // bookInventory.isLike already holds the wanted state. For example, isLike false gives 1,
        // meaning unlike, and isLike true gives 0.
        val isUnlike = if (!bookInventory.isLike) 1 else 0

        Like(bookInventory.booklistId
                ?: throw NullPointerException(), isUnlike).subscribe(object : Subscriber<BooleanResult>() {
            override fun onCompleted() {
            }

            override fun onError(e: Throwable) {
                try {
                    val currentUser = getCurrentUser()
                    if (e is HttpException) {
                        val error = e
                        if (-2050 == error.errorCode) {
                            val likes = bookInventory.likes?.let { ArrayList(it) }
                            if (likes != null) {
                                likes.remove(currentUser)
                                bookInventory.likes = likes
                            }
                            bookInventory.isLike = false
                            saveLikeBookInventory(bookInventory)
                            val db = writableDatabase
                            if (isUnlike == 1) {
                                val content = BookInventoryContent()
                                content.booklistId = bookInventory.booklistId
                                BookInventoryContentUser.deleteRelation(db, currentUser, content)
                            }
                            val errorInfo = JSON.parseObject(error.jsonInfo)
                            Watchers.of(UserBlackedWatcher::class.java).onUserBlacked(errorInfo.getBoolean(BlockInterceptor.BLACK_USER_KEY) ?: false, errorInfo.getBoolean(BlockInterceptor.BLACK_ME_KEY) ?: false)
                        } else {
                            sqlIncreaseBookInventoryUserErrorCount(bookInventory.id, currentUser.id)
                        }
                    } else {
                        sqlIncreaseBookInventoryUserErrorCount(bookInventory.id, currentUser.id)
                        WRLog.log(6, TAG, "LikeBookInventory throw exception in onError", e)
                    }
                } catch (t: Exception) {
                    WRLog.log(6, TAG, "LikeBookInventory throw exception in onError", t)
                }

            }

            // On success an unlike deletes the relation row. A like saves the content row and
            // resets the relation's offline code to 0, which takes it out of
            // sqlQueryOfflineLikeBookInventories. A result that is not a success leaves the
            // pending row unchanged.
            override fun onNext(like: BooleanResult) {
                val currentUser = getCurrentUser()

                val db = writableDatabase
                val content = bookInventory.convertToDao()
                if (like.isSuccess) {
                    if (isUnlike == 1) {
                        BookInventoryContentUser.deleteRelation(db, currentUser, content)
                    } else {
                        content.updateOrReplaceAll(db)
                        OfflineRelation.replaceOfflineType(db, "BookInventoryContentUser",
                                "bookinventorycontent", bookInventory.id, "user", currentUser.id, 0, 0)
                    }
                }
            }
        })
    }

    /**
     * Expects the comment already flipped by saveLikeComment, so isLike false sends 1, meaning
     * unlike. On success the server likesCount replaces the local count and offlineOptType returns
     * to 0. Errors are only logged, which leaves offlineOptType at 1.
     */
    private fun doLikeComment(comment: BookInventoryComment) {
        CommentLike(comment.commentId, if (!comment.isLike) 1 else 0).subscribe(object : Action1<CommentLikeResult> {
            override fun call(like: CommentLikeResult) {
                if (like.isSuccess) {
                    comment.likesCount = like.likesCount
                    comment.offlineOptType = 0
                    comment.updateAll(writableDatabase)
                }
            }
        }
        ) { e -> WRLog.log(6, TAG, "CommentLike error", e) }
    }

    /**
     * Emits one list element every 500 ms, the first at once. For example, three items are handed
     * to func at 0, 500 and 1000 ms. The first error ends the whole sequence silently, so later
     * items are not emitted.
     */
    private fun <T> doResend(list: List<T>, func: Func1<T, Observable<Any>>) {
        Observable.interval(0L, 500L, TimeUnit.MILLISECONDS).take(list.size)
                .map(object : Func1<Long, T> {
                    override fun call(idx: Long?): T? {
                        return list[idx!!.toInt()]
                    }
                }).flatMap(func)
                .onErrorReturn(object : Func1<Throwable, Any> {
                    override fun call(throwable: Throwable): Any? {
                        return null
                    }
                }).subscribe()
    }

    /**
     * Sends the current name, description and items for an inventory that already has a server id.
     * The local row is marked clean on success, and its errorCount rises on failure.
     */
    private fun doUpdateBookInventory(bookInventory: BookInventory) {
        val originId = bookInventory.id
        val bookInventoryId = bookInventory.booklistId
                ?: throw NullPointerException()
        UpdateBookInventory(bookInventoryId, bookInventory.name ?: "", bookInventory.description
                ?: "", bookInventory.bookItems ?: ArrayList()).compose(TransformDelayShareTo("doUpdateBookInventory", Hashes.BKDRHashPositiveInt(bookInventoryId))).subscribeOn(WRSchedulers.background()).subscribe(object : Subscriber<BookInventoryContent>() {
            override fun onCompleted() {

            }

            override fun onError(e: Throwable) {
                WRLog.log(6, TAG, "Error on doUpdateBookInventory ", e)
                sqlIncreaseBookInventoryErrorCount(originId)
            }

            // The server booklistId does not change on update. Only the local row id is normalized
            // to generateId(bookInventoryId), and updateTime comes from the server response. The
            // in-memory inventory is then written over the row.
            override fun onNext(bookInventoryContent: BookInventoryContent) {
                val finalLocalId = BookInventoryContent.generateId(bookInventoryId)
                sqlUpdateBookInventory(originId, finalLocalId, bookInventoryId,
                        bookInventoryContent.updateTime!!.time.toString(), 0, 0.toString())
                bookInventory.convertToDao().updateOrReplace(writableDatabase)
            }
        })
    }

    /**
     * Costs three extra queries per inventory, one each for likers, collectors and sharers, all
     * keyed by the local row id.
     */
    private fun fillBookInventoryRelateData(bookInventory: BookInventoryContent) {
        val id = bookInventory.id
        bookInventory.likes = sqlGetLikesById(id)
        bookInventory.collects = sqlGetCollectsById(id)
        bookInventory.shares = sqlGetSharesById(id)
    }

    /**
     * Picks the synckey of the collected list only for INVENTORY_LIST_TYPE_COLLECT. Every other
     * value, including unknown ones, reads the synckey of the user's own list.
     */
    internal fun getInventorySyncKey(inventoryType: Int): Long {
        return when (inventoryType) {
            INVENTORY_LIST_TYPE_COLLECT -> WRKotlinService.of(ListInfoService::class.java).getSynckey(CollectBookInventoryList.generateListInfoId())
            else -> WRKotlinService.of(ListInfoService::class.java).getSynckey(MyBookInventoryList.generateListInfoId())
        }
    }

    /**
     * A comment counts as local-only when its commentId still has the prefix used by
     * saveCommentBookInventory.
     */
    private fun isOfflineBookInventoryComment(comment: BookInventoryComment): Boolean {
        return comment.commentId.startsWith("BookInventoryComment")
    }

    /**
     * Replays pending comment adds (offline 2) first, oldest first, and then pending comment
     * deletes (offline 3). Adds run one at a time on the calling thread with a 500 ms sleep after
     * each, so calling this blocks that thread.
     */
    private fun resendOfflineBookInventoryComment() {

        val offlineBookInventoryComments = sqlGetOfflineBookInventoryComments(2)
        if (!offlineBookInventoryComments.isEmpty()) {
            val size = offlineBookInventoryComments.size
            var bookInventory: BookInventory? = null
            for (i in 0 until size) {
                val pendingComment = offlineBookInventoryComments[i]
                // Reuses the last loaded inventory while consecutive comments belong to the same
                // list, so an inventory is loaded once per run of comments.
                if (bookInventory == null || bookInventory.booklistId != pendingComment.bookListId) {
                    bookInventory = getBookInventory(pendingComment.bookListId)
                }
                if (bookInventory != null) {
                    // When the parent inventory itself was never uploaded, it is uploaded first.
                    // The comment is re-read by its row id inside the callback, so it carries any
                    // changes made to the row in the meantime, and it is sent 500 ms after the
                    // upload succeeds.
                    if (isOfflineBookInventory(bookInventory)) {
                        val capturedInventory = bookInventory
                        doAddBookInventory(bookInventory, bookInventory.booklistId, object : Action0 {
                            override fun call() {
                                try {
                                    Thread.sleep(500)
                                } catch (e: InterruptedException) {
                                    e.printStackTrace()
                                }

                                val comment = sqlGetBookInventoryCommentByCommentId(pendingComment.id)
                                doCommentBookInventory(capturedInventory, comment, 4)
                            }
                        })
                    } else {
                        doCommentBookInventory(bookInventory, pendingComment, 5)
                        try {
                            Thread.sleep(500)
                        } catch (e: InterruptedException) {
                            e.printStackTrace()
                        }

                    }
                }
            }
        }
        // Each pending delete is sent through doResend with 500 ms spacing. The Observable
        // returned for each item is only a placeholder, so doResend does not wait for the delete
        // response.
        val offlineBookInventoryDeleteComments = sqlGetOfflineBookInventoryComments(3)
        if (!offlineBookInventoryDeleteComments.isEmpty()) {
            doResend(offlineBookInventoryDeleteComments, object : Func1<BookInventoryComment, Observable<Any>> {
                override fun call(bookInventoryComment: BookInventoryComment): Observable<Any>? {
                    doDeleteBookInventoryComment(bookInventoryComment)
                    return Observable.just(null)
                }
            })
        }
    }

    /**
     * Items come from sqlGetOfflineLikeBookInventories, each with its likers attached, and are
     * sent by resendOfflineBookInventoryLikesFunc through doResend's 500 ms spacing.
     */
    private fun resendOfflineBookInventoryLikes() {
        val offlineLikeBookInventories = sqlGetOfflineLikeBookInventories()
        if (!offlineLikeBookInventories.isEmpty()) {
            doResend(offlineLikeBookInventories, resendOfflineBookInventoryLikesFunc(this))
        }
    }

    /**
     * Sends comments before likes, so comment resends start before any like resend.
     */
    internal fun resendOfflineBookInventoryOpt() {
        resendOfflineBookInventoryComment()
        resendOfflineBookInventoryLikes()
    }

    /**
     * Updates the in-memory inventory and its row before the request goes out. Collecting sets
     * collectTime to now and ORs in bit 4. Uncollecting sets collectTime to epoch 0 and clears the
     * bit, so type 5 becomes 1. The relation row for the current user is marked offline 1 for a
     * collect and 2 for an uncollect.
     */
    private fun saveCollectBookInventory(bookInventory: BookInventory, isCollect: Boolean) {
        val db = writableDatabase
        if (isCollect) {
            bookInventory.collectTime = Date()
            bookInventory.type = bookInventory.type or INVENTORY_TYPE_COLLECT
        } else {
            bookInventory.collectTime = Date(0)
            bookInventory.type = bookInventory.type and (INVENTORY_TYPE_COLLECT.inv())
        }
        bookInventory.convertToDao().updateOrReplaceAll(db)
        OfflineRelation.replaceOfflineType(db, "BookInventoryContentCollector",
                "bookinventorycontent", bookInventory.id, "user", getCurrentUser().id, 0,
                if (isCollect) 1 else 2)
    }

    /**
     * Gives the comment a local commentId with the prefix isOfflineComment tests, the current user
     * as author and offlineOptType 2. It then stores it, so it can be shown and resent before the
     * server answers. The bookInventory argument is not read.
     */
    private fun saveCommentBookInventory(bookInventory: BookInventory, comment: BookInventoryComment) {
        val db = writableDatabase
        comment.createTime = Date(System.currentTimeMillis())
        comment.author = getCurrentUser()
        comment.commentId = OfflineDomain.generateLocalId("BookInventoryComment")
        comment.offlineOptType = 2
        comment.updateOrReplaceAll(db)
    }

    /**
     * Expects isLike to be toggled already by the caller. likedCount rises by one on like and
     * falls by one on unlike, never below 0: a count of 0 stays 0. The relation row is marked
     * offline 1 for a like and 2 for an unlike.
     */
    private fun saveLikeBookInventory(bookInventory: BookInventory) {
        val db = writableDatabase
        if (bookInventory.isLike) {
            bookInventory.likedCount = bookInventory.likedCount + 1
        } else {
            bookInventory.likedCount = Math.max(bookInventory.likedCount - 1, 0)
        }

        val content = bookInventory.convertToDao()
        content.update(db)
        val currentVipUser = getCurrentUser()
        OfflineRelation.replaceOfflineType(db, "BookInventoryContentUser",
                "bookinventorycontent", bookInventory.id, "user", currentVipUser.id, 0,
                if (bookInventory.isLike) 1 else 2)

    }

    /**
     * isLike is the state before the tap. For example, a liked comment with 10 likes becomes not
     * liked with 9 likes and offlineOptType 1, and the change is written to the database at once.
     */
    private fun saveLikeComment(comment: BookInventoryComment, isLike: Boolean) {
        comment.isLike = !isLike
        comment.likesCount = comment.likesCount + if (isLike) -1 else 1
        comment.offlineOptType = 1
        comment.updateAll(writableDatabase)
    }

    /**
     * These execSQL helpers bind ids as strings. The column types in the table decide how SQLite
     * compares them.
     */
    internal fun sqlClearBookInventoryHotComments(bookInventoryId: Int) {
        writableDatabase.execSQL(sqlClearHotComment, arrayOf(bookInventoryId.toString()))
    }

    internal fun sqlDeleteBookInventoryCollectorsExceptLocal(id: Int) {
        writableDatabase.execSQL(sqlDeleteBookInventoryCollectorsExceptLocal, arrayOf(id.toString()))
    }

    internal fun sqlDeleteBookInventorySharesExceptLocal(id: Int) {
        writableDatabase.execSQL(sqlDeleteBookInventorySharesExceptLocal, arrayOf(id.toString()))
    }

    internal fun sqlDeleteBookInventoryUsersExceptLocal(id: Int) {
        writableDatabase.execSQL(sqlDeleteBookInventoryUsersExceptLocal, arrayOf(id.toString()))
    }

    /**
     * A blank id returns an empty BookInventoryContent instead of null. Callers that check for
     * null therefore treat a blank id as found. No matching row returns null, and a found row also
     * gets its likes, collects and shares filled in.
     */
    private fun sqlGetBookInventory(bookInventoryid: String): BookInventoryContent? {
        if (bookInventoryid.isBlank()) {
            return BookInventoryContent()
        }
        var bookInventory: BookInventoryContent? = null
        readableDatabase.rawQuery(sqlQueryBookInventoryByBookListId, arrayOf(bookInventoryid))
                .use { cursor ->
                    if (cursor != null && cursor.moveToFirst()) {
                        bookInventory = BookInventoryContent()
                        bookInventory!!.convertFrom(cursor)
                        fillBookInventoryRelateData(bookInventory!!)
                    }
                }
        return bookInventory
    }

    /**
     * Despite the parameter name, the value is matched against the row id, not commentId. When no
     * row matches, the result is a new empty comment, never null.
     */
    private fun sqlGetBookInventoryCommentByCommentId(commentId: Int): BookInventoryComment {
        var bookInventoryComment: BookInventoryComment = BookInventoryComment()
        readableDatabase.rawQuery(sqlQueryBookInventoryCommentByCommentId, arrayOf(commentId.toString()))
                .use { cursor ->
                    if (cursor != null && cursor.moveToFirst()) {
                        bookInventoryComment = BookInventoryComment()
                        bookInventoryComment.convertFrom(cursor)
                    }
                }
        return bookInventoryComment
    }

    private fun sqlGetBookInventoryHotComment(bookInventoryId: String): List<BookInventoryComment> {

        readableDatabase.rawQuery(sqlQueryBookInventoryHotComments, arrayOf(bookInventoryId))
                .use { cursor ->
                    val bookInventoryComments = ArrayList<BookInventoryComment>()
                    if (cursor != null && cursor.moveToFirst()) {
                        do {
                            val befriend = BookInventoryComment()
                            befriend.convertFrom(cursor)
                            bookInventoryComments.add(befriend)
                        } while (cursor.moveToNext())
                    }
                    return bookInventoryComments
                }
    }

    /**
     * With no user vid, reads the current user's list through a type bit: collectTime order for
     * INVENTORY_LIST_TYPE_COLLECT, updateTime order for anything else. With a vid, reads every
     * inventory whose author row id is User.generateId(vid), ignoring listType.
     */
    internal fun sqlGetBookInventoryList(userVid: String?, listType: Int): List<BookInventory> {
        val bookInventorys = ArrayList<BookInventory>()
        val cursor = if (userVid == null || "" == userVid) {
            val query: String
            val type: Int
            when (listType) {
                INVENTORY_LIST_TYPE_COLLECT -> {
                    query = sqlQueryCollectBookInventory
                    type = INVENTORY_TYPE_COLLECT
                }
                else -> {
                    query = sqlQueryMyBookInventory
                    type = INVENTORY_TYPE_MINE
                }
            }
            readableDatabase.rawQuery(query, arrayOf(type.toString()))
        } else {
            // The author is matched by the numeric row id derived from the vid, so the vid must be
            // the same form that User.generateId expects elsewhere.
            readableDatabase.rawQuery(sqlQuerySomeoneBookInventory, arrayOf(User.generateId(userVid).toString()))
        }
        cursor.use {
            val content = ArrayList<BookInventoryContent>()
            if (it != null && it.moveToFirst()) {

                do {
                    val bookInventoryContent = BookInventoryContent()
                    bookInventoryContent.convertFrom(it)
                    content.add(bookInventoryContent)
                } while (it.moveToNext())
            }

            content.mapTo(bookInventorys) { item -> item.toBookInventory() }
        }

        // The collected inventory is moved to the front of the current user's own list
        if (!bookInventorys.isEmpty() && (userVid == null || userVid.isEmpty()) && listType == INVENTORY_LIST_TYPE_MINE) {
            val inventory = bookInventorys.find({ it.isCollected })
            if (inventory != null) {
                bookInventorys.remove(inventory)
                bookInventorys.add(0, inventory)
            }
        }
        return bookInventorys
    }

    private fun sqlGetBookInventorySynckeyByBookInventoryId(bookInventoryId: String): Long {
        return getLongValueFromDB(sqlQueryBookInventorySynckeyByBookInventoryId, bookInventoryId)
    }

    private fun sqlGetCollectsById(id: Int): List<User> {
        readableDatabase.rawQuery(sqlQueryBookInventoryCollectors, arrayOf<String>(id.toString())).use { cursor ->
            val collects = ArrayList<User>()
            if (cursor != null && cursor.moveToFirst()) {
                do {
                    val user = User()
                    user.convertFrom(cursor)
                    collects.add(user)
                } while (cursor.moveToNext())
            }
            return collects
        }
    }

    private fun sqlGetLikesById(id: Int): List<User> {
        readableDatabase.rawQuery(sqlQueryBookInventoryLikes, arrayOf(id.toString())).use { cursor ->
            val likes = ArrayList<User>()
            if (cursor != null && cursor.moveToFirst()) {
                do {
                    val user = User()
                    user.convertFrom(cursor)
                    likes.add(user)
                } while (cursor.moveToNext())
            }
            return likes
        }
    }

    /**
     * Returns pending inventories for one offline code without likes, collects or shares. For
     * example, optType 3 yields rows awaiting a server delete.
     */
    private fun sqlGetOfflineBookInventories(optType: Int): List<BookInventory> {
        readableDatabase.rawQuery(sqlQueryOfflineBookInventories, arrayOf(optType.toString())).use { cursor ->
            val contents = ArrayList<BookInventoryContent>()
            if (cursor != null && cursor.moveToFirst()) {

                do {
                    val BookInventoryContent = BookInventoryContent()
                    BookInventoryContent.convertFrom(cursor)
                    contents.add(BookInventoryContent)
                } while (cursor.moveToNext())
            }
            val bookInventorys = ArrayList<BookInventory>()

            contents.mapTo(bookInventorys) { it.toBookInventory() }

            return bookInventorys
        }
    }

    private fun sqlGetOfflineBookInventoryComments(optType: Int): List<BookInventoryComment> {
        readableDatabase.rawQuery(sqlQueryOfflineBookInventoryComments, arrayOf(optType.toString())).use { cursor ->
            val bookInventoryComments = ArrayList<BookInventoryComment>()
            if (cursor != null && cursor.moveToFirst()) {
                do {
                    val bookInventoryComment = BookInventoryComment()
                    bookInventoryComment.convertFrom(cursor)
                    bookInventoryComments.add(bookInventoryComment)
                } while (cursor.moveToNext())
            }
            return bookInventoryComments
        }
    }

    /**
     * Unlike sqlGetOfflineBookInventories, this fills likes for every row, at the cost of one
     * extra query per returned row.
     */
    private fun sqlGetOfflineLikeBookInventories(): List<BookInventory> {
        readableDatabase.rawQuery(sqlQueryOfflineLikeBookInventories, EMPTY_STRING_ARRAY).use { cursor ->
            val contents = ArrayList<BookInventoryContent>()
            if (cursor != null && cursor.moveToFirst()) {

                do {
                    val BookInventoryContent = BookInventoryContent()
                    BookInventoryContent.convertFrom(cursor)
                    BookInventoryContent.likes = sqlGetLikesById(BookInventoryContent.id)
                    contents.add(BookInventoryContent)
                } while (cursor.moveToNext())
            }
            val bookInventorys = ArrayList<BookInventory>()

            contents.mapTo(bookInventorys) { it.toBookInventory() }

            return bookInventorys
        }
    }

    /**
     * Both ids are converted to row ids with Book.generateId and User.generateId before binding,
     * so the raw book id and user vid are expected here.
     */
    private fun sqlGetReviewByBookIdAndUserId(bookId: String, userVid: String): Review? {
        readableDatabase.rawQuery(sqlQueryReviewByBookAndAuthor, arrayOf(Book.generateId(bookId).toString(), User.generateId(userVid).toString())).use { cursor ->
            var review: Review? = null
            if (cursor != null && cursor.moveToFirst()) {
                review = Review()
                review!!.convertFrom(cursor)
            }
            return review
        }
    }

    private fun sqlGetSharesById(id: Int): List<User> {
        readableDatabase.rawQuery(sqlQueryBookInventoryShares, arrayOf<String>(id.toString())).use { cursor ->
            val shares = ArrayList<User>()
            if (cursor != null && cursor.moveToFirst()) {
                do {
                    val user = User()
                    user.convertFrom(cursor)
                    shares.add(user)
                } while (cursor.moveToNext())
            }
            return shares
        }
    }

    /**
     * A lighter read than sqlGetBookInventory. Likes, comments, collects and shares are set to
     * empty lists without querying. A blank id returns an empty BookInventory and no match returns
     * null.
     */
    private fun sqlGetSimpleBookInventory(bookInventoryid: String): BookInventory? {
        if (bookInventoryid.isBlank()) {
            return BookInventory()
        }
        var bookInventory: BookInventory? = null
        readableDatabase.rawQuery(sqlQueryBookInventoryByBookListId, arrayOf(bookInventoryid)).use { cursor ->
            if (cursor != null && cursor.moveToFirst()) {
                val befriendContent = BookInventoryContent()
                befriendContent.convertFrom(cursor)
                befriendContent.likes = ArrayList()
                befriendContent.comments = ArrayList()
                befriendContent.collects = ArrayList()
                befriendContent.shares = ArrayList()
                bookInventory = befriendContent.toBookInventory()
                // Carries the row's pending offline code over to the model, so callers can tell
                // whether the inventory still has an unsent change.
                bookInventory!!.offLineOptType = befriendContent.offlineOptType
            }
        }
        return bookInventory
    }

    private fun sqlIncreaseBookInventoryCollectorErrorCount(inventoryId: Int, userId: Int) {
        writableDatabase.execSQL(sqlIncreaseBookInventoryCollectorErrorCount, arrayOf(inventoryId.toString(), userId.toString()))
    }

    private fun sqlIncreaseBookInventoryCommentErrorCount(id: Int) {
        writableDatabase.execSQL(sqlIncreaseBookInventoryCommentErrorCount, arrayOf<String>(id.toString()))
    }

    private fun sqlIncreaseBookInventoryErrorCount(id: Int) {
        writableDatabase.execSQL(sqlIncreaseBookInventoryErrorCount, arrayOf<String>(id.toString()))
    }

    private fun sqlIncreaseBookInventoryUserErrorCount(inventoryId: Int, userId: Int) {
        writableDatabase.execSQL(sqlIncreaseBookInventoryUserErrorCount, arrayOf(inventoryId.toString(), userId.toString()))
    }

    /**
     * Argument order differs from bind order. The query binds finalId first and localId last, in
     * the WHERE clause, so the two ids must not be swapped.
     */
    private fun sqlUpdateBookInventory(localId: Int, finalId: Int, bookInventoryId: String, updateTime: String,
                                       errorCount: Int, offlineOptType: String) {
        writableDatabase.execSQL(sqlUpdateBookInventory, arrayOf(finalId.toString(), bookInventoryId, updateTime,
                errorCount.toString(), offlineOptType, localId.toString()))
    }

    private fun sqlUpdateBookInventoryComment(localId: Int, finalId: Int, commoentId: String, offlineOptType: String) {
        writableDatabase.execSQL(sqlUpdateBookInventoryComment, arrayOf(finalId.toString(), commoentId, offlineOptType, localId.toString()))
    }

    private fun sqlUpdateBookInventoryCommentBookInventoryId(bookInventoryId: String, localBookInventoryId: String) {
        writableDatabase.execSQL(sqlUpdateBookInventoryCommentBookInventoryId, arrayOf(bookInventoryId,
                localBookInventoryId))
    }

    /**
     * Values are bound as Any, so Android passes them to SQLite as numbers. The bit is ORed in and
     * never cleared.
     */
    internal fun sqlUpdateBookInventoryType(type: Int, id: Int) {
        writableDatabase.execSQL(sqlUpdateBookInventoryType, arrayOf<Any>(type, id))
    }

    /**
     * Creates the inventory locally under a new local id with the current account as author and
     * type 1, the mine bit, and stores it. It then starts the upload. Until that upload succeeds
     * the inventory is visible under its local id.
     */
    fun addBookInventory(name: String, description: String?, books: List<Book>?) {
        val updateID = OfflineDomain.generateLocalId(LOCAL_ID_PREFIX)
        val bookInventory = BookInventory()
        bookInventory.booklistId = updateID
        bookInventory.author = WRKotlinService.of(UserService::class.java).getUserByUserVid(AccountManager.getInstance().currentLoginAccountVid)

        bookInventory.type = INVENTORY_LIST_TYPE_MINE
        bookInventory.name = name
        if (description != null) {
            bookInventory.description = description
        }
        bookInventory.updateTime = Date(System.currentTimeMillis())
        if (books != null && !books.isEmpty()) {
            bookInventory.books = books.toList()
        }

        val bookInventoryContent = bookInventory.convertToDao()
        bookInventoryContent.updateOrReplaceAll(writableDatabase)
        doAddBookInventory(bookInventory, bookInventory.booklistId, null)
    }

    /**
     * put replaces any earlier draft stored under the same key.
     */
    fun addBookInventoryDraft(key: String, content: String) {
        mDraftMap.put(key, content)
    }

    /**
     * Saves the local state first so the change shows at once, then sends it. action runs only
     * after a successful server response.
     */
    fun collectBookInventory(bookInventory: BookInventory, isCollect: Boolean, action: Action0?) {
        saveCollectBookInventory(bookInventory, isCollect)
        doCollectBookInventory(bookInventory, isCollect, action)
    }

    /**
     * Always stores the comment locally first. If the inventory still has a local id and
     * localIdMap already knows its server id, the comment is re-pointed to that id and sent. If no
     * mapping exists yet, the inventory is uploaded first and the comment is sent from the upload
     * callback.
     */
    fun commentBookInventory(bookInventory: BookInventory, bookInventoryComment: BookInventoryComment) {
        saveCommentBookInventory(bookInventory, bookInventoryComment)
        if (isOfflineBookInventory(bookInventory)) {
            val bookListId = localIdMap.get(bookInventory.booklistId)
            if (bookListId != null) {
                val inventory = getBookInventory(bookListId)
                bookInventoryComment.bookListId = bookListId
                doCommentBookInventory(inventory, bookInventoryComment, 1)
            } else {
                doAddBookInventory(bookInventory, bookInventory.booklistId, object : Action0 {
                    override fun call() {
                        doCommentBookInventory(bookInventory, bookInventoryComment, 2)
                    }
                })
            }
        } else {
            doCommentBookInventory(bookInventory, bookInventoryComment, 3)
        }
    }

    /**
     * Emits true once the local row has been removed, or completes without emitting if anything
     * fails. An inventory that is still local is removed without a server call. Otherwise the row
     * is marked for delete, the server delete is sent, and the row is removed only when that call
     * emits.
     */
    fun deleteBookInventory(bookInventory: BookInventory): Observable<Boolean> {
        return Observable.just(bookInventory)
                .flatMap {
                    var targetBookInventory = it
                    if (isOfflineBookInventory(targetBookInventory)) {
                        // Reloads the inventory by its id, falling back to localIdMap. If the row
                        // has moved to a server id, the second check then takes the server delete
                        // path.
                        targetBookInventory = getBookInventory(targetBookInventory.booklistId ?: throw NullPointerException()) ?: targetBookInventory
                    }
                    if (isOfflineBookInventory(targetBookInventory)) {
                        //如果书单没上传成功就就直接删除
                        Observable.just(targetBookInventory)
                    } else {
                        // The offline 3 mark is written before the request, so a failed request
                        // leaves the inventory hidden from the normal queries and queued for
                        // resendOfflineBookInventory.
                        deleteBookInventoryRelatedLocalData(targetBookInventory)
                        doDeleteBookInventory(targetBookInventory)
                    }
                }
                .doOnNext(object : Action1<BookInventory> {
                    override fun call(execedBookInventory: BookInventory) {
                        deleteLocalBookInventory(execedBookInventory)
                    }
                })
                .map { true }
                .onErrorResumeNext(Observable.empty())
    }

    /**
     * A comment that never reached the server is deleted outright. Any other comment is first
     * marked offline 3 and then deleted on the server; the row itself goes only once the server
     * confirms.
     */
    fun deleteBookInventoryComment(comment: BookInventoryComment) {
        val db = writableDatabase
        if (isOfflineBookInventoryComment(comment)) {
            comment.delete(db)
        } else {
            comment.offlineOptType = 3
            comment.update(db)
            doDeleteBookInventoryComment(comment)
        }
    }

    /**
     * Deletes by booklistId through a new content object, so callers need only the id set on the
     * inventory they pass.
     */
    fun deleteLocalBookInventory(bookInventory: BookInventory) {
        val bookinventory = BookInventoryContent()
        bookinventory.booklistId = bookInventory.booklistId
        bookinventory.delete(writableDatabase)
    }

    /**
     * Looks up by the given id first. Only when that finds nothing and the id is a local one does
     * it retry with the server id recorded in localIdMap. A blank id yields an empty inventory,
     * because sqlGetBookInventory never returns null for it.
     */
    fun getBookInventory(bookInventoryId: String): BookInventory? {
        var bookInventoryContent = sqlGetBookInventory(bookInventoryId)
        if (bookInventoryContent == null && isOfflineBookInventory(bookInventoryId)) {
            val localId = localIdMap.get(bookInventoryId)
            if (localId != null) {
                bookInventoryContent = sqlGetBookInventory(localId)
            }
        }
        return if (bookInventoryContent != null) {
            bookInventoryContent.toBookInventory()
        } else null
    }

    fun getBookInventoryAuthorVid(bookInventoryId: String): String? {
        val bookInventory = getBookInventory(bookInventoryId)
        return bookInventory?.author?.userVid
    }

    /**
     * The returned map is the live internal map, so adding or removing drafts later also changes
     * what earlier callers hold.
     */
    fun getBookInventoryDraftMap(): Map<String, String> {
        return mDraftMap
    }

    fun getBookInventoryHotComment(bookInventoryId: String): List<BookInventoryComment> {
        return sqlGetBookInventoryHotComment(bookInventoryId)
    }

    fun getBookInventoryList(bookInventoryListType: Int): Observable<List<BookInventory>> {
        return Observable.fromCallable(Callable<List<BookInventory>> { sqlGetBookInventoryList(null, bookInventoryListType) })
    }

    fun getBookInventorySynckeyByBookInventoryId(bookInventoryId: String): Long {
        return sqlGetBookInventorySynckeyByBookInventoryId(bookInventoryId)
    }

    /**
     * Reads the full row with likes, collects and shares, but it does not fall back to localIdMap
     * the way getBookInventory does.
     */
    fun getMostWatchedBookInventory(bookInventoryId: String): BookInventory? {
        val inventory = sqlGetBookInventory(bookInventoryId)
        return inventory?.toBookInventory()
    }

    fun getMyReviewByBookId(bookId: String): Review? {
        return sqlGetReviewByBookIdAndUserId(bookId, AccountManager.getInstance().currentLoginAccountVid)
    }

    fun getSimpleBookInventory(bookInventoryId: String): BookInventory? {
        var befriend = sqlGetSimpleBookInventory(bookInventoryId)
        if (befriend == null && isOfflineBookInventory(bookInventoryId)) {
            val localId = localIdMap.get(bookInventoryId)
            if (localId != null) {
                befriend = sqlGetSimpleBookInventory(localId)
            }
        }
        return befriend
    }

    /**
     * A null id is never treated as local. Only the LOCAL_ID_PREFIX prefix is checked.
     */
    fun isOfflineBookInventory(bookInventoryId: String?): Boolean {
        return bookInventoryId != null && bookInventoryId.startsWith(LOCAL_ID_PREFIX)
    }

    fun isOfflineBookInventory(bookInventory: BookInventory): Boolean {
        return isOfflineBookInventory(bookInventory.booklistId)
    }

    fun isOfflineComment(commendId: String): Boolean {
        return commendId.startsWith("BookInventoryComment")
    }

    /**
     * Saves the toggled like locally first. A local-only inventory is uploaded before the like is
     * sent, so a failed upload leaves the like unsent, with the content row's errorCount raised.
     */
    fun likeBookInventory(bookInventory: BookInventory) {
        saveLikeBookInventory(bookInventory)
        if (isOfflineBookInventory(bookInventory)) {
            doAddBookInventory(bookInventory, bookInventory.booklistId, object : Action0 {
                override fun call() {
                    doLikeBookInventory(bookInventory)
                }
            })
        } else {
            doLikeBookInventory(bookInventory)
        }
    }

    /**
     * Ignores null comments, comments without a commentId, and comments that exist only locally.
     */
    fun likeComment(comment: BookInventoryComment?, isLike: Boolean) {
        if (comment == null || comment.commentId == null) {
            return
        }
        val bookCommentId = comment.commentId
        if (isOfflineComment(bookCommentId)) {
            return
        }
        // Works on a copy, so the caller's comment object keeps its old like state. The caller
        // must reflect the change itself or reload the comment.
        val befriendComment = BookInventoryComment()
        befriendComment.cloneFrom(comment)
        saveLikeComment(befriendComment, isLike)
        doLikeComment(befriendComment)
    }

    /**
     * Removing a key that is absent, or that holds null, leaves the map unchanged.
     */
    fun removeBookInventoryDraft(key: String) {
        if (mDraftMap.get(key) != null) {
            mDraftMap.remove(key)
        }
    }

    /**
     * Replays pending inventory work in three groups: updates (offline 1), deletes (offline 3) and
     * adds (offline 2). Each group is spaced through doResend, and the groups run independently of
     * one another.
     */
    fun resendOfflineBookInventory() {
        val offlineBookInventories = sqlGetOfflineBookInventories(1)
        if (!offlineBookInventories.isEmpty()) {
            doResend(offlineBookInventories, object : Func1<BookInventory, Observable<Any>> {
                override fun call(bookInventory: BookInventory): Observable<Any>? {
                    doUpdateBookInventory(bookInventory)
                    return Observable.just(null)
                }
            })
        }
        val offlineBookInventoryDeletes = sqlGetOfflineBookInventories(3)
        if (!offlineBookInventoryDeletes.isEmpty()) {
            doResend(offlineBookInventoryDeletes, object : Func1<BookInventory, Observable<Any>> {
                override fun call(bookInventory: BookInventory): Observable<Any>? {
                    deleteBookInventory(bookInventory)
                    return Observable.just(null)
                }
            })
        }
        // When there are pending adds, the progress counters are set and the batch goes to
        // resendOfflineBookInventoryFunc. This method starts the comment and like resend itself
        // only when no adds are pending.
        val offlineBookInventories2 = sqlGetOfflineBookInventories(2)
        if (!offlineBookInventories2.isEmpty()) {
            currentAddBookInventoryCount = 0
            totalAddBookInventoryCount = offlineBookInventories2.size
            doResend(offlineBookInventories2, resendOfflineBookInventoryFunc(this))
        } else {
            resendOfflineBookInventoryOpt()
        }
    }

    /**
     * Flag 0 shares to discover and flag 1 withdraws. The returned stream is cold, so nothing is
     * sent until someone subscribes.
     */
    fun shareBookInventory(bookInventory: BookInventory, isShare: Boolean): Observable<BooleanResult> {
        val shareToDiscover: Observable<BooleanResult>
        if (isShare) {
            shareToDiscover = ShareToDiscover(bookInventory.booklistId ?: throw NullPointerException(), 0)
        } else {
            shareToDiscover = ShareToDiscover(bookInventory.booklistId ?: throw NullPointerException(), 1)
        }
        // Runs for every emitted result, whether isSuccess is true or not. It writes the shares
        // list and shareCount taken from the caller's inventory object, so the caller must update
        // those fields before subscribing.
        return shareToDiscover.doOnNext(object : Action1<BooleanResult> {
            override fun call(booleanResult: BooleanResult) {
                val db = writableDatabase
                val befriendContent = BookInventoryContent()
                befriendContent.booklistId = bookInventory.booklistId
                befriendContent.shares = bookInventory.shares?.let { ArrayList(it) }
                befriendContent.shareCount = bookInventory.shareCount
                befriendContent.update(db)
            }
        })
    }

    /**
     * Reads the local synckey of this inventory only when subscribed, then passes it to
     * synBookInventoryFlatMap to do the sync.
     */
    fun synBookInventoryByBookInventoryId(bookInventoryId: String): Observable<Boolean> {
        return Observable.fromCallable(Callable<Long> { getBookInventorySynckeyByBookInventoryId(bookInventoryId) })
                .flatMap(synBookInventoryFlatMap(this, bookInventoryId))
    }

    fun syncBookInventoryList(listType: Int): Observable<Boolean> {
        return syncBookInventoryList(AccountManager.getInstance().currentLoginAccountVid, listType)
    }

    fun syncMostWatchedBookInventory(bookInventoryId: String): Observable<Boolean> {
        return Observable.fromCallable(Callable<Long> { getBookInventorySynckeyByBookInventoryId(bookInventoryId) })
                .flatMap(syncMostWatchedFlatMap(this, bookInventoryId))
    }

    /**
     * Stamps updateTime with the current time first. An inventory that was never uploaded is sent
     * as a new add, with localId passed as the requestId for BookInventoryWatcher. Any other
     * inventory is sent as an update.
     */
    fun updateBookInventory(bookInventory: BookInventory, localId: String?, callBack: Action0? = null) {
        bookInventory.updateTime = Date(System.currentTimeMillis())
        if (isOfflineBookInventory(bookInventory)) {
            doAddBookInventory(bookInventory, localId, null)
        } else {
            doUpdateBookInventory(bookInventory)
        }
    }

    /**
     * Reads another user's list when userVid is non-empty, or the current user's list when it is
     * empty. The read runs when subscribed, on whichever scheduler the caller chooses.
     */
    fun getBookInventoryList(userVid: String, bookInventoryListType: Int): Observable<List<BookInventory>> {
        return Observable.fromCallable(Callable<List<BookInventory>> { sqlGetBookInventoryList(userVid, bookInventoryListType) })
    }

    fun syncBookInventoryList(userVid: String, listType: Int): Observable<Boolean> {
        return syncBookInventoryList(userVid, listType, -1).map { result -> result.isUpdated }
    }

    /**
     * Only the logged-in user's lists start from a stored synckey. Any other user starts from 0,
     * so their list is requested from the beginning. listId is passed through unchanged, and the
     * two-argument overload sends -1.
     */
    fun syncBookInventoryList(userVid: String, listType: Int, listId: Int): Observable<SynBookInventoryListResult> {
        val isCurrentUser = userVid == AccountManager.getInstance().currentLoginAccountVid

        // The synckey read happens when subscribed, not when this method is called, so it sees
        // whatever was stored at that moment.
        return Observable.fromCallable(Callable<Long> { if (isCurrentUser) getInventorySyncKey(listType) else 0 })
                .flatMap(syncBookInventoryListFlatMap(this, listId, isCurrentUser, userVid, listType))
                .onErrorReturn(object : Func1<Throwable, SynBookInventoryListResult> {
                    override fun call(throwable: Throwable): SynBookInventoryListResult? {
                        if (throwable is HttpException) {
                            val error = throwable
                            if (-2050 == error.errorCode) {
                                val errorInfo = JSON.parseObject(error.jsonInfo)
                                Watchers.of(UserBlackedWatcher::class.java).onUserBlacked(errorInfo.getBoolean(BlockInterceptor.BLACK_USER_KEY) ?: false, errorInfo.getBoolean(BlockInterceptor.BLACK_ME_KEY) ?: false)
                            }
                        }
                        WRLog.log(6, TAG, "syncBookInventoryList throw exception in onError", throwable)
                        val result = SynBookInventoryListResult()
                        result.isUpdated = false
                        return result
                    }
                })
    }

}
