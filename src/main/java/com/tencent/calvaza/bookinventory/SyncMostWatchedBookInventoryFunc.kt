/*
 * Fetches a book inventory for a synckey from BookInventoryService and writes it to the service's
 * writable database inside one transaction. The result is true only when inventory content was
 * written. The map step skips the write when a nonzero synckey matches the returned one. Otherwise
 * it stamps the synckey and inventory id on the content, writes each valid book parsed from its
 * books JSON, and then writes the content itself. syncMostWatchedFlatMap wraps the class as a
 * Func1 for a flatMap chain.
 */
package com.tencent.calvaza.bookinventory

import com.alibaba.fastjson.JSON
import com.tencent.moai.database.sqlite.SQLiteDatabase
import com.tencent.calvaza.book.isValid
import com.tencent.calvaza.model.domain.Book
import com.tencent.calvaza.util.WRLog
import rx.Observable
import rx.functions.Func1

internal class SyncMostWatchedBookInventoryFunc(private val bookInventoryService: BookInventoryService,
                                                private val bookInventoryId: String): Func1<Long, Observable<Boolean>> {
    override fun call(synckey: Long): Observable<Boolean> {
        return bookInventoryService.GetBookInventory(bookInventoryId, synckey)
                .map {
                    val db: SQLiteDatabase = bookInventoryService.writableDatabase
                    db.beginTransactionNonExclusive()
                    try {
                        // A synckey of 0 is never skipped, so a first sync with 0 always writes
                        // even if the response also carries 0.
                        if (synckey != 0L && synckey == it.synckey) { // 已经有了, 不处理
                            // Marked successful so endTransaction commits the empty transaction
                            // instead of rolling it back.
                            db.setTransactionSuccessful()
                            return@map false
                        }
                        it.booklist?.booklist?.run {
                            it.booklist?.booklist?.synckey = it.synckey
                            it.booklist?.booklist?.booklistId = bookInventoryId
                            // 书单包含的书籍处理
                            val validBookList = books?.takeIf { it.isNotBlank() }
                                    ?.let { JSON.parseArray(books, Book::class.java)?.filter { isValid(it) } }
                            // A blank or missing books string skips this step. Each valid book is
                            // copied into a fresh Book before it is written.
                            validBookList?.map { Book().apply { cloneFrom(it) } }?.forEach{ it.updateOrReplace(db) }
                            updateOrReplaceAll(db)
                            db.setTransactionSuccessful()
                            return@map true
                        }
                        db.setTransactionSuccessful()
                    } catch (e: Exception) {
                        WRLog.assertLog("IncrementalDataList", "handleResponse fail:", e)
                        // Rethrown so the observable errors. The success flag was never set, so
                        // the finally block rolls back.
                        throw e
                    } finally {
                        db.endTransaction()
                    }
                    return@map false
                }
    }
}

/** The synckey-to-sync step of BookInventoryService's most-watched inventory sync. */
internal fun syncMostWatchedFlatMap(service: BookInventoryService, bookInventoryId: String): Func1<Long, Observable<Boolean>> =
        SyncMostWatchedBookInventoryFunc(service, bookInventoryId)
