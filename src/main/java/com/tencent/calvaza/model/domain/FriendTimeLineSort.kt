/*
 * Maps one row of the FriendTimeLineSort table, holding a reviewId and a sortingFactor, onto a
 * Domain object and back. The companion creates, upgrades, indexes, drops and deletes from the
 * table. Each instance setter records through setMask that its field was assigned, so convertTo
 * writes only assigned columns, and convertFrom fills fields from a cursor or from the
 * per-database Cache. The integer primary key is not chosen freely: it is a Domain.hashId of
 * reviewId, computed on first read of id and checked again in generatePrimaryKeyOrThrow, and
 * assigning reviewId clears the id mark so the key is recomputed.
 */
package com.tencent.calvaza.model.domain

import android.content.ContentValues
import android.database.Cursor
import com.tencent.moai.database.sqlite.AbstractCursor
import com.tencent.moai.database.sqlite.SQLiteDatabase
import moai.storage.Cache
import moai.storage.Domain

//帖子排序
open class FriendTimeLineSort: Domain() {

    companion object {

        //表名
        const val tableName = "FriendTimeLineSort"
        private const val fieldCount = 3
        private const val fieldMaskId = 0x1
        private const val fieldHashCodeId = -17683171
        const val fieldNameIdRaw = "id"
        const val fieldNameId = "FriendTimeLineSort.id"
        private const val fieldMaskReviewId = 0x2
        private const val fieldHashCodeReviewId = -1558896363
        const val fieldNameReviewIdRaw = "reviewId"
        const val fieldNameReviewId = "FriendTimeLineSort.reviewId"
        private const val fieldMaskSortingFactor = 0x3
        private const val fieldHashCodeSortingFactor = -1941163343
        const val fieldNameSortingFactorRaw = "sortingFactor"
        const val fieldNameSortingFactor = "FriendTimeLineSort.sortingFactor"

        private const val primaryKey = "id"
        /**
         * Column name to SQL type, in table order. createTable and upgradeTable build the schema
         * from it, and convertFrom compares its size (3) with the cursor's column count to decide
         * whether a row is complete enough to cache.
         */
        private val COLUMNS = LinkedHashMap<String, String>().apply {
            put("id", "integer primary key")
            put("reviewId", "varchar")
            put("sortingFactor", "integer")
        }

        @JvmStatic
        val allQueryFields: String
            get() = Domain.generatePrefixedFields(tableName, arrayOf("id", "reviewId", "sortingFactor"))

        /**
         * Receives the columns the table had before the upgrade but has no body, so an upgrade
         * rewrites no rows.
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

        fun createIndex(db: SQLiteDatabase) {
            // The index on sortingFactor serves queries that filter or order by it, and "if not
            // exists" makes repeated calls harmless.
            db.execSQL("create index if not exists FriendTimeLineSort_FriendTimeLineSort on FriendTimeLineSort(sortingFactor)")
        }

        fun delete(db: SQLiteDatabase, whereCause: String, arguments: Array<String>) {
            db.delete(tableName, whereCause, arguments)
        }

        /**
         * "id" is appended when the caller leaves it out, so every partial query still returns the
         * primary key; for example getQueryFields("sortingFactor") asks for sortingFactor and id.
         */
        fun getQueryFields(vararg fields: String): String {
            return if (fields.contains("id")) {
                Domain.generatePrefixedFields(tableName, fields)
            } else {
                Domain.generatePrefixedFields(tableName, arrayOf(*fields, "id"))
            }
        }


        /**
         * Uses the same hash as the instance id, so a caller can work out the primary key for a
         * reviewId without building an object.
         */
        fun generateId(reviewId: String): Int {
            return Domain.hashId(reviewId)
        }
    }
    fun completeString(): String {
        return "Id=$id ReviewId=$reviewId SortingFactor=$sortingFactor "
    }
    override fun toString(): String {
        return "reviewId=$reviewId"
    }

    // id is derived from reviewId when it has not been set explicitly
    var id: Int = 0
        get() {
            // On a read with no id mark, reviewId must be marked or a RuntimeException is thrown;
            // the hash is then stored and marked, so later reads return it until reviewId is
            // assigned again.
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
            // Clearing the id mark makes the getter rehash the new reviewId instead of returning
            // the key of the old one.
            clearMask(fieldMaskId)
        }
    var sortingFactor: Long = 0
        set(value) {
            field = value
            setMask(fieldMaskSortingFactor)
        }


    public override fun clone(): FriendTimeLineSort {
        return super.clone() as FriendTimeLineSort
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
        if (Cache.from((c as AbstractCursor).database).getCache(FriendTimeLineSort::class.java).clone(c, this, null)) {
            return
        }
        var i = 0
        val count = columnNames.size
        while (i < count) {
            // Each column is matched by the hash of its name against the stored constants; a name
            // whose hash matches none of them is skipped.
            val key = columnNames[i].hashCode() 
            if (key == fieldHashCodeId) {
                id = c.getInt(i)
                setMask(fieldMaskId)
            }else if (key == fieldHashCodeReviewId) {
                reviewId = c.getString(i)
                setMask(fieldMaskReviewId)
            }else if (key == fieldHashCodeSortingFactor) {
                val value = c.getLong(i)
                // sortingFactor is assigned and marked only when the cursor value differs from the
                // current one, so a fresh object that reads 0 leaves the field unmarked and
                // convertTo will not write it.
                if (sortingFactor != value) {
                    sortingFactor = value
                    setMask(fieldMaskSortingFactor)
                }
            }
            i++
        }
        // Only a row that carries all three columns is cached, keyed by primaryKeyValue. Reading
        // that key goes through the id getter, which throws if neither id nor reviewId was marked.
        if (COLUMNS.size == columnNames.size) {
            Cache.from(c.getDatabase()).getCache(FriendTimeLineSort::class.java).put(primaryKeyValue, this)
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
        return FriendTimeLineSort.tableName
    }

    override fun getPrimaryKeyName(): String {
        return FriendTimeLineSort.primaryKey
    }

    override fun getPrimaryKeyValue(): Int {
        return id
    }

    /**
     * Only marked fields are put, so an insert or update carries just the columns that were
     * assigned or read.
     */
    override fun convertTo(): ContentValues {
        val localContentValues = ContentValues()
        if (hasMask(fieldMaskId)) {
            localContentValues.put("id", id)
        }
        if (hasMask(fieldMaskReviewId)) {
            localContentValues.put("reviewId", reviewId)
        }
        if (hasMask(fieldMaskSortingFactor)) {
            localContentValues.put("sortingFactor", sortingFactor)
        }
        return localContentValues
    }

    private fun generateId(): Int {
        // reviewId!! throws NullPointerException when reviewId was marked by assigning null,
        // because validPrimaryKeyOrThrow checks the mark and not the value.
        return Domain.hashId(reviewId!!)
    }

    /**
     * Reading id first lets the getter generate and mark it when it is unmarked, so the mismatch
     * can only occur for an id that was set or read from a row. For example, id = 5 with a
     * reviewId that hashes to another number throws a message naming both numbers. The final
     * assignment marks id.
     */
    override fun generatePrimaryKeyOrThrow() {
        validPrimaryKeyOrThrow()
        val generateId = generateId()
        val curId = id
        if (hasMask(fieldMaskId) && generateId != curId) {
            throw RuntimeException(String.format("id=%d is not match to generateId(reviewId)=%d", curId, generateId))
        }
        id = generateId
    }

    private fun validPrimaryKeyOrThrow() {
        if (!hasMask(fieldMaskReviewId)) {
            throw RuntimeException("reviewId is/are required to generate primaryKey before saving")
        }

    }

    /**
     * Copies only the fields marked on the source. Because reviewId is copied after id and its
     * setter clears the id mark, a copied id is rehashed from reviewId on its next read.
     */
    override fun <T : Domain> cloneFrom(source: T) {

        if (source !is FriendTimeLineSort) {
            throw RuntimeException("cloneFrom different type " + source.javaClass)
        }
        if (source.hasMask(fieldMaskId)) {
            this.id = source.id
        }
        if (source.hasMask(fieldMaskReviewId)) {
            this.reviewId = source.reviewId
        }
        if (source.hasMask(fieldMaskSortingFactor)) {
            this.sortingFactor = source.sortingFactor
        }
    }
}
