/*
 * Maps a followed-user record to the UserFollow table and back. Each property setter records a
 * field mask. convertTo writes only masked fields into ContentValues. convertFrom fills fields
 * from a cursor row, reusing a per-database cache when it can and caching rows that were fully
 * loaded. The id is never chosen freely: it is a hash of the user's primary key, derived lazily
 * and dropped whenever user changes, while the companion object holds the column schema and the
 * table-level create, upgrade, drop and delete helpers.
 */
package com.tencent.calvaza.model.domain

import android.content.ContentValues
import android.database.Cursor
import com.tencent.moai.database.sqlite.AbstractCursor
import com.tencent.moai.database.sqlite.SQLiteDatabase
import java.util.Date
import moai.storage.Cache
import moai.storage.Domain

open class UserFollow : Domain() {

    /**
     * PK
     */
    var id: Int = 0
        set(value) {
            setMask(fieldMaskId)
            field = value
        }
        get() {
            // Reading id with no id mask derives it from user. validPrimaryKeyOrThrow throws when
            // user was never set. The assignment goes through the setter, so the mask gets set and
            // later reads return the stored value.
            if (!hasMask(fieldMaskId)) {
                validPrimaryKeyOrThrow()
                id = generateId()
            }
            return field
        }

    var user: User? = null
        set(value) {
            setMask(fieldMaskUser)
            // Clearing the id mask makes the next id read rehash the new user, so the key follows
            // the current user rather than the previous one.
            clearMask(fieldMaskId)
            field = value
        }

    var isNew: Boolean = false
        set(value) {
            setMask(fieldMaskIsNew)
            field = value
        }

    var updateTime: Date? = null
        set(value) {
            setMask(fieldMaskUpdateTime)
            field = value
        }

    var isLocalNew: Boolean = false
        set(value) {
            setMask(fieldMaskIsLocalNew)
            field = value
        }

    var isLocalAgreed: Boolean = false
        set(value) {
            setMask(fieldMaskIsLocalAgreed)
            field = value
        }

    /**
     * Throws NullPointerException when user was set to null, because the user mask is still set in
     * that case.
     */
    private fun generateId(): Int {
        return hashId(user!!.primaryKeyValue)
    }

    private fun validPrimaryKeyOrThrow() {
        if (!hasMask(fieldMaskUser)) {
            throw RuntimeException("user is/are required to generate primaryKey before saving")
        }
    }

    /**
     * Copies only the fields the source has masked, and goes through the setters so the target's
     * masks grow to match. id is copied before user, and the user setter then clears the id mask,
     * so a copied user leaves id to be derived again from it.
     */
    override fun <T : Domain> cloneFrom(source: T) {
        if (source is UserFollow) {
            (source as UserFollow).let {
                if (it.hasMask(fieldMaskId)) {
                    id = it.id
                }
                if (it.hasMask(fieldMaskUser)) {
                    user = it.user
                }
                if (it.hasMask(fieldMaskIsNew)) {
                    isNew = it.isNew
                }
                if (it.hasMask(fieldMaskUpdateTime)) {
                    updateTime = it.updateTime
                }
                if (it.hasMask(fieldMaskIsLocalNew)) {
                    isLocalNew = it.isLocalNew
                }
                if (it.hasMask(fieldMaskIsLocalAgreed)) {
                    isLocalAgreed = it.isLocalAgreed
                }
            }
        } else {
            throw RuntimeException("cloneFrom different type " + source.javaClass)
        }
    }

    fun completeString(): String {
        return "Id=" + id + " User=" + user + " IsNew=" + isNew + " UpdateTime=" + updateTime + " IsLocalNew=" + isLocalNew + " IsLocalAgreed=" + isLocalAgreed + " "
    }

    override fun convertFrom(c: Cursor) {
        // A cursor without column names, or one not backed by AbstractCursor, leaves this object
        // unchanged.
        val columnNames = c.columnNames ?: return
        if (!(c is AbstractCursor)) {
            return
        }
        val abstractCursor = c as AbstractCursor
        val db = abstractCursor.database
        val cache = Cache.from(db).getCache(UserFollow::class.java)
        // When the cache for this database can fill this object from the row, the column loop is
        // skipped.
        if (cache.clone(c, this, null)) {
            return
        }
        var contentOK = true
        val columnCount = columnNames.size
        for (i in 0 until columnCount) {
            val colnum = columnNames[i]
            // Each column is matched by the hash of its name against the companion constants, and
            // a column matching none is skipped.
            when (colnum.hashCode()) {
                fieldHashCodeId -> {
                    id = c.getInt(i)
                    setMask(fieldMaskId)
                }
                fieldHashCodeUser -> {
                    // The user is built from the same cursor row. If reading its primaryKeyValue
                    // throws, the catch keeps the previous user and contentOK is unchanged. A user
                    // with cardinality 0 becomes null and stops the row from being cached.
                    val mUser = User()
                    mUser.convertFrom(c)
                    try {
                        mUser.primaryKeyValue
                        contentOK = contentOK and (mUser.cardinality() != 0)
                        user = if (mUser.cardinality() != 0) mUser else null
                    } catch (e: Exception) {
                        // keep the current user when the loaded one has no usable key
                    }

                    if (user != null) {
                        setMask(fieldMaskUser)
                    }
                }
                fieldHashCodeIsNew -> {
                    // Booleans are stored as integers, and only 1 reads as true. The field and its
                    // mask change only when the value differs, so a 0 column on a fresh object
                    // leaves isNew unmasked.
                    val mIsNew = c.getInt(i) == 1
                    if (isNew != mIsNew) {
                        isNew = mIsNew
                        setMask(fieldMaskIsNew)
                    }
                }
                fieldHashCodeUpdateTime -> {
                    val mUpdateTime = abstractCursor.getDate(i)
                    if (updateTime != mUpdateTime) {
                        updateTime = mUpdateTime
                        setMask(fieldMaskUpdateTime)
                    }
                }
                fieldHashCodeIsLocalNew -> {
                    val mIsLocalNew = c.getInt(i) == 1
                    if (isLocalNew != mIsLocalNew) {
                        isLocalNew = mIsLocalNew
                        setMask(fieldMaskIsLocalNew)
                    }
                }
                fieldHashCodeIsLocalAgreed -> {
                    val mIsLocalAgreed = c.getInt(i) == 1
                    if (isLocalAgreed != mIsLocalAgreed) {
                        isLocalAgreed = mIsLocalAgreed
                        setMask(fieldMaskIsLocalAgreed)
                    }
                }
            }
        }
        // The row is cached only when it carried as many columns as COLUMNS and the user loaded
        // with content, so partial projections are never cached. primaryKeyValue reads id, which
        // derives it from user if no id column was read.
        if (COLUMNS.size == columnNames.size && contentOK) {
            cache.put(primaryKeyValue, this)
        }
    }

    /**
     * Only masked fields are written, so an update touches only the columns that were set or
     * loaded.
     */
    override fun convertTo(): ContentValues {
        val values = ContentValues()
        if (hasMask(fieldMaskId)) {
            values.put(fieldNameIdRaw, id)
        }
        if (hasMask(fieldMaskUser)) {
            user?.let {
                // The user is passed to addFlatDomainForUpdate and its key is generated before
                // being read, so the user column stores that key. A masked but null user writes no
                // user column.
                addFlatDomainForUpdate(it)
                it.generatePrimaryKeyOrThrow()
                values.put(fieldNameUserRaw, it.primaryKeyValue)
            }
        }
        if (hasMask(fieldMaskIsNew)) {
            values.put(fieldNameIsNewRaw, isNew)
        }
        if (hasMask(fieldMaskUpdateTime)) {
            // A null updateTime is written as 0 rather than left out.
            values.put(fieldNameUpdateTimeRaw, updateTime?.time ?: 0L)
        }
        if (hasMask(fieldMaskIsLocalNew)) {
            values.put(fieldNameIsLocalNewRaw, isLocalNew)
        }
        if (hasMask(fieldMaskIsLocalAgreed)) {
            values.put(fieldNameIsLocalAgreedRaw, isLocalAgreed)
        }
        return values
    }

    /**
     * Equality compares user alone, and every other column is ignored.
     */
    override fun equals(obj: Any?): Boolean {
        return if (obj == null || obj !is UserFollow) {
            false
        } else user != null && user == obj.user
    }

    override fun getPrimaryKeyName(): String {
        return primaryKey
    }

    override fun getPrimaryKeyValue(): Int {
        return id
    }

    override fun getTableName(): String {
        return tableName
    }

    @Throws(CloneNotSupportedException::class)
    public override fun clone(): UserFollow {
        // super.clone shares the user reference, so a masked user is cloned separately. Assigning
        // it through the setter clears the clone's id mask, so the clone derives id again on first
        // read.
        val clone = super.clone() as UserFollow
        if (hasMask(fieldMaskUser)) {
            clone.user = if (user != null) user!!.clone() else null
        }
        return clone
    }

    override fun generatePrimaryKeyOrThrow() {
        // Throws when user was never set. Reading id for oldId derives it first if it is unmasked,
        // so the mismatch check only bites for an id that was set or loaded. For example, id=5
        // against a different hash throws. Otherwise id becomes the hash and is masked.
        validPrimaryKeyOrThrow()
        val generateId = generateId()
        val oldId = id
        if (hasMask(fieldMaskId)) {
            if (generateId != oldId) {
                throw RuntimeException(String.format("id=%d is not match to generateId(user)=%d", oldId, generateId))
            }
        }
        id = generateId
    }

    /**
     * Update and replace both run updateRelation, while delete does nothing extra.
     */
    override fun onUpdate(db: SQLiteDatabase) {
        updateRelation(db)
    }

    override fun onReplace(db: SQLiteDatabase) {
        updateRelation(db)
    }

    override fun onDelete(db: SQLiteDatabase) {
    }

    private fun updateRelation(db: SQLiteDatabase) {}

    override fun toString(): String {
        return "user=" + user
    }

    companion object {

        /**
         * Each field has a raw column name, a table-qualified name and a mask value used with
         * setMask and hasMask.
         */
        const val fieldNameIdRaw = "id"
        const val fieldNameId = "UserFollow.id"
        private const val fieldMaskId = 1

        const val fieldNameUserRaw = "user"
        const val fieldNameUser = "UserFollow.user"
        private const val fieldMaskUser = 2

        const val fieldNameIsNewRaw = "isNew"
        const val fieldNameIsNew = "UserFollow.isNew"
        private const val fieldMaskIsNew = 3

        const val fieldNameUpdateTimeRaw = "updateTime"
        const val fieldNameUpdateTime = "UserFollow.updateTime"
        private const val fieldMaskUpdateTime = 4

        const val fieldNameIsLocalNewRaw = "isLocalNew"
        const val fieldNameIsLocalNew = "UserFollow.isLocalNew"
        private const val fieldMaskIsLocalNew = 5

        const val fieldNameIsLocalAgreedRaw = "isLocalAgreed"
        const val fieldNameIsLocalAgreed = "UserFollow.isLocalAgreed"
        private const val fieldMaskIsLocalAgreed = 6

        const val tableName = "UserFollow"

        private const val primaryKey = fieldNameIdRaw

        private const val fieldCount = 6

        /**
         * convertFrom compares these with the hashCode of each cursor column name.
         */
        private val fieldHashCodeId: Int = -766098242
        private val fieldHashCodeUser: Int = -1780627794
        private val fieldHashCodeIsNew: Int = 624008595
        private val fieldHashCodeUpdateTime: Int = 639522777
        private val fieldHashCodeIsLocalNew: Int = 2042962466
        private val fieldHashCodeIsLocalAgreed: Int = 1837859702

        /**
         * Insertion order fixes the column order for createTable and getAllQueryFields, and the
         * map's size decides whether convertFrom caches a row.
         */
        private val COLUMNS = kotlin.collections.LinkedHashMap<String, String>().apply {
            put(fieldNameIdRaw, "integer primary key")
            put(fieldNameUserRaw, "integer")
            put(fieldNameIsNewRaw, "integer")
            put(fieldNameUpdateTimeRaw, "integer")
            put(fieldNameIsLocalNewRaw, "integer")
            put(fieldNameIsLocalAgreedRaw, "integer")
        }

        @JvmStatic
        fun getAllQueryFields(): String {
            return generatePrefixedFields(tableName, *COLUMNS.keys.toTypedArray())
        }

        /** Property form of getAllQueryFields() for Kotlin readers. */
        @get:JvmName("allQueryFieldsValue")
        val allQueryFields: String
            get() = getAllQueryFields()

        fun createTable(db: SQLiteDatabase) {
            createTable(db, tableName, COLUMNS)
        }

        fun createIndex(db: SQLiteDatabase) {}

        /**
         * Returns the columns that upgradeTable added, after passing them to migrateData, which
         * does nothing for this table.
         */
        fun upgradeTable(db: SQLiteDatabase): kotlin.collections.LinkedHashMap<String, String> {
            val addCols = upgradeTable(db, tableName, COLUMNS)
            migrateData(db, addCols)
            return addCols
        }

        private fun migrateData(db: SQLiteDatabase, addCols: kotlin.collections.LinkedHashMap<String, String>) {
        }

        fun dropTable(db: SQLiteDatabase) {
            dropTable(db, tableName)
        }

        fun delete(db: SQLiteDatabase, whereCause: String, arguments: Array<String>) {
            db.delete(tableName, whereCause, arguments)
        }

        fun getQueryFields(vararg fields: String): String {
            // The primary key is always included. getQueryFields("user") asks for user and id,
            // while a list that already names id passes through unchanged.
            return if (fields.contains(primaryKey)) {
                generatePrefixedFields(tableName, *fields)
            } else {
                generatePrefixedFields(tableName, *arrayOf(*fields, primaryKey))
            }
        }

        /**
         * Gives the same hash as an instance's id, so a row id can be computed from a user without
         * building a UserFollow.
         */
        fun generateId(user: User): Int {
            return hashId(user.primaryKeyValue)
        }
    }
}
