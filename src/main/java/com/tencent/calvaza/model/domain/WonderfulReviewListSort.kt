/*
 * Maps one row of the WonderfulReviewListSort table, holding a review id and a sorting factor, to
 * an object whose primary key is a hash of the review id. Each setter sets a bit in the Domain
 * field mask, and convertTo and cloneFrom copy only the fields whose bit is set. convertFrom
 * matches cursor columns by the hash codes of their names. When the row has every column, it
 * stores the object in the database's Cache under its primary key. The companion object holds the
 * schema and creates, upgrades, indexes and drops the table.
 */
package com.tencent.calvaza.model.domain

import android.content.ContentValues
import android.database.Cursor
import com.tencent.moai.database.sqlite.AbstractCursor
import com.tencent.moai.database.sqlite.SQLiteDatabase
import moai.storage.Cache
import moai.storage.Domain

open class WonderfulReviewListSort : Domain() {

    var id: Int = 0
        get() {
            // Reading id when it was never set, or after a new reviewId cleared its bit, derives
            // it from reviewId and throws if reviewId was never set.
            if (!hasMask(fieldMaskId)) {
                validPrimaryKeyOrThrow()
                id = generateId()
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
            // A new reviewId clears the id bit, so the next read of id recomputes the hash from
            // the new value.
            clearMask(fieldMaskId)
            field = value
        }

    var sortingFactor: Long = 0
        set(value) {
            setMask(fieldMaskSortingFactor)
            field = value
        }

    private fun generateId(): Int {
        // Callers run validPrimaryKeyOrThrow first, so reviewId has its mask bit set before the
        // hash is taken.
        return hashId(reviewId!!)
    }

    @Throws(RuntimeException::class)
    private fun validPrimaryKeyOrThrow() {
        if (!hasMask(fieldMaskReviewId)) {
            throw RuntimeException("reviewId is/are required to generate primaryKey before saving")
        }
    }

    /**
     * Each copied field goes through its setter and is marked on this object too. reviewId is
     * copied after id, so its setter clears the id bit again, and id is later derived from
     * reviewId.
     */
    override fun <T : Domain> cloneFrom(source: T) {
        if (source !is WonderfulReviewListSort) {
            throw RuntimeException("cloneFrom different type " + source.javaClass)
        }

        val other = source
        if (other.hasMask(fieldMaskId)) {
            id=other.id
        }
        if (other.hasMask(fieldMaskReviewId)) {
            reviewId=other.reviewId
        }
        if (other.hasMask(fieldMaskSortingFactor)) {
            sortingFactor=other.sortingFactor
        }
    }

    fun completeString(): String {
        val builder = StringBuilder()
        builder.append("Id=").append(id).append(" ")
        builder.append("ReviewId=").append(reviewId).append(" ")
        builder.append("SortingFactor=").append(sortingFactor).append(" ")
        return builder.toString()
    }

    override fun convertFrom(cursor: Cursor) {
        // A cursor without column names, or one that is not an AbstractCursor, leaves the object
        // untouched.
        val columns = cursor.columnNames ?: return
        if (cursor !is AbstractCursor) {
            return
        }
        // When the cache can fill this object for the current row, the column loop below is
        // skipped.
        if (Cache.from(cursor.database).getCache(WonderfulReviewListSort::class.java).clone(cursor, this, null)) {
            return
        }
        val len = columns.size
        (0 until len).forEach { i ->
            when (columns[i].hashCode()) {
                fieldHashCodeId -> {
                    this.id = cursor.getInt(i)
                    setMask(fieldMaskId)
                }
                fieldHashCodeReviewId -> {
                    this.reviewId = cursor.getString(i)
                    setMask(fieldMaskReviewId)
                }
                fieldHashCodeSortingFactor -> {
                    val tmpValue = cursor.getLong(i)
                    // sortingFactor is assigned, and its bit set, only when the read value differs
                    // from the current one. On a fresh object, a stored 0 equals the default and
                    // leaves the bit clear, so convertTo later omits it.
                    if (this.sortingFactor != tmpValue) {
                        this.sortingFactor = tmpValue
                        setMask(fieldMaskSortingFactor)
                    }

                }
            }
        }

        // Only a cursor with as many columns as the schema, three, puts the object into the cache,
        // so partial projections never enter it.
        if (COLUMNS.size == columns.size) {
            Cache.from(cursor.database).getCache(WonderfulReviewListSort::class.java).put(primaryKeyValue, this)
        }
    }

    /**
     * Unset fields are left out of the values rather than written as defaults, so an update
     * touches only the fields that were marked.
     */
    override fun convertTo(): ContentValues {
        val values = ContentValues()
        if (hasMask(fieldMaskId)) {
            values.put(fieldNameIdRaw, this.id)
        }
        if (hasMask(fieldMaskReviewId)) {
            values.put(fieldNameReviewIdRaw, this.reviewId)
        }
        if (hasMask(fieldMaskSortingFactor)) {
            values.put(fieldNameSortingFactorRaw, this.sortingFactor)
        }
        return values
    }

    @Throws(RuntimeException::class)
    override fun generatePrimaryKeyOrThrow() {
        this.validPrimaryKeyOrThrow()
        val generateId = this.generateId()
        if (hasMask(fieldMaskId)) {
            val id = this.id
            if (generateId != id) {
                throw RuntimeException(
                        String.format("id=%d is not match to generateId(reviewId)=%d",
                                id,
                                generateId))
            }
        }
        this.id = generateId
    }

    override fun getPrimaryKeyName(): String {
        return primaryKey
    }

    override fun getPrimaryKeyValue(): Int {
        return id
    }

    override fun getTableName(): String {
        return tableName
    }

    override fun onDelete(db: SQLiteDatabase) {

    }

    override fun onReplace(db: SQLiteDatabase) {
        updateRelation(db)
    }

    override fun onUpdate(db: SQLiteDatabase) {
        updateRelation(db)
    }

    private fun updateRelation(db: SQLiteDatabase) {

    }

    override fun toString(): String {
        return "reviewId=" + reviewId
    }

    public override fun clone(): WonderfulReviewListSort {
        return super.clone() as WonderfulReviewListSort
    }

    companion object {
        const val tableName = "WonderfulReviewListSort"

        const val fieldNameIdRaw = "id"
        const val fieldNameId = "WonderfulReviewListSort.id"
        const val fieldNameReviewIdRaw = "reviewId"
        const val fieldNameReviewId = "WonderfulReviewListSort.reviewId"
        const val fieldNameSortingFactorRaw = "sortingFactor"
        const val fieldNameSortingFactor = "WonderfulReviewListSort.sortingFactor"

        private const val fieldCount = 3

        private const val fieldMaskId = 1 shl 0
        private const val fieldMaskReviewId = 1 shl 1
        private const val fieldMaskSortingFactor = 3

        private const val primaryKey = fieldNameIdRaw

        /**
         * Column name to SQL type, in insertion order. Used to create and upgrade the table, and
         * its size is compared in convertFrom to detect a full row.
         */
        private val COLUMNS = LinkedHashMap<String, String>()

        // hash codes matched against the cursor's column names
        private val fieldHashCodeId = -1438021948
        private val fieldHashCodeReviewId = -1107926660
        private val fieldHashCodeSortingFactor = -67757398

        init {
            COLUMNS.put(fieldNameIdRaw, "integer primary key")
            COLUMNS.put(fieldNameReviewIdRaw, "varchar")
            COLUMNS.put(fieldNameSortingFactorRaw, "integer")
        }

        fun createIndex(db: SQLiteDatabase) {
            // "if not exists" makes repeated calls do nothing once the index on sortingFactor
            // exists.
            db.execSQL("create index if not exists WonderfulReviewListSort_wonderfulReviewListSortIndex on WonderfulReviewListSort(" + fieldNameSortingFactorRaw + ")")
        }

        fun createTable(db: SQLiteDatabase) {
            createTable(db, tableName, COLUMNS)
        }

        fun upgradeTable(db: SQLiteDatabase): LinkedHashMap<String, String> {
            // migrateData runs after the schema change and receives the column map that
            // upgradeTable returns.
            val newColumns = upgradeTable(db, tableName, COLUMNS)
            migrateData(db, newColumns)
            return newColumns
        }

        fun dropTable(db: SQLiteDatabase) {
            dropTable(db, tableName)
        }

        private fun migrateData(db: SQLiteDatabase, newColumns: LinkedHashMap<String, String>) {

        }

        fun delete(db: SQLiteDatabase, whereCause: String, arguments: Array<String>) {
            db.delete(tableName, whereCause, arguments)
        }

        /**
         * Gives callers the primary key for a reviewId without building an object; it is the same
         * value an instance derives.
         */
        fun generateId(reviewId: String): Int {
            return hashId(reviewId)
        }

        @JvmStatic
        fun getAllQueryFields(): String {
            return generatePrefixedFields(tableName, fieldNameIdRaw, fieldNameReviewIdRaw, fieldNameSortingFactorRaw)
        }

        fun getQueryFields(vararg fields: String): String {
            var searchFields = fields
            if (!fields.contains(fieldNameIdRaw)) {
                // A missing primary key is appended at the end. For example,
                // getQueryFields("reviewId") selects reviewId and then id, so every result row
                // carries its key.
                var fieldsWithPrimaryKey = arrayOfNulls<String>(fields.size + 1)
                System.arraycopy(fields, 0, fieldsWithPrimaryKey, 0, fields.size)
                fieldsWithPrimaryKey[fieldsWithPrimaryKey.size-1] = primaryKey
                searchFields = fieldsWithPrimaryKey as Array<out String>
            }
            return generatePrefixedFields(tableName, *searchFields)
        }
    }

}
