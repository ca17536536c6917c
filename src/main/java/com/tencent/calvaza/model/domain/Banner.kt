/*
 * Maps a banner record to an SQLite table through the Domain base class, and tracks which fields
 * have been set with numbered masks. Each setter raises its mask. convertTo writes only masked
 * fields, and cloneFrom copies only the source's masked fields. The integer key id is derived from
 * bannerId: changing bannerId clears the id mask so the next read of id rederives it, and reading
 * id before any bannerId was set throws. convertFrom fills the object from a cursor row, first
 * trying a per-database cache and storing full rows back into it, while the companion object holds
 * the column names, the schema and the table-level helpers.
 */
package com.tencent.calvaza.model.domain

import android.content.ContentValues
import android.database.Cursor
import com.tencent.moai.database.sqlite.AbstractCursor
import com.tencent.moai.database.sqlite.SQLiteDatabase
import moai.storage.Cache
import moai.storage.Domain

open class Banner: Domain() {

    /** 表的主键，由 bannerId 生成 */
    var id: Int = 0
        get() {
            // With mask 1 unset, the getter requires bannerId to have been assigned and stores its
            // hash through the setter, which raises mask 1 so later reads return the stored value
            // without hashing again.
            if (!hasMask(1)) {
                validPrimaryKeyOrThrow()
                id = generateId()
            }
            return field
        }
        set(id) {
            // Raising mask 1 here means an explicitly assigned id is kept until bannerId changes
            // again.
            setMask(1)
            field = id
        }

    var bannerId: String? = null
        set(bannerId) {
            setMask(2)
            // Clearing the id mask forces id to be rederived from the new bannerId on its next
            // read.
            clearMask(1)
            field = bannerId
        }

    var title: String? = null
        set(title) {
            // Each remaining setter raises its own mask number, title 3 through height 8;
            // assigning the default value still counts as set and is written by convertTo.
            setMask(3)
            field = title
        }
    var cover: String? = null
        set(cover) {
            setMask(4)
            field = cover
        }
    var content: String? = null
        set(content) {
            setMask(5)
            field = content
        }

    var schemeUrl: String? = null
        set(schemeUrl) {
            setMask(6)
            field = schemeUrl
        }
    var width = 0
        set(width) {
            setMask(7)
            field = width
        }

    var height = 0
        set(height) {
            setMask(8)
            field = height
        }

    /**
     * Reading id here may generate it, and it throws when bannerId was never assigned.
     */
    override fun getPrimaryKeyValue(): Int {
        return id
    }

    override fun getPrimaryKeyName(): String {
        return primaryKey
    }

    override fun getTableName(): String {
        return Companion.tableName
    }

    /**
     * A bannerId explicitly assigned null passes the mask check and then fails at the !! with a
     * NullPointerException.
     */
    private fun generateId(): Int {
        return generateId(bannerId!!)
    }

    /**
     * Mask 2 means bannerId was assigned at least once, either through its setter or by
     * convertFrom.
     */
    private fun validPrimaryKeyOrThrow() {
        if (!hasMask(2)) {
            throw RuntimeException("bannerId is/are required to generate primaryKey before saving")
        }
    }

    public override fun clone(): Banner {
        return super.clone() as Banner
    }

    /**
     * Assigns through this object's setters, so the source's masks carry over with the values.
     */
    override fun <T: Domain> cloneFrom(source: T) {
        if (source !is Banner) {
            throw RuntimeException("cloneFrom different type " + source.javaClass)
        }
        if (source.hasMask(1)) {
            id = source.id
        }
        // Because the id is copied before bannerId and the bannerId setter clears mask 1, a source
        // with both set leaves this id to be rederived from bannerId on its next read.
        if (source.hasMask(2)) {
            bannerId = source.bannerId
        }
        if (source.hasMask(3)) {
            title = source.title
        }
        if (source.hasMask(4)) {
            cover = source.cover
        }
        if (source.hasMask(5)) {
            content = source.content
        }
        if (source.hasMask(6)) {
            schemeUrl = source.schemeUrl
        }
        if (source.hasMask(7)) {
            width = source.width
        }
        if (source.hasMask(8)) {
            height = source.height
        }
    }

    /**
     * Unlike toString, this reads id, so it can trigger id generation or the missing-bannerId
     * exception.
     */
    fun completeString(): String {
        val sb = StringBuilder()
        sb.append("Id=")
        sb.append(id)
        sb.append(" BannerId=")
        sb.append(bannerId)
        sb.append(" Title=")
        sb.append(title)
        sb.append(" Cover=")
        sb.append(cover)
        sb.append(" Content=")
        sb.append(content)
        sb.append(" SchemeUrl=")
        sb.append(schemeUrl)
        sb.append(" Width=")
        sb.append(width)
        sb.append(" Height=")
        sb.append(height)
        sb.append(" ")
        return sb.toString()
    }

    /**
     * Does nothing unless the cursor has column names and is an AbstractCursor; when the Banner
     * cache for this database reports a successful clone, the column loop is skipped.
     */
    override fun convertFrom(c: Cursor) {
        val columnNames = c.columnNames
        if (columnNames != null && c is AbstractCursor) {
            if (Cache.from(c.getDatabase()).getCache(Banner::class.java).clone(c, this, null)) {
                return
            }
            val N = columnNames.size
            for (i in 0..N - 1) {
                // Each column name's String.hashCode() is compared with the constants below, and a
                // column whose hash matches none of them is ignored.
                val columnHashCode = columnNames[i].hashCode()
                if (columnHashCode == fieldHashCodeId) {
                    id = c.getInt(i)
                    setMask(1)
                } else if (columnHashCode == fieldHashCodeBannerId) {
                    // The bannerId setter clears mask 1, so when the id column came first, id is
                    // rederived from bannerId on its next read, such as at the cache put below.
                    this.bannerId = c.getString(i)
                    setMask(2)
                } else if (columnHashCode == fieldHashCodeTitle) {
                    val tempValueTitle: String?
                    tempValueTitle = c.getString(i)
                    // The setter already raises the mask, so a value equal to the current one
                    // leaves the mask unchanged; e.g. a null title column read into a fresh object
                    // keeps mask 3 unset, and convertTo then omits it.
                    if (title != tempValueTitle) {
                        title = tempValueTitle
                        setMask(3)
                    }
                } else if (columnHashCode == fieldHashCodeCover) {
                    val tempValueCover: String?
                    tempValueCover = c.getString(i)
                    if (cover != tempValueCover) {
                        cover = tempValueCover
                        setMask(4)
                    }
                } else if (columnHashCode == fieldHashCodeContent) {
                    val tempValueContent: String?
                    tempValueContent = c.getString(i)
                    if (content != tempValueContent) {
                        content = tempValueContent
                        setMask(5)
                    }
                } else if (columnHashCode == fieldHashCodeSchemeUrl) {
                    val tempValueSchemeUrl: String?
                    tempValueSchemeUrl = c.getString(i)
                    if (schemeUrl != tempValueSchemeUrl) {
                        schemeUrl = tempValueSchemeUrl
                        setMask(6)
                    }
                } else if (columnHashCode == fieldHashCodeWidth) {
                    val tempValueWidth: Int
                    tempValueWidth = c.getInt(i)
                    // Likewise a width column of 0 matches the default, so mask 7 stays unset for
                    // a fresh object.
                    if (width != tempValueWidth) {
                        width = tempValueWidth
                        setMask(7)
                    }
                } else if (columnHashCode == fieldHashCodeHeight) {
                    val tempValueHeight: Int
                    tempValueHeight = c.getInt(i)
                    if (height != tempValueHeight) {
                        height = tempValueHeight
                        setMask(8)
                    }
                }
            }
            // Only a row with as many columns as the eight-entry schema is cached, so narrower
            // projections are not stored; getPrimaryKeyValue here may rederive id from bannerId.
            if (COLUMNS.size == columnNames.size) {
                Cache.from(c.getDatabase()).getCache(Banner::class.java).put(getPrimaryKeyValue(), this)
            }
        }
    }

    /**
     * Only masked fields go into the ContentValues, so a write built from it touches just the
     * columns that were set.
     */
    override fun convertTo(): ContentValues {
        val values = ContentValues()
        if (hasMask(1)) {
            values.put(primaryKey, id)
        }
        if (hasMask(2)) {
            values.put(fieldNameBannerIdRaw, bannerId)
        }
        if (hasMask(3)) {
            values.put(fieldNameTitleRaw, title)
        }
        if (hasMask(4)) {
            values.put(fieldNameCoverRaw, cover)
        }
        if (hasMask(5)) {
            values.put(fieldNameContentRaw, content)
        }
        if (hasMask(6)) {
            values.put(fieldNameSchemeUrlRaw, schemeUrl)
        }
        if (hasMask(7)) {
            values.put(fieldNameWidthRaw, width)
        }
        if (hasMask(8)) {
            values.put(fieldNameHeightRaw, height)
        }
        return values
    }

    /**
     * Throws if bannerId was never assigned, or if an explicitly set id differs from the hash of
     * bannerId; otherwise stores the hash as id. When mask 1 is unset, reading the key first
     * generates the id itself, so the two values agree.
     */
    override fun generatePrimaryKeyOrThrow() {
        validPrimaryKeyOrThrow()
        val generated = generateId()
        val last = getPrimaryKeyValue()
        if (hasMask(1) && generated != last) {
            throw RuntimeException(String.format("id=%d is not match to generateId(bannerId)=%d", last, generated))
        }
        id = generated
    }

    /**
     * Reads no id, so it never triggers id generation or the missing-bannerId exception.
     */
    override fun toString(): String {
        return "bannerId=" + this.bannerId
    }

    /**
     * Replace and update share the updateRelation hook, which has an empty body and so touches no
     * other table.
     */
    override fun onReplace(db: SQLiteDatabase) {
        updateRelation(db)
    }

    override fun onUpdate(db: SQLiteDatabase) {
        updateRelation(db)
    }

    override fun onDelete(db: SQLiteDatabase) {
    }

    private fun updateRelation(db: SQLiteDatabase) {
    }

    companion object {
        /**
         * Raw names are column names within the table; the prefixed forms below qualify them with
         * the table name, e.g. Banner.title.
         */
        const val fieldNameIdRaw = "id"
        const val fieldNameBannerIdRaw = "bannerId"
        const val fieldNameTitleRaw = "title"
        const val fieldNameCoverRaw = "cover"
        const val fieldNameContentRaw = "content"
        const val fieldNameSchemeUrlRaw = "schemeUrl"
        const val fieldNameWidthRaw = "width"
        const val fieldNameHeightRaw = "height"

        const val tableName = "Banner"
        const val fieldNameId = tableName + "." + fieldNameIdRaw
        const val fieldNameBannerId = tableName + "." + fieldNameBannerIdRaw
        const val fieldNameTitle = tableName + "." + fieldNameTitleRaw
        const val fieldNameCover = tableName + "." + fieldNameCoverRaw
        const val fieldNameContent = tableName + "." + fieldNameContentRaw
        const val fieldNameSchemeUrl = tableName + "." + fieldNameSchemeUrlRaw
        const val fieldNameWidth = tableName + "." + fieldNameWidthRaw
        const val fieldNameHeight = tableName + "." + fieldNameHeightRaw


        /**
         * These numbers match the literal mask numbers used by the setters, cloneFrom, convertFrom
         * and convertTo, so renumbering a field means changing those literals as well.
         */
        private const val primaryKey = "id"
        private const val fieldMaskId = 1
        private const val fieldMaskBannerId = 2
        private const val fieldMaskTitle = 3
        private const val fieldMaskCover = 4
        private const val fieldMaskContent = 5
        private const val fieldMaskSchemeUrl = 6
        private const val fieldMaskWidth = 7
        private const val fieldMaskHeight = 8

        private const val fieldCount = 8

        /**
         * convertFrom matches cursor columns only by equality with these values, so a column whose
         * name hashes to none of them is skipped without error.
         */
        private val fieldHashCodeId = 308130542
        private val fieldHashCodeBannerId = -1477236486
        private val fieldHashCodeTitle = 1182287781
        private val fieldHashCodeCover = 1166768388
        private val fieldHashCodeContent = 271006342
        private val fieldHashCodeSchemeUrl = -1301696425
        private val fieldHashCodeWidth = 1185043219
        private val fieldHashCodeHeight = 1943606650

        /**
         * This map is the insertion-ordered schema that createTable and upgradeTable receive; its
         * size also decides whether convertFrom caches a row.
         */
        private val COLUMNS = LinkedHashMap<String, String>().apply {
            put(primaryKey, "integer primary key")
            put(fieldNameBannerIdRaw, "varchar")
            put(fieldNameTitleRaw, "varchar")
            put(fieldNameCoverRaw, "varchar")
            put(fieldNameContentRaw, "varchar")
            put(fieldNameSchemeUrlRaw, "varchar")
            put(fieldNameWidthRaw, "integer")
            put(fieldNameHeightRaw, "integer")
        }

        /**
         * The key is whatever Domain.hashId returns for bannerId; the private instance generateId
         * delegates here after checking mask 2.
         */
        fun generateId(bannerId: String): Int {
            return Domain.hashId(bannerId)
        }

        /**
         * Lists every column prefixed with the table name, primary key first, in schema order.
         */
        @JvmStatic
        fun getAllQueryFields(): String {
            return generatePrefixedFields(tableName, arrayOf(primaryKey, fieldNameBannerIdRaw, fieldNameTitleRaw, fieldNameCoverRaw, fieldNameContentRaw, fieldNameSchemeUrlRaw, fieldNameWidthRaw, fieldNameHeightRaw))
        }
        /** Property form of getAllQueryFields(), as the Kotlin callers read it. */
        val allQueryFields: String
            /**
             * The JvmName gives this getter a JVM name different from the getAllQueryFields
             * method, which it would otherwise share.
             */
            @JvmName("allQueryFieldsString") get() = getAllQueryFields()

        /**
         * Appends the primary key when the caller omitted it, so each selected row carries its id;
         * e.g. ("title") yields fields for title and id.
         */
        fun getQueryFields(vararg fields: String): String {
            return if (fields.contains(primaryKey))
                generatePrefixedFields(tableName, fields)
            else
                generatePrefixedFields(tableName, arrayOf(*fields, primaryKey))
        }

        fun createTable(db: SQLiteDatabase) {
            Domain.createTable(db, tableName, COLUMNS)
        }

        fun createIndex(db: SQLiteDatabase) {

        }

        /**
         * Deletes rows directly in the database without loading Banner objects, so onDelete is not
         * called for them.
         */
        fun delete(db: SQLiteDatabase, whereCause: String, arguments: Array<String>) {
            db.delete(tableName, whereCause, arguments)
        }

        fun dropTable(db: SQLiteDatabase) {
            Domain.dropTable(db, tableName)
        }

        /**
         * Passes the column map returned by Domain.upgradeTable to migrateData, then returns that
         * same map to the caller.
         */
        fun upgradeTable(db: SQLiteDatabase): LinkedHashMap<String, String> {
            val newColumns: LinkedHashMap<String, String> = Domain.upgradeTable(db, tableName, COLUMNS)
            migrateData(db, newColumns)
            return newColumns
        }

        private fun migrateData(db: SQLiteDatabase, columns: LinkedHashMap<String, String>) {
        }
    }
}
