/*
 * Topic is a database-backed record whose integer primary key is derived by hashing its topicId
 * string. Each property setter records a per-field mask, and these masks decide which values
 * convertTo writes, which values cloneFrom copies, and whether id must be recomputed. Rows arrive
 * through convertFrom, which first tries the per-database Topic cache and stores the object there
 * after reading a full row. The companion object holds the table name, the ordered column
 * definitions and helpers that create, drop, upgrade, delete from and query the table.
 */
package com.tencent.calvaza.model.domain

import android.content.ContentValues
import android.database.Cursor
import com.tencent.moai.database.sqlite.AbstractCursor
import com.tencent.moai.database.sqlite.SQLiteDatabase
import moai.storage.Cache
import moai.storage.Domain

class Topic : Domain() {

    /**
     * Needs topicId to be set, otherwise it throws. If id was set explicitly and differs from the
     * hash of topicId, it throws instead of overwriting it. Otherwise it assigns the hash, which
     * also marks id as set.
     */
    override fun generatePrimaryKeyOrThrow() {
        validPrimaryKeyOrThrow()
        val checkId = generateId()
        val id = id
        if (this.hasMask(fieldMaskId) && checkId != id) {
            throw RuntimeException(String.format("id=%d is not match to generateId(topicId)=%d", id, checkId))
        }
        this.id = checkId
    }

    private fun validPrimaryKeyOrThrow() {
        if (!this.hasMask(fieldMaskTopicId)) {
            throw RuntimeException("topicId is/are required to generate primaryKey before saving")
        }
    }

    /**
     * Lazily derived: while the id mask is clear, the first read checks that topicId is set,
     * hashes it and stores the result through the setter. Because of this, reading id before
     * topicId is set throws a RuntimeException.
     */
    var id: Int = 0
        get() {
            if (!this.hasMask(fieldMaskId)) {
                validPrimaryKeyOrThrow()
                id = generateId()
            }
            return field
        }
        set(value) {
            this.setMask(fieldMaskId)
            field = value
        }

    /**
     * Uses the non-null assertion, so a topicId mask that is set with a null value throws
     * NullPointerException here.
     */
    private fun generateId(): Int {
        return hashId(topicId!!)
    }

    override fun getPrimaryKeyValue(): Int {
        return id
    }

    override fun getPrimaryKeyName(): String {
        return primaryKey
    }

    override fun getTableName(): String {
        return tableName
    }

    /**
     * Clearing the id mask makes the next read of id recompute it from the new topicId, so a stale
     * id never outlives a change of topicId.
     */
    var topicId: String? = null
        get
        set(value) {
            this.setMask(fieldMaskTopicId)
            this.clearMask(fieldMaskId)
            field = value
        }

    var cover: String? = null
        get
        set(value) {
            this.setMask(fieldMaskCover)
            field = value
        }

    var title: String? = null
        get
        set(value) {
            this.setMask(fieldMaskTitle)
            field = value
        }

    var searchIdx: Int = 0
        get
        set(value) {
            this.setMask(fieldMaskSearchIdx)
            field = value
        }

    var contentUrl: String? = null
        get
        set(value) {
            this.setMask(fieldMaskContentUrl)
            field = value
        }

    /**
     * Persisted only as a comma-joined list of the books' primary keys (see convertTo). Reading a
     * row never rebuilds the list; convertFrom only sets the mask.
     */
    var books: List<Book>? = null
        get
        set(value) {
            this.setMask(fieldMaskBooks)
            field = value
        }

    var totalCount: Int = 0
        get
        set(value) {
            this.setMask(fieldMaskTotalCount)
            field = value
        }

    /**
     * Reads id, so it can compute id or throw if topicId was never set.
     */
    fun completeString(): String {
        return "Id=$id TopicId=$topicId Cover=$cover Title=$title SearchIdx=$searchIdx ContentUrl=$contentUrl Books=$books TotalCount=$totalCount "
    }

    /**
     * Does nothing unless the cursor reports column names and is an AbstractCursor, because the
     * cache is looked up through that cursor's database.
     */
    override fun convertFrom(c: Cursor) {
        val actual = c.columnNames
        if (actual != null && c is AbstractCursor) {
            val cursor = c as AbstractCursor
            val db = cursor.database
            val topicCache = Cache.from(db).getCache(Topic::class.java)
            // A successful cache clone fills this object, and the columns are not read at all.
            if (topicCache.clone(c, this, null)) {
                return
            }
            // Columns are matched by their name's hashCode against the stored constants, so any
            // column order works and unknown columns are skipped.
            for (i in actual.indices) {
                val key = actual[i]
                when (key.hashCode()) {
                    fieldHashCodeId -> {
                        id = c.getInt(i)
                        this.setMask(fieldMaskId)
                    }
                    // Because COLUMNS lists id before topicId, a full row sets id and then clears
                    // its mask here. A later read of id therefore recomputes it from topicId
                    // instead of keeping the stored value.
                    fieldHashCodeTopicId -> {
                        topicId = c.getString(i)
                        this.setMask(fieldMaskTopicId)
                    }
                    fieldHashCodeCover -> {
                        val cover = c.getString(i)
                        // The setter already sets the mask, so only changed values pass through
                        // the setter. An unchanged value leaves the mask as it was.
                        if (this.cover != cover) {
                            this.cover = cover
                            this.setMask(fieldMaskCover)
                        }
                    }
                    fieldHashCodeTitle -> {
                        val title = c.getString(i)
                        if (this.title != title) {
                            this.title = title
                            this.setMask(fieldMaskTitle)
                        }
                    }
                    fieldHashCodeSearchIdx -> {
                        val searchIdx = c.getInt(i)
                        if (this.searchIdx != searchIdx) {
                            this.searchIdx = searchIdx
                            this.setMask(fieldMaskSearchIdx)
                        }
                    }
                    fieldHashCodeContentUrl -> {
                        val contentUrl = c.getString(i)
                        if (this.contentUrl != contentUrl) {
                            this.contentUrl = contentUrl
                            this.setMask(fieldMaskContentUrl)
                        }
                    }
                    // The stored key list is not parsed, so books keeps whatever list this object
                    // already held while its mask is raised.
                    fieldHashCodeBooks -> {
                        setMask(fieldMaskBooks)
                    }
                    fieldHashCodeTotalCount -> {
                        val totalCount = c.getInt(i)
                        if (this.totalCount != totalCount) {
                            this.totalCount = totalCount
                            this.setMask(fieldMaskTotalCount)
                        }
                    }
                }
            }
            // Only a full-width row (all 8 columns) goes into the cache, so partial projections
            // never produce cached objects with missing fields. The key is the primary key value.
            if (COLUMNS.size == actual.size) {
                topicCache.put(getPrimaryKeyValue(), this)
            }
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
     * Copies only the fields whose mask is set on the source. Each copy goes through a setter, so
     * the same masks become set here. Copying topicId after id clears the id mask again.
     */
    override fun <T : Domain> cloneFrom(source: T) {
        if (source is Topic) {
            val srcT = source as Topic
            if (srcT.hasMask(fieldMaskId)) {
                id = srcT.id
            }
            if (srcT.hasMask(fieldMaskTopicId)) {
                topicId = srcT.topicId
            }
            if (srcT.hasMask(fieldMaskCover)) {
                cover = srcT.cover
            }
            if (srcT.hasMask(fieldMaskTitle)) {
                title = srcT.title
            }
            if (srcT.hasMask(fieldMaskSearchIdx)) {
                searchIdx = srcT.searchIdx
            }
            if (srcT.hasMask(fieldMaskContentUrl)) {
                contentUrl = srcT.contentUrl
            }
            if (srcT.hasMask(fieldMaskBooks)) {
                books = srcT.books
            }
            if (srcT.hasMask(fieldMaskTotalCount)) {
                totalCount = srcT.totalCount
            }
        } else {
            throw RuntimeException("cloneFrom different type " + source.javaClass)
        }
    }

    /**
     * Only fields whose mask is set become columns, so an update touches just the changed or
     * loaded values. The id getter may compute and store id here.
     */
    override fun convertTo(): ContentValues {
        val cv = ContentValues()
        if (this.hasMask(fieldMaskId)) {
            cv.put(fieldNameIdRaw, id)
        }
        if (this.hasMask(fieldMaskTopicId)) {
            cv.put(fieldNameTopicIdRaw, topicId)
        }
        if (this.hasMask(fieldMaskCover)) {
            cv.put(fieldNameCoverRaw, cover)
        }
        if (this.hasMask(fieldMaskTitle)) {
            cv.put(fieldNameTitleRaw, title)
        }
        if (this.hasMask(fieldMaskSearchIdx)) {
            cv.put(fieldNameSearchIdxRaw, searchIdx)
        }
        if (this.hasMask(fieldMaskContentUrl)) {
            cv.put(fieldNameContentUrlRaw, contentUrl)
        }
        val books = this.books
        // Each book is registered through addFlatDomainForUpdate, and the column receives the
        // books' primary keys joined with commas. For example, books with keys 7 and 9 give "7,9".
        // A null list writes nothing, even when the mask is set.
        if (this.hasMask(fieldMaskBooks) && books != null) {
            addFlatDomainForUpdate(books)
            cv.put(fieldNameBooksRaw, Domain.commaJoiner.join(books.map { it.getPrimaryKeyValue() }))
        }
        if (this.hasMask(fieldMaskTotalCount)) {
            cv.put(fieldNameTotalCountRaw, totalCount)
        }
        return cv
    }

    @Throws(CloneNotSupportedException::class)
    public override fun clone(): Topic {
        // super.clone copies the reference to the books list. Mapping each book to its own clone
        // gives the copy a separate list that edits cannot share.
        val clone = super.clone() as Topic
        val books = this.books
        if (this.hasMask(fieldMaskBooks) && books != null) {
            clone.books = books.map { it.clone() }.toMutableList()
        }
        return clone
    }

    /**
     * Shows only topicId, so it never triggers id generation. Use completeString for all fields.
     */
    override fun toString(): String {
        return "$fieldNameTopicIdRaw=" + topicId
    }

    companion object {
        @JvmField
        val fieldNameIdRaw = "id"

        /**
         * The table-qualified form, for example "Topic.id", is for queries that join several
         * tables.
         */
        @JvmField
        val fieldNameId = tableName + "." + fieldNameIdRaw

        @JvmField
        val fieldNameTopicIdRaw = "topicId"

        @JvmField
        val fieldNameTopicId = tableName + "." + fieldNameTopicIdRaw

        @JvmField
        val fieldNameCoverRaw = "cover"

        @JvmField
        val fieldNameCover = tableName + "." + fieldNameCoverRaw

        @JvmField
        val fieldNameTitleRaw = "title"

        @JvmField
        val fieldNameTitle = tableName + "." + fieldNameTitleRaw

        @JvmField
        val fieldNameSearchIdxRaw = "searchIdx"

        @JvmField
        val fieldNameSearchIdx = tableName + "." + fieldNameSearchIdxRaw

        @JvmField
        val fieldNameContentUrlRaw = "contentUrl"

        @JvmField
        val fieldNameContentUrl = tableName + "." + fieldNameContentUrlRaw

        @JvmField
        val fieldNameBooksRaw = "books"

        @JvmField
        val fieldNameBooks = tableName + "." + fieldNameBooksRaw

        @JvmField
        val fieldNameTotalCountRaw = "totalCount"

        @JvmField
        val fieldNameTotalCount = tableName + "." + fieldNameTotalCountRaw

        /**
         * Assigned in the init block after COLUMNS is filled, which works because companion
         * initializers run in declaration order.
         */
        private val primaryKey: String

        const val tableName: String = "Topic"

        /**
         * Same hash as the instance id derivation, so callers can compute a row's key from a
         * topicId without building a Topic.
         */
        fun generateId(topicId: String): Int {
            return Domain.hashId(topicId)
        }

        /**
         * Returns the columns that Domain.upgradeTable reports as needing an upgrade, after
         * migrateData has seen them.
         */
        fun upgradeTable(db: SQLiteDatabase): LinkedHashMap<String, String> {
            val needUpgradeColumn = Domain.upgradeTable(db, tableName, COLUMNS)
            migrateData(db, needUpgradeColumn)

            return needUpgradeColumn
        }

        private fun migrateData(db: SQLiteDatabase, needUpgradeColumns: LinkedHashMap<String, String>
        ) {

        }

        fun createTable(db: SQLiteDatabase) {
            Domain.createTable(db, tableName, COLUMNS)
        }

        fun createIndex(db: SQLiteDatabase) {

        }

        fun dropTable(db: SQLiteDatabase) {
            Domain.dropTable(db, tableName)
        }

        fun delete(db: SQLiteDatabase, whereCause: String, arguments: Array<String>) {
            db.delete(tableName, whereCause, arguments)
        }

        /**
         * Insertion order is the column order used by createTable and allQueryFields. It also
         * fixes the order that convertFrom relies on for id and topicId.
         */
        private val COLUMNS = LinkedHashMap<String, String>()

        @JvmStatic
        val allQueryFields: String
            get() = Domain.generatePrefixedFields(tableName, COLUMNS.keys.toTypedArray())

        /**
         * The primary key is always included so that convertFrom can key and cache the loaded
         * object.
         */
        fun getQueryFields(vararg columns: String): String {
            if (columns.contains(primaryKey)) {
                return Domain.generatePrefixedFields(tableName, columns)
            } else {
                // Copies the requested columns and appends the key. For example, ("title") becomes
                // ("title", "id") before prefixing with the table name.
                val tmpColumns = arrayOfNulls<String>(columns.size + 1)
                System.arraycopy(columns, 0, tmpColumns, 0, columns.size)
                tmpColumns[tmpColumns.size - 1] = primaryKey
                return Domain.generatePrefixedFields(tableName, tmpColumns)
            }
        }

        /**
         * Compared with the hashCode of each cursor column name in convertFrom; each constant must
         * stay paired with its column name.
         */
        private val fieldHashCodeId: Int = -892647861

        private val fieldHashCodeTopicId: Int = -1907274886

        private val fieldHashCodeCover: Int = 1559972999

        private val fieldHashCodeTitle: Int = 1575492392

        private val fieldHashCodeSearchIdx: Int = -1844967227

        private val fieldHashCodeContentUrl: Int = -384064666

        private val fieldHashCodeBooks: Int = 1559042938

        private val fieldHashCodeTotalCount: Int = -1379993253

        private val fieldCount: Int = 8

        /**
         * Each field's value is passed to hasMask, setMask and clearMask. The values must stay
         * distinct so that one field's mask never reports another's.
         */
        private val fieldMaskId: Int = 0x0001

        private val fieldMaskTopicId: Int = 0x0002

        private val fieldMaskCover: Int = 0x0003

        private val fieldMaskTitle: Int = 0x0004

        private val fieldMaskSearchIdx: Int = 0x0005

        private val fieldMaskContentUrl: Int = 0x0006

        private val fieldMaskBooks: Int = 0x0007

        private val fieldMaskTotalCount: Int = 0x0008

        /**
         * Each entry pairs a column name with the SQL type used for create and upgrade. id is the
         * integer primary key.
         */
        init {
            COLUMNS[fieldNameIdRaw] = "integer primary key"
            primaryKey = fieldNameIdRaw
            COLUMNS[fieldNameTopicIdRaw] = "varchar"
            COLUMNS[fieldNameCoverRaw] = "varchar"
            COLUMNS[fieldNameTitleRaw] = "varchar"
            COLUMNS[fieldNameSearchIdxRaw] = "integer"
            COLUMNS[fieldNameContentUrlRaw] = "varchar"
            COLUMNS[fieldNameBooksRaw] = "varchar"
            COLUMNS[fieldNameTotalCountRaw] = "integer"
        }
    }

}
