/*
 * Maps one row of the MemberCardCoupon SQLite table to a Domain object and back, keeping a
 * per-field mask so that only fields that were set or loaded are written out. The id column is the
 * primary key and is derived from couponId through generateId, either lazily by the id getter or
 * explicitly by generatePrimaryKeyOrThrow. convertFrom fills the object from a cursor, reusing or
 * filling the per-database Cache, and convertTo emits ContentValues for the masked fields only.
 * The companion object holds the table name, column names, the column-to-type map and the table
 * and query helpers.
 */
package com.tencent.calvaza.model.domain

import android.content.ContentValues
import android.database.Cursor
import com.tencent.moai.database.sqlite.AbstractCursor
import com.tencent.moai.database.sqlite.SQLiteDatabase
import moai.storage.Cache
import moai.storage.Domain

open class MemberCardCoupon : Domain() {
    /**
     * Reading id before it has been set or loaded computes it from couponId and stores it through
     * the setter, which marks it; if couponId was never set this throws instead.
     */
    var id: Int = 0
        get() {
            if (!hasMask(fieldMaskId)) {
                validPrimaryKeyOrThrow()
                id = generateId()
            }

            return field
        }
        set(value) {
            setMask(fieldMaskId)
            field = value
        }
    /**
     * Assigning couponId clears the id mask, so the next read of id recomputes it from the new
     * couponId rather than keeping a stale key.
     */
    var couponId: String? = null
        set(value) {
            setMask(fieldMaskCouponId)
            clearMask(fieldMaskId)
            field = value
        }
    var name: String? = null
        set(value) {
            setMask(fieldMaskName)
            field = value
        }
    var suitProductIds: String? = null
        set(value) {
            setMask(fieldMaskSuitProductIds)
            field = value
        }
    var money = 0
        set(value) {
            setMask(fieldMaskMoney)
            field = value
        }
    var expiredTime: Long = 0
        set(value) {
            setMask(fieldMaskExpiredTime)
            field = value
        }
    var isExpired = 0
        set(value) {
            setMask(fieldMaskIsExpired)
            field = value
        }

    /**
     * couponId must be non-null here; callers first check its mask through validPrimaryKeyOrThrow.
     */
    private fun generateId(): Int {
        return generateId(couponId!!)
    }

    private fun validPrimaryKeyOrThrow() {
        if (!hasMask(fieldMaskCouponId)) {
            throw RuntimeException("couponId is/are required to generate primaryKey before saving")
        }
    }

    /**
     * Copies only the fields the source has marked, and the setters mark them here too. A source
     * that loaded only name leaves every other field of this object untouched.
     */
    override fun <T : Domain> cloneFrom(source: T) {
        if (source !is MemberCardCoupon) {
            throw RuntimeException("cloneFrom different type " + source.javaClass)
        }
        if (source.hasMask(fieldMaskId)) id = source.id
        if (source.hasMask(fieldMaskCouponId)) couponId = source.couponId
        if (source.hasMask(fieldMaskName)) name = source.name
        if (source.hasMask(fieldMaskSuitProductIds)) suitProductIds = source.suitProductIds
        if (source.hasMask(fieldMaskMoney)) money = source.money
        if (source.hasMask(fieldMaskExpiredTime)) expiredTime = source.expiredTime
        if (source.hasMask(fieldMaskIsExpired)) isExpired = source.isExpired
    }

    fun completeString(): String {
        return "Id=" + id + " CouponId=" + couponId + " Name=" + name +
                " SuitProductIds=" + suitProductIds + " Money=" + money + " ExpiredTime=" + expiredTime +
                " IsExpired=" + isExpired + " "
    }

    /**
     * Returns without reading anything when the cursor has no column names or is not an
     * AbstractCursor, and stops early when the cache's clone call returns true.
     */
    override fun convertFrom(c: Cursor) {
        val columnsNames = c.columnNames ?: return
        if (c !is AbstractCursor) {
            return
        }
        if (Cache.from(c.database).getCache(MemberCardCoupon::class.java).clone(c, this, null)) {
            return
        }
        for (i in columnsNames.indices) {
            // Each column name's String.hashCode() is matched against the stored constants, so
            // columns with other names are skipped.
            when (columnsNames[i].hashCode()) {
                fieldHashCodeId -> {
                    id = c.getInt(i)
                    setMask(fieldMaskId)
                }
                // When the id column comes before this one, setting couponId clears the id mask
                // again, so the id getter will recompute it from couponId.
                fieldHashCodeCouponId -> {
                    couponId = c.getString(i)
                    setMask(fieldMaskCouponId)
                }
                fieldHashCodeName -> {
                    val valueName = c.getString(i)
                    // The remaining fields are assigned only when the value differs, so an
                    // unchanged field keeps whatever mask state it already had.
                    if (name != valueName) {
                        name = valueName
                        setMask(fieldMaskName)
                    }
                }
                fieldHashCodeSuitProductIds -> {
                    val valueSuitProductIds = c.getString(i)
                    if (suitProductIds != valueSuitProductIds) {
                        suitProductIds = valueSuitProductIds
                        setMask(fieldMaskSuitProductIds)
                    }
                }
                fieldHashCodeMoney -> {
                    val valueMoney = c.getInt(i)
                    if (money != valueMoney) {
                        money = valueMoney
                        setMask(fieldMaskMoney)
                    }
                }
                fieldHashCodeExpiredTime -> {
                    val valueExpiredTime = c.getLong(i)
                    if (expiredTime != valueExpiredTime) {
                        expiredTime = valueExpiredTime
                        setMask(fieldMaskExpiredTime)
                    }
                }
                fieldHashCodeIsExpired -> {
                    val valueIsExpired = c.getInt(i)
                    if (isExpired != valueIsExpired) {
                        isExpired = valueIsExpired
                        setMask(fieldMaskIsExpired)
                    }
                }
            }
        }
        // Only a row that has as many columns as COLUMNS, seven, is cached under its primary key,
        // so objects loaded from a partial projection never enter the cache.
        if (COLUMNS.size == columnsNames.size) {
            Cache.from(c.database).getCache(MemberCardCoupon::class.java).put(primaryKeyValue, this)
        }
    }

    /**
     * Fields whose mask is unset are left out, so an update built from these values leaves those
     * columns as they are in the database.
     */
    override fun convertTo(): ContentValues {
        val values = ContentValues()
        if (hasMask(fieldMaskId)) {
            values.put(fieldNameIdRaw, id)
        }
        if (hasMask(fieldMaskCouponId)) {
            values.put(fieldNameCouponIdRaw, couponId)
        }
        if (hasMask(fieldMaskName)) {
            values.put(fieldNameNameRaw, name)
        }
        if (hasMask(fieldMaskSuitProductIds)) {
            values.put(fieldNameSuitProductIdsRaw, suitProductIds)
        }
        if (hasMask(fieldMaskMoney)) {
            values.put(fieldNameMoneyRaw, money)
        }
        if (hasMask(fieldMaskExpiredTime)) {
            values.put(fieldNameExpiredTimeRaw, expiredTime)
        }
        if (hasMask(fieldMaskIsExpired)) {
            values.put(fieldNameIsExpiredRaw, isExpired)
        }
        return values
    }

    /**
     * Reading id while its mask is unset generates the same value, so the check can only fail when
     * id was set explicitly. For example, id set to 5 while generateId gives 9 throws with both
     * numbers in the message.
     */
    override fun generatePrimaryKeyOrThrow() {
        validPrimaryKeyOrThrow()
        val genId = generateId()
        val oldId = id
        if (hasMask(fieldMaskId) && genId != oldId) {
            throw RuntimeException(String.format("id=%d is not match to generateId(couponId)=%d", oldId, genId))
        }
        id = genId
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
    override fun clone(): MemberCardCoupon {
        return super.clone() as MemberCardCoupon
    }

    /**
     * Replace and update both pass through updateRelation.
     */
    override fun onReplace(db: SQLiteDatabase) {
        updateRelation(db)
    }

    override fun onUpdate(db: SQLiteDatabase) {
        updateRelation(db)
    }

    private fun updateRelation(db: SQLiteDatabase) {

    }

    override fun onDelete(db: SQLiteDatabase) {

    }

    /**
     * Shows only couponId; completeString lists every field.
     */
    override fun toString(): String {
        return "couponId=$couponId"
    }

    companion object {

        const val tableName = "MemberCardCoupon"

        const val fieldNameIdRaw = "id"
        /**
         * The qualified names prefix the table name, for example MemberCardCoupon.id, for use
         * where columns from several tables appear together.
         */
        const val fieldNameId = tableName + "." + fieldNameIdRaw
        const val fieldNameCouponIdRaw = "couponId"
        const val fieldNameCouponId = tableName + "." + fieldNameCouponIdRaw
        const val fieldNameNameRaw = "name"
        const val fieldNameName = tableName + "." + fieldNameNameRaw
        const val fieldNameSuitProductIdsRaw = "suitProductIds"
        const val fieldNameSuitProductIds = tableName + "." + fieldNameSuitProductIdsRaw
        const val fieldNameMoneyRaw = "money"
        const val fieldNameMoney = tableName + "." + fieldNameMoneyRaw
        const val fieldNameExpiredTimeRaw = "expiredTime"
        const val fieldNameExpiredTime = tableName + "." + fieldNameExpiredTimeRaw
        const val fieldNameIsExpiredRaw = "isExpired"
        const val fieldNameIsExpired = tableName + "." + fieldNameIsExpiredRaw
        private const val primaryKey = fieldNameIdRaw
        private const val fieldCount: Int = 7

        private val fieldHashCodeId: Int = 10612234
        private val fieldHashCodeCouponId: Int = 77111696
        private val fieldHashCodeName: Int = 1608571834
        private val fieldHashCodeSuitProductIds: Int = 1618257061
        private val fieldHashCodeMoney: Int = -1674386063
        private val fieldHashCodeExpiredTime: Int = 1921453955
        private val fieldHashCodeIsExpired: Int = -903679284

        private const val fieldMaskId: Int = 1
        private const val fieldMaskCouponId: Int = 2
        private const val fieldMaskName: Int = 3
        private const val fieldMaskSuitProductIds: Int = 4
        private const val fieldMaskMoney: Int = 5
        private const val fieldMaskExpiredTime: Int = 6
        private const val fieldMaskIsExpired: Int = 7

        /**
         * The insertion order set in init is the column order handed to createTable and
         * upgradeTable, and its size is the full-row count that convertFrom checks.
         */
        private val COLUMNS: LinkedHashMap<String, String> = linkedMapOf()

        init {
            COLUMNS[MemberCardCoupon.fieldNameIdRaw] = "integer primary key"
            COLUMNS[MemberCardCoupon.fieldNameCouponIdRaw] = "varchar"
            COLUMNS[MemberCardCoupon.fieldNameNameRaw] = "varchar"
            COLUMNS[MemberCardCoupon.fieldNameSuitProductIdsRaw] = "varchar"
            COLUMNS[MemberCardCoupon.fieldNameMoneyRaw] = "integer"
            COLUMNS[MemberCardCoupon.fieldNameExpiredTimeRaw] = "integer"
            COLUMNS[MemberCardCoupon.fieldNameIsExpiredRaw] = "integer"
        }

        /**
         * Builds the table-prefixed list of all seven columns, in the same order as COLUMNS.
         */
        @JvmStatic
        fun getAllQueryFields() : String {
            return generatePrefixedFields(MemberCardCoupon.tableName, fieldNameIdRaw, fieldNameCouponIdRaw,
                    fieldNameNameRaw, fieldNameSuitProductIdsRaw, fieldNameMoneyRaw, fieldNameExpiredTimeRaw,
                    fieldNameIsExpiredRaw)
        }

        fun createTable(db: SQLiteDatabase) {
            createTable(db, tableName, COLUMNS)
        }

        /**
         * Returns the column map that upgradeTable produced after migrateData has been given it.
         */
        fun upgradeTable(db: SQLiteDatabase): LinkedHashMap<String, String> {
            val newColumns = upgradeTable(db, tableName, COLUMNS)
            migrateData(db, newColumns)
            return newColumns
        }

        fun createIndex(db: SQLiteDatabase) {}

        fun dropTable(db: SQLiteDatabase) {
            dropTable(db, tableName)
        }

        private fun migrateData(db: SQLiteDatabase, columns: LinkedHashMap<String, String>) {

        }

        /**
         * whereCause and arguments go straight to SQLiteDatabase.delete on this table.
         */
        fun delete(db: SQLiteDatabase, whereCause: String, arguments: Array<String>) {
            db.delete(tableName, whereCause, arguments)
        }

        /**
         * The id depends only on the couponId string, so equal couponIds map to the same primary
         * key.
         */
        fun generateId(couponId: String): Int {
            return hashId(couponId)
        }

        /**
         * Adds the id column when the caller left it out, so the result can always be keyed. For
         * example, getQueryFields("name") prefixes both "name" and "id", while
         * getQueryFields("id", "money") is passed through unchanged.
         */
        fun getQueryFields(vararg fields: String): String {
            return if (fields.contains(fieldNameIdRaw)) {
                generatePrefixedFields(tableName, *fields)
            } else {
                generatePrefixedFields(tableName, *fields, fieldNameIdRaw)
            }
        }
    }
}
