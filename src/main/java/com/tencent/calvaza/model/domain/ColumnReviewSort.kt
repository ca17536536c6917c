/*
 * Maps one row of the ColumnReviewSort table (id, reviewId, factor) to an object that records
 * through masks which fields have been set. The primary key id is derived by hashing reviewId,
 * either lazily on read or in generatePrimaryKeyOrThrow, and setting reviewId drops any earlier
 * id. convertFrom fills fields from a cursor, preferring a cached copy, and convertTo writes back
 * only the fields whose mask is set. The companion holds the table name, the column definitions
 * and helpers to create, index, upgrade and drop the table.
 */
package com.tencent.calvaza.model.domain

import android.content.ContentValues
import android.database.Cursor

import com.tencent.moai.database.sqlite.AbstractCursor
import com.tencent.moai.database.sqlite.SQLiteDatabase

import moai.storage.Cache
import moai.storage.Domain

open class ColumnReviewSort: Domain() {

    // Generated lazily from reviewId when not set explicitly
    var id: Int = 0
        get() {
            // Reading id before reviewId is set throws. Otherwise the hash of reviewId is stored
            // through the setter, which marks id as set so later reads skip the hash.
            if (!hasMask(fieldMaskId)) {
                validPrimaryKeyOrThrow()
                this.id = generateId()
            }
            return field
        }
        set(value) {
            setMask(fieldMaskId)
            field = value
        }

    var reviewId: String? = null
        set(value) {
            setMask(fieldMaskReviewId)
            // Clearing the id mask makes the next read of id recompute it from the new reviewId.
            clearMask(fieldMaskId)
            field = value
        }

    var factor: Int = 0
        set(value) {
            setMask(fieldMaskFactor)
            field = value
        }

    override fun getPrimaryKeyName(): String = primaryKey

    private fun validPrimaryKeyOrThrow() {
        if(!hasMask(fieldMaskReviewId)) {
            throw RuntimeException("reviewId is/are required to generate primaryKey before saving")
        }
    }

    private fun generateId() = hashId(reviewId!!)

    override fun generatePrimaryKeyOrThrow() {
        validPrimaryKeyOrThrow()
        val computedKey = generateId()
        val primaryKey = id
        // An id that was set explicitly must equal the hash of reviewId, or saving fails. An unset
        // id was already filled from the hash when read above, so the check passes.
        if (hasMask(fieldMaskId) && computedKey != primaryKey) {
            throw RuntimeException("id=$primaryKey is not match to generateId(reviewId)=$computedKey")
        }
        id = computedKey
    }

    override fun getPrimaryKeyValue(): Int = id

    override fun getTableName(): String = ColumnReviewSort.tableName

    override fun convertFrom(c: Cursor) {
        val fieldNames = c.columnNames
        if (fieldNames == null || c !is AbstractCursor) {
            return
        }
        val cache = Cache.from((c as AbstractCursor).database).getCache(ColumnReviewSort::class.java)
        // When the cache reports that it filled this object, column parsing is skipped.
        if (cache.clone(c, this, null)) {
            return
        }
        for (i in fieldNames.indices) {
            // Columns are matched by the hash of their name. Only names that hash the same as
            // ColumnReviewSort_id, ColumnReviewSort_reviewId or ColumnReviewSort_factor are read,
            // and any other column is ignored.
            when (fieldNames[i].hashCode()) {
                fieldHashCodeId -> {
                    this.id = c.getInt(i)
                    setMask(fieldMaskId)
                }
                fieldHashCodeReviewId -> {
                    this.reviewId = c.getString(i)
                    setMask(fieldMaskReviewId)
                }
                fieldHashCodeFactor -> {
                    this.factor = c.getInt(i)
                    setMask(fieldMaskFactor)
                }
            }
        }
        // Only a row whose id mask is still set registers with dirtyGuard under its primary key.
        if(hasMask(fieldMaskId)) {
            dirtyGuard((c as AbstractCursor).database, getTableName(),
                primaryKeyValue).add(this)
        }
        // The object goes into the per-database cache, keyed by its primary key value, only when
        // cardinality() equals fieldCount.
        if(fieldCount == cardinality()) {
            Cache.from((c as AbstractCursor).database).getCache(ColumnReviewSort::class.java).put(primaryKeyValue, this)
        }
    }

    override fun convertTo(): ContentValues {
        val cv = ContentValues()
        // Unset fields are left out, so an update does not overwrite their columns with the
        // default 0 or null.
        if (hasMask(fieldMaskId)) {
            cv.put(fieldNameIdRaw, id)
        }
        if (hasMask(fieldMaskReviewId)) {
            cv.put(fieldNameReviewIdRaw, reviewId)
        }
        if (hasMask(fieldMaskFactor)) {
            cv.put(fieldNameFactorRaw, factor)
        }
        return cv
    }

    private fun updateRelation(db: SQLiteDatabase) {

    }

    override fun onUpdate(db: SQLiteDatabase) {
        updateRelation(db)
    }

    override fun onReplace(db: SQLiteDatabase) {
        updateRelation(db)
    }

    override fun onDelete(db: SQLiteDatabase) {

    }

    public override fun <T : Domain> cloneFrom(source: T): Unit {
        if(source !is ColumnReviewSort) {
            throw RuntimeException("cloneFrom different type ${source::class.java}")
        }
        with(source) {
            // Inside with(source), hasMask reads the source's masks. So only fields set on the
            // source are copied, each through this object's setter.
            if(hasMask(fieldMaskId)) {
                this@ColumnReviewSort.id = id
            }
            if(hasMask(fieldMaskReviewId)) {
                this@ColumnReviewSort.reviewId = reviewId
            }
            if(hasMask(fieldMaskFactor)) {
                this@ColumnReviewSort.factor = factor
            }
        }
    }

    @Throws(CloneNotSupportedException::class)
    override fun clone(): ColumnReviewSort {
        return super.clone() as ColumnReviewSort
    }

    override fun toString(): String = "reviewId=" + reviewId

    companion object {
        const val tableName = "ColumnReviewSort"

        const val fieldNameIdRaw = "id"
        const val fieldNameId = "$tableName.$fieldNameIdRaw"
        const val fieldNameReviewIdRaw = "reviewId"
        const val fieldNameReviewId = "$tableName.$fieldNameReviewIdRaw"
        const val fieldNameFactorRaw = "factor"
        const val fieldNameFactor = "$tableName.$fieldNameFactorRaw"

        private const val fieldMaskId = 1
        private const val fieldMaskReviewId = 2
        private const val fieldMaskFactor = 3

        private const val fieldCount = 3

        private val fieldHashCodeId = "ColumnReviewSort_id".hashCode()

        private val fieldHashCodeReviewId = "ColumnReviewSort_reviewId".hashCode()

        private val fieldHashCodeFactor = "ColumnReviewSort_factor".hashCode()

        private const val primaryKey = "id"

        /**
         * Lets callers compute the key for a reviewId without building an object.
         */
        fun generateId(reviewId: String): Int = hashId(reviewId)

        @JvmStatic
        fun getAllQueryFields(): String {
            return generatePrefixedFields(tableName, arrayOf(
                    fieldNameIdRaw,
                    fieldNameReviewIdRaw,
                    fieldNameFactorRaw))
        }

        /**
         * The map keeps insertion order, so the columns are declared as id, reviewId, factor, with
         * id as the integer primary key.
         */
        private val COLUMNS = linkedMapOf(
                fieldNameIdRaw to "integer primary key",
                fieldNameReviewIdRaw to "varchar",
                fieldNameFactorRaw to "integer")
        
        fun createTable(db: SQLiteDatabase) {
            createTable(db, tableName, COLUMNS)
        }

        fun createIndex(db: SQLiteDatabase) {
            db.execSQL("create index if not exists ${tableName}_ColumnReviewSortIndex on $tableName($fieldNameFactorRaw)")
        }

        fun dropTable(db: SQLiteDatabase) {
            dropTable(db, tableName)
        }

        fun upgradeTable(db: SQLiteDatabase): LinkedHashMap<String, String> {
            // The map returned by the base upgradeTable is passed to migrateData, whose body is
            // empty, and then returned.
            val ret = upgradeTable(db, tableName, COLUMNS)
            migrateData(db, ret)
            return ret
        }

        private fun migrateData(db: SQLiteDatabase,
                                @Suppress("UNUSED_PARAMETER") removedFields: LinkedHashMap<String, String>) {

        }

        fun getQueryFields(vararg fields: String): String {
            // The id column is appended when missing, so the query always selects the primary key;
            // getQueryFields("factor") selects factor and id.
            return if (fields.contains(fieldNameIdRaw)) {
                generatePrefixedFields(tableName, fields)
            } else {
                generatePrefixedFields(tableName, arrayOf(*fields, fieldNameIdRaw))
            }
        }

        @Suppress("unused")
        fun delete(db: SQLiteDatabase, whereCause: String, arguments: Array<String>) {
            db.delete(tableName, whereCause, arguments)
        }
    }
    
}
