/*
 * Maps one row of the CardBenefit table (id, name, price, accountvid, showIndex) to an object that
 * records which fields have been assigned through a per-field mask. The id is a primary key
 * derived by hashing name and accountvid; it is generated lazily when read and forgotten whenever
 * either input changes. Rows come in through convertFrom, which first tries the per-database
 * cache, and go out through convertTo, which writes only masked fields. The companion object holds
 * column names, the schema map and table-level helpers for creating, upgrading, querying and
 * deleting.
 */
package com.tencent.calvaza.model.domain

import android.content.ContentValues
import android.database.Cursor
import com.tencent.moai.database.sqlite.AbstractCursor
import com.tencent.moai.database.sqlite.SQLiteDatabase
import moai.storage.Cache
import moai.storage.Domain

open class CardBenefit : Domain() {
    @Throws(CloneNotSupportedException::class)
    public override fun clone(): CardBenefit {
        return super.clone() as CardBenefit
    }

    protected override fun getTableName(): String {
        return "CardBenefit"
    }

    public override fun getPrimaryKeyName(): String {
        return "id"
    }

    public override fun getPrimaryKeyValue(): Int = id

    /**
     * Reading id when no id mask is set validates that name and accountvid are set, then hashes
     * them; assigning through the setter sets the mask, so later reads return the stored value
     * until name or accountvid change.
     */
    var id: Int = 0
        get() {
            if ((!hasMask(fieldMaskId))) {
                validPrimaryKeyOrThrow()
                id = generateId()
            }
            return field
        }
        set(id) {
            setMask(fieldMaskId)
            field = id
        }

    private fun generateId(): Int {
        // A field can be masked while holding null, for example after name = null; that passes
        // validPrimaryKeyOrThrow, but the !! here then throws NullPointerException.
        return Domain.hashId(name!!, accountvid!!)

    }

    var name: String? = null
        set(name) {
            setMask(fieldMaskName)
            // Changing a key input invalidates the derived id, so the next read of id recomputes
            // it from the new values.
            clearMask(fieldMaskId)
            field = name
        }
    var price: Int = 0
        set(price) {
            setMask(fieldMaskPrice)
            field = price
        }
    var accountvid: String? = null
        set(accountvid) {
            setMask(fieldMaskAccountvid)
            clearMask(fieldMaskId)
            field = accountvid
        }
    var showIndex: Int = 0
        set(showIndex) {
            setMask(fieldMaskShowIndex)
            field = showIndex
        }
    protected override fun onUpdate(db: SQLiteDatabase) {
        updateRelation(db)
    }

    protected override fun onReplace(db: SQLiteDatabase) {
        updateRelation(db)
    }

    protected override fun onDelete(db: SQLiteDatabase) {
    }

    private fun updateRelation(db: SQLiteDatabase) {
    }

    /**
     * only name,accountvid is needed to generate primaryKey
     */
    private fun validPrimaryKeyOrThrow() {
        if ((!(hasMask(fieldMaskName) && hasMask(fieldMaskAccountvid)))) {
            throw RuntimeException("name, accountvid is/are required to generate primaryKey before saving")
        }
    }
    /**
     * check or
     * generate new PrimaryKey if there is none yet, used to create new record.
     * or ensure primaryKey is valid, used to update from old record.
     */
    protected override fun generatePrimaryKeyOrThrow() {
        // Reading id below runs its getter, which fills in a generated id when none is masked; the
        // mismatch check can then only fail when an id was assigned explicitly. For example,
        // setting id = 7 after name and accountvid throws unless 7 equals their hash, while
        // setting id = 7 first and name afterwards clears the mask and the 7 is replaced.
        validPrimaryKeyOrThrow()
        val generateId = generateId()
        val idInFact = id
        if (hasMask(fieldMaskId) && (generateId != idInFact)) {
            throw RuntimeException(
                    String.format("id=%d is not match to generateId(name, accountvid)=%d",
                            idInFact, generateId)
            )
        }
        id = generateId
    }

    public override fun convertFrom(c: Cursor) {
        val columnNames = c.columnNames
        // Cursors that are not AbstractCursor, or that report no column names, leave this object
        // unchanged.
        if (columnNames == null || c !is AbstractCursor) {
            return
        }
        // When the cache can fill this object from the cursor, the column-by-column copy below is
        // skipped.
        if (Cache.from(c.database).getCache(CardBenefit::class.java).clone(c, this, null)) {
            return
        }
        val N = columnNames.size
        for (i in 0..N - 1) {
            // Columns are recognised by comparing the hash of each column name with stored
            // constants, and column names matching none of them are ignored.
            val hash = columnNames[i].hashCode()
            if (hash == fieldHashCodeId) {
                id = c.getInt(i)
                setMask(fieldMaskId)
            } else if (hash == fieldHashCodeName) {
                // Assigning name or accountvid clears the id mask, so if the id column comes
                // before them, the loaded id loses its mask and the getter later recomputes it.
                name = c.getString(i)
                setMask(fieldMaskName)
            } else if (hash == fieldHashCodePrice) {
                val oldValue = price
                val newValue = c.getInt(i)
                // A price equal to the current value leaves both the field and its mask untouched;
                // showIndex below follows the same rule.
                if ((oldValue != newValue)) {
                    price = newValue
                    setMask(fieldMaskPrice)
                }
            } else if (hash == fieldHashCodeAccountvid) {
                accountvid = c.getString(i)
                setMask(fieldMaskAccountvid)
            } else if (hash == fieldHashCodeShowIndex) {
                val oldValue = showIndex
                val newValue = c.getInt(i)
                if ((oldValue != newValue)) {
                    showIndex = newValue
                    setMask(fieldMaskShowIndex)
                }
            }
        }
        // Only a row that carries as many columns as the schema is cached, so partial projections
        // never enter the cache.
        if ((COLUMNS.size == columnNames.size)) {
            Cache.from(c.database).getCache(CardBenefit::class.java).put(primaryKeyValue, this)
        }
    }

    public override fun convertTo(): ContentValues {
        val values = ContentValues()
        // Only masked fields become ContentValues entries, so a save writes just the columns that
        // were assigned or loaded.
        if (hasMask(fieldMaskId)) {
            values.put("id", id)
        }
        if (hasMask(fieldMaskName)) {
            values.put("name", name)
        }
        if (hasMask(fieldMaskPrice)) {
            values.put("price", price)
        }
        if (hasMask(fieldMaskAccountvid)) {
            values.put("accountvid", accountvid)
        }
        if (hasMask(fieldMaskShowIndex)) {
            values.put("showIndex", showIndex)
        }
        return values
    }

    public override fun toString(): String {
        // Reads the backing fields directly, so unlike completeString it never triggers id
        // generation or its exception.
        return (("name=" + name) + ", accountvid=" + accountvid)
    }

    public override fun <T : Domain> cloneFrom(source: T) {
        if ((source !is CardBenefit)) {
            throw RuntimeException("cloneFrom different type " + source.javaClass)
        }
        val obj = source
        // The id is copied first because copying name or accountvid afterwards clears its mask
        // again.
        if (obj.hasMask(fieldMaskId)) {
            id = obj.id
        }
        if (obj.hasMask(fieldMaskName)) {
            name = obj.name
        }
        if (obj.hasMask(fieldMaskPrice)) {
            price = obj.price
        }
        if (obj.hasMask(fieldMaskAccountvid)) {
            accountvid = obj.accountvid
        }
        if (obj.hasMask(fieldMaskShowIndex)) {
            showIndex = obj.showIndex
        }
    }

    fun completeString(): String {
        var result = ""
        // Reading id here goes through its getter, so this can throw when id, name and accountvid
        // are all unset.
        result += ("Id=" + id)
        result += (" Name=" + name)
        result += (" Price=" + price)
        result += (" Accountvid=" + accountvid)
        result += (" ShowIndex=" + showIndex)
        result += " "
        return result
    }

    companion object {

        const val tableName: String = "CardBenefit"
        const val fieldNameId: String = "CardBenefit.id"
        const val fieldNameIdRaw: String = "id"
        const val fieldNameName: String = "CardBenefit.name"
        const val fieldNameNameRaw: String = "name"
        const val fieldNamePrice: String = "CardBenefit.price"
        const val fieldNamePriceRaw: String = "price"
        const val fieldNameAccountvid: String = "CardBenefit.accountvid"
        const val fieldNameAccountvidRaw: String = "accountvid"
        const val fieldNameShowIndex: String = "CardBenefit.showIndex"
        const val fieldNameShowIndexRaw: String = "showIndex"
        private const val primaryKey: String = "id"
        /**
         * The schema in column order; its size, five, is also what convertFrom compares against
         * before caching a row.
         */
        private val COLUMNS: LinkedHashMap<String, String> = LinkedHashMap<String, String>().apply {
            put("id", "integer primary key")
            put("name", "varchar")
            put("price", "integer")
            put("accountvid", "varchar")
            put("showIndex", "integer")
        }
        private val fieldHashCodeId: Int = -1028361965
        private val fieldHashCodeName: Int = -413220733
        private val fieldHashCodePrice: Int = 77408849
        private val fieldHashCodeAccountvid: Int = -1207214404
        private val fieldHashCodeShowIndex: Int = -828479267
        private const val fieldCount: Int = 5
        // mask indices, not bit values
        private const val fieldMaskId: Int = 1
        private const val fieldMaskName: Int = 2
        private const val fieldMaskPrice: Int = 3
        private const val fieldMaskAccountvid: Int = 4
        private const val fieldMaskShowIndex: Int = 5

        @JvmStatic
        val allQueryFields: String
            get() = Domain.generatePrefixedFields(tableName, *arrayOf<String>("id", "name", "price", "accountvid", "showIndex"))

        fun getQueryFields(vararg fields: String): String {
            // The id column is always included in the result. For example, ("name", "price")
            // becomes ["name", "price", "id"] before prefixing with the table name.
            return if ((("id" in fields))) {
                Domain.generatePrefixedFields(tableName, *fields)

            } else {
                val args: Array<String?> = arrayOfNulls(fields.size + 1)
                System.arraycopy(fields, 0, args, 0, fields.size)
                args[fields.size] = "id"
                Domain.generatePrefixedFields(tableName, *args)
            }
        }

        /**
         * Uses the same Domain.hashId inputs as the instance generateId, so an id can be computed
         * for a lookup without building an object.
         */
        fun generateId(name: String, accountvid: String
        ): Int {
            return Domain.hashId(*arrayOf<Any>(name, accountvid))

        }

        fun createTable(db: SQLiteDatabase) {
            Domain.createTable(db, tableName, COLUMNS)
        }

        fun dropTable(db: SQLiteDatabase) {
            Domain.dropTable(db, tableName)
        }

        fun upgradeTable(db: SQLiteDatabase): LinkedHashMap<String, String> {
            // Domain.upgradeTable returns the previous column map, which is passed to migrateData
            // before being returned to the caller.
            val fromColumns = Domain.upgradeTable(db, tableName, COLUMNS)
            migrateData(db, fromColumns)
            return fromColumns
        }

        private fun migrateData(db: SQLiteDatabase, fromColumns: LinkedHashMap<String, String>) {
        }

        @Suppress("NOTHING_TO_INLINE")
        inline fun createIndex(db: SQLiteDatabase) {
        }

        fun delete(db: SQLiteDatabase, whereCause: String, arguments: Array<String>) {
            // Deletes rows directly through the database without loading objects, so onDelete is
            // not called and no cache entry is removed here.
            db.delete(tableName, whereCause, arguments)
        }
    }
}
