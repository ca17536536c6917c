/*
 * Maps one row of the LectureReviewSort table, holding reviewId, lectureIdx, bookId and userVid,
 * onto a Domain object and back. The companion manages the table from the COLUMNS map. Each setter
 * records through setMask that its field was assigned, so convertTo writes only assigned columns,
 * and convertFrom fills fields from a cursor or from the per-database Cache. The integer primary
 * key is a Domain.hashId of reviewId and bookId together, generated on first read of id. Assigning
 * either of those two fields clears the id mark, and both must be marked before any key can be
 * produced.
 */
package com.tencent.calvaza.model.domain

import android.content.ContentValues
import android.database.Cursor
import com.tencent.moai.database.sqlite.AbstractCursor
import com.tencent.moai.database.sqlite.SQLiteDatabase
import moai.storage.Cache
import moai.storage.Domain

//帖子排序
open class LectureReviewSort: Domain() {

    companion object {
        //表名
        const val tableName = "LectureReviewSort"
        private const val fieldCount = 5
        private const val fieldMaskId = 0x1
        private const val fieldHashCodeId = -1487466458
        const val fieldNameIdRaw = "id"
        const val fieldNameId = "LectureReviewSort.id"
        private const val fieldMaskReviewId = 0x2
        private const val fieldHashCodeReviewId = 1931204958
        const val fieldNameReviewIdRaw = "reviewId"
        const val fieldNameReviewId = "LectureReviewSort.reviewId"
        private const val fieldMaskLectureIdx = 0x3
        private const val fieldHashCodeLectureIdx = 219414634
        const val fieldNameLectureIdxRaw = "lectureIdx"
        const val fieldNameLectureIdx = "LectureReviewSort.lectureIdx"
        private const val fieldMaskBookId = 0x4
        private const val fieldHashCodeBookId = -62672017
        const val fieldNameBookIdRaw = "bookId"
        const val fieldNameBookId = "LectureReviewSort.bookId"
        private const val fieldMaskUserVid = 0x5
        private const val fieldHashCodeUserVid = 2140338203
        const val fieldNameUserVidRaw = "userVid"
        const val fieldNameUserVid = "LectureReviewSort.userVid"

        private const val primaryKey = "id"
        /**
         * Five columns in table order. createTable and upgradeTable use the map as the schema, and
         * convertFrom caches a row only when the cursor has exactly this many columns.
         */
        private val COLUMNS = LinkedHashMap<String, String>().apply {
            put("id", "integer primary key")
            put("reviewId", "varchar")
            put("lectureIdx", "integer")
            put("bookId", "varchar")
            put("userVid", "varchar")

        }

        /**
         * Receives the pre-upgrade columns but has no body, so an upgrade rewrites no rows.
         */
        private fun migrateData(db: SQLiteDatabase, oldColumns: LinkedHashMap<String, String>) {

        }

        fun upgradeTable(db: SQLiteDatabase): LinkedHashMap<String, String> {
            val oldColumns = Domain.upgradeTable(db, tableName, COLUMNS)
            migrateData(db, oldColumns)
            return oldColumns
        }

        fun dropTable(db: SQLiteDatabase) {
            Domain.dropTable(db, tableName)
        }

        fun createTable(db: SQLiteDatabase) {
            Domain.createTable(db, tableName, COLUMNS)

        }

        /**
         * No secondary index is created, so only the integer primary key, which SQLite indexes as
         * the rowid, speeds up lookups.
         */
        fun createIndex(db: SQLiteDatabase) {

        }

        fun delete(db: SQLiteDatabase, whereCause: String, arguments: Array<String>) {

            db.delete(tableName, whereCause, arguments)

        }

        /**
         * Appends "id" when it is missing so callers always get the primary key back; for example
         * getQueryFields("bookId", "lectureIdx") asks for those two columns plus id.
         */
        fun getQueryFields(vararg fields: String): String {
            return if (fields.contains("id")) {
                Domain.generatePrefixedFields(tableName, arrayOf(*fields))
            } else {
                Domain.generatePrefixedFields(tableName, arrayOf(*fields, "id"))
            }
        }
        @JvmStatic
        val allQueryFields: String
            get() = Domain.generatePrefixedFields(tableName, arrayOf("id", "reviewId", "lectureIdx", "bookId", "userVid"))                                            
        /**
         * Hashes the pair the same way the instance does, so the key for a review in a given book
         * can be computed without an object. The argument order must stay reviewId then bookId to
         * match the instance.
         */
        fun generateId(reviewId: String, bookId: String): Int {
            return Domain.hashId(reviewId, bookId)
        }
    }

    fun completeString(): String {
        return "Id=$id ReviewId=$reviewId LectureIdx=$lectureIdx BookId=$bookId UserVid=$userVid "
    }

    override fun toString(): String {
        return "reviewId=$reviewId, bookId=$bookId"
    }

    // id is derived from reviewId and bookId when it has not been set explicitly
    var id: Int = 0
        get() {
            // On a read with no id mark, both reviewId and bookId must be marked or a
            // RuntimeException is thrown; the hash of the pair is then stored and marked, and
            // later reads return it until either field is assigned again.
            if (!hasMask(fieldMaskId)) {
                validPrimaryKeyOrThrow()
                field = generateId()
                setMask(fieldMaskId)
            }
            return field
        }
        set(value) {
            field = value
            setMask(fieldMaskId)
        }
    var reviewId: String? = null
        set(value) {
            field = value
            setMask(fieldMaskReviewId)
            // Clearing the id mark here, and likewise in bookId's setter, makes the next id read
            // rehash both values, so changing either one moves the key.
            clearMask(fieldMaskId)
        }
    var lectureIdx: Int = 0
        set(value) {
            field = value
            setMask(fieldMaskLectureIdx)
        }
    var bookId: String? = null
        set(value) {
            field = value
            setMask(fieldMaskBookId)
            clearMask(fieldMaskId)
        }
    var userVid: String? = null
        set(value) {
            field = value
            setMask(fieldMaskUserVid)
        }


    public override fun clone(): LectureReviewSort {
        return super.clone() as LectureReviewSort
    }

    /**
     * Fills this object from the cursor's current row. A cursor that is not an AbstractCursor, or
     * that has no column names, leaves the object untouched.
     */
    override fun convertFrom(c: Cursor) {
        val columnNames = c.columnNames
        if (columnNames == null || c !is AbstractCursor) {
            return
        }
        // When the per-database cache's clone call returns true, the row counts as already filled
        // and no column is read.
        if (Cache.from((c as AbstractCursor).database).getCache(LectureReviewSort::class.java).clone(c, this, null)) {
            return
        }
        var i = 0
        val count = columnNames.size
        while (i < count) {
            // The hash of each column name selects the field that column fills; a hash that
            // matches no branch falls through the when, and that column is ignored.
            val hashCode = columnNames[i].hashCode()
            when (hashCode) {
                fieldHashCodeId -> {
                    id = c.getInt(i)
                    setMask(fieldMaskId)
                }
                fieldHashCodeReviewId -> {
                    reviewId = c.getString(i)
                    setMask(fieldMaskReviewId)
                }
                fieldHashCodeLectureIdx -> {
                    val value = c.getInt(i)
                    // lectureIdx, and userVid below, are assigned and marked only when the cursor
                    // value differs from the current one. On a fresh object, a lectureIdx of 0 or
                    // a null userVid therefore stays unmarked and is left out of convertTo.
                    if (lectureIdx != value) {
                        lectureIdx = value
                        setMask(fieldMaskLectureIdx)
                    }
                }
                fieldHashCodeBookId -> {
                    bookId = c.getString(i)
                    setMask(fieldMaskBookId)
                }
                fieldHashCodeUserVid -> {
                    val value = c.getString(i)
                    if (userVid != value) {
                        userVid = value
                        setMask(fieldMaskUserVid)
                    }
                }
            }
            i++
        }
        // Only a row carrying all five columns is cached, keyed by primaryKeyValue. Reading that
        // key goes through the id getter, which throws if id is unmarked and reviewId or bookId is
        // missing.
        if (COLUMNS.size == columnNames.size) {
            Cache.from(c.getDatabase()).getCache(LectureReviewSort::class.java).put(primaryKeyValue, this)
        }
    }

    override fun onDelete(db: SQLiteDatabase){

    }

    private fun updateRelation(db: SQLiteDatabase) {
    }

    override fun onUpdate(db: SQLiteDatabase) {
        updateRelation(db)
    }

    override fun onReplace(db: SQLiteDatabase) {
        updateRelation(db)
    }






    override fun getTableName(): String {
        return LectureReviewSort.tableName
    }

    override fun getPrimaryKeyName(): String {
        return LectureReviewSort.primaryKey
    }

    override fun getPrimaryKeyValue(): Int {
        return id
    }

    /**
     * Only marked fields are put, so an insert or update carries just the columns that were
     * assigned or read from a cursor.
     */
    override fun convertTo(): ContentValues {
        val localContentValues = ContentValues()
        if (hasMask(fieldMaskId)) {
            localContentValues.put("id", id)
        }
        if (hasMask(fieldMaskReviewId)) {
            localContentValues.put("reviewId", reviewId)
        }
        if (hasMask(fieldMaskLectureIdx)) {
            localContentValues.put("lectureIdx", lectureIdx)
        }
        if (hasMask(fieldMaskBookId)) {
            localContentValues.put("bookId", bookId)
        }
        if (hasMask(fieldMaskUserVid)) {
            localContentValues.put("userVid", userVid)
        }
        return localContentValues
    }

    private fun generateId(): Int {
        // Either !! throws NullPointerException when its field was marked by assigning null,
        // because validPrimaryKeyOrThrow checks marks and not values.
        return Domain.hashId(reviewId!!, bookId!!)
    }

    /**
     * Reading id first lets the getter generate and mark it when it is unmarked, so the mismatch
     * can only occur for an id that was set or read from a row. For example, id = 7 with a pair
     * that hashes to another number throws a message showing both numbers. The final assignment
     * marks id.
     */
    override fun generatePrimaryKeyOrThrow() {
        validPrimaryKeyOrThrow()
        val generateId = generateId()
        val curId = id
        if (hasMask(fieldMaskId) && generateId != curId) {
            throw RuntimeException(String.format("id=%d is not match to generateId(reviewId, bookId)=%d", curId, generateId))
        }
        id = generateId
    }

    private fun validPrimaryKeyOrThrow() {
        // Either missing mark throws. An object with only reviewId assigned therefore cannot
        // produce a key, and reading its id also fails.
        if (!hasMask(fieldMaskReviewId) || !hasMask(fieldMaskBookId)) {
            throw RuntimeException("reviewId, bookId is/are required to generate primaryKey before saving")
        }

    }

    /**
     * Copies only the fields marked on the source. reviewId and bookId are copied after id, and
     * their setters clear the id mark, so a copied id is rehashed from those two fields on its
     * next read.
     */
    override fun <T : Domain> cloneFrom(source: T) {

        if (source !is LectureReviewSort) {
            throw RuntimeException("cloneFrom different type " + source.javaClass)
        }
        if (source.hasMask(fieldMaskId)) {
            this.id = source.id
        }
        if (source.hasMask(fieldMaskReviewId)) {
            this.reviewId = source.reviewId
        }
        if (source.hasMask(fieldMaskLectureIdx)) {
            this.lectureIdx = source.lectureIdx
        }
        if (source.hasMask(fieldMaskBookId)) {
            this.bookId = source.bookId
        }
        if (source.hasMask(fieldMaskUserVid)) {
            this.userVid = source.userVid
        }
    }

}
