package com.tencent.calvaza.storage

import com.google.common.collect.Range
import com.tencent.calvaza.model.customize.Anchor
import com.tencent.calvaza.storage.setting.ChapterSettingInterface

/*
 * 对应于ChapterIndex实体类的 Model类接口
 */
interface ChapterIndexInterface {
    fun setAnchorCharPos(count: Int)
    fun getAnchorPos(fakeAnchor: String): Int
    fun getAnchorCharPos(): Int
    fun anchorLengthInChar(key: Int): Int
    fun setPrefixLengthInChar(count: Int)
    fun setPosPair(posPair: PosPair)
    fun getLength(): Int
    /**
     * Nullable, and setFakeAnchor also accepts null.
     */
    fun getFakeAnchor(): String?
    fun charPos2htmlPos(pos: Int): Int
    /**
     * Replaces the layout data in one call; posPair and uiAnchors may be null here.
     */
    fun refresh(pages: IntArray, pagesInChar: IntArray, pagesInIndex: IntArray, lines: IntArray, length: Int, isChapterDownload: Boolean, wordCount: Int, config: ChapterSettingInterface, styleIds: IntArray, posPair: PosPair?, uiAnchors: Map<String, Anchor>?)
    fun setActualOffset(count: Int)
    fun setActualLength(count: Int)
    fun getPrefix(): String
    fun getActualLength(): Int
    fun getOffset(): Int
    fun setFakeAnchor(fakeAnchor: String?)
    fun getTitle(): String
    fun getPos(): Int
    fun isChapterDownload(): Boolean
    fun getActualOffset(): Int
    fun getPrefixLengthInChar(): Int
    fun getPagesInIndex(): IntArray
    fun isActive(range: Range<Int>): Boolean
    fun getSequence(): Int
    fun getId(): Int
    fun getAnchor(pos: Int): Anchor?
    fun getAnchorTitle(range: Range<Int>): String
    fun getPageAnchorsInChapter(range: Range<Int>): MutableList<Anchor>
    /**
     * Returns null when no range is found for the position.
     */
    fun getRange(pos: Int): Range<Int>?
    fun setPageOffset(count: Int)
    fun getEstimatePage(): Int
    fun setChapterDownload(b: Boolean)
    fun getPrefixedLength(): Int
    fun getLines(): IntArray
    fun getWordCount(): Int
    fun txt2html(pos: Int): Int
    fun getBookId(): String
    fun getPages(): IntArray
    /**
     * Both anchor maps are mutable and may be null.
     */
    fun getAnchors(): MutableMap<String, Anchor>?
    fun setPos(pos: Int)
    fun getPageOffset(): Int
    fun getLevel(): Int
    fun getStyleIds(): IntArray
    fun getEstimateOffset(): Int
    /**
     * Nullable counterpart of html2txt, so callers must handle null.
     */
    fun html2txtNullable(key: Int): Int?
    fun isReady(): Boolean
    fun setEstimateOffset(count: Int)
    fun setTranslateTitle(translateTitle: String?)
    fun getConfig(): ChapterSettingInterface
    fun getTranslateTitle(): String?
    fun getPosPair(): PosPair
    fun setEstimatePage(count: Int)
    fun html2txt(pos: Int): Int
    fun setPages(pages: IntArray)
    fun setStyleIds(arr: IntArray)
    fun getPagesInChar(): IntArray
    fun setOffset(count: Int)
    fun getIndexPath(): String
    fun htmlPos2charPos(pos: Int): Int
    fun setLength(count: Int)
    fun getUiAnchors(): MutableMap<String, Anchor>?
    fun setConfig(config: ChapterSettingInterface)
    fun setLevel(level: Int)
    fun setLines(lines: IntArray)
    fun setPagesInChar(pagesInChar: IntArray)
    fun setPagesInIndex(pagesInIndex: IntArray)
    fun setPrefixedLength(count: Int)
    fun setPrefixedLengthInChar(prefixedLengthInChar: Int)
    fun setTitle(title: String)
    fun setWordCount(count: Int)
}
