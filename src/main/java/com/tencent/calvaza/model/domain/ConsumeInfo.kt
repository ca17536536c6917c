/*
 * Stores content strings in the ConsumeInfo table under an integer primary key made by hashing
 * content. Setters record field masks, which convertTo and cloneFrom use to carry only assigned or
 * loaded fields. Assigning content clears the id mask, so the id getter rehashes content on its
 * next read and throws when content was never set. convertFrom reads cursor columns, trying the
 * per-database Cache first and caching the object after a full two-column read. Companion
 * functions manage the table and build prefixed query field lists.
 */
package com.tencent.calvaza.model.domain

import android.content.ContentValues
import android.database.Cursor

import com.tencent.moai.database.sqlite.AbstractCursor
import com.tencent.moai.database.sqlite.SQLiteDatabase

import java.util.LinkedHashMap

import kotlin.jvm.JvmStatic

import moai.storage.Cache
import moai.storage.Domain

/**
 * 以content的哈希为主键保存的内容记录
 */
open class ConsumeInfo : Domain() {
    /**
     * id由content经hashId生成
     */
    var id: Int = 0
        get() {
            // Without an id mask the getter hashes content, then stores and masks the result, so
            // the key is computed once until content changes.
            if (!hasMask(fieldMaskId)) {
                validPrimaryKeyOrThrow()
                val generated = generateId()
                setMask(fieldMaskId)
                field = generated
            }
            return field
        }
        set(value) {
            setMask(fieldMaskId)
            field = value
        }

    var content: String? = null
        set(value) {
            setMask(fieldMaskContent)
            // Clearing the id mask forces the next id read to rehash the new content.
            clearMask(fieldMaskId)
            field = value
        }

    private fun generateId(): Int {
        // Delegates to the companion generateId. The !! throws if content was set to null.
        return generateId(content!!)
    }

    override fun generatePrimaryKeyOrThrow() {
        validPrimaryKeyOrThrow()
        val generateId = generateId()
        // This read runs the getter, which generates and masks the key if needed. So the check
        // below only fails when id was set explicitly to a value other than generateId(content).
        val id = id
        if (hasMask(fieldMaskId) && generateId != id) {
            throw RuntimeException(String.format("id=%d is not match to generateId(content)=%d", id, generateId))
        }
        this.id = generateId
    }

    private fun validPrimaryKeyOrThrow() {
        if (!hasMask(fieldMaskContent)) {
            throw RuntimeException("content is/are required to generate primaryKey before saving")
        }
    }

    override fun getPrimaryKeyValue(): Int {
        return id
    }

    override fun <T : Domain> cloneFrom(source: T) {
        if (source !is ConsumeInfo) {
            throw RuntimeException("cloneFrom different type " + source::class.java)
        }
        val other = source
        // Masked fields are copied in this order. The content assignment clears the id mask again,
        // so the next read overwrites the copied id with a rehash of content.
        if (other.hasMask(fieldMaskId)) {
            id = other.id
        }
        if (other.hasMask(fieldMaskContent)) {
            content = other.content
        }
    }

    override fun onReplace(db: SQLiteDatabase) {
        this.updateRelation(db)
    }

    override fun onUpdate(db: SQLiteDatabase) {
        this.updateRelation(db)
    }

    override fun onDelete(db: SQLiteDatabase) {

    }

    @Throws(CloneNotSupportedException::class)
    public override fun clone(): ConsumeInfo {
        return super.clone() as ConsumeInfo
    }

    override fun getPrimaryKeyName(): String {
        return primaryKey
    }

    override fun getTableName(): String {
        return tableName
    }

    /**
     * 刷新与之相关的对象
     * @param db
     */
    private fun updateRelation(db: SQLiteDatabase?) {

    }

    override fun convertFrom(c: Cursor) {
        val columnNames = c.columnNames
        if (columnNames != null && c is AbstractCursor) {
            // A true result means the cache already filled this object, so the cursor is not
            // parsed.
            if (Cache.from(c.database).getCache(ConsumeInfo::class.java).clone(c, this, null)) {
                return
            }
            val columnCount = columnNames.size
            for (i in 0 until columnCount) {
                when {
                    // Columns are identified by the hashCode of their name. A content column after
                    // id clears the id mask through the setter.
                    fieldHashCodeId == columnNames[i].hashCode() -> {
                        //id
                        id = c.getInt(i)
                        setMask(fieldMaskId)
                    }
                    fieldHashCodeContent == columnNames[i].hashCode() -> {
                        //content
                        content = c.getString(i)
                        setMask(fieldMaskContent)
                    }
                }
            }//end for

            // Caching happens only when the cursor has both table columns. A partial query is
            // parsed but not cached.
            if (columns.size == columnNames.size) {
                val cache: Cache = Cache.from(c.database)
                cache.getCache(ConsumeInfo::class.java).put(primaryKeyValue, this)
            }
        }
    }

    override fun convertTo(): ContentValues {
        val vs = ContentValues()
        // Only masked fields are written. An object with just content set yields content alone,
        // unless the key was generated or id was read first.
        if (hasMask(fieldMaskId)) {
            //id
            vs.put("id", id)
        }
        if (hasMask(fieldMaskContent)) {
            //content
            vs.put("content", content)
        }
        return vs
    }

    fun completeString(): String {
        return "" + "Id=" + id + " Content=" + content + " "
    }

    override fun toString(): String {
        return "content=" + content
    }

    companion object {
        const val tableName = "ConsumeInfo"
        /**
         * id
         */
        const val fieldNameId = tableName + "." + "id"
        const val fieldNameIdRaw = "id"

        /**
         * content
         */
        const val fieldNameContent = tableName + "." + "content"
        const val fieldNameContentRaw = "content"

        private const val primaryKey = "id"

        /**
         * createTable and upgradeTable use this column order and these types. Its size is the
         * full-row test in convertFrom.
         */
        private val columns = linkedMapOf(primaryKey to "integer primary key",
                "content" to "varchar")
        private const val fieldCount = 2

        private const val fieldMaskId = 1
        private const val fieldMaskContent = 2

        private val fieldHashCodeId = 1386535632
        private val fieldHashCodeContent = -219697180

        fun generateId(content: String): Int {
            return Domain.hashId(content)
        }

        fun createTable(db: SQLiteDatabase) {
            Domain.createTable(db, tableName, columns)
        }

        fun createIndex(db: SQLiteDatabase) {

        }

        fun upgradeTable(db: SQLiteDatabase): LinkedHashMap<String, String> {
            val added = Domain.upgradeTable(db, tableName, columns)
            migrateData(db, added)
            return added
        }

        private fun migrateData(db: SQLiteDatabase?, added: LinkedHashMap<String, String>) {

        }

        fun dropTable(db: SQLiteDatabase) {
            Domain.dropTable(db, tableName)
        }

        /**
         * 返回表的所有字段
         */
        @JvmStatic
        fun getAllQueryFields(): String {
            return Domain.generatePrefixedFields(tableName, arrayOf(
                    primaryKey,
                    "content"
            ))
        }

        /** Property form of getAllQueryFields() for Kotlin readers. */
        @get:JvmName("allQueryFieldsValue")
        val allQueryFields: String
            get() = getAllQueryFields()

        fun getQueryFields(vararg fields: String): String {
            // Appending the primary key when missing keeps id in every query result. For example,
            // getQueryFields("content") yields prefixed content and id.
            return if (fields.contains(ConsumeInfo.primaryKey)) {
                Domain.generatePrefixedFields(tableName, fields)
            } else {
                Domain.generatePrefixedFields(tableName, arrayOf(*fields, ConsumeInfo.primaryKey))
            }
        }

        fun delete(db: SQLiteDatabase,
                   whereCause: String,
                   arguments: Array<String>) {
            db.delete(tableName, whereCause, arguments)
        }
    }
}
