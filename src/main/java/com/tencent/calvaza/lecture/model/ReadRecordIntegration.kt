/*
 * Fills a Book, a Review and a ReadRecord from the same cursor row, so the query behind the cursor
 * must return the columns that all three read.
 */
package com.tencent.calvaza.lecture.model

import android.database.Cursor

import com.tencent.calvaza.model.domain.Book
import com.tencent.calvaza.model.domain.ReadRecord
import com.tencent.calvaza.model.domain.Review

import moai.storage.Convertable

class ReadRecordIntegration : Convertable {

    val book: Book = Book()
    val review: Review = Review()
    val readRecord = ReadRecord()

    override fun convertFrom(cursor: Cursor) {
        book.convertFrom(cursor)
        review.convertFrom(cursor)
        readRecord.convertFrom(cursor)
    }
}
