/*
 * Models a book list in which each tracked property records in a shared BitSet that it has been
 * assigned. cloneFrom copies only the fields the source has marked, and convertToDao writes only
 * marked fields into a BookInventoryContent. convertFrom fills the object from such a record, but
 * it requires an object with no marks. The id is derived from booklistId when it is read, unless
 * it was set directly. The two boolean flags share one packed integer.
 */
package com.tencent.calvaza.model.customizeDomain

import com.alibaba.fastjson.JSON
import com.tencent.calvaza.model.DomainModule
import com.tencent.calvaza.model.domain.Book
import com.tencent.calvaza.model.domain.BookInventoryComment
import com.tencent.calvaza.model.domain.BookInventoryContent
import com.tencent.calvaza.model.domain.User
import com.tencent.calvaza.util.DevRuntimeException

import java.util.BitSet
import java.util.Date

class BookInventory {
    /**
     * 返回若干个值中的最大值，没有值时返回 0
     *
     * @param opt 未定数量的值
     */
    private fun max(vararg opt: Long): Long {
        // Negative inputs compare normally, so max(-5, -2) gives -2; only an empty call returns 0.
        // For max(3, 9, 4), the value starts at 3, becomes 9 at index 1 and stays 9 at index 2.
        var maxValue: Long
        when (opt.size) {
            0 -> maxValue = 0
            1 -> maxValue = opt[0]
            else -> {
                maxValue = opt[0]
                (1..opt.size - 1).forEach {
                    if (maxValue < opt[it])
                        maxValue = opt[it]
                }
            }
        }
        return maxValue
    }

    /**
     * Bit n is set once the property with fieldMask index n has been assigned through its setter.
     * A new object starts with every bit clear.
     */
    private val bitSet: BitSet = BitSet()

    /**
     * Assigning a list id marks it and clears the id mark. The next read of id then derives a
     * value from this list id instead of returning the old one.
     */
    var booklistId: String? = null
        set(value) {
            setMask(fieldMaskBooklistId)
            clearMask(fieldMaskId)
            field = value
        }

    /**
     * While id is unmarked and booklistId is non-null, a read calls
     * BookInventoryContent.generateId and stores the result through the private setter, which
     * marks it. Later reads return that cached value. With booklistId null and no mark, the read
     * returns the stored value, 0 by default.
     */
    var id: Int = 0
        get() {
            val listId = booklistId
            if (!hasMask(fieldMaskId) && listId != null) {
                id = BookInventoryContent.generateId(listId)
            }
            return field
        }
        private set(value) {
            setMask(fieldMaskId)
            field = value
        }

    var author: User? = null
        set(value) {
            setMask(fieldMaskAuthor)
            field = value
        }

    var collects: List<User>? = null
        set(value) {
            setMask(fieldMaskCollects)
            field = value
        }

    var collectCount: Int = 0
        set(value) {
            setMask(fieldMaskCollectCount)
            field = value
        }

    var shares: List<User>? = null
        set(value) {
            setMask(fieldMaskShares)
            field = value
        }

    var shareCount: Int = 0
        set(value) {
            setMask(fieldMaskShareCount)
            field = value
        }

    var collectTime: Date? = null
        set(value) {
            setMask(fieldMaskCollectTime)
            field = value
        }

    var type: Int = 0
        set(value) {
            setMask(fieldMaskType)
            field = value
        }

    var bookItems: List<InventoryAddItem>? = null
        set(value) {
            setMask(fieldMaskBookItems)
            field = value
        }

    var synckey: Long = 0
        set(value) {
            setMask(fieldMaskSynckey)
            field = value
        }

    var updateTime: Date? = null
        set(value) {
            setMask(fieldMaskUpdateTime)
            field = value
        }

    var name: String? = null
        set(value) {
            setMask(fieldMaskName)
            field = value
        }

    var description: String? = null
        set(value) {
            setMask(fieldMaskDescription)
            field = value
        }

    var likedCount: Int = 0
        set(value) {
            setMask(fieldMaskLikedCount)
            field = value
        }

    /**
     * Stored as the ATTR_ISCOLLECTED bit of intergrateAttr; the getter masks that bit first and
     * then compares the result with 0.
     */
    var isCollected: Boolean
        get() = intergrateAttr and ATTR_ISCOLLECTED > 0
        set(collected) {
            setMask(fieldMaskIsCollected)
            // Example: when intergrateAttr is 3, setting false gives 3 and not-1, which is 2, so
            // only this bit is cleared.
            intergrateAttr = if (collected) {
                intergrateAttr or ATTR_ISCOLLECTED
            } else {
                intergrateAttr and ATTR_ISCOLLECTED.inv()
            }
        }

    var books: List<Book>? = null
        set(value) {
            setMask(fieldMaskBooks)
            field = value
        }

    var comments: List<BookInventoryComment>? = null
        set(value) {
            setMask(fieldMaskComments)
            field = value
        }

    var isLike: Boolean
        get() = intergrateAttr and ATTR_ISLIKE > 0
        set(like) {
            setMask(fieldMaskIsLike)
            // Example: starting from 0, setting true gives 0 or 2, which is 2, and the collected
            // bit is left as it was.
            intergrateAttr = if (like) {
                intergrateAttr or ATTR_ISLIKE
            } else {
                intergrateAttr and ATTR_ISLIKE.inv()
            }
        }

    var likes: List<User>? = null
        set(value) {
            setMask(fieldMaskLikes)
            field = value
        }

    /**
     * Has no mask bit, so cloneFrom, convertFrom and convertToDao never carry it.
     */
    var offLineOptType: Int = 0

    /**
     * Packs both flags: bit value 1 means collected and 2 means liked.
     */
    private var intergrateAttr: Int = 0

    /**
     * The index is a fieldMask constant; the mask helpers below take the same kind of index.
     */
    protected fun clearMask(index: Int) {
        bitSet.set(index, false)
    }

    protected fun hasMask(index: Int): Boolean {
        return bitSet.get(index)
    }

    protected fun setMask(index: Int) {
        bitSet.set(index, true)
    }

    /**
     * Only fields the source has marked are copied, and unmarked fields keep this object's current
     * values. Values are assigned by reference, so lists and the author object are shared with
     * source.
     */
    fun cloneFrom(source: BookInventory) {
        if (source.hasMask(fieldMaskId)) {
            id = source.id
        }
        if (source.hasMask(fieldMaskBooklistId)) {
            booklistId = source.booklistId
        }
        if (source.hasMask(fieldMaskType)) {
            type = source.type
        }
        if (source.hasMask(fieldMaskSynckey)) {
            synckey = source.synckey
        }
        if (source.hasMask(fieldMaskAuthor)) {
            author = source.author
        }
        if (source.hasMask(fieldMaskUpdateTime)) {
            updateTime = source.updateTime
        }
        if (source.hasMask(fieldMaskName)) {
            name = source.name
        }
        if (source.hasMask(fieldMaskDescription)) {
            description = source.description
        }
        if (source.hasMask(fieldMaskLikedCount)) {
            likedCount = source.likedCount
        }
        if (source.hasMask(fieldMaskBooks)) {
            books = source.books
        }
        if (source.hasMask(fieldMaskComments)) {
            comments = source.comments
        }
        if (source.hasMask(fieldMaskLikes)) {
            likes = source.likes
        }
        if (source.hasMask(fieldMaskCollectTime)) {
            collectTime = source.collectTime
        }
        if (source.hasMask(fieldMaskCollectCount)) {
            collectCount = source.collectCount
        }
        if (source.hasMask(fieldMaskShareCount)) {
            shareCount = source.shareCount
        }
        if (source.hasMask(fieldMaskCollects)) {
            collects = source.collects
        }
        if (source.hasMask(fieldMaskShares)) {
            shares = source.shares
        }
        if (source.hasMask(fieldMaskBookItems)) {
            bookItems = source.bookItems
        }
        // If either flag is marked, the whole packed word is copied, so both flags take the
        // source's values together.
        if (source.hasMask(fieldMaskIsCollected) || source.hasMask(fieldMaskIsLike)) {
            intergrateAttr = source.intergrateAttr
        }
    }

    /**
     * Throws DevRuntimeException when any mask bit is set, so it must run on a newly built object,
     * as toBookInventory does.
     */
    fun convertFrom(data: BookInventoryContent) {
        if (!bitSet.isEmpty) {
            throw DevRuntimeException("not empty")
        }

        id = data.id
        booklistId = data.booklistId
        type = data.type
        synckey = data.synckey
        author = data.author
        updateTime = data.updateTime
        name = data.name
        description = data.description
        likedCount = data.likedCount.toInt()
        isCollected = data.isCollected
        // The record keeps books as a JSON string; fastjson parses it here into Book objects, and
        // convertToDao serializes them back.
        books = JSON.parseArray(data.books, Book::class.java)
        comments = data.comments
        likes = data.likes
        isLike = data.isLike
        collectTime = data.collectTime
        collectCount = data.collectCount
        shareCount = data.shareCount
        collects = data.collects
        shares = data.shares
        // bookItems is also kept in the record as a JSON string and is parsed into
        // InventoryAddItem entries.
        bookItems = JSON.parseArray(data.bookItems, InventoryAddItem::class.java)
    }

    /**
     * Starts from a new BookInventoryContent and writes only marked fields, so the rest keep that
     * record's defaults.
     */
    fun convertToDao(): BookInventoryContent {
        val model = BookInventoryContent()
        if (hasMask(fieldMaskId)) {
            model.id = id
        }
        if (hasMask(fieldMaskBooklistId)) {
            model.booklistId = booklistId
        }
        if (hasMask(fieldMaskType)) {
            model.type = type
        }
        if (hasMask(fieldMaskSynckey)) {
            model.synckey = synckey
        }
        if (hasMask(fieldMaskAuthor)) {
            model.author = author
        }
        if (hasMask(fieldMaskUpdateTime)) {
            model.updateTime = updateTime
        }
        if (hasMask(fieldMaskName)) {
            model.name = name
        }
        if (hasMask(fieldMaskDescription)) {
            model.description = description
        }
        if (hasMask(fieldMaskLikedCount)) {
            model.likedCount = likedCount
        }
        if (hasMask(fieldMaskIsCollected)) {
            model.isCollected = isCollected
        }
        if (hasMask(fieldMaskBooks)) {
            // A marked but null list is skipped rather than written as null, so the record keeps
            // its default.
            val tempBooks = books
            if (tempBooks != null) {
                model.books = JSON.toJSONString(tempBooks)
            }
        }
        if (hasMask(fieldMaskComments)) {
            val tempComments = comments
            if (tempComments != null) {
                // Copied into a new ArrayList, so adding to or removing from one list does not
                // change the other.
                model.comments = ArrayList(tempComments)
            }
        }
        if (hasMask(fieldMaskLikes)) {
            val tempLikes = likes
            if (tempLikes != null) {
                model.likes = ArrayList(tempLikes)
            }
        }
        if (hasMask(fieldMaskIsLike)) {
            model.isLike = isLike
        }
        if (hasMask(fieldMaskCollectTime)) {
            model.collectTime = collectTime
        }
        if (hasMask(fieldMaskCollectCount)) {
            model.collectCount = collectCount
        }
        if (hasMask(fieldMaskShareCount)) {
            model.shareCount = shareCount
        }
        if (hasMask(fieldMaskCollects)) {
            val tempCollects = collects
            if (tempCollects != null) {
                model.collects = ArrayList(tempCollects)
            }
        }
        if (hasMask(fieldMaskShares)) {
            val tempShares = shares
            if (tempShares != null) {
                model.shares = ArrayList(tempShares)
            }
        }
        if (hasMask(fieldMaskBookItems)) {
            val tempItems = bookItems
            if (tempItems != null) {
                model.bookItems = JSON.toJSONString(tempItems)
            }
        }

        return model
    }

    /**
     * Equality depends only on the list id, and every other field is ignored. An object whose
     * booklistId is null equals nothing, not even itself.
     */
    override fun equals(other: Any?): Boolean {
        if (other != null && other is BookInventory) {
            return booklistId != null && booklistId == other.booklistId
        }
        return false
    }

    /**
     * Calls isMy and isFavorite, so it throws when author is null.
     */
    override fun toString(): String {
        return "{booklistId=" + booklistId +
                ",name=" + name +
                ",my=" + isMy() +
                ",favorite=" + isFavorite() +
                '}'
    }

    /**
     * Requires a non-null author, because the !! throws otherwise.
     */
    fun isMy(): Boolean {
        return DomainModule.isMySelf(author!!)
    }

    /**
     * True only for another user's list whose collectTime is after the epoch. A null collectTime
     * counts as 0 and gives false; isMy still runs first, so author must be non-null.
     */
    fun isFavorite(): Boolean {
        return !isMy() && (collectTime?.time ?: 0L) > 0L
    }

    companion object {

        /**
         * Bit indices into bitSet, one for each tracked property. Each index must be unique, or
         * two properties would share one mark.
         */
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

        /**
         * Bit values inside intergrateAttr; because they are distinct powers of two, each can be
         * set and cleared on its own.
         */
        const val ATTR_ISCOLLECTED = 1
        const val ATTR_ISLIKE = 2
    }
}
