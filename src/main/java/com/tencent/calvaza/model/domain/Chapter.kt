/*
 * Maps one chapter row to and from a database table, tracking which fields were set so that only
 * those are written. Each property setter records a field mask: convertTo writes only masked
 * fields, and cloneFrom copies only masked fields. convertFrom fills fields from a cursor by
 * matching column-name hash codes, after first letting the per-database cache try to fill the
 * object. The id is derived from chapterUid and bookId through hashId, and setting either of those
 * clears the id mask so the id is recomputed. readAhead is packed as bit 1 of intergrateAttr,
 * which is written by addAttrContentValues and changed in place by updateIntegratedAttr.
 */
package com.tencent.calvaza.model.domain

import android.content.ContentValues
import android.database.Cursor
import com.alibaba.fastjson.JSON
import com.tencent.moai.database.sqlite.AbstractCursor
import com.tencent.moai.database.sqlite.SQLiteDatabase
import com.tencent.calvaza.model.customize.Anchor
import java.util.Date
import moai.storage.Cache
import moai.storage.Domain

open class Chapter : Domain() {
    /**
     * Every setter below records its field's mask before assigning. A field counts as set even
     * when the assigned value is null or equals the default.
     */
    var anchors: MutableList<Anchor>? = null
        set(value) {
            setMask(fieldMaskAnchors)
            field = value
        }
    /**
     * Setting bookId also clears the id mask, because id is derived from chapterUid and bookId.
     * The next read of id regenerates it.
     */
    var bookId: String? = null
        set(value) {
            setMask(fieldMaskBookId)
            clearMask(fieldMaskId)
            field = value
        }
    var chapterIdx: Int = 0
        set(value) {
            setMask(fieldMaskChapterIdx)
            field = value
        }
    /**
     * Like bookId, setting chapterUid clears the id mask, so a stale id is never reported for a
     * changed key.
     */
    var chapterUid: Int = 0
        set(value) {
            setMask(fieldMaskChapterUid)
            clearMask(fieldMaskId)
            field = value
        }
    var contentDownload: Boolean = false
        set(value) {
            setMask(fieldMaskContentDownload)
            field = value
        }
    var cht2sVersion: Int = 0
        set(value) {
            setMask(fieldMaskCht2sVersion)
            field = value
        }
    var files: MutableList<String>? = null
        set(value) {
            setMask(fieldMaskFiles)
            field = value
        }
    var hasTranslated: Boolean = false
        set(value) {
            setMask(fieldMaskHasTranslated)
            field = value
        }
    /**
     * The getter computes id lazily. When no id has been assigned, it checks that chapterUid and
     * bookId are both masked, otherwise it throws RuntimeException. It then assigns
     * hashId(chapterUid, bookId) through the setter, which sets the mask, so later reads return
     * the stored value.
     */
    var id: Int = 0
        set(value) {
            setMask(fieldMaskId)
            field = value
        }
    get() {
        if (!hasMask(fieldMaskId)) {
            validPrimaryKeyOrThrow()
            id = generateId()
        }
        return field
    }
    /**
     * Packed attribute bits. Only ATTR_READAHEAD (bit 1) is used here. It is not covered by
     * convertTo and is written through addAttrContentValues.
     */
    private var intergrateAttr: Int = 0
    /**
     * Becomes true only when convertFrom reads the intergrateAttr column or when cloneFrom copies
     * the packed bits from another chapter.
     */
    var isSetIntergrateAttrMask: Boolean = false
        private set
    var level: Int = 0
        set(value) {
            setMask(fieldMaskLevel)
            field = value
        }
    var paid: Boolean = false
        set(value) {
            setMask(fieldMaskPaid)
            field = value
        }
    var price: Float = 0f
        set(value) {
            setMask(fieldMaskPrice)
            field = value
        }
    /**
     * Has no backing field and reads or writes bit 1 of intergrateAttr. For example, with
     * intergrateAttr = 3, reading gives true, and setting false gives 3 and ~1 = 2. The readAhead
     * mask it sets is what updateIntegratedAttr checks.
     */
    var readAhead: Boolean
        get() = (intergrateAttr and ATTR_READAHEAD) > 0
        set(value) {
            setMask(fieldMaskReadAhead)
            if (value) intergrateAttr = intergrateAttr or ATTR_READAHEAD else intergrateAttr = intergrateAttr and (ATTR_READAHEAD.inv())
        }
    var tar: String? = null
        set(value) {
            setMask(fieldMaskTar)
            field = value
        }
    var title: String? = null
        set(value) {
            setMask(fieldMaskTitle)
            field = value
        }
    var transWordCount: Int = 0
        set(value) {
            setMask(fieldMaskTransWordCount)
            field = value
        }
    var translateTitle: String? = null
        set(value) {
            setMask(fieldMaskTranslateTitle)
            field = value
        }
    var translateVersion: Int = 0
        set(value) {
            setMask(fieldMaskTranslateVersion)
            field = value
        }
    /**
     * convertTo stores this as epoch milliseconds, and a null date is written as 0.
     */
    var updateTime: Date? = null
        set(value) {
            setMask(fieldMaskUpdateTime)
            field = value
        }
    var wordCount: Int = 0
        set(value) {
            setMask(fieldMaskWordCount)
            field = value
        }

    /**
     * Puts the raw packed value whether or not any mask is set.
     */
    override fun addAttrContentValues(contentValues: ContentValues): ContentValues {
        contentValues.put(fieldNameIntergrateAttrRaw, intergrateAttr)
        return contentValues
    }

    /**
     * Copies only the fields masked on the source. Because assignment goes through the setters,
     * the same masks end up set on this object. A source of any other type throws
     * RuntimeException.
     */
    override fun <T : Domain> cloneFrom(source: T) {
        if (source !is Chapter) {
            throw RuntimeException("cloneFrom different type ${source.javaClass}")
        }
        val chapter: Chapter = source
        // id is copied before chapterUid and bookId, whose setters then clear the id mask again.
        // If both key parts are copied, the next read of id regenerates it from them.
        if (chapter.hasMask(fieldMaskId)) this.id = chapter.id
        if (chapter.hasMask(fieldMaskChapterUid)) this.chapterUid = chapter.chapterUid
        if (chapter.hasMask(fieldMaskChapterIdx)) this.chapterIdx = chapter.chapterIdx
        if (chapter.hasMask(fieldMaskBookId)) this.bookId = chapter.bookId
        if (chapter.hasMask(fieldMaskUpdateTime)) this.updateTime = chapter.updateTime
        if (chapter.hasMask(fieldMaskTitle)) this.title = chapter.title
        if (chapter.hasMask(fieldMaskWordCount)) this.wordCount = chapter.wordCount
        if (chapter.hasMask(fieldMaskPrice)) this.price = chapter.price
        if (chapter.hasMask(fieldMaskPaid)) this.paid = chapter.paid
        if (chapter.hasMask(fieldMaskLevel)) this.level = chapter.level
        if (chapter.hasMask(fieldMaskFiles)) this.files = chapter.files
        if (chapter.hasMask(fieldMaskAnchors)) this.anchors = chapter.anchors
        if (chapter.hasMask(fieldMaskContentDownload)) this.contentDownload = chapter.contentDownload
        if (chapter.hasMask(fieldMaskTar)) this.tar = chapter.tar
        if (chapter.hasMask(fieldMaskTranslateTitle)) this.translateTitle = chapter.translateTitle
        if (chapter.hasMask(fieldMaskHasTranslated)) this.hasTranslated = chapter.hasTranslated
        if (chapter.hasMask(fieldMaskTransWordCount)) this.transWordCount = chapter.transWordCount
        if (chapter.hasMask(fieldMaskTranslateVersion)) this.translateVersion = chapter.translateVersion
        if (chapter.hasMask(fieldMaskCht2sVersion)) this.cht2sVersion = chapter.cht2sVersion
        // Copies the packed bits when the source read them from a row or set readAhead. Only
        // isSetIntergrateAttrMask is set here, not the readAhead mask, so updateIntegratedAttr on
        // this copy adds no clause.
        if (chapter.isSetIntergrateAttrMask || chapter.hasMask(fieldMaskReadAhead)) {
            this.isSetIntergrateAttrMask = true
            this.intergrateAttr = chapter.intergrateAttr
        }

    }

    /**
     * bookId!! throws NullPointerException when bookId was masked but set to null.
     */
    private fun generateId(): Int {
        return hashId(chapterUid, bookId!!)
    }

    /**
     * Reports one packed attribute column, intergrateAttr.
     */
    override fun getIntegratedAttrCount(): Int {
        return 1
    }

    /**
     * Reads id, so it throws when id, chapterUid and bookId were never set. toString avoids that.
     */
    fun completeString(): String {
        return "Id=" + id + " ChapterUid=" + chapterUid + " ChapterIdx=" + chapterIdx + " BookId=" + bookId + " UpdateTime=" + updateTime + " Title=" + title + " WordCount=" + wordCount + " Price=" + price + " Paid=" + paid + " Level=" + level + " Files=" + files + " Anchors=" + anchors + " ContentDownload=" + contentDownload + " Tar=" + tar + " ReadAhead=" + readAhead + " TranslateTitle=" + translateTitle + " HasTranslated=" + hasTranslated + " TransWordCount=" + transWordCount + " TranslateVersion=" + translateVersion + " Cht2sVersion=" + cht2sVersion + " attr=" + intergrateAttr
    }

    /**
     * Leaves the object untouched when the cursor has no column names or is not an AbstractCursor.
     */
    override fun convertFrom(c: Cursor) {
        var i = 0
        val columnNames = c.columnNames
        if (columnNames == null || (c !is AbstractCursor)) {
            return
        }
        // When the cache fills this object from the cursor and reports success, no columns are
        // read here.
        if (Cache.from(((c as AbstractCursor).database)).getCache(Chapter::class.java).clone(c, this, null)) {
            return
        }
        val length = columnNames.size
        while (i < length) {
            // Columns are identified by comparing the hash code of the column name with the
            // fieldHashCode constants. A column with no matching constant is skipped.
            val hashCode = columnNames[i].hashCode()
            val eZ: Boolean
            if (hashCode == fieldHashCodeId) {
                this.id=(c.getInt(i))
                setMask(fieldMaskId)
            } else if (hashCode == fieldHashCodeChapterUid) {
                // The chapterUid and bookId setters clear the id mask that was set above when the
                // id column comes first, as it does in COLUMNS order. A later read of id then
                // regenerates it from these two values.
                this.chapterUid = c.getInt(i)
                setMask(fieldMaskChapterUid)
            } else if (hashCode == fieldHashCodeChapterIdx) {
                // Assigns only when the value differs. On a fresh object, a column holding 0
                // leaves chapterIdx unmasked, so convertTo would not write it back.
                val fieldValue = c.getInt(i)
                if (this.chapterIdx != fieldValue) {
                    this.chapterIdx = fieldValue
                    setMask(fieldMaskChapterIdx)
                }
            } else if (hashCode == fieldHashCodeBookId) {
                this.bookId = c.getString(i)
                setMask(fieldMaskBookId)
            } else if (hashCode == fieldHashCodeUpdateTime) {
                val fieldValue2 = (c as AbstractCursor).getDate(i)
                if (this.updateTime != fieldValue2) {
                    this.updateTime = fieldValue2
                    setMask(fieldMaskUpdateTime)
                }
            } else if (hashCode == fieldHashCodeTitle) {
                val fieldValue3 = c.getString(i)
                if (this.title != fieldValue3) {
                    this.title = fieldValue3
                    setMask(fieldMaskTitle)
                }
            } else if (hashCode == fieldHashCodeWordCount) {
                val fieldValue4 = c.getInt(i)
                if (this.wordCount != fieldValue4) {
                    this.wordCount = fieldValue4
                    setMask(fieldMaskWordCount)
                }
            } else if (hashCode == fieldHashCodePrice) {
                val fieldValueF = c.getFloat(i)
                if (this.price != fieldValueF) {
                    this.price = fieldValueF
                    setMask(fieldMaskPrice)
                }
            } else if (hashCode == fieldHashCodePaid) {
                // Only 1 maps to true. Any other integer, such as 0 or 2, gives false.
                if (c.getInt(i) == 1) {
                    eZ = true
                } else {
                    eZ = false
                }
                if (this.paid != eZ) {
                    this.paid = eZ
                    setMask(fieldMaskPaid)
                }

            } else if (hashCode == fieldHashCodeLevel) {
                val fieldValue5 = c.getInt(i)
                if (this.level != fieldValue5) {
                    this.level = fieldValue5
                    setMask(fieldMaskLevel)
                }
            } else if (hashCode == fieldHashCodeFiles) {
                // Parses a JSON array of strings into a mutable list. The safe call keeps a null
                // parse result as null, and the comparison uses list equality.
                val fieldList: MutableList<String>? = JSON.parseArray((c as AbstractCursor).getString(i), String::class.java)?.toMutableList()
                if (this.files != fieldList) {
                    this.files = fieldList
                    setMask(fieldMaskFiles)
                }
            } else if (hashCode == fieldHashCodeAnchors) {
                // Anchors are parsed from their JSON text and replaced only when the parsed list
                // is not equal to the current one.
                val fieldList2 = JSON.parseArray((c as AbstractCursor).getString(i), Anchor::class.java)
                if (this.anchors != fieldList2) {
                    this.anchors = fieldList2
                    setMask(fieldMaskAnchors)
                }
            } else if (hashCode == fieldHashCodeContentDownload) {
                if (c.getInt(i) == 1) {
                    eZ = true
                } else {
                    eZ = false
                }
                if (this.contentDownload != eZ) {
                    this.contentDownload = eZ
                    setMask(fieldMaskContentDownload)
                }
            } else if (hashCode == fieldHashCodeTar) {
                val fieldValueS = c.getString(i)
                if (this.tar != fieldValueS) {
                    this.tar = fieldValueS
                    setMask(fieldMaskTar)
                }
            } else if (hashCode == fieldHashCodeTranslateTitle) {
                val fieldValueS2 = c.getString(i)
                if (this.translateTitle != fieldValueS2) {
                    this.translateTitle = fieldValueS2
                    setMask(fieldMaskTranslateTitle)
                }
            } else if (hashCode == fieldHashCodeHasTranslated) {
                if (c.getInt(i) == 1) {
                    eZ = true
                } else {
                    eZ = false
                }
                if (this.hasTranslated != eZ) {
                    this.hasTranslated = eZ
                    setMask(fieldMaskHasTranslated)
                }
            } else if (hashCode == fieldHashCodeTransWordCount) {
                val fieldValue6 = c.getInt(i)
                if (this.transWordCount != fieldValue6) {
                    this.transWordCount = fieldValue6
                    setMask(fieldMaskTransWordCount)
                }
            } else if (hashCode == fieldHashCodeTranslateVersion) {
                val fieldValue7 = c.getInt(i)
                if (this.translateVersion != fieldValue7) {
                    this.translateVersion = fieldValue7
                    setMask(fieldMaskTranslateVersion)
                }
            } else if (hashCode == fieldHashCodeCht2sVersion) {
                val fieldValue8 = c.getInt(i)
                if (this.cht2sVersion != fieldValue8) {
                    this.cht2sVersion = fieldValue8
                    setMask(fieldMaskCht2sVersion)
                }
            } else if (hashCode == fieldHashCodeIntergrateAttr) {
                // Stores the packed bits directly, without the readAhead mask, so a later
                // updateIntegratedAttr adds no clause for them.
                this.isSetIntergrateAttrMask = true
                this.intergrateAttr = c.getInt(i)
            }
            i++
        }
        // Caches only rows that have one column per COLUMNS entry, as a query built from
        // allQueryFields does. The key comes from getPrimaryKeyValue, which may regenerate id.
        if (COLUMNS.size == columnNames.size) {
            Cache.from(((c as AbstractCursor).database)).getCache(Chapter::class.java).put(getPrimaryKeyValue(), this)
        }

    }

    /**
     * Emits only masked columns, in COLUMNS order. The intergrateAttr column is never emitted
     * here; addAttrContentValues supplies it.
     */
    override fun convertTo(): ContentValues {
        val contentValues = ContentValues()
        if (hasMask(fieldMaskId)) {
            contentValues.put(fieldNameIdRaw, id)
        }
        if (hasMask(fieldMaskChapterUid)) {
            contentValues.put(fieldNameChapterUidRaw, chapterUid)
        }
        if (hasMask(fieldMaskChapterIdx)) {
            contentValues.put(fieldNameChapterIdxRaw, chapterIdx)
        }
        if (hasMask(fieldMaskBookId)) {
            contentValues.put(fieldNameBookIdRaw, this.bookId)
        }
        if (hasMask(fieldMaskUpdateTime)) {

           // A masked but null updateTime is written as 0 rather than null.
           contentValues.put(fieldNameUpdateTimeRaw, this.updateTime?.time ?: 0L)

        }
        if (hasMask(fieldMaskTitle)) {
            contentValues.put(fieldNameTitleRaw, this.title)
        }
        if (hasMask(fieldMaskWordCount)) {
            contentValues.put(fieldNameWordCountRaw, wordCount)
        }
        if (hasMask(fieldMaskPrice)) {
            contentValues.put(fieldNamePriceRaw, price)
        }
        if (hasMask(fieldMaskPaid)) {
            contentValues.put(fieldNamePaidRaw, paid)
        }
        if (hasMask(fieldMaskLevel)) {
            contentValues.put(fieldNameLevelRaw, level)
        }
        if (hasMask(fieldMaskFiles)) {
            contentValues.put(fieldNameFilesRaw, toJSONString(files))
        }
        if (hasMask(fieldMaskAnchors)) {
            contentValues.put(fieldNameAnchorsRaw, toJSONString(anchors))
        }
        if (hasMask(fieldMaskContentDownload)) {
            contentValues.put(fieldNameContentDownloadRaw, contentDownload)
        }
        if (hasMask(fieldMaskTar)) {
            contentValues.put(fieldNameTarRaw, tar)
        }
        if (hasMask(fieldMaskTranslateTitle)) {
            contentValues.put(fieldNameTranslateTitleRaw, translateTitle)
        }
        if (hasMask(fieldMaskHasTranslated)) {
            contentValues.put(fieldNameHasTranslatedRaw, hasTranslated)
        }
        if (hasMask(fieldMaskTransWordCount)) {
            contentValues.put(fieldNameTransWordCountRaw, transWordCount)
        }
        if (hasMask(fieldMaskTranslateVersion)) {
            contentValues.put(fieldNameTranslateVersionRaw, translateVersion)
        }
        if (hasMask(fieldMaskCht2sVersion)) {
            contentValues.put(fieldNameCht2sVersionRaw, cht2sVersion)
        }
        return contentValues
    }

    /**
     * Requires chapterUid and bookId, then derives the id. An already-masked id that differs from
     * the derived value throws. For example, id=5 with a derived value of 7 throws, while an
     * unmasked id is simply replaced.
     */
    override fun generatePrimaryKeyOrThrow() {
        validPrimaryKeyOrThrow()
        val generateId = generateId()
        val id = this.id
        if (hasMask(fieldMaskId) && generateId != id) {
            throw RuntimeException(String.format("id=%d is not match to generateId(chapterUid, bookId)=%d", id, generateId))
        }
        this.id = generateId
    }

    /**
     * Checks the masks, not the values. A masked null bookId passes this check.
     */
    private fun validPrimaryKeyOrThrow() {
        if (!hasMask(fieldMaskChapterUid) || !hasMask(fieldMaskBookId)) {
            throw  RuntimeException("chapterUid, bookId is/are required to generate primaryKey before saving")
        }
    }

    public override fun getPrimaryKeyValue(): Int {
        return this.id
    }

    public override fun getPrimaryKeyName(): String {
        return primaryKey
    }

    override fun getTableName(): String {
        return Chapter.tableName
    }

    override fun onDelete(db: SQLiteDatabase) {
    }

    override fun onReplace(db: SQLiteDatabase) {
        updateRelation(db)
    }

    override fun onUpdate(db: SQLiteDatabase) {
        updateRelation(db)
    }

    /**
     * Builds a bitwise clause from the readAhead mask. If readAhead is true, the SQL becomes
     * "intergrateAttr = intergrateAttr | 1", which sets bit 1. If false, "&~ 1" clears it. With no
     * mask, the statement still runs with an empty clause and 0 is returned.
     */
    override fun updateIntegratedAttr(db: SQLiteDatabase): Int {
        var attrUpdateCount = 0
        val builder = StringBuilder()
        if (hasMask(fieldMaskReadAhead)) {
            if ((intergrateAttr and ATTR_READAHEAD) > 0) {
                builder.append(" | 1")
            } else {
                builder.append(" &~ 1")
            }
            attrUpdateCount = 1
        }
        val sql = sqlUpdateIntegratedAttr.replace("\$optClause\$", builder.toString())
        // The bound argument is id as text. Reading it may regenerate id or throw if the key parts
        // are missing.
        db.execSQL(sql, arrayOf(getPrimaryKeyValue().toString()))
        return attrUpdateCount
    }

    /**
     * Uses only chapterUid and bookId, so unlike completeString it never triggers id generation.
     */
    override fun toString(): String {
        return "chapterUid=" + chapterUid + ", bookId=" + bookId
    }

    @Throws(CloneNotSupportedException::class)
    public override fun clone(): Chapter {
        return super.clone() as Chapter
    }

    private fun updateRelation(db: SQLiteDatabase?) {
    }


    companion object {
        /**
         * Bit 1 of intergrateAttr. The SQL in updateIntegratedAttr and migrateData writes this bit
         * as the literal 1, so those strings must change along with this constant.
         */
        const val ATTR_READAHEAD = 1
        private const val fieldCount: Int = 20
        /**
         * Each field has a "Chapter.x" qualified name and a bare "x" column name. Only the bare
         * names are used in SQL and ContentValues here.
         */
        const val fieldNameAnchors: String = "Chapter.anchors"
        const val fieldNameAnchorsRaw: String = "anchors"
        const val fieldNameBookId: String = "Chapter.bookId"
        const val fieldNameBookIdRaw: String = "bookId"
        const val fieldNameChapterIdx: String = "Chapter.chapterIdx"
        const val fieldNameChapterIdxRaw: String = "chapterIdx"
        const val fieldNameChapterUid: String = "Chapter.chapterUid"
        const val fieldNameChapterUidRaw: String = "chapterUid"
        const val fieldNameCht2sVersion: String = "Chapter.cht2sVersion"
        const val fieldNameCht2sVersionRaw: String = "cht2sVersion"
        const val fieldNameContentDownload: String = "Chapter.contentDownload"
        const val fieldNameContentDownloadRaw: String = "contentDownload"
        const val fieldNameFiles: String = "Chapter.files"
        const val fieldNameFilesRaw: String = "files"
        const val fieldNameHasTranslated: String = "Chapter.hasTranslated"
        const val fieldNameHasTranslatedRaw: String = "hasTranslated"
        const val fieldNameId: String = "Chapter.id"
        const val fieldNameIdRaw: String = "id"
        const val fieldNameIntergrateAttr: String = "Chapter.intergrateAttr"
        const val fieldNameIntergrateAttrRaw: String = "intergrateAttr"
        const val fieldNameLevel: String = "Chapter.level"
        const val fieldNameLevelRaw: String = "level"
        const val fieldNamePaid: String = "Chapter.paid"
        const val fieldNamePaidRaw: String = "paid"
        const val fieldNamePrice: String = "Chapter.price"
        const val fieldNamePriceRaw: String = "price"
        const val fieldNameTar: String = "Chapter.tar"
        const val fieldNameTarRaw: String = "tar"
        const val fieldNameTitle: String = "Chapter.title"
        const val fieldNameTitleRaw: String = "title"
        const val fieldNameTransWordCount: String = "Chapter.transWordCount"
        const val fieldNameTransWordCountRaw: String = "transWordCount"
        const val fieldNameTranslateTitle: String = "Chapter.translateTitle"
        const val fieldNameTranslateTitleRaw: String = "translateTitle"
        const val fieldNameTranslateVersion: String = "Chapter.translateVersion"
        const val fieldNameTranslateVersionRaw: String = "translateVersion"
        const val fieldNameUpdateTime: String = "Chapter.updateTime"
        const val fieldNameUpdateTimeRaw: String = "updateTime"
        const val fieldNameWordCount: String = "Chapter.wordCount"
        const val fieldNameWordCountRaw: String = "wordCount"
        private const val primaryKey: String = "id"
        /**
         * $optClause$ is replaced by the clause that updateIntegratedAttr builds. The single
         * placeholder is bound to the row id.
         */
        private const val sqlUpdateIntegratedAttr: String = "UPDATE Chapter set intergrateAttr = intergrateAttr \$optClause\$ where id = (?)"
        const val tableName: String = "Chapter"
        /**
         * Field numbers passed to setMask, clearMask and hasMask, from 1 to 20. Each field has its
         * own number.
         */
        private const val fieldMaskAnchors:         Int = 12
        private const val fieldMaskBookId:        Int = 4
        private const val fieldMaskChapterIdx:    Int = 3
        private const val fieldMaskChapterUid:    Int = 2
        private const val fieldMaskCht2sVersion:  Int = 20
        private const val fieldMaskContentDownload: Int = 13
        private const val fieldMaskFiles:        Int = 11
        private const val fieldMaskHasTranslated: Int = 17
        private const val fieldMaskId:               Int = 1
        private const val fieldMaskLevel:            Int = 10
        private const val fieldMaskPaid:             Int = 9
        private const val fieldMaskPrice:            Int = 8
        private const val fieldMaskReadAhead:        Int = 15
        private const val fieldMaskTar:              Int = 14
        private const val fieldMaskTitle:            Int = 6
        private const val fieldMaskTransWordCount:Int = 18
        private const val fieldMaskTranslateTitle:   Int = 16
        private const val fieldMaskTranslateVersion: Int = 19
        private const val fieldMaskUpdateTime:       Int = 5
        private const val fieldMaskWordCount:        Int = 7
        /**
         * Hash codes compared with cursor column-name hash codes in convertFrom. A column that is
         * added or renamed needs a matching constant here.
         */
        private   val fieldHashCodeId: Int = 2009617005
        private  val fieldHashCodeChapterUid: Int = 546645013
        private  val fieldHashCodeChapterIdx: Int = 546633346
        private  val fieldHashCodeBookId: Int = -768837066
        private  val fieldHashCodeUpdateTime:  Int = 234571400
        private  val fieldHashCodeTitle:   Int = 961479622
        private  val fieldHashCodeWordCount: Int = -504239469
        private  val fieldHashCodePrice:       Int  = 958042807
        private  val fieldHashCodePaid:         Int = -1493132386
        private  val fieldHashCodeLevel: Int = 953974002
        private  val fieldHashCodeFiles: Int  = 948542437
        private  val fieldHashCodeAnchors: Int = 1008587340
        private  val fieldHashCodeContentDownload: Int = 1932216335
        private  val fieldHashCodeTar: Int = -2126371693
        private  val fieldHashCodeTranslateTitle: Int = -2053522436
        private  val fieldHashCodeHasTranslated: Int = 1982284414
        private  val fieldHashCodeTransWordCount: Int = -1646332753
        private  val fieldHashCodeTranslateVersion: Int = -386212484
        private  val fieldHashCodeCht2sVersion: Int = -221469158
        private  val fieldHashCodeIntergrateAttr: Int = -1495334578
        /**
         * Insertion order set in init defines the schema. Its size decides whether convertFrom
         * caches a row and whether migrateData runs.
         */
        private  val COLUMNS=LinkedHashMap<String,String>()

        // Carries the legacy readAhead column over into the integrated attribute bits.
        private fun migrateData(db: SQLiteDatabase, originColumns: LinkedHashMap<String, String>) {
            // Skipped when the map from upgradeTable is empty or has as many entries as COLUMNS.
            // Otherwise, if the map names intergrateAttr and the table still has a readAhead
            // column, rows with readAhead = 1 get bit 1 set.
            if (!((originColumns.isEmpty()) || originColumns.size == COLUMNS.size)) {
                val existColumns = getExistColumns(db, tableName)
                for (column in originColumns.keys) {
                    when (column) {
                        fieldNameIntergrateAttrRaw -> {
                            if (existColumns.contains("readAhead")) {
                                db.execSQL("UPDATE $tableName SET intergrateAttr = intergrateAttr | 1 where 1 = readAhead")
                            }
                        }
                    }
                }
            }
        }
        /**
         * Builds a composite index on bookId then chapterIdx. Because of "if not exists", repeated
         * calls do nothing.
         */
        fun createIndex(db: SQLiteDatabase) {
            db.execSQL("create index if not exists ${tableName}_unionIndex on $tableName($fieldNameBookIdRaw, $fieldNameChapterIdxRaw)")
        }

        fun createTable(db: SQLiteDatabase) {
            Domain.createTable(db, tableName, COLUMNS)
        }

        fun delete(db: SQLiteDatabase, whereCause: String, arguments: Array<String>) {
            db.delete(tableName, whereCause, arguments)
        }

        fun dropTable(db: SQLiteDatabase) {
            Domain.dropTable(db, tableName)
        }

        /**
         * Uses the same hashId(chapterUid, bookId) as the instance method, so callers can compute
         * a row id without building a Chapter.
         */
        fun generateId(chapterUid: Int, bookId: String): Int {
            return hashId(chapterUid, bookId)
        }
        /**
         * Lists all twenty COLUMNS entries, so a cursor built from it has COLUMNS.size columns and
         * convertFrom caches the result.
         */
        val allQueryFields: String
        @JvmStatic
        get() = generatePrefixedFields(tableName, arrayOf(fieldNameIntergrateAttrRaw, fieldNameIdRaw, fieldNameChapterUidRaw, fieldNameChapterIdxRaw, fieldNameBookIdRaw, fieldNameUpdateTimeRaw, fieldNameTitleRaw, fieldNameWordCountRaw, fieldNamePriceRaw, fieldNamePaidRaw, fieldNameLevelRaw, fieldNameFilesRaw, fieldNameAnchorsRaw, fieldNameContentDownloadRaw, fieldNameTarRaw, fieldNameTranslateTitleRaw, fieldNameHasTranslatedRaw, fieldNameTransWordCountRaw, fieldNameTranslateVersionRaw, fieldNameCht2sVersionRaw))

        /**
         * Adds id when the caller omits it. For example, getQueryFields("title") selects title and
         * id. That is two columns, fewer than COLUMNS, so convertFrom does not cache such rows.
         */
        fun getQueryFields(vararg fields: String): String {
            return if (fields.contains(fieldNameIdRaw))
                generatePrefixedFields(tableName, fields)
            else
                generatePrefixedFields(tableName, arrayOf(*fields, fieldNameIdRaw))
        }

        /**
         * Migration runs after the upgrade because its UPDATE writes intergrateAttr, a column that
         * must already exist.
         */
        fun upgradeTable(db: SQLiteDatabase): LinkedHashMap<String, String> {
            val map = Domain.upgradeTable(db, tableName, COLUMNS)
            migrateData(db, map)
            return map
        }

        /**
         * Fills COLUMNS when the companion is initialized. intergrateAttr defaults to 0, so rows
         * inserted without it start with readAhead false.
         */
        init {
            COLUMNS.put(fieldNameIdRaw, "integer primary key")
            COLUMNS.put(fieldNameChapterUidRaw, "integer")
            COLUMNS.put(fieldNameChapterIdxRaw, "integer")
            COLUMNS.put(fieldNameBookIdRaw, "varchar")
            COLUMNS.put(fieldNameUpdateTimeRaw, "integer")
            COLUMNS.put(fieldNameTitleRaw, "varchar")
            COLUMNS.put(fieldNameWordCountRaw, "integer")
            COLUMNS.put(fieldNamePriceRaw, "double")
            COLUMNS.put(fieldNamePaidRaw, "integer")
            COLUMNS.put(fieldNameLevelRaw, "integer")
            COLUMNS.put(fieldNameFilesRaw, "varchar")
            COLUMNS.put(fieldNameAnchorsRaw, "json")
            COLUMNS.put(fieldNameContentDownloadRaw, "integer")
            COLUMNS.put(fieldNameTarRaw, "varchar")
            COLUMNS.put(fieldNameTranslateTitleRaw, "varchar")
            COLUMNS.put(fieldNameHasTranslatedRaw, "integer")
            COLUMNS.put(fieldNameTransWordCountRaw, "integer")
            COLUMNS.put(fieldNameTranslateVersionRaw, "integer")
            COLUMNS.put(fieldNameCht2sVersionRaw, "integer")
            COLUMNS.put(fieldNameIntergrateAttrRaw, "integer default 0")
        }
    }
}
