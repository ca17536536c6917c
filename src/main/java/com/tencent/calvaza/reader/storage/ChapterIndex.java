/*
 * Holds the index of one chapter of a book: page, line and style arrays, its length and word
 * count, a display prefix built from the sequence number, and the chapter's anchors. Anchors are
 * kept three ways: all of them by name, the category ones by name, and the category ones in a
 * range map from position to anchor, which the anchor lookups, titles and lengths read. A pair of
 * integer range maps converts offsets both ways between html and text, and htmlPos2charPos adds
 * the prefix length on top. The constructor builds all of this, and refresh rebuilds it from new
 * data while keeping the id, sequence, prefix and title. The class also acts as a diff item
 * through cloneForDiff, isSameItem and isSameContent.
 */
package com.tencent.calvaza.reader.storage;

import android.util.Pair;

import androidx.annotation.Nullable;

import com.google.common.collect.BoundType;
import com.google.common.collect.Range;
import com.google.common.collect.RangeMap;
import com.google.common.collect.TreeRangeMap;
import com.qmuiteam.qmui.widget.section.b_2;
import com.tencent.calvaza.model.customizeDomain.Anchor;
import com.tencent.calvaza.storage.setting.ChapterSetting;
import com.tencent.calvaza.util.WRUIUtil;

import d.c.b.a.m;
import d.c.b.a.n;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * 章节索引
 */
public class ChapterIndex implements Cloneable, b_2.a<ChapterIndex> {
    public static String suffix = "\uf108\n";
    private final String bookId;
    private final int id;
    private final int sequence;
    private int[] pages;
    private int[] pagesInChar;
    private int[] pagesInIndex;
    private int[] lines;
    private String title;
    private int level;
    private int length;
    private int actualLength;
    private int actualOffset;
    private int pageOffset;
    private int offset;
    private boolean downloaded;
    private ChapterSetting config;
    private int[] styleIds;
    private int wordCount;
    private int prefixedLength;
    private int prefixedLengthInChar;
    private final String prefix;
    private int estimatePage;
    private int estimateOffset;
    /**
     * Never null after construction or refresh: a missing pair is replaced by two empty maps, and
     * with those html2txt and txt2html return their input unchanged.
     */
    private PosPair posPair;
    /**
     * The position the chapter currently points at; getAnchor and isActive treat 0 as a separate
     * case.
     */
    private int anchorCharPos;

    /**
     * Covers every integer. Range.all() is put first with n.d(), then each category anchor
     * overwrites the map from its pos upward, so a position maps to the last such anchor, in
     * sorted order, whose pos is at or below it. With anchors at 100 and 250 sorted in that order,
     * positions below 100 keep the n.d() entry, 100 to 249 map to the first anchor, and 250 and up
     * map to the second.
     */
    private RangeMap<Integer, n<Anchor>> anchorRangeMap;
    /**
     * Every anchor by name, in sorted order, whether or not it shows in the category; uiAnchors
     * holds only the ones that show.
     */
    private Map<String, Anchor> anchors;
    private Map<String, Anchor> uiAnchors;
    private int unzipVersion;

    private int pos;

    public static String getSuffix() {
        return suffix;
    }

    /**
     * Wraps the number between two fixed characters, so the prefix is three chars long for
     * sequence 3 and four chars long for sequence 12.
     */
    public static String getPrefix(int sequence) {
        return "第" + sequence + "章";
    }

    public static String getPrefix(String str) {
        return "第" + str + "章";
    }

    private String fakeAnchor;

    ChapterIndex(final String bookId, final int chapterId, final int sequence, final int[] pages, final int[] pagesInChar, final int[] pagesInIndex,
                 final int[] lines, final String title, final int length, final boolean downloaded, int wordCount, final ChapterSetting config,
                 final int[] styleIds, final PosPair posPair, final Map<String, Anchor> serverAnchors, int version) {
        this.bookId = bookId;
        this.id = chapterId;
        this.sequence = sequence;
        this.pages = pages;
        this.pagesInChar = pagesInChar;
        this.pagesInIndex = pagesInIndex;
        this.lines = lines;
        this.downloaded = downloaded;
        this.config = config;
        this.styleIds = styleIds;
        this.posPair = posPair == null ? new PosPair(TreeRangeMap.<Integer, Integer>create(), TreeRangeMap.<Integer, Integer>create()) : posPair;
        prefix = getPrefix(sequence);
        // A null title becomes empty here, so the length sums below and later refresh calls can
        // read it safely.
        this.title = (title != null) ? title : "";
        this.length = length;
        this.wordCount = wordCount;
        // The first sum counts bytes in the default charset and the second counts chars, so
        // prefixedLength can be the larger. With sequence 3 and the title Intro,
        // prefixedLengthInChar is 3 + 5 = 8.
        this.prefixedLength = prefix.getBytes().length + this.title.getBytes().length;
        this.prefixedLengthInChar = prefix.length() + this.title.length();

        anchorRangeMap = TreeRangeMap.create();
        anchorRangeMap.put(Range.<Integer>all(), n.<Anchor>d());
        anchors = new LinkedHashMap<>();
        uiAnchors = new LinkedHashMap<>();
        // Sorting by the anchors' own ordering before insertion fixes both the iteration order of
        // the two name maps and which anchor wins where the range-map puts overlap.
        if (serverAnchors != null) {
            ArrayList<Anchor> anchorValues = new ArrayList<>(serverAnchors.values());
            Collections.sort(anchorValues);
            for (Anchor anchor : anchorValues) {
                anchors.put(anchor.getAnchor(), anchor);
                if (anchor.isShowInCategory()) {
                    uiAnchors.put(anchor.getAnchor(), anchor);
                    anchorRangeMap.put(Range.atLeast(anchor.getPos()), n.c(anchor));
                }
            }
        }
        unzipVersion = version;
    }

    /**
     * Takes the first integer inside the range (the lower endpoint, plus 1 when that bound is
     * open) and returns c() of the map entry there, or null. The range needs a lower bound,
     * because Guava's lowerBoundType throws IllegalStateException without one.
     */
    private Anchor getAnchorBegin(Range<Integer> range) {
        int rangeStartPos = range.lowerBoundType() == BoundType.CLOSED ? range.lowerEndpoint() : range.lowerEndpoint() + 1;
        final n<Anchor> anchorEntry = anchorRangeMap.get(rangeStartPos);
        return (anchorEntry != null) ? anchorEntry.c() : null;
    }

    /**
     * Mirror of getAnchorBegin for the last integer in the range: the upper endpoint, minus 1 when
     * that bound is open. The range needs an upper bound.
     */
    private Anchor getAnchorEnd(Range<Integer> range) {
        int rangeEndPos = range.upperBoundType() == BoundType.CLOSED ? range.upperEndpoint() : range.upperEndpoint() - 1;
        final n<Anchor> anchorEntry = anchorRangeMap.get(rangeEndPos);
        return (anchorEntry != null) ? anchorEntry.c() : null;
    }

    /**
     * Length in text chars of the anchor segment that contains position, built from html2txt of
     * its endpoints. With segments (-inf,100), [100,250) and [250,+inf), the first gives
     * html2txt(100), the middle gives html2txt(250) - html2txt(100), and the last gives wordCount
     * - html2txt(250). With no category anchors the only range is Range.all(), which takes the
     * throwing branch.
     */
    public int anchorLengthInChar(int position) {
        final Range<Integer> range = getRange(position);
        if (range == null) {
            return 0;
        }
        if (!range.hasLowerBound() && !range.hasUpperBound()) {
            throw new IllegalArgumentException("invalid anchor range:" + range);
        } else if (range.hasLowerBound() && range.hasUpperBound()) {
            int upperChar = html2txt(range.upperEndpoint());
            int lowerChar = html2txt(range.lowerEndpoint());
            return upperChar - lowerChar;
        } else if (!range.hasLowerBound() && range.hasUpperBound()) {
            int upperChar = html2txt(range.upperEndpoint());
            return upperChar;
        } else {
            int upperChar = wordCount;
            int lowerChar = html2txt(range.lowerEndpoint());
            return upperChar - lowerChar;
        }
    }

    @Override
    public boolean equals(@Nullable Object obj) {
        return super.equals(obj);
    }

    public int getActualLength() {
        return actualLength;
    }

    public int getActualOffset() {
        return actualOffset;
    }

    public @Nullable
    Anchor getAnchor(int position) {
        // For a point range both helpers look up the same position, so either branch yields the
        // same value as that single lookup.
        final Range<Integer> range = Range.closed(position, position);
        if (getAnchorBegin(range) != null || anchorCharPos != 0) {
            return getAnchorEnd(range);
        }
        return null;
    }

    public int getAnchorCharPos() {
        return anchorCharPos;
    }

    /**
     * Searches all anchors, not only the category ones; an unknown name gives -1.
     */
    public int getAnchorPos(final String str) {
        if (anchors.containsKey(str)) {
            return anchors.get(str).getPos();
        }
        return -1;
    }

    /**
     * Returns the chapter title when there is no entry at the range's start, or when the end entry
     * gives no anchor or m.a rejects that anchor's title.
     */
    public String getAnchorTitle(final Range<Integer> range) {
        if (range == null) throw new NullPointerException("Range is null.");
        Anchor anchor;
        if (getAnchorBegin(range) == null) {
            return title;
        }
        anchor = getAnchorEnd(range);
        return (anchor != null && !m.a(anchor.getTitle())) ? anchor.getTitle() : title;
    }

    public Map<String, Anchor> getAnchors() {
        return anchors;
    }

    public String getBookId() {
        return bookId;
    }

    public ChapterSetting getConfig() {
        return config;
    }

    public int getEstimateOffset() {
        return estimateOffset;
    }

    public int getEstimatePage() {
        return estimatePage;
    }

    public String getFakeAnchor() {
        return fakeAnchor;
    }

    public int getId() {
        return id;
    }

    public String getIndexPath() {
        if (config == null || m.a(config.getIndexPath())) {
            return "";
        }
        return config.getIndexPath();
    }

    public int getLength() {
        return length;
    }

    public int getLevel() {
        return level;
    }

    public int[] getLines() {
        return lines;
    }

    public int getOffset() {
        return offset;
    }

    public int getPageOffset() {
        return pageOffset;
    }

    public int[] getPages() {
        return pages;
    }

    public int[] getPagesInChar() {
        return pagesInChar;
    }

    public int[] getPagesInIndex() {
        return pagesInIndex;
    }

    public int getPos() {
        return pos;
    }

    public String getPrefix() {
        return prefix;
    }

    public int getPrefixLengthInChar() {
        return prefixedLengthInChar;
    }

    public int getPrefixedLength() {
        return prefixedLength;
    }

    /**
     * Returns the key of the entry that holds position, e.g. [100,250) for position 180 when
     * anchors sit at 100 and 250. Because Range.all() is put first, every position has an entry
     * once the map is built.
     */
    public Range<Integer> getRange(int position) {
        final Map.Entry<Range<Integer>, n<Anchor>> entry = anchorRangeMap.getEntry(position);
        if (entry != null) {
            return entry.getKey();
        } else {
            return null;
        }
    }

    public int getSequence() {
        return sequence;
    }

    public int[] getStyleIds() {
        return styleIds;
    }

    public String getTitle() {
        return title;
    }

    public Map<String, Anchor> getUiAnchors() {
        return uiAnchors;
    }

    public int getUnzipVersion() {
        return unzipVersion;
    }

    public int getWordCount() {
        return wordCount;
    }

    /**
     * The entry of second that contains htmlPos gives a value v, the entry of first that contains
     * v gives a range R and a value w, and the candidate is v + (htmlPos - w), clamped into R.
     * Example: second maps [1000,1200) to 50 and first maps [50,80) to 1000. Then htmlPos 1010
     * gives 60, while htmlPos 1100 gives 150, which is clamped to 79. If either lookup misses,
     * htmlPos comes back unchanged.
     */
    public int html2txt(int htmlPos) {
        int result = htmlPos;
        Map.Entry<Range<Integer>, Integer> p2htmlEntry = (posPair.second).getEntry(htmlPos);
        if (p2htmlEntry != null) {
            Map.Entry<Range<Integer>, Integer> txt2pEntry = (posPair.first).getEntry(p2htmlEntry.getValue());
            if (txt2pEntry != null) {
                int delta = htmlPos - txt2pEntry.getValue();
                int newTxtPos = p2htmlEntry.getValue() + delta;
                // clamp into the text range of the paragraph
                if (!txt2pEntry.getKey().contains(newTxtPos)) {
                    // A candidate at or above R's upper bound goes to the last position inside R;
                    // any other candidate outside R lies below it and goes to R's lower endpoint.
                    if (txt2pEntry.getKey().hasUpperBound() &&
                            txt2pEntry.getKey().upperEndpoint() <= newTxtPos) {
                        result = txt2pEntry.getKey().upperEndpoint() - 1;
                    } else {
                        result = txt2pEntry.getKey().lowerEndpoint();
                    }
                } else {
                    result = newTxtPos;
                }
            }
        }
        return result;
    }

    /**
     * @param htmlPos html position
     * @return offset in the chapter
     */
    public int htmlPos2charPos(int htmlPos) {
        int txtPos = html2txt(htmlPos);
        // Integer.MAX_VALUE passes through as it is rather than overflowing when the prefix is
        // added; otherwise an html2txt result of 60 with an 8-char prefix gives 68.
        return txtPos == Integer.MAX_VALUE ? txtPos : txtPos + prefixedLengthInChar;
    }

    /**
     * True when the entry at the range's end holds an anchor whose pos equals anchorCharPos. When
     * that entry holds no anchor, the result is true only if the start lookup is also null and
     * anchorCharPos is 0. Both ends of the range must be bounded.
     */
    public boolean isActive(Range<Integer> range) {
        boolean isOverlap = true;
        Anchor anchor = getAnchorEnd(range);
        if (anchor != null) {
            isOverlap = (anchor.getPos() == anchorCharPos);
        } else if (getAnchorBegin(range) != null || anchorCharPos != 0) {
            isOverlap = false;
        }
        return isOverlap;
    }

    public boolean isChapterDownload() {
        // Besides the flag, this checks for the chapter's .res file. Building that path goes
        // through PathStorage.getBookPath, which creates the book directory.
        return downloaded || new File(PathStorage.getDownloadPath(bookId, id)).exists();
    }

    public boolean isReady() {
        // Needs a page array and an unzip version of exactly 6; any other version counts as not
        // ready.
        return pages != null && unzipVersion == 6;
    }

    /**
     * Replaces every content field and rebuilds the three anchor maps from scratch, the same way
     * the constructor does. The id, sequence, prefix and title are kept and the prefix lengths are
     * recomputed from them, so title must be non-null here, since only the constructor maps null
     * to empty.
     */
    public void refresh(final int[] pages, final int[] pagesInChar, final int[] pagesInIndex, final int[] lines, final int length, final boolean downloaded,
                 final int wordCount, final ChapterSetting config, final int[] styleIds, final PosPair pp,
                 final Map<String, Anchor> anchors, int version) {
        this.pages = pages;
        this.pagesInChar = pagesInChar;
        this.pagesInIndex = pagesInIndex;
        this.lines = lines;
        this.downloaded = downloaded;
        this.config = config;
        this.styleIds = styleIds;
        this.posPair = pp == null ? new PosPair(TreeRangeMap.<Integer, Integer>create(), TreeRangeMap.<Integer, Integer>create()) : pp;
        this.length = length;
        this.wordCount = wordCount;
        this.prefixedLength = prefix.getBytes().length + title.getBytes().length;
        this.prefixedLengthInChar = prefix.length() + title.length();

        anchorRangeMap = TreeRangeMap.create();
        anchorRangeMap.put(Range.<Integer>all(), n.<Anchor>d());
        this.anchors = new LinkedHashMap<>();
        uiAnchors = new LinkedHashMap<>();
        if (anchors != null) {
            ArrayList<Anchor> anchorValues = new ArrayList<>(anchors.values());
            Collections.sort(anchorValues);
            for (Anchor anchor : anchorValues) {
                this.anchors.put(anchor.getAnchor(), anchor);
                if (anchor.isShowInCategory()) {
                    uiAnchors.put(anchor.getAnchor(), anchor);
                    anchorRangeMap.put(Range.atLeast(anchor.getPos()), n.c(anchor));
                }
            }
        }
        unzipVersion = version;
    }

    public void setActualLength(int sl) {
        actualLength = sl;
    }

    public void setActualOffset(int sl) {
        actualOffset = sl;
    }

    public void setAnchorCharPos(int pos) {
        anchorCharPos = pos;
    }

    public void setEstimateOffset(int sl) {
        estimateOffset = sl;
    }

    public void setEstimatePage(int page) {
        estimatePage = page;
    }

    public void setFakeAnchor(String fakeAnchor) {
        this.fakeAnchor = fakeAnchor;
    }

    public void setIsChapterDownload(final boolean downloaded) {
        this.downloaded = downloaded;
    }

    public void setLevel(int level) {
        this.level = level;
    }

    public void setOffset(int sl) {
        offset = sl;
    }

    public void setPageOffset(int sl) {
        pageOffset = sl;
    }

    public void setPos(int pos) {
        this.pos = pos;
    }

    public void setPrefixedLength(int len) {
        prefixedLength = len;
    }

    public void setPrefixedLengthInChar(int len) {
        prefixedLengthInChar = len;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public void setUnzipVersion(int version) {
        this.unzipVersion = version;
    }

    @Override
    public String toString() {
        return title + " - " + anchorRangeMap.get(getAnchorCharPos());
    }

    /**
     * Works in the opposite direction of html2txt and does no clamping: first maps txtPos to p,
     * second maps p to w, and the result is p + (txtPos - w). With the maps from the html2txt
     * example, txtPos 60 gives 1000 + (60 - 50) = 1010. A miss in either map returns txtPos.
     */
    public int txt2html(int txtPos) {
        int result = txtPos;
        Integer p = (posPair.first).get(txtPos);
        if (p != null) {
            Integer htmlPos = (posPair.second).get(p);
            if (htmlPos != null) {
                int delta = txtPos - htmlPos;
                result = p + delta;
            }
        }
        return result;
    }

    @Override
    public ChapterIndex clone() {
        try {
            return (ChapterIndex) super.clone();
        } catch (CloneNotSupportedException ignore) {
            return null;
        }
    }

    @Override
    public ChapterIndex cloneForDiff() {
        return clone();
    }

    @Override
    public boolean isSameContent(ChapterIndex d) {
        // Requires the same id and level, then compares the anchor titles at each side's
        // anchorCharPos after WRUIUtil.trimAllSpace; two null titles count as equal.
        boolean sameAnchorTile = false;
        if (d.id == this.id && d.level == this.level) {
            String rawDiffTitle = WRUIUtil.trimAllSpace(d.getAnchorTitle(Range.closed(d.anchorCharPos, d.anchorCharPos)));
            String diffTitle = WRUIUtil.trimAllSpace(getAnchorTitle(Range.closed(this.anchorCharPos, this.anchorCharPos)));
            sameAnchorTile = (diffTitle == null && rawDiffTitle == null) ||
                    (diffTitle != null && diffTitle.equals(rawDiffTitle));
        }
        return sameAnchorTile;
    }

    @Override
    public boolean isSameItem(ChapterIndex d) {
        // Item identity for the diff is id, anchorCharPos and title; changes in the visible anchor
        // title are left to isSameContent.
        return d.id == this.id && d.anchorCharPos == this.anchorCharPos && d.title == this.title;
    }

    /**
     * The two lookup maps read by html2txt and txt2html; the direction of each map follows from
     * how those methods chain them.
     */
    public static class PosPair extends Pair<RangeMap<Integer, Integer>, RangeMap<Integer, Integer>> {
        public PosPair(RangeMap<Integer, Integer> first, RangeMap<Integer, Integer> second) {
            super(first, second);
        }
    }
}
