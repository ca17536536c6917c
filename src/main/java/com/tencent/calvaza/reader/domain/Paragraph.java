/*
 * Turns one paragraph's character buffer into a row of per-character elements, groups them into
 * words and lines, and positions them on a page, splitting the paragraph across pages when it does
 * not fit. The usual order is setBuffer, initBaseStyle, onMeasure (which creates and measures
 * elements from the style map), then layout and onLayout. measureSize instead rebuilds the
 * elements and restores geometry that getAllIndex exported earlier. The inner Word and Line
 * objects share the paragraph's buffer and element arrays, and layout records hyphen marks,
 * per-element geometry and the resume point in the paragraph's fields. Drawing, selection,
 * underline and hit-testing methods then read that geometry and the line tables built by
 * setupLineDrawOffset.
 */
package com.tencent.calvaza.reader.domain;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.text.TextPaint;
import android.util.SparseIntArray;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.google.common.base.CharMatcher;
import com.google.common.base.Optional;
import com.google.common.collect.Range;
import com.google.common.collect.RangeMap;
import com.google.common.collect.TreeRangeMap;
import com.google.common.primitives.Ints;
import com.tencent.calvaza.book.domain.TranslateMode;
import com.tencent.calvaza.feature.debug.ReadingGrid;
import com.tencent.calvaza.imgloader.bitmapUtil.FutureWithCallable;
import com.tencent.calvaza.kvDomain.customize.Reference;
import com.tencent.calvaza.reader.WTPlugin;
import com.tencent.calvaza.reader.font.FontTypeManager;
import com.tencent.calvaza.reader.hyphenation.WRTextHyphenationInfo;
import com.tencent.calvaza.reader.hyphenation.WRTextHyphenator;
import com.tencent.calvaza.reader.layout.PaintManager;
import com.tencent.calvaza.reader.parser.css.CSS;
import com.tencent.calvaza.reader.parser.css.CSS.BoxSize;
import com.tencent.calvaza.reader.parser.css.CSS.CSSFloat;
import com.tencent.calvaza.reader.parser.css.CSS.CSSList;
import com.tencent.calvaza.reader.parser.css.CSS.FullPage;
import com.tencent.calvaza.reader.parser.css.CSS.Hyphens;
import com.tencent.calvaza.reader.parser.css.CSS.Layout;
import com.tencent.calvaza.reader.parser.css.CSS.ListStyleType;
import com.tencent.calvaza.reader.parser.css.CSS.PageBreak;
import com.tencent.calvaza.reader.parser.css.CSS.QRFeature;
import com.tencent.calvaza.reader.parser.css.CSS.Special;
import com.tencent.calvaza.reader.parser.css.CSS.Text;
import com.tencent.calvaza.reader.parser.css.CSS.TextAlign;
import com.tencent.calvaza.reader.parser.css.CSSMap;
import com.tencent.calvaza.reader.parser.epub.ExtendTag;
import com.tencent.calvaza.reader.parser.epub.HTMLTags;
import com.tencent.calvaza.reader.parser.epub.Tags;
import com.tencent.calvaza.reader.parser.txt.CharTag;
import com.tencent.calvaza.reader.plugin.chapter.ChapterFunElement;
import com.tencent.calvaza.reader.plugin.hr.HrElement;
import com.tencent.calvaza.reader.util.ParagraphHelper;
import com.tencent.calvaza.util.DrawUtils;
import com.tencent.calvaza.util.UIUtil;

import java.nio.CharBuffer;
import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.List;

import jodd.util.collection.IntArrayList;

import moai.core.utilities.Indexes;
import moai.feature.Features;
import moai.io.Caches;

import org.vimgadgets.linebreak.LineBreaker;

/**
 * Progress across pages lives in instance fields. offset and byteOffset mark where the next layout
 * call on the same object resumes. BOP is cleared once a page break falls after the first line, so
 * continuation pages get no top padding and no first-line indent. Most per-character arrays are
 * allocated together by setBuffer and share the same element index.
 */
public class Paragraph extends Node {
    /**
     * Shared by all instances. getBaseLine fills it from the paint's font ascent on its first call
     * while it is 0, and returns the stored value from then on.
     */
    public static int mParagraphBaseLine;
    /**
     * Shared by all instances. computeCharHeight sets it once, to descent minus ascent of the
     * paint in use at that first call.
     */
    public static int mParagraphCharHeight;
    public static int mParagraphChineseSize;
    /**
     * Scratch rectangle reused by drawNodesBackground and calculateLine. Every use sets all four
     * sides before reading it, so no value carries over between calls.
     */
    private static final Rect rect = new Rect();
    private static final float MAX_SCALE_FACTOR = 0.75f;
    /**
     * Reference character for text-indent: getFirstCharOffset multiplies its measured width by the
     * text-indent factor.
     */
    private static final char TEMP_CHINESS = '\u7a7a';
    /**
     * True while layout starts at the paragraph's first character. Layout sets it false when it
     * stops after the first line, and initBaseStyle and setupNewLine read it to decide top
     * padding, top margin and first-line indent.
     */
    private boolean BOP;
    /**
     * Marks that this node holds the paragraph's end. When it is set and the text is justified,
     * the final line is not aligned.
     */
    private boolean EOP;
    /**
     * Break code per character, rewritten on every onLayout. Code 2 keeps the next character in
     * the same word; 0, 1 and any other code end the word at this character.
     */
    private byte[] breaks;
    private char[] buffer;
    /**
     * Byte length of all characters handed to earlier pages. endLoop grows it and it returns to 0
     * when the paragraph finishes; layout packs it into its return value.
     */
    private int byteOffset;
    /**
     * Line number of each element, written by setupLineDrawOffset. Selection, underline and
     * line-rect code compare these values to split runs where the line changes.
     */
    private int[] charElement2Line;
    /**
     * Per-element geometry snapshot, together with xPos, yPos and width. It is filled at the end
     * of layout, exported by getAllIndex and copied back by measureSize, with sizes clamped to at
     * least 0.
     */
    private int[] height;
    /**
     * Line currently being filled by onLayout. It is kept between layout calls and replaced once
     * it is complete.
     */
    private Line mCurrentLine;
    private CharElement[] mElements;
    private boolean mHasMeasured;
    private boolean mHyphens;
    /**
     * True once the last layout placed every remaining character; false means layout returned a
     * resume point.
     */
    private boolean mIsComplete;
    /**
     * Bottom of each line, indexed by line number. The array is sized to the character count,
     * which bounds the number of lines.
     */
    private int[] mLineBottom;
    /**
     * Supplies break codes when hyphenation is on; reset creates it with the "zh" locale.
     */
    private LineBreaker mLineBreaker;
    /**
     * Top of each line, taken as the y of the line's largest-baseline element, set by
     * setupLineDrawOffset.
     */
    private int[] mLineTop;
    /**
     * Page-break rules read from the style at the paragraph start; initPageBreak fills in
     * whichever of the two is still null.
     */
    private CSS.PageBreak mPageBreakAfter;
    private CSS.PageBreak mPageBreakBefore;
    private Paint mPaint;
    private CSS.TextAlign mTextAlign;
    /**
     * Index of the first character this node lays out. It is nonzero when a paragraph continues on
     * a later page, set by endLoop, and back to 0 once layout completes.
     */
    private int offset;
    /**
     * Byte offset of each character, measured from the element at offset and accumulated in
     * onLayout one character at a time.
     */
    private int[] positions;
    private int[] width;
    private int[] xPos;
    private int[] yPos;
    /**
     * Cached style position of the first character; -1 until getStartPos or initBaseStyle computes
     * it.
     */
    private int startPos;
    /**
     * Trimmed range [actualStartIndex, actualEndIndex) set by trimPosition. The two are equal when
     * the text is whitespace only, and both are -1 before the first trim.
     */
    private int actualStartIndex;
    private int actualEndIndex;
    /**
     * Marker style for list items. It stays null for other tags, which turns drawListStyle into a
     * no-op.
     */
    private CSS.ListStyleType listStyle;
    /**
     * Parallel lists with one entry per drawn hyphen: element index minus offset, hyphen x, and
     * element y plus its baseline shift. Entries are appended in line order during layout.
     */
    private IntArrayList mHyphenPos;
    private IntArrayList mHyphenX;
    private IntArrayList mHyphenY;
    /**
     * Maps each line number to the element index that setupNewLine recorded for it; its size is
     * the line count.
     */
    private SparseIntArray lines;
    /**
     * Index ranges that lie inside an <a> tag, built by onMeasure. onLayout gives those characters
     * break code 2 so link text stays in one word.
     */
    private RangeMap<Integer, Boolean> mIsAnchor;
    /**
     * Height of floated content, added per float row in onLayout. layout adds bottom padding and
     * margin to it before publishing it as the float box height.
     */
    private int mFloatHeight;
    /**
     * Width reserved for this paragraph when it floats. onLayout falls back to it when the CSS
     * width resolves to 0.
     */
    private int mFloatWidth;
    /**
     * Added to posInChar whenever characters are looked up in the style map.
     */
    public int prefixOffset;
    /**
     * Set by initBaseStyle for li tags, together with listLevel (default 1) and listOrder (default
     * 0) from the special style keys.
     */
    private boolean isList;
    private int listLevel;
    private int listOrder;
    /**
     * Tag name at the paragraph start, used for the list, code/pre and header checks.
     */
    private String tagName;
    /**
     * For code and pre blocks, the smallest leading-whitespace count seen so far, or -1 when
     * unset. trimPosition strips only this much indentation, and callers can carry the value
     * between paragraphs through the getter and setter.
     */
    private int minTrimCode;
    /**
     * When true, an overflowing first line is still kept, so a page that starts with this
     * paragraph always receives some content.
     */
    private boolean mFirstNodeInPage;
    /**
     * Element index range of the first and last drawn lines, -1 until setupLineDrawOffset runs.
     * fillPageTop and fillPageBottom stretch hit areas over these lines.
     */
    private int firstVisibleLineFirstIndex;
    private int firstVisibleLineLastIndex;
    private int lastVisibleLineFirstIndex;
    private int lastVisibleLineLastIndex;
    /**
     * Assigned true in the constructor body. reset() returns null without doing any work while it
     * is still false, which is the case for any call made during the super constructor.
     */
    private final boolean hasInit;

    /**
     * Receives each underline run that calculateLine finds: its rectangle, the index of its first
     * element, and that element's underline style.
     */
    public interface drawLineCallback {
        void drawLine(Rect rect, int startIndex, int underlineStyle);
    }

    /**
     * Debug overlay. It outlines every element hit box from offset onward, cycling through three
     * colors, then outlines the paragraph's own hit box in a fourth color.
     */
    public static class ReadingGridOn implements ReadingGrid {
        @Override
        public void showReadingGrid(Paragraph paragraph, Canvas canvas, DrawInfo info) {
            canvas.save();
            int curLeftMargin = info.contentLeftMargin;
            int curTopMargin = info.contentTopMargin;
            // Each element rect later adds the margins and the paragraph position back, which
            // cancels these two translates, so element boxes are drawn at their raw hit
            // coordinates.
            canvas.translate((float) (-curLeftMargin), (float) (-curTopMargin));
            canvas.translate((float) (-paragraph.getX()), (float) (-paragraph.getY()));
            Paint docRectPaint = new Paint();
            docRectPaint.setStyle(Paint.Style.STROKE);
            docRectPaint.setStrokeWidth(1.0f);
            // Starts at offset so only characters laid out by this node are outlined; null
            // elements and zero-sized hit boxes are skipped.
            for (int i = Paragraph.getOffsetOf(paragraph); i < Paragraph.getElementsOf(paragraph).length; i++) {
                switch (i % 3) {
                    case 0:
                        docRectPaint.setColor(-1711341568);
                        break;
                    case 1:
                        docRectPaint.setColor(-1727987968);
                        break;
                    case 2:
                        docRectPaint.setColor(-1728052993);
                        break;
                }
                Node charElement = Paragraph.getElementsOf(paragraph)[i];
                if (!(charElement == null || charElement.mHitWidth == 0 || charElement.mHitHeight == 0)) {
                    int left = charElement.mHitX + paragraph.getX() + curLeftMargin;
                    int top = charElement.mHitY + paragraph.getY() + curTopMargin;
                    canvas.drawRect((float) left, (float) top, (float) (charElement.mHitWidth + left), (float) (charElement.mHitHeight + top), docRectPaint);
                }
            }
            docRectPaint.setColor(-16777216);
            // The paragraph box adds only the margins, not the paragraph position, so it lands at
            // its hit x and y minus the paragraph position.
            int left2 = paragraph.mHitX + curLeftMargin;
            int top2 = paragraph.mHitY + curTopMargin;
            canvas.drawRect((float) left2, (float) top2, (float) (paragraph.mHitWidth + left2), (float) (paragraph.mHitHeight + top2), docRectPaint);
            canvas.restore();
        }
    }

    /**
     * Running state passed through setupLineDrawOffset calls. previousLineBottom is where the next
     * line's hit area starts, and the page margins widen the hit rects of a line's first and last
     * element out to the page edges.
     */
    public static class PageMeasureInfo {
        public int previousLineBottom = 0;
        public final int pageViewLeftMargin;
        public final int pageViewRightMargin;
        public final int pageViewTopMargin;
        public final int pageViewBottomMargin;

        public PageMeasureInfo(int pageViewLeftMargin, int pageViewRightMargin, int pageViewTopMargin,
                int pageViewBottomMargin) {
            this.pageViewLeftMargin = pageViewLeftMargin;
            this.pageViewRightMargin = pageViewRightMargin;
            this.pageViewTopMargin = pageViewTopMargin;
            this.pageViewBottomMargin = pageViewBottomMargin;
        }
    }

    /**
     * A run of consecutive elements starting at mParagraphOffset in the paragraph's shared buffer
     * and element array. It owns only its length, width, type and per-character x offsets.
     */
    public class Word implements Cloneable {
        /**
         * Word type codes as returned by checkWorkType; NONE doubles as the unset value.
         */
        private static final int CN = 0;
        private static final int EN = 2;
        private static final int NONE = -1;
        private static final int NUM = 1;
        private static final int SPACE = 3;
        private char[] mData;
        /**
         * Hyphenation points for the whole word. checkWordHyphenPos attaches them only when it has
         * chosen a break point.
         */
        private WRTextHyphenationInfo mHypenationInfo;
        private boolean mIsComplete;
        private int mLength;
        private Node[] mElements;
        private int mParagraphOffset;
        private int mWordWidth;
        /**
         * X of each character relative to the word start, appended before the width grows. Widths
         * 10, 12 and 8 give offsets 0, 10 and 22 and a word width of 30.
         */
        private ArrayList<Integer> xPos = new ArrayList();
        private int mWordType = -1;
        /**
         * Caches for getActuallyLength and getLastSpaceCount. -1 means not computed yet, and the
         * caches are not refreshed if the length changes later.
         */
        private int mActuallyLength = -1;
        private int mSpaceCount = -1;

        /**
         * Used by justification so the word absorbs the gap after it. The word width grows by the
         * full amount, while the last element's own width is clamped at 0 when the amount is
         * negative.
         */
        public void addLastElementWidth(int width) {
            this.mWordWidth += width;
            Node element = this.mElements[(this.mParagraphOffset + this.mLength) - 1];
            if (element.getWidth() + width >= 0) {
                element.setWidth(element.getWidth() + width);
            } else {
                element.setWidth(0);
            }
        }

        public Word(char[] data, Node[] nodes, int offset) {
            this.mData = data;
            this.mElements = nodes;
            this.mParagraphOffset = offset;
        }

        /**
         * Appends the next buffer character. The caller passes that character's width, which can
         * be 0 for ignored characters.
         */
        public void addLength(int width) {
            this.mLength++;
            this.xPos.add(Integer.valueOf(this.mWordWidth));
            this.mWordWidth += width;
        }

        @Override
        protected Object clone() {
            try {
                Word word = (Word) super.clone();
                word.xPos = new ArrayList(this.xPos);
                return word;
            } catch (CloneNotSupportedException e) {
                e.printStackTrace();
                return null;
            }
        }

        public void complete() {
            this.mIsComplete = true;
        }

        /**
         * Length without the trailing characters whose type differs from the word's type, cached
         * after the first call. For an EN word "abc " the trailing space is dropped, giving 3.
         */
        public int getActuallyLength() {
            if (this.mActuallyLength != -1) {
                return this.mActuallyLength;
            }
            this.mActuallyLength = this.mLength;
            for (int i = this.mActuallyLength - 1; i >= 0; i--) {
                if (Paragraph.this.checkWorkType(this.mData[this.mParagraphOffset + i]) == this.mWordType) {
                    break;
                }
                this.mActuallyLength--;
            }
            return this.mActuallyLength;
        }

        public char[] getData() {
            return this.mData;
        }

        /**
         * Counts the spaces at the end of the word by walking back from its last character; cached
         * once computed.
         */
        public int getLastSpaceCount() {
            if (this.mSpaceCount == -1) {
                this.mSpaceCount = 0;
                int i = this.mLength - 1;
                while (i >= 0 && Character.isSpaceChar(this.mData[this.mParagraphOffset + i])) {
                    this.mSpaceCount++;
                    i--;
                }
            }
            return this.mSpaceCount;
        }

        public int getLength() {
            return this.mLength;
        }

        public int getOffset() {
            return this.mParagraphOffset;
        }

        /**
         * Sums current element widths over word-relative indexes [start, end). It returns 0 for an
         * empty, reversed or out-of-range span and stops early at the end of the element array.
         */
        public int getSubWordWidth(int start, int end) {
            int width = 0;
            if (start >= end || end > this.mLength) {
                return 0;
            }
            if (start < 0) {
                return 0;
            }
            int i = start;
            while (i < end) {
                if (this.mParagraphOffset + i >= this.mElements.length) {
                    return width;
                }
                width += this.mElements[this.mParagraphOffset + i].getWidth();
                i++;
            }
            return width;
        }

        /**
         * Raises outData[0] to the tallest element height and outData[1] to the largest baseline.
         * The array must therefore start at zero, and it accumulates across calls. Full-page
         * elements count with their maximum height.
         */
        public int[] getWordHeightAndBaseLine(int[] outData) {
            for (int i = this.mParagraphOffset; i < this.mParagraphOffset + this.mLength; i++) {
                outData[0] = Math.max(outData[0], this.mElements[i].isFullPage() ? this.mElements[i].getMaxHeight() : this.mElements[i].getHeight());
                outData[1] = (int) Math.max((float) outData[1], this.mElements[i].getBaseLine());
            }
            return outData;
        }

        public int getWordSize() {
            return this.mWordWidth;
        }

        public int getWordType() {
            return this.mWordType;
        }

        /**
         * X of the word's first element, or 0 when the offset lies past the element array.
         */
        public int getX() {
            return this.mElements.length > this.mParagraphOffset ? this.mElements[this.mParagraphOffset].x : 0;
        }

        /**
         * Marks every character of the word as ignored space, so later layout and drawing give it
         * no width.
         */
        public void igonreSpace() {
            for (int i = this.mParagraphOffset; i < this.mParagraphOffset + this.mLength; i++) {
                this.mElements[i].setIgnoreSpace(true);
            }
        }

        public boolean isComplete() {
            return this.mIsComplete;
        }

        public boolean isEmpty() {
            return this.mLength == 0;
        }

        /**
         * Places characters from last to first. Each goes at startX plus its stored x offset, with
         * its right edge clamped to maxWidth, and is shifted vertically so its baseline meets the
         * line baseline.
         */
        public void layout(int startX, int line, int baseLine, int maxWidth, Rect hitRect) {
            int index = (this.mParagraphOffset + this.mLength) - 1;
            boolean hasHyphen = false;
            for (int i = this.mLength - 1; i >= 0; i--) {
                Node element = this.mElements[index];
                int curX = startX + ((Integer) this.xPos.get(i)).intValue();
                hitRect.set(curX, line, Math.min(maxWidth, element.getWidth() + curX), element.getHeight() + line);
                element.onLayout(hitRect, null);
                int offset = (int) (((float) baseLine) - element.getBaseLine());
                element.offsetY(offset);
                // At most one hyphen per word. After reduceLengthTo cut the word at hyphenation
                // point k, mLength equals k, so the first pass tests k and records the hyphen just
                // right of the last kept character.
                if (!(this.mHypenationInfo == null || hasHyphen || !this.mHypenationInfo.isHyphenationPossible(i + 1))) {
                    hasHyphen = true;
                    // The hyphen index is stored relative to the paragraph offset, and its x never
                    // goes below 0.
                    Paragraph.getHyphenPosOf(Paragraph.this).add((this.mParagraphOffset + i) - Paragraph.getOffsetOf(Paragraph.this));
                    Paragraph.getHyphenXOf(Paragraph.this).add(Math.max(0, element.getX() + element.getWidth()));
                    Paragraph.getHyphenYOf(Paragraph.this).add(element.getY() + offset);
                }
                index--;
            }
        }

        public void offsetElementX(int offset) {
            for (int i = this.mParagraphOffset; i < this.mParagraphOffset + this.mLength; i++) {
                this.mElements[i].offsetX(offset);
            }
        }

        /**
         * Drops the last character. The caller supplies that character's width so the word width
         * stays in step.
         */
        public void reduceLength(int width) {
            this.mLength--;
            this.mWordWidth -= width;
        }

        /**
         * Truncates to targetLength by removing characters from the end, flagging each removed
         * element with isIgnoreSpace, and returns the total width removed so the line can shrink
         * by it. A target outside [0, length) changes nothing and returns 0. Length 5 with target
         * 3 removes indexes 4 and 3.
         */
        public int reduceLengthTo(int targetLength, boolean isIgnoreSpace) {
            int reduceW = 0;
            if (targetLength >= 0 && targetLength < this.mLength) {
                for (int i = this.mLength - 1; i >= targetLength; i--) {
                    int width = this.mElements[this.mParagraphOffset + i].getWidth();
                    reduceLength(width);
                    this.mElements[this.mParagraphOffset + i].setIgnoreSpace(isIgnoreSpace);
                    reduceW += width;
                }
            }
            return reduceW;
        }

        /**
         * Returns the word to an empty state with no buffer and type NONE.
         */
        public void reset() {
            this.mData = null;
            this.mLength = 0;
            this.mParagraphOffset = 0;
            this.mIsComplete = false;
            this.mWordWidth = 0;
            this.mWordType = -1;
        }

        public void setHyphenationInfo(WRTextHyphenationInfo info) {
            this.mHypenationInfo = info;
        }

        public void setWordType(int type) {
            this.mWordType = type;
        }

        @Override
        public String toString() {
            return new String(this.mData, this.mParagraphOffset, this.mLength);
        }
    }

    /**
     * One output line: its words in order, their summed width, the start x, the line's y, and the
     * largest baseline found by getLineHeight.
     */
    public class Line {
        private int currentWidth;
        private boolean isComplete;
        private int mBaseLine;
        private int startX;
        private int yPos;
        private ArrayDeque<Word> mLineWords = new ArrayDeque<>();

        public void addSpaceWidth(int width) {
            this.currentWidth += width;
        }

        public void addWidth(int width) {
            this.currentWidth += width;
        }

        /**
         * Words of zero width are never stored, so they take no part in layout, alignment or line
         * height.
         */
        public void addWord(Word word) {
            if (word.getWordSize() != 0) {
                this.mLineWords.add(word);
            }
        }

        /**
         * remain is the free space between the line's content and right. Justify spreads it over
         * the gaps between words, RIGHT shifts every word by all of it, and CENTER shifts every
         * word by half. A null alignment, any other alignment, or no free space leaves the line
         * unchanged.
         */
        public void adjustLine(CSS.TextAlign align, int right) {
            float remain = right - this.currentWidth - this.startX;
            int size = this.mLineWords.size();
            if (!(remain <= 0.0f) && align != null) {
                switch (align) {
                    case JUSTIFY:
                        // only spread the gap when it is small compared to the line
                        if (size > 1 && !(remain > right / 4.0f)) {
                            // Example: right 400, start 0, width 370 and 4 words give remain 30
                            // and gap 10. The words shift by 0, 10, 20 and 30, and every word
                            // except the last widens its final element by 10 so the hit areas
                            // close the gaps.
                            float gap = remain / (size - 1);
                            int index = 0;
                            for (Word word : this.mLineWords) {
                                word.offsetElementX((int) (index * gap));
                                if (index != this.mLineWords.size() - 1) {
                                    word.addLastElementWidth((int) Math.floor(gap));
                                }
                                index++;
                            }
                        }
                        break;
                    case RIGHT:
                        for (Word word : this.mLineWords) {
                            word.offsetElementX((int) remain);
                        }
                        break;
                    case CENTER:
                        for (Word word : this.mLineWords) {
                            word.offsetElementX((int) (remain / 2.0f));
                        }
                        break;
                    default:
                        break;
                }
            }
        }

        public void complete() {
            this.isComplete = true;
        }

        /**
         * Buffer index where the line starts, or 0 for an empty line. onLayout passes it to
         * endLoop as the resume point when the line spills onto the next page.
         */
        public int getFirstWordStartIndex() {
            return !this.mLineWords.isEmpty() ? this.mLineWords.getFirst().getOffset() : 0;
        }

        @Nullable
        public Word getLastWord() {
            return !this.mLineWords.isEmpty() ? this.mLineWords.getLast() : null;
        }

        /**
         * As a side effect it raises mBaseLine to the largest word baseline, which layoutWords
         * then uses, so it must run before layoutWords. The baseline is never lowered.
         */
        public int getLineHeight() {
            int[] heightAndBaseLine = new int[2];
            int lineHeight = 0;
            for (Word word : this.mLineWords) {
                if (word.getWordSize() > 0) {
                    word.getWordHeightAndBaseLine(heightAndBaseLine);
                    lineHeight = Math.max(lineHeight, heightAndBaseLine[0]);
                    this.mBaseLine = Math.max(this.mBaseLine, heightAndBaseLine[1]);
                }
            }
            return lineHeight;
        }

        public int getStartX() {
            return this.startX;
        }

        public int getWidth() {
            return this.currentWidth;
        }

        public int getyPos() {
            return this.yPos;
        }

        public boolean isComplete() {
            return this.isComplete;
        }

        /**
         * word.mElements is the paragraph's whole element array, so every non-whitespace element
         * of the paragraph is checked once per word. The result is true only if each of them has a
         * class that directly extends CharElement, and it is false for an empty line.
         */
        public boolean isSingleImage() {
            if (this.mLineWords != null && this.mLineWords.size() != 0) {
                boolean singleImage = true;
                for (Word word : this.mLineWords) {
                    for (Node node : word.mElements) {
                        if (!Character.isWhitespace(((CharElement) node).getChar())) {
                            singleImage &= node.getClass().getSuperclass() == CharElement.class;
                            if (!singleImage) {
                                break;
                            }
                        }
                    }
                }
                return singleImage;
            }
            return false;
        }

        /**
         * Lays words out left to right from startX, each starting where the previous word's width
         * ends, all on this line's y and baseline.
         */
        public void layoutWords(int maxWidth) {
            int x = this.startX;
            Rect hitRect = new Rect();
            for (Word word : this.mLineWords) {
                word.layout(x, this.yPos, this.mBaseLine, maxWidth, hitRect);
                x += word.getWordSize();
            }
        }

        public void reduceWidth(int width) {
            this.currentWidth -= width;
        }

        /**
         * Pops trailing space-type words (type 3), marks their characters as ignored and returns
         * their total width. removeLastWord has already subtracted each one from the line width.
         */
        public int removeLastSpace() {
            Word lastWord = getLastWord();
            int removedWidth = 0;
            for (; lastWord != null && lastWord.getWordType() == 3; lastWord = getLastWord()) {
                removeLastWord();
                removedWidth += lastWord.getWordSize();
                lastWord.igonreSpace();
            }
            return removedWidth;
        }

        /**
         * Removes and returns the last word after subtracting its width, or returns null for an
         * empty line.
         */
        public Word removeLastWord() {
            Word word;
            if (!this.mLineWords.isEmpty()) {
                word = this.mLineWords.removeLast();
                this.currentWidth -= word.getWordSize();
            } else {
                word = null;
            }
            return word;
        }

        /**
         * Clears only the width and the completion flag; the word list and positions stay.
         */
        public void reset() {
            this.currentWidth = 0;
            this.isComplete = false;
        }

        public void setStartX(int startX) {
            this.startX = startX;
        }

        public void setyPos(int yPos) {
            this.yPos = yPos;
        }
    }

    /**
     * Fields are assigned here rather than at their declarations, and reset() runs last, after
     * hasInit is true, so it sets up the paint, line breaker and anchor map.
     */
    public Paragraph(NodeMeasureContext measureContext) {
        super(measureContext);
        this.startPos = -1;
        this.actualStartIndex = -1;
        this.actualEndIndex = -1;
        this.listStyle = null;
        this.mHyphenPos = new IntArrayList();
        this.mHyphenX = new IntArrayList();
        this.mHyphenY = new IntArrayList();
        this.lines = new SparseIntArray();
        this.mIsAnchor = TreeRangeMap.create();
        this.mFloatHeight = 0;
        this.mFloatWidth = 0;
        this.prefixOffset = 0;
        this.isList = false;
        this.listLevel = 0;
        this.listOrder = 0;
        this.tagName = null;
        this.minTrimCode = -1;
        this.mFirstNodeInPage = true;
        this.firstVisibleLineFirstIndex = -1;
        this.firstVisibleLineLastIndex = -1;
        this.lastVisibleLineFirstIndex = -1;
        this.lastVisibleLineLastIndex = -1;
        this.hasInit = true;
        reset();
    }

    /**
     * Extends the rectangle's right edge to the end of the hyphen drawn after element i, if one
     * was recorded there.
     */
    private void addHyphenToRect(Rect hitRect, int i) {
        if (!this.mHyphenPos.isEmpty()) {
            int ix = this.mHyphenPos.indexOf(i);
            if (ix > -1) {
                hitRect.right = this.mHyphenX.get(ix) + FontTypeManager.getInstance().getHypenWidth(this.measureContext.isEn());
            }
        }
    }

    /**
     * Alignment moves words after layout has recorded hyphen x positions. This resets the hyphen
     * after the line's last character to the last word's new right edge.
     */
    private void adjustHyphenInLine(Line line) {
        if (line.mLineWords.size() != 0) {
            Word lastWord = (Word) line.mLineWords.getLast();
            if (lastWord != null) {
                // Index of the word's last character relative to offset, the same form that
                // Word.layout stores.
                int offset = ((lastWord.mParagraphOffset + lastWord.mLength) - 1) - this.offset;
                int i = 0;
                while (i < this.mHyphenPos.size()) {
                    if (this.mHyphenPos.get(i) == offset) {
                        this.mHyphenX.set(i, lastWord.getX() + lastWord.getWordSize());
                        return;
                    }
                    i++;
                }
            }
        }
    }

    /**
     * Copies source into the existing array and returns that array, so the target keeps its
     * identity. The target must be at least as long as source.
     */
    private static int[] arraycopy(int[] source, int[] array) {
        System.arraycopy(source, 0, array, 0, source.length);
        return array;
    }

    /**
     * Checks in this order: space gives 3, CJK 0, digit 1, letter 2, anything else -1. So '5'
     * gives 1 and 'a' gives 2.
     */
    private int checkWorkType(char character) {
        return Character.isSpaceChar(character) ? 3 : Caches.isCJK(character) ? 0 : Character.isDigit(character) ? 1 : Character.isLetter(character) ? 2 : -1;
    }

    /**
     * Finds where an EN word that overflows the line can be split with a hyphen. A copy is
     * extended to the whole word, the hyphenator supplies its break points, and the search runs
     * backward from the end of the part already on the line. It returns the last point k where
     * characters from k to the end of that part are wider than the hyphen, so cutting there frees
     * room for it, or -1.
     */
    private int checkWordHyphenPos(Word word, int offset, byte[] breaks, int hyphenWidth) {
        int i = -1;
        Word clone = (Word) word.clone();
        int j = offset;
        int reduceX = 0;
        byte breakType = 0;
        if (clone == null) {
            return -1;
        }
        // extend the copy up to the end of the whole word to look up its hyphenation
        while (!clone.isComplete()) {
            j++;
            // Reads break codes from offset+1 onward, so a code other than 2 must occur before the
            // end of the array to stop the loop. Added characters get width 0 because only their
            // letters matter to the hyphenator.
            breakType = breaks[j];
            switch (breakType) {
                case (byte) 0:
                case (byte) 1:
                    clone.complete();
                    break;
                case (byte) 2:
                    clone.addLength(reduceX);
                    break;
                default:
                    clone.complete();
                    break;
            }
        }
        WRTextHyphenationInfo info = WRTextHyphenator.Instance().getInfo(clone);
        for (int k = word.getLength() - 1; k >= 0; k--) {
            // Example: with a hyphen 8 wide and the last two characters 5 and 6 wide, k = length -
            // 2 qualifies because 11 > 8.
            if (info.isHyphenationPossible(k) && word.getSubWordWidth(k, word.getLength()) > hyphenWidth) {
                i = k;
                break;
            }
        }
        // Hyphenation info is attached only when a split point was found; Word.layout needs it to
        // draw the hyphen.
        if (i != -1) {
            word.setHyphenationInfo(info);
        }
        return i;
    }

    /**
     * Returns a hit on an element that reports a special type, scanning the trimmed range in
     * order. Ordinary hits are discarded so that getHitResult can fall back to its normal path.
     */
    private HitResult coordinate2SpecialNodePosition(int x, int y) {
        HitResult result = null;
        if (!contain(getX() + x, getY() + y)) {
            return result;
        }
        for (int i = this.actualStartIndex; i < this.actualEndIndex; i++) {
            CharElement element = this.mElements[i];
            if (element != null) {
                result = element.getHitResult(x - element.getX(), y - element.getY());
            }
            if (result != null) {
                if (result.getType() == HitResult.HitType.NOTE) {
                    // notes get a larger touch area around the element
                    int padding = UIUtil.dpToPx(10);
                    // Example, where 10dp is 30 px: an element at x 100 and 20 wide accepts x from
                    // 70 to 150. Vertically it accepts from 30 px above its top down to 1.8 times
                    // its height below its top.
                    int left = element.getX() - padding;
                    int top = element.getY() - padding;
                    int right = element.getX() + element.getWidth() + padding;
                    int bottom = element.getY() + (int) (element.getHeight() * 1.8);
                    if (left <= x && x <= right && top <= y && y <= bottom) {
                        return result;
                    }
                } else if (result.getType() == HitResult.HitType.CHAPTER_LIKE
                        || result.getType() == HitResult.HitType.CHAPTER_COMMENT
                        || result.getType() == HitResult.HitType.ADD_TO_SHELF
                        || result.getType() == HitResult.HitType.BOOK_FOOT) {
                    // These four types return on any hit, without the padded-area test.
                    return result;
                }
                result = null;
            }
        }
        return result;
    }

    /**
     * Plugin tags get the first chance to build the element. Failing that, img and image tags
     * become bitmap elements using the SRC style, then a character-specific element from CharTag
     * is tried, and finally a plain CharElement. Every result gets this node's translate mode.
     */
    @NonNull
    private CharElement createElement(String tagName, char character) {
        CharElement element = null;
        for (ExtendTag tag : WTPlugin.extendTags()) {
            element = tag.createElement(this.measureContext, this.styles, tagName, character);
            if (element != null) {
                break;
            }
        }
        if (element == null) {
            if (Tags.match(tagName, HTMLTags.img, HTMLTags.image)) {
                String src = (String) this.styles.get(Special.SRC);
                element = new BitmapElement(this.measureContext, src);
            } else {
                element = CharTag.matchCharTag(this.measureContext, character);
                if (element == null) {
                    element = new CharElement(this.measureContext, character);
                }
            }
        }
        element.setTranslateMode(this.translateMode);
        return element;
    }

    /**
     * Draws the list marker for li paragraphs, placed so that it ends 15dp before the left
     * padding. The marker is scaled by the style's text-size multiplier and centered vertically on
     * the normal text height, and the paint's size is restored afterwards.
     */
    private void drawListStyle(Canvas canvas, TextPaint paint) {
        if (this.isList && this.listStyle != null && this.listStyle != ListStyleType.NONE) {
            Paint.FontMetricsInt fontMetricsInt = paint.getFontMetricsInt();
            int hTxt = fontMetricsInt.bottom - fontMetricsInt.top;
            float originTextSize = paint.getTextSize();
            paint.setTextSize(this.listStyle.getTextSizeMultiplier() * originTextSize);
            Paint.FontMetricsInt fontMetricsInt2 = paint.getFontMetricsInt();
            int hOrder = fontMetricsInt2.bottom - fontMetricsInt2.top;
            String orderString = this.listStyle.getOrderString(this.listOrder);
            int width = 0;
            for (int c = 0; c < orderString.length(); c++) {
                width += Caches.measureText(paint, orderString.charAt(c));
            }
            width += DrawUtils.dip2px(15.0f);
            // Example: text height 40 and marker height 30 give y = 5 minus the marker ascent,
            // plus the first element's draw offset.
            canvas.drawText(orderString, (float) (mPaddingLeft - width), ((((float) hTxt) - hOrder) / 2.0f) - fontMetricsInt2.ascent + this.mElements[0].getDrawOffsetY(), paint);
            paint.setTextSize(originTextSize);
        }
    }

    /**
     * Converts global positions to element indexes by subtracting posInChar, then clamps them to
     * the trimmed range. Consecutive eligible elements on one line form one rectangle from the
     * first element's x to the last element's right edge. Its top is the line top plus the draw
     * offset and its height is one character. A line change draws the pending rectangle and starts
     * a new one. Returns true if anything was drawn.
     */
    private boolean drawNodesBackground(Canvas canvas, int selectionStart, int selectionEnd, Paint paint, boolean isUnderline) {
        int startIndex = Math.max(this.actualStartIndex, selectionStart - posInChar());
        int endIndex = Math.min(this.actualEndIndex - 1, selectionEnd - posInChar());
        int selectionLeft = 0;
        int selectionRight = 0;
        int startOffset = -1;
        int endOffset = -1;
        boolean isDraw = false;
        for (int i = startIndex; i <= endIndex; i++) {
            CharElement nodeI = this.mElements[i];
            // Ignored spaces and elements that refuse decoration are skipped without ending the
            // run.
            if (!(nodeI == null || nodeI.isIgnoreSpace() || nodeI.isIgnoreDecoration() || startIndex > i || i > endIndex)) {
                if (startOffset == -1) {
                    selectionLeft = nodeI.getX();
                    startOffset = i;
                }
                if (endOffset == -1 || this.charElement2Line[i] == this.charElement2Line[endOffset]) {
                    selectionRight = nodeI.getX() + nodeI.getWidth();
                    endOffset = i;
                }
                // Reached only when element i sits on a different line from the run, because
                // same-line elements have just set endOffset to i.
                if (endOffset != i) {
                    int top = this.mLineTop[this.charElement2Line[startOffset]] + nodeI.getDrawOffsetY();
                    rect.set(selectionLeft, top, selectionRight, nodeI.getCharHeight() + top);
                    addHyphenToRect(rect, endOffset);
                    // Underline mode draws only the bottom edge of the rectangle.
                    if (isUnderline) {
                        canvas.drawLine((float) rect.left, (float) rect.bottom, (float) rect.right, (float) rect.bottom, paint);
                    } else {
                        canvas.drawRect(rect, paint);
                    }
                    selectionLeft = nodeI.getX();
                    selectionRight = nodeI.getX() + nodeI.getWidth();
                    startOffset = i;
                    endOffset = startOffset;
                    isDraw = true;
                }
            }
        }
        // Draws the last pending run, which the loop never flushes.
        if (startOffset != -1) {
            CharElement nodeI2 = this.mElements[startOffset];
            int top = this.mLineTop[this.charElement2Line[startOffset]] + nodeI2.getDrawOffsetY();
            rect.set(selectionLeft, top, selectionRight, nodeI2.getCharHeight() + top);
            addHyphenToRect(rect, endOffset);
            if (isUnderline) {
                canvas.drawLine((float) rect.left, (float) rect.bottom, (float) rect.right, (float) rect.bottom, paint);
            } else {
                canvas.drawRect(rect, paint);
            }
            return true;
        }
        return isDraw;
    }

    /**
     * Stores where the next page resumes: newOffset, or 0 when newOffset equals the first trimmed
     * character, meaning nothing on this page was placed. The byte offset grows by the byte length
     * of the characters from startOffset up to the new offset, and mHeight takes the height used
     * so far.
     */
    private void endLoop(int newOffset, int index, int startOffset, int height) {
        if (this.actualStartIndex == newOffset) {
            this.offset = 0;
        } else {
            this.offset = newOffset;
        }
        this.mHeight = height;
        this.byteOffset += Indexes.calculateByteLength(this.buffer, startOffset, this.offset - startOffset);
    }

    /**
     * Total width of the run of float elements beginning at offset, stopping at the first
     * non-float.
     */
    private int findFloatWidth(int offset) {
        int sum = 0;
        int i = offset;
        while (i < this.mElements.length && this.mElements[i].isFloat()) {
            sum += this.mElements[i].getWidth();
            i++;
        }
        return sum;
    }

    /**
     * First-line indent in pixels: the reference character's width times text-indent, with a
     * missing or negative indent treated as 0. A 40 px character and an indent of 2 give 80. Moves
     * the style cursor as a side effect.
     */
    private int getFirstCharOffset() {
        Float textIndent = (Float) moveStyle().get(Text.TEXT_INDENT);
        if (textIndent == null || textIndent.floatValue() < 0.0f) {
            textIndent = Float.valueOf(0.0f);
        }
        return (int) (((float) Caches.measureText(this.mPaint, TEMP_CHINESS)) * textIndent.floatValue());
    }

    /**
     * First box in list order that overlaps the given rectangle, or null when none does or the
     * list is null.
     */
    private Box getHitFloatBox(int left, int top, int width, int height, List<Box> boxes) {
        if (boxes == null) {
            return null;
        }
        for (int i = 0; i < boxes.size(); i++) {
            Box box = (Box) boxes.get(i);
            if (box.isCollsion(left, top, width, height)) {
                return box;
            }
        }
        return null;
    }

    /**
     * Copies size limits, styles, scale mode and the dark-theme flag to an element before it is
     * measured. Its height limit excludes this paragraph's top margin, top border and top padding.
     */
    private void inherit(CharElement element) {
        element.setMaxWidth(this.mMaxWidth);
        element.setMaxHeight(this.mMaxHeight - this.mMarginTop - this.mBorder.widthTop - this.mPaddingTop);
        element.setStyles(this.styles);
        element.mScaleMode = this.mScaleMode;
        element.setIsDarkThemeEnable(this.mIsDarkThemeEnable);
    }

    /**
     * Runs only at the paragraph start. It fills missing page-break values from the one-character
     * style at startPos, then restores the style range to the whole remaining text.
     */
    private void initPageBreak(int startPos, int length) {
        if (this.BOP && (this.mPageBreakBefore == null || this.mPageBreakAfter == null)) {
            this.styles.moveTo(startPos, 1);
            this.mPageBreakBefore = this.mPageBreakBefore == null ? (PageBreak) this.styles.getLayout(Layout.PAGE_BREAK_BEFORE, startPos) : this.mPageBreakBefore;
            this.mPageBreakAfter = this.mPageBreakAfter == null ? (PageBreak) this.styles.getLayout(Layout.PAGE_BREAK_AFTER, startPos) : this.mPageBreakAfter;
            this.styles.moveTo(startPos, length);
        }
    }

    /**
     * Places a float element at the given spot. Non-floats return true untouched. An element
     * taller than floatHeight returns false, which the caller treats as page overflow. LEFT puts
     * the element at floatLeft and RIGHT at the right end of floatWidth; other float values are
     * not placed but still return true.
     */
    private boolean layoutFloatElement(Node element, int floatLeft, int floatTop, int floatWidth, int floatHeight, List<Box> outBoxes) {
        if (element.mCSSFloat == null) {
            return true;
        }
        int nodeWidth = element.getWidth();
        int nodeHeight = element.getHeight();
        if (nodeHeight > floatHeight) {
            return false;
        }
        Rect floatBox;
        switch (element.mCSSFloat) {
            case LEFT:
                floatBox = new Rect(floatLeft, floatTop, floatLeft + nodeWidth, floatTop + nodeHeight);
                element.onLayout(floatBox, outBoxes);
                break;
            case RIGHT:
                int left = floatLeft + (floatWidth - nodeWidth);
                floatBox = new Rect(left, floatTop, left + nodeWidth, floatTop + nodeHeight);
                element.onLayout(floatBox, outBoxes);
                break;
        }
        return true;
    }

    /**
     * Continues the line's last word unless there is none or it is complete. A new word takes its
     * type from its first character, and the break code then decides whether the word ends here.
     */
    private Word makeWordElement(Word currentWord, int charOffset, int wordElementWidth, byte breakType) {
        Word wordElement = currentWord;
        if (wordElement == null || wordElement.isComplete()) {
            wordElement = new Word(this.buffer, this.mElements, charOffset);
            wordElement.setWordType(checkWorkType(this.buffer[charOffset]));
        }
        wordElement.addLength(wordElementWidth);
        switch (breakType) {
            case (byte) 0:
            case (byte) 1:
                wordElement.complete();
                break;
            case (byte) 2:
                break;
            default:
                wordElement.complete();
                break;
        }
        return wordElement;
    }

    /**
     * Sets the element's global position and inherited limits. It measures the element fully when
     * the style moved, when it is the first element, or when its class differs from the previous
     * element's. Otherwise it copies the previous element's measured style.
     */
    private void measureElement(CharElement baseCharElement, CharElement currentCharElement, TextPaint paint, boolean needMeasure, int i) {
        inherit(currentCharElement);
        currentCharElement.setPosInChar((posInChar() + this.prefixOffset) + i);
        // A different element class forces a full measure even when the style did not move.
        if (needMeasure | (baseCharElement != null && baseCharElement.getClass() != currentCharElement.getClass())) {
            currentCharElement.onMeasure(paint);
        } else if (baseCharElement != null) {
            currentCharElement.copyStyle(baseCharElement, paint, this.measureContext);
        }
    }

    /**
     * Narrows the style cursor to the text from offset to the end of the buffer and returns the
     * map for lookups there.
     */
    private CSSMap moveStyle() {
        this.styles.moveTo(((posInChar() + this.prefixOffset) + this.offset) + 0, this.buffer.length - this.offset);
        return this.styles;
    }

    /**
     * Shifts every element from offset to the right so the rightmost edge lands at the view's
     * right minus the right margin. The shift is never negative.
     */
    private void offsetFloatElement(Rect viewRect) {
        int floatRight = 0;
        for (int i = this.offset; i < this.mElements.length; i++) {
            Node element = this.mElements[i];
            if (element.getX() + element.getWidth() > floatRight) {
                floatRight = element.getX() + element.getWidth();
            }
        }
        int offset = Math.max(0, (viewRect.right - floatRight) - this.mMarginRight);
        for (int i2 = this.offset; i2 < this.mElements.length; i2++) {
            this.mElements[i2].offsetX(offset);
        }
    }

    /**
     * Opens mCurrentLine. It records the line's start index in lines, sets y and start x (adding
     * top padding and first-line indent at the paragraph start), and places any word carried from
     * the previous line first. Left floats that overlap the line band then either push the start x
     * past them, when the line and the element still fit, or move the line below their lowest
     * bottom.
     */
    private void setupNewLine(boolean firstLine, Word oldWord, int loopIndex, int currentLineHeight, Rect viewRect, List<Box> outFloat) {
        this.lines.append(this.lines.size(), Math.max(0, oldWord != null ? loopIndex - 1 : 0));
        Node element = this.mElements[loopIndex];
        int viewRectRight = viewRect.left + viewRect.width();
        if (firstLine && this.BOP) {
            // At the paragraph start the line begins below the top padding instead of at the
            // passed height.
            currentLineHeight = this.mPaddingTop;
            this.mCurrentLine.setStartX(viewRect.left + getFirstCharOffset());
        } else {
            this.mCurrentLine.setStartX(viewRect.left);
        }
        if (oldWord != null) {
            this.mCurrentLine.addWord(oldWord);
            this.mCurrentLine.addWidth(oldWord.getWordSize());
        }
        int floatHitLeft = (this.mCurrentLine.getStartX() + viewRect.left);
        int floatHitTop = viewRect.top + currentLineHeight;
        int floatHitWidth = viewRect.width() + viewRect.left - floatHitLeft;
        int elementHeight = element.getHeight();
        int floatPaddingRightMinValue = -1;
        int floatHitBottom = -1;
        boolean is10DpPadding = false;
        for (int i = 0; i < outFloat.size(); i++) {
            Box box = (Box) outFloat.get(i);
            // Among LEFT floats that hit a band as tall as the element, collects the furthest
            // right edge plus margin and the lowest bottom plus margin.
            if ((box instanceof Node) && ((Node) box).mCSSFloat == CSSFloat.LEFT && box.isCollsion(floatHitLeft, floatHitTop, floatHitWidth, elementHeight)) {
                int floatRight = ((box.getX() + box.getWidth()) + box.getMarginRight());
                if (floatRight > floatPaddingRightMinValue) {
                    // Tracks whether the rightmost float has neither right padding nor right
                    // margin; such a float gets a 10dp gap.
                    is10DpPadding = box.getPaddingRight() == 0 && box.getMarginRight() == 0;
                    floatPaddingRightMinValue = floatRight;
                }
                int floatBottom = ((box.getY() + box.getHeight()) + box.getMarginBottom());
                if (floatBottom > floatHitBottom) {
                    floatHitBottom = floatBottom;
                }
            }
        }
        if (floatPaddingRightMinValue > -1 && floatHitBottom > -1) {
            if (((this.mCurrentLine.getWidth() + this.mCurrentLine.getStartX()) + element.getWidth()) + floatPaddingRightMinValue < viewRectRight) {
                if (is10DpPadding) {
                    floatPaddingRightMinValue += DrawUtils.dip2px(10.0f);
                }
                this.mCurrentLine.setStartX(this.mCurrentLine.getStartX() + floatPaddingRightMinValue);
            } else {
                // Sets the height to the float bottom measured from the rect top: top 50, height
                // 100 and float bottom 300 give 250.
                currentLineHeight += floatHitBottom - ( viewRect.top + currentLineHeight);
                // The first character at the paragraph start also keeps the top padding below the
                // float.
                if (loopIndex == 0 && this.BOP) {
                    currentLineHeight += this.mPaddingTop;
                }
            }
        }
        this.mCurrentLine.setyPos(currentLineHeight);
    }

    /**
     * Normal text drops leading and trailing whitespace. Code and pre blocks keep trailing
     * whitespace and drop only the smallest indentation seen so far; a paragraph of only CR LF
     * does not update that minimum. For example, 4 leading spaces with a minimum of 2 start at
     * index 2. All-whitespace normal text gives an empty range at the buffer length.
     */
    private void trimPosition() {
        int start = 0;
        int end = this.buffer.length - 1;
        if (isCodeParagraph()) {
            if (!toString().equals("\r\n")) {
                int i = 0;
                for (int i2 = 0; i2 <= end && Character.isWhitespace(this.buffer[i2]); i2++) {
                    i++;
                }
                if (this.minTrimCode > i || this.minTrimCode == -1) {
                    this.minTrimCode = i;
                }
            }
            if (this.minTrimCode >= 0) {
                start = 0 + this.minTrimCode;
            }
        } else {
            while (start <= end && Character.isWhitespace(this.buffer[start])) {
                start++;
            }
            while (end >= start && Character.isWhitespace(this.buffer[end])) {
                end--;
            }
        }
        this.actualStartIndex = start;
        this.actualEndIndex = end + 1;
    }

    public void addFullPageImageCallable(FutureWithCallable.FinishCallable callable) {
        CharElement element = getFullPageElement();
        if (element instanceof BitmapElement) {
            ((BitmapElement) element).addImageLoadCallBack(callable);
        }
    }

    /**
     * True only when the style marks the range around the start position with page-break-inside
     * AVOID.
     */
    public boolean avoidBreakPageInside() {
        PageBreak avoidPageBreak = this.styles.getPageBreakInside(this.styles.getPageBreakInsideRange(getStartPos()));
        return avoidPageBreak != null && avoidPageBreak == PageBreak.AVOID;
    }

    /**
     * Emits one rectangle per run of consecutive elements on the same line that carry the
     * requested underline kind. Each rectangle spans from the run's left x and top y to the last
     * element's right edge, with its bottom at the first element's y plus its underline offset.
     * TTS and auto-read are flags checked on their own. An ordinary type matches only elements
     * with neither flag, and its runs also split where the underline style changes.
     */
    public void calculateLine(UnderlineType type, TranslateMode translateMode, drawLineCallback callback) {
        int lastIndex = -1;
        int startIndex = -1;
        int left = 0;
        int right = 0;
        int bottom = 0;
        int yPos = 0;
        for (int i = this.actualStartIndex; i < this.actualEndIndex; i++) {
            Node nodeI = this.mElements[i];
            if (nodeI != null && !nodeI.isIgnoreSpace()) {
                TranslateMode underLineTranslateMode = this.mElements[i].getUnderLineTranslateMode();
                // Elements marked for a different traditional translation than the requested one
                // are skipped entirely, as are ignored spaces, without ending the current run.
                if (!(translateMode.isTraditionTranslate() && underLineTranslateMode.isTraditionTranslate() && underLineTranslateMode != translateMode)) {
                    boolean hasTtsUnderline = type == UnderlineType.TTS_LINE && this.mElements[i].isTTSLineType();
                    boolean hasAutoReadUnderline = type == UnderlineType.AUTO_READ && this.mElements[i].isAutoReadLineType();
                    boolean curLineTypeEqual = this.mElements[i].getUnderLineType() == type && !this.mElements[i].isTTSLineType() && !this.mElements[i].isAutoReadLineType();
                    if (curLineTypeEqual || hasTtsUnderline || hasAutoReadUnderline) {
                        if (startIndex == -1) {
                            left = nodeI.getX();
                            yPos = nodeI.getY();
                            bottom = nodeI.getY() + this.mElements[i].getUnderlineOffsetY();
                            startIndex = i;
                        }
                        boolean isEq = true;
                        if (lastIndex != -1) {
                            isEq = this.charElement2Line[i] == this.charElement2Line[lastIndex] && ((curLineTypeEqual && this.mElements[i].getUnderLineStyle() == this.mElements[lastIndex].getUnderLineStyle()) || ((hasTtsUnderline && this.mElements[i].isTTSLineType() == this.mElements[lastIndex].isTTSLineType()) || (hasAutoReadUnderline && this.mElements[i].isAutoReadLineType() == this.mElements[lastIndex].isAutoReadLineType())));
                        }
                        if (isEq) {
                            lastIndex = i;
                            right = nodeI.getX() + nodeI.getWidth();
                        }
                        // A line or style change closes the run before this element and starts a
                        // new run here.
                        if (lastIndex != i) {
                            rect.set(left, yPos, right, bottom);
                            addHyphenToRect(rect, lastIndex);
                            callback.drawLine(rect, startIndex, this.mElements[startIndex].getUnderLineStyle());
                            left = nodeI.getX();
                            yPos = nodeI.getY();
                            bottom = nodeI.getY() + this.mElements[i].getUnderlineOffsetY();
                            right = nodeI.getX() + nodeI.getWidth();
                            lastIndex = i;
                            startIndex = lastIndex;
                        }
                    } else {
                        // A non-matching element flushes the open run and clears it.
                        if (startIndex != -1) {
                            rect.set(left, yPos, right, bottom);
                            addHyphenToRect(rect, lastIndex);
                            callback.drawLine(rect, startIndex, this.mElements[startIndex].getUnderLineStyle());
                        }
                        startIndex = -1;
                        lastIndex = -1;
                        left = 0;
                        bottom = 0;
                        yPos = 0;
                        right = 0;
                    }
                }
            }
        }
        // Flushes the run still open at the end of the range.
        if (startIndex != -1) {
            rect.set(left, yPos, right, bottom);
            addHyphenToRect(rect, lastIndex);
            callback.drawLine(rect, startIndex, this.mElements[startIndex].getUnderLineStyle());
        }
    }

    /**
     * Delegates to the style map, comparing this paragraph's start position with the next one's;
     * false when there is no next paragraph.
     */
    public boolean canNotBreak(Paragraph next) {
        return next != null && this.styles.canNotBreak(getStartPos(), next.getStartPos());
    }

    /**
     * Covers every element, not only the trimmed range, and skips nulls.
     */
    public void clearAutoReadLineType() {
        for (int i = 0; i < lengthInChar(); i++) {
            if (this.mElements[i] != null && this.mElements[i].isAutoReadLineType()) {
                this.mElements[i].setAutoReadLineType(false);
            }
        }
    }

    /**
     * Resets matching elements to NONE with style 0. TTS and auto-read flags are left as they are.
     */
    public void clearLineType(UnderlineType type) {
        for (int i = 0; i < lengthInChar(); i++) {
            if (this.mElements[i] != null && this.mElements[i].getUnderLineType() == type) {
                this.mElements[i].setUnderLineType(UnderlineType.NONE);
                this.mElements[i].setUnderLineStyle(0);
            }
        }
    }

    /**
     * Clears only the TTS flag; ordinary underline types stay.
     */
    public void clearTTSLineType() {
        for (int i = 0; i < lengthInChar(); i++) {
            if (this.mElements[i] != null && this.mElements[i].isTTSLineType()) {
                this.mElements[i].setTTSLineType(false);
            }
        }
    }

    /**
     * Cached across all paragraphs: the first call fixes the value from this paint's metrics.
     */
    @Override
    public int computeCharHeight() {
        if (mParagraphCharHeight == 0) {
            Paint.FontMetrics metrics = this.mPaint.getFontMetrics();
            mParagraphCharHeight = (int) (metrics.descent - metrics.ascent);
        }
        return mParagraphCharHeight;
    }

    /**
     * Tests every element in the trimmed range, and when several contain the point the last one
     * wins. element.contain decides whether there is a hit, and the element's drawn bounds then
     * classify it. Inside the bounds is INNER, beside them in the same vertical band is
     * OUTSIDE_LEFT or OUTSIDE_RIGHT, and anything else is OUTSIDE. The reported position is
     * global: posInChar plus the index.
     */
    @Override
    public PositionType coordinate2Position(int x, int y, PositionInfo info) {
        PositionType type = PositionType.NONE;
        if (this.mElements == null) {
            return type;
        }
        for (int i = this.actualStartIndex; i < this.actualEndIndex; i++) {
            Node element = this.mElements[i];
            if (element.contain(x, y)) {
                int l = element.getX();
                int t = element.getY();
                int r = l + element.getWidth();
                int b = t + element.getHeight();
                if (l <= x && x <= r && t <= y && y <= b) {
                    type = PositionType.INNER;
                } else if (t <= y && y <= b) {
                    type = x < l ? PositionType.OUTSIDE_LEFT : x > r ? PositionType.OUTSIDE_RIGHT : PositionType.OUTSIDE;
                } else {
                    type = PositionType.OUTSIDE;
                }
                info.uiPosInChar = posInChar() + i;
                info.length = 1;
                info.node = element;
                info.parent = this;
            }
        }
        return type;
    }

    @Override
    public void drawBackground(Canvas canvas) {
    }

    /**
     * Draws the border, the list marker, each element from offset, and the hyphens. A new
     * TextPaint copies only size and typeface from the paragraph paint.
     */
    @Override
    public void drawContent(Canvas canvas, TextPaint paint, DrawInfo drawInfo) {
        int i;
        if (this.mElements == null) {
            return;
        }
        if (isNotDisplay()) {
            return;
        }
        drawBorderRect(canvas);
        TextPaint textPaint = new TextPaint();
        textPaint.setTextSize(this.mPaint.getTextSize());
        textPaint.setTypeface(this.mPaint.getTypeface());
        textPaint.setAntiAlias(true);

        int mPaintColor = textPaint.getColor();
        // The list marker uses the font color of the first element laid out by this node; the
        // paint's own color is restored before the elements are drawn.
        if (this.mElements.length > this.offset && this.mElements[this.offset] != null) {
            textPaint.setColor(this.mElements[this.offset].mFontColor);
        }
        drawListStyle(canvas, textPaint);
        textPaint.setColor(mPaintColor);
        int hyphenPosOffset = 0;
        for (i = this.offset; i < this.mElements.length; i++) {
            if (this.mElements[i] != null) {
                this.mElements[i].drawContent(canvas, textPaint, drawInfo);
            }
            // Walks the hyphen list in step with the elements, which needs the list in ascending
            // index order, as layout records it. The dash sits at the stored x and at the
            // element's y plus its baseline and draw offset.
            if (!this.mHyphenPos.isEmpty() && hyphenPosOffset < this.mHyphenPos.size() && i == this.mHyphenPos.get(hyphenPosOffset)) {
                canvas.drawText("-", (float) this.mHyphenX.get(hyphenPosOffset), this.mHyphenY.get(hyphenPosOffset) + this.mElements[i].getBaseLine() + this.mElements[i].getDrawOffsetY(), textPaint);
                hyphenPosOffset++;
            }
        }

        ((ReadingGrid) Features.of(ReadingGrid.class)).showReadingGrid(this, canvas, drawInfo);
        drawBookMarkDebugSign(canvas, drawInfo, true);
    }

    /**
     * Fills emphasis backgrounds over the range; a start of -1 means there is nothing to mark.
     */
    public void drawEmphasisBackground(Canvas canvas, int selectionStart, int selectionEnd) {
        if (this.mElements != null && selectionStart != -1) {
            drawNodesBackground(canvas, selectionStart, selectionEnd, PaintManager.INSTANCE.getEmphasisUnderlinePaint(), false);
        }
    }

    /**
     * Returns false without drawing when no selection is given; otherwise returns whether any
     * rectangle was drawn.
     */
    @Override
    public boolean drawSelectionBackground(Canvas canvas, int startPos, int endPos) {
        if (this.mElements == null || startPos == -1) {
            return false;
        }
        return drawNodesBackground(canvas, startPos, endPos, PaintManager.INSTANCE.getSelectionPaint(), false);
    }

    /**
     * Underlines the range instead of filling it, one stroke per visual line.
     */
    public boolean drawTTSLine(Canvas canvas, int startPos, int endPos) {
        if (this.mElements == null || startPos == -1) {
            return false;
        }
        PaintManager.INSTANCE.getSelectionPaint();
        return drawNodesBackground(canvas, startPos, endPos, PaintManager.INSTANCE.getUnderlinePaint(), true);
    }

    /**
     * Lets each element from offset add its view to the parent. Unlike drawContent it does not
     * check the element array for null, so setBuffer must have run.
     */
    @Override
    public void drawView(ViewGroup parent, DrawInfo drawInfo) {
        for (int i = this.offset; i < this.mElements.length; i++) {
            if (this.mElements[i] != null) {
                this.mElements[i].drawView(parent, drawInfo);
            }
        }
    }

    public void release() {
    }

    /**
     * Global position of the last element; one less than posInChar for an empty buffer.
     */
    public int endPosInChar() {
        return (posInChar() + lengthInChar()) - 1;
    }

    /**
     * Stretches the hit areas of the last drawn line's elements down by addHeight, so taps in the
     * gap below still reach them.
     */
    public void fillPageBottom(int addHeight) {
        if (this.lastVisibleLineFirstIndex >= 0 && this.lastVisibleLineLastIndex >= 0) {
            for (int i = this.lastVisibleLineFirstIndex; i <= this.lastVisibleLineLastIndex; i++) {
                this.mElements[i].mHitHeight += addHeight;
                this.mHitHeight += addHeight;
            }
        }
    }

    /**
     * Stretches the hit areas of the first drawn line up by addHeight, moving each top up and
     * growing its height, and does the same once for the paragraph.
     */
    public void fillPageTop(int addHeight) {
        if (this.firstVisibleLineFirstIndex >= 0 && this.firstVisibleLineLastIndex >= 0) {
            for (int i = this.firstVisibleLineFirstIndex; i <= this.firstVisibleLineLastIndex; i++) {
                this.mElements[i].mHitY -= addHeight;
                this.mElements[i].mHitHeight += addHeight;
            }
            this.mHitY -= addHeight;
            this.mHitHeight += addHeight;
        }
    }

    /**
     * Converts y to paragraph-local and returns the first element, searching from index 0, whose
     * stored top is at or below it, or -1.
     */
    public int firstElementIndexAfterY(int y) {
        int offsetY = y - getY();
        for (int i = 0; i < 0 + this.yPos.length; i++) {
            if (this.yPos[i] >= offsetY) {
                return i;
            }
        }
        return -1;
    }

    /**
     * Like firstElementIndexAfterY, but also accepts an element that starts above y and ends below
     * it, using the element's current height.
     */
    public int firstElementPartiallyAfterY(int y) {
        int hisY1 = y - getY();
        for (int i = 0; i < 0 + this.yPos.length; i++) {
            int bitmapTop = this.yPos[i];
            int bitmapBottom = this.yPos[i] + this.mElements[i].getHeight();
            if (bitmapTop >= hisY1 || bitmapBottom > hisY1) {
                return i;
            }
        }
        return -1;
    }

    /**
     * Looks only at the first displayed element and returns true when its class is exactly
     * CharElement. It returns false for a subclass or when nothing is displayed.
     */
    public boolean firstNodeCharElement() {
        boolean isCharElement = false;
        for (Node node : this.mElements) {
            if (node.isNotDisplay()) {
                continue;
            } else {
                if (node.getClass() == CharElement.class) {
                    isCharElement = true;
                }
                return isCharElement;
            }
        }
        return false;
    }

    /**
     * The order must match measureSize's parameters: xPos, yPos, width, height, positions, then
     * hyphen index, hyphen x and hyphen y.
     */
    public int[][] getAllIndex() {
        return new int[][]{this.xPos, this.yPos, this.width, this.height, this.positions, this.mHyphenPos.toArray(), this.mHyphenX.toArray(), this.mHyphenY.toArray()};
    }

    /**
     * Uses the font ascent, which Android reports as a negative value, and keeps it in the shared
     * static after the first call.
     */
    @Override
    public float getBaseLine() {
        if (mParagraphBaseLine == 0) {
            mParagraphBaseLine = this.mPaint.getFontMetricsInt().ascent;
        }
        return (float) mParagraphBaseLine;
    }

    public char[] getBuffer() {
        return this.buffer;
    }

    /**
     * Concatenates every element's character, so no element may be null.
     */
    public String getCharContent() {
        StringBuilder sb = new StringBuilder();
        for (CharElement element : this.mElements) {
            sb.append(element.getChar());
        }
        return sb.toString();
    }

    /**
     * Takes an element index, not a global position.
     */
    @Override
    public char getCharacter(int position) {
        return this.mElements[position].getChar();
    }

    /**
     * Bounds-checked variant: an out-of-range index gives null.
     */
    public CharElement getElement(int elementIndex) {
        if (elementIndex >= this.mElements.length || elementIndex < 0) {
            return null;
        }
        return this.mElements[elementIndex];
    }

    public CharElement[] getElements() {
        return this.mElements;
    }

    public int getFloatHeight() {
        return this.mFloatHeight;
    }

    public int getFloatWidth() {
        return this.mFloatWidth;
    }

    public BitmapElement getFullBitmapElement() {
        CharElement element = getFullPageElement();
        if (element instanceof BitmapElement) {
            return (BitmapElement) element;
        }
        return null;
    }

    /**
     * First element that is full-page and displayed, or null when there is none.
     */
    public CharElement getFullPageElement() {
        if (!(this.mElements == null || this.mElements.length == 0)) {
            for (CharElement element : this.mElements) {
                if (!(element == null || !element.isFullPage() || element.isNotDisplay())) {
                    return element;
                }
            }
        }
        return null;
    }

    /**
     * Unlike getFullPageElement, this also counts hidden elements; returns 0 when no element is
     * full-page.
     */
    public int getFullPageElementHeight() {
        if (!(this.mElements == null || this.mElements.length == 0)) {
            for (CharElement element : this.mElements) {
                if (!(element == null || !element.isFullPage())) {
                    return element.getHeight();
                }
            }
        }
        return 0;
    }

    /**
     * Special hits such as notes and chapter items take priority. Otherwise a point inside an
     * element's drawn bounds is forwarded to that element in element-relative coordinates.
     */
    @Override
    public HitResult getHitResult(int x, int y) {
        PositionInfo info = new PositionInfo();
        HitResult result = coordinate2SpecialNodePosition(x, y);
        if (result != null) {
            return result;
        }
        if (coordinate2Position(x, y, info) == PositionType.INNER) {
            return info.node.getHitResult(x - info.node.getX(), y - info.node.getY());
        }
        return null;
    }

    /**
     * Appends one rectangle per run of visible elements in [startIndex, endIndex]. Each rectangle
     * spans its run horizontally and its line's stored top and bottom vertically. An ignored space
     * or a line change ends the current run, so each word on a line gets its own rectangle.
     */
    @Override
    public void getLineRect(int startIndex, int endIndex, ArrayList<Rect> lineRects) {
        int startOffset = -1;
        int endOffset = -1;
        int left = 0;
        int right = 0;
        for (int i = startIndex; i <= endIndex; i++) {
            Node nodeI = this.mElements[i];
            if (nodeI != null) {
                if (!nodeI.isIgnoreSpace()) {
                    if (startOffset == -1) {
                        left = nodeI.getX();
                        startOffset = i;
                    }
                    if (endOffset == -1 || this.charElement2Line[i] == this.charElement2Line[endOffset]) {
                        right = nodeI.getX() + nodeI.getWidth();
                        endOffset = i;
                    }
                }
                // Reached for an ignored space or for an element on another line; either case
                // closes the open run.
                if (endOffset != i) {
                    if (startOffset != -1) {
                        lineRects.add(new Rect(left, this.mLineTop[this.charElement2Line[startOffset]], right, this.mLineBottom[this.charElement2Line[startOffset]]));
                    }
                    if (nodeI.isIgnoreSpace()) {
                        startOffset = -1;
                    } else {
                        left = nodeI.getX();
                        right = nodeI.getX() + nodeI.getWidth();
                        startOffset = i;
                    }
                    endOffset = startOffset;
                }
                // Adds the run still open at the last index.
                if (i == endIndex && startOffset != -1) {
                    lineRects.add(new Rect(left, this.mLineTop[this.charElement2Line[startOffset]], right, this.mLineBottom[this.charElement2Line[startOffset]]));
                }
            }
        }
    }

    public int getMinTrimCode() {
        return this.minTrimCode;
    }

    public int getOffset() {
        return this.offset;
    }

    /**
     * Computed on the first call from the offset at that time and then cached; initBaseStyle
     * recomputes it.
     */
    public int getStartPos() {
        if (this.startPos == -1) {
            this.startPos = ((posInChar() + this.prefixOffset) + this.offset) + 0;
        }
        return this.startPos;
    }

    /**
     * Despite its parameter name, this indexes the per-element y array. It returns 0 for an index
     * past the array or when the array is null.
     */
    public int getYPos(int line) {
        if (this.yPos == null || this.yPos.length <= line) {
            return 0;
        }
        return this.yPos[line];
    }

    public boolean hasMeasured() {
        return this.mHasMeasured;
    }

    /**
     * True only for a positive text-indent at the current offset. Like getFirstCharOffset, it
     * moves the style cursor.
     */
    public boolean hasTextIndentFirstLine() {
        Float textIndent = (Float) moveStyle().get(Text.TEXT_INDENT);
        if (textIndent == null || textIndent.floatValue() <= 0.0f) {
            return false;
        }
        return true;
    }

    /**
     * Loads paragraph-level style from the start of the remaining text. Bleed flags drop margins,
     * and a side border without a top or bottom border drops that margin. List items get a marker,
     * level and order, plus 35dp of left padding per level, so level 2 adds 70dp. Continuation
     * pages lose top padding and margin, and justified text in a centered float is centered
     * instead.
     */
    @Override
    public void initBaseStyle() {
        this.startPos = ((posInChar() + this.prefixOffset) + this.offset) + 0;
        int length = this.buffer.length - this.offset;
        super.initBaseStyle(this.startPos, length);
        this.tagName = (String) this.styles.get(Special.TAG);
        // Reads the bleed flags and the alignment from the first character only, then restores the
        // full range.
        this.styles.moveTo(this.startPos, 1);
        if (this.styles.getOrDefault(QRFeature.BLEED_BOTTOM, Boolean.valueOf(false)).booleanValue()) {
            this.mMarginBottom = 0;
        }
        if (this.styles.getOrDefault(QRFeature.BLEED_TOP, Boolean.valueOf(false)).booleanValue()) {
            this.mMarginTop = 0;
        }
        this.mTextAlign = (TextAlign) this.styles.get(Text.TEXT_ALIGN);
        this.styles.moveTo(this.startPos, length);
        if (!(this.mBorder.widthLeft == 0 && this.mBorder.widthRight == 0)) {
            if (this.mBorder.widthTop == 0) {
                this.mMarginTop = 0;
            }
            if (this.mBorder.widthBottom == 0) {
                this.mMarginBottom = 0;
            }
        }
        // At the paragraph start the page-break values come from the position lookup. On
        // continuation pages they come from the plain map, where they may be null.
        this.mPageBreakBefore = this.BOP ? (PageBreak) this.styles.getLayout(Layout.PAGE_BREAK_BEFORE, this.startPos) : (PageBreak) this.styles.getOrDefault(Layout.PAGE_BREAK_BEFORE, null);
        this.mPageBreakAfter = this.BOP ? (PageBreak) this.styles.getLayout(Layout.PAGE_BREAK_AFTER, this.startPos) : (PageBreak) this.styles.getOrDefault(Layout.PAGE_BREAK_AFTER, null);
        if (this.mTextAlign == TextAlign.JUSTIFY && this.mCSSFloat == CSSFloat.CENTER) {
            this.mTextAlign = TextAlign.CENTER;
        }
        this.mHyphens = this.styles.get(Text.HYPHENS) == Hyphens.AUTO;
        if (Tags.match(this.tagName, HTMLTags.li)) {
            this.isList = true;
            this.listStyle = (ListStyleType) this.styles.get(CSSList.LIST_STYLE_TYPE);
            if (this.listStyle == null) {
                this.listStyle = ListStyleType.DISC;
            }
            // Missing or non-numeric values fall back to level 1 and order 0 through tryParse and
            // Optional.
            this.listLevel = ((Integer) Optional.fromNullable(Ints.tryParse((String) this.styles.get(Special.LISTLEVEL))).or(Integer.valueOf(1))).intValue();
            this.listOrder = ((Integer) Optional.fromNullable(Ints.tryParse((String) this.styles.get(Special.LISTORDER))).or(Integer.valueOf(0))).intValue();
            this.mPaddingLeft += DrawUtils.dip2px(35.0f) * this.listLevel;
        }
        if (!this.BOP) {
            this.mPaddingTop = 0;
            this.mMarginTop = 0;
        }
        this.mScaleMode = (FullPage) this.styles.get(QRFeature.FULLPAGE);
        initPageBreak(this.startPos, length);
    }

    public boolean isBOP() {
        return this.BOP;
    }

    /**
     * True when the text from offset onward is empty or whitespace only.
     */
    public boolean isBlankPage() {
        return CharMatcher.WHITESPACE.matchesAllOf(CharBuffer.wrap(this.buffer, this.offset, this.buffer.length - this.offset));
    }

    public boolean isCodeParagraph() {
        return Tags.match(this.tagName, HTMLTags.code, HTMLTags.pre);
    }

    public boolean isEOP() {
        return this.EOP;
    }

    /**
     * Sentence terminators: '.', '?', '!', CR, LF and the other listed character codes.
     */
    public static boolean isEndChar(char c) {
        return c == 12290 || c == '.' || c == '?' || c == 65311 || c == 8230 || c == 65281 || c == '!' || c == '\r' || c == '\n';
    }

    /**
     * Reads the last buffer character, so the buffer must not be empty.
     */
    public boolean isEndWithSpecialChar(char specialChar) {
        return this.buffer[this.buffer.length - 1] == specialChar;
    }

    @Override
    public boolean isFullPage() {
        if (!(this.mElements == null || this.mElements.length == 0)) {
            for (CharElement element : this.mElements) {
                if (!(element == null || !element.isFullPage())) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * Takes a global position, converts it to an element index, and answers true only for a
     * full-page element inside the trimmed range.
     */
    public boolean isFullPage(int markPos) {
        boolean z = false;

        if (this.mElements == null || markPos == -1) {
            return false;
        }

        markPos -= posInChar();

        if (this.actualStartIndex > markPos) {
            return false;
        }

        if (this.actualEndIndex - 1 < markPos) {
            return false;
        }

        if (markPos >= 0 && markPos <= this.mElements.length - 1) {
            CharElement charElement = this.mElements[markPos];
            if (charElement != null && charElement.isFullPage()) {
                z = true;
            }
        }

        return z;
    }

    public boolean isHeader() {
        return Tags.match(this.tagName, HTMLTags.h1, HTMLTags.h2, HTMLTags.h3, HTMLTags.h4, HTMLTags.h5, HTMLTags.h6);
    }

    /**
     * True when trimming left an empty range, that is, when the paragraph is whitespace only.
     */
    @Override
    public boolean isIgnoreSpace() {
        return this.actualStartIndex == this.actualEndIndex;
    }

    /**
     * False for rule, bitmap and chapter elements; true for every other element kind.
     */
    public boolean isNormalChar(int index) {
        return (this.mElements[index] instanceof HrElement) || (this.mElements[index] instanceof BitmapElement) || (this.mElements[index] instanceof ChapterFunElement) ? false : true;
    }

    /**
     * True for one or two elements when the first one is a bitmap.
     */
    public boolean isSingleBitmap() {
        return this.mElements != null && this.mElements.length > 0 && this.mElements.length <= 2 && (this.mElements[0] instanceof BitmapElement);
    }

    /**
     * A two-character paragraph whose first character is the img or video placeholder.
     */
    public boolean isSpecialNote() {
        return this.buffer.length == 2 && (this.buffer[0] == HTMLTags.img.holder().charAt(0) || this.buffer[0] == HTMLTags.video.holder().charAt(0));
    }

    /**
     * Last element with nonzero height whose bottom lies above the paragraph-local y, or -1 if
     * there is none.
     */
    public int lastElementIndexBeforeY(int y) {
        int offsetY = y - getY();
        for (int i = (0 + this.yPos.length) - 1; i >= 0; i--) {
            if (this.height[i] > 0 && this.yPos[i] + this.height[i] < offsetY) {
                return i;
            }
        }
        return -1;
    }

    /**
     * Like lastElementIndexBeforeY, but also accepts elements that only start above y.
     */
    public int lastElementPartiallyBeforeY(int y) {
        int hisY1 = y - getY();
        for (int i = (0 + this.yPos.length) - 1; i >= 0; i--) {
            if (this.height[i] > 0 && this.yPos[i] < hisY1) {
                return i;
            }
        }
        return -1;
    }

    /**
     * Lays out inside a content rect inset by the left, top and right padding, with its bottom at
     * startY plus maxHeight. A floated paragraph also publishes itself as a float box. That box is
     * merged into the first existing box when both have the same x and width and the new one
     * starts inside the old one. Geometry is then copied into the per-element arrays. Returns -1
     * when complete, otherwise the packed resume point.
     */
    @Override
    public long layout(int startX, int startY, int width, int maxHeight, List<Box> outFloats) {
        if (isNotDisplay()) {
            this.mIsComplete = true;
            this.mWidth = 0;
            this.mHeight = 0;
        } else {
            this.mWidth = width;
            onLayout(new Rect(this.mPaddingLeft + startX, this.mPaddingTop + startY, (startX + width) - this.mPaddingRight, maxHeight + startY), outFloats);
            if (this.mCSSFloat != null) {
                Node floatNode = (Node) clone();
                // Float height gains bottom padding and margin before the box is built.
                this.mFloatHeight = (this.mFloatHeight + this.mPaddingBottom) + this.mMarginBottom;
                // A RIGHT float is placed against the full width; any other float is placed at
                // startX.
                if (this.mCSSFloat == CSSFloat.RIGHT) {
                    floatNode.setX(width - getFloatWidth());
                } else {
                    floatNode.setX(startX);
                }
                floatNode.setY(this.mPaddingTop + startY);
                floatNode.setHeight(this.mFloatHeight);
                floatNode.setWidth(getFloatWidth());
                if (outFloats.size() > 0) {
                    Node oldFloatNode = (Node) outFloats.get(0);
                    // Example: an old box at y 100 with height 50 and a new box at y 120 with
                    // height 60 move the bottom from 150 to 180, so the old height becomes 80.
                    if (floatNode.getWidth() == oldFloatNode.getWidth() && floatNode.getX() == oldFloatNode.getX()
                            && floatNode.getY() <= oldFloatNode.getY() + oldFloatNode.getHeight() && floatNode.getY() >= oldFloatNode.getY()) {
                        // extend the previous float down to the bottom of this one
                        oldFloatNode.setHeight(oldFloatNode.getHeight() + (floatNode.getY() + floatNode.getHeight()) - (oldFloatNode.getY() + oldFloatNode.getHeight()));
                    } else {
                        outFloats.add(floatNode);
                    }
                } else {
                    outFloats.add(floatNode);
                }
            }
            // The snapshot for getAllIndex covers all elements from index 0. Null elements get
            // zero size. Ignored elements copy the previous element's position with zero size, so
            // index searches see no gap. All others are clamped to non-negative values.
            for (int i = 0; i < this.mElements.length; i++) {
                CharElement element = this.mElements[i];
                if (element == null) {
                    this.width[i] = 0;
                    this.height[i] = 0;
                } else if (element.isIgnoreSpace()) {
                    this.xPos[i] = this.xPos[Math.max(i - 1, 0)];
                    this.yPos[i] = this.yPos[Math.max(i - 1, 0)];
                    this.width[i] = 0;
                    this.height[i] = 0;
                } else {
                    this.xPos[i] = Math.max(0, element.getX());
                    this.yPos[i] = Math.max(0, element.getY());
                    this.width[i] = Math.max(0, element.getWidth());
                    this.height[i] = Math.max(0, element.getHeight());
                }

            }
        }

        // Example: offset 120 and byte offset 300 pack to (120 << 32) | 300.
        if (!this.mIsComplete) {
            // char offset in the high 32 bits, byte offset in the low bits
            return (long) this.offset << 32 | this.byteOffset;
        }
        return -1L;
    }

    /**
     * Counts every element of the buffer, including those before offset.
     */
    @Override
    public int lengthInChar() {
        return this.mElements.length;
    }

    @Override
    public int lineCount() {
        if (this.lines == null) {
            return 0;
        }
        return this.lines.size();
    }

    /**
     * Measures with a fresh default TextPaint. A second call does nothing until reset clears
     * mHasMeasured.
     */
    @Override
    public void measure() {
        onMeasure(new TextPaint());
    }

    /**
     * Rebuilds a paragraph from saved geometry without running layout. The arrays must come from
     * getAllIndex in that order, and setBuffer must have sized the target arrays. Elements are
     * recreated and measured as in onMeasure, and each one gets its saved position and size. Lines
     * are split wherever a character's x does not exceed the previous one. Height, width, border
     * and the paragraph hit rect are then derived from the restored elements.
     */
    public void measureSize(int[] xPos, int[] yPos, int[] width, int[] height, int[] positions, int[] hyphenPos, int[] hyphenX, int[] hyphenY, PageMeasureInfo info) {
        this.xPos = arraycopy(xPos, this.xPos);
        this.yPos = arraycopy(yPos, this.yPos);
        this.width = arraycopy(width, this.width);
        this.height = arraycopy(height, this.height);
        this.positions = arraycopy(positions, this.positions);
        this.mHyphenPos = new IntArrayList(hyphenPos);
        this.mHyphenX = new IntArrayList(hyphenX);
        this.mHyphenY = new IntArrayList(hyphenY);
        // Starts as true and turns false as soon as any element is not an ignored space.
        this.mIgnoreSpace = true;
        trimPosition();
        ArrayList<Node> elemList = new ArrayList<>();
        int lineStartIndex = this.offset;
        int lineIndex = 0;
        int maxLinePos = 0;
        int maxLineX = 0;
        int minLineX = Integer.MAX_VALUE;
        CharElement charElementBase = null;
        String tagName = null;
        TextPaint paint = new TextPaint();
        int tmpOffset = this.offset;
        // Falls back to the shared paint when reset has not set one.
        if (this.mPaint == null) {
            this.mPaint = PaintManager.INSTANCE.textPaint(measureContext.isEn());
        }
        paint.setTypeface(this.mPaint.getTypeface());
        while (tmpOffset < this.buffer.length) {
            CharElement currentCharElement;
            // Non-short-circuit | so moveTo always runs and positions the style cursor on this
            // character, even for the first one.
            boolean needMeasure = this.styles.moveTo(posInChar() + this.prefixOffset + tmpOffset, 1) | charElementBase == null;
            if (needMeasure) {
                tagName = (String) this.styles.get(Special.TAG);
            }
            currentCharElement = createElement(tagName, this.buffer[tmpOffset]);
            measureElement(charElementBase, currentCharElement, paint, needMeasure, tmpOffset);
            this.mElements[tmpOffset] = currentCharElement;
            currentCharElement.restore(xPos[tmpOffset], yPos[tmpOffset], width[tmpOffset], height[tmpOffset]);
            if (!currentCharElement.isIgnoreSpace()) {
                this.mIgnoreSpace = false;
            }
            maxLinePos = Math.max(yPos[tmpOffset] + height[tmpOffset], maxLinePos);
            maxLineX = Math.max(xPos[tmpOffset] + width[tmpOffset], maxLineX);
            minLineX = Math.min(xPos[tmpOffset], minLineX);

            // A character whose x is not greater than the previous one starts a new line, so the
            // finished line gets its draw offset and hit rects at that point. The first character
            // always opens a line.
            if (tmpOffset - 1 < this.offset) {
                elemList.add(currentCharElement);
            } else if (xPos[tmpOffset] > xPos[tmpOffset - 1]) {
                elemList.add(currentCharElement);
            } else {
                info.previousLineBottom = setupLineDrawOffset(elemList, lineStartIndex, lineIndex, info.previousLineBottom, info.pageViewLeftMargin, info.pageViewRightMargin);
                elemList.clear();
                elemList.add(currentCharElement);
                lineIndex++;
                lineStartIndex = tmpOffset;
            }
            tmpOffset++;
            charElementBase = currentCharElement;
        }

        // Finishes the last line, which the loop leaves pending.
        info.previousLineBottom = setupLineDrawOffset(elemList, lineStartIndex, lineIndex, info.previousLineBottom, info.pageViewLeftMargin, info.pageViewRightMargin);
        if (maxLinePos != 0) {
            this.mHeight = this.mPaddingBottom + maxLinePos;
        }
        if (maxLineX != 0) {
            this.mWidth = maxLineX + this.mPaddingRight;
            // Centered text claims the full width, so its box is not narrowed to the text.
            if (this.mTextAlign == TextAlign.CENTER) {
                this.mWidth = this.mMaxWidth;
            }
        }
        this.mBorder.right = this.mMaxWidth;
        this.mBorder.bottom = this.mHeight;
        // For a bordered float the border hugs the text. RIGHT floats move the left edge to the
        // leftmost text minus the left padding; other floats move the right edge to the rightmost
        // text.
        if (this.mCSSFloat != null && this.mBorder.hasBorder()) {
            if (this.mCSSFloat == CSSFloat.RIGHT) {
                this.mBorder.left = Math.max(0, minLineX - this.mPaddingLeft);
            } else {
                this.mBorder.right = maxLineX;
            }
        }
        int pRight = Integer.MIN_VALUE;
        int pBottom = Integer.MIN_VALUE;
        int minElementHitY = Integer.MAX_VALUE;
        int minElementHitX = Integer.MAX_VALUE;
        // The paragraph hit rect is the union of the element hit rects from offset onward.
        for (int i = this.offset; i < this.mElements.length; i++) {
            minElementHitX = Math.min(this.mElements[i].mHitX, minElementHitX);
            minElementHitY = Math.min(this.mElements[i].mHitY, minElementHitY);
            pRight = Math.max(this.mElements[i].mHitX + this.mElements[i].mHitWidth, pRight);
            pBottom = Math.max(this.mElements[i].mHitY + this.mElements[i].mHitHeight, pBottom);
        }
        this.mHitX = minElementHitX;
        this.mHitY = minElementHitY;
        this.mHitWidth = pRight - minElementHitX;
        this.mHitHeight = pBottom - minElementHitY;
    }

    /**
     * Steps to the next element index, skipping ignored spaces, and clamps the result into the
     * trimmed range; returns -1 when the range is empty. With range [2, 10), index 9 steps to 10
     * and is clamped back to 9.
     */
    @Override
    public int nextUiPosInChar(int uiPosInChar) {
        int nextPos = uiPosInChar + 1;
        if (nextPos >= this.actualStartIndex) {
            while (nextPos < this.actualEndIndex && this.mElements[nextPos].isIgnoreSpace()) {
                nextPos++;
            }
        }
        return this.actualStartIndex > this.actualEndIndex + -1 ? -1 : Math.max(this.actualStartIndex, Math.min(nextPos, this.actualEndIndex + -1));
    }

    public void offsetHitRect(int offx, int offy) {
        this.mHitX += offx;
        this.mHitY += offy;
    }

    /**
     * Core line breaker. It places each element from offset onward, building words and lines and
     * wrapping text around floats. It stops early through endLoop when a line or float would pass
     * the rect's bottom, unless this is the first line of the first node on the page. On
     * completion offset and byteOffset return to 0, and the last line is laid out and aligned.
     */
    @Override
    public void onLayout(Rect leftTopRightBottom, List<Box> outFloat) {
        if (this.buffer != null) {
            this.mHyphenPos.clear();
            this.mHyphenX.clear();
            this.mHyphenY.clear();
            this.mFloatHeight = 0;
            // Right limit for text on the current line. Floats hit later can narrow it, and a new
            // line restores it.
            int textRight = leftTopRightBottom.left + leftTopRightBottom.width();
            trimPosition();
            int startIndex = this.offset;
            int floatWidthCalculated;
            Rect floatRect;
            // A floated paragraph lays its content into a float rect. Its width is the CSS box
            // width, else the stored float width, else the full max width.
            if (this.mCSSFloat != null) {
                floatWidthCalculated = this.styles.getBoxSize(BoxSize.WIDTH, this.mMaxWidth, this.posInChar, this.length, false);
                floatRect = new Rect();
                if (floatWidthCalculated == 0) {
                    floatWidthCalculated = this.mFloatWidth;
                    if (floatWidthCalculated == 0) {
                        floatWidthCalculated = this.mMaxWidth;
                    }
                }
                this.mFloatWidth = floatWidthCalculated;
                if (this.mCSSFloat == CSSFloat.RIGHT) {
                    floatRect.set((this.mWidth - floatWidthCalculated) + this.mPaddingLeft, leftTopRightBottom.top, leftTopRightBottom.right, leftTopRightBottom.bottom);
                } else {
                    floatRect.set(leftTopRightBottom.left, leftTopRightBottom.top, (leftTopRightBottom.left + floatWidthCalculated) - this.mPaddingRight, leftTopRightBottom.bottom);
                }
            } else {
                floatWidthCalculated = 0;
                floatRect = null;
            }
            // With hyphens on, break codes come from the line breaker's analysis of the text;
            // otherwise forceLineBreaks fills them with code 1.
            if (this.mHyphens) {
                this.mLineBreaker.setLineBreaks(this.buffer, 0, this.buffer.length, this.breaks);
            } else {
                this.mLineBreaker.forceLineBreaks(0, this.buffer.length, this.breaks, (byte) 1);
            }

            int j = this.offset;
            int prevFloatY = Integer.MIN_VALUE;
            int prevLineIndex = 0;
            int currentTextHeight = 0;
            int tmpLineHeight = 0;
            int currentFloatHeight = 0;
            boolean firstLine = true;
            boolean isFirstElement = true;
            Line lastLine = null;
            Word currentWordElement = null;
            Rect lastFloatRect = null;
            int nextIndex;
            // j does not simply increase. Each pass sets nextIndex, which can be below j, so
            // characters that were cut off are processed again on the next line.
            for (; j < this.mElements.length; j = nextIndex + 1) {
                // Byte offset of each character measured from offset, built by adding the previous
                // character's byte length.
                this.positions[j] = j == this.offset ? 0 : ((this.positions[j - 1]) + Indexes.calculateByteLength(this.buffer, j - 1, 1));
                CharElement element = this.mElements[j];
                // Bitmaps and chapter items always end a word and link characters always continue
                // one, overriding the line breaker.
                if ((element instanceof BitmapElement) || (element instanceof ChapterFunElement)) {
                    this.breaks[j] = 1;
                } else if ((Boolean) Optional.fromNullable((Boolean) this.mIsAnchor.get(j)).or(Boolean.valueOf(false))) {
                    this.breaks[j] = 2;
                }
                // The first float opens a float rect at the current text x when the run of floats
                // fits in the remaining width. Otherwise the rect starts at the left edge, pushed
                // down by the element's height. RIGHT floats hug the right side instead.
                if (element.isFloat()) {
                    if (floatRect == null) {
                        floatRect = new Rect();
                        int floatWidth = Math.min(this.mMaxWidth, findFloatWidth(j));
                        int textStartX;
                        if (this.mCurrentLine == null) {
                            textStartX = leftTopRightBottom.left;
                        } else {
                            textStartX = this.mCurrentLine.getStartX() + this.mCurrentLine.getWidth();
                        }
                        if (element.getCSSFloat() == CSSFloat.RIGHT) {
                            if (this.mWidth - textStartX >= floatWidth) {
                                floatRect.set(Math.max(this.mWidth - floatWidth, textStartX), leftTopRightBottom.top, leftTopRightBottom.right, leftTopRightBottom.bottom);
                            } else {
                                floatRect.set(Math.max(leftTopRightBottom.left, this.mWidth - floatWidth), leftTopRightBottom.top + element.getHeight(), leftTopRightBottom.right, leftTopRightBottom.bottom);
                            }
                        } else if (this.mWidth - textStartX >= floatWidth) {
                            floatRect.set(textStartX, leftTopRightBottom.top, Math.min(textStartX + floatWidth, leftTopRightBottom.right), leftTopRightBottom.bottom);
                        } else {
                            floatRect.set(leftTopRightBottom.left, leftTopRightBottom.top + element.getHeight(), Math.min(leftTopRightBottom.left + floatWidth, leftTopRightBottom.right), leftTopRightBottom.bottom);
                        }
                        lastFloatRect = new Rect();
                        lastFloatRect.set(floatRect);
                    }
                    // Floats outside the trimmed range are collapsed to zero size.
                    if ((this.actualStartIndex != -1 || this.actualEndIndex != this.buffer.length)
                            && (j < this.actualStartIndex || j >= this.actualEndIndex)) {
                        element.setWidth(0);
                        element.setHeight(0);
                    }
                    // A bitmap wider than the float rect is scaled down to the rect's width.
                    if (floatRect.width() < element.getWidth() && element instanceof BitmapElement) {
                        element.reSizeTo(floatRect.width());
                    }

                    // Vertical position inside the content rect: the rect's offset plus the
                    // heights of earlier float rows and text.
                    int floatY = (floatRect.top - leftTopRightBottom.top) + currentFloatHeight + currentTextHeight;

                    boolean noOverFlow = layoutFloatElement(element, floatRect.left, floatY, element.getWidth(),
                            leftTopRightBottom.height() - currentTextHeight - currentFloatHeight, outFloat);
                    // The next float in the same row starts after this one's width plus its left
                    // margin.
                    floatRect.set(floatRect.left + (element.getWidth()) + element.getMarginLeft(), floatRect.top, floatRect.right, floatRect.bottom);
                    // Float height grows only when a new row starts, so floats side by side count
                    // once.
                    if (prevFloatY != floatY) {
                        this.mFloatHeight += element.getHeight();
                        prevFloatY = floatY;
                    }
                    // Inside a non-float paragraph each float is also exported in content-rect
                    // coordinates, so later text can flow around it.
                    if (this.mCSSFloat == null) {
                        Node floatNode = (Node) element.clone();
                        floatNode.setX(leftTopRightBottom.left + floatNode.getX());
                        floatNode.setY(leftTopRightBottom.top + floatNode.getY());
                        outFloat.add(floatNode);
                    }
                    if (j + 1 < this.actualEndIndex && j + 1 < this.mElements.length) {
                        Node nextNode = this.mElements[j + 1];
                        // the next element does not fit beside the floats: start a new float row
                        if (floatRect.width() < nextNode.getWidth() + nextNode.getMarginLeft()) {
                            // Moving to a new row adds this float's height and resets the float
                            // rect to where the first row began, or recomputes it from the run of
                            // floats that follows.
                            currentFloatHeight += element.getHeight();
                            if (this.mCSSFloat == null) {
                                if (this.mElements[j].getCSSFloat() == CSSFloat.RIGHT) {
                                    if (lastFloatRect != null) {
                                        floatRect.set(lastFloatRect.left, lastFloatRect.top, lastFloatRect.right, lastFloatRect.bottom);
                                    } else {
                                        int floatWidth = Math.min(this.mMaxWidth, findFloatWidth(j + 1));
                                        floatRect.set(Math.max(leftTopRightBottom.left, this.mWidth - floatWidth), leftTopRightBottom.top, leftTopRightBottom.right, leftTopRightBottom.bottom);
                                    }
                                } else if (lastFloatRect != null) {
                                    floatRect.set(lastFloatRect.left, lastFloatRect.top, lastFloatRect.right, lastFloatRect.bottom);
                                } else {
                                    int floatWidth = Math.min(this.mMaxWidth, findFloatWidth(j + 1));
                                    floatRect.set(leftTopRightBottom.left, leftTopRightBottom.top, Math.min(leftTopRightBottom.right, floatWidth + leftTopRightBottom.left), leftTopRightBottom.bottom);
                                }
                            } else if (this.mCSSFloat == CSSFloat.RIGHT) {
                                floatRect.set((this.mWidth - floatWidthCalculated) + this.mPaddingLeft, leftTopRightBottom.top, leftTopRightBottom.right, leftTopRightBottom.bottom);
                            } else {
                                floatRect.set(leftTopRightBottom.left, leftTopRightBottom.top, (leftTopRightBottom.left + floatWidthCalculated) - this.mPaddingRight, leftTopRightBottom.bottom);
                            }
                        }
                    }
                    // A float that did not fit vertically ends this page. The resume point is the
                    // current line's first word, or the float itself when no line exists.
                    if (!noOverFlow) {
                        Line line = this.mCurrentLine;
                        if (line != null) {
                            endLoop(this.mCurrentLine.getFirstWordStartIndex(), j, startIndex, currentTextHeight);
                            this.mCurrentLine.complete();
                        } else {
                            endLoop(j, j, startIndex, currentTextHeight);
                        }
                        if (!firstLine) {
                            this.BOP = false;
                        }
                        this.mIsComplete = false;
                        return;
                    }
                    // Keeps at least the height of the tallest single float.
                    this.mFloatHeight = Math.max(this.mFloatHeight, element.getHeight());
                    prevLineIndex = j;
                    nextIndex = prevLineIndex;
                } else {
                    int wordSize;
                    // Characters in the trimmed range take their own width, and full-page elements
                    // take the full max width so they fill a line alone. Characters outside the
                    // range become ignored spaces with width 0.
                    if (this.actualStartIndex == -1 && this.actualEndIndex == this.buffer.length
                            || j >= this.actualStartIndex && j < this.actualEndIndex) {
                        if (element.isFullPage()) {
                            wordSize = getMaxWidth();
                        } else {
                            wordSize = element.getWidth();
                        }
                    } else {
                        element.setIgnoreSpace(true);
                        wordSize = 0;
                    }
                    // A completed or missing line is replaced, and the text right limit is
                    // restored.
                    if (this.mCurrentLine == null || this.mCurrentLine.isComplete()) {
                        this.mCurrentLine = new Line();
                        textRight = leftTopRightBottom.left + leftTopRightBottom.width();
                    }
                    // An empty line is set up only when a visible character arrives or a word is
                    // carried over, so leading ignored spaces never open a line. currentTextHeight
                    // then follows the line's y, which floats may have pushed down.
                    if (this.mCurrentLine.getWidth() == 0 && (!element.isIgnoreSpace() || currentWordElement != null)) {
                        setupNewLine(firstLine, currentWordElement, j, currentTextHeight, leftTopRightBottom, outFloat);
                        currentTextHeight = this.mCurrentLine.getyPos();
                    }
                    Word lastWord = this.mCurrentLine.getLastWord();
                    currentWordElement = makeWordElement(lastWord, j, wordSize, this.breaks[j]);
                    // A new word joins the line; a continued word is already on it.
                    if (currentWordElement != lastWord) {
                        this.mCurrentLine.addWord(currentWordElement);
                    } else {
                        currentWordElement = lastWord;
                    }
                    // A visible character that would overlap a float cuts the line at the float's
                    // left side, less its left margin and padding, or less 10dp when the float has
                    // neither.
                    if (!element.isIgnoreSpace()) {
                        int lineRight = this.mCurrentLine.getWidth() + this.mCurrentLine.getStartX();
                        Box hitFloatBox = getHitFloatBox(leftTopRightBottom.left + lineRight, currentTextHeight + leftTopRightBottom.top, element.getWidth(), element.getHeight(), outFloat);
                        if (hitFloatBox != null) {
                            textRight = hitFloatBox.getX() - hitFloatBox.getMarginLeft() - hitFloatBox.getPaddingLeft();
                            if (hitFloatBox.getMarginLeft() == 0 && hitFloatBox.getPaddingLeft() == 0) {
                                textRight = Math.max(0, textRight - DrawUtils.dip2px(10.0f));
                            }
                            // no room beside the float: move below the last float
                            if (textRight == 0 || element instanceof BitmapElement && element.getWidth() > this.mWidth / 2) {
                                // diff moves the text below the last float, counting that float's
                                // margin and padding plus this paragraph's and the element's. It
                                // also shifts the content rect's top, a change the caller's Rect
                                // sees too.
                                Box lastBox = outFloat.get(outFloat.size() - 1);
                                int diff = Math.max(0, lastBox.getY() + lastBox.getHeight() + lastBox.getMarginTop() + lastBox.getPaddingTop()
                                        + getMarginTop() + getPaddingTop() - leftTopRightBottom.top) + element.getMarginTop()
                                        + element.getPaddingTop();
                                currentTextHeight += diff;
                                leftTopRightBottom.top += diff;
                                this.mCurrentLine.setyPos(this.mCurrentLine.getyPos() + diff);
                                textRight = leftTopRightBottom.left + leftTopRightBottom.width();
                            }
                        }
                    }
                    this.mCurrentLine.addWidth(wordSize);
                    // The character just added overflows the line. The branches below decide where
                    // the line breaks, setting nextIndex, hyphenWidth and whether the current word
                    // stays on this line.
                    if (this.mCurrentLine.getWidth() + this.mCurrentLine.getStartX() > textRight) {
                        int hyphenWidth;
                        boolean wordBroken;
                        // A lone image that comes first on the paragraph's first line stays on
                        // this line. It is shrunk to the rect, unless it is a bitmap whose fit
                        // factor is below 0.75 while the rect is shorter than the parent height. A
                        // bleeding element instead extends upward over the padding, border and
                        // margin.
                        if (this.mCurrentLine.isSingleImage() && firstLine && isFirstElement) {
                            if (!element.isFullPage() && !element.isBleed()) {
                                if (leftTopRightBottom.height() > 0 && leftTopRightBottom.width() > 0
                                        && (element.getHeight() > leftTopRightBottom.height() || element.getWidth() > leftTopRightBottom.width())
                                        && !(element instanceof BitmapElement && ((BitmapElement) element)
                                        .computeResizeFactor(leftTopRightBottom.width(), leftTopRightBottom.height()) < 0.75f
                                        && leftTopRightBottom.height() < this.mParentHeight)) {
                                    element.reSizeTo(leftTopRightBottom.width(), leftTopRightBottom.height());
                                }
                            } else if (element.isBleed()) {
                                leftTopRightBottom.top = Math.max(0, leftTopRightBottom.top - ((this.mPaddingTop + this.mBorder.widthTop) + this.mMarginTop));
                            }
                            currentWordElement.complete();
                            nextIndex = j;
                            hyphenWidth = 0;
                            wordBroken = true;
                            currentWordElement = null;
                        } else if (currentWordElement.getWordSize() <= leftTopRightBottom.width()) {
                            // The word fits on a line by itself. A finished space word at the end
                            // of the line is dropped and the break falls there. A finished EN word
                            // with no trailing space to drop, or any other finished word, moves to
                            // the next line whole.
                            if (currentWordElement.isComplete()) {
                                if (currentWordElement.getWordType() == 3 || currentWordElement.getWordType() == 2) {
                                    if (this.mCurrentLine.removeLastSpace() > 0) {
                                        wordBroken = true;
                                        currentWordElement = null;
                                    } else {
                                        wordBroken = false;
                                    }
                                    nextIndex = j;
                                    hyphenWidth = 0;
                                } else {
                                    nextIndex = j;
                                    hyphenWidth = 0;
                                    wordBroken = false;
                                }
                            } else {
                                int hyphenPos;
                                // An unfinished EN word may be split at a hyphenation point, and
                                // nextIndex steps back so the cut characters are processed again.
                                // A word of 8 ending at index 30 and cut at 5 gives nextIndex 27,
                                // so index 28 starts the next line.
                                if (currentWordElement.getWordType() == 2 && (hyphenPos = checkWordHyphenPos(currentWordElement, j,
                                        this.breaks, FontTypeManager.getInstance().getHypenWidth(this.measureContext.isEn()))) != -1) {
                                    nextIndex = j - (currentWordElement.getLength() - hyphenPos);
                                    currentWordElement.complete();
                                    this.mCurrentLine.reduceWidth(currentWordElement.reduceLengthTo(hyphenPos, false));
                                    hyphenWidth = FontTypeManager.getInstance().getHypenWidth(this.measureContext.isEn());
                                    wordBroken = true;
                                    currentWordElement = null;
                                } else {
                                    nextIndex = j;
                                    hyphenWidth = 0;
                                    wordBroken = false;
                                }
                            }
                        } else {
                            // A word wider than the whole line is cut before its last character,
                            // which starts the next line; a single character stays where it is.
                            currentWordElement.complete();
                            if (currentWordElement.getLength() != 1) {
                                nextIndex = j - 1;
                                this.mCurrentLine.reduceWidth(currentWordElement.reduceLengthTo(currentWordElement.getLength() - 1, false));
                            } else {
                                nextIndex = j;
                            }
                            hyphenWidth = 0;
                            wordBroken = true;
                            currentWordElement = null;
                        }
                        if (!wordBroken) {
                            // the unfinished word is carried over to the next line
                            Word removedElement = this.mCurrentLine.removeLastWord();
                            // The word object itself is carried to the next line by setupNewLine,
                            // so its characters are not measured again. The rewound j only feeds
                            // endLoop and prevLineIndex.
                            j = removedElement != null ? j - removedElement.getLength() : j;
                            this.mCurrentLine.removeLastSpace();
                        }
                        // Adds the finished line's height. getLineHeight also fixes the baseline
                        // that layoutWords uses.
                        tmpLineHeight = this.mCurrentLine.getLineHeight();
                        currentTextHeight += tmpLineHeight;
                        lastLine = this.mCurrentLine;
                        // Past the bottom: the line is not laid out, and the next page resumes at
                        // its first word. The first line of the first node on a page is exempt, so
                        // every page gets some content.
                        if (currentTextHeight > leftTopRightBottom.height() && (!firstLine || !this.mFirstNodeInPage)) {
                            endLoop(this.mCurrentLine.getFirstWordStartIndex(), j, startIndex, currentTextHeight);
                            this.mCurrentLine.complete();
                            if (!firstLine) {
                                this.BOP = false;
                            }
                            this.mIsComplete = false;
                            return;
                        }
                        // Reserves room for a hyphen on lines that end in one.
                        int lineMaxWidth = textRight - hyphenWidth;
                        this.mCurrentLine.layoutWords(lineMaxWidth);
                        // Alignment runs only when the right limit is greater than the element's
                        // width.
                        if (textRight > element.getWidth()) {
                            this.mCurrentLine.adjustLine(this.mTextAlign, lineMaxWidth);
                            adjustHyphenInLine(this.mCurrentLine);
                        }
                        this.mCurrentLine.complete();
                        // If the line height changed during layout and alignment, the running
                        // height is corrected by the difference.
                        if (this.mCurrentLine.getLineHeight() != tmpLineHeight) {
                            currentTextHeight = (currentTextHeight - tmpLineHeight) + this.mCurrentLine.getLineHeight();
                        }
                        // When the break lands on the last element with a word still carried, the
                        // loop is about to end, so the next line is opened here for that word.
                        if (nextIndex == this.mElements.length - 1 && currentWordElement != null) {
                            this.mCurrentLine = new Line();
                            setupNewLine(false, currentWordElement, nextIndex, currentTextHeight, leftTopRightBottom, outFloat);
                        }
                        firstLine = false;
                    } else {
                        nextIndex = j;
                    }
                    prevLineIndex = j;
                    isFirstElement = false;
                }
            }
            // Body height includes the unfinished last line when it has width. An empty last line
            // instead subtracts its height from the running total.
            int mBodyHeight = currentTextHeight;
            if (this.mCurrentLine != null) {
                tmpLineHeight = this.mCurrentLine.getLineHeight();
                if (this.mCurrentLine != lastLine) {
                    if (this.mCurrentLine.getWidth() > 0) {
                        mBodyHeight = currentTextHeight + tmpLineHeight;
                    } else {
                        mBodyHeight = currentTextHeight - tmpLineHeight;
                    }
                }
            }
            // A RIGHT float as wide as the rect shifts its content to the right edge.
            if (this.mCSSFloat == CSSFloat.RIGHT && this.mFloatWidth == leftTopRightBottom.width()) {
                offsetFloatElement(leftTopRightBottom);
            }
            // The same overflow rule applied to the last line. The height excludes that line and
            // adds the bottom padding.
            if (mBodyHeight > leftTopRightBottom.height() && (!firstLine || !this.mFirstNodeInPage)) {
                int bottom = (mBodyHeight - tmpLineHeight) + this.mPaddingBottom;
                if (this.mCurrentLine != null) {
                    endLoop(this.mCurrentLine.getFirstWordStartIndex(), prevLineIndex, startIndex, bottom);
                    this.mCurrentLine.complete();
                }
                if (!firstLine) {
                    this.BOP = false;
                }
                this.mIsComplete = false;
                return;
            }
            // All text is placed: the resume offsets clear and the height includes the bottom
            // padding.
            this.offset = 0;
            this.byteOffset = 0;
            this.mHeight = mBodyHeight + this.mPaddingBottom;
            this.mIsComplete = true;
            if (this.mCurrentLine != null) {
                this.mCurrentLine.layoutWords(textRight);
                // The last line is aligned only up to a float it would hit. A justified paragraph
                // end leaves its last line unaligned.
                if (!this.EOP || this.mTextAlign != TextAlign.JUSTIFY) {
                    Box hitFloatBox = getHitFloatBox((leftTopRightBottom.left + this.mCurrentLine.getStartX()), (leftTopRightBottom.top + this.mCurrentLine.getyPos()), this.mMaxWidth - this.mCurrentLine.getStartX(), tmpLineHeight, outFloat);
                    int afterRight = hitFloatBox != null ? hitFloatBox.getX() : textRight;
                    this.mCurrentLine.adjustLine(this.mTextAlign, afterRight);
                    adjustHyphenInLine(this.mCurrentLine);
                }
                this.mCurrentLine.complete();
            }
        }
    }

    /**
     * Creates and measures an element for each character from offset, once until reset. It also
     * records link ranges: a range opens one character before the first <a> character and closes
     * at the first character after the link, so mIsAnchor also covers the characters on both
     * edges.
     */
    @Override
    public void onMeasure(TextPaint paint) {
        if (this.buffer != null && !this.mHasMeasured) {
            String tagName = null;
            int anchorStartIndex = 0;
            CharElement charElementBase = null;
            for (int i = this.offset; i < this.buffer.length; i++) {
                // Non-short-circuit | keeps moveTo running for every character.
                boolean moved = this.styles.moveTo(posInChar() + this.prefixOffset + i, 1);
                boolean needMeasure = (charElementBase == null) | moved;
                boolean oldAnchor = HTMLTags.a.tagName().equals(tagName);
                if (needMeasure) {
                    tagName = (String) this.styles.get(Special.TAG);
                }
                if (HTMLTags.a.tagName().equals(tagName) && !oldAnchor) {
                    anchorStartIndex = Math.max(0, i - 1);
                }
                if (!HTMLTags.a.tagName().equals(tagName) && oldAnchor) {
                    this.mIsAnchor.put(Range.closed(anchorStartIndex, i), Boolean.valueOf(true));
                }
                CharElement currentCharElement = createElement(tagName, this.buffer[i]);
                measureElement(charElementBase, currentCharElement, paint, needMeasure, i);
                this.mElements[i] = currentCharElement;
                charElementBase = currentCharElement;
            }
            this.mHasMeasured = true;
        }
    }

    public PageBreak pageBreakAfter() {
        return this.mPageBreakAfter;
    }

    public PageBreak pageBreakBefore() {
        return this.mPageBreakBefore;
    }

    /**
     * Fills bounds with the element's drawn box in page coordinates by adding the paragraph
     * position. Returns false for an out-of-range index or an ignored space.
     */
    @Override
    public boolean position2Coordinate(int position, Rect bounds) {
        if (position < 0 || position >= this.mElements.length) {
            return false;
        }
        Node element = this.mElements[position];
        if (element.isIgnoreSpace()) {
            return false;
        }
        bounds.left = element.getX();
        bounds.top = element.getY();
        bounds.right = bounds.left + element.getWidth();
        bounds.bottom = bounds.top + element.getHeight();
        bounds.offset(getX(), getY());
        return true;
    }

    /**
     * Mirror of nextUiPosInChar: steps back over ignored spaces and clamps the result into the
     * trimmed range.
     */
    @Override
    public int previousUiPosInChar(int uiPosInChar) {
        int previousPos = uiPosInChar - 1;
        if (previousPos < this.actualEndIndex) {
            while (previousPos >= this.actualStartIndex && this.mElements[previousPos].isIgnoreSpace()) {
                previousPos--;
            }
        }
        return this.actualStartIndex > this.actualEndIndex + -1 ? -1 : Math.max(this.actualStartIndex, Math.min(previousPos, this.actualEndIndex + -1));
    }

    @Override
    public void releaseView(ViewGroup parent) {
        for (int i = this.offset; i < this.mElements.length; i++) {
            if (this.mElements[i] != null) {
                this.mElements[i].releaseView(parent);
            }
        }
    }

    /**
     * Does nothing and returns null until hasInit is set. Otherwise it restores the shared paint,
     * a fresh line breaker and anchor map, zero size, no current line and the unmeasured state, so
     * onMeasure runs again.
     */
    @Override
    public Node reset() {
        if (!this.hasInit) {
            return null;
        }
        this.mPaint = PaintManager.INSTANCE.textPaint(this.measureContext.isEn());
        this.mLineBreaker = new LineBreaker("zh");
        this.mIsAnchor = TreeRangeMap.create();
        this.mWidth = 0;
        this.mHeight = 0;
        this.mCurrentLine = null;
        this.mIsComplete = false;
        this.mHasMeasured = false;
        if (this.lines != null) {
            this.lines.clear();
        }
        return super.reset();
    }

    /**
     * Returns the index of the last character in the first run of end characters found from
     * infoStartPos on, or -1. For "Hi!! Yo" starting at 0, the run at 2..3 ends at 3. An end
     * character at the start followed by a non-end character returns infoStartPos itself.
     */
    public int sentenceEndAfter(int infoStartPos) {
        if (infoStartPos < 0 || infoStartPos >= this.buffer.length) {
            return -1;
        }

        boolean beforeIfEnd = isEndChar(this.buffer[infoStartPos]);
        if (infoStartPos == this.buffer.length - 1 && beforeIfEnd) {
            return infoStartPos;
        }

        for (int i = infoStartPos + 1; i < this.buffer.length; i++) {
            boolean currentIfEnd = isEndChar(this.buffer[i]);
            if (!currentIfEnd && beforeIfEnd) {
                return i - 1;
            }
            if (currentIfEnd && i == this.buffer.length - 1) {
                return i;
            }
            beforeIfEnd = currentIfEnd;
        }
        return -1;
    }

    public int sentenceEndAfterY(int y) {
        return sentenceEndAfter(firstElementPartiallyAfterY(y));
    }

    /**
     * Returns the nearest end character at or before infoStartPos, scanning down to index 1. Index
     * 0 is never examined, so a terminator there also gives -1.
     */
    public int sentenceEndBefore(int infoStartPos) {
        if (infoStartPos < 0 || infoStartPos >= this.buffer.length) {
            return -1;
        }
        for (int i = infoStartPos; i > 0; i--) {
            if (isEndChar(this.buffer[i])) {
                return i;
            }
        }
        return -1;
    }

    public void setBOP(boolean BOP) {
        this.BOP = BOP;
    }

    /**
     * Must run before measuring or layout. Every per-character array and the element array are
     * reallocated to the buffer length, discarding earlier elements.
     */
    public void setBuffer(char[] buffer) {
        this.buffer = buffer;
        this.xPos = new int[buffer.length];
        this.yPos = new int[buffer.length];
        this.width = new int[buffer.length];
        this.height = new int[buffer.length];
        this.positions = new int[buffer.length];
        this.breaks = new byte[buffer.length];
        this.mElements = new CharElement[buffer.length];
        this.charElement2Line = new int[this.mElements.length];
        this.mLineTop = new int[this.charElement2Line.length];
        this.mLineBottom = new int[this.charElement2Line.length];
    }

    public void setEOP(boolean EOP) {
        this.EOP = EOP;
    }

    public void setFirstNodeInPage(boolean firstOneInPage) {
        this.mFirstNodeInPage = firstOneInPage;
    }

    public void setFloatWidth(int floatWidth) {
        this.mFloatWidth = floatWidth;
    }

    /**
     * Applies to all elements, which must all be non-null.
     */
    public void setFontColor(int fontColor) {
        if (this.mElements != null) {
            for (CharElement element : this.mElements) {
                element.setFontColor(fontColor);
            }
        }
    }

    public void setFontSize(int size) {
        if (this.mElements != null) {
            for (CharElement element : mElements) {
                element.setFontSize(size);
            }

        }
    }

    /**
     * Marks the elements in the clamped trimmed range with an underline kind, skipping those that
     * refuse decoration. TTS and auto-read set their own flags and leave the ordinary type
     * untouched. Style and translate mode are set in all three cases.
     */
    public void setLineType(int selectionStart, int selectionEnd, UnderlineType type, int underlineStyle, TranslateMode translateMode) {
        int startIndex = Math.max(this.actualStartIndex, selectionStart - posInChar());
        int endIndex = Math.min(this.actualEndIndex - 1, selectionEnd - posInChar());
        if (startIndex > endIndex) {
            return;
        }
        int i = startIndex;
        while (i <= endIndex) {
            if (!this.mElements[i].isIgnoreDecoration()) {
                if (type == UnderlineType.TTS_LINE) {
                    this.mElements[i].setTTSLineType(true);
                } else if (type == UnderlineType.AUTO_READ) {
                    this.mElements[i].setAutoReadLineType(true);
                } else {
                    this.mElements[i].setUnderLineType(type);
                }
                this.mElements[i].setUnderLineStyle(underlineStyle);
                this.mElements[i].setUnderLineTranslateMode(translateMode);
            }
            i++;
        }
    }

    public void setMinTrimCode(int minTrimCode) {
        this.minTrimCode = minTrimCode;
    }

    public void setOffset(int offset) {
        this.offset = offset;
    }

    public void setPrefixOffset(int prefixOffset) {
        this.prefixOffset = prefixOffset;
    }

    /**
     * Tags a run as a book-name reference when its first element is the character tested below.
     * The start index is local; the end index is selectionEnd plus that start, capped at the
     * element count.
     */
    public void setReference(int selectionStart, int selectionEnd, Reference reference) {
        int startIndex = selectionStart - posInChar();
        int endIndex = Math.min(selectionEnd + startIndex, this.mElements.length);
        if (startIndex < endIndex && this.mElements[startIndex] != null && this.mElements[startIndex].getChar() == '《') {
            for (int i = startIndex; i < endIndex; i++) {
                this.mElements[i].setReference(reference);
                this.mElements[i].setUnderLineType(UnderlineType.BOOK_NAME_LINE);
            }
        }
    }

    /**
     * Rebuilds the line tables and hit rects from the stored x positions without restoring element
     * geometry. Lines split where x does not increase, and null elements are skipped.
     */
    public void setupLineDrawOffset(PageMeasureInfo info) {
        ArrayList<Node> elemList = new ArrayList<>();
        int lineStartIndex = this.offset;
        int lineIndex = 0;
        for (int i = this.offset; i < this.buffer.length; i++) {
            CharElement element = this.mElements[i];
            if (element != null) {
                if (i - 1 < this.offset) {
                    elemList.add(element);
                } else if (this.xPos[i] > this.xPos[i - 1]) {
                    elemList.add(element);
                } else {
                    info.previousLineBottom = setupLineDrawOffset(elemList, lineStartIndex, lineIndex, info.previousLineBottom, info.pageViewLeftMargin, info.pageViewRightMargin);
                    elemList.clear();
                    elemList.add(element);
                    lineStartIndex = i;
                    lineIndex++;
                }
            }
        }
        if (elemList.size() > 0) {
            info.previousLineBottom = setupLineDrawOffset(elemList, lineStartIndex, lineIndex, info.previousLineBottom, info.pageViewLeftMargin, info.pageViewRightMargin);
        }
    }

    /**
     * True only when the helper option is on and this visible paragraph starts at its own
     * beginning as the first node on the page, with either a positive text indent or a plain
     * character element first.
     */
    public boolean skipFirstNodeTopMargin() {
        return ParagraphHelper.INSTANCE.getSkipFirstNodeTopMargin() && !isNotDisplay() && this.mFirstNodeInPage && isBOP() && (hasTextIndentFirstLine() || firstNodeCharElement());
    }

    /**
     * Only the part from offset onward, which is this node's share on its page.
     */
    @Override
    public String toString() {
        return new String(this.buffer, this.offset, this.buffer.length - this.offset);
    }

    public Bitmap tryGetFullPageBitmap() {
        if (!(this.mElements == null || this.mElements.length == 0)) {
            for (CharElement element : this.mElements) {
                if (!(element == null || !element.isFullPage() || !(element instanceof BitmapElement))) {
                    return ((BitmapElement) element).getBitmap();
                }
            }
        }
        return null;
    }

    /**
     * Finishes one line. The element with the largest baseline gives the line top, and the tallest
     * element gives its height, so bottom = top + that height. Every element gets the same draw
     * offset, half the gap between the tallest element's height and its content height, plus its
     * line number. Hit rects run from previousBottom down to the line bottom or the element
     * bottom, whichever is higher. Returns the line bottom, or previousBottom for a zero-height
     * line.
     */
    private int setupLineDrawOffset(ArrayList<Node> elemList, int lineStartIndex, int lineIndex, int previousBottom, int pageViewLeftMargin, int pageViewRightMargin) {
        int lineMaxHeightIndex = lineStartIndex;
        int lineMaxBaseLineIndex = lineStartIndex;
        int lineIndex2 = lineStartIndex;
        int maxBaseLine = 0;
        int lineMaxBaseLineHeight = 0;
        int lineFirstIndex = -1;
        int lineLastIndex = -1;
        // Floats and ignored spaces do not set the line's baseline or height. Element indexes are
        // counted as lineStartIndex plus the position in the list.
        for (int j = 0; j < elemList.size(); j++) {
            Node elem = (Node) elemList.get(j);
            if (!elem.isFloat() && !elem.isIgnoreSpace()) {
                int baseLine = (int) Math.max((float) maxBaseLine, elem.getBaseLine());
                if (maxBaseLine != baseLine) {
                    lineMaxBaseLineIndex = lineIndex2;
                    maxBaseLine = baseLine;
                }
                int elemHeight = Math.max(lineMaxBaseLineHeight, elem.getHeight());
                if (lineMaxBaseLineHeight != elemHeight) {
                    lineMaxHeightIndex = lineIndex2;
                    lineMaxBaseLineHeight = elemHeight;
                }
            }
            lineIndex2++;
            if (lineFirstIndex == -1 && !elem.isIgnoreSpace()) {
                lineFirstIndex = j;
            }
            if (!elem.isIgnoreSpace()) {
                lineLastIndex = j;
            }
        }
        if (lineMaxBaseLineIndex < this.mElements.length && lineMaxHeightIndex < this.mElements.length) {
            Node nodeBase = this.mElements[lineMaxBaseLineIndex];
            CharElement nodeLineHeight = this.mElements[lineMaxHeightIndex];
            this.mLineBottom[lineIndex] = previousBottom;
            if (nodeLineHeight.getHeight() != 0) {
                int drawDownOffsetY = (nodeLineHeight.getHeight() - nodeLineHeight.getContentHeight()) / 2;
                this.mLineTop[lineIndex] = nodeBase.getY();
                this.mLineBottom[lineIndex] = nodeBase.getY() + nodeLineHeight.getHeight();
                for (int j = 0; j < elemList.size(); j++) {
                    Node node = (Node) elemList.get(j);
                    node.setDrawOffsetY(drawDownOffsetY);
                    this.charElement2Line[lineStartIndex + j] = lineIndex;
                    if (!node.isNotDisplay()) {
                        // Example: previous bottom 100, line bottom 140, and an element at y 105
                        // with height 30 give a hit height of min(40, 35) = 35.
                        int hitBottom = Math.min(this.mLineBottom[lineIndex] - previousBottom, (node.getY() + node.getHeight()) - previousBottom);
                        // The first visible element's hit rect reaches out to the page's left edge
                        // and the last one's to the right edge, and a sole element spans both, so
                        // taps in the margins still land on the line.
                        if (j == lineFirstIndex && j == lineLastIndex) {
                            node.setHitRect(0 - pageViewLeftMargin, previousBottom, (this.mMaxWidth + pageViewLeftMargin) + pageViewRightMargin, hitBottom);
                        } else if (j == lineFirstIndex) {
                            node.setHitRect(0 - pageViewLeftMargin, previousBottom, node.getX() + node.getWidth() + pageViewLeftMargin, hitBottom);
                        } else if (j == lineLastIndex) {
                            node.setHitRect(node.getX(), previousBottom, (this.mMaxWidth - node.getX()) + pageViewRightMargin, hitBottom);
                        } else {
                            node.setHitRect(node.getX(), previousBottom, node.getWidth(), hitBottom);
                        }
                    }
                }
                // Each call moves the last visible line forward, while the first visible line is
                // set only once.
                this.lastVisibleLineFirstIndex = lineStartIndex + lineFirstIndex;
                this.lastVisibleLineLastIndex = lineStartIndex + lineLastIndex;
                if (this.firstVisibleLineFirstIndex == -1) {
                    this.firstVisibleLineFirstIndex = this.lastVisibleLineFirstIndex;
                    this.firstVisibleLineLastIndex = this.lastVisibleLineLastIndex;
                }
            }
        }
        return this.mLineBottom.length > 0 ? this.mLineBottom[lineIndex] : 0;
    }

    /**
     * These static accessors let the nested ReadingGridOn and Word classes read private state.
     */
    static CharElement[] getElementsOf(Paragraph paragraph) {
        return paragraph.mElements;
    }

    static IntArrayList getHyphenPosOf(Paragraph paragraph) {
        return paragraph.mHyphenPos;
    }

    static IntArrayList getHyphenXOf(Paragraph paragraph) {
        return paragraph.mHyphenX;
    }

    static IntArrayList getHyphenYOf(Paragraph paragraph) {
        return paragraph.mHyphenY;
    }

    static int getOffsetOf(Paragraph paragraph) {
        return paragraph.offset;
    }
}
