/*
 * Maps a reviewId to a stored OfficialArticleBookSort value in the CommonReviewSort table, under
 * an integer primary key made by hashing reviewId. Each setter records a field mask, and convertTo
 * writes only masked fields, so a save carries just what was assigned or loaded. Assigning
 * reviewId clears the id mask, so the id getter rehashes reviewId on its next read and throws if
 * reviewId was never set. convertFrom fills the object from a cursor: it tries the per-database
 * Cache first and stores the object there after a full-column read. Companion functions create,
 * index, upgrade and drop the table and build prefixed query field lists.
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
 * 按reviewId记录OfficialArticleBookSort排序值
 */
open class CommonReviewSort : Domain() {
    /**
     * id由reviewId经hashId生成
     */
    var id: Int = 0
        get(){
            // The key is computed lazily. With no id mask, hashId(reviewId) is stored and masked,
            // and later reads reuse it. Without a reviewId mask, validPrimaryKeyOrThrow throws
            // instead.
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

    var reviewId: String? = null
        set(value) {
            setMask(fieldMaskReviewId)
            // Clearing the id mask makes the next id read rehash the new reviewId, so the key
            // cannot stay tied to an older reviewId.
            clearMask(fieldMaskId)
            field = value
        }

    var officialArticleBookSort: Long = 0L
        set(value) {
            setMask(fieldMaskOfficialArticleBookSort)
            field = value
        }

    private fun generateId(): Int {
        // The !! throws on a null reviewId even when its mask is set, for example after reviewId =
        // null.
        return Domain.hashId(reviewId!!)
    }

    override fun generatePrimaryKeyOrThrow() {
        validPrimaryKeyOrThrow()
        val generateId = generateId()
        // Reading id runs the getter, which fills in the generated key if none was masked. So the
        // check below only fails when id was assigned explicitly to another value, for example
        // reviewId set and then id = 5 where hashId(reviewId) is not 5.
        val id = id
        if (hasMask(fieldMaskId) && generateId != id) {
            throw RuntimeException(String.format("id=%d is not match to generateId(reviewId)=%d", id, generateId))
        }
        this.id = generateId
    }

    private fun validPrimaryKeyOrThrow() {
        if (!hasMask(fieldMaskReviewId)) {
            throw RuntimeException("reviewId is/are required to generate primaryKey before saving")
        }
    }

    override fun getPrimaryKeyValue(): Int {
        return id
    }

    override fun <T : Domain> cloneFrom(source: T) {
        if (source !is CommonReviewSort) {
            throw RuntimeException("cloneFrom different type " + source::class.java)
        }
        val other = source
        // Only masked source fields are copied. The reviewId assignment below clears the id mask,
        // so copying both leaves id unmasked, and the next id read rehashes the copied reviewId.
        if (other.hasMask(fieldMaskId)) {
            id = other.id
        }
        if (other.hasMask(fieldMaskReviewId)) {
            reviewId = other.reviewId
        }
        if (other.hasMask(fieldMaskOfficialArticleBookSort)) {
            officialArticleBookSort = other.officialArticleBookSort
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
    public override fun clone(): CommonReviewSort {
        return super.clone() as CommonReviewSort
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
            // When the cache reports that it filled this object from the cursor, column parsing is
            // skipped.
            if (Cache.from(c.database).getCache(CommonReviewSort::class.java).clone(c, this, null)) {
                return
            }
            val columnCount = columnNames.size
            for (i in 0 until columnCount) {
                when {
                    // Columns are matched by comparing each column name's hashCode with the stored
                    // constants, and unmatched columns are ignored. If the id column comes before
                    // reviewId, the reviewId setter clears the id mask again, so id is later
                    // recomputed from reviewId.
                    fieldHashCodeId == columnNames[i].hashCode() -> {
                        //id
                        id = c.getInt(i)
                        setMask(fieldMaskId)
                    }
                    fieldHashCodeReviewId == columnNames[i].hashCode() -> {
                        //reviewId
                        reviewId = c.getString(i)
                        setMask(fieldMaskReviewId)
                    }
                    fieldHashCodeOfficialArticleBookSort == columnNames[i].hashCode() -> {
                        //officialArticleBookSort
                        val dbValue = c.getLong(i)
                        // The value is assigned and masked only when it differs from the current
                        // one. On a fresh object a stored 0 leaves the field unmasked, so
                        // convertTo would omit it.
                        if (officialArticleBookSort != dbValue) {
                            officialArticleBookSort = dbValue
                            setMask(fieldMaskOfficialArticleBookSort)
                        }
                    }
                }
            }//end for

            // Only a row with as many columns as the table definition (three) is cached. A query
            // built by getQueryFields("reviewId") returns two columns and is not cached.
            if (columns.size == columnNames.size) {
                val cache: Cache = Cache.from(c.database)
                cache.getCache(CommonReviewSort::class.java).put(primaryKeyValue, this)
            }
        }
    }

    override fun convertTo(): ContentValues {
        val vs = ContentValues()
        // Unmasked fields are left out, so an update touches only assigned or loaded columns.
        if (hasMask(fieldMaskId)) {
            //id
            vs.put("id", id)
        }
        if (hasMask(fieldMaskReviewId)) {
            //reviewId
            vs.put("reviewId", reviewId)
        }
        if (hasMask(fieldMaskOfficialArticleBookSort)) {
            //officialArticleBookSort
            vs.put("OfficialArticleBookSort", officialArticleBookSort)
        }
        return vs
    }

    fun completeString(): String {
        // Reading id through the getter can compute the key here, or throw when reviewId was never
        // set.
        return "" + "Id=" + id + " ReviewId=" + reviewId + " OfficialArticleBookSort=" + officialArticleBookSort + " "
    }

    override fun toString(): String {
        return "reviewId=" + reviewId
    }

    companion object {
        const val tableName = "CommonReviewSort"
        /**
         * id
         */
        const val fieldNameId = tableName + "." + "id"
        const val fieldNameIdRaw = "id"

        /**
         * reviewId
         */
        const val fieldNameReviewId = tableName + "." + "reviewId"
        const val fieldNameReviewIdRaw = "reviewId"

        /**
         * officialArticleBookSort
         */
        const val fieldNameOfficialArticleBookSort = tableName + "." + "OfficialArticleBookSort"
        const val fieldNameOfficialArticleBookSortRaw = "OfficialArticleBookSort"

        private const val primaryKey = "id"

        /**
         * createTable and upgradeTable share these ordered column definitions. convertFrom uses
         * their size to decide whether a row is complete enough to cache.
         */
        private val columns = linkedMapOf(primaryKey to "integer primary key",
                "reviewId" to "varchar",
                "OfficialArticleBookSort" to "integer")
        private const val fieldCount = 3

        private const val fieldMaskId = 1
        private const val fieldMaskReviewId = 2
        private const val fieldMaskOfficialArticleBookSort = 3

        private val fieldHashCodeId = 1804001433
        private val fieldHashCodeReviewId = -342079599
        private val fieldHashCodeOfficialArticleBookSort = 954149876

        /**
         * Gives the same key the instance getter derives, so a row id can be computed from a
         * reviewId without building an object.
         */
        fun generateId(reviewId: String): Int {
            return Domain.hashId(reviewId)
        }

        fun createTable(db: SQLiteDatabase) {
            Domain.createTable(db, tableName, columns)
        }

        fun createIndex(db: SQLiteDatabase) {
            // The if not exists clause lets this run repeatedly without failing once the index
            // exists.
            val indexTxt = "create index if not exists ${tableName}_OfficialArticleBookSortIndex" + " on $tableName(OfficialArticleBookSort)"
            db.execSQL(indexTxt)
        }

        fun upgradeTable(db: SQLiteDatabase): LinkedHashMap<String, String> {
            // The map of columns added by the upgrade goes to migrateData before it is returned.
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
                    "reviewId",
                    "OfficialArticleBookSort"
            ))
        }

        fun getQueryFields(vararg fields: String): String {
            // The primary key is appended when absent so that loaded rows always carry id. For
            // example, getQueryFields("reviewId") prefixes the fields reviewId and id.
            return if (fields.contains(CommonReviewSort.primaryKey)) {
                Domain.generatePrefixedFields(tableName, fields)
            } else {
                Domain.generatePrefixedFields(tableName, arrayOf(*fields, CommonReviewSort.primaryKey))
            }
        }

        fun delete(db: SQLiteDatabase,
                   whereCause: String,
                   arguments: Array<String>) {
            db.delete(tableName, whereCause, arguments)
        }
    }
}
