/*
 * Maps one consume-history record to a seven-column table, with a setter for each property that
 * records a mask so that convertTo writes, and cloneFrom copies, only the fields that were
 * assigned. The integer key is never chosen freely: it is Domain.hashId(hid, time), computed on
 * the first read of id, and setting hid or time clears the id mask so the next read recomputes it.
 * convertFrom fills an instance from a cursor row, first trying a clone from the per-database
 * Cache, and otherwise matching column labels by hash code and building the nested
 * MemberCardHistory from the same row. Rows whose nested history loaded are registered with
 * Domain.dirtyGuard when their id is present, and are put into the Cache when every field is set.
 * The companion holds the schema and the create, drop and upgrade helpers.
 */
package com.tencent.calvaza.model.domain

import android.content.ContentValues
import android.database.Cursor
import com.tencent.moai.database.sqlite.AbstractCursor
import com.tencent.moai.database.sqlite.SQLiteDatabase
import java.util.Date
import java.util.LinkedHashMap
import moai.storage.Cache
import moai.storage.Domain

open class MemberCardConsumeHis : Domain() {
    var id : Int = 0
    get() {
        if (!hasMask(Companion.fieldMaskId)) {
            validPrimaryKeyOrThrow()
            id = generateId()
        }
        return field
    }
    set(value) {
        setMask(Companion.fieldMaskId)
        field = value
    }
    var hid : String? = null
    set(value) {
        setMask(Companion.fieldMaskHid)
        clearMask(MemberCardConsumeHis.fieldMaskId)
        field = value
    }
    var type : Int = 0
    set(value) {
        setMask(Companion.fieldMaskType)
        field = value
    }
    var time : Date? = null
    set(value) {
        setMask(Companion.fieldMaskTime)
        clearMask(MemberCardConsumeHis.fieldMaskId)
        field = value
    }
    var price : Float = 0F
    set(value) {
        setMask(Companion.fieldMaskPrice)
        field = value
    }
    var his : MemberCardHistory? = null
    set(value) {
        setMask(Companion.fieldMaskHis)
        field = value
    }
    var accountId : Int = 0
    set(value) {
        setMask(Companion.fieldMaskAccountId)
        field = value
    }

    override fun getPrimaryKeyName(): String {
        return primaryKey
    }

    override fun getTableName(): String {
        return MemberCardConsumeHis.tableName
    }

    override fun getPrimaryKeyValue(): Int {
        return id
    }

    private fun validPrimaryKeyOrThrow() {
        // The check tests masks, not values, so an explicit hid = null passes here and then fails
        // at the !! in generateId.
        if (!hasMask(Companion.fieldMaskHid) || !hasMask(Companion.fieldMaskTime)) {
            throw RuntimeException("hid, time is/are required to generate primaryKey before saving")
        }
    }

    private fun generateId(): Int {
        return Domain.hashId(hid!!, time!!)
    }

    /**
     * Reading id below runs the lazy getter, so when no id was set, currentId already equals newId
     * and only an explicitly set, different id throws.
     */
    override fun generatePrimaryKeyOrThrow() {
        validPrimaryKeyOrThrow()
        val newId = generateId()
        val currentId = id
        if (hasMask(Companion.fieldMaskId) && newId != currentId) {
            throw RuntimeException(String.format("id=%d is not match to generateId(hid, time)=%d",
                    currentId, newId))
        }
        id = newId
    }

    override fun convertFrom(c: Cursor) {
        val names = c.columnNames
        if (null == names || c !is AbstractCursor) {
            return
        }
        // A true result means the cache filled this instance, so the column loop is skipped.
        val clonedFrom = Cache.from(c.database).getCache(MemberCardConsumeHis::class.java).clone(c, this, null)
        if (clonedFrom) {
            return
        }
        // Stays 1 unless a nested history comes back empty; it then blocks both dirty-guard
        // registration and caching below.
        var isPersisted = 1
        val size = names.size
        for (i in 0..size - 1) {
            // Columns are matched by comparing the label's hash to that of the table name,
            // underscore and field name, so unrelated columns in a joined row fall through.
            when (names[i].hashCode()) {
            //id
                Companion.fieldHashCodeId -> {
                    id = c.getInt(i)
                    setMask(Companion.fieldMaskId)
                }

            //hid
                Companion.fieldHashCodeHid -> {
                    hid = c.getString(i)
                    setMask(Companion.fieldMaskHid)
                }

            //type
                Companion.fieldHashCodeType -> {
                    type = c.getInt(i)
                    setMask(Companion.fieldMaskType)
                }

            //time
                Companion.fieldHashCodeTime -> {
                    time = c.getDate(i)
                    setMask(Companion.fieldMaskTime)
                }

            //price
                Companion.fieldHashCodePrice -> {
                    price = c.getFloat(i)
                    setMask(Companion.fieldMaskPrice)
                }

            //his
                Companion.fieldHashCodeHis -> {
                    // The nested history reads its own columns from the same cursor row.
                    val fieldHis = MemberCardHistory()
                    fieldHis.convertFrom(c)
                    // a history whose key can't be resolved leaves his untouched
                    try {
                        fieldHis.getPrimaryKeyValue()
                        // An empty history (cardinality 0) leaves his null and marks the row as
                        // not persisted, so it is neither cached nor guarded.
                        isPersisted = isPersisted and if (fieldHis.cardinality() != 0) 1 else 0
                        his = if (fieldHis.cardinality() == 0) null else fieldHis
                    } catch (e : Exception) {
                    }
                    if (his != null) {
                        setMask(Companion.fieldMaskHis)
                    }
                }

            //accountId
                Companion.fieldHashCodeAccountId -> {
                    accountId = c.getInt(i)
                    setMask(Companion.fieldMaskAccountId)
                }

            }
        }
        // Registered with the dirty guard under its key only when an id was read and any nested
        // history was complete.
        if (hasMask(Companion.fieldMaskId) && 1 == isPersisted) {
            Domain.dirtyGuard(c.database, getTableName(), getPrimaryKeyValue()).add(this)
        }
        // Only a fully populated object, one whose cardinality equals fieldCount (7), goes into
        // the Cache, so later cursor reads can clone it.
        if (Companion.fieldCount == cardinality() && 1 == isPersisted) {
            Cache.from(c.database).getCache(MemberCardConsumeHis::class.java).put(getPrimaryKeyValue(), this)
        }
    }

    override fun convertTo(): ContentValues {
        val cv = ContentValues()
        if (hasMask(Companion.fieldMaskId)) {
            cv.put(Companion.fieldNameIdRaw, id)
        }
        if (hasMask(Companion.fieldMaskHid)) {
            cv.put(Companion.fieldNameHidRaw, hid)
        }
        if (hasMask(Companion.fieldMaskType)) {
            cv.put(Companion.fieldNameTypeRaw, type)
        }
        if (hasMask(Companion.fieldMaskTime)) {
            // Time is stored as epoch milliseconds; a time that was set to null is written as 0.
            cv.put(Companion.fieldNameTimeRaw, if (time != null) time!!.time else 0L)
        }
        if (hasMask(Companion.fieldMaskPrice)) {
            cv.put(Companion.fieldNamePriceRaw, price)
        }
        if (hasMask(Companion.fieldMaskHis)) {
            if (his != null) {
                // The history is queued for its own write, and its key is generated (it may throw)
                // so that only that integer is stored in the his column.
                addFlatDomainForUpdate(his!!)
                his!!.generatePrimaryKeyOrThrow()
                cv.put(Companion.fieldNameHisRaw, his!!.getPrimaryKeyValue())
            }
        }
        if (hasMask(Companion.fieldMaskAccountId)) {
            cv.put(Companion.fieldNameAccountIdRaw, accountId)
        }
        return cv
    }

    override fun onDelete(db: SQLiteDatabase) {

    }

    override fun onReplace(db: SQLiteDatabase) {
        updateRelation(db)
    }

    override fun onUpdate(db: SQLiteDatabase) {
        updateRelation(db)
    }

    private fun updateRelation(database: SQLiteDatabase) {

    }

    companion object {
        const val tableName = "MemberCardConsumeHis"
        /**
         * Must equal the number of COLUMNS entries, since convertFrom compares it with
         * cardinality() to decide on caching.
         */
        private const val fieldCount = 7
        private const val primaryKey = "id"
        const val fieldNameIdRaw = "id"
        const val fieldNameId = "MemberCardConsumeHis."+ fieldNameIdRaw
        const val fieldNameHidRaw = "hid"
        const val fieldNameHid = "MemberCardConsumeHis."+ fieldNameHidRaw
        const val fieldNameTypeRaw = "type"
        const val fieldNameType = "MemberCardConsumeHis."+ fieldNameTypeRaw
        const val fieldNameTimeRaw = "time"
        const val fieldNameTime = "MemberCardConsumeHis."+ fieldNameTimeRaw
        const val fieldNamePriceRaw = "price"
        const val fieldNamePrice = "MemberCardConsumeHis."+ fieldNamePriceRaw
        const val fieldNameHisRaw = "his"
        const val fieldNameHis = "MemberCardConsumeHis."+ fieldNameHisRaw
        const val fieldNameAccountIdRaw = "accountId"
        const val fieldNameAccountId = "MemberCardConsumeHis."+ fieldNameAccountIdRaw

        private val fieldHashCodeId = "MemberCardConsumeHis_id".hashCode()
        private val fieldHashCodeHid = "MemberCardConsumeHis_hid".hashCode()
        private val fieldHashCodeType = "MemberCardConsumeHis_type".hashCode()
        private val fieldHashCodeTime = "MemberCardConsumeHis_time".hashCode()
        private val fieldHashCodePrice = "MemberCardConsumeHis_price".hashCode()
        private val fieldHashCodeHis = "MemberCardConsumeHis_his".hashCode()
        private val fieldHashCodeAccountId = "MemberCardConsumeHis_accountId".hashCode()
        private val fieldMaskId = 1
        private val fieldMaskHid = 2
        private val fieldMaskType = 3
        private val fieldMaskTime = 4
        private val fieldMaskPrice = 5
        private val fieldMaskHis = 6
        private val fieldMaskAccountId = 7
        /**
         * A LinkedHashMap keeps the declared column order for createTable and upgradeTable.
         */
        private val COLUMNS: LinkedHashMap<String, String> = LinkedHashMap<String, String>()

        init {
            COLUMNS.put(fieldNameIdRaw, "integer primary key")
            COLUMNS.put(fieldNameHidRaw, "varchar")
            COLUMNS.put(fieldNameTypeRaw, "integer")
            COLUMNS.put(fieldNameTimeRaw, "integer")
            COLUMNS.put(fieldNamePriceRaw, "double")
            COLUMNS.put(fieldNameHisRaw, "integer")
            COLUMNS.put(fieldNameAccountIdRaw, "integer")
        }

        @JvmStatic
        fun getAllQueryFields(): String {
            return Domain.generatePrefixedFields(tableName, arrayOf(fieldNameIdRaw, fieldNameHidRaw, fieldNameTypeRaw, fieldNameTimeRaw, fieldNamePriceRaw, fieldNameHisRaw, fieldNameAccountIdRaw))
        }

        /**
         * Adds id when the caller left it out, so every query can fill the key; for example,
         * ("hid", "time") becomes ("hid", "time", "id").
         */
        fun getQueryFields(vararg fields: String): String {
            if (fields.contains(fieldNameIdRaw)) {
                return Domain.generatePrefixedFields(tableName, fields)
            }
            return Domain.generatePrefixedFields(tableName, Array(fields.size + 1, {
                when (it) {
                    in 0..fields.size - 1 -> fields[it]
                    else -> fieldNameIdRaw
                }
            }))
        }

        private fun migrateData(database: SQLiteDatabase, upgradeColumns : LinkedHashMap<String, String>) {

        }

        fun createTable(db: SQLiteDatabase) {
            Domain.createTable(db, tableName, COLUMNS)
        }

        fun createIndex(db: SQLiteDatabase) {
        }

        fun dropTable(db: SQLiteDatabase) {
            Domain.dropTable(db, tableName)
        }

        /**
         * Returns the column map that Domain.upgradeTable produced, after handing it to
         * migrateData.
         */
        fun upgradeTable(db: SQLiteDatabase): LinkedHashMap<String, String> {
            val upgradeColumns = Domain.upgradeTable(db, tableName, COLUMNS)
            migrateData(db, upgradeColumns)
            return upgradeColumns
        }

        fun delete(db: SQLiteDatabase, whereCause: String, arguments: Array<String>) {
            db.delete(tableName, whereCause, arguments)
        }

        /**
         * Gives callers the same key that an instance derives from hid and time, without needing
         * to build one.
         */
        fun generateId(hid: String, time: Date): Int {
            return Domain.hashId(hid, time)
        }
    }

    /**
     * Gives the copy its own clone of the history, so changes to the copy's his don't reach this
     * object; the setter also marks his on the copy.
     */
    @Throws(CloneNotSupportedException::class)
    override fun clone(): MemberCardConsumeHis {
        val instance = super.clone() as MemberCardConsumeHis
        if (hasMask(Companion.fieldMaskHis)) {
            instance.his = his?.clone()
        }
        return instance
    }

    /**
     * Copies only the fields that the source has marked, through the setters so they become marked
     * here too; his is shared, not cloned.
     */
    override fun <T : Domain> cloneFrom(source: T) {
        if (source !is MemberCardConsumeHis) {
            throw RuntimeException("cloneFrom different type " + source.javaClass)
        }
        val instance = source as MemberCardConsumeHis
        if (source.hasMask(Companion.fieldMaskId)) {
            id = instance.id
        }
        if (source.hasMask(Companion.fieldMaskHid)) {
            hid = instance.hid
        }
        if (source.hasMask(Companion.fieldMaskType)) {
            type = instance.type
        }
        if (source.hasMask(Companion.fieldMaskTime)) {
            time = instance.time
        }
        if (source.hasMask(Companion.fieldMaskPrice)) {
            price = instance.price
        }
        if (source.hasMask(Companion.fieldMaskHis)) {
            his = instance.his
        }
        if (source.hasMask(Companion.fieldMaskAccountId)) {
            accountId = instance.accountId
        }
    }

    override fun toString(): String {
        // Shows only the two fields that derive the key.
        return "hid=$hid, time=$time"
    }

    fun completeString(db: SQLiteDatabase): String {
        return "Id="+id+ " Hid="+hid+ " Type="+type+ " Time="+time+ " Price="+price+ " His="+his+ " AccountId="+accountId+ " "
    }

}
