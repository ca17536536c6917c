/*
 * Maps one row of the ListBookInfo table to an object and back, tracking which fields have been
 * assigned through per-field masks. Each setter records its mask, convertFrom fills fields from a
 * cursor or from a per-database cache, and convertTo writes only masked fields into ContentValues.
 * The id primary key is derived from listId and storeBookId through Domain.hashId, so both must be
 * assigned before the key is read or generated. Changing either of them clears the id mask so the
 * key is recomputed on its next read. The companion holds the table name, column names and types,
 * and the table, index and query helpers.
 */
package com.tencent.calvaza.model.domain

import android.content.ContentValues
import android.database.Cursor
import com.tencent.moai.database.sqlite.AbstractCursor
import com.tencent.moai.database.sqlite.SQLiteDatabase
import moai.storage.Cache
import moai.storage.Domain

@Suppress("unused")
public class ListBookInfo : Domain() {
    var id: Int = 0
        get() {
            // When no id was assigned, or it was invalidated, the getter derives it from listId
            // and storeBookId and marks it set. It throws if either source field was never
            // assigned, and the !! throws if storeBookId holds null.
            if (!hasMask(fieldMaskId)) {
                validPrimaryKeyOrThrow()
                setMask(fieldMaskId)
                // Example: after listId = 3 and storeBookId = "b1", the first read returns
                // Domain.hashId(3, "b1"), and later reads return the stored value until either key
                // field changes.
                field = ListBookInfo.generateId(listId, storeBookId!!)
            }
            return field
        }
        set(id) {
            setMask(fieldMaskId)
            field = id
        }

    var listId: Int = 0
        set(listId) {
            setMask(fieldMaskListId)
            // Clearing the id mask makes the next id read recompute the key from the new listId,
            // even if id had been set explicitly before.
            clearMask(fieldMaskId)
            field = listId
        }

    var bookId: String? = null
        set(bookId) {
            setMask(fieldMaskBookId)
            field = bookId
        }

    var storeBookId: String? = null
        set(storeBookId) {
            setMask(fieldMaskStoreBookId)
            // As with listId, a new storeBookId invalidates any id that was stored or assigned.
            clearMask(fieldMaskId)
            field = storeBookId
        }

    var type: Int = 0
        set(type) {
            setMask(fieldMaskType)
            field = type
        }

    var searchIdx: Int = 0
        set(searchIdx) {
            setMask(fieldMaskSearchIdx)
            field = searchIdx
        }

    var riseCount: Int = 0
        set(riseCount) {
            setMask(fieldMaskRiseCount)
            field = riseCount
        }

    var hints: String? = null
        set(hints) {
            setMask(fieldMaskHints)
            field = hints
        }

    override fun getPrimaryKeyName(): String {
        return ListBookInfo.primaryKey
    }

    @Throws(CloneNotSupportedException::class)
    override fun clone(): ListBookInfo {
        return super.clone() as ListBookInfo
    }

    private fun generateId(): Int {
        return ListBookInfo.generateId(listId, storeBookId!!)
    }

    override fun generatePrimaryKeyOrThrow() {
        // Fails early when listId or storeBookId was never assigned, before the !! inside
        // generateId can run.
        validPrimaryKeyOrThrow()
        val generateId = generateId()
        val id = this.id
        // Reading this.id above already set the mask when it was absent, so this only throws when
        // an id was assigned by hand that differs from the derived one. Example: id = 5 set
        // explicitly while hashId(listId, storeBookId) gives another value.
        if (hasMask(fieldMaskId) && generateId != id) {
            throw RuntimeException(String.format("id=%d is not match to generateId(listId, storeBookId)=%d", id, generateId))
        }
        this.id = generateId
    }

    override fun getPrimaryKeyValue(): Int {
        return id
    }

    private fun validPrimaryKeyOrThrow() {
        if (!hasMask(fieldMaskListId) || !hasMask(fieldMaskStoreBookId)) {
            throw RuntimeException("listId, storeBookId is/are required to generate primaryKey before saving")
        }
    }

    override fun getTableName(): String {
        return ListBookInfo.tableName
    }

    override fun <T : Domain> cloneFrom(source: T) {
        if (source !is ListBookInfo) {
            throw RuntimeException("cloneFrom different type " + source.javaClass)
        }
        val from = source as ListBookInfo

        // Only fields marked on the source are copied, and they go through the setters so this
        // object's masks are set too. Because listId and storeBookId are copied after id, their
        // setters clear the id mask again, and id is recomputed on its next read.
        if (from.hasMask(ListBookInfo.fieldMaskId)) {
            this.id = from.id
        }

        if (from.hasMask(ListBookInfo.fieldMaskListId)) {
            this.listId = from.listId
        }

        if (from.hasMask(ListBookInfo.fieldMaskBookId)) {
            this.bookId = from.bookId
        }

        if (from.hasMask(ListBookInfo.fieldMaskStoreBookId)) {
            this.storeBookId = from.storeBookId
        }

        if (from.hasMask(ListBookInfo.fieldMaskType)) {
            this.type = from.type
        }

        if (from.hasMask(ListBookInfo.fieldMaskSearchIdx)) {
            this.searchIdx = from.searchIdx
        }

        if (from.hasMask(ListBookInfo.fieldMaskRiseCount)) {
            this.riseCount = from.riseCount
        }

        if (from.hasMask(ListBookInfo.fieldMaskHints)) {
            this.hints = from.hints
        }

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

    fun completeString(): String {
        return buildString {
            // Reading id here goes through its getter, so on an object without listId or
            // storeBookId this throws. Otherwise it may set the id mask as a side effect.
            append("Id=").append(this@ListBookInfo.id).append(" ")
            append("ListId=").append(this@ListBookInfo.listId).append(" ")
            append("BookId=").append(this@ListBookInfo.bookId).append(" ")
            append("StoreBookId=").append(this@ListBookInfo.storeBookId).append(" ")
            append("Type=").append(this@ListBookInfo.type).append(" ")
            append("SearchIdx=").append(this@ListBookInfo.searchIdx).append(" ")
            append("RiseCount=").append(this@ListBookInfo.riseCount).append(" ")
            append("Hints=").append(this@ListBookInfo.hints).append(" ")
        }
    }

    override fun toString(): String {
        return buildString {
            // Only the two key fields are shown, so toString never runs the id getter and its
            // checks.
            append("listId=").append(this@ListBookInfo.listId).append(", ")
            append("storeBookId=").append(this@ListBookInfo.storeBookId)
        }
    }

    override fun convertFrom(c: Cursor) {
        val columns = c.columnNames
        // Only an AbstractCursor exposes the database needed for the cache lookup, so any other
        // cursor, or one with no column names, leaves this object unchanged.
        if (columns == null || c !is AbstractCursor) {
            return
        }

        val cache = Cache.from(c.database).getCache(ListBookInfo::class.java)
        // When the cache call returns true, the fields are taken as filled and no column is read.
        if (cache.clone(c, this, null)) {
            return
        }

        val count = columns.size
        var column: String
        for (i in 0..count - 1) {
            column = columns[i]
            // Columns are matched by comparing the column name's hashCode with the stored
            // constants, so a column whose hash matches none of them is ignored.
            val columnHash = column.hashCode()
            if (columnHash == ListBookInfo.fieldHashCodeId) {
                this.id = c.getInt(i)
                setMask(ListBookInfo.fieldMaskId)
            } else if (columnHash == ListBookInfo.fieldHashCodeListId) {
                // listId and storeBookId go through setters that clear the id mask, so an id
                // column read before them is marked unset again and is recomputed on the next
                // read.
                this.listId = c.getInt(i)
                setMask(ListBookInfo.fieldMaskListId)
            } else if (columnHash == ListBookInfo.fieldHashCodeBookId) {
                var readValue: String? = c.getString(i)
                // For bookId, type, searchIdx, riseCount and hints, the field and mask are touched
                // only when the read value differs from the current one. A value equal to the
                // default therefore leaves its mask unset, and convertTo omits it.
                if (this.bookId != readValue) {
                    this.bookId = readValue
                    setMask(ListBookInfo.fieldMaskBookId)
                }
            } else if (columnHash == ListBookInfo.fieldHashCodeStoreBookId) {
                this.storeBookId = c.getString(i)
                setMask(ListBookInfo.fieldMaskStoreBookId)
            } else if (columnHash == ListBookInfo.fieldHashCodeType) {
                var readValue: Int = c.getInt(i)
                if (this.type != readValue) {
                    this.type = readValue
                    setMask(ListBookInfo.fieldMaskType)
                }
            } else if (columnHash == ListBookInfo.fieldHashCodeSearchIdx) {
                var readValue: Int = c.getInt(i)
                if (this.searchIdx != readValue) {
                    this.searchIdx = readValue
                    setMask(ListBookInfo.fieldMaskSearchIdx)
                }
            } else if (columnHash == ListBookInfo.fieldHashCodeRiseCount) {
                var readValue: Int = c.getInt(i)
                if (this.riseCount != readValue) {
                    this.riseCount = readValue
                    setMask(ListBookInfo.fieldMaskRiseCount)
                }
            } else if (columnHash == ListBookInfo.fieldHashCodeHints) {
                var readValue: String? = c.getString(i)
                if (this.hints != readValue) {
                    this.hints = readValue
                    setMask(ListBookInfo.fieldMaskHints)
                }
            }

        }

        // Only a cursor with as many columns as COLUMNS defines (8) is cached, keyed by
        // getPrimaryKeyValue(). That call derives id when its mask was cleared during the loop.
        if (ListBookInfo.COLUMNS.size == count) {
            cache.put(getPrimaryKeyValue(), this)
        }
    }

    override fun convertTo(): ContentValues {
        val values = ContentValues()
        // Only fields with their mask set are written, so columns of unassigned fields are absent
        // from the returned values.
        if (hasMask(ListBookInfo.fieldMaskId)) {
            values.put(ListBookInfo.fieldNameIdRaw, this.id)
        }
        if (hasMask(ListBookInfo.fieldMaskListId)) {
            values.put(ListBookInfo.fieldNameListIdRaw, this.listId)
        }
        if (hasMask(ListBookInfo.fieldMaskBookId)) {
            values.put(ListBookInfo.fieldNameBookIdRaw, this.bookId)
        }
        if (hasMask(ListBookInfo.fieldMaskStoreBookId)) {
            values.put(ListBookInfo.fieldNameStoreBookIdRaw, this.storeBookId)
        }
        if (hasMask(ListBookInfo.fieldMaskType)) {
            values.put(ListBookInfo.fieldNameTypeRaw, this.type)
        }
        if (hasMask(ListBookInfo.fieldMaskSearchIdx)) {
            values.put(ListBookInfo.fieldNameSearchIdxRaw, this.searchIdx)
        }
        if (hasMask(ListBookInfo.fieldMaskRiseCount)) {
            values.put(ListBookInfo.fieldNameRiseCountRaw, this.riseCount)
        }
        if (hasMask(ListBookInfo.fieldMaskHints)) {
            values.put(ListBookInfo.fieldNameHintsRaw, this.hints)
        }

        return values
    }

    companion object {
        const val tableName = "ListBookInfo"

        private const val primaryKey = "id"

        const val fieldNameId = "ListBookInfo.id"
        const val fieldNameIdRaw = "id"

        const val fieldNameListId = "ListBookInfo.listId"
        const val fieldNameListIdRaw = "listId"

        const val fieldNameBookId = "ListBookInfo.bookId"
        const val fieldNameBookIdRaw = "bookId"

        const val fieldNameStoreBookId = "ListBookInfo.storeBookId"
        const val fieldNameStoreBookIdRaw = "storeBookId"

        const val fieldNameType = "ListBookInfo.type"
        const val fieldNameTypeRaw = "type"

        const val fieldNameSearchIdx = "ListBookInfo.searchIdx"
        const val fieldNameSearchIdxRaw = "searchIdx"

        const val fieldNameRiseCount = "ListBookInfo.riseCount"
        const val fieldNameRiseCountRaw = "riseCount"

        const val fieldNameHints = "ListBookInfo.hints"
        const val fieldNameHintsRaw = "hints"

        /**
         * Key derivation shared by the id getter and generatePrimaryKeyOrThrow. Any change here
         * changes the id of every row built afterwards.
         */
        fun generateId(listId: Int, storeBookId: String): Int {
            return Domain.hashId(listId, storeBookId)
        }

        fun createTable(db: SQLiteDatabase) {
            Domain.createTable(db, ListBookInfo.tableName, ListBookInfo.COLUMNS)
        }

        fun createIndex(db: SQLiteDatabase) {
            // Builds: create index if not exists ListBookInfo_listIdIndex on ListBookInfo(listId).
            db.execSQL("create index if not exists " + ListBookInfo.tableName + "_listIdIndex on " + ListBookInfo.tableName + "(" + ListBookInfo.fieldNameListIdRaw + ")")
        }

        fun dropTable(db: SQLiteDatabase) {
            Domain.dropTable(db, ListBookInfo.tableName)
        }

        fun upgradeTable(db: SQLiteDatabase): LinkedHashMap<String, String> {
            // Returns the column map reported by Domain.upgradeTable, after passing it to
            // migrateData.
            val oldColumns = Domain.upgradeTable(db, ListBookInfo.tableName, ListBookInfo.COLUMNS)
            migrateData(db, oldColumns)
            return oldColumns
        }

        private fun migrateData(db: SQLiteDatabase, oldColumns: Map<String, String>) {

        }

        fun getQueryFields(vararg fields: String): String {
            val queryFields: String
            // When the id column is missing it is appended, so every query built this way selects
            // the key. For example, ("listId", "type") becomes ("listId", "type", "id") before
            // prefixing. Matching uses raw names, so a passed "ListBookInfo.id" does not count and
            // "id" is still appended.
            if (arrayOf(*fields).contains(ListBookInfo.fieldNameIdRaw)) {
                queryFields = Domain.generatePrefixedFields(ListBookInfo.tableName, fields)
            } else {
                val modifyFields = arrayOfNulls<String>(fields.size + 1)
                System.arraycopy(fields, 0, modifyFields, 0, fields.size)
                modifyFields[modifyFields.size - 1] = ListBookInfo.primaryKey
                queryFields = Domain.generatePrefixedFields(ListBookInfo.tableName, modifyFields)
            }
            return queryFields
        }

        @JvmStatic
        val allQueryFields: String
            get() {
                // Lists every column in the same order as COLUMNS.
                return Domain.generatePrefixedFields(ListBookInfo.tableName, arrayOf(
                        ListBookInfo.fieldNameIdRaw,
                        ListBookInfo.fieldNameListIdRaw,
                        ListBookInfo.fieldNameBookIdRaw,
                        ListBookInfo.fieldNameStoreBookIdRaw,
                        ListBookInfo.fieldNameTypeRaw,
                        ListBookInfo.fieldNameSearchIdxRaw,
                        ListBookInfo.fieldNameRiseCountRaw,
                        ListBookInfo.fieldNameHintsRaw
                ))
            }

        fun delete(db: SQLiteDatabase, whereCause: String, arguments: Array<String>) {
            db.delete(ListBookInfo.tableName, whereCause, arguments)
        }

        /**
         * The insertion order of this LinkedHashMap sets the column order passed to createTable
         * and upgradeTable. Its size is the full-row count checked in convertFrom.
         */
        private val COLUMNS = LinkedHashMap<String, String>()

        init {
            COLUMNS.put(ListBookInfo.fieldNameIdRaw, "integer primary key")
            COLUMNS.put(ListBookInfo.fieldNameListIdRaw, "integer")
            COLUMNS.put(ListBookInfo.fieldNameBookIdRaw, "varchar")
            COLUMNS.put(ListBookInfo.fieldNameStoreBookIdRaw, "varchar")
            COLUMNS.put(ListBookInfo.fieldNameTypeRaw, "integer")
            COLUMNS.put(ListBookInfo.fieldNameSearchIdxRaw, "integer")
            COLUMNS.put(ListBookInfo.fieldNameRiseCountRaw, "integer")
            COLUMNS.put(ListBookInfo.fieldNameHintsRaw, "varchar")
        }

        /**
         * Each field has its own mask number, passed to setMask, clearMask and hasMask.
         */
        private const val fieldMaskId = 1
        private const val fieldMaskListId = 2
        private const val fieldMaskBookId = 3
        private const val fieldMaskStoreBookId = 4
        private const val fieldMaskType = 5
        private const val fieldMaskSearchIdx = 6
        private const val fieldMaskRiseCount = 7
        private const val fieldMaskHints = 8

        private const val fieldCount = 8

        // hash code value
        private val fieldHashCodeId = -851747963
        private val fieldHashCodeListId = -956099645
        private val fieldHashCodeBookId = -1236977842
        private val fieldHashCodeStoreBookId = -507482373
        private val fieldHashCodeType = 1809312548
        private val fieldHashCodeSearchIdx = -213221813
        private val fieldHashCodeRiseCount = -1630744036
        private val fieldHashCodeHints = 242553890
    }
}
