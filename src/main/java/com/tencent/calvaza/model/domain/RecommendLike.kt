/*
 * Maps one RecommendLike row between an object and SQLite through the OfflineDomain and Domain
 * machinery. The row holds userVid, bookId, type, likesCount, recommendTime and a bit field. Each
 * setter records a numbered mask bit, and convertTo writes only the columns whose bit is set, so a
 * save carries just the fields that were assigned. The primary key id is a hash of userVid, bookId
 * and type, and it is regenerated lazily after any of those three changes. The isLike flag is bit
 * 0 of intergrateAttr, which updateIntegratedAttr writes through a bitwise SQL expression.
 * convertFrom prefers a hit in the per-database Cache and puts full rows back into it.
 */
package com.tencent.calvaza.model.domain

import android.content.ContentValues
import android.database.Cursor
import com.tencent.moai.database.sqlite.AbstractCursor
import com.tencent.moai.database.sqlite.SQLiteDatabase
import java.util.Date
import moai.storage.Cache
import moai.storage.Domain

open class RecommendLike : OfflineDomain() {
    /**
     * Mask bit numbers are id 1, userVid 2, bookId 3 and type 4. isLike, likesCount and
     * recommendTime use the literals 5, 6 and 7 directly.
     */
    private val fieldMaskBookId = 3
    private val fieldMaskId = 1
    private val fieldMaskType = 4
    private val fieldMaskUserVid = 2
    var bookId: String? = null
        set(bookId) {
            setMask(this.fieldMaskBookId)
            // Changing a key part drops the id mask, so the next read of id hashes the key again.
            clearMask(this.fieldMaskId)
            field = bookId
        }

    override fun getPrimaryKeyValue(): Int {
        return id
    }

    var id: Int = 0
        get() {
            // With mask 1 clear, the getter checks that all three key parts were set, then assigns
            // the hash, which sets mask 1 again. For example, setting userVid, bookId and type and
            // then reading id computes Domain.hashId of the three; a later bookId change clears
            // bit 1, and the next read recomputes it.
            if (!hasMask(this.fieldMaskId)) {
                validPrimaryKeyOrThrow()
                id = generateId()
            }
            return field
        }
        set(id) {
            setMask(this.fieldMaskId)
            field = id
        }

    /**
     * This is a bit field of integrated attributes, and bit 0 (ATTR_ISLIKE) backs isLike. It goes
     * to the database through addAttrContentValues and updateIntegratedAttr, not through
     * convertTo.
     */
    private var intergrateAttr: Int = 0
    var likesCount: Int = 0
        set(likesCount) {
            setMask(6)
            field = likesCount
        }

    var recommendTime: Date? = null
        set(recommendTime) {
            setMask(7)
            field = recommendTime
        }
    /**
     * updateIntegratedAttr replaces $optClause$ with a bitwise operator, so the stored value is
     * changed in place rather than overwritten.
     */
    private val sqlUpdateIntegratedAttr = "UPDATE RecommendLike set intergrateAttr = intergrateAttr \$optClause\$ where id = (?)"
    /**
     * Becomes true once intergrateAttr has been loaded from a cursor or copied from another
     * instance.
     */
    var isSetIntergrateAttrMask: Boolean = false
        private set
    var type: Int = 0
        set(type) {
            setMask(this.fieldMaskType)
            clearMask(this.fieldMaskId)
            field = type
        }

    override fun getPrimaryKeyName(): String {
        return "id"
    }

    var userVid: String? = null
        get() = field
        set(userVid) {
            setMask(this.fieldMaskUserVid)
            clearMask(this.fieldMaskId)
            field = userVid
        }

    protected override fun getTableName(): String {
        return tableName
    }

    /**
     * Declares one integrated attribute, the isLike bit that updateIntegratedAttr handles.
     */
    protected override fun getIntegratedAttrCount(): Int {
        return 1
    }

    var isLike: Boolean
        get() = (this.intergrateAttr and 1) > 0
        set(value) {
            setMask(5)
            // Sets or clears only bit 0: with intergrateAttr = 2, assigning true gives 3 and
            // assigning false gives 2.
            this.intergrateAttr = if (value) 1 or this.intergrateAttr else this.intergrateAttr and 1.inv()
        }

    private fun generateId(): Int {
        // validPrimaryKeyOrThrow checks masks, not values, so a key part explicitly set to null
        // passes that check and then fails at these !! assertions.
        return Domain.hashId(this.userVid!!, this.bookId!!, Integer.valueOf(this.type))
    }

    private fun updateRelation(db: SQLiteDatabase) {}

    private fun validPrimaryKeyOrThrow() {
        // All three key parts must have been assigned, in any order, before an id can be derived.
        if (!(hasMask(this.fieldMaskUserVid) && hasMask(this.fieldMaskBookId))
                || !hasMask(this.fieldMaskType)) {
            throw RuntimeException("userVid, bookId, type is/are required to generate primaryKey before saving")
        }
    }

    protected override fun addAttrContentValues(contentValues: ContentValues): ContentValues {
        // intergrateAttr is added every time, unlike the masked columns in convertTo.
        contentValues.put("intergrateAttr", Integer.valueOf(this.intergrateAttr))
        return contentValues
    }

    public override fun <T : Domain> cloneFrom(source: T) {
        if (source is RecommendLike) {
            val recommendLike = source as RecommendLike
            // Copies only the fields the source marked as set, and assigning them through the
            // setters marks them on this object as well.
            if (recommendLike.hasMask(this.fieldMaskId)) {
                id = recommendLike.id
            }
            if (recommendLike.hasMask(this.fieldMaskUserVid)) {
                userVid = recommendLike.userVid
            }
            if (recommendLike.hasMask(this.fieldMaskBookId)) {
                bookId = recommendLike.bookId
            }
            if (recommendLike.hasMask(this.fieldMaskType)) {
                type = recommendLike.type
            }
            if (recommendLike.hasMask(6)) {
                likesCount = recommendLike.likesCount
            }
            if (recommendLike.hasMask(7)) {
                recommendTime = recommendLike.recommendTime
            }
            // intergrateAttr is copied as a whole when the source loaded it or changed isLike.
            if (recommendLike.isSetIntergrateAttrMask || recommendLike.hasMask(5)) {
                this.isSetIntergrateAttrMask = true
                this.intergrateAttr = recommendLike.intergrateAttr
                return
            }
            return
        }
        // Any other Domain subtype is rejected.
        throw RuntimeException("cloneFrom different type " + source.javaClass)
    }

    fun completeString(): String {
        return "Id=" + id + " UserVid=" + userVid + " BookId=" + bookId + " Type=" + type + " IsLike=" + isLike + " LikesCount=" + likesCount + " RecommendTime=" + recommendTime + " attr=" + this.intergrateAttr
    }

    override fun convertFrom(cursor: Cursor) {
        val columnNames = cursor.columnNames
        if (columnNames != null) {
            if (cursor is AbstractCursor) {
                val abstractCursor = cursor as AbstractCursor
                // If the database's RecommendLike cache can fill this object from the cursor, the
                // column loop is skipped.
                if (Cache.from(abstractCursor.database).getCache(RecommendLike::class.java).clone(cursor, this, null)) {
                    return
                }
                val length = columnNames.size
                // Columns are matched by the hash code of their name
                for (i in 0..length - 1) {
                    // Each name's String.hashCode is compared with the fieldHashCode constants,
                    // and a column that matches none is ignored.
                    val hashCode = columnNames[i].hashCode()
                    if (hashCode == fieldHashCodeId) {
                        this.id = cursor.getInt(i)
                        setMask(this.fieldMaskId)
                    } else if (hashCode == fieldHashCodeUserVid) {
                        this.userVid = cursor.getString(i)
                        setMask(this.fieldMaskUserVid)
                    } else if (hashCode == fieldHashCodeBookId) {
                        this.bookId = cursor.getString(i)
                        setMask(this.fieldMaskBookId)
                    } else if (hashCode == fieldHashCodeType) {
                        this.type = cursor.getInt(i)
                        setMask(this.fieldMaskType)
                    } else if (hashCode == fieldHashCodeLikesCount) {
                        val anInt = cursor.getInt(i)
                        // The assignment happens only when the value differs, so an equal value
                        // leaves mask 6 as it was.
                        if (likesCount != anInt) {
                            likesCount = anInt
                            setMask(6)
                        }
                    } else if (hashCode == fieldHashCodeRecommendTime) {
                        val date = abstractCursor.getDate(i)
                        // Dates are read with AbstractCursor.getDate and follow the same
                        // change-only rule as likesCount.
                        if (recommendTime != date) {
                            this.recommendTime = date
                            setMask(7)
                        }
                    } else if (hashCode == fieldHashCodeIntergrateAttr) {
                        // The value is written straight to the field, bypassing the isLike setter,
                        // so mask 5 stays unset and updateIntegratedAttr adds no clause for it.
                        this.isSetIntergrateAttrMask = true
                        this.intergrateAttr = cursor.getInt(i)
                    }
                }
                // Only a cursor with as many columns as COLUMNS (nine) is cached. The key is
                // getPrimaryKeyValue, which reads id through its getter and may therefore rehash
                // it.
                if (COLUMNS.size == columnNames.size) {
                    Cache.from(abstractCursor.database)
                            .getCache(RecommendLike::class.java).put(getPrimaryKeyValue(), this)
                }
            }
        }
    }

    override fun convertTo(): ContentValues {
        val contentValues = ContentValues()
        if (hasMask(this.fieldMaskId)) {
            contentValues.put("id", Integer.valueOf(this.id))
        }
        if (hasMask(this.fieldMaskUserVid)) {
            contentValues.put("userVid", userVid)
        }
        if (hasMask(this.fieldMaskBookId)) {
            contentValues.put("bookId", bookId)
        }
        if (hasMask(this.fieldMaskType)) {
            contentValues.put("type", Integer.valueOf(this.type))
        }
        if (hasMask(6)) {
            contentValues.put("likesCount", Integer.valueOf(this.likesCount))
        }
        if (hasMask(7)) {
            // A null recommendTime is stored as 0.
            contentValues.put("recommendTime", if (this.recommendTime != null) this.recommendTime!!.getTime() else 0L)
        }
        return contentValues
    }

    override fun generatePrimaryKeyOrThrow() {
        validPrimaryKeyOrThrow()
        val generateId = generateId()
        // Reading id goes through the getter, which generates it when mask 1 is clear. The
        // mismatch check therefore fires only for an id that was assigned or loaded and differs
        // from the hash.
        val id = this.id
        if (hasMask(this.fieldMaskId) && generateId != id) {
            throw RuntimeException(String.format("id=%d is not match to generateId(userVid, bookId, type)=%d", Integer.valueOf(id), Integer.valueOf(generateId)))
        }
        // The assignment sets mask 1, so convertTo then includes the id.
        this.id = generateId
    }

    override fun onDelete(db: SQLiteDatabase) {}

    override fun onReplace(db: SQLiteDatabase) {
        updateRelation(db)
    }

    override fun onUpdate(db: SQLiteDatabase) {
        updateRelation(db)
    }

    override fun toString(): String {
        return "userVid=$userVid, bookId=$bookId, type=$type"
    }

    override fun updateIntegratedAttr(db: SQLiteDatabase): Int {
        var integratedAttrCount = 0
        val sb = StringBuilder()
        // Only a changed isLike (mask 5) adds a clause. True yields "intergrateAttr =
        // intergrateAttr | 1" and false yields "&~ 1". With no mask the column is set to itself,
        // and 0 is returned.
        if (hasMask(5)) {
            integratedAttrCount = 0 + 1
            if (this.intergrateAttr and 1 > 0) {
                sb.append(" | 1")
            } else {
                sb.append(" &~ 1")
            }
        }
        // The id is bound as a string to the single placeholder.
        db.execSQL(this.sqlUpdateIntegratedAttr.replace("\$optClause\$", sb.toString(), false), arrayOf<Any>(getPrimaryKeyValue().toString()))
        return integratedAttrCount
    }

    @Throws(CloneNotSupportedException::class)
    public override fun clone(): RecommendLike {
        return super.clone() as RecommendLike
    }

    companion object {
        /**
         * The bit inside intergrateAttr that backs isLike.
         */
        const val ATTR_ISLIKE = 1 shl 0
        const val fieldNameBookId = "RecommendLike.bookId"
        const val fieldNameBookIdRaw = "bookId"
        const val fieldNameErrorCount = "RecommendLike.errorCount"
        const val fieldNameErrorCountRaw = "errorCount"
        const val fieldNameId = "RecommendLike.id"
        const val fieldNameIdRaw = "id"
        const val fieldNameIntergrateAttr = "RecommendLike.intergrateAttr"
        const val fieldNameIntergrateAttrRaw = "intergrateAttr"
        const val fieldNameLikesCount = "RecommendLike.likesCount"
        const val fieldNameLikesCountRaw = "likesCount"
        const val fieldNameOffline = "RecommendLike.offline"
        const val fieldNameOfflineRaw = "offline"
        const val fieldNameRecommendTime = "RecommendLike.recommendTime"
        const val fieldNameRecommendTimeRaw = "recommendTime"
        const val fieldNameType = "RecommendLike.type"
        const val fieldNameTypeRaw = "type"
        const val fieldNameUserVid = "RecommendLike.userVid"
        const val fieldNameUserVidRaw = "userVid"
        /**
         * Holds nine columns in schema order, including errorCount and offline, which no property
         * of this class maps.
         */
        private val COLUMNS = LinkedHashMap<String, String>()
        const val tableName = "RecommendLike"
        private val fieldCount = 7
        /**
         * convertFrom compares each fieldHashCode constant with the String.hashCode of a cursor
         * column name.
         */
        private val fieldHashCodeBookId = -448048816
        private val fieldHashCodeId = 1003669127
        private val fieldHashCodeIntergrateAttr = 1143610984
        private val fieldHashCodeLikesCount = 1007329311
        private val fieldHashCodeRecommendTime = -397376323
        private val fieldHashCodeType = -1841259098
        private val fieldHashCodeUserVid = -1216407974
        private val primaryKey = "id"

        init {
            COLUMNS.put("id", "integer primary key")
            COLUMNS.put("userVid", "varchar")
            COLUMNS.put("bookId", "varchar")
            COLUMNS.put("type", "integer default 0")
            COLUMNS.put("likesCount", "integer")
            COLUMNS.put("recommendTime", "integer")
            COLUMNS.put("errorCount", "integer default 0")
            COLUMNS.put("offline", "integer")
            COLUMNS.put("intergrateAttr", "integer default 0")
        }

        fun createIndex(db: SQLiteDatabase) {}

        fun createTable(db: SQLiteDatabase) {
            Domain.createTable(db, tableName, COLUMNS)
        }

        fun delete(db: SQLiteDatabase, whereCause: String, arguments: Array<String>) {
            db.delete(tableName, whereCause, arguments)
        }

        fun dropTable(db: SQLiteDatabase) {
            Domain.dropTable(db, tableName)
        }

        /**
         * Computes the same hash as the instance generateId, without building an object.
         */
        fun generateId(userVid: String, bookId: String, type: Int): Int {
            return Domain.hashId(userVid, bookId, type)
        }

        fun generateLocalId(): String {
            return OfflineDomain.generateLocalId(tableName)
        }

        /**
         * Lists seven table-prefixed columns and leaves out errorCount and offline.
         */
        @JvmStatic
        val allQueryFields: String
            get() = Domain.generatePrefixedFields(tableName, arrayOf("intergrateAttr", "id", "userVid", "bookId", "type", "likesCount", "recommendTime"))

        /**
         * id is appended when it is absent, so getQueryFields("bookId") selects bookId and id.
         */
        fun getQueryFields(vararg fields: String): String {
            return Domain.generatePrefixedFields(tableName,
                    if (fields.contains("id"))
                        fields
                    else
                        arrayOf(*fields, "id"))
        }

        private fun migrateData(db: SQLiteDatabase, columns: LinkedHashMap<String, String>) {}

        fun upgradeTable(db: SQLiteDatabase): LinkedHashMap<String, String> {
            // The map returned by Domain.upgradeTable goes to migrateData, which is empty here,
            // and is then returned unchanged.
            val upgradeTable = Domain.upgradeTable(db, tableName, COLUMNS)
            migrateData(db, upgradeTable)
            return upgradeTable
        }
    }

}
