/*
 * Maps one row of the OfflineBook SQLite table onto a Domain object whose setters record, through
 * setMask, which fields have been assigned. convertTo turns only those marked fields into
 * ContentValues. The two boolean flags share one integer column, which addAttrContentValues writes
 * in full and updateIntegratedAttr patches in place with a bitwise UPDATE. The id is not
 * independent: it is hashed from bookId and type, recomputed after either changes, and checked by
 * generatePrimaryKeyOrThrow before saving. convertFrom reads a cursor row back, trying and then
 * filling a per-database Cache keyed by id, while the companion holds the column schema, table
 * helpers and query field lists.
 */
package com.tencent.calvaza.model.domain

import android.content.ContentValues
import android.database.Cursor
import com.tencent.moai.database.sqlite.AbstractCursor
import com.tencent.moai.database.sqlite.SQLiteDatabase
import java.util.Date
import moai.storage.Cache
import moai.storage.Domain

open class OfflineBook : Domain() {
    
    
     var id: Int = 0
           /**
         * 数据库唯一标识, 必定存在(已存储, 或通过 bookId 和 type 生成)
         */
        get() {
            // The mask is absent until id is set explicitly or read once, and the bookId and type
            // setters clear it, so the next read recomputes id from the current pair. The read
            // throws if bookId or type was never set.
            if (!hasMask(fieldMaskId)) {
                // Generate id while not specified
                validPrimaryKeyOrThrow()
                // Assigning through the setter sets the mask, so the hash is computed only once
                // per bookId and type pair.
                this.id = generateId()
            }
            return field
        }
        set(id) {
            setMask(fieldMaskId)
            field = id
        }
    /**
     * Table Field
     * 下载的图书id, 必定存在
     */
     var bookId: String? = null
        set(bookId) {
            setMask(fieldMaskBookId)
            // Clearing the id mask makes the id getter derive the key again from the new bookId.
            clearMask(fieldMaskId)
            field = bookId
        }
    /**
     * Table Field
     * 下载图书类型, 必定存在
     */
     var type: Int = 0
        set(type) {
            setMask(fieldMaskType)
            // Same as for bookId: a changed type invalidates the stored id.
            clearMask(fieldMaskId)
            field = type
        }
    /**
     * Table Field
     * 最新下载到的章节idx
     */
     var downloadedChapterIdx: Int = 0
        set(downloadedChapterIdx) {
            setMask(fieldMaskDownloadedChapterIdx)
            field = downloadedChapterIdx
        }

    /**
     * Table Field
     * 可下载章节数目
     */
     var canDownloadChapterCount: Int = 0
        set(canDownloadChapterCount) {
            setMask(fieldMaskCanDownloadChapterCount)
            field = canDownloadChapterCount
        }
    /**
     * Table Field
     * 下载的章节数目
     */
     var downloadedChapterCount: Int = 0
        set(downloadedChapterCount) {
            setMask(fieldMaskDownloadedChapterCount)
            field = downloadedChapterCount
        }
    /**
     * Table Field
     * 全部的章节数目
     */
     var wholeChapterCount: Int = 0
        set(wholeChapterCount) {
            setMask(fieldMaskWholeChapterCount)
            field = wholeChapterCount
        }
    /**
     * Table Field
     * 下载时间
     */
     var offlineTime: Date? = null
        set(offlineTime) {
            setMask(fieldMaskOfflineTime)
            field = offlineTime
        }
    /**
     * Table Field
     * 错误次数
     */
     var errorCount: Int = 0
        set(errorCount) {
            setMask(fieldMaskErrorCount)
            field = errorCount
        }
    /**
     * Table Field
     * 下载百分比
     */
     var downloadPercent: Int = 0
        set(downloadPercent) {
            setMask(fieldMaskDownloadPercent)
            field = downloadPercent
        }
    /**
     * Table Field
     * 下载状态
     */
     var status: Int = 0
        set(status) {
            setMask(fieldMaskStatus)
            field = status
        }
    /**
     * Table Field
     */
     var pid: Int = 0
        set(pid) {
            setMask(fieldMaskPid)
            field = pid
        }
    /**
     * Table Field
     * 下载是否不受wifi限制
     */
     var downloadInMobile: Boolean
        get() = (intergrateAttr and ATTR_DOWNLOADINMOBILE) > 0
        set(downloadInMobile) {
            setMask(fieldMaskDownloadInMobile)
            // Both flags share intergrateAttr. True ORs in bit 1 and false masks it out, leaving
            // bit 2 as it was; for example attr 2 set to true becomes 3, and attr 3 set to false
            // becomes 2.
            intergrateAttr = if (downloadInMobile) intergrateAttr or ATTR_DOWNLOADINMOBILE else intergrateAttr and ATTR_DOWNLOADINMOBILE.inv()
        }
    /**
     * Table Field
     * 能否下载
     */
     var canOffline: Boolean
        get() = (intergrateAttr and ATTR_CANOFFLINE) > 0
        set(canOffline) {
            setMask(fieldMaskCanOffline)
            // Works like downloadInMobile on bit 2: attr 1 set to true becomes 3, and attr 3 set
            // to false becomes 1.
            intergrateAttr = if (canOffline) intergrateAttr or ATTR_CANOFFLINE else intergrateAttr and ATTR_CANOFFLINE.inv()
        }
    /**
     * IntergrateAttr
     * Attr Holder Trigger
     */
    var isSetIntergrateAttrMask: Boolean = false
        /**
         * Only cloneFrom and convertFrom set it, marking that intergrateAttr holds a value copied
         * or loaded whole rather than changed one flag at a time.
         */
        private set

    /**
     * Table Field
     * Integrate Attr
     */
    private var intergrateAttr: Int = 0

    /**
     * 根据 bookId 和 type 生成 id
     */
    private fun generateId(): Int = hashId(bookId!!, type)

    /**
     * Reads id through its getter, so it throws when no id was assigned and bookId or type was
     * never set.
     */
    fun completeString(): String {
        val b = StringBuilder()
        b.append("Id=").append(id).append(" BookId=").append(bookId).append(" Type=").append(type)
                .append(" DownloadedChapterIdx=").append(downloadedChapterIdx)
                .append(" CanDownloadChapterCount=").append(canDownloadChapterCount)
                .append(" DownloadedChapterCount=").append(downloadedChapterCount)
                .append(" WholeChapterCount=").append(wholeChapterCount)
                .append(" OfflineTime=").append(offlineTime)
                .append(" ErrorCount=").append(errorCount)
                .append(" DownloadInMobile=").append(downloadInMobile)
                .append(" DownloadPercent=").append(downloadPercent)
                .append(" CanOffline=").append(canOffline)
                .append(" Status=").append(status)
                .append(" Pid=").append(pid)
                .append(" attr=").append(intergrateAttr)
        return b.toString()
    }
    
    
    override fun getIntegratedAttrCount(): Int {
     // Matches the two flags packed into intergrateAttr.
     return 2
    }
    override fun getTableName(): String {
     return OfflineBook.tableName
    }
    /**
     * Builds an in-place bitwise patch, so only flags whose masks are set change the stored column
     * and all other bits keep their database values. Example: downloadInMobile set to true and
     * canOffline set to false give the clause " | 1 &~ 2", so the row becomes (intergrateAttr | 1)
     * & ~2 and 2 is returned. With neither mask set the clause is empty, the column is assigned
     * its own value, and 0 is returned.
     */
    override fun updateIntegratedAttr(db: SQLiteDatabase): Int {
     val b = StringBuilder()
     var count = 0
     if (hasMask(fieldMaskDownloadInMobile)) {
      count++
      if ((intergrateAttr and ATTR_DOWNLOADINMOBILE) > 0) {
       b.append(" | ").append(ATTR_DOWNLOADINMOBILE)
      } else {
       b.append(" &~ ").append(ATTR_DOWNLOADINMOBILE)
      }
     }
     if (hasMask(fieldMaskCanOffline)) {
      count++
      if ((intergrateAttr and ATTR_CANOFFLINE) > 0) {
       b.append(" | ").append(ATTR_CANOFFLINE)
      } else {
       b.append(" &~ ").append(ATTR_CANOFFLINE)
      }
     }
     // The placeholder is replaced as plain text, and the id, as a string, is bound as the only
     // argument.
     db.execSQL(SQL_UPDATE_INTEGRATE_ATTR.replace("\$optClause\$", b.toString(), false), arrayOf<String>(getPrimaryKeyValue().toString()))
     return count
    }
    
    @Throws(CloneNotSupportedException::class)
    override fun clone(): OfflineBook = super.clone() as OfflineBook
    
    /**
     * Copies only fields marked on source, and goes through the setters, so the same masks become
     * set on this object.
     */
    override fun <T : Domain> cloneFrom(source: T) {
        if (source !is OfflineBook) {
            throw RuntimeException("cloneFrom different type " + source.javaClass)
        }
        val other = source
        // id is copied first. Copying bookId or type afterwards clears the id mask again, so id is
        // then derived from the copied pair.
        if (other.hasMask(fieldMaskId)) {
            this.id = other.id
        }
        if (other.hasMask(fieldMaskBookId)) {
            this.bookId = other.bookId
        }
        if (other.hasMask(fieldMaskType)) {
            this.type = other.type
        }
        if (other.hasMask(fieldMaskDownloadedChapterIdx)) {
            this.downloadedChapterIdx = other.downloadedChapterIdx
        }
        if (other.hasMask(fieldMaskCanDownloadChapterCount)) {
            this.canDownloadChapterCount = other.canDownloadChapterCount
        }
        if (other.hasMask(fieldMaskDownloadedChapterCount)) {
            this.downloadedChapterCount = other.downloadedChapterCount
        }
        if (other.hasMask(fieldMaskWholeChapterCount)) {
            this.wholeChapterCount = other.wholeChapterCount
        }
        if (other.hasMask(fieldMaskOfflineTime)) {
            this.offlineTime = other.offlineTime
        }
        if (other.hasMask(fieldMaskErrorCount)) {
            this.errorCount = other.errorCount
        }
        if (other.hasMask(fieldMaskDownloadPercent)) {
            this.downloadPercent = other.downloadPercent
        }
        if (other.hasMask(fieldMaskStatus)) {
            this.status = other.status
        }
        if (other.hasMask(fieldMaskPid)) {
            this.pid = other.pid
        }
        // The packed attribute is copied whole whenever source loaded it or set either flag, so
        // both flags end up matching source.
        if (other.isSetIntergrateAttrMask || other.hasMask(fieldMaskDownloadInMobile) || other.hasMask(fieldMaskCanOffline)) {
            this.isSetIntergrateAttrMask = true
            this.intergrateAttr = other.intergrateAttr
        }
    }
    
    
    override fun getPrimaryKeyName() :String {
        return primaryKey
    }

    override fun getPrimaryKeyValue(): Int {
        return id
    }

    /**
     * 校验主键并生成 id
     * @throws RuntimeException  已设置的 id 与根据 bookId, type 生成的 id 不一致
     */
    override fun generatePrimaryKeyOrThrow() {
        // Invoker must present all the primary key(s)
        validPrimaryKeyOrThrow()
        // Reading id here runs its getter. When no id was assigned, the getter derives the hash
        // and sets the mask, so the check below fails only for an explicitly set id that disagrees
        // with the hash.
        val generateId = generateId()
        val currentId = id
        if (hasMask(fieldMaskId) && generateId != currentId) {
            throw RuntimeException(String.format("id=%d is not match to generateId(bookId, type)=%d", currentId, generateId))
        }
        this.id = generateId
    }

    private fun validPrimaryKeyOrThrow() {
        // Both parts of the natural key must have been assigned, even if assigned null or 0.
        if (!hasMask(fieldMaskBookId) || !hasMask(fieldMaskType)) {
            throw RuntimeException("bookId, type is/are required to generate primaryKey before saving")
        }
    }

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

    /**
     * intergrateAttr is always written in full here, apart from convertTo and whatever masks are
     * set.
     */
    override fun addAttrContentValues(values: ContentValues): ContentValues {
        values.put(COLUMN_INTEGRATE_ATTR, this.intergrateAttr)
        return values
    }

    /**
     * Only fields marked as set become values, so a partly filled object touches only the columns
     * it assigned. The two flag masks are not read here; the packed attribute goes through
     * addAttrContentValues.
     */
    override fun convertTo(): ContentValues {
        val values = ContentValues()

        if (hasMask(fieldMaskId)) {
            values.put(COLUMN_ID, this.id)
        }
        if (hasMask(fieldMaskBookId)) {
            values.put(COLUMN_BOOK_ID, this.bookId)
        }
        if (hasMask(fieldMaskType)) {
            values.put(COLUMN_TYPE, this.type)
        }
        if (hasMask(fieldMaskDownloadedChapterIdx)) {
            values.put(COLUMN_DOWNLOADED_CHAPTER_IDX, this.downloadedChapterIdx)
        }
        if (hasMask(fieldMaskCanDownloadChapterCount)) {
            values.put(COLUMN_CAN_DOWNLOAD_CHAPTER_COUNT, this.canDownloadChapterCount)
        }
        if (hasMask(fieldMaskDownloadedChapterCount)) {
            values.put(COLUMN_DOWNLOADED_CHAPTER_COUNT, this.downloadedChapterCount)
        }
        if (hasMask(fieldMaskWholeChapterCount)) {
            values.put(COLUMN_WHOLE_CHAPTER_COUNT, this.wholeChapterCount)
        }
        if (hasMask(fieldMaskOfflineTime)) {
            // A null date is stored as 0 milliseconds.
            values.put(COLUMN_OFFLINE_TIME, if (offlineTime != null) offlineTime!!.time else 0L)
        }
        if (hasMask(fieldMaskErrorCount)) {
            values.put(COLUMN_ERROR_COUNT, this.errorCount)
        }
        if (hasMask(fieldMaskDownloadPercent)) {
            values.put(COLUMN_DOWNLOAD_PERCENT, this.downloadPercent)
        }
        if (hasMask(fieldMaskStatus)) {
            values.put(COLUMN_STATUS, this.status)
        }
        if (hasMask(fieldMaskPid)) {
            values.put(COLUMN_PID, this.pid)
        }

        return values
    }

    override fun convertFrom(cursor: Cursor) {
        val columns = cursor.columnNames

        // A cursor without column names, or one that is not an AbstractCursor, leaves this object
        // unchanged; the cache lookup below needs the cursor's database.
        if (columns == null || cursor !is AbstractCursor) {
            return
        }
        val cache = Cache.from(cursor.getDatabase()).getCache(OfflineBook::class.java)
        // When cache.clone returns true, the column loop and the cache put are skipped.
        if (cache.clone(cursor, this, null)) {
            return
        }
        val columnCount = columns.size
        for (i in 0 until columnCount) {
            val columnName = columns[i]

            // Columns are matched by the hashCode of their name against the fieldHashCode
            // constants, so a column whose hash matches none of them is ignored.
            when (columnName.hashCode()) {
                fieldHashCode_Id -> {
                    // The bookId and type setters clear the id mask, so when those columns come
                    // after id, a later read of id derives it again from them.
                    this.id = cursor.getInt(i)
                    setMask(fieldMaskId)
                }
                fieldHashCode_BookId -> {
                    this.bookId = cursor.getString(i)
                    setMask(fieldMaskBookId)
                }
                fieldHashCode_Type -> {
                    this.type = cursor.getInt(i)
                    setMask(fieldMaskType)
                }
                // Non-key fields are assigned only when the cursor value differs from the current
                // one, so a value equal to the current one leaves its mask as it was. For example,
                // a fresh object with downloadPercent 0 that reads 0 stays unmarked, and convertTo
                // skips that column.
                fieldHashCode_DownloadedChapterIdx -> if (this.downloadedChapterIdx != cursor.getInt(i)) {
                    this.downloadedChapterIdx = cursor.getInt(i)
                    setMask(fieldMaskDownloadedChapterIdx)
                }
                fieldHashCode_CanDownloadChapterCount -> if (this.canDownloadChapterCount != cursor.getInt(i)) {
                    this.canDownloadChapterCount = cursor.getInt(i)
                    setMask(fieldMaskCanDownloadChapterCount)
                }
                fieldHashCode_DownloadedChapterCount -> if (this.downloadedChapterCount != cursor.getInt(i)) {
                    this.downloadedChapterCount = cursor.getInt(i)
                    setMask(fieldMaskDownloadedChapterCount)
                }
                fieldHashCode_WholeChapterCount -> if (this.wholeChapterCount != cursor.getInt(i)) {
                    this.wholeChapterCount = cursor.getInt(i)
                    setMask(fieldMaskWholeChapterCount)
                }
                // Dates are compared with equals, so a null current value differs from any
                // non-null date read.
                fieldHashCode_OfflineTime -> if (this.offlineTime != cursor.getDate(i)) {
                    this.offlineTime = cursor.getDate(i)
                    setMask(fieldMaskOfflineTime)
                }
                fieldHashCode_ErrorCount -> if (this.errorCount != cursor.getInt(i)) {
                    this.errorCount = cursor.getInt(i)
                    setMask(fieldMaskErrorCount)
                }
                fieldHashCode_DownloadPercent -> if (this.downloadPercent != cursor.getInt(i)) {
                    this.downloadPercent = cursor.getInt(i)
                    setMask(fieldMaskDownloadPercent)
                }
                fieldHashCode_Status -> if (this.status != cursor.getInt(i)) {
                    this.status = cursor.getInt(i)
                    setMask(fieldMaskStatus)
                }
                fieldHashCode_Pid -> if (this.pid != cursor.getInt(i)) {
                    this.pid = cursor.getInt(i)
                    setMask(fieldMaskPid)
                }
                fieldHashCode_IntergrateAttr -> {
                    // The per-flag masks are not set here; isSetIntergrateAttrMask marks that the
                    // whole packed value came from the row.
                    this.isSetIntergrateAttrMask = true
                    this.intergrateAttr = cursor.getInt(i)
                }
            }
        }

        // Only a row with as many columns as the 13 entries in COLUMNS is put in the cache under
        // its id, so partial projections are not cached here.
        if (COLUMNS.size == columns.size)
            Cache.from(cursor.getDatabase()).getCache(OfflineBook::class.java).put(this.primaryKeyValue, this)
    }

    /**
     * Names the row by its natural key only and does not read id, so unlike completeString it
     * cannot throw.
     */
    override fun toString(): String {
        val b = StringBuilder()
        b.append("bookId=").append(bookId).append(", type=").append(type)
        return b.toString()
    }

    companion object {

        private val COLUMN_ID = "id"
        private val COLUMN_BOOK_ID = "bookId"
        private val COLUMN_TYPE = "type"
        private val COLUMN_DOWNLOADED_CHAPTER_IDX = "downloadedChapterIdx"
        private val COLUMN_CAN_DOWNLOAD_CHAPTER_COUNT = "canDownloadChapterCount"
        private val COLUMN_DOWNLOADED_CHAPTER_COUNT = "downloadedChapterCount"
        private val COLUMN_WHOLE_CHAPTER_COUNT = "wholeChapterCount"
        private val COLUMN_OFFLINE_TIME = "offlineTime"
        private val COLUMN_ERROR_COUNT = "errorCount"
        private val COLUMN_DOWNLOAD_PERCENT = "downloadPercent"
        private val COLUMN_STATUS = "status"
        private val COLUMN_PID = "pid"
        private val COLUMN_INTEGRATE_ATTR = "intergrateAttr"

        /**
         * Bit values inside intergrateAttr; together they use its two lowest bits.
         */
        const val ATTR_DOWNLOADINMOBILE = 0x01
        const val ATTR_CANOFFLINE = 0x02
        const val tableName = "OfflineBook"
        private const val primaryKey = "id"

        /**
         * Uses the same hash as the instance id, so callers can compute an id without building an
         * object.
         */
        fun generateId(bookId: String, type: Int): Int {
            return Domain.hashId(bookId, type)
        }

        private val COLUMNS: LinkedHashMap<String, String>

        init {
            // Insertion order sets the column order used for creating and upgrading the table, and
            // the entry count is the full-row size checked in convertFrom.
            COLUMNS = object : LinkedHashMap<String, String>() {
                init {
                    put(COLUMN_ID, "integer primary key")
                    put(COLUMN_BOOK_ID, "varchar")
                    put(COLUMN_TYPE, "integer")
                    put(COLUMN_DOWNLOADED_CHAPTER_IDX, "integer default 0")
                    put(COLUMN_CAN_DOWNLOAD_CHAPTER_COUNT, "integer")
                    put(COLUMN_DOWNLOADED_CHAPTER_COUNT, "integer")
                    put(COLUMN_WHOLE_CHAPTER_COUNT, "integer")
                    put(COLUMN_OFFLINE_TIME, "integer")
                    put(COLUMN_ERROR_COUNT, "integer default 0")
                    put(COLUMN_DOWNLOAD_PERCENT, "integer default 0")
                    put(COLUMN_STATUS, "integer default 0")
                    put(COLUMN_PID, "integer default 0")
                    put(COLUMN_INTEGRATE_ATTR, "integer default 0")
                }
            }
        }

        /**
         * updateIntegratedAttr replaces $optClause$; the primary key name is filled in from the
         * constant.
         */
        private const val SQL_UPDATE_INTEGRATE_ATTR = "UPDATE OfflineBook set intergrateAttr = intergrateAttr \$optClause\$ where $primaryKey = (?)"

        /**
         * Adds columns missing from the existing table, passes the added ones to migrateData, and
         * returns them.
         */
        fun upgradeTable(db: SQLiteDatabase): LinkedHashMap<String, String> {
            val toAdds = Domain.upgradeTable(db, tableName, COLUMNS)
            migrateData(db, toAdds)
            return toAdds
        }

        private fun migrateData(db: SQLiteDatabase, toAdds: LinkedHashMap<String, String>) {

        }

        fun createIndex(db: SQLiteDatabase) {

        }

        fun createTable(db: SQLiteDatabase) {
            // Builds the table from COLUMNS, including the integer primary key on id.
            Domain.createTable(db, tableName, COLUMNS)
        }

        fun dropTable(db: SQLiteDatabase) {
            Domain.dropTable(db, tableName)
        }

        fun delete(db: SQLiteDatabase, whereCause: String, arguments: Array<String>) {
            // Deletes rows matching the caller's where clause, with the arguments bound in order.
            db.delete(tableName, whereCause, arguments)
        }

        /**
         * Table-qualified names for use in queries; the Raw set below holds the bare column names.
         */
        const val fieldNameId = "OfflineBook.id"
        const val fieldNameBookId = "OfflineBook.bookId"
        const val fieldNameType = "OfflineBook.type"
        const val fieldNameDownloadedChapterIdx = "OfflineBook.downloadedChapterIdx"
        const val fieldNameCanDownloadChapterCount = "OfflineBook.canDownloadChapterCount"
        const val fieldNameDownloadedChapterCount = "OfflineBook.downloadedChapterCount"
        const val fieldNameWholeChapterCount = "OfflineBook.wholeChapterCount"
        const val fieldNameOfflineTime = "OfflineBook.offlineTime"
        const val fieldNameErrorCount = "OfflineBook.errorCount"
        const val fieldNameDownloadPercent = "OfflineBook.downloadPercent"
        const val fieldNameStatus = "OfflineBook.status"
        const val fieldNamePid = "OfflineBook.pid"
        const val fieldNameIntergrateAttr = "OfflineBook.intergrateAttr"

        const val fieldNameIdRaw = "id"
        const val fieldNameBookIdRaw = "bookId"
        const val fieldNameTypeRaw = "type"
        const val fieldNameDownloadedChapterIdxRaw = "downloadedChapterIdx"
        const val fieldNameCanDownloadChapterCountRaw = "canDownloadChapterCount"
        const val fieldNameDownloadedChapterCountRaw = "downloadedChapterCount"
        const val fieldNameWholeChapterCountRaw = "wholeChapterCount"
        const val fieldNameOfflineTimeRaw = "offlineTime"
        const val fieldNameErrorCountRaw = "errorCount"
        const val fieldNameDownloadPercentRaw = "downloadPercent"
        const val fieldNameStatusRaw = "status"
        const val fieldNamePidRaw = "pid"
        const val fieldNameIntergrateAttrRaw = "intergrateAttr"

        private const val fieldCount = 14

        /**
         * Indexes passed to setMask and hasMask to track which fields were assigned; the two flags
         * use 0x0a and 0x0c, so all 14 values from 1 to 14 are distinct.
         */
        private const val fieldMaskId = 0x01
        private const val fieldMaskBookId = 0x02
        private const val fieldMaskType = 0x03
        private const val fieldMaskDownloadedChapterIdx = 0x04
        private const val fieldMaskCanDownloadChapterCount = 0x05
        private const val fieldMaskDownloadedChapterCount = 0x06
        private const val fieldMaskWholeChapterCount = 0x07
        private const val fieldMaskOfflineTime = 0x08
        private const val fieldMaskErrorCount = 0x09
        private const val fieldMaskDownloadPercent = 0x0b
        private const val fieldMaskStatus = 0x0d
        private const val fieldMaskPid = 0x0e
        private const val fieldMaskDownloadInMobile = 0x0a
        private const val fieldMaskCanOffline = 0x0c

        /**
         * Compared with the String.hashCode of each cursor column name in convertFrom.
         */
        private val fieldHashCode_Id = -413506834
        private val fieldHashCode_BookId = 290480695
        private val fieldHashCode_Type = 2052242509
        private val fieldHashCode_DownloadedChapterIdx = -709102390
        private val fieldHashCode_CanDownloadChapterCount = -1313970841
        private val fieldHashCode_DownloadedChapterCount = 1447190492
        private val fieldHashCode_WholeChapterCount = -1268854298
        private val fieldHashCode_OfflineTime = -1215843619
        private val fieldHashCode_ErrorCount = 982935226
        private val fieldHashCode_DownloadPercent = 398066602
        private val fieldHashCode_Status = 781386821
        private val fieldHashCode_Pid = 66197016
        private val fieldHashCode_IntergrateAttr = -1411426225

        @JvmStatic
        val allQueryFields: String
            get() {
                // Lists all 13 columns, each prefixed with the table name, with intergrateAttr
                // first.
                return Domain.generatePrefixedFields(tableName, arrayOf(fieldNameIntergrateAttrRaw, fieldNameIdRaw,
                        fieldNameBookIdRaw, fieldNameTypeRaw, fieldNameDownloadedChapterIdxRaw,
                        fieldNameCanDownloadChapterCountRaw, fieldNameDownloadedChapterCountRaw,
                        fieldNameWholeChapterCountRaw, fieldNameOfflineTimeRaw, fieldNameErrorCountRaw,
                        fieldNameDownloadPercentRaw, fieldNameStatusRaw, fieldNamePidRaw
                ))
            }

        fun getQueryFields(vararg fields: String): String {
            var queryFields: String
            // The primary key is always part of the result. For example, getQueryFields("bookId",
            // "type") prefixes bookId, type and id, while a list that already names id is used as
            // given.
            if (fields.contains(primaryKey)) {
                queryFields = Domain.generatePrefixedFields(tableName, fields)
            } else {
                // The copy is one slot longer so the key goes last, after the caller's fields in
                // their original order.
                val afterQueryFields = arrayOfNulls<String>(fields.size + 1)
                System.arraycopy(fields, 0, afterQueryFields, 0, fields.size)
                afterQueryFields[fields.size] = primaryKey
                queryFields = Domain.generatePrefixedFields(tableName, afterQueryFields)
            }
            return queryFields
        }
    }
}
