/*
 * Maps one row of the MPCover table to an object that remembers which fields were assigned,
 * through masks set by every setter, so that convertTo writes only those columns. The id key is
 * derived from bookId through Domain.hashId. Reading id when no id mask is set first requires a
 * bookId and then stores the hash, and setting bookId clears the id mask so the next read
 * recomputes it. convertFrom fills fields from a cursor, first trying the per-database cache and
 * storing the object back after a full-column read. The companion object owns the column
 * definitions and the table-level create, upgrade, index and delete calls.
 */
package com.tencent.calvaza.model.domain

import android.content.ContentValues
import android.database.Cursor
import com.tencent.moai.database.sqlite.AbstractCursor
import com.tencent.moai.database.sqlite.SQLiteDatabase
import moai.storage.Cache
import moai.storage.Domain

open class MPCover internal constructor(): Domain() {
    /**
     * Backing value of id; read it through the id getter, which fills it from bookId when the id
     * mask is unset.
     */
    private var fieldId: Int = 0

    /**
     * Lazily derived key: with no id mask, the getter checks that bookId was assigned, hashes it
     * and stores the result through the setter, so the mask becomes set and later reads return the
     * stored value. Throws when bookId was never assigned.
     */
    var id : Int
        get() {
            if(!hasMask(fieldMaskId)){
                validPrimaryKeyOrThrow()
                id = generateId()
            }
            return fieldId
        }
        set(value) {
            setMask(fieldMaskId)
            fieldId = value
        }

    /**
     * Same hash as the companion generateId; the !! relies on callers running
     * validPrimaryKeyOrThrow first, and a bookId explicitly assigned null still reaches here and
     * fails on the !!.
     */
    private fun generateId(): Int {
        return Domain.hashId(bookId!!)
    }

    /**
     * Checks the bookId mask, not its value, so any assignment to bookId, including null, passes.
     */
    private fun validPrimaryKeyOrThrow(){
        if(!hasMask(fieldMaskBookId)){
            throw RuntimeException("bookId is/are required to generate primaryKey before saving")
        }
    }

    private var fieldBookId: String? = null

    /**
     * Clearing the id mask here ties id to bookId: after bookId changes, the next id read
     * recomputes the hash instead of keeping the old key.
     */
    var bookId : String?
        get() = fieldBookId
        set(value) {
            setMask(fieldMaskBookId)
            clearMask(fieldMaskId)
            fieldBookId = value
        }

    private var fieldAvatar: String? = null

    var avatar : String?
        get() = fieldAvatar
        set(value) {
            setMask(fieldMaskAvatar)
            fieldAvatar = value
        }

    private var fieldName: String? = null

    var name : String?
        get() = fieldName
        set(value) {
            setMask(fieldMaskName)
            fieldName = value
        }

    private var fieldTitle: String? = null

    var title : String?
        get() = fieldTitle
        set(value) {
            setMask(fieldMaskTitle)
            fieldTitle = value
        }

    private var fieldPic: String? = null

    var pic : String?
        get() = fieldPic
        set(value) {
            setMask(fieldMaskPic)
            fieldPic = value
        }

    private var fieldReviewId: String? = null

    var reviewId : String?
        get() = fieldReviewId
        set(value) {
            setMask(fieldMaskReviewId)
            fieldReviewId = value
        }

    /**
     * Unlike the string fields, template starts at 0, so an unassigned template and a stored 0
     * look the same by value; only the mask tells them apart.
     */
    private var fieldTemplate: Int = 0

    var template : Int
        get() = fieldTemplate
        set(value) {
            setMask(fieldMaskTemplate)
            fieldTemplate = value
        }

    
    /**
     * Copies only the fields the source has marked as assigned, leaving the rest of this object
     * untouched. Because bookId is copied after id, assigning bookId clears the id mask again, and
     * the next id read recomputes it from bookId. A source of any other type throws.
     */
    override fun <T : Domain> cloneFrom(source: T) {
        if(source is MPCover) {
            val mpcover = source as MPCover
            if(mpcover.hasMask(fieldMaskId)){
                id = mpcover.id
            }
            if(mpcover.hasMask(fieldMaskBookId)){
                bookId = mpcover.bookId
            }
            if(mpcover.hasMask(fieldMaskAvatar)){
                avatar = mpcover.avatar
            }
            if(mpcover.hasMask(fieldMaskName)){
                name = mpcover.name
            }
            if(mpcover.hasMask(fieldMaskTitle)){
                title = mpcover.title
            }
            if(mpcover.hasMask(fieldMaskPic)){
                pic = mpcover.pic
            }
            if(mpcover.hasMask(fieldMaskReviewId)){
                reviewId = mpcover.reviewId
            }
            if(mpcover.hasMask(fieldMaskTemplate)){
                template = mpcover.template
            }
        } else {
            throw RuntimeException("cloneFrom different type "+source.javaClass)
        }
    }

    
    /**
     * Reads id through its getter, so on an object whose id was never set this needs bookId
     * assigned, throws otherwise, and sets the id mask as a side effect; the other fields are read
     * raw.
     */
    fun completeString(): String {
        val sb = StringBuilder()
        sb.append("Id=" + id + " ")
        sb.append("BookId=" + fieldBookId + " ")
        sb.append("Avatar=" + fieldAvatar + " ")
        sb.append("Name=" + fieldName + " ")
        sb.append("Title=" + fieldTitle + " ")
        sb.append("Pic=" + fieldPic + " ")
        sb.append("ReviewId=" + fieldReviewId + " ")
        sb.append("Template=" + fieldTemplate + " ")
        return sb.toString()
    }

    
    /**
     * Returns without change when the cursor reports no column names or is not an AbstractCursor.
     * A cache hit for this row fills the object and ends the call; otherwise each column is
     * matched below.
     */
    override fun convertFrom(c: Cursor) {
        val columnNames = c.getColumnNames() ?: return
        if (c !is AbstractCursor) return

        val cursor = c as AbstractCursor
        if (Cache.from(cursor.getDatabase()).getCache(MPCover::class.java).clone(c, this, null)) {
            return
        }

        val length = columnNames.size
        for (i in 0..length - 1) {
            // columns are matched by the hash code of their name
            val hashCode = columnNames[i].hashCode()
            
            // Column names not among the eight known hashes are skipped. The id column goes
            // straight into the backing field, but bookId goes through its setter, which clears
            // the id mask; so when id comes before bookId, as in getAllQueryFields, id is
            // recomputed from bookId on its next read.
            when (hashCode) {
                fieldHashCodeId -> {
                    setMask(fieldMaskId)
                    fieldId = c.getInt(i)
                }
                fieldHashCodeBookId -> {
                    setMask(fieldMaskBookId)
                    bookId = c.getString(i)
                }
                fieldHashCodeAvatar -> {
                    // Each remaining field is marked assigned only when the cursor value differs
                    // from the current one; e.g. a fresh object with fieldAvatar null reading a
                    // null avatar column leaves the avatar mask unset, so convertTo skips avatar.
                    val `value` = c.getString(i)
                    if (!(value == fieldAvatar)) {
                        setMask(fieldMaskAvatar)
                        fieldAvatar = value
                    }
                }
                fieldHashCodeName -> {
                    val `value` = c.getString(i)
                    if (!(value == fieldName)) {
                        setMask(fieldMaskName)
                        fieldName = value
                    }
                }
                fieldHashCodeTitle -> {
                    val `value` = c.getString(i)
                    if (!(value == fieldTitle)) {
                        setMask(fieldMaskTitle)
                        fieldTitle = value
                    }
                }
                fieldHashCodePic -> {
                    val `value` = c.getString(i)
                    if (!(value == fieldPic)) {
                        setMask(fieldMaskPic)
                        fieldPic = value
                    }
                }
                fieldHashCodeReviewId -> {
                    val `value` = c.getString(i)
                    if (!(value == fieldReviewId)) {
                        setMask(fieldMaskReviewId)
                        fieldReviewId = value
                    }
                }
                fieldHashCodeTemplate -> {
                    // Against the default of 0, a stored template of 0 also leaves the template
                    // mask unset.
                    val `value` = c.getInt(i)
                    if (!(value == fieldTemplate)) {
                        setMask(fieldMaskTemplate)
                        fieldTemplate = value
                    }
                }
                
            }
        }
        // Only a read that returned as many columns as COLUMNS defines (eight) is cached, so
        // partial projections stay out of the cache; the key comes from getPrimaryKeyValue(),
        // which may compute id from bookId at this point.
        if (COLUMNS.size == columnNames.size) {
            Cache.from(cursor.getDatabase()).getCache(MPCover::class.java).put(getPrimaryKeyValue(), this)
        }
    }

    
    /**
     * Emits only masked fields, so a write touches only assigned columns. id is read from the
     * backing field, not the getter, so a never-computed id is left out rather than generated
     * here.
     */
    override fun convertTo(): ContentValues {
        val contentValues = ContentValues()
        if (hasMask(fieldMaskId)) {
            contentValues.put("id", fieldId)
        }
        if (hasMask(fieldMaskBookId)) {
            contentValues.put("bookId", fieldBookId)
        }
        if (hasMask(fieldMaskAvatar)) {
            contentValues.put("avatar", fieldAvatar)
        }
        if (hasMask(fieldMaskName)) {
            contentValues.put("name", fieldName)
        }
        if (hasMask(fieldMaskTitle)) {
            contentValues.put("title", fieldTitle)
        }
        if (hasMask(fieldMaskPic)) {
            contentValues.put("pic", fieldPic)
        }
        if (hasMask(fieldMaskReviewId)) {
            contentValues.put("reviewId", fieldReviewId)
        }
        if (hasMask(fieldMaskTemplate)) {
            contentValues.put("template", fieldTemplate)
        }
        return contentValues
    }

    
    /**
     * Requires bookId, then compares its hash with the current id. Reading this.id computes and
     * marks id if it was unset, so the check fails only when id was assigned or loaded with a
     * different value; e.g. id set to 5 while the hash of bookId is not 5 throws. On success the
     * hash is stored as id.
     */
    override fun generatePrimaryKeyOrThrow() {
        validPrimaryKeyOrThrow()
        val generateId = generateId()
        val id = this.id
        if (hasMask(fieldMaskId) && generateId != id) {
            throw RuntimeException(String.format("id=%d is not match to generateId(bookId)=%d", id, generateId))
        }
        this.id = generateId
    }

    override fun getPrimaryKeyName() : String {
        return primaryKey
    }

    override fun getPrimaryKeyValue() : Int {
        return id
    }

    @Throws(CloneNotSupportedException::class)
    public override fun clone(): MPCover {
        return super.clone() as MPCover
    }

    
    /**
     * Compares avatar, name, title, pic, reviewId and template only; id and bookId are ignored.
     * Each of the five strings must be non-null on this object, so two objects that both lack a
     * title are unequal.
     */
    override fun equals(obj: Any?): Boolean {
        if (obj != null && obj is MPCover) {
            val other = obj as MPCover?
            return avatar!= null && avatar == other!!.avatar && name!= null && name == other!!.name && title!= null && title == other!!.title && pic!= null && pic == other!!.pic && reviewId!= null && reviewId == other!!.reviewId && template == other!!.template
        }
        return false
    }

    protected override fun getTableName() : String  {
        return "MPCover"
    }

    
    override fun onDelete(db: SQLiteDatabase) {
        
    }

    
    override fun onUpdate(db: SQLiteDatabase) {
        updateRelation(db)
    }

    
    override fun onReplace(db: SQLiteDatabase){
        updateRelation(db)
    }

    private fun updateRelation(db: SQLiteDatabase){
    }

    
    /**
     * Shows only bookId, so unlike completeString it never reads or generates id.
     */
    override fun toString(): String {
        return "bookId=" + bookId
    }

    companion object {
        
        /**
         * Column names qualified with the table name; the Raw constants below hold the bare forms.
         */
        const val fieldNameId = "MPCover.id"
        const val fieldNameBookId = "MPCover.bookId"
        const val fieldNameAvatar = "MPCover.avatar"
        const val fieldNameName = "MPCover.name"
        const val fieldNameTitle = "MPCover.title"
        const val fieldNamePic = "MPCover.pic"
        const val fieldNameReviewId = "MPCover.reviewId"
        const val fieldNameTemplate = "MPCover.template"
        
        private const val primaryKey = "id"
        private const val fieldCount = 8
        const val tableName = "MPCover"

        /**
         * Mask identifiers passed to setMask, hasMask and clearMask, one per column.
         */
        private const val fieldMaskId = 1
        private const val fieldMaskBookId = 2
        private const val fieldMaskAvatar = 3
        private const val fieldMaskName = 4
        private const val fieldMaskTitle = 5
        private const val fieldMaskPic = 6
        private const val fieldMaskReviewId = 7
        private const val fieldMaskTemplate = 8

        const val fieldNameIdRaw = "id"
        /**
         * Each hash constant is compared in convertFrom with String.hashCode() of a cursor column
         * name, paired with the Raw name above it.
         */
        private val fieldHashCodeId: Int = -1101231770
        const val fieldNameBookIdRaw = "bookId"
        private val fieldHashCodeBookId: Int = -1251308369
        const val fieldNameAvatarRaw = "avatar"
        private val fieldHashCodeAvatar: Int = -1273880540
        const val fieldNameNameRaw = "name"
        private val fieldHashCodeName: Int = -1721626602
        const val fieldNameTitleRaw = "title"
        private val fieldHashCodeTitle: Int = -1825030611
        const val fieldNamePicRaw = "pic"
        private val fieldHashCodePic: Int = 221560479
        const val fieldNameReviewIdRaw = "reviewId"
        private val fieldHashCodeReviewId: Int = 2112971422
        const val fieldNameTemplateRaw = "template"
        private val fieldHashCodeTemplate: Int = 1052615813


        /**
         * Column name to SQL type in table order; filled by the init block and used for create,
         * upgrade and the full-read check in convertFrom.
         */
        private val COLUMNS: LinkedHashMap<String, String> = LinkedHashMap()

        /**
         * Lets callers compute a row key from a bookId without an instance, matching what the id
         * getter produces.
         */
        fun generateId(bookId: String): Int {
            return Domain.hashId(bookId)
        }

        /**
         * Lists all eight bare column names, prefixed with the table name, in the same order as
         * COLUMNS.
         */
        @JvmStatic
        fun getAllQueryFields() : String {
            return Domain.generatePrefixedFields(
                tableName,
                arrayOf<String>(
                    fieldNameIdRaw,
                    fieldNameBookIdRaw,
                    fieldNameAvatarRaw,
                    fieldNameNameRaw,
                    fieldNameTitleRaw,
                    fieldNamePicRaw,
                    fieldNameReviewIdRaw,
                    fieldNameTemplateRaw
                    )
            )
        }

        /**
         * Always includes id, so rows read through a partial projection still carry a primary key;
         * e.g. getQueryFields("name", "pic") is built from name, pic, id, while a list already
         * holding id passes through as given.
         */
        fun getQueryFields(vararg fields: String) : String {
            return if (fields.contains(fieldNameIdRaw)) {
                Domain.generatePrefixedFields(tableName, fields)
            } else {
                val expandedFields = Array(fields.size + 1) { "" }
                System.arraycopy(fields, 0, expandedFields, 0, fields.size)
                expandedFields[fields.size] = fieldNameIdRaw
                Domain.generatePrefixedFields(tableName, expandedFields)
            }
        }

        /**
         * Returns the map of changed columns from Domain.upgradeTable after passing it to
         * migrateData.
         */
        fun upgradeTable(db: SQLiteDatabase): LinkedHashMap<String, String> {
            val changed = Domain.upgradeTable(db,tableName,COLUMNS)
            this.migrateData(db, changed)
            return changed
        }

        fun createTable(db: SQLiteDatabase) {
            Domain.createTable(db,tableName,COLUMNS)
        }

        fun dropTable(db: SQLiteDatabase) {
            Domain.dropTable(db,tableName)
        }

        fun delete(db: SQLiteDatabase,whereCause: String, arguments: Array<String>) {
            db.delete(tableName, whereCause, arguments)
        }

        private fun migrateData(db: SQLiteDatabase, changed: LinkedHashMap<String, String>) {
        }

        /**
         * The if not exists clause makes repeated calls harmless; the index covers bookId, the
         * column the key is hashed from.
         */
        fun createIndex(db: SQLiteDatabase) {
            db.execSQL("create index if not exists "+tableName+"_bookIdIndex on "+tableName+"(bookId)")
        }

        init {
            // id is a plain integer primary key without autoincrement, since this class computes
            // id itself from bookId.
            COLUMNS.put("id", "integer primary key")
            COLUMNS.put("bookId", "varchar")
            COLUMNS.put("avatar", "varchar")
            COLUMNS.put("name", "varchar")
            COLUMNS.put("title", "varchar")
            COLUMNS.put("pic", "varchar")
            COLUMNS.put("reviewId", "varchar")
            COLUMNS.put("template", "integer")
        }

        
    }

    

    
}
