/*
 * Keeps extra lecture data for a store book: a LectureInfo object stored as JSON in the
 * BookLectureExtra table, keyed by an integer id hashed from storeBookId. Each setter records a
 * mask bit, and cloneFrom, convertTo and the id logic read those bits to tell which fields are
 * set. convertFrom fills the object from a cursor; it first tries the per-database Cache and
 * stores complete rows back into it. The companion object holds the column names, the schema map
 * and helpers for table setup and query field lists.
 */
package com.tencent.calvaza.model.domain

import android.content.ContentValues
import android.database.Cursor

import com.alibaba.fastjson.JSON
import com.tencent.moai.database.sqlite.AbstractCursor
import com.tencent.moai.database.sqlite.SQLiteDatabase
import com.tencent.calvaza.model.customize.LectureInfo

import java.util.LinkedHashMap

import kotlin.jvm.JvmStatic

import moai.storage.Cache
import moai.storage.Domain

/**
 * @Description  存储额外的书籍信息
 */
open class BookLectureExtra : Domain() {

    override fun <T : Domain> cloneFrom(source: T) {
        // Only fields whose mask is set on the source are copied. The storeBookId setter clears
        // the id mask, so when storeBookId is copied as well, the copied id's mask is dropped and
        // getId() rebuilds the id from storeBookId.
        if (source !is BookLectureExtra) {
            throw RuntimeException("cloneFrom different type " + source.javaClass)
        }
        if (source.hasMask(fieldMaskId)) {
            setId(source.getId())
        }
        if (source.hasMask(fieldMaskStoreBookId)) {
            storeBookId = source.storeBookId
        }
        if (source.hasMask(fieldMaskLectureInfo)) {
            lectureInfo = source.lectureInfo
        }
    }

    var lectureInfo: LectureInfo? = null
        set(value) {
            setMask(fieldMaskLectureInfo)
            field = value
        }

    fun completeString(): String{
        return "Id=" + getId() +
                " StoreBookId=" + storeBookId +
                " LectureInfo=" + lectureInfo + " "
    }

    override fun convertFrom(cursor: Cursor) {
        val proNames: Array<String>? = cursor.getColumnNames()
        if (proNames == null || !(cursor is AbstractCursor)) {
            return
        }

        // When the cache's clone call returns true, the object is taken as filled and the column
        // loop is skipped.
        if (Cache.from(cursor.getDatabase()).getCache(BookLectureExtra::class.java).clone(
                cursor, this, null)) {
            return
        }

        val count: Int = proNames.size
        var index: Int
        var proNameHashCode:Int
        var jsonData: LectureInfo?
        for (i in 0..count - 1) {
            index = i
            val proName: String = proNames[i]
            // Each column is matched by the hash of its name against the fieldHashCode constants.
            // Setting storeBookId from a column clears the id mask, so getId() later recomputes
            // the id from that value.
            proNameHashCode = proName.hashCode()
            if (proNameHashCode == fieldHashCodeId) {
                setId(cursor.getInt(index))
            } else if (proNameHashCode == fieldHashCodeStoreBookId) {
                storeBookId = cursor.getString(index)
            } else if (proNameHashCode == fieldHashCodeLectureInfo) {
                jsonData = JSON.parseObject(
                    cursor.getString(index), LectureInfo::class.java)
                if (lectureInfo != jsonData) {
                    lectureInfo = jsonData
                    setMask(fieldMaskLectureInfo)
                }
            }
        }

        val size: Int = COLUMNS.size
        // Only a cursor carrying every schema column is cached. A row read with 3 columns is
        // stored under its id, while a 2-column projection is not.
        if (size == proNames.size) {
            Cache.from(cursor.getDatabase()).getCache(BookLectureExtra::class.java).put(
                    getPrimaryKeyValue(), this)
        }
    }

    override fun convertTo(): ContentValues {
        var cv: ContentValues = ContentValues()
        // Fields that were never set are left out, so the ContentValues holds only what this
        // object touched. lectureInfo is written as its JSON text.
        if (hasMask(fieldMaskId)) {
            cv.put(fieldNameIdRaw, getId())
        }
        if (hasMask(fieldMaskStoreBookId)) {
            cv.put(fieldNameStoreBookIdRaw, storeBookId)
        }
        if (hasMask(fieldMaskLectureInfo)) {
            cv.put(fieldNameLectureInfoRaw, toJSONString(lectureInfo))
        }
        return cv
    }

    override fun generatePrimaryKeyOrThrow() {
        validPrimaryKeyOrThrow()
        val generatedId = generateId()
        val currentId = getId()
        // An explicitly set id must equal the hash of storeBookId. For example, if storeBookId is
        // set and then setId(7) is called, saving throws unless the hash is 7.
        if (hasMask(fieldMaskId) && generatedId != currentId) {
            throw RuntimeException(String.format("id=%d is not match to generateId(storeBookId)=%d", currentId, generatedId))
        }
        setId(generatedId)
    }

    override fun getPrimaryKeyName(): String {
        return primaryKey
    }

    /**
     * getId() may generate the id here, so this throws when storeBookId was never set.
     */
    override fun getPrimaryKeyValue(): Int {
        return getId()
    }

    override fun getTableName(): String {
        return tableName
    }

    override fun onDelete(db: SQLiteDatabase) {

    }

    override fun onUpdate(db: SQLiteDatabase) {
        updateRelation(db)
    }

    override fun onReplace(db: SQLiteDatabase) {
        updateRelation(db)
    }

    private fun updateRelation(db: SQLiteDatabase) {

    }

    override fun toString(): String{
        return "storeBookId=" + storeBookId
    }

    @Throws(CloneNotSupportedException::class)
    override fun clone(): BookLectureExtra {
        return super.clone() as BookLectureExtra
    }

    private fun validPrimaryKeyOrThrow() {
        if (!hasMask(fieldMaskStoreBookId)) {
            throw RuntimeException("storeBookId is/are required to generate primaryKey before saving")
        }
    }

    private var id: Int = 0

    // The id is derived from storeBookId when it has not been set explicitly
    fun getId(): Int {
        // Without an id set, the storeBookId mask is required or validPrimaryKeyOrThrow throws.
        // The generated value is then kept and masked as if it had been set.
        if (!hasMask(fieldMaskId)) {
            validPrimaryKeyOrThrow()
            setId(generateId())
        }
        return id
    }

    fun setId(value: Int) {
        setMask(fieldMaskId)
        id = value
    }

    var storeBookId: String? = null
        set(value) {
            setMask(fieldMaskStoreBookId)
            // Changing the key invalidates any id already set, so the next getId() hashes the new
            // storeBookId.
            clearMask(fieldMaskId)
            field = value
        }

    private fun generateId(): Int {
        // A storeBookId explicitly set to null passes the mask check but fails here with a
        // NullPointerException.
        return generateId(storeBookId!!)
    }

    companion object {

        //constant variable
        const val tableName = "BookLectureExtra"
        const val fieldNameId = "BookLectureExtra.id"
        const val fieldNameIdRaw = "id"
        const val fieldNameStoreBookId = "BookLectureExtra.storeBookId"
        const val fieldNameStoreBookIdRaw = "storeBookId"
        const val fieldNameLectureInfo = "BookLectureExtra.lectureInfo"
        const val fieldNameLectureInfoRaw = "lectureInfo"
        //end constant variable

        private val COLUMNS: LinkedHashMap<String, String>
        private const val primaryKey = "id"

        private const val fieldCount: Int = 3
        private const val fieldMaskId: Int = 0x1
        private const val fieldMaskStoreBookId: Int = 0x2
        private const val fieldMaskLectureInfo: Int = 0x3

        /**
         * Compared with String.hashCode() of each cursor column name in convertFrom to choose
         * which field to fill.
         */
        private const val fieldHashCodeId: Int = -237458177
        private const val fieldHashCodeStoreBookId: Int  = 1166943937
        private const val fieldHashCodeLectureInfo: Int  = 1597700072

        init {
            COLUMNS= LinkedHashMap()
            //constant variable
            COLUMNS[fieldNameIdRaw] = "integer primary key"
            COLUMNS[fieldNameStoreBookIdRaw] = "varchar"
            COLUMNS[fieldNameLectureInfoRaw] = "json"

        }

        fun createTable(db: SQLiteDatabase) {
            Domain.createTable(db, tableName, COLUMNS)
        }

        fun createIndex(db: SQLiteDatabase) {

        }

        fun delete(db: SQLiteDatabase, whereCause: String, arguments: Array<String>) {
            db.delete(tableName, whereCause, arguments)
        }

        fun dropTable(db: SQLiteDatabase) {
            Domain.dropTable(db, tableName)
        }

        fun upgradeTable(db: SQLiteDatabase): LinkedHashMap<String, String> {
            // Domain.upgradeTable reports the changed columns, which are passed to migrateData
            // before being returned to the caller.
            val changedFields: LinkedHashMap<String, String> = Domain.upgradeTable(db, tableName, COLUMNS)
            migrateData(db, changedFields)
            return changedFields
        }

        private fun migrateData(db: SQLiteDatabase, changedColumns: LinkedHashMap<String, String>) {

        }

        fun generateId(storeBookId: String): Int {
            return Domain.hashId(storeBookId)
        }

        @JvmStatic
        fun getAllQueryFields(): String {
            return Domain.generatePrefixedFields(tableName, arrayOf(fieldNameIdRaw,fieldNameStoreBookIdRaw,fieldNameLectureInfoRaw))
        }
        /** Property form of getAllQueryFields(), as the Kotlin callers read it. */
        val allQueryFields: String
            /**
             * The JvmName keeps this getter from clashing on the JVM with getAllQueryFields(),
             * which would otherwise have the same name.
             */
            @JvmName("allQueryFieldsString") get() = getAllQueryFields()

        fun getQueryFields(vararg fields: String): String {
            // The id column is appended when absent, so getQueryFields("storeBookId") prefixes
            // ["storeBookId", "id"] and every projection keeps the primary key.
            return if(fields.contains(fieldNameIdRaw)) {
                Domain.generatePrefixedFields(tableName, fields)
            }else {
                val addIdColumns = arrayOf(*fields,fieldNameIdRaw)
                Domain.generatePrefixedFields(tableName, addIdColumns)
            }
        }
    }

}
