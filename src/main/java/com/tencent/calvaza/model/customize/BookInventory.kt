/*
 * BookInventory is a mutable book-list model that records, in a BitSet, which of its properties
 * have been assigned, so that copying and conversion move only touched values. Each tracked setter
 * sets its own bit. convertFrom fills every field from a BookInventoryContent and needs an
 * untouched object. cloneFrom copies only the fields whose bits are set on the source, and
 * convertToDao writes only set fields into a new BookInventoryContent. The collected and like
 * flags share one int as bits, and the book and book-item lists travel as fastjson strings on the
 * content side.
 */
package com.tencent.calvaza.model.customize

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
     * The id is derived lazily: while its bit is clear and booklistId is non-null, the getter
     * computes it with BookInventoryContent.generateId and stores it through the private setter.
     * That setter sets the bit, so later reads return the stored value; with no booklistId and no
     * assignment the getter returns 0.
     */
    var id: Int = 0
        private set(value) {
            setMask(fieldMaskId)
            field = value
        }
        get() {
            if (!hasMask(fieldMaskId)) {
                booklistId?.let {
                    id = BookInventoryContent.generateId(it)
                }
            }
            return field
        }
    var booklistId: String? = null
        set(value) {
            setMask(fieldMaskBooklistId)
            // Clearing the id bit makes the next id read regenerate it from the new booklistId;
            // until then cloneFrom and convertToDao skip id because its bit is clear.
            clearMask(fieldMaskId)
            field = value
        }
    var type: Int = 0
        set(value){
            setMask(fieldMaskType)
            field = value
        }
    var synckey: Long = 0
        set(value) {
            setMask(fieldMaskSynckey)
            field = value
        }
    var author: User? = null
        set(value) {
            setMask(fieldMaskAuthor)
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
     * Infix and binds tighter than the comparison, so this reads (ATTR_ISCOLLECTED and
     * intergrateAttr) > 0; with intergrateAttr = 3 both isCollected and isLike are true.
     */
    var isCollected: Boolean
        get() = ATTR_ISCOLLECTED and intergrateAttr > 0
        set(collected) {
            setMask(fieldMaskIsCollected)
            // Only this flag's bit changes; for example, clearing it from 3 gives 3 and 1.inv() =
            // 2, which leaves isLike set.
            intergrateAttr = if (collected) intergrateAttr or ATTR_ISCOLLECTED
                else intergrateAttr and ATTR_ISCOLLECTED.inv()
        }

    var isLike: Boolean
        get() = ATTR_ISLIKE and intergrateAttr > 0
        set(like) {
            setMask(fieldMaskIsLike)
            intergrateAttr = if (like) intergrateAttr or ATTR_ISLIKE
                else intergrateAttr and ATTR_ISLIKE.inv()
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
    var likes: List<User>? = null
        set(value) {
            setMask(fieldMaskLikes)
            field = value
        }
    var collectTime: Date? = null
        set(value) {
            setMask(fieldMaskCollectTime)
            field = value
        }
    var collectCount : Int = 0
        set(value) {
            setMask(fieldMaskCollectCount)
            field = value
        }
    var shareCount : Int = 0
        set(value) {
            setMask(fieldMaskShareCount)
            field = value
        }

    var collects: List<User>? = null
        set(value) {
            setMask(fieldMaskCollects)
            field = value
        }
    var shares: List<User>? = null
        set(value) {
            setMask(fieldMaskShares)
            field = value
        }
    var bookItems: List<InventoryAddItem>? = null
        set(value) {
            setMask(fieldMaskBookItems)
            field = value
        }
    var sections: List<BookInventorySection>? = null
        set(value) {
            setMask(fieldMaskSections)
            field = value
        }
    /**
     * This field has no setter mask, so cloneFrom and convertToDao never copy it.
     */
    var offLineOptType: Int = 0
    /**
     * Holds the ATTR_ISCOLLECTED (1) and ATTR_ISLIKE (2) bits behind isCollected and isLike; it
     * has no mask bit of its own.
     */
    private var intergrateAttr: Int = 0
    /**
     * One bit per tracked field, at the positions 1 to 21 given by the fieldMask constants; bit 0
     * is never used.
     */
    private val bitSet = BitSet()

    /**
     * Returns the largest argument, or 0 when called with none.
     */
    private fun max(vararg values: Long): Long {
        return values.maxOrNull() ?: 0L
    }

    protected fun clearMask(pos: Int) {
        bitSet.set(pos, false)
    }

    /**
     * Assignments go through this object's setters, so each copied field also gets its bit set
     * here, and fields the source never set keep their current values. Because booklistId is
     * assigned after id, a copied booklistId clears the id bit again.
     */
    fun cloneFrom(source: BookInventory) {
        if (source.hasMask(fieldMaskId)) id = source.id
        if (source.hasMask(fieldMaskBooklistId)) booklistId = source.booklistId
        if (source.hasMask(fieldMaskType)) type = source.type
        if (source.hasMask(fieldMaskSynckey)) synckey = source.synckey
        if (source.hasMask(fieldMaskAuthor)) author = source.author
        if (source.hasMask(fieldMaskUpdateTime)) updateTime = source.updateTime
        if (source.hasMask(fieldMaskName)) name = source.name
        if (source.hasMask(fieldMaskDescription)) description = source.description
        if (source.hasMask(fieldMaskLikedCount)) likedCount = source.likedCount
        if (source.hasMask(fieldMaskBooks)) books = source.books
        if (source.hasMask(fieldMaskComments)) comments = source.comments
        if (source.hasMask(fieldMaskLikes)) likes = source.likes
        if (source.hasMask(fieldMaskCollectTime)) collectTime = source.collectTime
        if (source.hasMask(fieldMaskCollectCount)) collectCount = source.collectCount
        if (source.hasMask(fieldMaskShareCount)) shareCount = source.shareCount
        if (source.hasMask(fieldMaskCollects)) collects = source.collects
        if (source.hasMask(fieldMaskShares)) shares = source.shares
        if (source.hasMask(fieldMaskBookItems)) bookItems = source.bookItems
        if (source.hasMask(fieldMaskSections)) sections = source.sections
        // The whole int is copied when either flag bit is set, so both flags come across together.
        // Assigning the backing field directly leaves this object's isCollected and isLike bits
        // untouched, and convertToDao will skip those flags unless they are set here separately.
        if (source.hasMask(fieldMaskIsCollected) || source.hasMask(fieldMaskIsLike)) intergrateAttr = source.intergrateAttr
    }

    /**
     * Throws DevRuntimeException if any bit is already set, so call it only on a fresh instance,
     * as toBookInventory does. Every assignment goes through a setter, so afterwards every tracked
     * bit is set except id.
     */
    fun convertFrom(data: BookInventoryContent) {
        if (!bitSet.isEmpty) {
            throw DevRuntimeException("not empty")
        }

        id = data.id
        // Assigning booklistId after id clears the id bit, so the copied id is not kept as set;
        // the next id read regenerates it from booklistId.
        booklistId = data.booklistId
        type = data.type
        synckey = data.synckey
        author = data.author
        updateTime = data.updateTime
        name = data.name
        description = data.description
        likedCount = data.likedCount
        isCollected = data.isCollected
        // books is stored as a JSON array string in the content and is parsed into Book objects
        // here; bookItems is handled the same way below.
        books = JSON.parseArray(data.books, Book::class.java)
        comments = data.comments
        likes = data.likes
        isLike = data.isLike
        collectTime = data.collectTime
        collectCount = data.collectCount
        shareCount = data.shareCount
        collects = data.collects
        shares = data.shares
        bookItems = JSON.parseArray(data.bookItems, InventoryAddItem::class.java)
        sections = data.sections
    }

     /**
      * Builds a new content object holding only the fields whose bits are set, leaving the rest at
      * BookInventoryContent's defaults.
      */
     fun convertToDao(): BookInventoryContent {
        val data = BookInventoryContent()
        if (hasMask(fieldMaskId)) data.id = id
        if (hasMask(fieldMaskBooklistId)) data.booklistId = booklistId
        if (hasMask(fieldMaskType)) data.type = type
        if (hasMask(fieldMaskSynckey)) data.synckey = synckey
        if (hasMask(fieldMaskAuthor)) data.author = author
        if (hasMask(fieldMaskUpdateTime)) data.updateTime = updateTime
        if (hasMask(fieldMaskName)) data.name = name
        if (hasMask(fieldMaskDescription)) data.description = description
        if (hasMask(fieldMaskLikedCount)) data.likedCount = likedCount
        if (hasMask(fieldMaskIsCollected)) data.isCollected = isCollected
        // A set but null list is skipped, not written as null. Books and bookItems are written
        // back as JSON strings, and the other lists are copied into new mutable lists.
        if (hasMask(fieldMaskBooks)) books?.let { data.books = JSON.toJSONString(it) }
        if (hasMask(fieldMaskComments)) comments?.let { data.comments = it.toMutableList() }
        if (hasMask(fieldMaskLikes)) likes?.let { data.likes = it.toMutableList() }
        if (hasMask(fieldMaskIsLike)) data.isLike = isLike
        if (hasMask(fieldMaskCollectTime)) data.collectTime = collectTime
        if (hasMask(fieldMaskCollectCount)) data.collectCount = collectCount
        if (hasMask(fieldMaskShareCount)) data.shareCount = shareCount
        if (hasMask(fieldMaskCollects)) collects?.let { data.collects = it.toMutableList() }
        if (hasMask(fieldMaskShares)) shares?.let { data.shares = it.toMutableList() }
        if (hasMask(fieldMaskBookItems)) bookItems?.let { data.bookItems = JSON.toJSONString(it) }
        // Unlike the other lists, sections is passed through as the same reference, and a null
        // value is written as null.
        if (hasMask(fieldMaskSections)) data.sections = sections
        return data
    }

    /**
     * Equality rests only on booklistId, so an instance whose booklistId is null is never equal to
     * anything, itself included.
     */
    override fun equals(other: Any?): Boolean {
        return other != null && other is BookInventory && booklistId != null && booklistId == other.booklistId
    }

    protected fun hasMask(pos: Int): Boolean {
        return bitSet.get(pos)
    }

    /**
     * author must be set; a null author makes the !! throw.
     */
    fun isMy(): Boolean {
        return DomainModule.isMySelf(author!!)
    }

    /**
     * Counts as a favourite only when it belongs to someone else and has a positive collect time;
     * a null collectTime counts as 0.
     */
    fun isFavorite(): Boolean {
        return !isMy() && (collectTime?.time ?: 0L) > 0
    }

    protected fun setMask(pos: Int) {
        bitSet.set(pos, true)
    }

    /**
     * This calls isMy(), so it also throws when author is null.
     */
    override fun toString(): String {
        return "{booklistId=$booklistId,name=$name,my=${isMy()},favorite=${isFavorite()}}"
    }

    companion object {
        /**
         * These are bit values within intergrateAttr, while the fieldMask constants below are bit
         * positions in bitSet.
         */
        const val ATTR_ISCOLLECTED = 1
        const val ATTR_ISLIKE = 2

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
        private const val fieldMaskSections = 21
    }
}
