/*
 * Keeps book inventories and their comments, likes, collects and shares in SQLite tables, with
 * each inventory's comment ids in a key-value list, and mirrors user actions to the server. Each
 * write action first saves locally, then a do* method sends the request. Success rewrites local
 * ids to server ids and resets offline state; failure raises an errorCount so that
 * resendOfflineBookInventory can retry later. An inventory created offline keeps a booklistId
 * starting with LOCAL_ID_PREFIX until doAddBookInventory succeeds and records the server id in
 * localIdMap, and actions on such an inventory add it first and continue from the callback. The
 * sync methods fetch server data by synckey and replace local rows inside a transaction.
 */
package com.tencent.calvaza.bookinventoryservice.model

import com.tencent.calvaza.network.WRKotlinService
import android.util.Log
import com.alibaba.fastjson.JSON
import com.tencent.calvaza.account.AccountManager
import com.tencent.calvaza.book.isValid
import com.tencent.calvaza.bookinventoryservice.domain.CollectResult
import com.tencent.calvaza.bookinventoryservice.domain.SynBookInventoryListResult
import com.tencent.calvaza.bookinventoryservice.watcher.BookInventoryWatcher
import com.tencent.calvaza.commonaction.GetCurrentUserAction
import com.tencent.calvaza.commonwatcher.UserBlackedWatcher
import com.tencent.calvaza.kvDomain.base.KVDomain
import com.tencent.calvaza.kvDomain.generate.KVInventoryCommentFactor
import com.tencent.calvaza.listinfo.ListInfoService
import com.tencent.calvaza.model.customize.BookInventory
import com.tencent.calvaza.model.customize.toBookInventory
import com.tencent.calvaza.model.customize.InventoryAddItem
import com.tencent.calvaza.model.domain.Book
import com.tencent.calvaza.model.domain.BookInventoryComment
import com.tencent.calvaza.model.domain.BookInventoryContent
import com.tencent.calvaza.model.domain.BookInventoryContentCollector
import com.tencent.calvaza.model.domain.BookInventoryContentUser
import com.tencent.calvaza.model.domain.OfflineDomain
import com.tencent.calvaza.model.domain.OfflineRelation
import com.tencent.calvaza.model.domain.Review
import com.tencent.calvaza.model.domain.User
import com.tencent.calvaza.model.storage.SqliteUtil
import com.tencent.calvaza.modelComponent.CalvaZaKotlinService
import com.tencent.calvaza.modelComponent.networkDomain.BooleanResult
import com.tencent.calvaza.network.interceptor.BlockInterceptor
import com.tencent.calvaza.scheduler.WRSchedulers
import com.tencent.calvaza.serviceholder.ServiceHolder
import com.tencent.calvaza.util.WRLog
import java.util.ArrayList
import java.util.Date
import java.util.HashMap
import java.util.concurrent.TimeUnit
import moai.core.watcher.Watchers
import moai.io.Hashes
import moai.rx.TransformDelayShareTo
import retrofit2.HttpException
import rx.Observable
import rx.Subscriber
import rx.functions.Action0
import rx.functions.Func1

fun bookInventoryService(): BookInventoryService = WRKotlinService.of(BookInventoryService::class.java)

abstract class BookInventoryService : CalvaZaKotlinService(), BaseBookInventoryService,
        GetCurrentUserAction, BookInventoryServiceInterface {
    companion object {
        /**
         * These four updates run after failed requests. The offline queries below only return rows
         * whose errorCount is below 3, so the third failure ends automatic resends for that row.
         */
        private const val sqlIncreaseBookInventoryUserErrorCount = "UPDATE BookInventoryContentUser SET " +
                "errorCount = errorCount + 1 WHERE bookinventorycontent = (?) AND user = (?)"
        private const val sqlIncreaseBookInventoryCollectorErrorCount = "UPDATE BookInventoryContentCollector SET " +
                "errorCount = errorCount + 1 WHERE bookinventorycontent = (?) AND user = (?)"
        private const val sqlIncreaseBookInventoryCommentErrorCount = "UPDATE BookInventoryComment SET " +
                "errorCount = errorCount + 1 WHERE id = (?)"
        private const val sqlIncreaseBookInventoryErrorCount = "UPDATE BookInventoryContent SET errorCount " +
                "= errorCount + 1 WHERE BookInventoryContent.id = (?)"

        /**
         * Sync deletes only relation rows whose offline is NULL or 0, so rows still carrying an
         * unsent local change survive.
         */
        private const val sqlDeleteBookInventoryUsersExceptLocal = "DELETE FROM BookInventoryContentUser " +
                "WHERE bookinventorycontent = ? " +
                " AND (offline IS NULL OR offline = 0)"
        private const val sqlDeleteBookInventorySharesExceptLocal = "DELETE FROM BookInventoryContentSharer " +
                "WHERE bookinventorycontent = ? " +
                " AND (BookInventoryContentSharer.offline IS NULL OR BookInventoryContentSharer.offline = 0)"
        private const val sqlDeleteBookInventoryCollectorsExceptLocal = "DELETE FROM BookInventoryContentCollector " +
                "WHERE bookinventorycontent = ? " +
                " AND (BookInventoryContentCollector.offline IS NULL OR BookInventoryContentCollector.offline = 0)"

        /**
         * The bind order is: new row id, new booklistId, updateTime, errorCount, offline, and then
         * the old row id to match. sqlUpdateBookInventory passes its arguments in exactly that
         * order.
         */
        private const val sqlUpdateBookInventory = "UPDATE BookInventoryContent SET id = (?),booklistId = (?)," +
                "updateTime = (?), errorCount = (?), offline = (?) WHERE BookInventoryContent.id = (?)"
        private const val sqlUpdateBookInventoryComment = "UPDATE BookInventoryComment SET id = (?)," +
                "commentId = (?), offline = (?) WHERE BookInventoryComment.id = (?)"
        private const val sqlUpdateBookInventoryCommentBookInventoryId = "UPDATE BookInventoryComment " +
                "SET bookListId = (?) WHERE bookListId = (?)"
        /**
         * ORs one type bit into the existing type, so this statement can only add bits. Bits are
         * cleared in saveCollectBookInventory.
         */
        private const val sqlUpdateBookInventoryType = "UPDATE BookInventoryContent SET type =" +
                "( type |(?) ) WHERE BookInventoryContent.id = (?)"
        /**
         * Clears bit 2 of intergrateAttr for the comments of one list.
         * sqlQueryBookInventoryHotComments selects hot comments by that same bit.
         */
        private const val sqlClearHotComment = "UPDATE BookInventoryComment SET intergrateAttr = " +
                "intergrateAttr  &~ 2 WHERE BookInventoryComment.bookListId = ? " +
                " AND intergrateAttr  | 2 > 0"
        /**
         * Content queries hide rows whose offline is 3 or more. deleteBookInventory sets 3 before
         * it sends the delete request.
         */
        private val sqlQuerySomeoneBookInventory = "SELECT " + BookInventoryContent.allQueryFields + ", " +
                User.getAllQueryFields(User.QueryAlias.Author) + " FROM BookInventoryContent INNER JOIN User AS " +
                "Author ON BookInventoryContent.author = Author_id WHERE BookInventoryContent.offline < 3 " +
                " AND BookInventoryContent.author = ? ORDER BY BookInventoryContent.updateTime DESC "
        /**
         * Matches rows whose type has the given bit set. A row with type 5 (1 or 4) is found both
         * with parameter 1 and with parameter 4.
         */
        private val sqlQueryBookInventory = "SELECT " + BookInventoryContent.allQueryFields + ", " +
                User.getAllQueryFields(User.QueryAlias.Author) + " FROM BookInventoryContent INNER JOIN User AS " +
                "Author ON BookInventoryContent.author = Author_id WHERE BookInventoryContent.offline < 3 " +
                " AND BookInventoryContent.type & (?) > 0"
        private val sqlQueryMyBookInventory = sqlQueryBookInventory + " ORDER BY BookInventoryContent.updateTime DESC "
        private val sqlQueryCollectBookInventory = sqlQueryBookInventory + " ORDER BY BookInventoryContent" +
                ".collectTime DESC "
        private val sqlQueryBookInventoryByBookListId = "SELECT " + BookInventoryContent.allQueryFields + ", " +
                User.getAllQueryFields(User.QueryAlias.Author) +
                " FROM BookInventoryContent INNER JOIN User AS Author" +
                " ON BookInventoryContent.author = Author_id" +
                " WHERE BookInventoryContent.offline < 3" +
                " AND BookInventoryContent.booklistId = (?)"
        private val sqlQueryDefaultBookInventory = "SELECT " + BookInventoryContent.allQueryFields + ", " +
                User.getAllQueryFields(User.QueryAlias.Author) +
                " FROM BookInventoryContent INNER JOIN User AS " +
                "Author ON BookInventoryContent.author = Author_id WHERE BookInventoryContent.offline < 3" +
                " AND BookInventoryContent.author = (?) AND BookInventoryContent.intergrateAttr & 1 > 0"
        /**
         * The relation queries keep rows whose offline is NULL or below 2 and return users in
         * insertion (rowid) order.
         */
        private val sqlQueryBookInventoryLikes = "SELECT " + User.getAllQueryFields() + " FROM User " +
                "INNER JOIN BookInventoryContentUser ON User.id = user WHERE " +
                "( BookInventoryContentUser.offline IS NULL OR BookInventoryContentUser.offline < 2 ) " +
                " AND bookinventorycontent = (?) ORDER BY BookInventoryContentUser.rowid ASC"
        private val sqlQueryBookInventoryCollectors = "SELECT " + User.getAllQueryFields() +
                " FROM User INNER JOIN BookInventoryContentCollector ON User.id" +
                " = user WHERE ( " + "BookInventoryContentCollector.offline IS NULL OR BookInventoryContentCollector" +
                ".offline < 2 )  AND bookinventorycontent = (?)" +
                " ORDER BY BookInventoryContentCollector.rowid ASC"
        private val sqlQueryBookInventoryShares = "SELECT " + User.getAllQueryFields() + " FROM User INNER JOIN " +
                "BookInventoryContentSharer ON User.id = user WHERE ( " +
                "BookInventoryContentSharer.offline IS NULL OR BookInventoryContentSharer.offline < 2 )" +
                "  AND bookinventorycontent = (?) ORDER BY BookInventoryContentSharer.rowid ASC"
        /**
         * #ids# is plain text, not a bind parameter. sqlGetCommentsById replaces it with the IN
         * clause built from the stored comment ids.
         */
        private val sqlQueryBookInventoryComments = "SELECT " + BookInventoryComment.getAllQueryFields() + ", " +
                User.getAllQueryFields(User.QueryAlias.Author) + ", " +
                User.getAllQueryFields(User.QueryAlias.ReplyUser) +
                " FROM BookInventoryComment INNER JOIN User AS Author" +
                " ON BookInventoryComment.author = Author_id LEFT OUTER JOIN User AS ReplyUser" +
                " ON BookInventoryComment.replyUser = ReplyUser_id" +
                " WHERE ( BookInventoryComment.offline IS NULL OR BookInventoryComment.offline < 3" +
                " )  AND BookInventoryComment.commentId IN #ids#"
        private val sqlQueryBookInventorySynckeyByBookInventoryId = "SELECT " +
                BookInventoryContent.getQueryFields("synckey") +
                " FROM BookInventoryContent WHERE BookInventoryContent.booklistId = (?)"
        /**
         * Hot comments are those with bit 2 of intergrateAttr set, ordered most liked first and
         * then newest first.
         */
        private val sqlQueryBookInventoryHotComments = "SELECT " + BookInventoryComment.getAllQueryFields() + ", " +
                User.getAllQueryFields(User.QueryAlias.Author) + ", " +
                User.getAllQueryFields(User.QueryAlias.ReplyUser) +
                " FROM BookInventoryComment INNER JOIN User AS Author" +
                " ON BookInventoryComment.author = Author_id" +
                " LEFT OUTER JOIN User AS ReplyUser" +
                " ON BookInventoryComment.replyUser = ReplyUser_id" +
                " WHERE ( BookInventoryComment.offline IS NULL OR BookInventoryComment.offline < 2 ) " +
                " AND " + "BookInventoryComment.bookListId = (?) AND BookInventoryComment.intergrateAttr & 2 > 0 " +
                " ORDER BY BookInventoryComment.likesCount " + "DESC, BookInventoryComment.createTime DESC "
        /**
         * Selects rows with the requested offline type and fewer than 3 failures, oldest
         * updateTime first, so resends follow the order of the edits.
         */
        private val sqlQueryOfflineBookInventories = "SELECT " + BookInventoryContent.allQueryFields + ", " +
                User.getAllQueryFields(User.QueryAlias.Author) + " FROM BookInventoryContent" +
                " INNER JOIN User AS Author" +
                " ON BookInventoryContent.author = Author_id" +
                " WHERE BookInventoryContent.offline = (?) AND BookInventoryContent.errorCount < 3" +
                " ORDER BY BookInventoryContent.updateTime"
        /**
         * Ordered by createTime ascending, so queued comments are resent in the order they were
         * written.
         */
        private val sqlQueryOfflineBookInventoryComments = "SELECT " + BookInventoryComment.getAllQueryFields() +
                ", " + User.getAllQueryFields(User.QueryAlias.Author) + ", " +
                User.getAllQueryFields(User.QueryAlias.ReplyUser) +
                " FROM BookInventoryComment INNER JOIN User AS Author" +
                " ON BookInventoryComment.author = Author_id" +
                " LEFT OUTER JOIN User AS ReplyUser" +
                " ON BookInventoryComment.replyUser = ReplyUser_id " +
                "WHERE BookInventoryComment.offline = (?) AND BookInventoryComment.errorCount < 3" +
                " ORDER BY BookInventoryComment.createTime ASC"
        private val sqlQueryBookInventoryCommentByCommentId = "SELECT " +
                BookInventoryComment.getAllQueryFields() +
                ", " + User.getAllQueryFields(User.QueryAlias.Author) + ", " +
                User.getAllQueryFields(User.QueryAlias.ReplyUser) +
                " FROM BookInventoryComment INNER JOIN User AS Author" +
                " ON BookInventoryComment.author = Author_id" +
                " LEFT OUTER JOIN User AS ReplyUser" +
                " ON BookInventoryComment.replyUser = ReplyUser_id " +
                "WHERE BookInventoryComment.id = (?)"
        /**
         * Returns one row per pending like relation (offline above 0), carrying both the user's
         * and the inventory's columns. Both error counts must be below 3.
         */
        private val sqlQueryOfflineLikeBookInventories = "SELECT " +
                User.getAllQueryFields() + ", " +
                BookInventoryContent.allQueryFields + " FROM BookInventoryContentUser INNER JOIN User ON " +
                "user" + " = " + "User.id INNER JOIN BookInventoryContent ON " +
                "bookinventorycontent" + " = " + "BookInventoryContent.id WHERE BookInventoryContentUser.offline > 0" +
                " AND BookInventoryContentUser.errorCount < 3 AND BookInventoryContent.errorCount < 3 ORDER BY BookInventoryContentUser.bookinventorycontent"
        /**
         * Returns at most the newest review of type 1 or 4 by this author for this book.
         */
        private val sqlQueryReviewByBookAndAuthor = "SELECT " + Review.getQueryFields("book", "author", "createTime", "content", "star", "reviewId") + " FROM Review " +
                "WHERE Review.offline < 3 " + " AND Review.book = ? " +
                " AND Review.author = ? " +
                " AND (Review.type = 1" +
                " OR Review.type = 4" +
                ") ORDER BY Review.createTime " + "DESC LIMIT 1"
        /**
         * Bit flags stored in BookInventoryContent.type and combined with or/and. For example, an
         * own inventory that is also collected has type 1 or 4 = 5.
         */
        private const val INVENTORY_TYPE_MINE = 1
        private const val INVENTORY_TYPE_LIKE = 2
        private const val INVENTORY_TYPE_COLLECT = 4
        private const val INVENTORY_TYPE_FEATURE = 8
        private const val INVENTORY_TYPE_UNKNOW = 0
        /**
         * List types passed by callers are a separate scale from the type bits. List type 3
         * (collect) reads bit 4, and every other list type reads bit 1.
         */
        const val INVENTORY_LIST_TYPE_MINE = 1
        private const val INVENTORY_LIST_TYPE_LIKE = 2
        const val INVENTORY_LIST_TYPE_COLLECT = 3
        private const val INVENTORY_LIST_TYPE_FEATURE = 4
        private const val INVENTORY_LIST_TYPE_UNKNOW = 0
        /**
         * Local booklistIds start with this prefix, and isOfflineBookInventory treats any id that
         * does as not yet known to the server.
         */
        private const val LOCAL_ID_PREFIX = "BookInventory"
        const val MOST_WATCHED_BOOK_INVENTORY_ID = "mostwatched"
    }

    // Counts successful re-adds made by resendOfflineBookInventory; when it equals
    // totalAddBookInventoryCount, the comment and like resends start. A failed add never calls
    // back, so after any failure they do not start in that pass.
    private var currentAddBookInventoryCount = 0
    private var totalAddBookInventoryCount = 0

    // Local id of an inventory created offline -> id assigned by the server
    private val localIdMap = HashMap<String, String>()

    // Unsent text drafts under keys chosen by the caller. They are held in memory, and
    // getBookInventoryDraftMap hands out this live map rather than a copy.
    private val mDraftMap = HashMap<String, String>()

    // Sets offline type 3 on the row with this booklistId. That hides it from every query
    // requiring offline below 3, and sqlGetOfflineBookInventories(3) can pick it up again for a
    // resend.
    private fun deleteBookInventoryRelatedLocalData(bookInventory: BookInventory) {
        val bookInventoryContent = BookInventoryContent()
        bookInventoryContent.booklistId = bookInventory.booklistId
        bookInventoryContent.updateOfflineOptType(writableDatabase, 3)
    }

    // Sends a create request and, on success, moves everything keyed by the local id over to the
    // server's id. The request runs on the background scheduler through TransformDelayShareTo,
    // keyed by the BKDR hash of the booklistId. callback runs only after a success, once
    // localIdMap has been filled, and requestId is passed on to BookInventoryWatcher.onAdded. A
    // failure only logs and raises errorCount on bookInventory.id.
    private fun doAddBookInventory(bookInventory: BookInventory, requestId: String?,
                                   callback: Action0?) {
        val localId = bookInventory.id
        val booklistId = bookInventory.booklistId
        val writableDatabase = writableDatabase
        // A null name, description or bookItems is sent as an empty string or an empty list.
        val operation1 = AddBookInventory(bookInventory.name ?: "", bookInventory.description ?: "",
                bookInventory.bookItems ?: ArrayList())
        operation1.compose(TransformDelayShareTo("doAddBookInventory", Hashes.BKDRHashPositiveInt(booklistId)))
                .subscribeOn(WRSchedulers.background()).subscribe ({ bookInventoryContent ->
            val newBooklistId = bookInventoryContent.booklistId!!
            // Rewrites the local row in place. The id is built from the server's booklistId,
            // updateTime is the server time in milliseconds, errorCount is reset to 0 and offline
            // to "0".
            sqlUpdateBookInventory(localId, BookInventoryContent.generateId(newBooklistId), newBooklistId,
                    bookInventoryContent.updateTime!!.time.toString(), 0, "0")

            val bookInventoryLike = bookInventory.likes
            val hotComments = bookInventory.comments
            // Like relations are re-pointed only when the in-memory inventory holds likes.
            if (bookInventoryLike != null && bookInventoryLike.isNotEmpty()) {
                OfflineRelation.updateRelationId(writableDatabase, "BookInventoryContentUser",
                        "bookinventorycontent", localId, bookInventory.id)
            }
            // Copies the comment-id list from the key built from localId to the key built from
            // bookInventory.id and deletes the old entry. It then points comment rows from the
            // local booklistId to the new one.
            if (hotComments != null && hotComments.isNotEmpty()) {
                val oldBookInventoryCommentFactor = KVInventoryCommentFactor(localId)
                val newBookInventoryCommentFactor = KVInventoryCommentFactor(bookInventory
                        .id)
                newBookInventoryCommentFactor.comments = oldBookInventoryCommentFactor
                        .comments
                oldBookInventoryCommentFactor.delete()
                newBookInventoryCommentFactor.update()

                sqlUpdateBookInventoryCommentBookInventoryId(newBooklistId, booklistId!!)
            }
            // This entry is stored before the callback, so from now on getBookInventory and
            // commentBookInventory resolve the local id to the server's.
            localIdMap[booklistId!!] = newBooklistId
            callback?.call()
            Watchers.of(BookInventoryWatcher::class.java).onAdded(newBooklistId, requestId)
        }, { error ->
            WRLog.log(Log.ERROR, TAG, "Error on doAddBookInventory ", error)
            sqlIncreaseBookInventoryErrorCount(bookInventory.id)
        })
    }

    // Sends collect (0) or un-collect (1) for an inventory whose local state
    // saveCollectBookInventory has already changed. The whole onError body sits in try/catch, so a
    // failure while reading currentUser or parsing the error JSON is logged instead of propagated.
    private fun doCollectBookInventory(bookInventory: BookInventory, isCollect: Boolean,
                                       callBack: Action0?) {
        val requestId = bookInventory.booklistId!!
        Collect(requestId, if (isCollect) 0 else 1).subscribe(object : Subscriber<CollectResult>() {
            override fun onError(error: Throwable) {
                try {
                    val user = currentUser
                    if (error is HttpException) {
                        // On -2050 the local collect is undone. The current user is removed from
                        // collects, and collectCount drops by one only if the user was listed.
                        // saveCollectBookInventory(false) then clears the collect bit.
                        if (error.errorCode == -2050) {
                            val collects = bookInventory.collects?.toMutableList() ?: ArrayList()
                            if (collects.contains(user)) {
                                collects.remove(user)
                                bookInventory.collects = collects
                                bookInventory.collectCount = bookInventory.collectCount - 1
                            }
                            saveCollectBookInventory(bookInventory, false)
                            val writableDatabase = writableDatabase
                            // For an un-collect request, the collector relation row is deleted as
                            // well.
                            if (!isCollect) {
                                val bookInventoryContent = BookInventoryContent()
                                bookInventoryContent.booklistId = bookInventory.booklistId
                                BookInventoryContentCollector.deleteRelation(writableDatabase, user,
                                        bookInventoryContent)
                            }
                            val jsonObject = JSON.parseObject(error.jsonInfo)
                            Watchers.of(UserBlackedWatcher::class.java)
                                    .onUserBlacked(jsonObject.getBoolean(BlockInterceptor.BLACK_USER_KEY)
                                            ?: false, jsonObject.getBoolean(BlockInterceptor.BLACK_ME_KEY)
                                            ?: false)
                        } else {
                            // Any other failure keeps the relation row and raises its errorCount.
                            sqlIncreaseBookInventoryCollectorErrorCount(bookInventory.id, user.id)
                        }
                    } else {
                        sqlIncreaseBookInventoryCollectorErrorCount(bookInventory.id, user.id)
                        WRLog.log(Log.ERROR, TAG, "CollectBookInventory " + "throw exception in onError",
                                error)
                    }
                } catch (err: Exception) {
                    WRLog.log(Log.ERROR, TAG, "CollectBookInventory " + "throw exception in onError",
                            err)
                }
            }

            override fun onNext(result: CollectResult) {
                val user = currentUser
                val writableDatabase = writableDatabase
                // A result that is not a success writes nothing and does not call callBack.
                if (result.isSuccess) {
                    val bookInventoryContent = bookInventory.convertToDao()
                    if (!isCollect) {
                        BookInventoryContentCollector.deleteRelation(writableDatabase, user,
                                bookInventoryContent)
                    } else {
                        // A collect stores the server's collectTime and writes the inventory. It
                        // then calls replaceOfflineType with 0 in the place where
                        // saveCollectBookInventory passed 1 or 2.
                        bookInventoryContent.collectTime = result.collectTime
                        bookInventoryContent.updateOrReplaceAll(writableDatabase)
                        OfflineRelation.replaceOfflineType(writableDatabase,
                                "BookInventoryContentCollector", "bookinventorycontent",
                                bookInventory.id, "user", user.id, 0, 0)
                    }
                    callBack?.call()
                }
            }

            override fun onCompleted() {}
        })
    }

    // Posts a comment that is already saved locally, either as a plain comment or as a reply. from
    // only tags the error log with the calling site: 1 to 3 come from commentBookInventory, 4 and
    // 5 from resendOfflineBookInventoryComment.
    private fun doCommentBookInventory(bookInventory: BookInventory?, comment: BookInventoryComment,
                                       from: Int) {
        TAG
        comment.content
        comment.id
        val userVid = comment.replyUser?.userVid ?: ""
        val toCommentId = comment.toCommentId ?: ""
        // A reply needs both the reply user's vid and toCommentId, and if either is blank a plain
        // comment is sent. The vid goes through Integer.parseInt, so a non-numeric vid throws
        // before any request is made.
        val operation = if (userVid.isBlank() || toCommentId.isBlank()) {
            Comment(comment.bookListId!!, comment.content!!)
        } else {
            Comment(comment.bookListId!!, comment.content!!,
                    Integer.parseInt(userVid), toCommentId)
        }
        operation.subscribe(object : Subscriber<BookInventoryComment>() {
            override fun onError(error: Throwable) {
                WRLog.log(Log.ERROR, TAG, "Error on doCommentBookInventory from $from", error)
                sqlIncreaseBookInventoryCommentErrorCount(comment.id)
            }

            override fun onNext(result: BookInventoryComment) {
                val localCommentId = comment.commentId
                // Replaces the local row id and commentId with the server's and clears offline,
                // which removes the comment from the offline-2 resend query.
                sqlUpdateBookInventoryComment(comment.id, result.id, result.commentId, "0")
                // When the inventory is null, as when getBookInventory found nothing, only the row
                // is updated and the key-value list is left untouched.
                if (bookInventory != null) {
                    // Replace the local comment id with the one from the server
                    val bookInventoryCommentFactor = KVInventoryCommentFactor(bookInventory.id)
                    val commentIds = bookInventoryCommentFactor.comments
                    val index = commentIds.indexOf(localCommentId)
                    // For example, [a, local1] becomes [a, s9]. If local1 is missing, s9 is
                    // appended instead.
                    if (index >= 0) {
                        commentIds[index] = result.commentId
                    } else {
                        commentIds.add(result.commentId)
                    }
                    bookInventoryCommentFactor.comments = commentIds
                    bookInventoryCommentFactor.update()
                }
            }

            override fun onCompleted() {}
        })
    }

    // Builds the delete request but does not subscribe to it. Errors become an empty stream.
    // Otherwise every server result up to and including the first successful one is mapped to
    // bookInventory, which deleteBookInventory then removes locally.
    private fun doDeleteBookInventory(bookInventory: BookInventory): Observable<BookInventory> {
        val operation1 = DeleteBookInventory(bookInventory.booklistId!!)
        val operation = operation1.subscribeOn(WRSchedulers.background())
                .onErrorResumeNext(Observable.empty())
        val operation2 = operation.takeUntil { result -> result.isSuccess }
        val observable = operation2.flatMap { Observable.just(bookInventory) }
        return observable
    }

    // Sends the delete for a server comment. The local row and its key-value entry are removed
    // only after a successful result. Errors are swallowed, so the row keeps offline type 3 and
    // resendOfflineBookInventoryComment sends the delete again.
    private fun doDeleteBookInventoryComment(comment: BookInventoryComment) {
        val operation1 = DeleteComment(comment.commentId!!)
        val operation = operation1.onErrorResumeNext(Observable.empty())
        operation.subscribe { result ->
            if (result.isSuccess) {
                comment.delete(writableDatabase)
                val oldBookInventoryCommentFactor = KVInventoryCommentFactor(BookInventoryContent
                        .generateId(comment.bookListId!!))
                val bookInventoryComments = oldBookInventoryCommentFactor.comments
                bookInventoryComments.remove(comment.commentId)
                oldBookInventoryCommentFactor.comments = bookInventoryComments
                oldBookInventoryCommentFactor.update()
            }
        }
    }

    // Sends the like state already stored by saveLikeBookInventory. isLike true sends 0 and false
    // sends 1, so isUnlike == 1 below means the inventory is now not liked.
    private fun doLikeBookInventory(bookInventory: BookInventory) {
        val isUnlike = if (bookInventory.isLike) 0 else 1
        Like(bookInventory.booklistId!!, isUnlike).subscribe(object : Subscriber<BooleanResult>() {
            override fun onError(error: Throwable) {
                try {
                    val user = currentUser
                    if (error is HttpException) {
                        // On -2050 the like is undone. The current user leaves likes, isLike
                        // becomes false and saveLikeBookInventory lowers likedCount, never below
                        // 0. For an unlike, the relation row is deleted too.
                        if (error.errorCode == -2050) {
                            val ups = bookInventory.likes?.toMutableList()
                            if (ups != null) {
                                ups.remove(user)
                                bookInventory.likes = ups
                            }
                            bookInventory.isLike = false
                            saveLikeBookInventory(bookInventory)
                            val writableDatabase = writableDatabase
                            if (isUnlike == 1) {
                                val bookInventoryContent = BookInventoryContent()
                                bookInventoryContent.booklistId = bookInventory.booklistId
                                BookInventoryContentUser.deleteRelation(writableDatabase, user,
                                        bookInventoryContent)
                            }
                            val jsonObject = JSON.parseObject(error.jsonInfo)
                            Watchers.of(UserBlackedWatcher::class.java)
                                    .onUserBlacked(jsonObject.getBoolean(BlockInterceptor.BLACK_USER_KEY)
                                            ?: false, jsonObject.getBoolean(BlockInterceptor.BLACK_ME_KEY)
                                            ?: false)
                        } else {
                            // Any other failure raises the relation's errorCount. The like stays
                            // in sqlQueryOfflineLikeBookInventories until it has failed 3 times.
                            sqlIncreaseBookInventoryUserErrorCount(bookInventory.id, user.id)
                        }
                    } else {
                        sqlIncreaseBookInventoryUserErrorCount(bookInventory.id, user.id)
                        WRLog.log(Log.ERROR, TAG, "LikeBookInventory " + "throw exception in onError",
                                error)
                    }
                } catch (err: Exception) {
                    WRLog.log(Log.ERROR, TAG, "LikeBookInventory " + "throw exception in onError",
                            err)
                }
            }

            override fun onNext(result: BooleanResult) {
                val user = currentUser
                val writableDatabase = writableDatabase
                val bookInventoryContent = bookInventory.convertToDao()
                // Only a successful result writes anything. An unlike deletes the relation, and a
                // like writes the inventory and calls replaceOfflineType with 0 for the relation.
                if (result.isSuccess) {
                    if (isUnlike == 1) {
                        BookInventoryContentUser.deleteRelation(writableDatabase, user,
                                bookInventoryContent)
                    } else {
                        bookInventoryContent.updateOrReplaceAll(writableDatabase)
                        OfflineRelation.replaceOfflineType(writableDatabase, "BookInventoryContentUser",
                                "bookinventorycontent", bookInventory.id, "user", user.id, 0, 0)
                    }
                }
            }

            override fun onCompleted() {}
        })
    }

    // Sends a comment's like state, already stored by saveLikeComment; isLike true sends 0.
    // Success stores the server's likesCount and resets offlineOptType to 0. An error is only
    // logged, so offlineOptType stays at 1.
    private fun doLikeComment(comment: BookInventoryComment) {
        val operation = CommentLike(comment.commentId!!, if (comment.isLike) 0 else 1)
        operation.subscribe({ operationResult ->
            if (operationResult.isSuccess) {
                comment.likesCount = operationResult.likesCount
                comment.offlineOptType = 0
                comment.updateAll(writableDatabase)
            }
        }, { error ->
            WRLog.log(Log.ERROR, TAG, "CommentLike error", error)
        })
    }

    // Passes one list item to func1 every 500 ms, starting at once, on RxJava's computation
    // scheduler that Observable.interval uses by default. With 3 items, the calls happen at about
    // 0, 500 and 1000 ms. Nothing waits for the work func1 starts, because callers return
    // Observable.just(null) straight away. An error from func1 is replaced by a null item that
    // ends the stream, so later items are skipped.
    private fun <T> doResend(list: List<T>, func1: Func1<T, Observable<*>>) {
        Observable.interval(0, 500, TimeUnit.MILLISECONDS).take(list.size)
                .map<T> { index -> list[index.toInt()] }
                .flatMap(func1).onErrorReturn { null }.subscribe()
    }

    // Sends an edit of a server inventory, keyed like doAddBookInventory by the BKDR hash of the
    // booklistId. Success resets the row's id, updateTime, errorCount and offline, then writes the
    // whole in-memory inventory. Failure raises errorCount on the local row id.
    private fun doUpdateBookInventory(bookInventory: BookInventory) {
        val localId = bookInventory.id
        val requestId = bookInventory.booklistId!!
        val operation1 = UpdateBookInventory(requestId, bookInventory.name ?: "", bookInventory
                .description ?: "", bookInventory.bookItems ?: ArrayList())
        operation1.compose(TransformDelayShareTo("doUpdateBookInventory", Hashes.BKDRHashPositiveInt(requestId)))
                .subscribeOn(WRSchedulers.background())
                .subscribe(object : Subscriber<BookInventoryContent>() {
                    override fun onError(error: Throwable) {
                        WRLog.log(Log.ERROR, TAG, "Error on doUpdateBookInventory ", error)
                        sqlIncreaseBookInventoryErrorCount(localId)
                    }

                    override fun onNext(result: BookInventoryContent) {
                        sqlUpdateBookInventory(localId, BookInventoryContent.generateId(requestId),
                                requestId, result.updateTime!!.time.toString(), 0, "0")
                        val bookInventoryContent = bookInventory.convertToDao()
                        bookInventoryContent.updateOrReplace(writableDatabase)
                    }

                    override fun onCompleted() {}
                })
    }

    // Loads likes, comments (in key-value list order), collects and shares for the row's integer
    // id into the content object.
    private fun fillBookInventoryRelateData(bookInventory: BookInventoryContent) {
        val bookInventoryId = bookInventory.id
        bookInventory.likes = sqlGetLikesById(bookInventoryId)
        bookInventory.comments = sqlGetCommentsById(bookInventoryId)
        bookInventory.collects = sqlGetCollectsById(bookInventoryId)
        bookInventory.shares = sqlGetSharesById(bookInventoryId)
    }

    // Returns the stored synckey of the user's own list. List type 3 uses
    // CollectBookInventoryList's list-info id, and every other value uses MyBookInventoryList's.
    private fun getInventorySyncKey(listType: Int): Long {
        return if (listType == INVENTORY_LIST_TYPE_COLLECT) {
            WRKotlinService.of(ListInfoService::class.java).getSynckey(CollectBookInventoryList.generateListInfoId())
        } else {
            WRKotlinService.of(ListInfoService::class.java).getSynckey(MyBookInventoryList.generateListInfoId())
        }
    }

    // A commentId starting with the prefix that saveCommentBookInventory passes to
    // OfflineDomain.generateLocalId marks a comment not yet on the server. A null commentId
    // throws.
    private fun isOfflineBookInventoryComment(comment: BookInventoryComment): Boolean {
        return comment.commentId!!.startsWith("BookInventoryComment")
    }

    // First resends comments created offline (offline 2), oldest first. It then resends comment
    // deletes (offline 3) through doResend. The looked-up inventory is reused while consecutive
    // comments share a bookListId, and comments whose inventory cannot be found are skipped.
    private fun resendOfflineBookInventoryComment() {
        val addList = sqlGetOfflineBookInventoryComments(2)
        if (addList.isNotEmpty()) {
            var bookInventory: BookInventory? = null
            for (index in addList.indices) {
                val comment = addList[index]
                if (bookInventory == null || bookInventory.booklistId != comment.bookListId) {
                    bookInventory = getBookInventory(comment.bookListId!!)
                }
                if (bookInventory == null) {
                    continue
                }
                // If the inventory itself is still local, it is added first. The callback waits
                // 500 ms and then reloads the comment by row id, because the add has already
                // rewritten bookListId in the rows while the in-memory comment still holds the
                // local one.
                if (isOfflineBookInventory(bookInventory)) {
                    val addedBookInventory: BookInventory = bookInventory
                    doAddBookInventory(bookInventory, bookInventory.booklistId, Action0 {
                        try {
                            Thread.sleep(500)
                        } catch (e: InterruptedException) {
                            e.printStackTrace()
                        }
                        doCommentBookInventory(addedBookInventory,
                                sqlGetBookInventoryCommentByCommentId(comment.id), from = 4)
                    })
                } else {
                    // Comments of server inventories are posted directly, with a 500 ms
                    // Thread.sleep on the calling thread between posts.
                    doCommentBookInventory(bookInventory, comment, from = 5)
                    try {
                        Thread.sleep(500)
                    } catch (e: InterruptedException) {
                        e.printStackTrace()
                    }

                }
            }
        }

        val removeList = sqlGetOfflineBookInventoryComments(3)
        if (removeList.isNotEmpty()) {
            doResend(removeList, Func1<BookInventoryComment, Observable<*>> { comment ->
                doDeleteBookInventoryComment(comment)
                Observable.just(null)
            })
        }
    }

    // Resends pending likes, one every 500 ms. An inventory that is still local is added first and
    // liked from the callback.
    private fun resendOfflineBookInventoryLikes() {
        val list = sqlGetOfflineLikeBookInventories()
        if (list.isNotEmpty()) {
            doResend(list, Func1<BookInventory, Observable<*>> { bookInventory ->
                if (isOfflineBookInventory(bookInventory)) {
                    doAddBookInventory(bookInventory, bookInventory.booklistId, Action0 {
                        doLikeBookInventory(bookInventory)
                    })
                } else {
                    doLikeBookInventory(bookInventory)
                }
                Observable.just(null)
            })
        }
    }

    // Comments are resent before likes. resendOfflineBookInventory calls this only after its
    // queued adds are done, or at once when there were none.
    private fun resendOfflineBookInventoryOpt() {
        resendOfflineBookInventoryComment()
        resendOfflineBookInventoryLikes()
    }

    // Applies a collect change locally before the request. A collect stamps the current time and
    // sets bit 4. An un-collect sets collectTime to the epoch and clears bit 4, so type 5 becomes
    // 5 and ~4 = 1. The relation is then marked through replaceOfflineType with 1 for collect or 2
    // for un-collect.
    private fun saveCollectBookInventory(bookInventory: BookInventory, isCollect: Boolean) {
        val writableDatabase = writableDatabase
        if (isCollect) {
            bookInventory.collectTime = Date()
            bookInventory.type = bookInventory.type or INVENTORY_TYPE_COLLECT
        } else {
            bookInventory.collectTime = Date(0)
            bookInventory.type = bookInventory.type and INVENTORY_TYPE_COLLECT.inv()
        }
        val bookInventoryContent = bookInventory.convertToDao()
        bookInventoryContent.updateOrReplaceAll(writableDatabase)
        OfflineRelation.replaceOfflineType(writableDatabase, "BookInventoryContentCollector",
                "bookinventorycontent", bookInventory.id, "user", currentUser.id, 0,
                if (isCollect) 1 else 2)
    }

    // Saves a new comment before it is sent. It gets a local commentId, offlineOptType 2 (the
    // value resendOfflineBookInventoryComment looks for), and the current user and time. Its id is
    // then appended to the inventory's key-value list. doCommentBookInventory later swaps that id
    // for the server's, so this method must run first.
    private fun saveCommentBookInventory(bookInventory: BookInventory,
                                         bookInventoryComment: BookInventoryComment) {
        val writableDatabase = writableDatabase
        bookInventoryComment.createTime = Date(System.currentTimeMillis())
        bookInventoryComment.author = currentUser
        bookInventoryComment.commentId = OfflineDomain.generateLocalId("BookInventoryComment")
        bookInventoryComment.offlineOptType = 2
        bookInventoryComment.updateOrReplaceAll(writableDatabase)
        KVDomain.safeUse(KVInventoryCommentFactor(bookInventory.id)) {
            val bookInventoryCommentFactor = this
            val bookInventoryCommentList = bookInventoryCommentFactor.comments
            bookInventoryCommentList.add(bookInventoryComment.commentId)
            bookInventoryCommentFactor.comments = bookInventoryCommentList
            bookInventoryCommentFactor.update()
        }
    }

    // Expects isLike to hold the new state already. A like adds 1 to likedCount, and an unlike
    // subtracts 1 but never goes below 0, so 0 stays 0. The relation is marked with 1 for a like
    // and 2 for an unlike.
    private fun saveLikeBookInventory(bookInventory: BookInventory) {
        val writableDatabase = writableDatabase
        if (bookInventory.isLike) {
            bookInventory.likedCount = bookInventory.likedCount + 1
        } else {
            bookInventory.likedCount = Math.max(bookInventory.likedCount - 1, 0)
        }
        bookInventory.convertToDao().update(writableDatabase)
        val currUser = currentUser
        OfflineRelation.replaceOfflineType(writableDatabase, "BookInventoryContentUser",
                "bookinventorycontent", bookInventory.id, "user",
                currUser.id, 0,
                if (bookInventory.isLike) 1 else 2)
    }

    // Flips the comment's like locally. isUnlike true sets isLike false and lowers likesCount by
    // 1; otherwise the count goes up by 1. offlineOptType 1 records the unsent change.
    private fun saveLikeComment(comment: BookInventoryComment, isUnlike: Boolean) {
        comment.isLike = !isUnlike
        comment.likesCount = comment.likesCount +
                if (isUnlike) {
                    -1
                } else {
                    1
                }
        comment.offlineOptType = 1
        comment.updateAll(writableDatabase)
    }

    private fun sqlClearBookInventoryHotComments(bookInventoryId: Int) {
        val bookListId = bookInventoryId.toString()
        writableDatabase.execSQL(sqlClearHotComment, arrayOf(bookListId))
    }

    // These three deletes run inside the sync transaction of synBookInventoryByBookInventoryId,
    // before the server's relation lists are placed on the content.
    private fun sqlDeleteBookInventoryCollectorsExceptLocal(bookInventoryId: Int) {
        writableDatabase.execSQL(sqlDeleteBookInventoryCollectorsExceptLocal, arrayOf(bookInventoryId.toString()))
    }

    private fun sqlDeleteBookInventorySharesExceptLocal(bookInventoryId: Int) {
        writableDatabase.execSQL(sqlDeleteBookInventorySharesExceptLocal, arrayOf(bookInventoryId.toString()))
    }

    private fun sqlDeleteBookInventoryUsersExceptLocal(bookInventoryId: Int) {
        writableDatabase.execSQL(sqlDeleteBookInventoryUsersExceptLocal, arrayOf(bookInventoryId.toString()))
    }

    // Returns a fully loaded content row for a booklistId, or null when no visible row matches. A
    // blank id returns a new empty BookInventoryContent rather than null, and getBookInventory
    // converts that as if a row had been found.
    private fun sqlGetBookInventory(bookInventoryId: String): BookInventoryContent? {
        if (bookInventoryId.isBlank()) {
            return BookInventoryContent()
        }
        var bookInventoryContent: BookInventoryContent? = null
        val query = readableDatabase.rawQuery(sqlQueryBookInventoryByBookListId, arrayOf<String>(bookInventoryId))
        query?.use { systemCursor ->
            if (systemCursor.moveToFirst()) {
                bookInventoryContent = BookInventoryContent()
                bookInventoryContent!!.convertFrom(systemCursor)
                fillBookInventoryRelateData(bookInventoryContent!!)
            }
        }
        return bookInventoryContent
    }

    // Returns the comment with this row id. When no row matches, the new empty
    // BookInventoryComment is returned rather than null.
    private fun sqlGetBookInventoryCommentByCommentId(commentId: Int): BookInventoryComment {
        val bookInventoryComment = BookInventoryComment()
        val cursor = readableDatabase.rawQuery(sqlQueryBookInventoryCommentByCommentId,
                arrayOf(commentId.toString()))
        cursor?.use { systemCursor ->
            if (systemCursor.moveToFirst()) {
                bookInventoryComment.convertFrom(systemCursor)
            }
        }
        return bookInventoryComment
    }

    private fun sqlGetBookInventoryHotComment(bookInventoryId: String): List<BookInventoryComment> {
        val result = ArrayList<BookInventoryComment>()
        val cursor = readableDatabase.rawQuery(sqlQueryBookInventoryHotComments, arrayOf<String>(bookInventoryId))
        cursor?.use { systemCursor ->
            if (systemCursor.moveToFirst()) {
                do {
                    val bookListComment = BookInventoryComment()
                    bookListComment.convertFrom(systemCursor)
                    result.add(bookListComment)
                } while (systemCursor.moveToNext())
            }
        }
        return result
    }

    // Lists inventories from the database. A null or empty userVid means the current user's own
    // list: list type 3 reads rows with the collect bit, ordered by collectTime, and any other
    // type reads rows with the mine bit, ordered by updateTime. Otherwise every visible row
    // authored by that user is returned, newest first. Relations are not loaded.
    private fun sqlGetBookInventoryList(userVid: String?, bookInventoryListType: Int): List<BookInventory> {
        val result = ArrayList<BookInventory>()
        val cursor = if (userVid == null || "" == userVid) {
            val sql: String
            val type: Int
            if (bookInventoryListType == INVENTORY_LIST_TYPE_COLLECT) {
                type = INVENTORY_TYPE_COLLECT
                sql = sqlQueryCollectBookInventory
            } else {
                type = INVENTORY_TYPE_MINE
                sql = sqlQueryMyBookInventory
            }
            readableDatabase.rawQuery(sql, arrayOf(type.toString()))
        } else {
            readableDatabase.rawQuery(sqlQuerySomeoneBookInventory,
                    arrayOf(User.generateId(userVid).toString()))
        }
        cursor?.use { systemCursor ->
            if (systemCursor.moveToFirst()) {
                do {
                    val bookListContent = BookInventoryContent()
                    bookListContent.convertFrom(systemCursor)
                    result.add(bookListContent.toBookInventory())
                } while (systemCursor.moveToNext())
            }
        }
        // For the current user's list type 1, the first collected inventory moves to the front, so
        // [A, B(collected), C] becomes [B, A, C].
        if (result.isNotEmpty() && (userVid == null || userVid.isEmpty()) &&
                bookInventoryListType == INVENTORY_LIST_TYPE_MINE) {
            val bookListCollected = result.firstOrNull { it.isCollected }
            if (bookListCollected != null) {
                result.remove(bookListCollected)
                result.add(0, bookListCollected)
            }
        }
        return result
    }

    private fun sqlGetBookInventorySynckeyByBookInventoryId(bookInventoryId: String): Long {
        return getLongValueFromDB(sqlQueryBookInventorySynckeyByBookInventoryId, bookInventoryId)
    }

    private fun sqlGetCollectsById(bookInventoryId: Int): List<User> {
        val result = ArrayList<User>()
        val cursor = readableDatabase.rawQuery(sqlQueryBookInventoryCollectors, arrayOf(bookInventoryId.toString()))
        cursor?.use { systemCursor ->
            if (systemCursor.moveToFirst()) {
                do {
                    val author = User()
                    author.convertFrom(systemCursor)
                    result.add(author)
                } while (systemCursor.moveToNext())
            }
        }
        return result
    }

    // Reads the inventory's comment-id list from the key-value store and loads those comments with
    // a single IN query. An empty list returns early without querying.
    private fun sqlGetCommentsById(bookInventoryId: Int): List<BookInventoryComment> {
        val bookInventoryCommentFactor = KVInventoryCommentFactor(bookInventoryId)
        val commentIds = bookInventoryCommentFactor.comments
        if (commentIds.isEmpty()) {
            return ArrayList()
        }
        val cursor = readableDatabase.rawQuery(
                sqlQueryBookInventoryComments.replace("#ids#", SqliteUtil.getInClause(commentIds)),
                CalvaZaKotlinService.EMPTY_STRING_ARRAY)
        val result = ArrayList<BookInventoryComment>()
        cursor?.use { systemCursor ->
            if (systemCursor.moveToFirst()) {
                do {
                    val bookListComment = BookInventoryComment()
                    bookListComment.convertFrom(systemCursor)
                    result.add(bookListComment)
                } while (systemCursor.moveToNext())
            }
        }
        // Keep the order of the stored comment ids, unmatched comments go last
        val commentMapList = result.toMutableList()
        val sortedList = ArrayList<BookInventoryComment>()
        // For example, ids [c2, c1, c3] with rows returned as c1, c2, x give [c2, c1, x]. An id
        // with no row, such as c3, simply does not appear.
        for (id in commentIds) {
            val index = commentMapList.indexOfFirst { it.commentId == id }
            if (index >= 0) {
                sortedList.add(commentMapList[index])
                commentMapList.removeAt(index)
            }
        }
        sortedList.addAll(commentMapList)
        return sortedList
    }

    private fun sqlGetLikesById(bookInventoryId: Int): List<User> {
        val result = ArrayList<User>()
        val cursor = readableDatabase.rawQuery(sqlQueryBookInventoryLikes, arrayOf(bookInventoryId.toString()))
        cursor?.use { systemCursor ->
            if (systemCursor.moveToFirst()) {
                do {
                    val author = User()
                    author.convertFrom(systemCursor)
                    result.add(author)
                } while (systemCursor.moveToNext())
            }
        }
        return result
    }

    // Returns inventories with the given offline type and fewer than 3 failures, converted without
    // relations. resendOfflineBookInventory asks for types 1, 3 and 2.
    private fun sqlGetOfflineBookInventories(offlineOptType: Int): List<BookInventory> {
        val result = ArrayList<BookInventory>()
        val cursor = readableDatabase.rawQuery(sqlQueryOfflineBookInventories, arrayOf(offlineOptType.toString()))
        cursor?.use { systemCursor ->
            if (systemCursor.moveToFirst()) {
                do {
                    val bookInventory = BookInventoryContent()
                    bookInventory.convertFrom(systemCursor)
                    result.add(bookInventory.toBookInventory())
                } while (systemCursor.moveToNext())
            }
        }
        return result
    }

    private fun sqlGetOfflineBookInventoryComments(offlineOptType: Int): List<BookInventoryComment> {
        val result = ArrayList<BookInventoryComment>()
        val cursor = readableDatabase.rawQuery(sqlQueryOfflineBookInventoryComments, arrayOf(offlineOptType.toString()))
        cursor?.use { systemCursor ->
            if (systemCursor.moveToFirst()) {
                do {
                    val bookListComment = BookInventoryComment()
                    bookListComment.convertFrom(systemCursor)
                    result.add(bookListComment)
                } while (systemCursor.moveToNext())
            }
        }
        return result
    }

    // Each row is one pending like relation, so an inventory with two pending users appears twice.
    // The likes list is loaded again for every row.
    private fun sqlGetOfflineLikeBookInventories(): List<BookInventory> {
        val result = ArrayList<BookInventory>()
        val cursor = readableDatabase.rawQuery(sqlQueryOfflineLikeBookInventories,
                CalvaZaKotlinService.EMPTY_STRING_ARRAY)
        cursor?.use { systemCursor ->
            if (systemCursor.moveToFirst()) {
                do {
                    val bookInventory = BookInventoryContent()
                    bookInventory.convertFrom(systemCursor)
                    bookInventory.likes = sqlGetLikesById(bookInventory.id)
                    result.add(bookInventory.toBookInventory())
                } while (systemCursor.moveToNext())
            }
        }
        return result
    }

    // Turns bookId and userVid into row ids with the domain generateId helpers. Returns null when
    // the user has no matching review.
    private fun sqlGetReviewByBookIdAndUserId(bookId: String, userVid: String): Review? {
        var review: Review? = null
        val cursor = readableDatabase
                .rawQuery(sqlQueryReviewByBookAndAuthor,
                        arrayOf(Book.generateId(bookId).toString(), User.generateId(userVid).toString()))
        cursor?.use { systemCursor ->
            if (systemCursor.moveToFirst()) {
                review = Review()
                review!!.convertFrom(systemCursor)
            }
        }
        return review
    }

    private fun sqlGetSharesById(bookInventoryId: Int): List<User> {
        val result = ArrayList<User>()
        val cursor = readableDatabase.rawQuery(sqlQueryBookInventoryShares, arrayOf(bookInventoryId.toString()))
        cursor?.use { systemCursor ->
            if (systemCursor.moveToFirst()) {
                do {
                    val author = User()
                    author.convertFrom(systemCursor)
                    result.add(author)
                } while (systemCursor.moveToNext())
            }
        }
        return result
    }

    // Works like sqlGetBookInventory, but leaves all relation lists empty and copies
    // offlineOptType onto the result. A blank id gives an empty BookInventory, and an unknown id
    // gives null.
    private fun sqlGetSimpleBookInventory(bookInventoryId: String): BookInventory? {
        if (bookInventoryId.isBlank()) {
            return BookInventory()
        }
        var bookInventory: BookInventory? = null
        val cursor = readableDatabase.rawQuery(sqlQueryBookInventoryByBookListId, arrayOf<String>(bookInventoryId))
        cursor?.use { systemCursor ->
            if (systemCursor.moveToFirst()) {
                val bookInventoryContent = BookInventoryContent()
                bookInventoryContent.convertFrom(systemCursor)
                bookInventoryContent.likes = ArrayList()
                bookInventoryContent.comments = ArrayList()
                bookInventoryContent.collects = ArrayList()
                bookInventoryContent.shares = ArrayList()
                bookInventory = bookInventoryContent.toBookInventory()
                bookInventory!!.offLineOptType = bookInventoryContent.offlineOptType
            }
        }
        return bookInventory
    }

    private fun sqlIncreaseBookInventoryCollectorErrorCount(id: Int, userId: Int) {
        writableDatabase.execSQL(sqlIncreaseBookInventoryCollectorErrorCount,
                arrayOf(id.toString(), userId.toString()))
    }

    // Also called from BookInventoryCommentSubscriber.onError, so it is internal rather than
    // private.
    internal fun sqlIncreaseBookInventoryCommentErrorCount(id: Int) {
        writableDatabase.execSQL(sqlIncreaseBookInventoryCommentErrorCount, arrayOf(id.toString()))
    }

    private fun sqlIncreaseBookInventoryErrorCount(id: Int) {
        writableDatabase.execSQL(sqlIncreaseBookInventoryErrorCount, arrayOf(id.toString()))
    }

    private fun sqlIncreaseBookInventoryUserErrorCount(id: Int, userId: Int) {
        writableDatabase.execSQL(sqlIncreaseBookInventoryUserErrorCount, arrayOf(id.toString(), userId.toString()))
    }

    // originId selects the row; every other argument overwrites a column, including the id itself.
    private fun sqlUpdateBookInventory(originId: Int, targetId: Int, targetBookInventoryId: String,
                                       updateTime: String, errorCount: Int, offline: String) {
        writableDatabase.execSQL(sqlUpdateBookInventory, arrayOf(targetId.toString(),
                targetBookInventoryId, updateTime, errorCount.toString(), offline, originId.toString()))
    }

    // Also used by BookInventoryCommentSubscriber.onNext. originId is the local row id to match.
    internal fun sqlUpdateBookInventoryComment(originId: Int, targetId: Int,
                                               targetCommentId: String, offline: String) {
        writableDatabase.execSQL(sqlUpdateBookInventoryComment,
                arrayOf(targetId.toString(), targetCommentId, offline, originId.toString()))
    }

    // Moves every comment from one bookListId to another, for example from a local booklistId to
    // the server's after an add.
    private fun sqlUpdateBookInventoryCommentBookInventoryId(targetId: String, originId: String) {
        writableDatabase.execSQL(sqlUpdateBookInventoryCommentBookInventoryId, arrayOf(targetId, originId))
    }

    // Binds the raw Int values. The bit is ORed in and never removed.
    private fun sqlUpdateBookInventoryType(type: Int, id: Int) {
        writableDatabase.execSQL(sqlUpdateBookInventoryType, arrayOf<Any>(type, id))
    }

    // Creates an inventory locally with a fresh local booklistId, the current account's user as
    // author, type 1 and the current time. It writes the inventory with its relations, then sends
    // it with the local booklistId as requestId and no callback.
    override fun addBookInventory(name: String, description: String?, books: List<Book>?) {
        val bookInventory = BookInventory()
        bookInventory.booklistId = OfflineDomain.generateLocalId(LOCAL_ID_PREFIX)
        bookInventory.author = ServiceHolder.userService()
                .getUserByUserVid(AccountManager.getInstance().getCurrentLoginAccountVid())
        bookInventory.type = INVENTORY_TYPE_MINE
        bookInventory.name = name
        if (description != null) {
            bookInventory.description = description
        }
        bookInventory.updateTime = Date(System.currentTimeMillis())
        if (books != null && books.isNotEmpty()) {
            // Null entries in books are dropped, and a null or empty list leaves books unset.
            bookInventory.books = books.filterNotNull()
        }
        val bookInventoryDao = bookInventory.convertToDao()
        bookInventoryDao.updateOrReplaceAll(writableDatabase)
        doAddBookInventory(bookInventory, bookInventory.booklistId, null)
    }

    override fun addBookInventoryDraft(key: String, content: String) {
        mDraftMap.put(key, content)
    }

    // Saves the collect change locally, then sends it. callBack runs only after a successful
    // server result.
    override fun collectBookInventory(bookInventory: BookInventory, isCollect: Boolean,
                                      callBack: Action0?) {
        saveCollectBookInventory(bookInventory, isCollect)
        doCollectBookInventory(bookInventory, isCollect, callBack)
    }

    // Saves the comment locally, then chooses how to send it. If the local inventory was already
    // added in this process (found in localIdMap), it is loaded under its server id and the
    // comment's bookListId is switched to that id. Otherwise the inventory is added first and the
    // comment is sent from the callback. A server inventory gets the comment at once.
    override fun commentBookInventory(bookInventory: BookInventory,
                                      bookInventoryComment: BookInventoryComment) {
        saveCommentBookInventory(bookInventory, bookInventoryComment)
        if (isOfflineBookInventory(bookInventory)) {
            val requestId = bookInventory.booklistId?.let { localIdMap[it] }
            if (requestId != null) {
                val newBookInventory = getBookInventory(requestId)
                bookInventoryComment.bookListId = requestId
                doCommentBookInventory(newBookInventory, bookInventoryComment, from = 1)
            } else {
                doAddBookInventory(bookInventory, bookInventory.booklistId, Action0 {
                    doCommentBookInventory(bookInventory, bookInventoryComment, from = 2)
                })
            }
        } else {
            doCommentBookInventory(bookInventory, bookInventoryComment, from = 3)
        }
    }

    // Returns a cold Observable, so nothing runs until someone subscribes. A local id is first
    // resolved through getBookInventory, and if it is still local no request is made and the
    // inventory is only deleted locally. Otherwise the row is marked offline 3, the delete is
    // sent, and each emitted inventory is deleted locally. Emits true for each deletion, and any
    // error ends the stream with no item.
    override fun deleteBookInventory(bookInventory: BookInventory): Observable<Boolean> {
        val observable = Observable.just(bookInventory)
                .flatMap<BookInventory>(Func1<BookInventory, Observable<out BookInventory>> { next ->
                    val bookInventoryToDelete = if (isOfflineBookInventory(next)) {
                        val newBookInventory = getBookInventory(next.booklistId!!)
                        if (newBookInventory != null) newBookInventory else next
                    } else {
                        next
                    }
                    if (isOfflineBookInventory(bookInventoryToDelete)) {
                        return@Func1 Observable.just(bookInventoryToDelete)
                    }
                    deleteBookInventoryRelatedLocalData(bookInventoryToDelete)
                    doDeleteBookInventory(bookInventoryToDelete)
                })
                .doOnNext({ this@BookInventoryService.deleteLocalBookInventory(it) })
                .map { true }
                .onErrorResumeNext(Observable.empty())
        return observable
    }

    // A comment that never reached the server is removed at once from SQLite and from the
    // key-value list. A server comment is marked offline 3 and the delete is sent; local removal
    // follows only after success.
    override fun deleteBookInventoryComment(comment: BookInventoryComment) {
        val writableDatabase = writableDatabase
        if (isOfflineBookInventoryComment(comment)) {
            comment.delete(writableDatabase)
            val oldBookInventoryCommentFactor = KVInventoryCommentFactor(BookInventoryContent
                    .generateId(comment.bookListId!!))
            val bookInventoryComments = oldBookInventoryCommentFactor.comments
            bookInventoryComments.remove(comment.commentId)
            oldBookInventoryCommentFactor.comments = bookInventoryComments
            oldBookInventoryCommentFactor.update()
        } else {
            comment.offlineOptType = 3
            comment.update(writableDatabase)
            doDeleteBookInventoryComment(comment)
        }
    }

    // Deletes the comments named in the inventory's key-value list, then the content row matched
    // by booklistId.
    override fun deleteLocalBookInventory(bookInventory: BookInventory) {
        val writableDatabase = writableDatabase
        val commentList = sqlGetCommentsById(bookInventory.id)
        for (comment in commentList) {
            comment.delete(writableDatabase)
        }
        val bookInventoryContent = BookInventoryContent()
        bookInventoryContent.booklistId = bookInventory.booklistId
        bookInventoryContent.delete(writableDatabase)
    }

    // Falls back to localIdMap when a local booklistId has no row, because a successful add
    // rewrites the row's booklistId to the server's. Returns null when the local id was never
    // mapped or neither id finds a row.
    override fun getBookInventory(bookInventoryId: String): BookInventory? {
        var bookInventoryContent = sqlGetBookInventory(bookInventoryId)
        if (bookInventoryContent == null && isOfflineBookInventory(bookInventoryId)) {
            // Map the local id to the id assigned by the server
            val requestId = localIdMap[bookInventoryId]
            bookInventoryContent = if (requestId != null) {
                sqlGetBookInventory(requestId)
            } else {
                return null
            }

        }
        return bookInventoryContent?.toBookInventory()
    }

    // Loads the full inventory, relations included, only to read the author's vid.
    override fun getBookInventoryAuthorVid(bookInventoryId: String): String? {
        val author = getBookInventory(bookInventoryId)
        return author?.author?.userVid
    }

    override fun getBookInventoryDraftMap(): Map<String, String> {
        return mDraftMap
    }

    override fun getBookInventoryHotComment(bookInventoryId: String): List<BookInventoryComment> {
        return sqlGetBookInventoryHotComment(bookInventoryId)
    }

    override fun getBookInventoryList(bookInventoryListType: Int): Observable<List<BookInventory>> {
        // Runs the database read when the Observable is subscribed, using the current user's own
        // list.
        return Observable.fromCallable<List<BookInventory>> { sqlGetBookInventoryList(null, bookInventoryListType) }
    }

    override fun getBookInventorySynckeyByBookInventoryId(bookInventoryId: String): Long {
        return sqlGetBookInventorySynckeyByBookInventoryId(bookInventoryId)
    }

    // Uses the same lookup as getBookInventory but without the localIdMap fallback. The name is
    // replaced by einkTitle, which syncMostWatchedBookInventory stores.
    override fun getMostWatchedBookInventory(bookInventoryId: String): BookInventory? {
        val bookInventoryContent = sqlGetBookInventory(bookInventoryId)
        val simpleBookInventory = bookInventoryContent?.toBookInventory()
        simpleBookInventory?.name = bookInventoryContent?.einkTitle
        return simpleBookInventory
    }

    override fun getMyReviewByBookId(bookId: String): Review? {
        return sqlGetReviewByBookIdAndUserId(bookId, AccountManager.getInstance().getCurrentLoginAccountVid())
    }

    // A lookup without relations. A local id with no row is retried under the server id from
    // localIdMap.
    override fun getSimpleBookInventory(bookInventoryId: String): BookInventory? {
        return sqlGetSimpleBookInventory(bookInventoryId)
                ?: if (isOfflineBookInventory(bookInventoryId)) {
                    localIdMap[bookInventoryId]?.let { sqlGetSimpleBookInventory(it) }
                } else {
                    null
                }
    }

    override fun isOfflineBookInventory(bookInventoryId: String?): Boolean {
        return bookInventoryId != null && bookInventoryId.startsWith(LOCAL_ID_PREFIX)
    }

    // Uses the same prefix test as isOfflineBookInventoryComment, for callers that hold only the
    // id.
    override fun isOfflineComment(commendId: String): Boolean {
        return commendId.startsWith("BookInventoryComment")
    }

    // isLike must already hold the new state. The change is saved locally and then sent, with a
    // still-local inventory added first.
    override fun likeBookInventory(bookInventory: BookInventory) {
        saveLikeBookInventory(bookInventory)
        if (isOfflineBookInventory(bookInventory)) {
            doAddBookInventory(bookInventory, bookInventory.booklistId, Action0 {
                doLikeBookInventory(bookInventory)
            })
        } else {
            doLikeBookInventory(bookInventory)
        }
    }

    // Ignores null comments, comments without an id and comments not yet on the server. The change
    // is applied to a clone, so inputComment keeps its old like state and count.
    override fun likeComment(inputComment: BookInventoryComment?, isUnlike: Boolean) {
        if (inputComment == null || inputComment.commentId == null) {
            return
        }
        if (isOfflineComment(inputComment.commentId!!)) {
            return
        }
        val comment = BookInventoryComment()
        comment.cloneFrom(inputComment)
        saveLikeComment(comment, isUnlike)
        doLikeComment(comment)
    }

    override fun removeBookInventoryDraft(key: String) {
        if (mDraftMap[key] != null) {
            mDraftMap.remove(key)
        }
    }

    // Retries queued offline work in this order: edits (offline 1), deletes (3), then adds (2),
    // each through doResend. Comment and like resends start only after every queued add has called
    // back, or at once when there is nothing to add.
    override fun resendOfflineBookInventory() {
        val updateList = sqlGetOfflineBookInventories(1)
        if (updateList.isNotEmpty()) {
            doResend(updateList, Func1<BookInventory, Observable<*>> { bookInventory ->
                doUpdateBookInventory(bookInventory)
                Observable.just(null)
            })
        }
        val deleteList = sqlGetOfflineBookInventories(3)
        if (deleteList.isNotEmpty()) {
            doResend(deleteList, Func1<BookInventory, Observable<*>> { bookInventory ->
                deleteBookInventory(bookInventory)
                Observable.just(null)
            })
        }
        val addList = sqlGetOfflineBookInventories(2)
        if (addList.isNotEmpty()) {
            // The counters are reset on each call. With 3 adds, resendOfflineBookInventoryOpt runs
            // when the third success callback arrives.
            currentAddBookInventoryCount = 0
            totalAddBookInventoryCount = addList.size
            doResend(addList, Func1<BookInventory, Observable<*>> { bookInventory ->
                doAddBookInventory(bookInventory, bookInventory.booklistId, Action0 {
                    currentAddBookInventoryCount++
                    if (currentAddBookInventoryCount == totalAddBookInventoryCount) {
                        resendOfflineBookInventoryOpt()
                    }
                })
                Observable.just(null)
            })
        } else {
            resendOfflineBookInventoryOpt()
        }
    }

    // isShare sends 0 and un-share sends 1. For each emitted result, the inventory's current
    // shares and shareCount are written to its row. The caller must subscribe for anything to
    // happen.
    override fun shareBookInventory(bookInventory: BookInventory, isShare: Boolean): Observable<BooleanResult> {
        val operation = if (isShare) {
            ShareToDiscover(bookInventory.booklistId!!, 0)
        } else {
            ShareToDiscover(bookInventory.booklistId!!, 1)
        }
        return operation.doOnNext {
            val writableDatabase = writableDatabase
            val bookInventoryContent = BookInventoryContent()
            bookInventoryContent.booklistId = bookInventory.booklistId
            bookInventoryContent.shares = bookInventory.shares?.toMutableList()
            bookInventoryContent.shareCount = bookInventory.shareCount
            bookInventoryContent.update(writableDatabase)
        }
    }

    // Fetches one inventory using the locally stored synckey. Inside one transaction it rewrites
    // the inventory when the local key is 0 or differs from the server's. For example, a local 0
    // or 41 against a server 42 rewrites, while 42 against 42 writes nothing. Emits whether a
    // rewrite happened. An exception is logged and rethrown, and endTransaction without
    // setTransactionSuccessful rolls the writes back.
    override fun synBookInventoryByBookInventoryId(bookInventoryId: String): Observable<Boolean> {
        val idAndIsUpgrade = Observable.fromCallable<Long> { getBookInventorySynckeyByBookInventoryId(bookInventoryId) }
                .flatMap({ l ->
                    GetBookInventory(bookInventoryId, l).map { item ->
                        val writableDatabase = writableDatabase
                        writableDatabase.beginTransactionNonExclusive()
                        try {
                            val bookListInfo = item.booklist
                            if ((l == null || l == 0L) || (l != item.synckey)) {
                                val bookListContent = bookListInfo?.booklist
                                if (bookListInfo != null && bookListContent != null) {
                                    val bookInventoryId = bookListContent.id
                                    bookListContent.synckey = item.synckey
                                    val likeInfo = bookListInfo.likes
                                    // Relation rows without pending local changes are deleted
                                    // before the server's lists are placed on the content that is
                                    // written below.
                                    sqlDeleteBookInventoryUsersExceptLocal(bookInventoryId)
                                    if (likeInfo.isNotEmpty()) {
                                        bookListContent.likes = likeInfo.toMutableList()
                                        val currentUid = AccountManager.getInstance().getCurrentLoginAccountVid()
                                        // isLike is set true only when the current account is
                                        // among the likers; it is never set false here.
                                        if (likeInfo.any { it.userVid == currentUid }) {
                                            bookListContent.isLike = true
                                        }
                                    }
                                    val collectInfo = bookListInfo.collect
                                    sqlDeleteBookInventoryCollectorsExceptLocal(bookInventoryId)
                                    if (collectInfo.isNotEmpty()) {
                                        bookListContent.collects = collectInfo.toMutableList()
                                    }
                                    val shareInfo = bookListInfo.share
                                    sqlDeleteBookInventorySharesExceptLocal(bookInventoryId)
                                    if (shareInfo.isNotEmpty()) {
                                        bookListContent.shares = shareInfo.toMutableList()
                                    }
                                    val commentInfo = bookListInfo.comments
                                    if (commentInfo.isNotEmpty()) {
                                        bookListContent.comments = commentInfo.toMutableList()
                                    }
                                    // The key-value comment list is replaced by the server's
                                    // comment ids in server order, or emptied when none came back.
                                    val bookInventoryCommentFactor = KVInventoryCommentFactor(bookListContent.id)
                                    bookInventoryCommentFactor.comments = bookListContent.comments?.map {
                                        it.commentId
                                    }?.toMutableList() ?: ArrayList()
                                    bookInventoryCommentFactor.update()
                                    val hotCommentInfo = bookListInfo.hotComments
                                    // The hot bit of existing comments is cleared first, so only
                                    // comments in this response end up marked hot.
                                    sqlClearBookInventoryHotComments(bookInventoryId)
                                    if (hotCommentInfo.isNotEmpty()) {
                                        for (hotComment in hotCommentInfo) {
                                            hotComment.isHot = true
                                            hotComment.updateOrReplace(writableDatabase)
                                        }
                                    }
                                    // books is a JSON string. Only entries that pass isValid are
                                    // stored, each copied into a new Book first.
                                    val bookIds : List<Book>? = if (bookListContent.books.isNullOrEmpty()){
                                        null
                                    }else{
                                        JSON.parseArray(bookListContent.books, Book::class.java)
                                    }
                                    bookIds?.filter { it.isValid() }
                                            ?.map {
                                                Book().also { book ->
                                                    book.cloneFrom(it)
                                                }
                                            }?.forEach {
                                                it.updateOrReplace(writableDatabase)
                                            }
                                    // A collected-books list is renamed to the author's display
                                    // name followed by a fixed suffix.
                                    if (bookListContent.isCollected) {
                                        bookListContent.name = "${ServiceHolder
                                                .userHelper
                                                .getUserNameShowForMySelf(
                                                        bookListContent.author)
                                        }喜欢的书"
                                    }
                                    bookListContent.updateOrReplaceAll(writableDatabase)
                                }
                            }
                            writableDatabase.setTransactionSuccessful()
                        } catch (e: Exception) {
                            WRLog.assertLog("IncrementalDataList", "handleResponse fail:", e)
                            throw e
                        } finally {
                            writableDatabase.endTransaction()
                        }
                        val localIsUpgrade = (l == null || l == 0L) || (l != item.synckey)
                        return@map localIsUpgrade
                    }
                })
        return idAndIsUpgrade

    }

    override fun syncBookInventoryList(listType: Int): Observable<Boolean> {
        return syncBookInventoryList(AccountManager.getInstance().getCurrentLoginAccountVid(), listType)
    }

    // Follows the same synckey flow as synBookInventoryByBookInventoryId for the most-watched
    // list, stored under the requested id together with einkTitle. A response without a list emits
    // false, and nothing is committed.
    override fun syncMostWatchedBookInventory(bookInventoryId: String): Observable<Boolean> {
        return Observable.fromCallable<Long> { getBookInventorySynckeyByBookInventoryId(bookInventoryId) }
                .flatMap { l ->
                    GetMostMatchedBookInventory(bookInventoryId, l).map { item ->
                        val writableDatabase = writableDatabase
                        writableDatabase.beginTransactionNonExclusive()
                        try {
                            val bookListInfo = item.booklist
                            if ((l == null || l == 0L) || (l != item.synckey)) {
                                val bookListContent = bookListInfo?.booklist
                                        ?: return@map false
                                bookListContent.synckey = item.synckey
                                bookListContent.booklistId = bookInventoryId
                                bookListContent.einkTitle = item.einkTitle
                                val books : List<Book>? = if (bookListContent.books.isNullOrBlank()){
                                    null
                                }else{
                                    JSON.parseArray(bookListContent.books, Book::class.java)
                                }
                                val bookItems : List<InventoryAddItem>? = if (bookListContent.bookItems.isNullOrBlank()){
                                    null
                                }else{
                                    JSON.parseArray(bookListContent.bookItems, InventoryAddItem::class.java)
                                }
                                // Filtering runs only when books and bookItems are both non-empty
                                // and the same length, because they are paired by index. Books [A,
                                // B, C] with items [a, b, c] and B unsupported become [A, C] and
                                // [a, c]. Kept books are also stored as Book rows.
                                if (null != books && books.isNotEmpty() && null != bookItems &&
                                        bookItems.isNotEmpty() && bookItems.size == books.size) {
                                    val mostWatchedBooks = ArrayList<Book>()
                                    val mostWatchedBookItems = ArrayList<InventoryAddItem>()
                                    books.forEachIndexed { index, book ->
                                        if (ServiceHolder.shelfService().isSupportBook(book)) {
                                            mostWatchedBooks.add(book)
                                            mostWatchedBookItems.add(bookItems[index])
                                            val bookCopy = Book()
                                            bookCopy.cloneFrom(book)
                                            bookCopy.updateOrReplace(writableDatabase)
                                        }
                                    }
                                    bookListContent.books = JSON.toJSONString(mostWatchedBooks)
                                    bookListContent.bookItems = JSON.toJSONString(mostWatchedBookItems)

                                }

                                bookListContent.updateOrReplaceAll(writableDatabase)
                            }
                            writableDatabase.setTransactionSuccessful()
                        } catch (e: Exception) {
                            WRLog.assertLog("IncrementalDataList", "handleResponse fail:", e)
                            throw e
                        } finally {
                            writableDatabase.endTransaction()
                        }
                        return@map (l == null || l == 0L) || (l != item.synckey)
                    }
                }
    }

    // Stamps the current time, then either adds a still-local inventory (passing requestId on to
    // onAdded) or sends an edit.
    override fun updateBookInventory(bookInventory: BookInventory, requestId: String?) {
        bookInventory.updateTime = Date(System.currentTimeMillis())
        if (isOfflineBookInventory(bookInventory)) {
            doAddBookInventory(bookInventory, requestId, null)
        } else {
            doUpdateBookInventory(bookInventory)
        }
    }


    private fun isOfflineBookInventory(bookInventory: BookInventory): Boolean {
        return isOfflineBookInventory(bookInventory.booklistId)
    }

    override fun getBookInventoryList(userVid: String, bookInventoryListType: Int): Observable<List<BookInventory>> {
        return Observable.fromCallable<List<BookInventory>> { sqlGetBookInventoryList(userVid, bookInventoryListType) }
    }

    // A count of -1 never selects the paged request.
    override fun syncBookInventoryList(userVid: String, listType: Int): Observable<Boolean> {
        return syncBookInventoryList(userVid, listType, -1).map { it -> it.isUpdated }
    }

    // Syncs one user's inventory list. For the current user, the stored synckey of that list type
    // is sent and the response is wrapped as MyBookInventoryList or CollectBookInventoryList,
    // whose handleSaveListInfo stores the new synckey. For anyone else, 0 is sent, and a count
    // above 0 asks for a limited page.
    override fun syncBookInventoryList(userVid: String, listType: Int, count: Int)
            : Observable<SynBookInventoryListResult> {
        val isMySelf = userVid == AccountManager.getInstance().getCurrentLoginAccountVid()
        val observable = Observable.fromCallable<Long> { if (isMySelf) getInventorySyncKey(listType) else 0L }
                .flatMap({ synkey ->
                    if (count > 0 && !isMySelf) {
                        GetBookInventoryList(userVid, listType, synkey, count)
                    } else {
                        GetBookInventoryList(userVid, listType, synkey)
                    }.let {
                        when (listType) {
                            INVENTORY_LIST_TYPE_MINE -> it.map<BookInventoryList> { list -> MyBookInventoryList(list) }
                            INVENTORY_LIST_TYPE_COLLECT -> it.map<BookInventoryList> { list -> CollectBookInventoryList(list) }
                            else -> it
                        }
                    }.onErrorResumeNext(Observable.empty<BookInventoryList>())
                            .map { bookInventoryList ->
                                val writableDatabase = writableDatabase
                                val result = SynBookInventoryListResult()
                                // A fetch error becomes an empty stream inside flatMap, so the
                                // returned Observable then completes without any item. An empty
                                // response gives isUpdated false.
                                if (bookInventoryList == null || (bookInventoryList.isContentEmpty() &&
                                                (bookInventoryList.data?.size ?: 0) <= 0)) {
                                    result.isUpdated = false
                                    return@map result
                                }
                                if (isMySelf) {
                                    val newSynckey = getInventorySyncKey(listType)
                                    // When the stored synckey no longer equals the one sent,
                                    // returns updated with totalCount without replacing local
                                    // rows.
                                    if (synkey == null || synkey != newSynckey) {
                                        result.totalCount = bookInventoryList.totalCount
                                        result.isUpdated = true
                                        return@map result
                                    }
                                }
                                val realBookInventoryList = bookInventoryList.data
                                // Every local inventory of this list, comments included, is
                                // deleted before handleResponse writes the server's. Local entries
                                // missing from the response are therefore dropped.
                                val originBookInventoryList = when (isMySelf) {
                                    true -> sqlGetBookInventoryList(null, listType)
                                    false -> sqlGetBookInventoryList(userVid, listType)
                                }
                                originBookInventoryList.forEach {
                                    deleteLocalBookInventory(it)
                                }
                                bookInventoryList.handleResponse(writableDatabase)

                                // Tag the synced inventories with the type of the list they came from
                                if (isMySelf && realBookInventoryList != null) {
                                    realBookInventoryList.forEach {
                                        if (listType == INVENTORY_LIST_TYPE_MINE) {
                                            sqlUpdateBookInventoryType(INVENTORY_TYPE_MINE, it.id)
                                        } else if (listType == INVENTORY_LIST_TYPE_COLLECT) {
                                            sqlUpdateBookInventoryType(INVENTORY_TYPE_COLLECT, it.id)
                                        }
                                    }
                                }

                                result.totalCount = bookInventoryList.totalCount
                                result.isUpdated = true
                                result
                            }
                })
                .onErrorReturn { error ->
                    if (error is HttpException) {
                        if (error.errorCode == -2050) {
                            val jsonObject = JSON.parseObject(error.jsonInfo)
                            Watchers.of(UserBlackedWatcher::class.java)
                                    .onUserBlacked(jsonObject.getBoolean(BlockInterceptor.BLACK_USER_KEY)
                                            ?: false, jsonObject.getBoolean(BlockInterceptor.BLACK_ME_KEY)
                                            ?: false)

                        }
                    }
                    WRLog.log(Log.ERROR, TAG, "syncBookInventoryList throw exception in onError",
                            error)
                    val result = SynBookInventoryListResult()
                    result.isUpdated = false
                    result
                }
        return observable
    }

}
