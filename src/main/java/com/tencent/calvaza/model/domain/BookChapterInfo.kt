/*
 * Maps one row of the BookChapterInfo SQLite table to an object whose id is not stored on its own
 * terms but derived by hashing bookId. Each setter records a mask for its field, and those masks
 * drive the rest: convertTo writes only masked fields, cloneFrom copies only the source's masked
 * fields, and the id getter regenerates the key whenever the id mask is missing. convertFrom fills
 * an instance from a cursor, first trying the cache obtained for the cursor's database, and stores
 * the result back only when the cursor carries every column. The companion object owns the schema
 * used by the create, upgrade, drop and index helpers.
 */
package com.tencent.calvaza.model.domain

import android.content.ContentValues
import android.database.Cursor
import com.tencent.moai.database.sqlite.AbstractCursor
import com.tencent.moai.database.sqlite.SQLiteDatabase
import moai.storage.Cache
import moai.storage.Domain

open class BookChapterInfo : Domain() {
    /**
     * bookId is the only input to the key: id is computed from it with Domain.hashId, so the key
     * can only be derived while bookId holds a value.
     */
    var bookId: String? = null
        set(bookId) {
            setMask(fieldMaskBookId)
            // the primary key is derived from bookId, so it has to be regenerated
            clearMask(fieldMaskId)
            field = bookId
        }

    /**
     * The getter derives id lazily. When the id mask is absent, it checks that bookId was set
     * (throwing otherwise), hashes it and assigns the result through the setter. The setter sets
     * the mask, so later reads return the stored value until bookId changes again. An explicit
     * assignment is kept as is even if it disagrees with the hash; generatePrimaryKeyOrThrow is
     * where that is caught.
     */
    var id: Int = 0
        get() {
            if (!hasMask(fieldMaskId)) {
                validPrimaryKeyOrThrow()
                id = generateId()
            }
            return field
        }
        set(id) {
            setMask(fieldMaskId)
            field = id
        }

    var isUpdated: Boolean = false
        set(updated) {
            setMask(fieldMaskIsUpdated)
            field = updated
        }

    var syncKey: Long = 0
        set(syncKey) {
            setMask(fieldMaskSyncKey)
            field = syncKey
        }

    var maxChapterIdx: Int = 0
        set(maxChapterIdx) {
            setMask(fieldMaskMaxChapterIdx)
            field = maxChapterIdx
        }

    var format: String? = null
        set(format) {
            setMask(fieldMaskFormat)
            field = format
        }

    var chapterUpdateTime: Long = 0
        set(chapterUpdateTime) {
            setMask(fieldMaskChapterUpdateTime)
            field = chapterUpdateTime
        }

    override fun getTableName(): String {
        return tableName
    }

    override fun getPrimaryKeyName(): String {
        return primaryKey
    }

    /**
     * Reading id here can trigger key generation, so this throws when bookId was never set.
     */
    override fun getPrimaryKeyValue(): Int {
        return id;
    }

    @Throws(CloneNotSupportedException::class)
    override fun clone(): BookChapterInfo {
        return super.clone() as BookChapterInfo
    }

    /**
     * Only fields the source marked as set are copied, and each goes through its setter so this
     * object's masks match. bookId is assigned after id, and its setter clears the id mask, so a
     * copied id does not stay marked; the next read recomputes it from the copied bookId.
     */
    override fun <T : Domain> cloneFrom(source: T) {
        if (source !is BookChapterInfo) {
            throw RuntimeException("cloneFrom different type " + source.javaClass)
        }
        val domain = source as BookChapterInfo
        if (domain.hasMask(fieldMaskId)) {
            id = domain.id
        }
        if (domain.hasMask(fieldMaskBookId)) {
            bookId = domain.bookId
        }
        if (domain.hasMask(fieldMaskSyncKey)) {
            syncKey = domain.syncKey
        }
        if (domain.hasMask(fieldMaskIsUpdated)) {
            isUpdated = domain.isUpdated
        }
        if (domain.hasMask(fieldMaskMaxChapterIdx)) {
            maxChapterIdx = domain.maxChapterIdx
        }
        if (domain.hasMask(fieldMaskFormat)) {
            format = domain.format
        }
        if (domain.hasMask(fieldMaskChapterUpdateTime)) {
            chapterUpdateTime = domain.chapterUpdateTime
        }
    }

    /**
     * Builds a space-separated Name=value dump of all seven fields, trailing space included;
     * reading id here may generate the key or throw, as in the getter.
     */
    fun completeString(): String {
        val sqlString = StringBuilder()
        sqlString.append("Id")
        sqlString.append("=").append(id)
        sqlString.append(" ")
        sqlString.append("BookId")
        sqlString.append("=").append(bookId)
        sqlString.append(" ")
        sqlString.append("SyncKey")
        sqlString.append("=").append(syncKey)
        sqlString.append(" ")
        sqlString.append("IsUpdated")
        sqlString.append("=").append(isUpdated)
        sqlString.append(" ")
        sqlString.append("MaxChapterIdx")
        sqlString.append("=").append(maxChapterIdx)
        sqlString.append(" ")
        sqlString.append("Format")
        sqlString.append("=").append(format)
        sqlString.append(" ")
        sqlString.append("ChapterUpdateTime")
        sqlString.append("=").append(chapterUpdateTime)
        sqlString.append(" ")
        return sqlString.toString()
    }

    /**
     * Returns without changes when the cursor has no column names or is not an AbstractCursor,
     * since the cache is looked up through the cursor's database. If the cache can fill this
     * object for the current row, the column loop is skipped.
     */
    public override fun convertFrom(c: Cursor) {
        val columnNames = c.columnNames ?: return

        if (c !is AbstractCursor) {
            return
        }

        if (Cache.from(c.getDatabase()).getCache(BookChapterInfo::class.java).clone(c, this, null)) {
            return
        }

        val size = columnNames.size
        for (i in 0 until size) {
            // A column is recognised when the hash of its name equals one of the precomputed
            // constants, so renaming a column means updating its constant. Columns that match none
            // are ignored.
            when (columnNames[i].hashCode()) {
                fieldHashCodeId -> {
                    id = c.getInt(i)
                    setMask(fieldMaskId)
                }

                fieldHashCodeBookId -> {
                    // The bookId setter clears the id mask. When the id column comes before
                    // bookId, as in allQueryFields, the loaded id therefore ends unmarked and is
                    // re-derived from bookId on the next read.
                    bookId = c.getString(i)
                    setMask(fieldMaskBookId)
                }

                fieldHashCodeSyncKey -> {
                    // Fields other than id and bookId are marked only when the column differs from
                    // the current value. On a fresh object, a row with syncKey 0 leaves syncKey
                    // unmarked, so convertTo would omit it.
                    val isSyncKey = c.getLong(i)
                    if (syncKey != isSyncKey) {
                        syncKey = isSyncKey
                        setMask(fieldMaskSyncKey)
                    }
                }

                fieldHashCodeIsUpdated -> {
                    // Stored as an integer; only 1 reads as true, and any other value reads as
                    // false.
                    val isisUpdated = c.getInt(i) == 1
                    if (isUpdated != isisUpdated) {
                        isUpdated = isisUpdated
                        setMask(fieldMaskIsUpdated)
                    }
                }

                fieldHashCodeMaxChapterIdx -> {
                    val ismaxChapterIdx = c.getInt(i)
                    if (maxChapterIdx != ismaxChapterIdx) {
                        maxChapterIdx = ismaxChapterIdx
                        setMask(fieldMaskMaxChapterIdx)
                    }
                }

                fieldHashCodeFormat -> {
                    val isformat = c.getString(i)
                    if (format != isformat) {
                        format = isformat
                        setMask(fieldMaskFormat)
                    }
                }

                fieldHashCodeChapterUpdateTime -> {
                    val ischapterUpdateTime = c.getLong(i)
                    if (chapterUpdateTime != ischapterUpdateTime) {
                        chapterUpdateTime = ischapterUpdateTime
                        setMask(fieldMaskChapterUpdateTime)
                    }
                }
            }
        }

        // Only full rows are cached: with all 7 columns present, the object goes into the cache
        // keyed by id. A projection such as getQueryFields("bookId"), which yields 2 columns, is
        // not cached.
        if (COLUMNS.size == columnNames.size) {
            Cache.from(c.getDatabase()).getCache(BookChapterInfo::class.java).put(getPrimaryKeyValue(), this)
        }
    }

    /**
     * Produces values containing only marked fields, so an update built from them leaves the other
     * columns as they are in the database.
     */
    public override fun convertTo(): ContentValues {
        val values = ContentValues()
        if (hasMask(fieldMaskId)) {
            values.put(fieldNameIdRaw, id)
        }
        if (hasMask(fieldMaskBookId)) {
            values.put(fieldNameBookIdRaw, bookId)
        }
        if (hasMask(fieldMaskSyncKey)) {
            values.put(fieldNameSyncKeyRaw, syncKey)
        }
        if (hasMask(fieldMaskIsUpdated)) {
            values.put(fieldNameIsUpdatedRaw, isUpdated)
        }
        if (hasMask(fieldMaskMaxChapterIdx)) {
            values.put(fieldNameMaxChapterIdxRaw, maxChapterIdx)
        }
        if (hasMask(fieldMaskFormat)) {
            values.put(fieldNameFormatRaw, format)
        }
        if (hasMask(fieldMaskChapterUpdateTime)) {
            values.put(fieldNameChapterUpdateTimeRaw, chapterUpdateTime)
        }
        return values
    }

    /**
     * Called before saving: requires bookId, then compares any explicitly set id with the hash of
     * bookId. If id was not set, the getter derives it from the same hash, so the check passes. If
     * id was set to, say, 5 while the hash differs, a RuntimeException reports both values.
     * Finally id is assigned the hash, which also sets the mask.
     */
    override fun generatePrimaryKeyOrThrow() {
        validPrimaryKeyOrThrow()
        val oldPrimaryKey = generateId()
        val value = id
        if (hasMask(fieldMaskId) && oldPrimaryKey != value) {
            throw RuntimeException(String.format("id=%d is not match to generateId(" + fieldNameBookIdRaw + ")=%d", value, oldPrimaryKey))
        }
        id = oldPrimaryKey
    }

    private fun validPrimaryKeyOrThrow() {
        if (!hasMask(fieldMaskBookId)) {

            throw RuntimeException("bookId is/are required to generate primaryKey before saving")
        }
    }

    private fun generateId(): Int {
        // The non-null assertion means key generation needs a non-null bookId, while the mask
        // check only asks that bookId was assigned.
        return Domain.hashId(bookId!!)
    }

    override fun onDelete(db: SQLiteDatabase) {
    }

    /**
     * Replace and update both route through updateRelation, which has no statements, so neither
     * hook writes to other tables.
     */
    override fun onReplace(db: SQLiteDatabase) {
        updateRelation(db)
    }

    override fun onUpdate(db: SQLiteDatabase) {
        updateRelation(db)
    }

    private fun updateRelation(db: SQLiteDatabase) {
    }

    override fun toString(): String {
        return "bookId=" + bookId
    }

    /***************************************** Database Table and Domain Class Update or Creation Section Begin  */

    companion object {
        //table define
        const val tableName = "BookChapterInfo"
        private val primaryKey = fieldNameIdRaw

        private val fieldCount = 7

        /**
         * Identifiers passed to setMask, hasMask and clearMask, one per field. Each setter and
         * each check in convertTo, cloneFrom and convertFrom must use the same one for a given
         * field.
         */
        private val fieldMaskId = 1
        private val fieldMaskBookId = 2
        private val fieldMaskSyncKey = 3
        private val fieldMaskIsUpdated = 4
        private val fieldMaskMaxChapterIdx = 5
        private val fieldMaskFormat = 6
        private val fieldMaskChapterUpdateTime = 7

        //field name define

        const val fieldNameId = "BookChapterInfo.id"
        const val fieldNameIdRaw = "id"

        const val fieldNameBookId = "BookChapterInfo.bookId"
        const val fieldNameBookIdRaw = "bookId"

        const val fieldNameSyncKey = "BookChapterInfo.syncKey"
        const val fieldNameSyncKeyRaw = "syncKey"

        const val fieldNameIsUpdated = "BookChapterInfo.isUpdated"
        const val fieldNameIsUpdatedRaw = "isUpdated"

        const val fieldNameMaxChapterIdx = "BookChapterInfo.maxChapterIdx"
        const val fieldNameMaxChapterIdxRaw = "maxChapterIdx"

        const val fieldNameFormat = "BookChapterInfo.format"
        const val fieldNameFormatRaw = "format"

        const val fieldNameChapterUpdateTime = "BookChapterInfo.chapterUpdateTime"
        const val fieldNameChapterUpdateTimeRaw = "chapterUpdateTime"

        //hashCode define
        private val fieldHashCodeId = 1586935976

        /**
         * These must stay equal to the hashes of the raw column names that convertFrom compares
         * against.
         */
        private val fieldHashCodeBookId = 1117211377

        private val fieldHashCodeSyncKey = -1533360553

        private val fieldHashCodeIsUpdated = -1675570172

        private val fieldHashCodeMaxChapterIdx = 1762509319

        private val fieldHashCodeFormat = 1231820036

        private val fieldHashCodeChapterUpdateTime = 281983030

        //create table sql
        private val COLUMNS = LinkedHashMap<String, String>()

        /**
         * LinkedHashMap keeps insertion order, and the map's size of 7 doubles as the full-row
         * test in convertFrom, so adding a column here also changes what gets cached.
         */
        init {
            COLUMNS[fieldNameIdRaw] = "integer primary key"
            COLUMNS[fieldNameBookIdRaw] = "varchar"
            COLUMNS[fieldNameSyncKeyRaw] = "integer"
            COLUMNS[fieldNameIsUpdatedRaw] = "integer"
            COLUMNS[fieldNameMaxChapterIdxRaw] = "integer"
            COLUMNS[fieldNameFormatRaw] = "varchar"
            COLUMNS[fieldNameChapterUpdateTimeRaw] = "integer"
        }

        fun createTable(db: SQLiteDatabase) {
            Domain.createTable(db, tableName, COLUMNS)
        }

        /**
         * Delegates the schema diff to Domain.upgradeTable and passes its result to migrateData,
         * which has no statements, before returning it to the caller.
         */
        fun upgradeTable(db: SQLiteDatabase): LinkedHashMap<String, String> {
            var createSQLs = Domain.upgradeTable(db, tableName, COLUMNS)
            migrateData(db, createSQLs)
            return createSQLs
        }

        fun dropTable(db: SQLiteDatabase) {
            Domain.dropTable(db, tableName)
        }

        /**
         * Uses the same hash as the instance key, so callers can compute a row's id from a bookId
         * without building an object.
         */
        fun generateId(bookId: String): Int {
            return Domain.hashId(bookId)
        }

        private fun migrateData(db: SQLiteDatabase, createSQLs: LinkedHashMap<String, String>) {

        }

        fun createIndex(db: SQLiteDatabase) {
            // Creates BookChapterInfo_bookIdIndex on bookId; "if not exists" makes repeated calls
            // harmless.
            db.execSQL("create index if not exists $tableName" + "_bookIdIndex on $tableName($fieldNameBookIdRaw)")
        }

        fun delete(db: SQLiteDatabase, whereCause: String, arguments: Array<String>) {
            db.delete(tableName, whereCause, arguments)
        }

        /**
         * Always includes id in the projection so the loaded object has its key.
         * getQueryFields("bookId", "format") becomes bookId, format, id before prefixing, while a
         * list that already contains id is prefixed unchanged.
         */
        fun getQueryFields(vararg fields: String): String {

            return if (fields.contains(fieldNameIdRaw)) Domain.generatePrefixedFields(tableName, fields) else {
                val tmpFields = arrayOfNulls<String>(fields.size + 1)
                System.arraycopy(fields, 0, tmpFields, 0, fields.size)
                tmpFields[fields.size] = fieldNameIdRaw
                Domain.generatePrefixedFields(tableName, tmpFields)
            }
        }

        /**
         * Recomputed on each access and lists every column in COLUMNS order, so rows read with it
         * pass the full-row caching test in convertFrom.
         */
        val allQueryFields: String
            @JvmStatic
            get() = Domain.generatePrefixedFields(tableName, arrayOf(
                    fieldNameIdRaw,
                    fieldNameBookIdRaw,
                    fieldNameSyncKeyRaw,
                    fieldNameIsUpdatedRaw,
                    fieldNameMaxChapterIdxRaw,
                    fieldNameFormatRaw,
                    fieldNameChapterUpdateTimeRaw
            ))

        /***************************************** Database Table and Domain Class Update or Creation Section End  */
    }
}
