/*
 * Maps a row of the ChapterFakeReview table to a Domain object and back, and records which fields
 * are set through a mask number per field. Every property setter sets its mask, convertTo writes
 * only masked fields into ContentValues, and cloneFrom copies only masked fields from a source.
 * convertFrom reads a cursor column by column, matching the hashCode of each column name against
 * stored constants, and caches the object when the query returned every table column. The integer
 * primary key id is derived from reviewId with Domain.hashId, so reviewId must be set before id is
 * read or the row is saved.
 */
package com.tencent.calvaza.model.domain

import android.content.ContentValues
import android.database.Cursor

import com.tencent.moai.database.sqlite.AbstractCursor
import com.tencent.moai.database.sqlite.SQLiteDatabase

import moai.storage.Cache
import moai.storage.Domain

open class ChapterFakeReview : Domain() {
    override fun getTableName(): String {
        return tableName
    }

    override fun getPrimaryKeyName(): String {
        return "id"
    }

    override fun getPrimaryKeyValue(): Int {
        return id
    }

    override fun toString(): String {
        return "reviewId=$reviewId"
    }

    /**
     * Runs before saving. It fails unless reviewId is set, then forces id to hashId(reviewId). If
     * id was assigned explicitly and differs from that hash, it throws, so the saved id always
     * matches its reviewId.
     */
    override fun generatePrimaryKeyOrThrow() {
        validPrimaryKeyOrThrow()

        val generateId = generateId()
        // Reading id runs its getter, which derives and masks id when it was unset. In that case
        // the check below compares the hash with itself and passes.
        val id = id

        if (hasMask(fieldMaskId) && generateId != id) {
            throw RuntimeException(String.format("id=%d is not match to generateId(reviewId)=%d", id, generateId))
        }

        this.id = generateId
    }

    override fun onUpdate(db: SQLiteDatabase) {
        updateRelation(db)
    }

    override fun onReplace(db: SQLiteDatabase) {
        updateRelation(db)
    }

    override fun onDelete(db: SQLiteDatabase) {

    }

    private fun updateRelation(db: SQLiteDatabase) {

    }


    /**
     * Fills this object from the cursor's current row. A cursor that is not an AbstractCursor is
     * ignored. If the per-database cache for this class reports a successful clone into this
     * object, the column loop is skipped.
     */
    override fun convertFrom(c: Cursor) {
        val columns = c.columnNames ?: return

        if (c !is AbstractCursor) {
            return
        }

        if (Cache.from(c.database).getCache(ChapterFakeReview::class.java)
                        .clone(c, this, null)) {
            return
        }

        val N = columns.size
        for (i in 0..N - 1) {
            val key = columns[i]
            // A column is recognised only when its name's hashCode equals one of the fieldHashCode
            // constants; a column that matches none is skipped.
            val hash = key.hashCode()

            if (hash == fieldHashCodeId) {
                // id and reviewId are masked on every read. The other fields set their mask only
                // when the cursor value differs from the current one, so a chapterUid of 0 read
                // into a fresh object stays unmasked and convertTo omits it.
                id = c.getInt(i)
                setMask(fieldMaskId)
            } else if (hash == fieldHashCodeBookId) {
                val bookId = c.getString(i)
                if (this.bookId != bookId) {
                    this.bookId = bookId
                    setMask(fieldMaskBookId)
                }
            } else if (hash == fieldHashCodeChapterUid) {
                val chapterUid = c.getInt(i)
                if (this.chapterUid != chapterUid) {
                    this.chapterUid = chapterUid
                    setMask(fieldMaskChapterUid)
                }
            } else if (hash == fieldHashCodeReviewId) {
                // The reviewId setter clears the id mask. When id is read before reviewId, as in
                // the table's column order, the next read of id derives it again from reviewId.
                reviewId = c.getString(i)
                setMask(fieldMaskReviewId)
            } else if (hash == fieldHashCodeLikesCount) {
                val likesCount = c.getInt(i)
                if (this.likesCount != likesCount) {
                    this.likesCount = likesCount
                    setMask(fieldMaskLikesCount)
                }
            } else if (hash == fieldHashCodeIsLike) {
                // The column holds an integer, and only exactly 1 becomes true; 0, 2 or any other
                // value gives false.
                val isLike = c.getInt(i) == 1
                if (this.isLike != isLike) {
                    this.isLike = isLike
                    setMask(fieldMaskIsLike)
                }
            } else if (hash == fieldHashCodeShareCount) {
                val shareCount = c.getInt(i)
                if (this.shareCount != shareCount) {
                    this.shareCount = shareCount
                    setMask(fieldMaskShareCount)
                }
            } else if (hash == fieldHashCodeSynckey) {
                val synckey = c.getLong(i)
                if (this.synckey != synckey) {
                    this.synckey = synckey
                    setMask(fieldMaskSynckey)
                }
            } else if (hash == fieldHashCodeType) {
                val type = c.getInt(i)
                if (this.type != type) {
                    this.type = type
                    setMask(fieldMaskType)
                }
            }
        }

        // Only a row read with all nine table columns is put in the cache under its primary key. A
        // projection from getQueryFields("bookId") returns two columns and is not cached. Reading
        // primaryKeyValue goes through the id getter.
        if (COLUMNS.size == columns.size) {
            Cache.from(c.database).getCache(ChapterFakeReview::class.java)
                    .put(primaryKeyValue, this)
        }
    }

    /**
     * Builds the values for insert or update from masked fields only, so an update leaves the
     * columns of unset fields as they are in the database.
     */
    override fun convertTo(): ContentValues {
        val cv = ContentValues()
        if (hasMask(fieldMaskId)) {
            cv.put("id", id)
        }
        if (hasMask(fieldMaskBookId)) {
            cv.put("bookId", bookId)
        }
        if (hasMask(fieldMaskChapterUid)) {
            cv.put("chapterUid", chapterUid)
        }
        if (hasMask(fieldMaskReviewId)) {
            cv.put("reviewId", reviewId)
        }
        if (hasMask(fieldMaskLikesCount)) {
            cv.put("likesCount", likesCount)
        }
        if (hasMask(fieldMaskIsLike)) {
            cv.put("isLike", isLike)
        }
        if (hasMask(fieldMaskShareCount)) {
            cv.put("shareCount", shareCount)
        }
        if (hasMask(fieldMaskSynckey)) {
            cv.put("synckey", synckey)
        }
        if (hasMask(fieldMaskType)) {
            cv.put("type", type)
        }

        // likes has no column. When it is set and non-null, the list goes to
        // addFlatDomainForUpdate instead of into cv.
        if (hasMask(fieldMaskLikes) && likes != null) {
            addFlatDomainForUpdate(likes!!)
        }

        return cv
    }

    /**
     * Copies only the fields set in source, so unset source fields never overwrite values here.
     */
    override fun <T : Domain> cloneFrom(source: T) {
        if (source !is ChapterFakeReview) {
            // A source of any other Domain subclass is rejected with a RuntimeException that names
            // its class.
            throw RuntimeException("cloneFrom different type " + source.javaClass)
        }
        if (source.hasMask(fieldMaskId)) {
            id = source.id
        }
        if (source.hasMask(fieldMaskBookId)) {
            bookId = source.bookId
        }
        if (source.hasMask(fieldMaskChapterUid)) {
            chapterUid = source.chapterUid
        }
        if (source.hasMask(fieldMaskReviewId)) {
            reviewId = source.reviewId
        }
        if (source.hasMask(fieldMaskLikesCount)) {
            likesCount = source.likesCount
        }
        if (source.hasMask(fieldMaskIsLike)) {
            isLike = source.isLike
        }
        if (source.hasMask(fieldMaskShareCount)) {
            shareCount = source.shareCount
        }
        if (source.hasMask(fieldMaskSynckey)) {
            synckey = source.synckey
        }
        if (source.hasMask(fieldMaskType)) {
            type = source.type
        }
        if (source.hasMask(fieldMaskLikes)) {
            likes = source.likes
        }
    }

    override fun clone(): ChapterFakeReview {
        // The likes list is rebuilt from each User's clone(), so the returned copy holds its own
        // list rather than this object's.
        val chapterFakeReview = super.clone() as ChapterFakeReview
        if (hasMask(fieldMaskLikes) && likes != null) {
            chapterFakeReview.likes = likes!!.map { user ->
                user.clone()
            }.toMutableList()
        }
        return chapterFakeReview
    }

    /**
     * Guards id derivation: without a masked reviewId there is nothing to hash.
     */
    private fun validPrimaryKeyOrThrow() {
        if (!hasMask(fieldMaskReviewId)) {
            throw RuntimeException("reviewId is/are required to generate primaryKey before saving")
        }
    }

    private fun generateId(): Int {
        // Precondition: reviewId is masked and non-null. A null reviewId makes the !! throw.
        return Domain.hashId(reviewId!!)
    }

    // The id is derived from reviewId on first access when it has not been set
    var id = 0
        get() {
            // For example, a fresh object with only reviewId set returns hashId(reviewId) here and
            // masks id. With neither id nor reviewId set, this read throws.
            if (!hasMask(fieldMaskId)) {
                validPrimaryKeyOrThrow()
                this.id = generateId()
            }
            return field
        }
        set(id) {
            field = id
            setMask(fieldMaskId)
        }

    var bookId: String? = null
        set(bookId) {
            field = bookId
            setMask(fieldMaskBookId)
        }

    var chapterUid = 0
        set(chapterUid) {
            field = chapterUid
            setMask(fieldMaskChapterUid)
        }

    var reviewId: String? = null
        set(reviewId) {
            field = reviewId
            setMask(fieldMaskReviewId)
            // Changing reviewId invalidates any earlier id, so the next read of id, or
            // generatePrimaryKeyOrThrow, recomputes it from the new value.
            clearMask(fieldMaskId)
        }

    var likesCount = 0
        set(likesCount) {
            field = likesCount
            setMask(fieldMaskLikesCount)
        }

    var isLike = false
        set(isLike) {
            field = isLike
            setMask(fieldMaskIsLike)
        }

    var shareCount = 0
        set(shareCount) {
            field = shareCount
            setMask(fieldMaskShareCount)
        }

    var synckey: Long = 0
        set(synckey) {
            field = synckey
            setMask(fieldMaskSynckey)
        }

    var type = 0
        set(type) {
            field = type
            setMask(fieldMaskType)
        }

    /**
     * likes is not in COLUMNS and has no hash constant. It is persisted only through
     * addFlatDomainForUpdate in convertTo.
     */
    var likes: List<User>? = null
        set(likes) {
            field = likes
            setMask(fieldMaskLikes)
        }

    /**
     * Lists every field. It reads id through the getter, so it throws when neither id nor reviewId
     * has been set.
     */
    fun completeString(): String {
        val sb = StringBuilder()
        sb.append("Id=").append(id).append(" ")
        sb.append("BookId=").append(bookId).append(" ")
        sb.append("ChapterUid=").append(chapterUid).append(" ")
        sb.append("ReviewId=").append(reviewId).append(" ")
        sb.append("LikesCount=").append(likesCount).append(" ")
        sb.append("IsLike=").append(isLike).append(" ")
        sb.append("ShareCount=").append(shareCount).append(" ")
        sb.append("Synckey=").append(synckey).append(" ")
        sb.append("Type=").append(type).append(" ")
        sb.append("Likes=").append(likes).append(" ")
        return sb.toString()
    }


    companion object {
        const val tableName = "ChapterFakeReview"
        private val primaryKey = "id"
        /**
         * These numbers are passed to setMask, hasMask and clearMask. likes has mask 10, but
         * unlike the other nine fields it has no column and no hash constant.
         */
        private const val fieldMaskId = 1
        private const val fieldMaskBookId = 2
        private const val fieldMaskChapterUid = 3
        private const val fieldMaskReviewId = 4
        private const val fieldMaskLikesCount = 5
        private const val fieldMaskIsLike = 6
        private const val fieldMaskShareCount = 7
        private const val fieldMaskSynckey = 8
        private const val fieldMaskType = 9
        private const val fieldMaskLikes = 10
        private val fieldHashCodeId = -2078220192
        private val fieldHashCodeBookId = -1026107735
        private val fieldHashCodeChapterUid = -1023013112
        private val fieldHashCodeReviewId = -512551400
        private val fieldHashCodeLikesCount = -1288580872
        private val fieldHashCodeIsLike = -823053146
        private val fieldHashCodeShareCount = 1441850037
        private val fieldHashCodeSynckey = 743254463
        private val fieldHashCodeType = -9460417
        const val fieldNameId = tableName + ".id"
        const val fieldNameIdRaw = "id"
        const val fieldNameBookId = tableName + ".bookId"
        const val fieldNameBookIdRaw = "bookId"
        const val fieldNameChapterUid = tableName + ".chapterUid"
        const val fieldNameChapterUidRaw = "chapterUid"
        const val fieldNameReviewId = tableName + ".reviewId"
        const val fieldNameReviewIdRaw = "reviewId"
        const val fieldNameLikesCount = tableName + ".likesCount"
        const val fieldNameLikesCountRaw = "likesCount"
        const val fieldNameIsLike = tableName + ".isLike"
        const val fieldNameIsLikeRaw = "isLike"
        const val fieldNameShareCount = tableName + ".shareCount"
        const val fieldNameShareCountRaw = "shareCount"
        const val fieldNameSynckey = tableName + ".synckey"
        const val fieldNameSynckeyRaw = "synckey"
        const val fieldNameType = tableName + ".type"
        const val fieldNameTypeRaw = "type"
        private val fieldCount = 10
        /**
         * Maps column names to SQL types in insertion order. Its size of nine is also the count
         * convertFrom compares against when deciding whether to cache.
         */
        private val COLUMNS = LinkedHashMap<String, String>()

        init {
            COLUMNS.put("id", "integer" + " " + "primary key")
            COLUMNS.put("bookId", "varchar")
            COLUMNS.put("chapterUid", "integer")
            COLUMNS.put("reviewId", "varchar")
            COLUMNS.put("likesCount", "integer")
            COLUMNS.put("isLike", "integer")
            COLUMNS.put("shareCount", "integer")
            COLUMNS.put("synckey", "integer")
            COLUMNS.put("type", "integer")
        }

        /**
         * Computes the id for a reviewId without an instance, using the same Domain.hashId call as
         * the instance path, so the two give the same value.
         */
        fun generateId(reviewId: String): Int {
            return Domain.hashId(reviewId)
        }

        fun createTable(db: SQLiteDatabase) {
            Domain.createTable(db, tableName, COLUMNS)
        }

        @JvmStatic
        fun getAllQueryFields(): String {
            return Domain.generatePrefixedFields(tableName, arrayOf("id",
                                                                    "bookId",
                                                                    "chapterUid",
                                                                    "reviewId",
                                                                    "likesCount",
                                                                    "isLike",
                                                                    "shareCount",
                                                                    "synckey",
                                                                    "type"))
        }

        /**
         * Makes sure id is among the selected fields. getQueryFields("bookId", "type") builds
         * [bookId, type, id], while a list that already holds id is used unchanged.
         */
        fun getQueryFields(vararg fields: String): String {
            val tempFields = if (fields.contains("id")) {
                fields
            } else {
                val tempFieldsTmp = arrayOfNulls<String>(fields.size + 1)
                System.arraycopy(fields, 0, tempFieldsTmp, 0, fields.size)
                tempFieldsTmp[fields.size] = "id"
                tempFieldsTmp
            }

            return Domain.generatePrefixedFields(tableName, tempFields)
        }

        /**
         * Upgrades the stored schema to COLUMNS, passes the map returned by Domain.upgradeTable to
         * migrateData, and returns that same map.
         */
        @Suppress("UNUSED")
        fun upgradeTable(db: SQLiteDatabase): LinkedHashMap<String, String> {
            val computed = Domain.upgradeTable(db, tableName, COLUMNS)
            migrateData(db, computed)
            return computed
        }

        private fun migrateData(db: SQLiteDatabase, computed: LinkedHashMap<String, String>) {

        }

        /**
         * Creates two indexes: a composite one on (bookId, chapterUid), which serves filters on
         * bookId alone or on bookId with chapterUid, and one on reviewId.
         */
        @Suppress("UNUSED")
        fun createIndex(db: SQLiteDatabase) {
            db.execSQL(
                    "create index if not exists ChapterFakeReview_unionIndex on ChapterFakeReview(bookId, chapterUid)")

            db.execSQL(
                    "create index if not exists ChapterFakeReview_reviewId on ChapterFakeReview(reviewId)")
        }

        fun dropTable(db: SQLiteDatabase) {
            Domain.dropTable(db, tableName)
        }

        /**
         * whereCause is passed to db.delete unchanged, with its ? placeholders bound to arguments
         * in order.
         */
        fun delete(db: SQLiteDatabase, whereCause: String, arguments: Array<String>) {
            db.delete(tableName, whereCause, arguments)
        }
    }
}
