/*
 * Maps one row of the TopReviewListSort table, a sorting factor per reviewId, to and from SQLite
 * through the Domain base class. Each setter sets a bit in the inherited mask, and convertTo
 * writes only masked columns. The primary key is derived from reviewId by hashId: the id getter
 * computes it lazily, and generatePrimaryKeyOrThrow checks it. Reads try a per-class cache keyed
 * by that id before parsing columns.
 */
package com.tencent.calvaza.model.domain

import android.content.ContentValues
import android.database.Cursor

import com.tencent.moai.database.sqlite.AbstractCursor
import com.tencent.moai.database.sqlite.SQLiteDatabase

import moai.storage.Cache
import moai.storage.Domain

open class TopReviewListSort : Domain() {
    /**
     * Before saving, an explicitly set id is accepted only if it equals hashId(reviewId);
     * otherwise id is filled from that hash. For example, id set to 5 while the hash gives 9
     * throws.
     */
    override fun generatePrimaryKeyOrThrow() {
        validPrimaryKeyOrThrow()
        val generateId = generateId()
        if (hasMask(fieldMaskId)) {
            if (generateId == id) {
                return
            } else {
                throw RuntimeException(String.format("id=%d is not match to generateId(reviewId)=%d", id, generateId))
            }
        } else {
            id = generateId
        }
    }
    var reviewId: String? = null
        set(reviewId) {
            field = reviewId
            setMask(fieldMaskReviewId)
            // Changing reviewId drops any id already held, so the next id read or save recomputes
            // it from the new reviewId.
            clearMask(fieldMaskId)
        }
    var sortingFactor: Long = 0
        set(sortingFactor) {
            field = sortingFactor
            setMask(fieldMaskSortingFactor)
        }
    override fun onReplace(db: SQLiteDatabase) {
        updateRelation(db)
    }
    private fun updateRelation(db: SQLiteDatabase) {
    }
    override fun onDelete(db: SQLiteDatabase) {}
    override fun onUpdate(db: SQLiteDatabase) {
        updateRelation(db)
    }
    var id: Int = 0
        get() {
            // When no id mask is set, reading id requires reviewId to be set, or it throws. The
            // getter then stores hashId(reviewId) and marks it.
            if (!hasMask(fieldMaskId)) {
                validPrimaryKeyOrThrow()
                field = generateId()
                setMask(fieldMaskId)
            }
            return field
        }
        set(id) {
            field = id
            setMask(fieldMaskId)
        }
    override fun getTableName(): String {
        return Companion.tableName
    }
    override fun getPrimaryKeyName(): String {
        return primaryKey
    }
    override fun getPrimaryKeyValue(): Int {
        return id
    }
    /**
     * Callers first confirm the reviewId mask through validPrimaryKeyOrThrow.
     */
    private fun generateId() = hashId(reviewId!!)
    private fun validPrimaryKeyOrThrow() {
        if (!hasMask(fieldMaskReviewId)) {
            throw RuntimeException("reviewId is/are required to generate primaryKey before saving")
        }
    }
    override fun convertFrom(c: Cursor) {
        val columnNames = c.columnNames
        // Only an AbstractCursor exposes the database the cache needs, so any other cursor leaves
        // this object unchanged.
        if (columnNames == null || c !is AbstractCursor) {
            return
        }
        // If the cache clone call returns true, column parsing is skipped.
        if (Cache.from(c.database).getCache(TopReviewListSort::class.java).clone(c, this, null)) {
            return
        }
        val len = columnNames.size
        for (i in 0 until len) {
            val columnName = columnNames[i]
            // Each cursor column is matched by the String.hashCode of its name against the
            // constants below. Only the three known columns are read, and any others are ignored.
            when(columnName.hashCode()) {
                fieldHashCodeId -> {
                    id = c.getInt(i)
                    setMask(fieldMaskId)
                }
                fieldHashCodeReviewId -> {
                    reviewId = c.getString(i)
                    setMask(fieldMaskReviewId)
                }
                fieldHashCodeSortingFactor -> {
                    val value = c.getLong(i)
                    // A read value equal to the current one leaves the mask as it was.
                    if (sortingFactor != value) {
                        sortingFactor = value
                        setMask(fieldMaskSortingFactor)
                    }
                }
            }
        }
        // A row is cached under primaryKeyValue only when it was read with as many columns as the
        // table defines, so partial projections are never cached.
        if (COLUMNS.size == columnNames.size) {
            Cache.from(c.database).getCache(TopReviewListSort::class.java).put(primaryKeyValue, this)
        }
    }
    /**
     * For example, an object with only reviewId set yields a single reviewId entry.
     */
    override fun convertTo(): ContentValues {
        val result = ContentValues()
        if (hasMask(fieldMaskId)) {
            result.put(fieldNameIdRaw, id)
        }
        if (hasMask(fieldMaskReviewId)) {
            result.put(fieldNameReviewIdRaw, reviewId)
        }
        if (hasMask(fieldMaskSortingFactor)) {
            result.put(fieldNameSortingFactorRaw, sortingFactor)
        }
        return result
    }

    @Throws(CloneNotSupportedException::class)
    override fun clone(): TopReviewListSort {
        return super.clone() as TopReviewListSort
    }

    /**
     * Assignments go through the setters, so copied fields are marked here too. Because reviewId
     * is copied after id, its setter clears the id mask again, and id is recomputed from reviewId
     * on its next read.
     */
    override fun <T : Domain> cloneFrom(source: T) {
        if (source !is TopReviewListSort) {
            throw RuntimeException("cloneFrom different type " + source.javaClass)
        }
        if (source.hasMask(fieldMaskId)) {
            id = source.id
        }
        if (source.hasMask(fieldMaskReviewId)) {
            reviewId = source.reviewId
        }
        if (source.hasMask(fieldMaskSortingFactor)) {
            sortingFactor = source.sortingFactor
        }
    }
    /**
     * Reading id here may compute it from reviewId, and throws if reviewId was never set.
     */
    fun completeString(): String {
        return "Id=" + id + " ReviewId=" + reviewId + " SortingFactor=" + sortingFactor + " "
    }
    override fun toString(): String {
        return "reviewId=" + reviewId
    }
    companion object {
        const val fieldNameIdRaw = "id"
        const val fieldNameId = "TopReviewListSort.$fieldNameIdRaw"
        const val fieldNameReviewIdRaw = "reviewId"
        const val fieldNameReviewId = "TopReviewListSort.$fieldNameReviewIdRaw"
        const val fieldNameSortingFactorRaw = "sortingFactor"
        const val fieldNameSortingFactor = "TopReviewListSort.$fieldNameSortingFactorRaw"
        /**
         * Compared in convertFrom against the hash code of each cursor column name to pick the
         * field to fill.
         */
        private val fieldHashCodeId = -1132865103
        private val fieldHashCodeReviewId = 608571049
        private val fieldHashCodeSortingFactor = -1305173603
        private val primaryKey = "id"
        private val fieldMaskId = 0x1
        private val fieldMaskReviewId = 0x2
        private val fieldMaskSortingFactor = 0x3
        const val tableName = "TopReviewListSort"
        private val fieldCount = 3
        /**
         * Holds the column definitions in table order. Its size is the full column count tested in
         * convertFrom, and it drives table creation and upgrade.
         */
        private val COLUMNS = LinkedHashMap<String, String>().apply {
            put(fieldNameIdRaw, "integer primary key")
            put(fieldNameReviewIdRaw, "varchar")
            put(fieldNameSortingFactorRaw, "integer")
        }
        fun delete(db: SQLiteDatabase, whereCause: String, arguments: Array<String>) {
            db.delete(tableName, whereCause, arguments)
        }
        /**
         * Gives callers a row's id without building an object, matching what the instance getter
         * derives.
         */
        fun generateId(reviewId: String) = hashId(reviewId)
        fun createTable(db: SQLiteDatabase) = createTable(db, tableName, COLUMNS)
        fun dropTable(db: SQLiteDatabase) = dropTable(db, tableName)
        fun upgradeTable(db: SQLiteDatabase): LinkedHashMap<String, String> {
            val upgradeColumns = upgradeTable(db, tableName, COLUMNS)
            migrateData(db, upgradeColumns)
            return upgradeColumns
        }
        private fun migrateData(db: SQLiteDatabase, upgradeColumns: LinkedHashMap<String, String>) {

        }
        /**
         * Indexes sortingFactor so queries that order or filter by it can use the index.
         */
        fun createIndex(db: SQLiteDatabase) {
            db.execSQL("create index if not exists TopReviewListSort_topReviewListSortIndex on " + tableName + "(" + fieldNameSortingFactorRaw + ")")
        }
        @JvmStatic
        fun getAllQueryFields() : String {
            return generatePrefixedFields(tableName, COLUMNS.keys.toTypedArray())
        }

        /**
         * The primary key is always among the selected fields. For example,
         * getQueryFields("reviewId") builds ["reviewId", "id"] before passing it to
         * generatePrefixedFields.
         */
        fun getQueryFields(vararg fields: String) : String {
            return if (fields.contains(primaryKey)) {
                generatePrefixedFields(tableName, fields)
            } else {
                val newArray: Array<String?> = arrayOfNulls<String>(fields.size + 1)

                System.arraycopy(fields, 0, newArray, 0, fields.size)
                newArray[fields.size] = primaryKey

                generatePrefixedFields(tableName, newArray)
            }
        }
    }
}
