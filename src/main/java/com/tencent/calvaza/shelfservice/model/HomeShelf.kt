/*
 * Models the home shelf as an ordered list of ArchiveBooks, where mCurIndex picks the archive
 * whose list backs bookList, getItem and curBookMap. initArchiveBooks appends the main shelf
 * archive (id 0) and then one empty archive per server Archive, which fillArchiveBooks fills
 * later. Moving, deleting and dissolving archives edit these lists in place and re-sort them with
 * the shared comparator, also updating the parent archive's list of ArchiveBooks entries.
 * getRecentBook and search read across all archives; search also writes match fields onto each
 * book.
 */
package com.tencent.calvaza.shelfservice.model

import android.util.Log
import com.tencent.calvaza.model.domain.Archive
import com.tencent.calvaza.serviceholder.ServiceHolder
import com.tencent.calvaza.util.WRLog
import java.util.LinkedList

/**
 * Returns a new list; neither input is changed.
 */
fun <T> List<T>.concat(other: List<T>): List<T> = toMutableList().also { it.addAll(other) }

open class HomeShelf @JvmOverloads constructor(archiveBooks: MutableList<ArchiveBooks> = mutableListOf()) : ViewShelf {
    /**
     * Cached secret-book total, filled by computeSecreteCount and cleared by resetSecretCount.
     */
    private var secretCount: Int = 0
    private var mCurIndex: Int = 0
    private val mArchiveList: MutableList<ArchiveBooks>
    private var mCurArchiveForInit: ArchiveBooks? = null

    private val comparator: ShelfBookIsTopAndReadUpdateTimeComparator by lazy {ShelfBookIsTopAndReadUpdateTimeComparator()}

    /**
     * Current archive's books by bookId; filled lazily by getCurBookMap and rebuilt by
     * setCurIndex, so a repeated bookId keeps only the last book.
     */
    @JvmField val curBookMap = HashMap<String, ShelfBook>()

    /**
     * Id of the archive whose list holds ArchiveBooks entries; new or dissolved archives are added
     * to or removed from that list through getParentArchive.
     */
    var parentArchiveId: Int = 0

    init {
        this.mArchiveList = archiveBooks
    }

    companion object {
        private val TAG = "HomeShelf"

        const val SEARCH_DEFAULT_ARCHIVE_ID = 0

        /**
         * Each archive is copied with cloneForDiff; the current index and parent id carry over,
         * while curBookMap and the secret count start empty.
         */
        fun copy(homeShelf: HomeShelf): HomeShelf {
            val newArchiveBooks = mutableListOf<ArchiveBooks>()
            val books = homeShelf.mArchiveList.map {
                it.cloneForDiff()
            }
            newArchiveBooks.addAll(books)
            val result = HomeShelf(newArchiveBooks)
            result.mCurIndex = homeShelf.mCurIndex
            result.parentArchiveId = homeShelf.parentArchiveId
            return result
        }
    }

    override var bookList: List<ShelfBook>
        get() = mArchiveList[mCurIndex].list
        set(bookList) {
            // The cast means the list passed in must be a MutableList at run time.
            mArchiveList[mCurIndex].list = bookList as MutableList<ShelfBook>
        }


    override val count: Int
        get() = bookList.size

    fun getCurBookMap(): HashMap<String, ShelfBook> {
        // Filled only while empty, so after bookList changes the map can be stale until
        // setCurIndex rebuilds it.
        if (curBookMap.isEmpty()) {
            bookList.forEach {
                curBookMap[it.bookId] = it
            }
        }
        return curBookMap
    }

    fun initArchiveBooks(archives: List<Archive>) {
        // The main shelf is archive 0 named 书架; archives without a name get 归档. Entries are
        // appended to whatever list is already there.
        mCurArchiveForInit = ArchiveBooks(0)
        mCurArchiveForInit!!.archiveName = "书架"
        addArchiveBooks(mCurArchiveForInit)
        archives.forEach {
            val curArchive = ArchiveBooks(it.archiveId)
            curArchive.isTop = it.isTop
            if (null != it.name && it.name.isNotEmpty()) {
                curArchive.archiveName = it.name
            } else {
                curArchive.archiveName = "归档"
            }
            this.addArchiveBooks(curArchive)
        }
    }

    override fun getItem(position: Int): ShelfBook {
        val curArchive = getCurArchiveBooks()
        // 超出当前列表的位置对应其后的归档
        return if (position < curArchive.count) {
            curArchive.getItem(position)
        } else {
            // Positions past the list start at mArchiveList[1], skipping index 0: with 5 books,
            // position 5 gives the archive at index 1 and position 6 the one at index 2.
            mArchiveList[position - curArchive.count + 1]
        }
    }

    override fun getItemId(position: Int): Long = getItem(position).id.toLong()

    fun prependBookInArchive(archiveId: Int, title: String) {
        // Adding to the reversed view inserts at index 0 of the real list, so the new title-only,
        // non-secret book is prepended; a missing archive is ignored.
        val res = getArchiveById(archiveId)?.list?.asReversed()
        res?.add(ShelfBook().apply {
            this.title = title
            this.secret = false
        })
        res?.asReversed()
    }


    fun addBookInArchive(archiveId: Int, title: String) {
        // Appends a non-secret book carrying only a title; a missing archive is ignored.
        getArchiveById(archiveId)?.list?.add(ShelfBook().apply {
            this.title = title
            this.secret = false
        })

    }

    fun addArchiveBooks(archiveBooks: ArchiveBooks?) {
        archiveBooks?.let {
            mArchiveList.add(it)
        }
    }

    fun updateShelfOffline() {
        // Only books with shelfType 0 get their offlineBook refreshed, across every archive.
        archiveLists.forEach { archive ->
            archive.list.forEach { book ->
                if (book.shelfType == 0) {
                    book.offlineBook = ServiceHolder.offlineDownload.getOfflineBook(book.bookId)
                }
            }

        }
    }

    fun clearAllSearchType() {
        // Resets the searchType that matchShelfBook sets, on books one level deep in each archive.
        mArchiveList.forEach { archive ->
            archive.list.forEach { book ->
                book.searchType = 0
            }
        }
    }

    open val isEmpty: Boolean
        get() = getTotalCount() <= 0

    fun getArchiveById(archiveId: Int): ArchiveBooks? {
        // First archive with a matching id, or null; callers skip their work on null.
        return mArchiveList.firstOrNull {
            it.archiveId == archiveId
        }
    }

    fun setArchiveList(list: MutableList<ShelfBook>, archiveId: Int) {
        getArchiveById(archiveId)?.let {
            it.list = list
        }
    }

    open fun getArchiveList(archiveId: Int): MutableList<ShelfBook>?
            = getArchiveById(archiveId)?.list

    fun getCurArchiveBooks(): ArchiveBooks = mArchiveList[mCurIndex]

    fun setCurIndex(index: Int) {
        mCurIndex = index
        getCurBookMap().clear()
        bookList.forEach {
            curBookMap[it.bookId] = it
        }
    }

    val archiveLists: MutableList<ArchiveBooks>
        get() = mArchiveList

    open fun getParentArchive() = getArchiveById(parentArchiveId)

    /**
     * 获取书架总数量（包含归档图书）
     */
    fun getTotalCount(): Int {
        var count = 0
        // Archive entries on the main shelf are skipped because their books are counted in their
        // own archive: a main shelf with 3 books and 2 archive entries, plus archives of 4 and 1,
        // gives 3 + 4 + 1 = 8.
        mArchiveList.forEach {
            if ("0" == it.bookId) {
                // 主书架中的归档项不计入
                count += it.list.filterNot { book ->
                    book is ArchiveBooks
                }.size
            } else {
                count += it.list.size
            }
        }
        return count
    }

    // Property forms for Kotlin callers; Java keeps getTotalCount()/getTotalBookList().
    val totalCount: Int @JvmName("totalCountProperty") get() = getTotalCount()

    val totalBookList: MutableList<ShelfBook> @JvmName("totalBookListProperty") get() = getTotalBookList()

    /**
     * 获取书架总列表（包含归档图书）
     */
    fun getTotalBookList(): MutableList<ShelfBook> {
        // Reads only the current archive: plain books are kept, and ArchiveBooks entries are
        // flattened one level, dropping any archives nested inside them.
        val result = mutableListOf<ShelfBook>()
        bookList.forEach {
            if (it is ArchiveBooks) {
                for (archiveBook in it.list) {
                    if (archiveBook !is ArchiveBooks) {
                        result.add(archiveBook)
                    }
                }
            } else {
                result.add(it)
            }
        }
        return result
    }

    fun computeSecreteCount(): Int {
        // A cached zero is not a hit, so with no secret books the archives are rescanned on every
        // call.
        if (secretCount > 0) {
            return secretCount
        }
        mArchiveList.forEach {
            secretCount += it.list.filter { book ->
                book.secret
            }.size
        }
        return secretCount
    }

    fun resetSecretCount() {
        secretCount = 0
    }

    fun setItem(position: Int, shelfBook: ShelfBook) = getCurArchiveBooks().setItem(position, shelfBook)

    fun getRecentBook(count: Int): List<ShelfBook> {
        val start = System.currentTimeMillis()

        var totalShelfCount = 0
        mArchiveList.forEach {
            totalShelfCount += it.list.size
        }

        // At or below count books, every book is pooled and sorted with comparator; above it, the
        // per-archive lists are merged pairwise, keeping the count newest.
        val result = if (totalShelfCount <= count) {
            val result = mutableListOf<ShelfBook>()
            mArchiveList.forEach {
                it.list.forEach { book ->
                    result.add(book)
                }
            }
            result.sortWith(comparator)
            result
        } else {
            // The merge picks by readUpdateTime alone, so it yields the newest books only if each
            // archive list is already ordered newest first.
            mergeBookList(mArchiveList.map {
                it.list
            }, count)
        }


        WRLog.log(Log.INFO, TAG, "getRecentBook cost ${System.currentTimeMillis() - start} , totalShelfCount : $totalShelfCount, count : $count")
        return result
    }


    fun archive(checkShelfBooks: List<ShelfBook>, archiveId: Int, archiveName: String): List<ShelfBook> {
        // A missing target archive is created, added to mArchiveList and, if a parent exists,
        // added as an entry to the parent's list.
        var archiveById = getArchiveById(archiveId)
        if (null == archiveById) {
            // 新建目标归档
            archiveById = ArchiveBooks(archiveId)
            addArchiveBooks(archiveById)
            getParentArchive()?.list?.add(archiveById)
        }
        archiveById.archiveName = archiveName
        // checkCount counts chosen books still to find; the scan stops once it reaches 0.
        var checkCount = checkShelfBooks.size
        for (arc in mArchiveList) {
            if (0 >= checkCount) {
                //已完成
                break
            }
            if (arc.archiveId == archiveId) {
                // 目标归档，不需要重复操作
                continue
            }
            if (arc.isEmpty()) {
                continue
            }
            // 将选中的图书从原归档移动至目标归档
            var eraseIndex = 0
            var insertIndex = 0
            val list = arc.list
            val moveSize = list.size
            // In-place stable compaction: chosen books move to the target with their archiveId
            // updated, and kept books shift down to insertIndex. For [A,B,C,D] with B and D
            // chosen, insertIndex ends at 2 and the tail is cut, leaving [A,C].
            while (moveSize > eraseIndex) {
                val book = list[eraseIndex]
                if (checkCount > 0 && checkShelfBooks.contains(book)) {
                    archiveById.add(book)
                    book.archiveId = archiveId
                    --checkCount
                } else {
                    list[insertIndex++] = book
                }
                ++eraseIndex
            }
            if (insertIndex != list.size) {
                // 截掉移走图书后多余的尾部
                list.subList(insertIndex, list.size).clear()
            }
        }
        // Both the target and the parent list are re-sorted with comparator after the move.
        if (!archiveById.isEmpty()) {
            archiveById.sortBooks(comparator)
        }
        getParentArchive()?.list?.run {
            sortWith(comparator)
        }
        return checkShelfBooks
    }

    // List form for callers holding the checked books as a list; the same books are deleted.
    open fun delete(checkedBookList: MutableList<ShelfBook>): MutableMap<Int, MutableList<ShelfBook>> = delete(checkedBookList.toSet())

    open fun delete(checkedSet: Set<ShelfBook>): MutableMap<Int, MutableList<ShelfBook>> {
        val deleteIdMap = HashMap<Int, MutableList<ShelfBook>>()
        mArchiveList.forEach { archive ->
            var deleteCount = 0
            val oldList = archive.list
            if (oldList.isNotEmpty()) {
                val groupBy = oldList.groupBy {
                    // With one checked book, the match is by bookId and shelfType, so another
                    // object with the same pair counts; otherwise Set membership by equals
                    // decides.
                    if (checkedSet.size == 1) {
                        // 单选时按 bookId 和 shelfType 匹配
                        checkedSet.filter { item ->
                            it.bookId == item.bookId && it.shelfType == item.shelfType
                        }.isNotEmpty()
                    } else {
                        checkedSet.contains(it)
                    }
                }
                val deleteList = groupBy[true] ?: listOf()//被选中的图书列表
                val keepList = groupBy[false]
                if (deleteList.isNotEmpty()) {
                    deleteCount = deleteList.size
                }
                if (deleteCount > 0) {
                    val oldDeleteList = deleteIdMap[archive.archiveId]?.let { old ->
                        old.toMutableList().apply { addAll(old) }.toMutableList()
                    } ?: deleteList.toMutableList()
                    // Deleted books are recorded under their archive id, and the archive's list
                    // becomes a new list of the kept books.
                    deleteIdMap[archive.archiveId] = oldDeleteList

                    val keepBooks = keepList?.toMutableList() ?: mutableListOf()
                    archive.list = keepBooks
                }
            }
        }

        //需要特殊处理处于归档tab的归档的删除，其中的图书也要全部删掉
        val t = checkedSet.toMutableList()
        val deleteArchiveIDs = mutableListOf<ArchiveBooks>()
        // Checked archive entries are then dissolved together with their books (keepBooks false).
        t.forEach {
            if (it is ArchiveBooks) {
                deleteArchiveIDs.add(it as ArchiveBooks)
            }
        }
        deleteArchiveIDs.forEach {
            deleteArchive(it.archiveId, false)
        }

        // The secret count is cleared so the next computeSecreteCount rescans.
        resetSecretCount()
        return deleteIdMap
    }

    /**
     * 删除指定归档，并且根据flag决定是否将归档中的图书移动到未归档
     */
    fun deleteArchive(archiveId: Int, keepBooks: Boolean): ArchiveBooks? {
        // The archive is removed from both the parent's entries and mArchiveList; with keepBooks
        // its books are appended to archive 0 and re-sorted. Returns the removed archive, or null
        // if none matched.
        val targetArchive = getArchiveById(archiveId)
        if (null != targetArchive) {
            //移除原先的归档
            getParentArchive()?.list?.remove(targetArchive)
            mArchiveList.remove(targetArchive)

            val booksInArchive = targetArchive.list
            if (keepBooks && !booksInArchive.isEmpty()) {
                //归档图书需要移到首页
                getArchiveById(SEARCH_DEFAULT_ARCHIVE_ID)?.run {
                    add(booksInArchive)
                    list.sortWith(comparator)
                }
            }
        }
        return targetArchive
    }

    fun fillArchiveBooks(archiveId: Int,
                         name: String?,
                         shelfBooks: List<ShelfBook>) {
        // An existing archive keeps its name; only a new one takes name, or 归档 when null. Either
        // way the list becomes a new copy of shelfBooks.
        var target = getArchiveById(archiveId)
        if (null == target) {
            //新创建的归档
            target = ArchiveBooks(archiveId)
            target!!.archiveName = name ?: "归档"
            addArchiveBooks(target)
        }
        target!!.list = shelfBooks.toMutableList()
    }

    override fun searched(): Boolean {
        return false
    }

    fun search(target: String?): MutableList<ShelfBook>? {
        // Null or empty text returns null, not an empty list.
        if (target.isNullOrEmpty()) {
            return null
        }
        val books = LinkedList<ShelfBook>()
        // One scratch array is shared by every match call; each matching book copies its two
        // entries out at once.
        val matchIndex = IntArray(2)
        mArchiveList.forEach {
            it.list.forEach {
                it.matchShelfBook(target, matchIndex, books)
            }
        }

        //排序
        sortMatches(books)
        return books
    }

    private fun mergeBookList(lists: List<MutableList<ShelfBook>>, count: Int): List<ShelfBook> {
        if (lists.isEmpty()) {
            return mutableListOf()
        }
        return helper(lists, 0, lists.size - 1, count)
    }

    // 分治合并各列表，按阅读更新时间取前 count 本
    private fun helper(arrays: List<MutableList<ShelfBook>>, l: Int, r: Int, count: Int): List<ShelfBook> {
        // A single list is returned as is, two are merged, and more are split at mid with the
        // halves merged; each merge keeps at most count books.
        if (l == r) {
            return arrays[l]
        }
        if (l + 1 == r) {
            return merge2Arrays(arrays[l], arrays[r], count)
        }
        val mid = l + (r - l) / 2
        val lArr = helper(arrays, l, mid, count)
        val rArr = helper(arrays, mid + 1, r, count)
        return merge2Arrays(lArr, rArr, count)
    }

    private fun merge2Arrays(a: List<ShelfBook>, b: List<ShelfBook>, count: Int): MutableList<ShelfBook> {
        // Two-way merge by readUpdateTime, with null times as 0 and ties going to b: a times
        // [9,5], b [7] and count 2 give [9,7].
        val total = (a.size + b.size).coerceAtMost(count)
        val result = mutableListOf<ShelfBook>()
        var i = 0
        var j = 0
        (0 until total).forEach {
            if (i < a.size) {
                if (j >= b.size) {
                    result.add(a[i++])
                } else {
                    val aR = a[i].readUpdateTime?.time ?: 0L
                    val bR = b[j].readUpdateTime?.time ?: 0L
                    if (aR > bR) {
                        result.add(a[i++])
                    } else {
                        result.add(b[j++])
                    }
                }
            } else {
                result.add(b[j++])
            }
        }
        return result
    }

    private fun ShelfBook.matchShelfBook(target: String,
                                         matchIndex: IntArray,
                                         matchResult: MutableList<ShelfBook>) {
        // Tries title, author, Latin title and Latin author in turn, stopping at the first hit.
        // Priority is 0 for a title or author hit with matchIndex[0] at most 0, else 2; Latin hits
        // give 1 or 3. searchType is 1 for title hits and 2 for author hits.
        var block = {
            (this.title?.run {
            if (ServiceHolder.userHelper.searchOriString(this@matchShelfBook.title, target, matchIndex)) {
                this@matchShelfBook.searchPriority = if (matchIndex[0] <= 0) 0 else 2
                this@matchShelfBook.searchType = 1
                true
            } else {
                false
            }
        } ?: false) || (this.author?.run {
            if (ServiceHolder.userHelper.searchOriString(this@matchShelfBook.author, target, matchIndex)) {
                this@matchShelfBook.searchPriority =
                        if (matchIndex[0] > 0) 2 else 0
                this@matchShelfBook.searchType = 2
                true
            } else {
                false
            }
        } ?: false) || (this.titleLatin?.run {
            if (!this.isEmpty() && ServiceHolder.userHelper.searchLatinString(this@matchShelfBook.titleLatin, target, matchIndex)) {
                this@matchShelfBook.searchPriority =
                        if (matchIndex[0] <= 0) 1 else 3
                this@matchShelfBook.searchType = 1
                true
            } else {
                false
            }
        } ?: false) || (this.authorLatin?.run {
            if (!this.isEmpty() && ServiceHolder.userHelper.searchLatinString(this@matchShelfBook.authorLatin, target, matchIndex)) {
                this@matchShelfBook.searchPriority =
                        if (matchIndex[0] <= 0) 1 else 3
                this@matchShelfBook.searchType = 2
                true
            } else {
                false
            }
        } ?: false)
        }

        // Only a match records matchIndex as searchStart and searchEnd and joins the results.
        if (block()) {
            this.searchStart = matchIndex[0]
            this.searchEnd = matchIndex[1]
            matchResult.add(this)
        }
    }

    private fun sortMatches(searchBooks: MutableList<ShelfBook>?) {
        if (null != searchBooks && !searchBooks.isEmpty()) {
            // Lower searchPriority comes first; on ties the newer readUpdateTime comes first, and
            // a book with no time sorts before one with a time.
            searchBooks.sortWith { lhs, rhs ->
                val priorDiff = lhs.searchPriority - rhs.searchPriority
                if (priorDiff != 0) {
                    priorDiff
                } else {
                    val lhsRdt = lhs.readUpdateTime
                    val rhsRdt = rhs.readUpdateTime
                    when {
                        lhsRdt == null && rhsRdt == null -> 0
                        lhsRdt == null -> -1
                        rhsRdt == null -> 1
                        else -> -lhsRdt.compareTo(rhsRdt)
                    }
                }
            }
        }
    }
}
