/*
 * Maps one comment row of the "Comment" table to an object and back. Every property setter records
 * a numbered mask bit, and convertTo, clone, cloneFrom and updateIntegratedAttr act only on fields
 * whose bit is set. The integer primary key id is not stored independently: it is derived by
 * hashing commentId, so commentId must be set before id is read or a row is saved, or a
 * RuntimeException follows. Three boolean flags share one packed column, intergrateAttr, which is
 * patched in place with SQL bit operators. convertFrom fills the object from a cursor, first
 * trying a per-database cache and adding full rows to it afterwards.
 */
package com.tencent.calvaza.model.domain

import android.content.ContentValues
import android.database.Cursor
import com.tencent.moai.database.sqlite.AbstractCursor
import com.tencent.moai.database.sqlite.SQLiteDatabase
import java.util.Date
import moai.storage.Cache
import moai.storage.Domain
import org.jetbrains.annotations.Nullable

open class Comment : OfflineDomain() {

    /**
     * The getter derives the key lazily: while mask 1 is clear it demands mask 2 (commentId set),
     * then assigns Domain.hashId(commentId) through the setter, which sets mask 1, so later reads
     * return the stored value without hashing again.
     */
    var id: Int = 0
        get() {
            if (!this.hasMask(1)) {
                this.validPrimaryKeyOrThrow()
                this.id = this.generateId()
            }
            return field
        }
        set(value) {
            setMask(1)
            field = value
        }

    /**
     * generateId dereferences this with !!, so deriving id needs it non-null; setting it to null
     * still sets mask 2 and passes validPrimaryKeyOrThrow.
     */
    @Nullable
    var commentId: String? = null
        set(value) {
            setMask(2)
            // Clearing mask 1 makes the next id read derive the id again from the new commentId, so
            // the key cannot keep the hash of an older commentId.
            clearMask(1)
            field = value
        }

    @Nullable
    var reviewId: String? = null
        set(value) {
            setMask(3)
            field = value
        }

    @Nullable
    var content: String? = null
        set(value) {
            setMask(4)
            field = value
        }

    /**
     * convertTo writes this as epoch milliseconds into an integer column, and a null date is
     * written as 0.
     */
    @Nullable
    var createTime: Date? = null
        set(value) {
            setMask(5)
            field = value
        }

    @Nullable
    var author: User? = null
        set(value) {
            setMask(6)
            field = value
        }

    @Nullable
    var replyUser: User? = null
        set(value) {
            setMask(7)
            field = value
        }

    /**
     * Stored like createTime; its mask is 10 because masks 9, 12 and 13 belong to the packed
     * flags.
     */
    @Nullable
    var top: Date? = null
        set(value) {
            setMask(10)
            field = value
        }

    var likesCount: Int = 0
        set(value) {
            setMask(11)
            field = value
        }

    @Nullable
    var toCommentId: String? = null
        set(value) {
            setMask(14)
            field = value
        }

    var del: Int = 0
        set(value) {
            setMask(15)
            field = value
        }

    /**
     * Written as a boolean by convertTo; convertFrom treats only the stored integer 1 as true.
     */
    var isReward: Boolean = false
        set(value) {
            setMask(8)
            field = value
        }

    /**
     * Bit field for the three flags: 1 detail list, 2 like, 4 hot. For example, isLike and isHot
     * both true gives 6.
     */
    private var intergrateAttr: Int = 0

    /**
     * Set when intergrateAttr was loaded from a cursor or copied by cloneFrom; the flag setters do
     * not touch it and mark masks 9, 12 and 13 instead.
     */
    private var setIntergrateAttrMask: Boolean = false

    /**
     * Reads id through its getter, so on an object with neither id nor commentId set this throws
     * instead of returning text.
     */
    fun completeString(): String {
        return "Id=" + this.id + " CommentId=" + this.commentId + " ReviewId=" + this.reviewId + " Content=" + this.content + " " +
                "CreateTime=" + this.createTime + " Author=" + this.author + " ReplyUser=" + this.replyUser + " IsReward=" + this
                .isReward + " IsDetailList=" + this.isDetailList + " " +
                "Top=" + this.top + " LikesCount=" + this.likesCount + " IsLike=" + this.isLike + " IsHot=" + this.isHot + " ToCommentId=" + this
                .toCommentId + " Del=" + this.del + " attr=" + this.intergrateAttr
    }

    val isSetIntergrateAttrMask: Boolean
        get() = this.setIntergrateAttrMask

    /**
     * Kotlin's infix and binds tighter than >, so this tests (intergrateAttr and 1) > 0.
     */
    var isDetailList: Boolean
        get() = this.intergrateAttr and ATTR_ISDETAILLIST > 0
        set(v) {
            setMask(9)
            this.intergrateAttr = if (v)
                this.intergrateAttr or ATTR_ISDETAILLIST
            else
                this.intergrateAttr and ATTR_ISDETAILLIST.inv()
        }

    var isLike: Boolean
        get() = this.intergrateAttr and ATTR_ISLIKE > 0
        set(v) {
            setMask(12)
            this.intergrateAttr = if (v)
                this.intergrateAttr or ATTR_ISLIKE
            else
                this.intergrateAttr and ATTR_ISLIKE.inv()
        }

    var isHot: Boolean
        get() = this.intergrateAttr and ATTR_ISHOT > 0
        set(v) {
            setMask(13)
            this.intergrateAttr = if (v)
                this.intergrateAttr or ATTR_ISHOT
            else
                this.intergrateAttr and ATTR_ISHOT.inv()
        }

    /**
     * Goes through the id getter, so asking for the key may derive it from commentId or throw when
     * commentId is unset.
     */
    override fun getPrimaryKeyValue(): Int {
        return this.id
    }

    override fun getPrimaryKeyName(): String {
        return primaryKey
    }

    protected override fun getTableName(): String {
        return Comment.tableName
    }

    /**
     * Matches the three flags packed into intergrateAttr.
     */
    protected override fun getIntegratedAttrCount(): Int {
        return 3
    }

    /**
     * Writes the whole packed value, unlike updateIntegratedAttr, which patches only the changed
     * bits.
     */
    protected override fun addAttrContentValues(contentValues: ContentValues): ContentValues {
        contentValues.put("intergrateAttr", this.intergrateAttr)
        return contentValues
    }

    @Throws(CloneNotSupportedException::class)
    override fun clone(): Comment {
        // super.clone copies field references; the two User objects are then replaced by their own
        // copies when their masks are set, so edits to the clone's users do not reach this object.
        val comment = super.clone() as Comment
        if (this.hasMask(6)) {
            comment.author = this.author?.clone()
        }
        if (this.hasMask(7)) {
            comment.replyUser = this.replyUser?.clone()
        }
        return comment
    }

    /**
     * Builds one bit expression from the flags whose masks are set, so flags not changed here keep
     * their stored bits. Example: isLike true and isHot false marked gives "intergrateAttr =
     * intergrateAttr | 2 &~ 4", which SQLite evaluates left to right, and the method returns 2.
     * With no flag marked the clause is empty, the column is set to itself and 0 is returned.
     */
    protected override fun updateIntegratedAttr(db: SQLiteDatabase): Int {
        val optClause = StringBuilder()
        var ret = 0
        if (this.hasMask(9)) {
            ++ret
            if (this.intergrateAttr and ATTR_ISDETAILLIST > 0) {
                optClause.append(" | " + ATTR_ISDETAILLIST)
            } else {
                optClause.append(" &~ " + ATTR_ISDETAILLIST)
            }
        }
        if (this.hasMask(12)) {
            ++ret
            if (this.intergrateAttr and ATTR_ISLIKE > 0) {
                optClause.append(" | " + ATTR_ISLIKE)
            } else {
                optClause.append(" &~ " + ATTR_ISLIKE)
            }
        }
        if (this.hasMask(13)) {
            ++ret
            if (this.intergrateAttr and ATTR_ISHOT > 0) {
                optClause.append(" | " + ATTR_ISHOT)
            } else {
                optClause.append(" &~ " + ATTR_ISHOT)
            }
        }
        // The id is passed as a bound argument as a string; only the numeric flag constants are
        // spliced into the SQL text.
        db.execSQL(sqlUpdateIntegratedAttr.replace("\$optClause\$", optClause.toString()),
                arrayOf(this.getPrimaryKeyValue().toString()))
        return ret
    }

    /**
     * Does nothing unless the cursor is an AbstractCursor with column names. When the cache can
     * fill this object for the current row, clone returns true and the columns are not read.
     */
    override fun convertFrom(c: Cursor) {
        val columns = c.columnNames
        if (columns != null && c is AbstractCursor) {
            val cursor: AbstractCursor = c
            if (Cache.from(cursor.database).getCache(Comment::class.java).clone(c, this,
                            null)) {
                return
            }
            // only rows whose related users were fully loaded go into the cache
            var checked = true
            val count = columns.size
            for (i in 0 until count) {
                val column = columns[i]
                // Columns are matched by the hash of their name, not by string comparison, against
                // the constants in the companion.
                val columnHashCode = column.hashCode()
                if (columnHashCode == fieldHashCodeId) {
                    this.id = c.getInt(i)
                    setMask(1)
                } else if (columnHashCode == fieldHashCodeCommentId) {
                    this.commentId = c.getString(i)
                    setMask(2)
                } else if (columnHashCode == fieldHashCodeReviewId) {
                    // Assigns only when the value differs, so a column equal to the current value
                    // leaves the mask as it was: a null content on a fresh object keeps mask 4
                    // clear and convertTo then omits it.
                    val value = c.getString(i)
                    if (reviewId != value) {
                        this.reviewId = value
                        setMask(3)
                    }
                } else if (columnHashCode == fieldHashCodeContent) {
                    val value = c.getString(i)
                    if (content != value) {
                        this.content = value
                        setMask(4)
                    }
                } else if (columnHashCode == fieldHashCodeCreateTime) {
                    val value = cursor.getDate(i)
                    if (createTime != value) {
                        this.createTime = value
                        setMask(5)
                    }
                } else if (columnHashCode == fieldHashCodeAuthor) {
                    // Builds the author from the columns aliased for it. If reading its key
                    // throws, the exception is swallowed and author and checked stay unchanged; a
                    // User with cardinality 0 (nothing loaded) becomes null and stops this row
                    // from being cached.
                    val loaded = User()
                    var value: User? = loaded
                    loaded.convertFrom(c, User.QueryAlias.Author)
                    try {
                        loaded.getPrimaryKeyValue()
                        checked = checked and (loaded.cardinality() != 0)
                        if (loaded.cardinality() == 0) {
                            value = null
                        }
                        this.author = value
                    } catch (e: Exception) {
                    }

                    if (author != null) {
                        setMask(6)
                    }
                } else if (columnHashCode == fieldHashCodeReplyUser) {
                    // Same handling as the author, using the reply-user alias.
                    val loaded = User()
                    var value: User? = loaded
                    loaded.convertFrom(c, User.QueryAlias.ReplyUser)
                    try {
                        loaded.getPrimaryKeyValue()
                        checked = checked and (loaded.cardinality() != 0)
                        if (loaded.cardinality() == 0) {
                            value = null
                        }
                        this.replyUser = value
                    } catch (e: Exception) {
                    }

                    if (replyUser != null) {
                        setMask(7)
                    }
                } else if (columnHashCode == fieldHashCodeIsReward) {
                    val value = c.getInt(i) == 1
                    if (isReward != value) {
                        this.isReward = value
                        setMask(8)
                    }
                } else if (columnHashCode == fieldHashCodeTop) {
                    val value = cursor.getDate(i)
                    if (top != value) {
                        this.top = value
                        setMask(10)
                    }
                } else if (columnHashCode == fieldHashCodeLikesCount) {
                    val value = c.getInt(i)
                    if (likesCount != value) {
                        this.likesCount = value
                        setMask(11)
                    }
                } else if (columnHashCode == fieldHashCodeToCommentId) {
                    val value = c.getString(i)
                    if (toCommentId != value) {
                        this.toCommentId = value
                        setMask(14)
                    }
                } else if (columnHashCode == fieldHashCodeDel) {
                    val value = c.getInt(i)
                    if (del != value) {
                        this.del = value
                        setMask(15)
                    }
                } else if (columnHashCode == fieldHashCodeIntergrateAttr) {
                    this.setIntergrateAttrMask = true
                    this.intergrateAttr = c.getInt(i)
                }
            }
            // The row is cached under its id only when the cursor has exactly as many columns as
            // COLUMNS (15) and no related user was found empty.
            if (COLUMNS.size == columns.size && checked) {
                Cache.from(cursor.database).getCache(Comment::class.java).put(getPrimaryKeyValue(),
                        this)
            }
        }
    }

    /**
     * Only masked fields are written. intergrateAttr is not written here; it goes through
     * addAttrContentValues or updateIntegratedAttr.
     */
    override fun convertTo(): ContentValues {
        val cv = ContentValues()
        if (this.hasMask(1)) {
            cv.put("id", id)
        }
        if (this.hasMask(2)) {
            cv.put("commentId", commentId)
        }
        if (this.hasMask(3)) {
            cv.put("reviewId", reviewId)
        }
        if (this.hasMask(4)) {
            cv.put("content", content)
        }
        if (this.hasMask(5)) {
            cv.put("createTime", (if (this.createTime == null) 0L else this.createTime!!.time))
        }
        if (this.hasMask(6)) {
            // A masked but null user writes no column at all, so the stored reference is left as
            // it was.
            if (this.author != null) {
                // The user is queued for saving and its key generated first, so the column holds
                // the same key the User row is saved under.
                this.addFlatDomainForUpdate(this.author)
                this.author?.generatePrimaryKeyOrThrow()
                cv.put("author", this.author?.getPrimaryKeyValue())
            }
        }
        if (this.hasMask(7)) {
            if (this.replyUser != null) {
                this.addFlatDomainForUpdate(this.replyUser)
                this.replyUser?.generatePrimaryKeyOrThrow()
                cv.put("replyUser", this.replyUser?.getPrimaryKeyValue())
            }
        }
        if (this.hasMask(8)) {
            cv.put("isReward", isReward)
        }
        if (this.hasMask(10)) {
            cv.put("top", (if (this.top == null) 0L else this.top!!.time))
        }
        if (this.hasMask(11)) {
            cv.put("likesCount", likesCount)
        }
        if (this.hasMask(14)) {
            cv.put("toCommentId", toCommentId)
        }
        if (this.hasMask(15)) {
            cv.put("del", del)
        }
        return cv
    }

    protected override fun onUpdate(db: SQLiteDatabase) {
        this.updateRelation(db)
    }

    protected override fun onReplace(db: SQLiteDatabase) {
        this.updateRelation(db)
    }

    protected override fun onDelete(db: SQLiteDatabase) {}

    private fun updateRelation(db: SQLiteDatabase) {}

    /**
     * Copies only fields masked on the source, through the setters, so the same masks become set
     * here. Because id is copied before commentId and the commentId setter clears mask 1, copying
     * both leaves id to be derived from commentId on the next read. User objects are shared, not
     * cloned.
     */
    override fun <T : Domain> cloneFrom(source: T) {
        if (source is Comment) {
            val decorator = source as Comment
            if (decorator.hasMask(1)) {
                this.id = decorator.id
            }
            if (decorator.hasMask(2)) {
                this.commentId = decorator.commentId
            }
            if (decorator.hasMask(3)) {
                this.reviewId = decorator.reviewId
            }
            if (decorator.hasMask(4)) {
                this.content = decorator.content
            }
            if (decorator.hasMask(5)) {
                this.createTime = decorator.createTime
            }
            if (decorator.hasMask(6)) {
                this.author = decorator.author
            }
            if (decorator.hasMask(7)) {
                this.replyUser = decorator.replyUser
            }
            if (decorator.hasMask(8)) {
                this.isReward = decorator.isReward
            }
            if (decorator.hasMask(10)) {
                this.top = decorator.top
            }
            if (decorator.hasMask(11)) {
                this.likesCount = decorator.likesCount
            }
            if (decorator.hasMask(14)) {
                this.toCommentId = decorator.toCommentId
            }
            if (decorator.hasMask(15)) {
                this.del = decorator.del
            }
            // The packed value is copied only when the source loaded it or changed a flag. Masks
            // 9, 12 and 13 are not set on this object, so its own updateIntegratedAttr would not
            // write these flags.
            if (!decorator.isSetIntergrateAttrMask && !decorator.hasMask(9) && !decorator.hasMask(12) && !decorator.hasMask(13)) {
                return
            }
            this.setIntergrateAttrMask = true
            this.intergrateAttr = decorator.intergrateAttr
        } else {
            throw RuntimeException("cloneFrom different type " + source.javaClass)
        }
    }

    /**
     * When mask 1 is set, the stored id must equal the hash of commentId or this throws. For
     * example, an id set by hand to 5 with a different hash fails. When mask 1 is clear, the
     * getter has already derived id, so both values agree and id is reassigned.
     */
    protected override fun generatePrimaryKeyOrThrow() {
        var hsId = 0
        var cvId = 0
        this.validPrimaryKeyOrThrow()
        hsId = this.generateId()
        cvId = this.id
        if (this.hasMask(1) && hsId != cvId) {
            val reason = String.format(
                    "id=%d is not match to generateId(commentId)=%d",
                    *arrayOf<Any>(Integer.valueOf(cvId), Integer.valueOf(hsId)))
            throw RuntimeException(reason)
        } else {
            this.id = hsId
        }
    }

    /**
     * The same hash as the companion's generateId, taken from this object's commentId.
     */
    private fun generateId(): Int {
        return Domain.hashId(this.commentId!!)
    }

    private fun validPrimaryKeyOrThrow() {
        if (!this.hasMask(2)) {
            throw RuntimeException("commentId is/are required to generate primaryKey before saving")
        }
    }

    /**
     * Prints only commentId and does not read id, so unlike completeString it does not trigger key
     * derivation.
     */
    override fun toString(): String {
        return "commentId=" + commentId
    }

    companion object {
        const val fieldNameIdRaw = "id"
        const val fieldNameCommentIdRaw = "commentId"
        const val fieldNameReviewIdRaw = "reviewId"
        const val fieldNameContentRaw = "content"
        const val fieldNameCreateTimeRaw = "createTime"
        const val fieldNameAuthorRaw = "author"
        const val fieldNameReplyUserRaw = "replyUser"
        const val fieldNameIsRewardRaw = "isReward"
        const val fieldNameTopRaw = "top"
        const val fieldNameLikesCountRaw = "likesCount"
        const val fieldNameToCommentIdRaw = "toCommentId"
        const val fieldNameDelRaw = "del"
        const val fieldNameErrorCountRaw = "errorCount"
        const val fieldNameOfflineRaw = "offline"
        const val fieldNameIntergrateAttrRaw = "intergrateAttr"
        const val fieldNameId = "Comment.id"
        const val fieldNameCommentId = "Comment.commentId"
        const val fieldNameReviewId = "Comment.reviewId"
        const val fieldNameContent = "Comment.content"
        const val fieldNameCreateTime = "Comment.createTime"
        const val fieldNameAuthor = "Comment.author"
        const val fieldNameReplyUser = "Comment.replyUser"
        const val fieldNameIsReward = "Comment.isReward"
        const val fieldNameTop = "Comment.top"
        const val fieldNameLikesCount = "Comment.likesCount"
        const val fieldNameToCommentId = "Comment.toCommentId"
        const val fieldNameDel = "Comment.del"
        const val fieldNameErrorCount = "Comment.errorCount"
        const val fieldNameOffline = "Comment.offline"
        const val fieldNameIntergrateAttr = "Comment.intergrateAttr"
        /**
         * The $optClause$ placeholder is replaced in updateIntegratedAttr with the bit operations
         * for the changed flags.
         */
        private val sqlUpdateIntegratedAttr = "UPDATE Comment set intergrateAttr = intergrateAttr \$optClause\$ where id = (?)"
        const val tableName = "Comment"
        private val primaryKey = "id"
        // hash codes of the result column names, matched in convertFrom
        private val fieldHashCodeId = -1402351845
        private val fieldHashCodeCommentId = -2040800806
        private val fieldHashCodeReviewId = 1660865683
        private val fieldHashCodeContent = -233393543
        private val fieldHashCodeCreateTime = 1629768681
        private val fieldHashCodeAuthor = -1444551797
        private val fieldHashCodeReplyUser = -979440683
        private val fieldHashCodeIsReward = 1661764345
        private val fieldHashCodeTop = -523223211
        private val fieldHashCodeLikesCount = 11130035
        private val fieldHashCodeToCommentId = 1665107359
        private val fieldHashCodeDel = -523238901
        private val fieldHashCodeIntergrateAttr = -2043352836
        /**
         * Powers of two so that each flag occupies one bit of intergrateAttr.
         */
        const val ATTR_ISDETAILLIST = 1
        const val ATTR_ISLIKE = 1 shl 1
        const val ATTR_ISHOT = 1 shl 2
        /**
         * These are the mask numbers used in the setters; the flags' masks 9, 12 and 13 sit
         * between the plain fields' masks.
         */
        private val fieldCount = 15
        private val fieldMaskId = 1
        private val fieldMaskCommentId = 2
        private val fieldMaskReviewId = 3
        private val fieldMaskContent = 4
        private val fieldMaskCreateTime = 5
        private val fieldMaskAuthor = 6
        private val fieldMaskReplyUser = 7
        private val fieldMaskIsReward = 8
        private val fieldMaskTop = 10
        private val fieldMaskLikesCount = 11
        private val fieldMaskToCommentId = 14
        private val fieldMaskDel = 15
        private val fieldMaskIsDetailList = 9
        private val fieldMaskIsLike = 12
        private val fieldMaskIsHot = 13
        /**
         * Insertion order gives the column order for createTable and upgradeTable, and its size is
         * the column count convertFrom requires before caching.
         */
        private val COLUMNS: LinkedHashMap<String, String>

        /**
         * Lists 13 of the 15 columns, leaving out errorCount and offline.
         */
        val allQueryFields: String
            @JvmStatic get() {
                return Domain.generatePrefixedFields(
                        "Comment", "intergrateAttr", "id", "commentId", "reviewId", "content", "createTime", "author", "replyUser", "isReward", "top", "likesCount", "toCommentId", "del")
            }

        /**
         * Appends "id" when it is missing so every query can build the key. For example,
         * ("content") becomes ("content", "id"), while ("id", "content") is passed through
         * unchanged.
         */
        fun getQueryFields(vararg fields: String): String {
            return if (fields.contains("id")) {
                Domain.generatePrefixedFields("Comment", *fields as Array<String>)
            } else {
                val tmpFields = arrayOfNulls<String>(fields.size + 1)
                System.arraycopy(fields, 0, tmpFields, 0, fields.size)
                tmpFields[fields.size] = "id"
                Domain.generatePrefixedFields("Comment", *tmpFields as Array<String>)
            }
        }

        fun createIndex(db: SQLiteDatabase) {}

        fun createTable(db: SQLiteDatabase) {
            Domain.createTable(db, "Comment", COLUMNS)
        }

        fun dropTable(db: SQLiteDatabase) {
            Domain.dropTable(db, "Comment")
        }

        fun delete(db: SQLiteDatabase, whereCause: String, arguments: Array<String>) {
            db.delete("Comment", whereCause, arguments)
        }

        /**
         * The map returned by Domain.upgradeTable is handed to migrateData and then returned to
         * the caller.
         */
        fun upgradeTable(db: SQLiteDatabase): LinkedHashMap<String, String> {
            val oldFieldMap = Domain.upgradeTable(db, "Comment", COLUMNS)
            migrateData(db, oldFieldMap)
            return oldFieldMap
        }

        private fun migrateData(db: SQLiteDatabase, oldFieldMap: LinkedHashMap<String, String>) {}

        /**
         * Gives callers without an instance the same key a Comment with this commentId would get.
         */
        fun generateId(commentId: String): Int {
            return Domain.hashId(commentId)
        }

        fun generateLocalId(): String {
            return OfflineDomain.generateLocalId(tableName)
        }

        /**
         * Dates and users are stored as integers (milliseconds and user keys), and isReward as an
         * integer too; errorCount and intergrateAttr default to 0.
         */
        init {
            COLUMNS = LinkedHashMap<String, String>()
            COLUMNS.put("id", "integer primary key")
            COLUMNS.put("commentId", "varchar")
            COLUMNS.put("reviewId", "varchar")
            COLUMNS.put("content", "varchar")
            COLUMNS.put("createTime", "integer")
            COLUMNS.put("author", "integer")
            COLUMNS.put("replyUser", "integer")
            COLUMNS.put("isReward", "integer")
            COLUMNS.put("top", "integer")
            COLUMNS.put("likesCount", "integer")
            COLUMNS.put("toCommentId", "varchar")
            COLUMNS.put("del", "integer")
            COLUMNS.put("errorCount", "integer default 0")
            COLUMNS.put("offline", "integer")
            COLUMNS.put("intergrateAttr", "integer default 0")
        }
    }
}
