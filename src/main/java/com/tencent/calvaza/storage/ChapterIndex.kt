/*
 * Holds one chapter's layout index: its page and line arrays, style ids, its anchors, and the pair
 * of range maps (posPair) that translate between positions in the chapter's HTML and positions in
 * its extracted text. The constructor and refresh both end in handleAnchor, which rebuilds the
 * anchor maps and anchorRangeMap. Every anchor lookup reads anchorRangeMap, and handleAnchor must
 * run after title is set. expandChapterIndexes flattens EPUB chapters into one entry per visible
 * anchor using shallow clones, and the isSame methods let a QMUISection diff compare those
 * entries.
 */
package com.tencent.calvaza.storage

import android.util.SparseArray

import com.google.common.base.Optional
import com.google.common.base.Preconditions
import com.google.common.collect.BoundType
import com.google.common.collect.Range
import com.google.common.collect.RangeMap
import com.google.common.collect.TreeRangeMap
import com.qmuiteam.qmui.widget.section.QMUISection
import com.tencent.calvaza.cleaner.PathStorage
import com.tencent.calvaza.model.customize.Anchor
import com.tencent.calvaza.model.domain.Chapter
import com.tencent.calvaza.serviceholder.ServiceHolder
import com.tencent.calvaza.storage.setting.ChapterSettingInterface
import com.tencent.calvaza.util.UIUtil

import java.io.File
import java.util.ArrayList
import java.util.LinkedHashMap

class ChapterIndex(
    override val bookId: String,
    override val id: Int,
    override val sequence: Int,
    pages: IntArray,
    pagesInChar: IntArray,
    pagesInIndex: IntArray,
    lines: IntArray,
    title: String?,
    length: Int,
    downloaded: Boolean,
    wordCount: Int,
    config: ChapterSettingInterface,
    styleIds: IntArray,
    posPair: PosPair?,
    anchors: Map<String, Anchor>?,
    translateTitle: String?
) : ChapterIndexInterface, Cloneable, QMUISection.Model<ChapterIndex> {

    companion object {
        /**
         * A Unicode private-use code point, unlikely in ordinary text; suffix appends it and a
         * newline to mark a chapter's end.
         */
        const val CHAPTER_LAST_TAG = '\uF108'
        @JvmStatic
        var suffix = String(charArrayOf(CHAPTER_LAST_TAG, '\n')) // 章节末尾标记字符加换行

        /**
         * Builds the chapter label from a number, so 12 gives 第12章; the String overload does the
         * same for an index already formatted as text.
         */
        fun getPrefix(chapterIdx: Int): String {
            return "第" + chapterIdx + "章"
        }

        fun getPrefix(chapterIdx: String): String {
            return "第" + chapterIdx + "章"
        }

        fun expandChapterIndexes(list: List<ChapterIndex>, chapters: SparseArray<Chapter>, isEPub: Boolean): ArrayList<ChapterIndex> {
            val chapterIndexes: ArrayList<ChapterIndex> = ArrayList()

            if (isEPub) {
                for (i in list) {
                    // The chapter is taken from the passed sparse array first, then from the
                    // chapter service; if neither has it, the entry is dropped from the result
                    // altogether.
                    val chapter = chapters.get(i.id) ?: ServiceHolder.chapterService()
                        .getChapter(i.bookId, i.id) ?: continue
                    i.level = chapter.level
                    chapterIndexes.add(i)
                    var hasValidAnchor = false
                    // Each visible anchor whose title differs from the chapter title becomes its
                    // own shallow clone placed at the anchor's position. The clone keeps the
                    // chapter title, so its shown title is later resolved through anchorCharPos.
                    if (!i.uiAnchors.isNullOrEmpty()) {
                        for (anchor in i.uiAnchors?.values ?: arrayListOf()) {
                            if (anchor.title == chapter.title) continue
                            val clone = i.clone()
                            clone.level = anchor.level
                            clone.anchorCharPos = anchor.pos
                            if (!anchor.translateTitle.isNullOrEmpty()) {
                                clone.translateTitle = anchor.translateTitle
                            }
                            chapterIndexes.add(clone)
                            hasValidAnchor = true
                        }
                    }

                    // The Chapter's own anchors are used only when no clone came from uiAnchors.
                    // These clones carry the anchor title directly with anchorCharPos 0.
                    if (!hasValidAnchor && chapter.anchors != null) {
                        for (anchor in chapter.anchors!!) {
                            if (anchor.title == chapter.title) {
                                continue
                            }
                            val clone = i.clone()
                            clone.level = anchor.level
                            clone.title = anchor.title
                            clone.translateTitle = anchor.translateTitle
                            clone.anchorCharPos = 0
                            chapterIndexes.add(clone)
                        }
                    }
                }
            } else {
                // Non-EPUB books get no anchor entries; the result is a new list holding the same
                // objects.
                chapterIndexes.addAll(list)
            }
            return chapterIndexes
        }
    }

    override var pages = pages
    override var pagesInChar = pagesInChar
    override var pagesInIndex = pagesInIndex
    override var actualOffset: Int = 0
    /**
     * The setter only stores the flag, so assigning false still reads true while the downloaded
     * file exists on disk.
     */
    override var isChapterDownload: Boolean
        get() = downloadFlag || File(PathStorage.getDownloadPath(bookId, id)).exists()
        set(value) {
            downloadFlag = value
        }
    override var config = config
    override var styleIds = styleIds
    override lateinit var posPair: PosPair
    /**
     * chapter title
     */
    override var title = ""
    override var length: Int = 0
    override var offset: Int = 0
    override var actualLength: Int = 0
    override var uiAnchors: MutableMap<String, Anchor>? = null
    /**
     * Computed once from sequence; it is declared before the init block, so it is ready when init
     * measures it.
     */
    override val prefix: String = getPrefix(sequence)
    override var translateTitle: String? = ""
    override var level: Int = 0 // 章节所处的层级
    override var pageOffset: Int = 0
    override var estimateOffset: Int = 0
    override var estimatePage: Int = 0
    /**
     * prefix + title 的字节长度
     */
    override var prefixedLength: Int = 0
    /**
     * prefix + title 的字数
     */
    override var prefixLengthInChar: Int = 0
    /**
     * Position of the anchor this entry stands for; 0 marks the chapter's own head entry, which
     * isActive and getAnchor treat specially.
     */
    override var anchorCharPos: Int = 0
    override var anchors: MutableMap<String, Anchor>? = null
    override var fakeAnchor: String? = null
    override var lines = lines
    override var pos: Int = 0
    /**
     * 章节字数
     */
    override var wordCount: Int = 0

    private var downloadFlag = downloaded // 是否下载到客户端标识
    /**
     * Splits positions into segments. Positions before the first visible anchor map to absent,
     * then each visible anchor covers positions from its pos onward until a later put overrides
     * them. Built by handleAnchor; the getters use !! and rely on it having run.
     */
    private var anchorRangeMap: RangeMap<Int, Optional<Anchor>>? = null

    init {
        // With an absent posPair both maps are empty, so html2txt and txt2html return their input
        // unchanged.
        this.posPair = posPair ?: PosPair(TreeRangeMap.create(), TreeRangeMap.create())
        // title has to be set before handleAnchor, which compares anchor titles against it.
        this.title = title ?: ""
        this.length = length
        this.translateTitle = translateTitle ?: ""
        this.wordCount = wordCount
        // Example: sequence 3 and title "Intro" give prefix 第3章, which is 7 bytes in UTF-8 and 3
        // chars, so prefixedLength is 12 and prefixLengthInChar is 8.
        this.prefixedLength = this.prefix.toByteArray().size + this.title.toByteArray().size
        this.prefixLengthInChar = this.prefix.length + this.title.length
        handleAnchor(anchors)
    }

    private fun getAnchorBegin(range: Range<Int>): Anchor? {
        // Open bounds become the first included position, so (99,200] looks up 100 here and 200 in
        // getAnchorEnd, while [100,200) ends at 199.
        val beginPos = if (range.lowerBoundType() == BoundType.CLOSED) range.lowerEndpoint() else range.lowerEndpoint() + 1
        return anchorRangeMap!!.get(beginPos)?.orNull()
    }

    private fun getAnchorEnd(range: Range<Int>): Anchor? {
        val endPos = if (range.upperBoundType() == BoundType.CLOSED) range.upperEndpoint() else range.upperEndpoint() - 1
        return anchorRangeMap!!.get(endPos)?.orNull()
    }

    private fun handleAnchor(anchors: Map<String, Anchor>?) {
        // Each call replaces anchors, uiAnchors and anchorRangeMap with new objects, so clones
        // made earlier keep the old ones.
        anchorRangeMap = TreeRangeMap.create()
        anchorRangeMap?.put(Range.all(), Optional.absent())
        this.anchors = LinkedHashMap()
        this.uiAnchors = LinkedHashMap()
        if (anchors != null) {
            val tmp = ArrayList(anchors.values)
            // Sorted by Anchor's own ordering. Each atLeast(pos) put overwrites everything from
            // pos upward, so visible anchors at 100 and 300 give (-inf,100) absent, [100,300)
            // first and [300,+inf) second.
            tmp.sort()
            for (a in tmp) {
                // Every anchor is kept here for href lookups in getAnchorPos, whether shown in the
                // catalog or not.
                this.anchors!![a.anchor] = a
                if (a.isShowInCategory) {
                    // 与章节标题相同的 anchor 不单独展示
                    if (this.title.isNotEmpty() && this.title == a.title) {
                        continue
                    }
                    this.uiAnchors!![a.anchor] = a
                    anchorRangeMap?.put(Range.atLeast(a.pos), Optional.of(a))
                }
            }
        }
    }

    /**
     * Converts both ends of the segment holding htmlPos with html2txt: for segment [100,300)
     * mapping to 40 and 150, the result is 110. The last segment runs to wordCount and the first
     * from 0. With no visible anchors the only segment is unbounded, and the method throws.
     */
    override fun anchorLengthInChar(htmlPos: Int): Int {
        val range = getRange(htmlPos) ?: return 0
        val begin = when {
            range.hasLowerBound() && range.hasUpperBound() -> html2txt(range.upperEndpoint()) - html2txt(range.lowerEndpoint())
            range.hasLowerBound() && !range.hasUpperBound() -> wordCount - html2txt(range.lowerEndpoint())
            !range.hasLowerBound() && range.hasUpperBound() -> html2txt(range.upperEndpoint())
            else -> throw IllegalArgumentException("invalid anchor range:$range")
        }
        return begin
    }

    override fun charPos2htmlPos(charPos: Int): Int {
        // Strips the prefix first and floors at 0, so with prefixLengthInChar 8, charPos 20 gives
        // txt2html(12), and any position inside the label gives txt2html(0).
        return txt2html(Math.max(charPos - prefixLengthInChar, 0))
    }

    override fun getAnchor(htmlPos: Int): Anchor? {
        val range = Range.singleton(htmlPos)
        // For a singleton range both ends fall in one segment, so this yields the anchor whose
        // segment holds htmlPos, or null before the first visible anchor.
        return if (getAnchorBegin(range) == null && anchorCharPos == 0) {
            null
        } else {
            getAnchorEnd(range)
        }
    }

    override fun getAnchorPos(href: String): Int {
        // Searches all anchors, not only visible ones; -1 means the href is unknown.
        return if (this.anchors!!.containsKey(href)) {
            this.anchors!![href]!!.pos
        } else {
            -1
        }
    }

    override fun getAnchorTitle(range: Range<Int>): String {
        Preconditions.checkNotNull(range)
        // The range start must lie in an anchor segment, but the title comes from the segment at
        // the range end. An anchor with a null or empty title falls back to the chapter title.
        return if (getAnchorBegin(range) == null) {
            title
        } else {
            val anchor = getAnchorEnd(range)
            if (anchor != null && anchor.title != null && !anchor.title.isEmpty()) {
                anchor.title
            } else {
                title
            }
        }
    }

    /**
     * Collects visible anchors starting inside the range, then adds the anchor covering the range
     * start, so a page continuing an earlier section still lists it. contains relies on Anchor
     * equality to skip duplicates.
     */
    override fun getPageAnchorsInChapter(range: Range<Int>): List<Anchor> {
        val list = ArrayList<Anchor>()
        if (uiAnchors?.isNotEmpty() == true) {
            for ((_, anchor) in uiAnchors!!) {
                if (range.contains(anchor.pos)) {
                    list.add(anchor)
                }
            }
        }
        val beginAnchor = getAnchorBegin(range)
        if (beginAnchor != null && list.contains(beginAnchor).not()) {
            list.add(beginAnchor)
        }
        list.sort()
        return list
    }

    override val indexPath: String get() = config.indexPath ?: ""

    override fun getRange(htmlPos: Int): Range<Int>? {
        return anchorRangeMap!!.getEntry(htmlPos)?.key
    }

    override fun html2txt(htmlPos: Int): Int {
        var result = htmlPos

        // An HTML position with no entry is returned unchanged. Otherwise the offset is shifted:
        // htmlPos 50, entry value 20 and entry1 value 40 give 30. A result outside entry1's range
        // is clamped, so [20,25) turns 30 into 24, and a result below the range goes to its lower
        // endpoint.
        val entry = posPair.second.getEntry(result)
        if (null != entry) {
            // html pos to elem pos
            result = entry.value
            // elem pos to txt pos
            val entry1 = posPair.first.getEntry(result)
            if (null != entry1) {
                result = (htmlPos - entry1.value) + entry.value
                val eRange = entry1.key
                // fix boundary issue
                if (eRange.contains(result).not()) {
                    result = when {
                        !eRange.hasUpperBound() -> eRange.lowerEndpoint()
                        eRange.upperEndpoint() > result -> eRange.lowerEndpoint()
                        else -> eRange.upperEndpoint() - 1
                    }
                }
            }
        }
        return result
    }

    /**
     * A position outside every HTML range is matched to the last range starting before it. The
     * result is 0 when no range starts before it, and null when the map is empty or the element
     * position has no text entry.
     */
    override fun html2txtNullable(htmlPos: Int): Int? {
        var result = htmlPos

        var entry = posPair.second.getEntry(result)

        if (entry == null) {
            val rangeMap = posPair.second.asMapOfRanges()
            if (rangeMap.isNotEmpty()) {
                // 取起点在 htmlPos 之前的最后一个区间
                entry = rangeMap.entries.asSequence()
                    .sortedBy { it.key.lowerEndpoint() }
                    .takeWhile { it.key.lowerEndpoint() < htmlPos }
                    .lastOrNull()

                if (entry == null) {
                    return 0
                }
            }
        }

        entry?.run {
            // html pos to elem pos
            result = value
            // elem pos to txt pos
            val entry1 = posPair.first.getEntry(result) ?: return null
            // Runs exactly once; break only leaves after clamping. A result at or past the upper
            // end becomes upper - 1, and anything else out of range becomes the lower endpoint.
            do {
                result = htmlPos - entry1.value + value

                val eRange = entry1.key
                if (eRange.contains(result).not()) {
                    result = when {
                        eRange.hasUpperBound() && eRange.upperEndpoint() <= result -> eRange.upperEndpoint() - 1
                        else -> eRange.lowerEndpoint()
                    }
                    break
                }
            } while (false)
        } ?: return null

        return result
    }

    override fun htmlPos2charPos(htmlPos: Int): Int {
        val txtPos = html2txt(htmlPos)
        // Int.MAX_VALUE passes through untouched, so adding the prefix cannot overflow it.
        return if (txtPos == Int.MAX_VALUE) txtPos else txtPos + prefixLengthInChar
    }

    override fun isActive(range: Range<Int>): Boolean {
        // True when the anchor at the range end sits at anchorCharPos; with no anchor at either
        // end, only the head entry with anchorCharPos 0 is active.
        val anchorEnd = getAnchorEnd(range)
        return if (anchorEnd != null) {
            anchorEnd.pos == anchorCharPos
        } else {
            getAnchorBegin(range) == null && anchorCharPos == 0
        }
    }

    override fun isReady(): Boolean {
        return pages.isNotEmpty() && config.htmlVersion == 10
    }

    /**
     * Replaces layout data in place; id, sequence and title are kept.
     */
    override fun refresh(
        pages: IntArray, pagesInChar: IntArray, pagesInIndex: IntArray,
        lines: IntArray, length: Int, downloaded: Boolean,
        wordCount: Int, config: ChapterSettingInterface, styleIds: IntArray,
        posPair: PosPair?,
        anchors: Map<String, Anchor>?
    ) {
        this.pages = pages
        this.pagesInChar = pagesInChar
        this.pagesInIndex = pagesInIndex
        this.lines = lines
        this.downloadFlag = downloaded
        this.config = config
        this.styleIds = styleIds
        this.posPair = posPair ?: PosPair(TreeRangeMap.create(), TreeRangeMap.create())
        this.length = length
        this.wordCount = wordCount
        // Prefix lengths are recomputed only while prefixedLength is positive, so a 0 set from
        // outside survives refreshes.
        if (this.prefixedLength > 0) {
            this.prefixedLength = this.prefix.toByteArray().size + this.title.toByteArray().size
            this.prefixLengthInChar = this.prefix.length + this.title.length
        }
        this.handleAnchor(anchors)
    }

    override fun setPrefixedLengthInChar(prefixedLengthInChar: Int) {
        this.prefixLengthInChar = prefixedLengthInChar
    }

    override fun toString(): String = "$title - ${anchorRangeMap!![anchorCharPos]}"

    override fun txt2html(txtPos: Int): Int {
        var result = txtPos

        // Reverses html2txt with exact lookups: txtPos 30, first giving 20 and second(20) giving
        // 25 yield 20 + 30 - 25 = 25. If the first lookup fails, txtPos is returned; if the second
        // fails, the element position is returned.
        val entry = posPair.first.get(result)
        if (null != entry) {
            // txt pos to elem pos
            result = entry
            // elem pos to html pos
            val entry1 = posPair.second.get(result)
            if (null != entry1) {
                result += txtPos - entry1
            }
        }
        return result
    }

    override fun clone(): ChapterIndex {
        // Object.clone copies shallowly: arrays, posPair and the anchor maps stay shared with the
        // original until one side reassigns them.
        return super.clone() as ChapterIndex
    }

    override fun cloneForDiff(): ChapterIndex {
        return this.clone()
    }

    override fun isSameContent(other: ChapterIndex): Boolean {
        // Compares what a catalog row shows: id and level, then each side's title resolved at its
        // own anchorCharPos with spaces removed by UIUtil.trimAllSpace.
        return if (other.id != this.id || other.level != this.level) {
            // 章节id不等或者章节层级不相等时,返回false
            false
        } else {
            val title = UIUtil.trimAllSpace(other.getAnchorTitle(Range.singleton(other.anchorCharPos)))
            val anchorTitle = UIUtil.trimAllSpace(this.getAnchorTitle(Range.singleton(this.anchorCharPos)))
            anchorTitle == null && title == null || anchorTitle != null && anchorTitle == title
        }
    }

    override fun isSameItem(other: ChapterIndex): Boolean {
        // Clones from uiAnchors differ here by anchorCharPos, and fallback clones differ by title.
        return other.id == this.id &&
                other.anchorCharPos == this.anchorCharPos &&
                other.title == this.title
    }
}
