/*
 * Declares the model contract for one chapter's index. It covers the chapter's identity (id,
 * sequence, bookId), its title, translated title and prefix, and its lengths, offsets and page
 * estimates. It also holds the page, line and style arrays, the anchor maps and lookups, and the
 * methods that convert between position kinds. The refresh method replaces the layout arrays,
 * length, download flag, word count, config, styles, position pair and UI anchors together in one
 * call.
 */
package com.tencent.calvaza.storage

import com.google.common.collect.Range
import com.tencent.calvaza.model.customize.Anchor
import com.tencent.calvaza.storage.setting.ChapterSettingInterface

/*
 * 对应于ChapterIndex实体类的 Model类接口
 */
interface ChapterIndexInterface {
    fun getAnchorPos(fakeAnchor: String): Int
    var anchorCharPos: Int
    fun anchorLengthInChar(key: Int): Int
    var length: Int
    var fakeAnchor: String?
    fun charPos2htmlPos(pos: Int): Int
    /**
     * Takes every layout array in one call, so pages, pagesInChar, pagesInIndex and lines are
     * updated together along with length and config.
     */
    fun refresh(pages: IntArray, pagesInChar: IntArray, pagesInIndex: IntArray, lines: IntArray, length: Int, isChapterDownload: Boolean, wordCount: Int, config: ChapterSettingInterface, styleIds: IntArray, posPair: PosPair?, uiAnchors: Map<String, Anchor>?)
    val prefix: String
    var actualLength: Int
    var offset: Int
    var title: String
    var pos: Int
    var isChapterDownload: Boolean
    var actualOffset: Int
    var prefixLengthInChar: Int
    var pagesInIndex: IntArray
    fun isActive(range: Range<Int>): Boolean
    val sequence: Int
    val id: Int
    fun getAnchor(pos: Int): Anchor?
    fun getAnchorTitle(range: Range<Int>): String
    fun getPageAnchorsInChapter(range: Range<Int>): List<Anchor>
    fun getRange(pos: Int): Range<Int>?
    var estimatePage: Int
    var prefixedLength: Int
    var lines: IntArray
    var wordCount: Int
    fun txt2html(pos: Int): Int
    val bookId: String
    var pages: IntArray
    val anchors: MutableMap<String, Anchor>?
    var pageOffset: Int
    var level: Int
    var styleIds: IntArray
    var estimateOffset: Int
    fun html2txtNullable(key: Int): Int?
    fun isReady(): Boolean
    var config: ChapterSettingInterface
    var translateTitle: String?
    var posPair: PosPair
    fun html2txt(pos: Int): Int
    var pagesInChar: IntArray
    val indexPath: String
    fun htmlPos2charPos(pos: Int): Int
    val uiAnchors: MutableMap<String, Anchor>?
    fun setPrefixedLengthInChar(prefixedLengthInChar: Int)
}
