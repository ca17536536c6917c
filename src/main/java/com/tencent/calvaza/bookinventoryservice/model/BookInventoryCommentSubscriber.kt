/*
 * Handles the server's answer to posting one inventory comment. On success it puts the server's
 * ids in place of the comment's local ids in three places: the SQLite row, the held object and the
 * key-value list of comment ids. It then tells BookInventoryCommentAddWatcher. On failure it
 * either rolls the comment back locally or raises its error count through BookInventoryService.
 * Both paths find the key-value list through BookInventoryContent.generateId of the comment's
 * bookListId, so that field must be set.
 */
package com.tencent.calvaza.bookinventoryservice.model

import com.alibaba.fastjson.JSON
import com.tencent.moai.database.sqlite.SQLiteDatabase
import com.tencent.calvaza.commonwatcher.BookInventoryCommentAddWatcher
import com.tencent.calvaza.commonwatcher.UserBlackedWatcher
import com.tencent.calvaza.kvDomain.generate.KVInventoryCommentFactor
import com.tencent.calvaza.model.customize.BookInventory
import com.tencent.calvaza.model.domain.BookInventoryComment
import com.tencent.calvaza.model.domain.BookInventoryContent
import com.tencent.calvaza.network.interceptor.BlockInterceptor
import moai.core.watcher.Watchers
import retrofit2.HttpException
import rx.Subscriber

class BookInventoryCommentSubscriber(private val comment: BookInventoryComment,
                                     private val bookInventory: BookInventory?,
                                     private val db: SQLiteDatabase,
                                     private val service: BookInventoryService,
                                     private val from: Int) : Subscriber<BookInventoryComment>() {
    override fun onCompleted() {

    }

    /**
     * An HttpException with code -2050 undoes the saved comment. Any other HttpException, and any
     * non-HTTP error, only raises the row's errorCount. That leaves the comment queued, and the
     * offline resend query stops picking it once errorCount reaches 3.
     */
    override fun onError(e: Throwable) {
        if (e is HttpException) {
            if (-2050 == e.errorCode)  { // blocked: drop the local comment and notify the block state
                val commentId = comment.commentId
                // The comment list is copied, changed and assigned back. The held BookInventory
                // therefore changes only when both it and its comments are non-null, and the
                // removal relies on BookInventoryComment equality.
                val comments = bookInventory?.comments?.toMutableList()
                if (bookInventory!= null && comments != null) {
                    comments.remove(comment)
                    bookInventory.comments = comments
                }
                // The row is deleted through the database passed in. The local comment id is then
                // removed from the key-value list stored under the content id derived from
                // bookListId, and that list is only written by update().
                comment.delete(db)
                val bookListId = comment.bookListId
                val bookInventoryContentId = BookInventoryContent.generateId(bookListId)
                val kvBookContentFactor = KVInventoryCommentFactor(bookInventoryContentId)
                val kvInventoryComments = kvBookContentFactor.comments
                kvInventoryComments.remove(comment.commentId)
                kvBookContentFactor.comments = kvInventoryComments
                kvBookContentFactor.update()
                // The block flags are read from the JSON carried by the exception, and a missing
                // key counts as false.
                val infoObject = JSON.parseObject(e.jsonInfo)
                Watchers.of(UserBlackedWatcher::class.java)
                        .onUserBlacked(infoObject.getBoolean(BlockInterceptor.BLACK_USER_KEY)?:false,
                                infoObject.getBoolean(BlockInterceptor.BLACK_ME_KEY)?:false)
            } else {
                service.sqlIncreaseBookInventoryCommentErrorCount(comment.id)
            }
        } else {
            service.sqlIncreaseBookInventoryCommentErrorCount(comment.id)
        }
    }

    /**
     * The local row id and local commentId are captured before they are overwritten. The SQL
     * update matches on the old row id, and the key-value list still holds the old commentId.
     */
    override fun onNext(returnComment: BookInventoryComment) {
        val localCommentId = comment.id
        val serverCommentId = returnComment.id
        val localBookInventoryCommentId = comment.commentId
        comment.commentId = returnComment.commentId
        comment.id = serverCommentId
        // Writes the server's row id and commentId and sets offline to "0". This drops the comment
        // from the offline queries that select comments by offline type 2 or 3.
        service.sqlUpdateBookInventoryComment(localCommentId, serverCommentId, returnComment.commentId, "0")
        val bookListId = comment.bookListId
        val bookInventoryContentId = BookInventoryContent.generateId(bookListId)
        val kvBookContentFactor = KVInventoryCommentFactor(bookInventoryContentId)
        val kvInventoryComments = kvBookContentFactor.comments
        // When the local id is not in the list, nothing is written.
        // BookInventoryService.doCommentBookInventory appends the server id in that case instead.
        val indexOf = kvInventoryComments.indexOf(localBookInventoryCommentId)
        if (indexOf >= 0) {
            kvInventoryComments[indexOf] = comment.commentId
            kvBookContentFactor.comments = kvInventoryComments
            kvBookContentFactor.update()
        }
        service.TAG
        comment.content
        // Watchers receive the old local commentId together with the comment returned by the
        // server.
        Watchers.of(BookInventoryCommentAddWatcher::class.java)
                .networkCommentAdd(localBookInventoryCommentId, returnComment)
    }
}
