/*
 * Maps one row of the FriendBookReviewListSort SQLite table, with columns id, reviewId and
 * sortingFactor, onto a Domain object and back. The id is never chosen freely: it is Domain.hashId
 * of reviewId, computed lazily by the id getter or by generatePrimaryKeyOrThrow. Each setter
 * records a field mask, and convertTo writes only masked fields. convertFrom fills fields from a
 * cursor, trying the per-database Cache first and storing full rows back into it. The companion
 * owns the schema, the sortingFactor index and helpers that build query field lists.
 */
package com.tencent.calvaza.model.domain

import android.content.ContentValues
import android.database.Cursor

import com.tencent.moai.database.sqlite.AbstractCursor
import com.tencent.moai.database.sqlite.SQLiteDatabase

import java.util.LinkedHashMap

import moai.storage.Cache
import moai.storage.Domain

open class FriendBookReviewListSort : Domain() {
    /**
     * Reading id while its mask is unset first requires the reviewId mask, throwing
     * RuntimeException otherwise. It then stores the hash through the setter, which sets the mask
     * as a side effect, so later reads return the stored value.
     */
    var id: Int = 0
        get() {
            if (!hasMask(fieldMaskId)) {
                validPrimaryKeyOrThrow()
                id = this.generateId()
            }
            return field
        }
        set(value) {
            setMask(fieldMaskId)
            field = value
        }
    
    /**
     * Assigning reviewId clears the id mask, so the next id read or generatePrimaryKeyOrThrow
     * rederives the hash from the new value. Assigning null still sets the reviewId mask, so
     * validPrimaryKeyOrThrow passes and generateId then throws at its non-null assertion.
     */
    var reviewId: String? = null
        set(value) {
            setMask(fieldMaskReviewId)
            clearMask(fieldMaskId)
            field = value
        }
    
    var sortingFactor: Long = 0
        set(value) {
            setMask(fieldMaskSortingFactor)
            field = value
        }
    
    private fun generateId(): Int {
        return Domain.hashId(this.reviewId!!)
    }
    
    override fun <T : Domain> cloneFrom(source: T) {
        if (source !is FriendBookReviewListSort) {
            throw RuntimeException("cloneFrom different type " + source.javaClass)
        }
        // When the source has both masks, id is copied first and then unmasked again by the
        // reviewId setter, so this object's id is rederived from reviewId on the next read.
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
    
    /**
     * Reading this.id here can generate and mask the id, or throw when reviewId was never set;
     * toString below reads only reviewId.
     */
    fun completeString(): String {
        return "Id=" + this.id + " ReviewId=" + this.reviewId + " SortingFactor=" + this.sortingFactor + " "
    }
    
    override fun convertFrom(c: Cursor) {
        val columnNames = c.columnNames
        if (columnNames != null && c is AbstractCursor) {
            if (Cache.from(c.database).getCache(FriendBookReviewListSort::class.java).clone(c, this, null)) {
                return
            }
            // Columns are matched by the String hash of their name, not by position, and unknown
            // columns are ignored. Since getAllQueryFields puts id before reviewId, the reviewId
            // assignment clears the id mask just set, and id is rederived when next read.
            for (i in columnNames.indices) {
                val hashCode = columnNames[i].hashCode()
                if (hashCode == fieldHashCodeId) {
                    this.id = c.getInt(i)
                    setMask(fieldMaskId)
                } else if (hashCode == fieldHashCodeReviewId) {
                    this.reviewId = c.getString(i)
                    setMask(fieldMaskReviewId)
                } else if (hashCode == fieldHashCodeSortingFactor) {
                    val value = c.getLong(i)
                    // The field is masked only when the row value differs from the current one, so
                    // a fresh object reading 0 leaves it unmasked and convertTo then omits it.
                    if (this.sortingFactor != value) {
                        this.sortingFactor = value
                        setMask(fieldMaskSortingFactor)
                    }
                }
            }
            // only a full row is cached
            if (COLUMNS.size == columnNames.size) {
                // A projection such as getQueryFields("reviewId") yields two columns against three
                // in COLUMNS, so it is not cached.
                Cache.from(c.database).getCache(FriendBookReviewListSort::class.java).put(primaryKeyValue, this)
            }
        }
    }
    
    /**
     * After a reviewId assignment the id is absent from the result unless id was read or
     * generatePrimaryKeyOrThrow ran first.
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
    
    protected override fun getTableName(): String {
        return tableName
    }
    
    override fun getPrimaryKeyName(): String {
        return primaryKey
    }
    
    override fun getPrimaryKeyValue(): Int {
        return this.id
    }
    
    private fun validPrimaryKeyOrThrow() {
        if (!hasMask(fieldMaskReviewId)) {
            throw RuntimeException("reviewId is/are required to generate primaryKey before saving")
        }
    }
    
    /**
     * Reading this.id while unmasked runs the lazy getter, which stores this same hash. The
     * mismatch check therefore fires only for an id set explicitly to a different value.
     */
    protected override fun generatePrimaryKeyOrThrow() {
        validPrimaryKeyOrThrow()
        val generatedId = generateId()
        val id = this.id
        if (hasMask(fieldMaskId) && generatedId != id) {
            throw RuntimeException(String.format("id=%d is not match to generateId(reviewId)=%d", id, generatedId))
        }
        this.id = generatedId
    }
    
    protected override fun onUpdate(db: SQLiteDatabase) {
        this.updateRelation(db)
    }
    
    protected override fun onReplace(db: SQLiteDatabase) {
        this.updateRelation(db)
    }
    
    protected override fun onDelete(db: SQLiteDatabase) {
    }
    
    private fun updateRelation(db: SQLiteDatabase) {
    }
    
    override fun toString(): String {
        return "reviewId=" + this.reviewId
    }
    
    @Throws(CloneNotSupportedException::class)
    public override fun clone(): FriendBookReviewListSort {
        return super.clone() as FriendBookReviewListSort
    }
    
    companion object {
        const val fieldNameId = "FriendBookReviewListSort.id"
        
        const val fieldNameIdRaw = "id"
        
        const val fieldNameReviewId = "FriendBookReviewListSort.reviewId"
        
        const val fieldNameReviewIdRaw = "reviewId"
        
        const val fieldNameSortingFactor = "FriendBookReviewListSort.sortingFactor"
        
        const val fieldNameSortingFactorRaw = "sortingFactor"
        
        const val tableName = "FriendBookReviewListSort"
        
        private const val fieldCount = 3
        
        private const val fieldMaskId = 1
        
        private const val fieldMaskReviewId = 2
        
        private const val fieldMaskSortingFactor = 3
        
        private const val primaryKey = "id"
        
        private val fieldHashCodeId = 604807775
        
        private val fieldHashCodeReviewId = -383836969
        
        private val fieldHashCodeSortingFactor = 1062420527
        
        /**
         * The init block below fills this map in the order id, reviewId, sortingFactor. Its size,
         * 3, is the full-row test in convertFrom.
         */
        private val COLUMNS = LinkedHashMap<String, String>()
        
        fun createTable(db: SQLiteDatabase) {
            Domain.createTable(db, tableName, COLUMNS)
        }
        
        fun dropTable(db: SQLiteDatabase) {
            Domain.dropTable(db, tableName)
        }
        
        fun upgradeTable(db: SQLiteDatabase): LinkedHashMap<String, String> {
            val newColumns = Domain.upgradeTable(db, tableName, COLUMNS)
            migrateData(db, newColumns)
            return newColumns
        }
        
        private fun migrateData(db: SQLiteDatabase, newColumns: LinkedHashMap<String, String>) {
        }
        
        /**
         * The table must already exist; "if not exists" makes repeated calls harmless.
         */
        fun createIndex(db: SQLiteDatabase) {
            db.execSQL("create index if not exists FriendBookReviewListSort_FriendBookReviewListSortIndex on FriendBookReviewListSort(sortingFactor)")
        }
        
        /**
         * Gives the same id an instance would derive, so a row's key can be computed from a
         * reviewId without building an object.
         */
        fun generateId(reviewId: String): Int {
            return Domain.hashId(reviewId)
        }
        
        @JvmStatic
        fun getAllQueryFields(): String {
            return Domain.generatePrefixedFields(tableName, arrayOf(primaryKey, "reviewId", "sortingFactor"))
        }
        
        fun getQueryFields(vararg fields: String): String {
            // Example: ("reviewId") becomes ("reviewId", "id"), an empty call queries only id, and
            // ("id") passes through unchanged.
            var queryFields: Array<out String?> = fields
            // the primary key is always part of the query
            if (!fields.contains(primaryKey)) {
                val columns = arrayOfNulls<String>(fields.size + 1)
                System.arraycopy(fields, 0, columns, 0, fields.size)
                columns[fields.size] = primaryKey
                queryFields = columns
            }
            return Domain.generatePrefixedFields(tableName, queryFields)
        }
        
        fun delete(db: SQLiteDatabase, whereCause: String, arguments: Array<String>) {
            db.delete(tableName, whereCause, arguments)
        }
        
        init {
            COLUMNS[primaryKey] = "integer primary key"
            COLUMNS[fieldNameReviewIdRaw] = "varchar"
            COLUMNS[fieldNameSortingFactorRaw] = "integer"
        }
    }
}
