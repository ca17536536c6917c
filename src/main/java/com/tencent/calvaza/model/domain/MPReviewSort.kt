/*
 * Maps rows of the MPReviewSort table, an id plus a reviewId, to objects whose setters mark each
 * assigned field so convertTo writes only those. id here is an autoincrement column, so a row
 * inserted without an assigned id gets its key from SQLite. convertFrom first tries the
 * per-database cache and caches the object after a full-column read. The companion object holds
 * the column map, which also carries a unique constraint on reviewId.
 */
package com.tencent.calvaza.model.domain

import android.content.ContentValues
import android.database.Cursor
import com.tencent.moai.database.sqlite.AbstractCursor
import com.tencent.moai.database.sqlite.SQLiteDatabase
import moai.storage.Cache
import moai.storage.Domain

open class MPReviewSort internal constructor(): Domain() {
    /**
     * Starts at 0 with no mask; convertTo leaves it out until assigned, which lets SQLite pick the
     * key on insert.
     */
    var id : Int = 0
        set(value) {
            setMask(fieldMaskId)
            field = value
        }

    var reviewId : String? = null
        set(value) {
            setMask(fieldMaskReviewId)
            field = value
        }

    
    /**
     * Copies only fields assigned on the source; any other type throws.
     */
    override fun <T : Domain> cloneFrom(source: T) {
        if(source is MPReviewSort) {
            val mpreviewsort = source as MPReviewSort
            if(mpreviewsort.hasMask(fieldMaskId)){
                id = mpreviewsort.id
            }
            if(mpreviewsort.hasMask(fieldMaskReviewId)){
                reviewId = mpreviewsort.reviewId
            }
        } else {
            throw RuntimeException("cloneFrom different type "+source.javaClass)
        }
    }

    
    fun completeString(): String {
        val sb = StringBuilder()
        sb.append("Id=" + id + " ")
        sb.append("ReviewId=" + reviewId + " ")
        return sb.toString()
    }

    
    /**
     * Returns early on a null column list or a cursor that is not an AbstractCursor, and stops
     * after a cache hit; otherwise columns are matched by the hash of their name.
     */
    override fun convertFrom(c: Cursor) {
        val columnNames = c.getColumnNames() ?: return
        if (c !is AbstractCursor) return

        val cursor = c as AbstractCursor
        if (Cache.from(cursor.getDatabase()).getCache(MPReviewSort::class.java).clone(c, this, null)) {
            return
        }

        val length = columnNames.size
        for (i in 0..length - 1) {
            // columns are matched by the hash code of their name
            val hashCode = columnNames[i].hashCode()
            
            when (hashCode) {
                // id always gets its mask, through both setMask and the setter, even when the
                // value is unchanged; reviewId below is marked only when it differs from the
                // current value.
                fieldHashCodeId -> {
                    setMask(fieldMaskId)
                    id = c.getInt(i)
                }
                fieldHashCodeReviewId -> {
                    val `value` = c.getString(i)
                    if (!(value == reviewId)) {
                        setMask(fieldMaskReviewId)
                        reviewId = value
                    }
                }
                
            }
        }
        // Caching requires the cursor's column count to equal the number of COLUMNS entries, which
        // counts the constraint entry as well as the two columns.
        if (COLUMNS.size == columnNames.size) {
            Cache.from(cursor.getDatabase()).getCache(MPReviewSort::class.java).put(getPrimaryKeyValue(), this)
        }
    }

    
    /**
     * With id unassigned only reviewId is written, so an insert gets its key from the
     * autoincrement column.
     */
    override fun convertTo(): ContentValues {
        val contentValues = ContentValues()
        if (hasMask(fieldMaskId)) {
            contentValues.put("id", id)
        }
        if (hasMask(fieldMaskReviewId)) {
            contentValues.put("reviewId", reviewId)
        }
        return contentValues
    }

    override fun getPrimaryKeyName() : String {
        return primaryKey
    }

    override fun getPrimaryKeyValue() : Int {
        return id
    }

    @Throws(CloneNotSupportedException::class)
    public override fun clone(): MPReviewSort {
        return super.clone() as MPReviewSort
    }

    protected override fun getTableName() : String  {
        return "MPReviewSort"
    }

    
    override fun onDelete(db: SQLiteDatabase) {
        
    }

    
    override fun onUpdate(db: SQLiteDatabase) {
        updateRelation(db)
    }

    
    override fun onReplace(db: SQLiteDatabase){
        updateRelation(db)
    }

    private fun updateRelation(db: SQLiteDatabase){
    }

    companion object {
        
        const val fieldNameId = "MPReviewSort.id"
        const val fieldNameReviewId = "MPReviewSort.reviewId"
        
        private const val primaryKey = "id"
        private const val fieldCount = 2
        const val tableName = "MPReviewSort"

        /**
         * Mask identifiers for setMask and hasMask, one per column.
         */
        private const val fieldMaskId = 1
        private const val fieldMaskReviewId = 2

        const val fieldNameIdRaw = "id"
        /**
         * Compared in convertFrom with String.hashCode() of cursor column names.
         */
        private val fieldHashCodeId: Int = -1843559423
        const val fieldNameReviewIdRaw = "reviewId"
        private val fieldHashCodeReviewId: Int = 1593097465


        /**
         * Column name to SQL definition, filled by init and passed to Domain.createTable and
         * Domain.upgradeTable.
         */
        private val COLUMNS: LinkedHashMap<String, String> = LinkedHashMap()

        @JvmStatic
        fun getAllQueryFields() : String {
            return Domain.generatePrefixedFields(
                tableName,
                arrayOf<String>(
                    fieldNameIdRaw,
                    fieldNameReviewIdRaw
                    )
            )
        }

        /**
         * Appends id when the caller leaves it out; e.g. getQueryFields("reviewId") is built from
         * reviewId, id.
         */
        fun getQueryFields(vararg fields: String) : String {
            return if (fields.contains(fieldNameIdRaw)) {
                Domain.generatePrefixedFields(tableName, fields)
            } else {
                val expandedFields = Array(fields.size + 1) { "" }
                System.arraycopy(fields, 0, expandedFields, 0, fields.size)
                expandedFields[fields.size] = fieldNameIdRaw
                Domain.generatePrefixedFields(tableName, expandedFields)
            }
        }

        fun upgradeTable(db: SQLiteDatabase): LinkedHashMap<String, String> {
            val changed = Domain.upgradeTable(db,tableName,COLUMNS)
            this.migrateData(db, changed)
            return changed
        }

        fun createTable(db: SQLiteDatabase) {
            Domain.createTable(db,tableName,COLUMNS)
        }

        fun dropTable(db: SQLiteDatabase) {
            Domain.dropTable(db,tableName)
        }

        fun delete(db: SQLiteDatabase,whereCause: String, arguments: Array<String>) {
            db.delete(tableName, whereCause, arguments)
        }

        private fun migrateData(db: SQLiteDatabase, changed: LinkedHashMap<String, String>) {
        }

        fun createIndex(db: SQLiteDatabase) {
        }

        init {
            // With autoincrement, SQLite assigns ids that are not reused after rows are deleted.
            COLUMNS.put("id", "integer primary key autoincrement")
            // The entry after this one adds a table constraint: with on conflict ignore, an insert
            // whose reviewId already exists is skipped without an error, so each reviewId is
            // stored at most once; reviewid matches reviewId because SQLite column names are
            // case-insensitive.
            COLUMNS.put("reviewId", "varchar")
            // table constraint entry rather than a real column
            COLUMNS.put(" ", "unique(reviewid) on conflict ignore")
        }

        
    }

    

    
}
