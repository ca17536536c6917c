/*
 * Maps rows of the LectureColumnReviewSort table, an autoincrement id plus a reviewId, to and from
 * a Domain object. Each property setter records a bit in a mask, so convertTo writes only the
 * columns that were set and cloneFrom copies only those. convertFrom first tries to fill the
 * object from the per-database Cache, and otherwise reads matching cursor columns. It then
 * registers the row with dirtyGuard and caches it once both fields are loaded. The companion holds
 * the column schema and the table-level create, drop, upgrade, query and delete helpers.
 */
package com.tencent.calvaza.model.domain

import android.content.ContentValues
import android.database.Cursor
import com.tencent.moai.database.sqlite.AbstractCursor
import com.tencent.moai.database.sqlite.SQLiteDatabase
import moai.storage.Cache
import moai.storage.Domain

@Suppress("PropertyName")
class LectureColumnReviewSort : Domain() {
    var id: Int = 0
        get() = field
        set(value) {
            // Marking the mask here means any assignment, including one from cloneFrom, makes the
            // field count for convertTo.
            setMask(fieldMaskId)
            field = value
        }
    var reviewId: String? = null
        get() = field
        set(value) {
            setMask(fieldMaskReviewId)
            field = value
        }

    override fun getPrimaryKeyValue(): Int = id

    override fun getPrimaryKeyName(): String = primaryKey

    override fun getTableName(): String = tableName

    override fun convertFrom(c: Cursor) {
        var cursor = c
        // Without an AbstractCursor nothing is read, and the fields and masks stay as they were.
        if (cursor.columnNames == null || cursor !is AbstractCursor) {
            return
        }
        val database = cursor.database
        // A true result means the object was filled from a cached copy, so column parsing and
        // re-caching are skipped.
        if (Cache.from(database).getCache<LectureColumnReviewSort>(LectureColumnReviewSort::class.java).clone(cursor, this, null)) {
            return
        }
        for (index in 0 until cursor.columnNames.size) {
            // A column matches only if its name hashes the same as the table name, an underscore
            // and the field name, such as LectureColumnReviewSort_reviewId; a bare id column hits
            // neither branch.
            when (cursor.columnNames[index].hashCode()) {
                fieldHashCodeId -> {
                    id = cursor.getInt(index)
                    setMask(fieldMaskId)
                }
                fieldHashCodeReviewId -> {
                    reviewId = cursor.getString(index)
                    setMask(fieldMaskReviewId)
                }
            }
        }
        // Only rows whose id was read are registered, keyed by table and primary key.
        if (hasMask(fieldMaskId)) {
            dirtyGuard(cursor.database, this.tableName, this.primaryKeyValue).add(this)
        }
        // Only fully loaded rows are cached
        if (2 == cardinality()) {
            Cache.from(cursor.database).getCache<LectureColumnReviewSort>(LectureColumnReviewSort::class.java).put(this.primaryKeyValue, this)
        }
    }

    /**
     * If only reviewId was set, the values hold just reviewId, so an insert leaves id for SQLite
     * to assign.
     */
    override fun convertTo(): ContentValues {
        val cv = ContentValues()
        if (hasMask(fieldMaskId)) {
            cv.put("id", id)
        }
        if (hasMask(fieldMaskReviewId)) {
            cv.put("reviewId", reviewId)
        }
        return cv
    }

    override fun onReplace(db: SQLiteDatabase) {
        updateRelation(db)
    }

    override fun onUpdate(db: SQLiteDatabase) {
        updateRelation(db)
    }

    override fun onDelete(db: SQLiteDatabase) {

    }

    public override fun clone(): LectureColumnReviewSort {
        return super.clone() as LectureColumnReviewSort
    }

    /**
     * A source of another type throws; unset source fields leave this object's values and masks
     * untouched.
     */
    override fun <T : Domain> cloneFrom(source: T) {
        if (source !is LectureColumnReviewSort) {
            throw RuntimeException("cloneFrom different type " + source::class.java)
        }
        if (source.hasMask(fieldMaskId)) {
            this.id = source.id
        }
        if (source.hasMask(fieldMaskReviewId)) {
            this.reviewId = source.reviewId
        }
    }

    private fun updateRelation(database: SQLiteDatabase) {

    }

    companion object {
        const val tableName = "LectureColumnReviewSort"
        private const val fieldCount = 2
        /**
         * Masks are distinct bits, 1 and 2, so both can be set at once and cardinality reaches 2.
         */
        private const val fieldMaskId = 1
        const val fieldNameId = tableName + ".id"
        const val fieldNameIdRaw = "id"
        private val fieldHashCodeId = (tableName + '_' + fieldNameIdRaw).hashCode()
        private const val fieldMaskReviewId = 2
        const val fieldNameReviewId = tableName + ".reviewId"
        const val fieldNameReviewIdRaw = "reviewId"
        private val fieldHashCodeReviewId = (tableName + '_' + fieldNameReviewIdRaw).hashCode()
        private const val primaryKey = "id"
        private val COLUMNS = LinkedHashMap<String, String>()
        init {
            COLUMNS["id"] = "integer primary key autoincrement"
            COLUMNS["reviewId"] = "varchar"
            // Table-level constraint rather than a column
            COLUMNS[" "] = "unique(reviewid) on conflict ignore"
        }

        fun createTable(db: SQLiteDatabase) {
            Domain.createTable(db, tableName, COLUMNS)
        }

        fun dropTable(db: SQLiteDatabase) {
            Domain.dropTable(db, tableName)
        }

        fun upgradeTable(db: SQLiteDatabase): LinkedHashMap<String, String> {
            val map = Domain.upgradeTable(db, tableName, COLUMNS)
            // Data migration runs against the column map returned by the base upgrade, and the
            // same map is returned.
            migrateData(db, map)
            return map
        }

        /**
         * Always includes id in the result: for the input reviewId, the array becomes reviewId
         * then id before prefixing.
         */
        fun getQueryFields(vararg fields: String): String {
            return if (fields.contains("id")) {
                Domain.generatePrefixedFields(tableName, fields)
            } else {
                Domain.generatePrefixedFields(tableName, Array<String>(fields.size + 1) {
                    if (it == fields.size) {
                        "id"
                    } else {
                        return@Array fields[it]
                    }
                })
            }
        }

        val allQueryFields: String
            @JvmStatic
            get() = Domain.generatePrefixedFields(tableName, arrayOf("id", "reviewId"))

        /**
         * The where clause and its arguments go straight to SQLiteDatabase.delete.
         */
        fun delete(db: SQLiteDatabase, whereCause: String, arguments: Array<String>) {
            db.delete(tableName, whereCause, arguments)
        }

        fun createIndex(db: SQLiteDatabase) {}

        private fun migrateData(database: SQLiteDatabase, existColumns: LinkedHashMap<String, String>) {

        }
    }
}
