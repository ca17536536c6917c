/*
 * Maps one row of the BookInventoryContent SQLite table to a domain object and back. Every
 * property setter marks a per-field mask, and the masks decide which fields convertTo writes,
 * which fields cloneFrom copies and which fields clone deep-copies. The primary key id is derived
 * by hashing booklistId, so booklistId must be set before saving. The two boolean flags share one
 * integer, intergrateAttr, and are written by updateIntegratedAttr as in-place bit operations in
 * SQL. The like, collect and share user lists are kept in separate relation tables, which onUpdate
 * and onReplace fill and onDelete clears.
 */
package com.tencent.calvaza.model.domain

import android.content.ContentValues
import android.database.Cursor
import com.alibaba.fastjson.JSON
import com.tencent.moai.database.sqlite.AbstractCursor
import com.tencent.moai.database.sqlite.SQLiteDatabase
import com.tencent.calvaza.model.customize.BookInventorySection
import java.util.Date
import moai.storage.Cache
import moai.storage.Domain

/**
 * Persistent entity whose columns, indexes and SQL live in the companion object; it extends
 * OfflineDomain, so the table also carries errorCount and offline columns.
 */
open class BookInventoryContent : OfflineDomain() {
    /**
     * Becomes true only when convertFrom reads the intergrateAttr column or cloneFrom copies the
     * packed value from a source.
     */
    private var setIntergrateAttrMask = false
    /**
     * Packed flags: bit ATTR_ISCOLLECTED (1) backs isCollected and bit ATTR_ISLIKE (2) backs
     * isLike, so a value of 3 means both are true.
     */
    private var intergrateAttr = 0
    /**
     * Computed lazily: while fieldMaskId is unmarked, reading id hashes booklistId and caches the
     * result, so a read before booklistId is set throws.
     */
    var id = 0
        get() {
            if (!hasMask(fieldMaskId)) {
                validPrimaryKeyOrThrow()
                // The id becomes Domain.hashId(booklistId), so two objects with the same
                // booklistId get the same id.
                field = generateId()
                setMask(fieldMaskId)
            }
            return field
        }
        set(id) {
            field = id
            setMask(fieldMaskId)
        }

    var booklistId: String? = null
        set(booklistId) {
            field = booklistId
            setMask(fieldMaskBooklistId)
            // Clearing the id mask makes the next read of id recompute it from the new booklistId,
            // which keeps id tied to the current booklistId.
            clearMask(fieldMaskId)
        }

    var type = 0
        set(type) {
            field = type
            setMask(fieldMaskType)
        }

    var synckey = 0L
        set(synckey) {
            field = synckey
            setMask(fieldMaskSynckey)
        }

    var author: User? = null
        set(author) {
            field = author
            setMask(fieldMaskAuthor)
        }

    var updateTime: Date? = null
        set(updateTime) {
            field = updateTime
            setMask(fieldMaskUpdateTime)
        }

    var name: String? = null
        set(name) {
            field = name
            setMask(fieldMaskName)
        }

    var description: String? = null
        set(description) {
            field = description
            setMask(fieldMaskDescription)
        }

    var likedCount = 0
        set(likedCount) {
            field = likedCount
            setMask(fieldMaskLikedCount)
        }

    var isCollected: Boolean
        get() = intergrateAttr and ATTR_ISCOLLECTED > 0
        set(isCollected) {
            // Changes only bit 1. For example, intergrateAttr 3 with isCollected = false gives 3
            // and ~1 = 2, which leaves isLike set.
            intergrateAttr = if (isCollected) {
                intergrateAttr or ATTR_ISCOLLECTED
            } else {
                intergrateAttr and ATTR_ISCOLLECTED.inv()
            }
            setMask(fieldMaskIsCollected)
        }

    var books: String? = null
        set(books) {
            field = books
            setMask(fieldMaskBooks)
        }

    var comments: List<BookInventoryComment>? = null
        set(comments) {
            field = comments
            setMask(fieldMaskComments)
        }

    var likes: List<User>? = null
        set(likes) {
            field = likes
            setMask(fieldMaskLikes)
        }

    var isLike: Boolean
        get() = intergrateAttr and ATTR_ISLIKE > 0
        set(isLike) {
            // Changes only bit 2. For example, intergrateAttr 1 with isLike = true gives 1 or 2 =
            // 3.
            intergrateAttr = if (isLike) {
                intergrateAttr or ATTR_ISLIKE
            } else {
                intergrateAttr and ATTR_ISLIKE.inv()
            }
            setMask(fieldMaskIsLike)
        }

    var collectTime: Date? = null
        set(collectTime) {
            field = collectTime
            setMask(fieldMaskCollectTime)
        }

    var collectCount = 0
        set(collectCount) {
            field = collectCount
            setMask(fieldMaskCollectCount)
        }

    var shareCount = 0
        set(shareCount) {
            field = shareCount
            setMask(fieldMaskShareCount)
        }

    var collects: List<User>? = null
        set(collects) {
            field = collects
            setMask(fieldMaskCollects)
        }

    var shares: List<User>? = null
        set(shares) {
            field = shares
            setMask(fieldMaskShares)
        }

    var bookItems: String? = null
        set(bookItems) {
            field = bookItems
            setMask(fieldMaskBookItems)
        }

    var einkTitle: String? = null
        set(einkTitle) {
            field = einkTitle
            setMask(fieldMaskEinkTitle)
        }

    var sections: List<BookInventorySection>? = null
        set(sections) {
            field = sections
            setMask(fieldMaskSections)
        }

    /**
     * Lets cloneFrom on another instance decide whether this object's packed flags are worth
     * copying.
     */
    fun isSetIntergrateAttrMask(): Boolean {
        return setIntergrateAttrMask
    }

    private fun generateId(): Int {
        // The !! throws when booklistId is null; callers reach this only after
        // validPrimaryKeyOrThrow, which checks the mask, not the value.
        return Domain.hashId(booklistId!!)
    }

    @Throws(RuntimeException::class)
    protected override fun generatePrimaryKeyOrThrow() {
        validPrimaryKeyOrThrow()
        val generatedId = generateId()
        // Reading id through its getter may itself compute and mark the id when it was unset, and
        // in that case the check below always passes.
        val oldId = id
        // Mismatch example: after booklistId is set and then id = 5 is assigned, the mask is set
        // and 5 differs from the hash, so the save aborts.
        if (hasMask(fieldMaskId) && generatedId != oldId) {
            throw RuntimeException(String.format("id=%d is not match to generateId(booklistId)=%d", oldId, generatedId))
        }
        id = generatedId
    }

    override fun getPrimaryKeyValue(): Int {
        return id
    }

    override fun getPrimaryKeyName(): String {
        return primaryKey
    }

    protected override fun getTableName(): String {
        return BookInventoryContent.tableName
    }

    protected override fun getIntegratedAttrCount(): Int {
        // Matches the two packed flags, ATTR_ISCOLLECTED and ATTR_ISLIKE.
        return 2
    }

    /**
     * Runs on update and replace: for each non-null list it first fixes this object's key and each
     * user's key, then records one relation row per user.
     */
    private fun updateRelation(db: SQLiteDatabase) {
        // A null list is skipped entirely, while an empty list still generates this object's key
        // but adds no rows.
        if (likes != null) {
            generatePrimaryKeyOrThrow()
            for (item in likes!!) {
                item.generatePrimaryKeyOrThrow()
                BookInventoryContentUser.addRelation(db, this, item)
            }
        }
        if (collects != null) {
            generatePrimaryKeyOrThrow()
            for (item in collects!!) {
                item.generatePrimaryKeyOrThrow()
                BookInventoryContentCollector.addRelation(db, this, item)
            }
        }
        if (shares != null) {
            generatePrimaryKeyOrThrow()
            for (item in shares!!) {
                item.generatePrimaryKeyOrThrow()
                BookInventoryContentSharer.addRelation(db, this, item)
            }
        }
    }

    @Throws(RuntimeException::class)
    private fun validPrimaryKeyOrThrow() {
        if (!hasMask(fieldMaskBooklistId)) {
            throw RuntimeException("booklistId is/are required to generate primaryKey before saving")
        }
    }

    /**
     * Clears all three relation tables for this object so no link rows remain after the row is
     * deleted.
     */
    protected override fun onDelete(db: SQLiteDatabase) {
        BookInventoryContentUser.deleteRelation(db, this)
        BookInventoryContentCollector.deleteRelation(db, this)
        BookInventoryContentSharer.deleteRelation(db, this)
    }

    protected override fun onReplace(db: SQLiteDatabase) {
        updateRelation(db)
    }

    protected override fun onUpdate(db: SQLiteDatabase) {
        updateRelation(db)
    }

    /**
     * Fills this object from a cursor row. It first tries the per-database cache, then matches
     * each column by the hash code of its name against the fieldHashCode constants, and caches the
     * result only for a full-width row.
     */
    override fun convertFrom(c: Cursor) {
        val names = c.columnNames
        // A non-AbstractCursor cursor or one without column names leaves the object untouched,
        // because the cache and getDate both need AbstractCursor.
        if (names != null && c is AbstractCursor) {
            // stays 1 only if every nested domain was fully loaded, so the row may be cached
            var flag = 1
            val cache = Cache.from((c as AbstractCursor).database).getCache(BookInventoryContent::class.java)
            // On a cache hit the cached instance is copied into this object, and the column loop
            // is skipped.
            if (cache.clone(c, this, null)) {
                return
            }
            for (i in names.indices) {
                // The case labels equal the fieldHashCode constants in the companion, such as
                // fieldHashCodeId for the id column; a column whose name matches none of them is
                // ignored.
                when (names[i].hashCode()) {
                    -1204030636 -> {
                        id = c.getInt(i)
                        setMask(fieldMaskId)
                    }
                    2132955067 -> {
                        // Assigning booklistId clears the id mask, so when booklistId comes after
                        // id in the cursor, setMask(fieldMaskId) is not restored here, and id is
                        // recomputed from the hash on its next read.
                        booklistId = c.getString(i)
                        setMask(fieldMaskBooklistId)
                    }
                    -1726887117 -> {
                        val tmpType = c.getInt(i)
                        if (type != tmpType) {
                            type = tmpType
                            setMask(fieldMaskType)
                        }
                    }
                    -1465135285 -> {
                        val tmpSynckey = c.getLong(i)
                        if (synckey != tmpSynckey) {
                            synckey = tmpSynckey
                            setMask(fieldMaskSynckey)
                        }
                    }
                    2066301764 -> {
                        // The author's columns are read from the same cursor under the
                        // User.QueryAlias.Author alias rather than from this column alone.
                        var tmpAuthor: User? = User()
                        (tmpAuthor as User).convertFrom(c, User.QueryAlias.Author)
                        try {
                            // Called for its side effect of failing when the user has no usable
                            // key; any exception leaves author unchanged and is swallowed.
                            tmpAuthor.getPrimaryKeyValue()
                            // An author with no loaded fields clears flag, which keeps this
                            // partially loaded object out of the cache, and it is stored as null.
                            flag = (flag and if (tmpAuthor.cardinality() != 0) 1 else 0)
                            if (tmpAuthor.cardinality() == 0) {
                                tmpAuthor = null
                            }
                            author = tmpAuthor
                        } catch (ignore: Exception) {
                        }

                        // A null author is left unmarked, so convertTo will not write the author
                        // column for it.
                        if (null != author) {
                            setMask(fieldMaskAuthor)
                        }
                    }
                    -1165029265 -> {
                        // Dates go through AbstractCursor.getDate, which mirrors convertTo storing
                        // them as epoch milliseconds.
                        val tmpUpdateTime = (c as AbstractCursor).getDate(i)
                        if (updateTime != tmpUpdateTime) {
                            updateTime = tmpUpdateTime
                            setMask(fieldMaskUpdateTime)
                        }
                    }
                    -1727089020 -> {
                        val tmpName = c.getString(i)
                        if (name != tmpName) {
                            name = tmpName
                            setMask(fieldMaskName)
                        }
                    }
                    1398181347 -> {
                        val tmpDescription = c.getString(i)
                        if (description != tmpDescription) {
                            description = tmpDescription
                            setMask(fieldMaskDescription)
                        }
                    }
                    -1547960677 -> {
                        val tmpLikedCount = c.getInt(i)
                        if (likedCount != tmpLikedCount) {
                            likedCount = tmpLikedCount
                            setMask(fieldMaskLikedCount)
                        }
                    }
                    -2010815023 -> {
                        val tmpBooks = c.getString(i)
                        if (books != tmpBooks) {
                            books = tmpBooks
                            setMask(fieldMaskBooks)
                        }
                    }
                    681020670 -> {
                        val tmpCollectTime = (c as AbstractCursor).getDate(i)
                        if (collectTime != tmpCollectTime) {
                            collectTime = tmpCollectTime
                            setMask(fieldMaskCollectTime)
                        }
                    }
                    -378708738 -> {
                        val tmpCollectCount = c.getInt(i)
                        if (collectCount != tmpCollectCount) {
                            collectCount = tmpCollectCount
                            setMask(fieldMaskCollectCount)
                        }
                    }
                    1611907497 -> {
                        val tmpShareCount = c.getInt(i)
                        if (shareCount != tmpShareCount) {
                            shareCount = tmpShareCount
                            setMask(fieldMaskShareCount)
                        }
                    }
                    -2041414146 -> {
                        val tmpBookItems = c.getString(i)
                        if (bookItems != tmpBookItems) {
                            bookItems = tmpBookItems
                            setMask(fieldMaskBookItems)
                        }
                    }
                    -1618428642 -> {
                        val tmpEinkTitle = c.getString(i)
                        if (einkTitle != tmpEinkTitle) {
                            einkTitle = tmpEinkTitle
                            setMask(fieldMaskEinkTitle)
                        }
                    }
                    955970983 -> {
                        // The column holds a JSON array string, written by convertTo through
                        // toJSONString, and is parsed back into a list of BookInventorySection.
                        val tmpSections = JSON.parseArray(c.getString(i), BookInventorySection::class.java)
                        if (sections != tmpSections) {
                            sections = tmpSections
                            setMask(fieldMaskSections)
                        }
                    }
                    -283279435 -> {
                        // The packed flags are loaded raw without marking fieldMaskIsCollected or
                        // fieldMaskIsLike, so a later updateIntegratedAttr will not rewrite them.
                        setIntergrateAttrMask = true
                        intergrateAttr = c.getInt(i)
                    }
                }
            }
            // Caches only when the cursor has exactly as many columns as COLUMNS (19) and the
            // author, if present, was fully loaded.
            if (COLUMNS.size == names.size && flag != 0) {
                cache.put(primaryKeyValue, this)
            }
        }

    }

    /**
     * Adds the packed flags to the given values; convertTo never writes intergrateAttr itself.
     */
    protected override fun addAttrContentValues(contentValues: ContentValues) : ContentValues {
        contentValues.put("intergrateAttr", intergrateAttr)
        return contentValues
    }

    /**
     * Debug dump of every property plus the raw packed value; toString prints only booklistId.
     */
    fun completeString(): String {
        val str = StringBuilder()
        str.append("Id=").append(id)
                .append(" BooklistId=").append(booklistId)
                .append(" Type=").append(type)
                .append(" Synckey=").append(synckey)
                .append(" Author=").append(author)
                .append(" UpdateTime=").append(updateTime)
                .append(" Name=").append(name)
                .append(" Description=").append(description)
                .append(" LikedCount=").append(likedCount)
                .append(" IsCollected=").append(isCollected)
                .append(" Books=").append(books)
                .append(" Comments=").append(comments)
                .append(" Likes=").append(likes)
                .append(" IsLike=").append(isLike)
                .append(" CollectTime=").append(collectTime)
                .append(" CollectCount=").append(collectCount)
                .append(" ShareCount=").append(shareCount)
                .append(" Collects=").append(collects)
                .append(" Shares=").append(shares)
                .append(" BookItems=").append(bookItems)
                .append(" EinkTitle=").append(einkTitle)
                .append(" Sections=").append(sections)
                .append(" attr=").append(intergrateAttr)
        return str.toString()
    }

    override fun toString(): String {
        return "booklistId=" + booklistId
    }

    @Throws(CloneNotSupportedException::class)
    override fun clone(): BookInventoryContent {
        val clone = super.clone() as BookInventoryContent
        if (hasMask(fieldMaskAuthor)) {
            clone.author = if (author != null) author!!.clone() else null
        }
        if (hasMask(fieldMaskComments)) {

            if(comments != null){
                val tmp = comments ?: listOf()
                val list = mutableListOf<BookInventoryComment>()

                for(item in tmp){
                    list.add(item.clone())
                }
                clone.comments = list
            }
        }
        if (hasMask(fieldMaskLikes)) {

            if(likes != null){
                val tmp = likes ?: listOf()
                val list = mutableListOf<User>()

                for(item in tmp){
                    list.add(item.clone())
                }
                clone.likes = list
            }
        }
        if (hasMask(fieldMaskCollects)) {

            if(collects != null){
                val tmp = collects ?: listOf()
                val list = mutableListOf<User>()

                for(item in tmp){
                    list.add(item.clone())
                }
                clone.collects = list
            }
        }
        if (hasMask(fieldMaskShares)) {

            if(shares != null){
                val tmp = shares ?: listOf()
                val list = mutableListOf<User>()

                for(item in tmp){
                    list.add(item.clone())
                }
                clone.shares = list
            }
        }
        return clone
    }

    /**
     * Merges only the fields the source has marked, through the setters, so each copied field also
     * becomes marked here.
     */
    override fun <T : Domain> cloneFrom(source: T) {
        // A source of any other type is rejected at once and nothing is copied.
        if (source !is BookInventoryContent) {
            throw java.lang.RuntimeException("cloneFrom different type " + source.javaClass)
        }
        val s = source as BookInventoryContent
        if (s.hasMask(fieldMaskId)) {
            id = s.id
        }
        if (s.hasMask(fieldMaskBooklistId)) {
            // Because this setter clears the id mask, copying a source with both id and booklistId
            // leaves id unmarked, and the next read recomputes it from the hash.
            booklistId = s.booklistId
        }
        if (s.hasMask(fieldMaskType)) {
            type = s.type
        }
        if (s.hasMask(fieldMaskSynckey)) {
            synckey = s.synckey
        }
        if (s.hasMask(fieldMaskAuthor)) {
            // Nested objects and lists are shared by reference here, unlike clone, which copies
            // them.
            author = s.author
        }
        if (s.hasMask(fieldMaskUpdateTime)) {
            updateTime = s.updateTime
        }
        if (s.hasMask(fieldMaskName)) {
            name = s.name
        }
        if (s.hasMask(fieldMaskDescription)) {
            description = s.description
        }
        if (s.hasMask(fieldMaskLikedCount)) {
            likedCount = s.likedCount
        }
        if (s.hasMask(fieldMaskBooks)) {
            books = s.books
        }
        if (s.hasMask(fieldMaskComments)) {
            comments = s.comments
        }
        if (s.hasMask(fieldMaskLikes)) {
            likes = s.likes
        }
        if (s.hasMask(fieldMaskCollectTime)) {
            collectTime = s.collectTime
        }
        if (s.hasMask(fieldMaskCollectCount)) {
            collectCount = s.collectCount
        }
        if (s.hasMask(fieldMaskShareCount)) {
            shareCount = s.shareCount
        }
        if (s.hasMask(fieldMaskCollects)) {
            collects = s.collects
        }
        if (s.hasMask(fieldMaskShares)) {
            shares = s.shares
        }
        if (s.hasMask(fieldMaskBookItems)) {
            bookItems = s.bookItems
        }
        if (s.hasMask(fieldMaskEinkTitle)) {
            einkTitle = s.einkTitle
        }
        if (s.hasMask(fieldMaskSections)) {
            sections = s.sections
        }
        // The whole packed value is copied when the source loaded it or changed either flag. Only
        // setIntergrateAttrMask is marked, not the per-flag masks.
        if (s.isSetIntergrateAttrMask() || s.hasMask(fieldMaskIsCollected) || s.hasMask(fieldMaskIsLike)) {
            setIntergrateAttrMask = true
            intergrateAttr = s.intergrateAttr
        }
    }

    /**
     * Builds column values only for marked fields, so an update touches just what was set or
     * loaded; intergrateAttr is left to updateIntegratedAttr and addAttrContentValues.
     */
    override fun convertTo(): ContentValues {
        val values = ContentValues()
        if (hasMask(fieldMaskId)) {
            values.put("id", id)
        }
        if (hasMask(fieldMaskBooklistId)) {
            values.put("booklistId", booklistId)
        }
        if (hasMask(fieldMaskType)) {
            values.put("type", type)
        }
        if (hasMask(fieldMaskSynckey)) {
            values.put("synckey", synckey)
        }
        // The author row is queued for saving along with this one, and only its key is stored in
        // the author column.
        if (hasMask(fieldMaskAuthor) && author != null) {
            addFlatDomainForUpdate(author!!)
            author!!.generatePrimaryKeyOrThrow()
            values.put("author", author!!.primaryKeyValue)
        }
        if (hasMask(fieldMaskUpdateTime)) {
            // A null date is stored as 0 rather than as SQL null; a Date is stored as its epoch
            // milliseconds.
            values.put("updateTime", if (updateTime != null) updateTime!!.time else 0L)
        }
        if (hasMask(fieldMaskName)) {
            values.put("name", name)
        }
        if (hasMask(fieldMaskDescription)) {
            values.put("description", description)
        }
        if (hasMask(fieldMaskLikedCount)) {
            values.put("likedCount", likedCount)
        }
        if (hasMask(fieldMaskBooks)) {
            values.put("books", books)
        }
        // The list properties have no column here; they are only queued for saving as flat
        // domains, and their links go through updateRelation.
        if (hasMask(fieldMaskComments) && comments != null) {
            addFlatDomainForUpdate(comments!!)
        }
        if (hasMask(fieldMaskLikes) && likes != null) {
            addFlatDomainForUpdate(likes!!)
        }
        if (hasMask(fieldMaskCollectTime)) {
            values.put("collectTime", if (collectTime != null) collectTime!!.time else 0L)
        }
        if (hasMask(fieldMaskCollectCount)) {
            values.put("collectCount", collectCount)
        }
        if (hasMask(fieldMaskShareCount)) {
            values.put("shareCount", shareCount)
        }
        if (hasMask(fieldMaskCollects) && collects != null) {
            addFlatDomainForUpdate(collects!!)
        }
        if (hasMask(fieldMaskShares) && shares != null) {
            addFlatDomainForUpdate(shares!!)
        }
        if (hasMask(fieldMaskBookItems)) {
            values.put("bookItems", bookItems)
        }
        if (hasMask(fieldMaskEinkTitle)) {
            values.put("einkTitle", einkTitle)
        }
        if (hasMask(fieldMaskSections)) {
            // Serialized to a JSON string, which convertFrom parses back with JSON.parseArray.
            values.put("sections", toJSONString(sections))
        }
        return values
    }

    /**
     * Rewrites the packed flags in place in SQL for the marked flags only, and returns how many
     * were marked.
     */
    protected override fun updateIntegratedAttr(db: SQLiteDatabase): Int {
        var count = 0
        val attrs = StringBuilder()

        if(hasMask(fieldMaskIsCollected)){
            count++

            if (intergrateAttr and ATTR_ISCOLLECTED > 0) {
                attrs.append(" | ").append(ATTR_ISCOLLECTED)
            } else {
                attrs.append(" &~ ").append(ATTR_ISCOLLECTED)
            }
        }

        if(hasMask(fieldMaskIsLike)){
            count++

            if (intergrateAttr and ATTR_ISLIKE > 0) {
                attrs.append(" | ").append(ATTR_ISLIKE)
            } else {
                attrs.append(" &~ ").append(ATTR_ISLIKE)
            }
        }

        // Example: isCollected marked true and isLike marked false give the clause " | 1 &~ 2",
        // which produces "set intergrateAttr = intergrateAttr  | 1 &~ 2 where id = (?)".
        val updateIntegrateAttrSql = sqlUpdateIntegratedAttr.replace("\$optClause\$", attrs.toString(), false)
        // With neither flag marked the clause is empty and the statement sets intergrateAttr to
        // itself, which leaves the row as it was, and the method returns 0.
        db.execSQL(updateIntegrateAttrSql, arrayOf<Any>(primaryKeyValue.toString()))

        return count
    }

    /**
     * Identity rests on booklistId alone, and an object whose booklistId is null is not equal to
     * any object, itself included.
     */
    override fun equals(other: Any?): Boolean {
        return other != null
                && other is BookInventoryContent
                && booklistId != null && booklistId == other.booklistId
    }

    companion object {
        const val tableName = "BookInventoryContent"

        private const val primaryKey = "id"
        /**
         * The mask numbers below are the arguments to setMask, hasMask and clearMask; each
         * property has its own number and the numbers are not consecutive.
         */
        private const val fieldCount = 22
        /**
         * Each property has a table-qualified name for joined queries and a Raw name used as the
         * bare column key.
         */
        const val fieldNameId = tableName + ".id"
        const val fieldNameIdRaw = "id"
        const val fieldNameBooklistId = tableName + ".booklistId"
        const val fieldNameBooklistIdRaw = "booklistId"
        const val fieldNameType = tableName + ".type"
        const val fieldNameTypeRaw = "type"
        const val fieldNameSynckey = tableName + ".synckey"
        const val fieldNameSynckeyRaw = "synckey"
        const val fieldNameAuthor = tableName + ".author"
        const val fieldNameAuthorRaw = "author"
        const val fieldNameUpdateTime = tableName + ".updateTime"
        const val fieldNameUpdateTimeRaw = "updateTime"
        const val fieldNameName = tableName + ".name"
        const val fieldNameNameRaw = "name"
        const val fieldNameDescription = tableName + ".description"
        const val fieldNameDescriptionRaw = "description"
        const val fieldNameLikedCount = tableName + ".likedCount"
        const val fieldNameLikedCountRaw = "likedCount"
        const val fieldNameBooks = tableName + ".books"
        const val fieldNameBooksRaw = "books"
        const val fieldNameCollectTime = tableName + ".collectTime"
        const val fieldNameCollectTimeRaw = "collectTime"
        const val fieldNameCollectCount = tableName + ".collectCount"
        const val fieldNameCollectCountRaw = "collectCount"
        const val fieldNameShareCount = tableName + ".shareCount"
        const val fieldNameShareCountRaw = "shareCount"
        const val fieldNameBookItems = tableName + ".bookItems"
        const val fieldNameBookItemsRaw = "bookItems"
        const val fieldNameEinkTitle = tableName + ".einkTitle"
        const val fieldNameEinkTitleRaw = "einkTitle"
        const val fieldNameSections = tableName + ".sections"
        const val fieldNameSectionsRaw = "sections"
        const val fieldNameErrorCount = tableName + ".errorCount"
        const val fieldNameErrorCountRaw = "errorCount"
        const val fieldNameOffline = tableName + ".offline"
        const val fieldNameOfflineRaw = "offline"
        const val fieldNameIntergrateAttr = tableName + ".intergrateAttr"
        const val fieldNameIntergrateAttrRaw = "intergrateAttr"
        private const val fieldMaskId = 1
        private const val fieldMaskBooklistId = 2
        private const val fieldMaskType = 3
        private const val fieldMaskSynckey = 4
        private const val fieldMaskAuthor = 5
        private const val fieldMaskUpdateTime = 6
        private const val fieldMaskName = 7
        private const val fieldMaskDescription = 8
        private const val fieldMaskLikedCount = 9
        private const val fieldMaskIsCollected = 10
        private const val fieldMaskBooks = 11
        private const val fieldMaskComments = 12
        private const val fieldMaskLikes = 13
        private const val fieldMaskIsLike = 14
        private const val fieldMaskCollectTime = 15
        private const val fieldMaskCollectCount = 16
        private const val fieldMaskShareCount = 17
        private const val fieldMaskCollects = 18
        private const val fieldMaskShares = 19
        private const val fieldMaskBookItems = 20
        private const val fieldMaskEinkTitle = 21
        private const val fieldMaskSections = 27

        /**
         * These are the values convertFrom's when branches compare column-name hash codes against.
         */
        private const val fieldHashCodeId = -1204030636
        private const val fieldHashCodeBooklistId = 2132955067
        private const val fieldHashCodeType = -1726887117
        private const val fieldHashCodeSynckey = -1465135285
        private const val fieldHashCodeAuthor = 2066301764
        private const val fieldHashCodeUpdateTime = -1165029265
        private const val fieldHashCodeName = -1727089020
        private const val fieldHashCodeDescription = 1398181347
        private const val fieldHashCodeLikedCount = -1547960677
        private const val fieldHashCodeBooks = -2010815023
        private const val fieldHashCodeCollectTime = 681020670
        private const val fieldHashCodeCollectCount = -378708738
        private const val fieldHashCodeShareCount = 1611907497
        private const val fieldHashCodeBookItems = -2041414146
        private const val fieldHashCodeEinkTitle = -1618428642
        private const val fieldHashCodeSections = 955970983
        private const val fieldHashCodeIntergrateAttr = -283279435

        /**
         * Column definitions in insertion order for createTable and upgradeTable. The 19 entries
         * include errorCount and offline, which this class does not read, and its size is the
         * full-row test in convertFrom.
         */
        private val COLUMNS = linkedMapOf(
                fieldNameIdRaw to "integer primary key",
                fieldNameBooklistIdRaw to "varchar",
                fieldNameTypeRaw to "integer default " + 0,
                fieldNameSynckeyRaw to "integer default " + 0,
                fieldNameAuthorRaw to "integer",
                fieldNameUpdateTimeRaw to "integer",
                fieldNameNameRaw to "varchar",
                fieldNameDescriptionRaw to "varchar",
                fieldNameLikedCountRaw to "integer",
                fieldNameBooksRaw to "varchar",
                fieldNameCollectTimeRaw to "integer",
                fieldNameCollectCountRaw to "integer",
                fieldNameShareCountRaw to "integer",
                fieldNameBookItemsRaw to "varchar",
                fieldNameEinkTitleRaw to "varchar",
                fieldNameSectionsRaw to "json",
                fieldNameErrorCountRaw to "integer default " + 0,
                fieldNameOfflineRaw to "integer",
                fieldNameIntergrateAttrRaw to "integer default 0")


        /**
         * Bit values inside intergrateAttr, and also the literal numbers spliced into the SQL
         * built by updateIntegratedAttr.
         */
        const val ATTR_ISCOLLECTED = 1
        const val ATTR_ISLIKE = 2
        /**
         * The $optClause$ placeholder is replaced by the bit operations built in
         * updateIntegratedAttr, and the single argument binds the primary key.
         */
        private const val sqlUpdateIntegratedAttr = "UPDATE " +
                BookInventoryContent.tableName +
                " set " +
                BookInventoryContent.fieldNameIntergrateAttrRaw +
                " = " + BookInventoryContent.fieldNameIntergrateAttrRaw + " \$optClause\$" +
                " where id = (?)"

        @JvmStatic
        fun getAllQueryFields(): String {
            return Domain.generatePrefixedFields(tableName,
                    fieldNameIntergrateAttrRaw, fieldNameIdRaw, fieldNameBooklistIdRaw, fieldNameTypeRaw, fieldNameSynckeyRaw,
                    fieldNameAuthorRaw, fieldNameUpdateTimeRaw, fieldNameNameRaw, fieldNameDescriptionRaw, fieldNameLikedCountRaw,
                    fieldNameBooksRaw, fieldNameCollectTimeRaw, fieldNameCollectCountRaw, fieldNameShareCountRaw,
                    fieldNameBookItemsRaw, fieldNameEinkTitleRaw, fieldNameSectionsRaw)
        }

        /** Property form of getAllQueryFields() for Kotlin readers. */
        @get:JvmName("allQueryFieldsValue")
        val allQueryFields: String
            get() = getAllQueryFields()

        /**
         * Ensures the primary key is always selected: getQueryFields("name") prefixes "name" and
         * "id", while getQueryFields("id", "name") is passed through unchanged.
         */
        fun getQueryFields(vararg fields: String): String {
            return if (fields.contains(primaryKey)) {
                Domain.generatePrefixedFields(tableName, *fields)
            } else {
                // Copies the requested names and appends "id" in the extra last slot of the array.
                val adjustedColumns = arrayOfNulls<String>(fields.size + 1)
                System.arraycopy(fields, 0, adjustedColumns, 0, fields.size)
                adjustedColumns[fields.size] = primaryKey
                Domain.generatePrefixedFields(tableName, *adjustedColumns)
            }
        }

        /**
         * Adds the columns from COLUMNS that the existing table does not have, passes them to
         * migrateData and returns them to the caller.
         */
        fun upgradeTable(db: SQLiteDatabase): LinkedHashMap<String, String> {
            val addedFields = Domain.upgradeTable(db, tableName, COLUMNS)
            migrateData(db, addedFields)
            return addedFields
        }

        private fun migrateData(db: SQLiteDatabase, addedFields: LinkedHashMap<String, String>) {}

        fun createTable(db: SQLiteDatabase) {
            Domain.createTable(db, tableName, COLUMNS)
        }

        fun dropTable(db: SQLiteDatabase) {
            Domain.dropTable(db, tableName)
        }

        /**
         * Each index uses "if not exists", so calling this again is harmless. The two composite
         * indexes serve lookups by type ordered by updateTime or collectTime.
         */
        fun createIndex(db: SQLiteDatabase) {
            db.execSQL("create index if not exists " + tableName + "_" + "booklistIdIndex" + " on " + tableName + "(" + fieldNameBooklistIdRaw + ")")
            db.execSQL("create index if not exists " + tableName + "_" + "typeIndex" + " on " + tableName + "(" + fieldNameTypeRaw + ")")
            db.execSQL("create index if not exists " + tableName + "_" + "unionIndex0" + " on " + tableName + "(" + fieldNameTypeRaw + ", " + fieldNameUpdateTimeRaw + ")")
            db.execSQL("create index if not exists " + tableName + "_" + "unionIndex1" + " on " + tableName + "(" + fieldNameTypeRaw + ", " + fieldNameCollectTimeRaw + ")")
        }

        fun generateLocalId(): String {
            return OfflineDomain.generateLocalId(tableName)
        }

        /**
         * Same hash as the instance generateId, so callers can compute a row's id from a
         * booklistId without building an object.
         */
        fun generateId(booklistId: String): Int {
            return Domain.hashId(booklistId)
        }

        /**
         * Deletes rows directly with the given where clause; it does not call onDelete, so
         * relation rows are not removed.
         */
        fun delete(db: SQLiteDatabase, whereCause: String, arguments: Array<String>) {
            db.delete(tableName, whereCause, arguments)
        }
    }
}
