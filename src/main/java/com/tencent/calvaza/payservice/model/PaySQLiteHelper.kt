/*
 * Reads and writes pay state in the Book, Chapter and Review tables through the inherited readable
 * and writable databases. Query methods run fixed SQL, step through the cursor row by row and fill
 * Book or Review objects with convertFrom, closing the cursor via use; a null cursor yields an
 * empty list or false. Update methods either call execSQL with bound arguments or set a flag on a
 * Book and call updateOrReplace. Two statements hold text placeholders that are replaced with id
 * lists before they run.
 */
package com.tencent.calvaza.payservice.model

import android.util.Log
import com.tencent.moai.database.sqlite.SQLiteOpenHelper
import com.tencent.calvaza.bookservice.model.BookServiceInterface
import com.tencent.calvaza.model.domain.Book
import com.tencent.calvaza.model.domain.Review
import com.tencent.calvaza.model.storage.SqliteUtil
import com.tencent.calvaza.modelComponent.CalvaZaKotlinSqliteHelper
import com.tencent.calvaza.payservice.PayServiceModule
import com.tencent.calvaza.serviceholder.ServiceHolder
import com.tencent.calvaza.util.WRLog

class PaySQLiteHelper(sqLiteOpenHelper: SQLiteOpenHelper) : CalvaZaKotlinSqliteHelper(sqLiteOpenHelper) {
    companion object {
        private val sqlSetBookAutoBuy: String = "UPDATE Book SET isAutoPay = 1 WHERE bookId=?"

        private val sqlClearBookAutoBuy: String = "UPDATE Book SET isAutoPay = 0 WHERE bookId=?"

        private val sqlUpdateBookPrice: String = "UPDATE Book SET price= ? WHERE bookId=?"

        private val sqlUpdateBookPayType: String = "UPDATE Book SET payType= ? WHERE bookId=?"

        /**
         * $inClause$ is replaced as text: updateChaptersPaid swaps in the list from
         * SqliteUtil.getInClause, and only bookId is bound as an argument.
         */
        private val sqlUpdateChapterPaid: String = "UPDATE Chapter SET paid=1 WHERE bookId=? AND chapterUid IN \$inClause\$"

        private val sqlUpdateChapterUnPaid: String = "UPDATE Chapter SET paid = 0  WHERE bookId = ?  AND chapterUid = ? "

        /**
         * Selects brief Book columns for rows whose intergrateAttr has bit 1024 set.
         */
        private val sqlGetPayFreeOfflineBook: String = "SELECT ${PayServiceModule.sqlBookBriefItems()} FROM Book WHERE Book.intergrateAttr&1024"

        /**
         * isLectureBookPaid replaces #bookIdList with a comma-separated id list. The remaining
         * conditions keep reviews with offline below 3, the 8192 attr bit set, type 15 or 13, and
         * a payInfo that is not the text "null".
         */
        private val sqlGetLecturePaidByBookId: String = "SELECT DISTINCT ${Review.getQueryFields("id", "payInfo")} FROM Review,Book WHERE Review.book=Book.id AND Book.id IN (#bookIdList) " +
                " AND Review.offline < 3 AND Review.attr & 8192 " +
                "AND (Review.type = 15 OR Review.type = 13) " +
                " AND Review.payInfo != \"null\" "

        /**
         * Joins each matching Review with its Book, so one row carries both sets of columns, and
         * getPaidOfflineLecture reads both from it.
         */
        private val sqlGetPayFreeOfflineReview: String = "SELECT ${Review.getQueryFields("id", "reviewId", "book", "audioId", "payInfo")},${PayServiceModule.sqlBookBriefItems()} " +
                "FROM Review,Book " +
                "WHERE Book.id = Review.book " +
                "AND Review.offline < 3 " +
                "AND Review.attr & 8192 " +
                "AND (Review.type = 15 OR Review.type = 13) " +
                " AND Review.payInfo != \"null\" "

        /**
         * Fetches only bookId and intergrateAttr, so the Book built from this row has just those
         * two columns to work from.
         */
        private val sqlGetNormalBookPaidState: String = "SELECT ${Book.getQueryFields("bookId", "intergrateAttr")} FROM Book WHERE bookId = ? LIMIT 1"

        private val sqlUpdateAllChapterPaid: String = "UPDATE Chapter SET paid=1 " +
                " WHERE bookId=? "

    }

    val paidFreeOfflineBooks: MutableList<Book>
        get() {
            val cursor = readableDatabase.rawQuery(sqlGetPayFreeOfflineBook, EMPTY_STRING_ARRAY)
            val result = mutableListOf<Book>()
            cursor?.use {
                if (it.moveToFirst()) {
                    do {
                        val book = Book()
                        book.convertFrom(it)
                        result.add(book)
                    } while (it.moveToNext())
                }
            }
            return result
        }

    fun getPaidOfflineLecture(): MutableList<Review> {
        val cursor = readableDatabase.rawQuery(sqlGetPayFreeOfflineReview, EMPTY_STRING_ARRAY)
        val result = mutableListOf<Review>()
        cursor?.use {
            if (it.moveToFirst()) {
                do {
                    val review: Review = Review()
                    review.convertFrom(it)
                    val payInfo = review.payInfo
                    // A row that passes the SQL filters is kept only when its payInfo reports
                    // isPaidOffline.
                    if (payInfo != null && payInfo.isPaidOffline) {
                        val book = Book()
                        // The same cursor row also holds the Book columns from the join, so the
                        // Book is filled from that row without a second query.
                        book.convertFrom(cursor)
                        review.book = book
                        result.add(review)
                    }
                } while (it.moveToNext())
            }
        }
        return result
    }

    fun isLectureBookPaid(bookId: String): Boolean {
        val bookService: BookServiceInterface = ServiceHolder.bookService()
        val book = bookService.getBook(bookId)
        // For book A with related ids B and C, the list becomes
        // generateId(A),generateId(B),generateId(C). If getBook returns null, the list holds only
        // the one id.
        val bookIdStringBuilder = StringBuffer()
        bookIdStringBuilder.append(Book.generateId(bookId))
        book?.relatedBookIds?.forEach {
            bookIdStringBuilder.append(",").append(Book.generateId(it))
        }
        val cursor = readableDatabase.rawQuery(sqlGetLecturePaidByBookId
                .replace("#bookIdList", bookIdStringBuilder.toString()), EMPTY_STRING_ARRAY)
        cursor?.use {
            if (it.moveToFirst()) {
                do {
                    val review = Review()
                    review.convertFrom(cursor)
                    // Returns on the first review whose payInfo is paid; use still closes the
                    // cursor on that early return.
                    if (review.payInfo?.isPaid == true) {
                        return true
                    }
                } while (it.moveToNext())
            }
        }
        return false
    }

    fun isNormalBookPaid(bookId: String): Boolean {
        val cursor = readableDatabase.rawQuery(sqlGetNormalBookPaidState, arrayOf(bookId))
        cursor?.use {
            if (it.moveToFirst()) {
                val book: Book = Book()
                book.convertFrom(cursor)
                // Reads only the first row, matching LIMIT 1; if no row comes back, the method
                // returns false.
                return book.paid
            }
        }
        return false
    }

    fun updateAllChaptersPaid(bookId: String) {
        WRLog.log(Log.DEBUG, TAG, "update chapters paid:$bookId")
        writableDatabase.execSQL(sqlUpdateAllChapterPaid, arrayOf(bookId))
    }

    /**
     * Picks one of two fixed statements, so autoPay true sets isAutoPay to 1 and false sets it to
     * 0.
     */
    fun updateBookAutoPayStatus(bookId: String, autoPay: Boolean) {
        writableDatabase.execSQL(if (autoPay) sqlSetBookAutoBuy else sqlClearBookAutoBuy, arrayOf(bookId))
    }

    fun updateBookPaidStatus(book: Book) {
        // Changes the Book that was passed in before saving, so the caller's object also shows
        // paid = true.
        book.paid = true
        book.updateOrReplace(writableDatabase)
    }

    fun updateBookPayType(bookId: String, payType: Int) {
        // Both values are bound as strings in the order payType, then bookId, to match the
        // statement's placeholders.
        writableDatabase.execSQL(sqlUpdateBookPayType, arrayOf(payType.toString(), bookId))
    }

    fun updateBookPrice(bookId: String, price: Float) {
        writableDatabase.execSQL(sqlUpdateBookPrice, arrayOf(price.toString(), bookId))
    }

    fun updateChapterPaidStatus(book: Book?) {
        // A null book is ignored; otherwise isChapterPaid is set on the caller's object and then
        // saved.
        if (book == null) {
            return
        }
        book.isChapterPaid = true
        book.updateOrReplace(writableDatabase)
    }

    fun updateChapterUnPaid(bookId: String, chapterUid: Int) {
        // Arguments bind in order: bookId fills the first placeholder and chapterUid fills the
        // second.
        writableDatabase.execSQL(sqlUpdateChapterUnPaid, arrayOf(bookId,chapterUid))
    }

    fun updateChaptersPaid(bookId: String, chapterUids: IntArray) {
        // The chapter uids go into the SQL text itself, so uids 3 and 5 become one IN clause from
        // getInClause, while bookId stays a bound argument.
        val inClause = SqliteUtil.getInClause(*chapterUids)
        WRLog.log(Log.DEBUG, TAG, "update chapters paid:$bookId,$inClause")
        writableDatabase
                .execSQL(sqlUpdateChapterPaid.replace("\$inClause\$", inClause), arrayOf(bookId))
    }

}
