/*
 * Models a bookshelf as a list of archives, each an ArchiveBooks that is itself a ShelfBook
 * holding a list of books, with one archive picked by index as the current view. Reads such as
 * count, getItem and bookList go to the current archive. archive, delete and deleteArchive move
 * books between archive lists by compacting each list in place, then re-sort the parent archive
 * (the one whose id equals parentArchiveId) or the default archive with the shared comparator.
 * search walks every archive, stamps match fields on each hit and orders hits by priority and read
 * time. curBookMap caches the current archive's books by bookId and is rebuilt by setCurIndex.
 */
package com.tencent.calvaza.bookshelf.model

import com.tencent.calvaza.book.BookHelper
import com.tencent.calvaza.offline.model.OfflineDownload
import com.tencent.calvaza.user.UserHelper
import java.util.Collections
import java.util.Date
import java.util.LinkedList

/**
 * archiveBooks becomes the shelf's own archive list with no copy made, so later changes through
 * the shelf show up in the list the caller passed in.
 */
open class HomeShelf @JvmOverloads constructor(archiveBooks: MutableList<ArchiveBooks> = ArrayList()) : ViewShelf {

    /**
     * Built on first use; sorts the parent list after archive and the default archive after
     * deleteArchive.
     */
    private val comparator: ShelfBookUpdateReadTimeComparator by lazy {
        ShelfBookUpdateReadTimeComparator()
    }

    @JvmField val curBookMap: HashMap<String, ShelfBook> = HashMap()

    fun setCurIndex(index: Int) {
        mCurIndex = index
        // getCurBookMap() refills an empty map from the new archive before clear() empties it, and
        // the first call in the loop refills it again, so the map ends up holding exactly the new
        // archive's books; a repeated bookId keeps the last book.
        getCurBookMap().clear();
        bookList.forEach { getCurBookMap()[it.bookId] = it }
    }
    /**
     * Id of the archive that lists other archives as items; the default of 0 equals
     * SEARCH_DEFAULT_ARCHIVE_ID.
     */
    var parentArchiveId: Int = 0
    private val mArchiveList: MutableList<ArchiveBooks>
    /**
     * The setter stores the given list object itself in the current archive, so later edits to
     * that list change the shelf.
     */
    override var bookList: List<ShelfBook>
    get() {
        return mArchiveList[mCurIndex].getList()
    }
    set(value) {
        mArchiveList[mCurIndex].setList(value as MutableList<ShelfBook>)
    }
    /**
     * Index into mArchiveList; every current-archive read indexes with it directly, so it has to
     * stay within the list.
     */
    private var mCurIndex: Int = 0

    init {
        this.mArchiveList = archiveBooks
    }

    /**
     * A null archive is ignored.
     */
    fun addArchiveBooks(archiveBooks: ArchiveBooks?) {
        if (archiveBooks != null) {
            mArchiveList.add(archiveBooks)
        }
    }

    /**
     * Appends a new non-secret book with only a title to archive archiveId; does nothing when no
     * archive has that id.
     */
    fun addBookInArchive(archiveId: Int, title: String) {
        val archiveBooks = mArchiveList.find { it.archiveId == archiveId }
        archiveBooks?.let {
            val list = it.getList()
            val shelfBook = ShelfBook()
            shelfBook.title = title
            shelfBook.secret = false
            list.add(shelfBook)
        }
    }

    /**
     * Moves the given books out of every other archive into archive archiveId, first creating that
     * archive and adding it to the parent archive's list when it is absent. Returns shelfBooks
     * itself.
     */
    fun archive(shelfBooks: MutableList<ShelfBook>, archiveId: Int, archiveName: String): MutableList<ShelfBook> {
        var archiveBooks = getArchiveById(archiveId)
        if (null == archiveBooks) {
            archiveBooks = ArchiveBooks(archiveId)
            addArchiveBooks(archiveBooks)
            this.parentArchive?.getList()?.let {
                it.add(archiveBooks)
            }
        }
        archiveBooks.archiveName = archiveName
        // remain counts books still to move, so the scan stops once all of them were found; books
        // already in the target archive never count it down.
        var remain = shelfBooks.size
        for (existArchiveBooks in mArchiveList) {
            if (remain <= 0) {
                break
            }
            if (existArchiveBooks.archiveId != archiveId && !existArchiveBooks.isEmpty()) {
                var i = 0
                val existBookList = existArchiveBooks.getList()
                val size = existBookList.size
                for (j in 0 until size) {
                    val shelfBook = existBookList[j]
                    // Example: list [A,B,C,D] with shelfBooks [B,D]: B and D move, C is written to
                    // slot 1, i ends at 2 and the tail is cleared, leaving [A,C].
                    if (remain > 0 && shelfBooks.contains(shelfBook)) {
                        archiveBooks.add(shelfBook)
                        remain--
                        shelfBook.archiveId = archiveId
                    } else {
                        // Kept books are shifted down over the moved ones, so the list is
                        // compacted in one pass with no index shifting from remove().
                        existBookList[i++] = shelfBook
                    }
                }
                if (i != existBookList.size) {
                    existBookList.subList(i, existBookList.size).clear()
                }
            }
        }
        if (!archiveBooks.isEmpty()) {
            // Uses ShelfBook's own natural ordering, reversed.
            archiveBooks.getList().sortDescending()
        }
        // The parent list is re-sorted even when no book moved, since a new archive may have just
        // been added to it.
        this.parentArchive?.getList()?.let {
            Collections.sort(it, comparator)
        }
        return shelfBooks
    }

    /**
     * Resets only searchType on every item; searchPriority and match positions keep their old
     * values.
     */
    fun clearAllSearchType() {
        mArchiveList.forEach { it.getList().forEach { it.searchType = 0 } }
    }

    /**
     * Counts items marked secret across every archive list.
     */
    fun computeSecreteCount(): Int {
        var count = 0
        mArchiveList.forEach {
            it.getList().forEach {
                if (it.secret) {
                    count++
                }
            }
        }
        return count
    }

    /**
     * Removes every checked book from every archive, compacting each list the same way archive
     * does, and returns the removed books grouped by the id of the archive they left. A book found
     * in several archives is removed from each, and the map is empty when nothing matched.
     */
    open fun delete(checkedBookList: MutableList<ShelfBook>): MutableMap<Int, MutableList<ShelfBook>> {
        val archiveBooksMapping = HashMap<Int, MutableList<ShelfBook>>()
        for (list in mArchiveList) {
            val existBookList = list.getList()
            if (existBookList.isEmpty()) {
                continue
            }
            var i = 0
            val size = existBookList.size
            for (j in 0 until size) {
                val shelfBook = existBookList[j]
                if (checkedBookList.contains(shelfBook)) {
                    archiveBooksMapping.getOrPut(list.archiveId) {
                        mutableListOf()
                    }.add(shelfBook)
                } else {
                    existBookList[i++] = shelfBook
                }
            }
            if (i != existBookList.size) {
                existBookList.subList(i, existBookList.size).clear()
            }
        }
        return archiveBooksMapping
    }

    /**
     * Removes the archive from the parent list and from the shelf, then appends its books to the
     * default archive and re-sorts that archive. Without a default archive the books leave the
     * shelf and remain only in the returned object. Returns null when no archive has the id.
     */
    fun deleteArchive(archiveId: Int): ArchiveBooks? {
        val archiveBooks = getArchiveById(archiveId)
        archiveBooks?.let {
            this.parentArchive?.getList()?.remove(it)
            mArchiveList.remove(it)
            val existBookList = it.getList()
            if (!existBookList.isEmpty()) {
                val defaultArchiveBooks = getArchiveById(SEARCH_DEFAULT_ARCHIVE_ID)
                defaultArchiveBooks?.let { newArchiveBooks ->
                    newArchiveBooks.add(existBookList)
                    Collections.sort(newArchiveBooks.getList(), comparator)
                }
            }
        }
        return archiveBooks
    }

    /**
     * Returns the first archive with that id, or null.
     */
    fun getArchiveById(archiveId: Int): ArchiveBooks? {
        return mArchiveList.find { archiveId == it.archiveId }
    }

    open fun getArchiveList(archiveId: Int): MutableList<ShelfBook>? {
        val archiveBooks = getArchiveById(archiveId)
        return archiveBooks?.getList()
    }

    fun getArchiveLists(): MutableList<ArchiveBooks> {
        return mArchiveList
    }
    /**
     * Same list as getArchiveLists(), under a separate JVM name so both accessors can coexist.
     */
    val archiveLists: MutableList<ArchiveBooks> @JvmName("archiveListsProperty") get() = mArchiveList

    val curArchiveBooks: ArchiveBooks
        get() = mArchiveList[mCurIndex]

    /**
     * Filled lazily from the current archive when empty; an empty current archive leaves it empty,
     * so every call scans again.
     */
    fun getCurBookMap(): HashMap<String, ShelfBook> {
        if(curBookMap.isEmpty()) {
            bookList.forEach { curBookMap[it.bookId] = it }
        }
        return curBookMap
    }

    override fun searched(): Boolean {
        return false
    }

    override val count: Int
        get() = bookList.size

    /**
     * Positions below the current archive's count return its books; later positions return
     * archives from mArchiveList, e.g. with 5 books position 5 gives mArchiveList[1] and position
     * 6 gives mArchiveList[2].
     */
    override fun getItem(position: Int): ShelfBook {
        val curArchiveBooks = curArchiveBooks
        return if(position < curArchiveBooks.getCount()) {
            curArchiveBooks.getItem(position)
        } else {
            mArchiveList[position - curArchiveBooks.getCount() + 1]
        }
    }

    override fun getItemId(position: Int): Long {
        return getItem(position).id.toLong()
    }

    /**
     * Looked up on each read, so it is null while no archive carries parentArchiveId.
     */
    open val parentArchive: ArchiveBooks?
        get() = getArchiveById(parentArchiveId)

    /**
     * Flattens the current archive by one level: archive items are replaced by their non-archive
     * books, e.g. [A, archive{B, archive{C}}] yields [A, B].
     */
    val totalBookList: MutableList<ShelfBook>
        get() {
            val bookList = mutableListOf<ShelfBook>()
            this.bookList.forEach {
                if (it is ArchiveBooks) {
                    it.getList().forEach {
                        if (it !is ArchiveBooks) {
                            bookList.add(it)
                        }
                    }
                } else {
                    bookList.add(it)
                }
            }
            return bookList
        }
    /**
     * Sums the books in all archives. In the archive whose bookId is "0" (the default, since
     * ArchiveBooks sets bookId from its id), archive items are skipped so that nested archives are
     * not counted as books.
     */
    val totalCount: Int
        get() {
            var count = 0
            mArchiveList.forEach {
                if (SEARCH_DEFAULT_ARCHIVE_ID.toString() == it.bookId) {
                    it.getList().forEach { shelfBook ->
                        if (shelfBook !is ArchiveBooks) {
                            count++
                        }
                    }
                } else {
                    count += it.getList().size
                }
            }
            return count
        }

    open val isEmpty: Boolean
        get() = totalCount <= 0
    /**
     * Separate JVM name so this function and the property getter can coexist.
     */
    @JvmName("isEmptyShelf") fun isEmpty(): Boolean = isEmpty

    fun prependBookInArchive(archiveId: Int, title: String) {
        mArchiveList.find { it.archiveId == archiveId }?.getList()?.toMutableList()?.let {
            val shelfBook = ShelfBook()
            shelfBook.title = title
            shelfBook.secret = false
            it.add(shelfBook)
            it.sort()
        }
    }

    /**
     * Returns null for a null or empty key; otherwise returns the matching items from every
     * archive, ordered by sortMatches. A single positions array is reused for every book.
     */
    fun search(key: String?): MutableList<ShelfBook>? {
        if (key.isNullOrEmpty()) {
            return null
        }
        val matches = LinkedList<ShelfBook>()
        val positions = IntArray(2)
        mArchiveList.forEach {
            it.getList().forEach {
                matchShelfBook(it, key, positions, matches)
            }
        }
        sortMatches(matches)
        return matches
    }

    /**
     * The first matching rule wins: title, author, then Latin title and Latin author. A direct
     * match gets priority 0 when the reported start is 0 or less and 2 otherwise, while Latin
     * matches get 1 and 3. searchType is 1 for title and 2 for author. Books that do not match
     * keep their earlier search fields.
     */
    private fun matchShelfBook(shelfBook: ShelfBook, key: String, positions: IntArray, matches: MutableList<ShelfBook>) {
        val searchMatch = when {
            // 标题匹配
            shelfBook.title != null && UserHelper.searchOriString(shelfBook.title, key, positions) -> {
                shelfBook.searchPriority = if (positions[0] <= 0) 0 else 2
                shelfBook.searchType = 1
                true
            }
            // 作者匹配
            shelfBook.author != null && UserHelper.searchOriString(shelfBook.author, key, positions) -> {
                shelfBook.searchPriority = if (positions[0] <= 0) 0 else 2
                shelfBook.searchType = 2
                true
            }
            // 拼音标题匹配
            !shelfBook.titleLatin.isNullOrEmpty() && UserHelper.searchLatinString(shelfBook.titleLatin, key, positions) -> {
                shelfBook.searchPriority = if (positions[0] <= 0) 1 else 3
                shelfBook.searchType = 1
                true
            }
            // 拼音作者匹配
            !shelfBook.authorLatin.isNullOrEmpty() && UserHelper.searchLatinString(shelfBook.authorLatin, key, positions) -> {
                shelfBook.searchPriority = if (positions[0] <= 0) 1 else 3
                shelfBook.searchType = 2
                true
            }
            else -> false
        }
        // Start and end are read from positions as the matching helper call left them.
        if (searchMatch) {
            shelfBook.searchStart = positions[0]
            shelfBook.searchEnd = positions[1]
            matches.add(shelfBook)
        }
    }

    private fun sortMatches(matches: MutableList<ShelfBook>?) {
        if (matches.isNullOrEmpty()) {
            return
        }

        // Lower priority comes first. On a tie, a book with no readUpdateTime goes before dated
        // ones, and dated books go newest first; e.g. priorities 2 and 0 put the 0 book first.
        Collections.sort(matches, { f1, f2 ->
            var compareResult = f1.searchPriority - f2.searchPriority
            if (compareResult != 0) {
                compareResult
            } else {
                val date1 = f1.readUpdateTime
                val date2 = f2.readUpdateTime
                when {
                    date1 == null && date2 == null -> 0
                    date1 == null -> -1
                    date2 == null -> 1
                    else -> -date1.compareTo(date2)
                }
            }
        })
    }

    /**
     * Stores bookList itself as the archive's list; an unknown id does nothing.
     */
    fun setArchiveList(bookList: MutableList<ShelfBook>, archiveId: Int) {
        getArchiveById(archiveId)?.let {
            it.setList(bookList)
        }
    }

    fun setItem(position: Int, shelfBook: ShelfBook) {
        curArchiveBooks.setItem(position, shelfBook)
    }

    /**
     * Refreshes offline state for every book in every archive. shelfType 0 gets its offline book.
     * shelfType 1 gets its lecture id and, if that id is non-empty, its offline lecture; otherwise
     * it gets its offline TTS with the lecture cleared. Other types are left untouched.
     */
    fun updateShelfOffline() {
        getArchiveLists().forEach { archiveBooks ->
            archiveBooks.getList().forEach {
                when {
                    it.shelfType == 0 -> {
                        it.offlineBook = OfflineDownload.getOfflineBook(it.bookId)
                    }
                    it.shelfType == 1 -> {
                        it.lectureBookFirstShow = OfflineDownload.getLectureUserVid(it.bookId)
                        if (it.lectureBookFirstShow.isNotEmpty()) {
                            it.offlineLecture = OfflineDownload.getOfflineLecture(it.bookId)
                        } else {
                            it.offlineBook = OfflineDownload.getOfflineTTS(it.bookId);
                            it.offlineLecture = null
                        }
                    }
                }
            }
        }
    }

    /**
     * An archive is itself a ShelfBook, so it can sit as an item in another archive's list; its
     * bookId is its archiveId as a string.
     */
    class ArchiveBooks(override var archiveId: Int) : com.tencent.calvaza.bookshelf.model.ShelfBook() {
        init {
            bookId = archiveId.toString()
        }

        @JvmField var list: MutableList<ShelfBook> = mutableListOf()

        var archiveName: String = ""

        fun getList(): MutableList<ShelfBook> {
            return list
        }

        fun setList(list: MutableList<ShelfBook>?) {
            // null becomes a fresh empty list, so list is never null.
            this.list = list ?: ArrayList()
        }

        /**
         * True if any book has an update. A shelfType 0 book needs an updated chapter and must be
         * not sold out, serial and not finished; other types use their own isUpdate flag.
         */
        val isUpdated: Boolean
            get() {
                if (list.isEmpty()) {
                    return false
                }
                return list.any {
                    if (it.shelfType == 0) {
                        val chapterInfo = it.chapterInfo
                        chapterInfo != null && chapterInfo.isUpdated && !BookHelper.isSoldOut(it) && BookHelper.isSerialBook(it) && !it.isFinishReading
                    } else {
                        it.isUpdate
                    }
                }
            }

        fun add(shelfBook: ShelfBook) {
            list.add(shelfBook)
        }

        fun getItem(position: Int): ShelfBook {
            return list[position]
        }

        fun getCount(): Int {
            return list.size
        }
        // Follows the first book of the archive; assignments are ignored
        override var idx: Long
            get() = if (list.isEmpty()) 0 else list[0].idx
            set(value) {}
        /**
         * Follows the first book, and assignments are ignored here too. An empty archive reports a
         * date of minus archiveId milliseconds, so under sortMatches' newest-first order empty
         * archive 3 comes before empty archive 5.
         */
        override var readUpdateTime: java.util.Date?
            get() = if (list.isEmpty()) Date(archiveId.toLong() * -1) else list[0].readUpdateTime
            set(value) {}

        fun isEmpty(): Boolean {
            return list.isEmpty()
        }
        val isEmpty: Boolean
            @JvmName("isEmptyArchive") get() = isEmpty()

        fun setItem(position: Int, item: ShelfBook) {
            list[position] = item
        }

        /**
         * Same refresh as HomeShelf.updateShelfOffline, limited to this archive's books.
         */
        fun updateShelfOffline() {
            list.forEach {
                when {
                    it.shelfType == 0 -> {
                        it.offlineBook = OfflineDownload.getOfflineBook(it.bookId)
                    }
                    it.shelfType == 1 -> {
                        it.lectureBookFirstShow = OfflineDownload.getLectureUserVid(it.bookId)
                        if (it.lectureBookFirstShow.isNotEmpty()) {
                            it.offlineLecture = OfflineDownload.getOfflineLecture(it.bookId)
                        } else {
                            it.offlineBook = OfflineDownload.getOfflineTTS(it.bookId);
                            it.offlineLecture = null
                        }
                    }
                }
            }
        }

        fun add(books: List<ShelfBook>) {
            list.addAll(books)
        }

        /**
         * Equal only when the other is an archive with the same name and, position by position,
         * books that are both the same item and the same content.
         */
        override fun isSameContent(other: ShelfBook): Boolean {
            if (!super.isSameContent(other)) {
                return false
            }
            if (other !is ArchiveBooks) {
                return false
            }
            if (other.archiveName != this.archiveName) {
                return false
            }
            if (other.list.size != this.list.size) {
                return false
            }
            other.list.forEachIndexed { index, item ->
                if (!(this.list[index].isSameItem(item) && this.list[index].isSameContent(item))){
                    return false
                }
            }
            return true
        }

        /**
         * The list is rebuilt from each book's cloneForDiff, so the copy holds its own list of
         * cloned books.
         */
        override fun cloneForDiff(): ArchiveBooks {
            val bookCopy = clone() as ArchiveBooks
            bookCopy.list = bookCopy.list.map {
                it.cloneForDiff()
            }.toMutableList()
            return bookCopy
        }
    }

    companion object {
        const val SEARCH_DEFAULT_ARCHIVE_ID = 0

        /**
         * Builds a new shelf from cloneForDiff copies of every archive and keeps the same current
         * index and parent id. curBookMap starts empty and is filled on the first getCurBookMap
         * call.
         */
        fun copy(homeShelf: HomeShelf): HomeShelf {
            val archiveBooks = mutableListOf<ArchiveBooks>()
            homeShelf.mArchiveList.map { it.cloneForDiff() }.let {
                archiveBooks.addAll(it)
            }
            val shelf = HomeShelf(archiveBooks)
            shelf.mCurIndex = homeShelf.mCurIndex
            shelf.parentArchiveId = homeShelf.parentArchiveId
            return shelf
        }
    }
}
