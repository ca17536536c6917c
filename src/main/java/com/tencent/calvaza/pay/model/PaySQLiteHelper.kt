/*
 * Reads and writes payment state for books, chapters, lectures and deposit amounts in a local
 * SQLite database, using the readable and writable databases inherited from
 * CalvaZaKotlinSqliteHelper. Each getter and paid check runs one statement from the companion
 * object, walks the cursor and fills domain objects with convertFrom. Each update runs one
 * statement with bound arguments, though two of them first splice a generated id list into the SQL
 * text. The companion builds every statement once, when the class is first loaded, so all
 * instances share them.
 */
package com.tencent.calvaza.pay.model

import com.tencent.moai.database.sqlite.SQLiteOpenHelper
import com.tencent.calvaza.book.BookService
import com.tencent.calvaza.model.domain.Book
import com.tencent.calvaza.model.domain.DepositAmount
import com.tencent.calvaza.model.domain.Review
import com.tencent.calvaza.model.storage.SqliteUtil
import com.tencent.calvaza.modelComponent.CalvaZaKotlinSqliteHelper
import com.tencent.calvaza.network.WRKotlinService
import com.tencent.calvaza.util.WRLog

class PaySQLiteHelper(sqLiteOpenHelper: SQLiteOpenHelper): CalvaZaKotlinSqliteHelper(sqLiteOpenHelper) {

    /**
     * Runs a fresh query on every read and returns a new list of the books whose intergrateAttr
     * has the 1 shl 10 bit set. A null cursor or no rows gives an empty list.
     */
    val paidFreeOfflineBooks: List<Book>
        get() {
            val rawQuery = readableDatabase.rawQuery(sqlGetPayFreeOfflineBook, EMPTY_STRING_ARRAY)
            val arrayList = ArrayList<Book>()
            // use closes the cursor once the loop ends, even if convertFrom throws.
            rawQuery?.use {
                if (rawQuery.moveToFirst()) {
                    do {
                        val book = Book()
                        book.convertFrom(rawQuery)
                        arrayList.add(book)
                    } while (rawQuery.moveToNext())
                }
            }
            return arrayList
        }

    /**
     * The deposit amounts DepositAmountList stored, cheapest first. Empty until the list has been
     * loaded once.
     */
    val depositAmounts: List<DepositAmount> get() {
        val rawQuery = readableDatabase.rawQuery(sqlGetDepositAmounts, EMPTY_STRING_ARRAY)
        val arrayList = ArrayList<DepositAmount>()
        rawQuery?.use {
            if (rawQuery.moveToFirst()) {
                do {
                    val amount = DepositAmount()
                    amount.convertFrom(rawQuery)
                    arrayList.add(amount)
                } while (rawQuery.moveToNext())
            }
        }
        return arrayList
    }

    /**
     * Keeps only reviews whose payInfo exists and reports isPaidOffline. Each kept review also
     * gets a Book read from the same row. This works because the query returns review columns and
     * book brief columns side by side.
     */
    val paidOfflineLecture: List<Review> get() {
        val rawQuery = readableDatabase.rawQuery(sqlGetPayFreeOfflineReview, EMPTY_STRING_ARRAY)
        val arrayList = ArrayList<Review>()
        rawQuery?.use {
            if (rawQuery.moveToFirst()) {
                do {
                    val review = Review()
                    review.convertFrom(rawQuery)
                    val payInfo = review.payInfo
                    if (payInfo != null && payInfo.isPaidOffline) {
                        val book = Book()
                        book.convertFrom(rawQuery)
                        review.book = book
                        arrayList.add(review)
                    }
                } while (rawQuery.moveToNext())
            }
        }
        return arrayList
    }

    /**
     * Checks the book together with every id in its relatedBookIds, so a paid lecture on any
     * related book counts. For example, a book with two related ids gives three generated ids
     * joined by commas, and these replace #bookIdList in the IN clause. If BookService has no such
     * book, only the given id is checked.
     */
    fun isLectureBookPaid(bookId: String): Boolean {
        val of = WRKotlinService.of(BookService::class.java)
        val book = of.getBook(bookId)
        val stringBuffer = StringBuffer()
        stringBuffer.append(Book.generateId(bookId))
        val relatedBookIds = book?.relatedBookIds
        if (relatedBookIds != null) {
            for (relatedBookId in relatedBookIds) {
                stringBuffer.append(",")
                stringBuffer.append(Book.generateId(relatedBookId))
            }
        }
        // The id list goes into the SQL text rather than being bound, because a single placeholder
        // cannot stand for a list in an IN clause.
        val rawQuery = readableDatabase.rawQuery(sqlGetLecturePaidByBookId.replace("#bookIdList", stringBuffer.toString()), EMPTY_STRING_ARRAY)
        rawQuery?.use {
            if (rawQuery.moveToFirst()) {
                do {
                    val review = Review()
                    review.convertFrom(rawQuery)
                    val payInfo = review.payInfo
                    if (payInfo?.isPaid == true) {
                        // use is inline, so returning here still closes the cursor before the
                        // method exits.
                        return true
                    }
                } while (rawQuery.moveToNext())
            }
        }
        return false
    }

    /**
     * The query selects only bookId and intergrateAttr, and paid is read from the Book built from
     * that row. A missing book gives false.
     */
    fun isNormalBookPaid(bookId: String): Boolean {
        val rawQuery = readableDatabase.rawQuery(sqlGetNormalBookPaidState, arrayOf(bookId))
        var paid = false
        rawQuery?.use {
            if (rawQuery.moveToFirst()) {
                val book = Book()
                book.convertFrom(rawQuery)
                paid = book.paid
            }
        }
        return paid
    }

    fun updateAllChaptersPaid(bookId: String) {
        WRLog.log(3, TAG, "update chapters paid:$bookId")
        writableDatabase.execSQL(sqlUpdateAllChapterPaid, arrayOf(bookId))
    }

    fun updateBookAutoPayStatus(bookId: String, autoPay: Boolean) {
        writableDatabase.execSQL(if (autoPay) sqlSetBookAutoBuy else sqlClearBookAutoBuy, arrayOf(bookId))
    }

    /**
     * Sets the flag on the caller's object before writing, so that instance matches the stored
     * row. updateOrReplace writes the whole book, not just the flag.
     */
    fun updateBookPaidStatus(book: Book) {
        book.paid = true
        book.updateOrReplace(writableDatabase)
    }

    fun updateBookPayType(bookId: String, payType: Int) {
        // Arguments are bound in their string form, with the new value first to match the
        // placeholder order.
        writableDatabase.execSQL(sqlUpdateBookPayType, arrayOf(payType.toString(), bookId))
    }

    fun updateBookPrice(bookId: String, price: Float) {
        // The price is bound as text. For example, 12.5f becomes "12.5".
        writableDatabase.execSQL(sqlUpdateBookPrice, arrayOf(price.toString(), bookId))
    }

    fun updateChapterUnPaid(bookId: String, chapterUid: Int) {
        // arrayOf<Any> lets the Int uid be passed alongside the String id without first turning it
        // into text.
        writableDatabase.execSQL(sqlUpdateChapterUnPaid, arrayOf<Any>(bookId, chapterUid))
    }

    fun updateChaptersPaid(bookId: String, chapterUids: IntArray) {
        // The template adds no parentheses around $inClause$, so the replacement text must include
        // them for the statement to parse.
        val inClause = SqliteUtil.getInClause(*chapterUids)
        WRLog.log(3, TAG, "update chapters paid:$bookId,$inClause")
        writableDatabase.execSQL(sqlUpdateChapterPaid.replace("\$inClause\$", inClause), arrayOf(bookId))
    }

    /**
     * init runs after the property initializers written above it, so its assignments are the
     * values in use.
     */
    companion object {
        private var sqlUpdateBookPayType = ""
        private var sqlUpdateBookPrice = ""
        private var sqlUpdateChapterPaid = ""
        private var sqlUpdateChapterUnPaid = ""
        private val sqlGetPayFreeOfflineBook: String
        private val sqlGetLecturePaidByBookId: String
        private val sqlGetPayFreeOfflineReview: String
        private var sqlSetBookAutoBuy = "UPDATE Book SET isAutoPay = 1 WHERE bookId=?"
        private var sqlClearBookAutoBuy = "UPDATE Book SET isAutoPay = 0 WHERE bookId=?"
        private var sqlUpdateAllChapterPaid = "UPDATE Chapter SET paid=1  WHERE bookId=? "
        /**
         * With no direction given, ORDER BY sorts the price column in ascending order.
         */
        private val sqlGetDepositAmounts = "SELECT " + DepositAmount.getAllQueryFields() + " FROM " + DepositAmount.tableName + " ORDER BY " + DepositAmount.fieldNamePrice
        private val sqlGetNormalBookPaidState = "SELECT " +  Book.getQueryFields("bookId", "intergrateAttr") + " FROM Book WHERE bookId = ? LIMIT 1"
        
        init {
            // The bitwise AND gives 1024 when the bit is set. SQLite treats any nonzero WHERE
            // result as true.
            sqlGetPayFreeOfflineBook = "SELECT " + BookService.sqlBookBriefItems + " FROM " + "Book" + " WHERE " + "Book.intergrateAttr" + "&" + (1 shl 10)
            // "#bookIdList" is replaced with the comma-separated book ids before querying
            sqlGetLecturePaidByBookId = "SELECT DISTINCT " + Review.getQueryFields("id", "payInfo") + " FROM " + "Review" + "," + "Book" + " WHERE " + "Review.book" + "=" + "Book.id" + " AND " + "Book.id" + " IN (#bookIdList) " + " AND " + "Review.offline" + " < " + 3 +
                    " AND " + "Review.attr" + " & " + 8192 +
                    " AND (" + "Review.type" + " = " + 15 +
                    " OR " + "Review.type" + " = " + 13 + ") " +
                    " AND " + "Review.payInfo" + " != \"null\" "
            // One join returns five review columns followed by the book brief columns, so one
            // cursor row can fill both a Review and a Book. The filters match the lecture query
            // except for the IN list.
            sqlGetPayFreeOfflineReview = "SELECT " + Review.getQueryFields("id", "reviewId", "book", "audioId", "payInfo") + "," + BookService.sqlBookBriefItems + " FROM " + "Review" + "," + "Book" + " WHERE " + "Book.id" + " = " + "Review.book" +
                    " AND " + "Review.offline" + " < " + 3 +
                    " AND " + "Review.attr" + " & " + 8192 +
                    " AND (" + "Review.type" + " = " + 15 +
                    " OR " + "Review.type" + " = " + 13 + ") " +
                    " AND " + "Review.payInfo" + " != \"null\" "
            sqlSetBookAutoBuy = "UPDATE Book SET isAutoPay = 1 WHERE bookId=?"
            sqlClearBookAutoBuy = "UPDATE Book SET isAutoPay = 0 WHERE bookId=?"
            sqlUpdateBookPrice = "UPDATE Book SET price= ? WHERE bookId=?"
            sqlUpdateBookPayType = "UPDATE Book SET payType= ? WHERE bookId=?"
            // $inClause$ is a literal marker that updateChaptersPaid replaces before the statement
            // runs.
            sqlUpdateChapterPaid = "UPDATE Chapter SET paid=1 WHERE bookId=? AND chapterUid IN \$inClause\$"
            sqlUpdateChapterUnPaid = "UPDATE Chapter SET paid = 0  WHERE bookId = ?  AND chapterUid = ? "
            sqlUpdateAllChapterPaid = "UPDATE Chapter SET paid=1  WHERE bookId=? "
        }
    }
}
