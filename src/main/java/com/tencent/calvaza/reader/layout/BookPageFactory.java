/*
 * Splits a book's paragraphs into pages in two ways: by laying paragraphs out against a height
 * budget, or by rebuilding a page from index arrays read from the cursor. The streaming path,
 * makePage(iterator, width, height), pulls paragraphs, collapses vertical margins and stacks
 * floats. It records where the next page starts and keeps the cut or pushed paragraph in instance
 * fields, so the next call resumes from it. Each pass writes per-paragraph index arrays into the
 * eight buffers of a Data object. makePageInternal instead reads eight index arrays from the
 * cursor's iterator, slices them per paragraph and measures each paragraph with its slice. Every
 * page result goes through the single cacheData instance, which each call overwrites.
 */
package com.tencent.calvaza.reader.layout;

import android.content.Context;

import com.tencent.qbar.R;
import com.tencent.calvaza.book.domain.TranslateMode;
import com.tencent.calvaza.reader.cursor.ParagraphIterator;
import com.tencent.calvaza.reader.cursor.WRReaderCursor;
import com.tencent.calvaza.reader.domain.Box;
import com.tencent.calvaza.reader.domain.Page;
import com.tencent.calvaza.reader.domain.Paragraph;
import com.tencent.calvaza.reader.parser.css.CSS;
import com.tencent.calvaza.util.NotchUtil;

import java.util.ArrayList;
import java.util.Iterator;

import okio.Buffer;

/**
 * Holds pagination state between calls, so makePage must be called page after page on the same
 * iterator. mCurrentNode, mTempIndex, mTempIndexInChar and the break flags carry over from one
 * page to the next.
 */
public class BookPageFactory {
    /**
     * Output of every page build; the returned Data is overwritten by the next call on this
     * factory.
     */
    private final Data cacheData = new Data();
    /**
     * True when the last paragraph that fit on the page was a header; a page-break-before of AUTO
     * on the next paragraph then does not start a new page.
     */
    private boolean headerBefore = false;

    /**
     * Copies size ints from rawIndex, starting at offset, into a new array, and a negative size
     * gives an empty array. If the range runs past rawIndex, arraycopy throws before writing, so
     * the result stays all zeros of the requested size. Example: rawIndex of length 4, offset 3
     * and size 2 gives [0, 0].
     */
    private static int[] copyIndex(int[] rawIndex, int offset, int size) {
        if (size < 0) {
            size = 0;
        }
        int[] ret = new int[size];
        try {
            System.arraycopy(rawIndex, offset, ret, 0, size);
        } catch (ArrayIndexOutOfBoundsException ignore) {
        }
        return ret;
    }

    /**
     * Builds the page insets from the notch offset on each side, all four computed with the same
     * extra delta dimension.
     */
    private static Paragraph.PageMeasureInfo getPageMeasureInfo(Context context) {
        int leftMargin = NotchUtil.getInstance().getReaderNotchOffsetLeft2(context, context.getResources().getDimensionPixelSize(R.dimen.book_view_notch_extra_delta));
        int rightMargin = NotchUtil.getInstance().getReaderNotchOffsetRight2(context, context.getResources().getDimensionPixelSize(R.dimen.book_view_notch_extra_delta));
        int topMargin = NotchUtil.getInstance().getReaderNotchOffsetTop2(context, context.getResources().getDimensionPixelSize(R.dimen.book_view_notch_extra_delta));
        int bottomMargin = NotchUtil.getInstance().getReaderNotchOffsetBottom2(context, context.getResources().getDimensionPixelSize(R.dimen.book_view_notch_extra_delta));
        return new Paragraph.PageMeasureInfo(
                leftMargin,
                rightMargin,
                topMargin,
                bottomMargin
        );
    }

    /**
     * Result of one page build. pos holds eight int streams, one per paragraph index array; arrays
     * 0 to 4 are written as raw slices, arrays 5 to 7 as a length followed by the whole array.
     */
    public static class Data {
        public int startPos;
        /**
         * Character-level counterpart of startPos, which makePage takes from the high word of the
         * layout offset.
         */
        public int startPosInChar;
        int endPos;
        public TranslateMode translateMode;
        public boolean isEmptyPage;
        public ArrayList<Paragraph> content;
        /**
         * Set to the last committed paragraph's position when the page is cut back to keep an
         * avoid-break-inside run together; -1 when no backtrack happened.
         */
        public int backfittingPos = -1;
        String title;
        /**
         * pos() of the last paragraph whose indices were written; -1 means none yet, and makePage
         * uses it to decide whether backtracking is possible.
         */
        int lastNodePos = -1;

        /**
         * okio Buffers; writeInt appends a big-endian 4-byte int, so each buffer grows by four
         * bytes per entry.
         */
        public final Buffer[] pos = new Buffer[8];

        public Data() {
            for (int i = 0; i < pos.length; i++) {
                pos[i] = new Buffer();
            }
        }

        /**
         * makePage calls this first so that no entries from the previous page remain.
         */
        public void clearPos() {
            for (Buffer buffer : pos) {
                buffer.clear();
            }
        }

        /**
         * Appends integers[start] through integers[start + offset - 1] to buffer index. offset is
         * a count, not an end position, and a count of zero or less writes nothing.
         */
        public void putPos(int index, int[] integers, int start, int offset) {
            for (int i = 0; i < offset; i++) {
                pos[index].writeInt(integers[start + i]);
            }
        }

        /**
         * Replaces every page field at once; the pos buffers are left as they are.
         */
        public void setAll(ArrayList<Paragraph> content,
                           int startPos, int startPosInChar, int endPos, String title,
                           boolean isEmptyPage, TranslateMode translateMode) {
            this.content = content;
            this.startPos = startPos;
            this.startPosInChar = startPosInChar;
            this.endPos = endPos;
            this.title = title;
            this.isEmptyPage = isEmptyPage;
            this.translateMode = translateMode;
        }

        /**
         * Writes the whole array; used for arrays 5 to 7 after their length has been written with
         * the single-int overload.
         */
        public void putPos(int index, int[] integers) {
            putPos(index, integers, 0, integers.length);
        }

        public void putPos(int index, int integers) {
            pos[index].writeInt(integers);
        }

    }

    /**
     * Paragraph carried between pages: the one that was cut or did not start on the last page.
     * Null when the next call should pull a new paragraph from the iterator.
     */
    private Paragraph mCurrentNode;

    /**
     * Start position of the next page, set at the end of each makePage; mTempIndexInChar is its
     * character-level part.
     */
    private int mTempIndex;
    private int mTempIndexInChar;

    /**
     * Set when a page break falls on a blank-page paragraph. That paragraph is laid out without
     * using page height, and the break is applied to the following paragraph.
     */
    private boolean delayPageBreak = false;
    /**
     * True once an avoid-break-inside paragraph has fit on the current page; every later paragraph
     * that fits on the same page is then queued instead of being written at once.
     */
    private boolean alreadyInProcess = false;
    /**
     * Minimum indentation handed from one code paragraph to the next; reset to -1 after any
     * non-code paragraph.
     */
    private int codeMinTrim = -1;

    /**
     * Widest float in the current run of paragraphs with the same float value; it is passed on to
     * the next paragraph of that run.
     */
    private int lastNodeFloatWidth = 0;

    /**
     * 生成一页的数据
     *
     * @param maxHeight 一页的最大高度
     */
    private void makePage(ParagraphIterator iterator, int maxHeight, int maxWidth, Data result) {

        // Per-page state starts fresh: a new page has no avoid-break run yet and no backfitting
        // position.
        alreadyInProcess = false;
        result.backfittingPos = -1;

        ArrayList<Paragraph> content = new ArrayList<>(); //页面段落
        ArrayList<Paragraph> aipNode = new ArrayList<>(); //避免内部断页的段落
        ArrayList<Integer> aipOffset = new ArrayList<>(); // 避免内部断页的段落偏移值
        String title = iterator.getFullChapterTitle();
        result.clearPos();
        result.lastNodePos = -1;
        boolean isEmptyPage;
        int pageEndPos, pageStartPos;
        int pageStartPosInChar;
        // A page is built when paragraphs remain or one is carried from the last page; otherwise
        // the final branch returns an empty page at position 0.
        if (iterator.hasNext() || mCurrentNode != null) {
            int remainingHeight = maxHeight;//当前页面剩余高度
            int currentHeight = 0;//当前页面高度
            int currentFloatHeight = 0;

            // A carried paragraph resumes at its getOffset(); only a newly pulled paragraph is
            // added to content here.
            Paragraph node = mCurrentNode;
            if (node == null) {
                node = iterator.next();
                content.add(node);
                mCurrentNode = node;
            }
            node.setMaxHeight(maxHeight);
            node.setMaxWidth(maxWidth);
            // nodePos is the first entry of this paragraph's arrays 0 to 4 that belongs to this
            // page; it is 0 for paragraphs that start on the page.
            int nodePos = node.getOffset();
            // The page starts where the previous call left mTempIndex.
            pageStartPos = mTempIndex;
            pageStartPosInChar = mTempIndexInChar;
            isEmptyPage = true;
            int bottomMargin = 0;
            ArrayList<Box> innerBoxes = new ArrayList<>();
            // newOffset stays -1 while paragraphs fit whole. layout returns a long whose low 32
            // bits are the index offset and high 32 bits the character offset of the cut; 0 means
            // the paragraph did not start on this page.
            long newOffset = -1;
            CSS.CSSFloat lastFloat = null;

            boolean isFirstNodeInPage = true;
            //循环添加段落到页面, 直到某个段落无法完整放入当前页
            while (newOffset == -1) {
                node.initBaseStyle();
                // 防止空白页一直分页循环
                // 这个条件里emptyPage的含义是页面上是否没有任何节点，page-break-before防止一直出现空白页
                if (delayPageBreak || ((!headerBefore && node.pageBreakBefore() == CSS.PageBreak.AUTO)
                        || node.pageBreakBefore() == CSS.PageBreak.ALWAYS) && !isEmptyPage) {
                    delayPageBreak = false;
                    if (!node.isBlankPage()) {
                        // 无法放到同一页
                        newOffset = 0;
                        break;
                    } else {
                        // 要添加空页，等一轮循环
                        delayPageBreak = true;
                    }
                }
                headerBefore = false;
                // 清除上一个代码段的最小缩进
                if (!node.isCodeParagraph()) {
                    codeMinTrim = -1;
                }
                node.setMinTrimCode(codeMinTrim);
                //开始计算段落
                node.measure();
                //边框、间距调整 - start

                int margin_left = node.getBorderLeft();
                int margin_top = node.getBorderTop();
                int margin_right = node.getBorderRight();
                int margin_bottom = node.getBorderBottom();

                // Horizontal margins are clamped at zero so a negative margin never widens the
                // layout box; the bottom margin keeps its sign.
                int margin_left2 = Math.max(node.getMarginLeft(), 0);
                int margin_right2 = Math.max(node.getMarginRight(), 0);

                int margin_top2 = node.getMarginTop();
                int margin_bottom2 = node.getMarginBottom();

                // 两个block的margin要取最大，不能相加
                margin_top2 = Math.max(0, margin_top2 - bottomMargin);
                // A change of float value, including to or from no float, starts a new float run
                // and drops the stacked float height and width. The same value keeps stacking
                // beside earlier floats.
                if (node.getCSSFloat() != lastFloat) {
                    lastNodeFloatWidth = 0;
                    currentFloatHeight = 0;
                } else {
                    node.setFloatWidth(lastNodeFloatWidth);
                }
                lastFloat = node.getCSSFloat();

                // 首段段落取消顶部空余
                node.setFirstNodeInPage(isFirstNodeInPage);
                if (node.skipFirstNodeTopMargin()) {
                    margin_top2 = 0;
                }
                //边框、间距调整 - end
                int topOffset = margin_top2 + margin_top;
                int top = currentHeight + topOffset;
                node.setParentHeight(maxHeight - margin_top2 - margin_top - margin_bottom);
                int layoutY = top + currentFloatHeight;
                // The paragraph gets the page width minus its horizontal margins and borders. Its
                // height is what remains of the page minus its top margin, vertical borders and
                // the float stack.
                newOffset = node.layout(margin_left2 + margin_left, layoutY,
                        maxWidth - margin_left2 - margin_right2 - margin_left - margin_right, remainingHeight - margin_top2 - margin_top - margin_bottom - currentFloatHeight, innerBoxes);
                // The first paragraph on a page is kept even when none of it fits, so a page never
                // ends before placing anything.
                if (newOffset == 0 && isFirstNodeInPage) {
                    newOffset = -1;
                }

                // Hands the code trim on so the next code paragraph uses the same indentation.
                codeMinTrim = node.getMinTrimCode();
                node.setY(layoutY);
                // Floats take no page height. Inner boxes the float covers are dropped, the float
                // stack grows, and currentHeight stays where it was, so the next paragraph flows
                // beside the float.
                if (node.isFloat()) {
                    Iterator<Box> innerIterator = innerBoxes.iterator();
                    while (innerIterator.hasNext()) {
                        Box b = innerIterator.next();
                        if (node.contain(b.getX(), b.getY(), b.getWidth(), b.getHeight())) {
                            innerIterator.remove();
                        }
                    }
                    currentFloatHeight += node.getFloatHeight();
                    lastNodeFloatWidth = Math.max(node.getFloatWidth(), lastNodeFloatWidth);
                    currentHeight = top - topOffset;
                    isEmptyPage = false;
                } else {
                    // Example: maxHeight 1000, height 200, top margin 10, bottom margin 20 and no
                    // borders leave 770 and give currentHeight 230; the bottom margin 20 is kept
                    // for collapsing. Zero-height paragraphs and those laid out during a delayed
                    // break use no space.
                    int h = node.getHeight();
                    if (h != 0 && !delayPageBreak) {
                        remainingHeight -= h + margin_top2 + margin_bottom2 + margin_top + margin_bottom;
                        bottomMargin = margin_bottom2;
                        // The page stays empty only while every placed paragraph is ignorable
                        // space.
                        isEmptyPage = node.isIgnoreSpace() && isEmptyPage;
                    }
                    currentHeight = maxHeight - remainingHeight;
                }

                // 页面尾部逻辑
                if (newOffset == -1) {
                    headerBefore = mCurrentNode.isHeader();
                    //保存索引信息
                    if (node.avoidBreakPageInside() || alreadyInProcess) {
                        alreadyInProcess = true;
                        aipNode.add((Paragraph) node.clone());
                        aipOffset.add(nodePos);
                    } else {
                        //1.现在页尾添加上当前段落的索引.
                        int[][] idx = node.getAllIndex();
                        for (int i = 0; i < idx.length; i++) {
                            if (i < 5) {
                                result.putPos(i, idx[i], nodePos, idx[i].length - nodePos);
                            } else {
                                result.putPos(i, idx[i].length);
                                result.putPos(i, idx[i]);
                            }

                        }
                        result.lastNodePos = node.pos();
                    }
                    // 2.再添加下一段并确认是否需要它
                    if (!iterator.hasNext()) {
                        nodePos = 0;
                        break;
                    } else {
                        node = iterator.next();
                    }
                    node.setMaxHeight(maxHeight);
                    node.setMaxWidth(maxWidth);
                    content.add(node);
                    mCurrentNode = node;
                    nodePos = 0;

                    // If the newly pulled paragraph has a page-break-after of ALWAYS or AUTO, the
                    // page ends here and that paragraph, as mCurrentNode with newOffset 0, starts
                    // the next call.
                    if (node.pageBreakAfter() == CSS.PageBreak.ALWAYS || node.pageBreakAfter() == CSS.PageBreak.AUTO) {
                        newOffset = 0;
                        break;
                    }
                }

                isFirstNodeInPage = false;
            }
            // A pending break does not carry over to the next page.
            delayPageBreak = false;
            node.setX(0);

            // 页面尾部逻辑
            if (aipNode.size() > 0) {
                //表示并不是当前页面的最后一段是并不是一个完整的段落，使用此变量标记它，以防回溯
                boolean lastNodeInPageHasBeenCut = (newOffset > -1 && aipNode.get(aipNode.size() - 1).canNotBreak(mCurrentNode));
                pageEndPos = iterator.getPageEnd();
                mTempIndex = pageEndPos;
                boolean aip = true;

                // Backtracking is only possible when an earlier paragraph was already committed;
                // lastNodePos then names where the page can end.
                if (result.lastNodePos != -1) {
                    for (int i = 0; i < aipNode.size(); i++) {

                        // 当前页面的最后一段是并不是一个完整的段落   并且   当前aip这段避免断页内，回溯到上一段
                        if (lastNodeInPageHasBeenCut && result.lastNodePos != -1 && mCurrentNode.canNotBreak(aipNode.get(i))) {
                            Paragraph n = aipNode.get(i);
                            result.backfittingPos = result.lastNodePos;
                            pageEndPos = n.pos(); // 当前页截止位置置成该段落起始
                            mTempIndex = pageEndPos;
                            mTempIndexInChar = n.posInChar();
                            aip = false;
                            break;
                        }

                        // This queued paragraph stays on the page, so its indices are written from
                        // the offset saved when it was queued.
                        int off = (int) aipOffset.get(i);
                        Paragraph n = aipNode.get(i);
                        int[][] idx = n.getAllIndex();
                        for (int j = 0; j < idx.length; j++) {
                            if (j < 5) {
                                result.putPos(j, idx[j], off, idx[j].length - off);
                            } else {
                                result.putPos(j, idx[j].length);
                                result.putPos(j, idx[j]);
                            }
                        }
                        result.lastNodePos = n.pos();
                    }
                } else {
                    // No committed paragraph precedes the run, so every queued paragraph is
                    // written and none is dropped.
                    for (int i = 0; i < aipNode.size(); i++) {
                        int off = (int) aipOffset.get(i);
                        int[][] idx = aipNode.get(i).getAllIndex();
                        for (int j = 0; j < idx.length; j++) {
                            if (j < 5) {
                                result.putPos(j, idx[j], off, idx[j].length - off);
                            } else {
                                result.putPos(j, idx[j].length);
                                result.putPos(j, idx[j]);
                            }
                        }
                    }
                }

                // The cut paragraph is carried: the next page starts at its pos() plus the low
                // word of newOffset and its posInChar() plus the high word. Example: newOffset (3L
                // << 32) | 120 gives pos + 120 and posInChar + 3. Its arrays 0 to 4 are written
                // only up to getOffset().
                if (aip && newOffset > -1) {
                    mTempIndex = mCurrentNode.pos() + (int) newOffset;
                    mTempIndexInChar = mCurrentNode.posInChar() + (int) (newOffset >> 32);
                    pageEndPos = mTempIndex;
                    int[][] idx = mCurrentNode.getAllIndex();
                    for (int i = 0; i < idx.length; i++) {
                        if (i < 5) {
                            result.putPos(i, idx[i], nodePos, mCurrentNode.getOffset() - nodePos);
                        } else {
                            result.putPos(i, idx[i].length);
                            result.putPos(i, idx[i]);
                        }
                    }
                } else {
                    // Nothing is carried: either the page was cut back before the run or every
                    // paragraph fit.
                    mCurrentNode = null;
                }
            } else {
                // Every paragraph fit and the iterator is exhausted, so nothing is carried and the
                // page ends where the iterator ends.
                if (newOffset == -1) {
                    mCurrentNode = null;
                    mTempIndex = iterator.getPageEnd();
                    pageEndPos = iterator.getPageEnd();
                    int[][] idx = node.getAllIndex();
                    for (int i = 0; i < idx.length; i++) {
                        if (i < 5) {
                            result.putPos(i, idx[i], nodePos, idx[i].length - nodePos);
                        } else {
                            result.putPos(i, idx[i].length);
                            result.putPos(i, idx[i]);
                        }
                    }
                } else {
                    // A cut or pushed paragraph without a queued run uses the same position
                    // arithmetic as the carried case above.
                    mTempIndex = mCurrentNode.pos() + (int) newOffset;
                    mTempIndexInChar = mCurrentNode.posInChar() + (int) (newOffset >> 32);
                    pageEndPos = mTempIndex;
                    int[][] idx = mCurrentNode.getAllIndex();
                    for (int i = 0; i < idx.length; i++) {
                        if (i < 5) {
                            result.putPos(i, idx[i], nodePos, mCurrentNode.getOffset() - nodePos);
                        } else {
                            result.putPos(i, idx[i].length);
                            result.putPos(i, idx[i]);
                        }
                    }
                }
            }
        } else {
            pageEndPos = pageStartPos = 0;
            pageStartPosInChar = pageStartPos;
            isEmptyPage = true;
        }

        result.setAll(content, pageStartPos, pageStartPosInChar, pageEndPos, title, isEmptyPage, iterator.getTranslateMode());
    }

    /**
     * Rebuilds the page at line from the cursor's paragraphs and index arrays. Each paragraph is
     * laid out top to bottom with margin collapse and separate left and right float stacks. Then
     * the first and last visible paragraphs are stretched to the notch-adjusted page edges.
     */
    private static void makePageInternal(Context context, WRReaderCursor cursor, int line, Data result, int width, int height) {
        ArrayList<Paragraph> content = new ArrayList<>(); //页面段落信息封装
        int pageTopShiftHeight = NotchUtil.getInstance().getReaderNotchOffsetTop2(context, context.getResources().getDimensionPixelSize(R.dimen.book_view_notch_extra_delta));
        //底部增加安全区偏移量
        int pageBottomShiftHeight = NotchUtil.getInstance().getReaderNotchOffsetBottom2(context, context.getResources().getDimensionPixelSize(R.dimen.book_view_notch_extra_delta));
        Paragraph.PageMeasureInfo pageMeasureInfo = getPageMeasureInfo(context);

        ParagraphIterator iterator = cursor.iterator(line);
        // Float stacks are kept per side so left and right floats are offset independently.
        int currentFloatHeightLeft = 0;
        int currentFloatHeightRight = 0;
        boolean isEmptyPage = true;
        // previousIndex is the y below the last non-float paragraph, including its bottom margin.
        int previousIndex = 0;
        int previousNodeBottomMarign = 0;
        int previousNodeBottom = 0;

        // charIndexOffset walks arrays 0 to 4, where each paragraph takes buffer-length entries.
        // textIndexOffset walks arrays 5 to 7, where each paragraph takes a count followed by that
        // many entries.
        int charIndexOffset = 0;
        int textIndexOffset = 0;

        while (iterator.hasNext()) {
            Paragraph node = iterator.next();
            node.setMaxHeight(height);
            node.setMaxWidth(width);
            int[][] nodeIndex = iterator.getIndex();
            // Index data is used only when all eight arrays are present; otherwise the paragraph
            // is not measured from it.
            if (null != nodeIndex && nodeIndex.length == 8) {
                int bufferSize = node.getBuffer().length;
                // The slice is capped at the entries left in array 0, so a paragraph longer than
                // its index gets a shorter slice.
                bufferSize = Math.min(bufferSize, nodeIndex[0].length - charIndexOffset);
                // Example: array 5 holding [2, a, b, 1, c] gives the first paragraph count 2 and
                // slice [a, b], moving the offset to 3; the second gets count 1 and [c]. Arrays 6
                // and 7 are sliced at array 5's positions and counts.
                int index5RowCount = nodeIndex[5].length > textIndexOffset ? nodeIndex[5][textIndexOffset] : 0;

                node.initBaseStyle();
                if (!node.isFloat()) {
                    // previousNodeBottom holds the negated bottom margin of the last non-float
                    // paragraph; a float measures with 0 instead.
                    pageMeasureInfo.previousLineBottom = previousNodeBottom;
                } else {
                    pageMeasureInfo.previousLineBottom = 0;
                }

                node.measureSize(
                        copyIndex(nodeIndex[0], charIndexOffset, bufferSize),
                        copyIndex(nodeIndex[1], charIndexOffset, bufferSize),
                        copyIndex(nodeIndex[2], charIndexOffset, bufferSize),
                        copyIndex(nodeIndex[3], charIndexOffset, bufferSize),
                        copyIndex(nodeIndex[4], charIndexOffset, bufferSize),
                        copyIndex(nodeIndex[5], textIndexOffset + 1, index5RowCount),
                        copyIndex(nodeIndex[6], textIndexOffset + 1, index5RowCount),
                        copyIndex(nodeIndex[7], textIndexOffset + 1, index5RowCount),
                        pageMeasureInfo
                );
                charIndexOffset += bufferSize;
                textIndexOffset += 1 + index5RowCount;
            }
            //重置Float偏移
            if (!node.isFloat()) {
                // Any non-float paragraph ends both float stacks.
                currentFloatHeightLeft = currentFloatHeightRight = 0;
            }

            int lastFloatOffset = 0;
            if (node.isFloat()) {
                lastFloatOffset = node.getCSSFloat() == CSS.CSSFloat.RIGHT ? currentFloatHeightRight : currentFloatHeightLeft;
            }

            node.setFirstNodeInPage(isEmptyPage);
            // Only the part of the top margin that exceeds the previous bottom margin is added, as
            // in the streaming layout.
            int margin_top2 = Math.max(0, node.getMarginTop() - previousNodeBottomMarign);
            if (node.skipFirstNodeTopMargin()) {
                margin_top2 = 0;
            }

            //处于Float效果内偏移，注意此时增加Border偏移
            int layoutY = previousIndex + margin_top2 + lastFloatOffset + node.getBorderTop();
            node.setY(layoutY);

            // Only non-float paragraphs with height advance the flow; a float instead grows its
            // own side's stack below.
            if (!node.isFloat() && node.getHeight() != 0) {
                previousIndex += margin_top2 + node.getHeight() + node.getMarginBottom() + node.getBorderBottom() + node.getBorderTop();
                previousNodeBottomMarign = node.getMarginBottom();
            }

            if (!node.isFloat()) {
                // Updated even for zero-height non-floats, from the last bottom margin recorded.
                previousNodeBottom = -previousNodeBottomMarign;
            } else {
                if (node.getCSSFloat() == CSS.CSSFloat.RIGHT) {
                    currentFloatHeightRight += node.getHeight() + node.getBorderTop() + margin_top2;
                } else {
                    currentFloatHeightLeft += node.getHeight() + node.getBorderTop() + margin_top2;
                }
            }

            node.offsetHitRect(node.getX(), node.getY());
            content.add(node);
            isEmptyPage = false;
        }

        //用于排除顶部换行符
        for (int i = 0; i < content.size(); i++) {
            Paragraph paragraph = content.get(i);
            if (null != paragraph && !paragraph.isIgnoreSpace()) {
                // The first paragraph that is not ignorable space is extended up to the top inset
                // plus its own top margin.
                paragraph.fillPageTop(pageTopShiftHeight + paragraph.getMarginTop());
                break;
            }
        }
        for (int i = content.size() - 1; i >= 0; i--) {
            Paragraph paragraph = content.get(i);
            if (null != paragraph && !paragraph.isIgnoreSpace()) {
                // Example: top shift 40, height 1000, bottom shift 30, and a last paragraph at y
                // 800 with height 150 get 40 + 1000 + 30 - 950 = 120.
                paragraph.fillPageBottom(pageTopShiftHeight + height + pageBottomShiftHeight - (paragraph.getY() + paragraph.getHeight()));
                break;
            }
        }
        // Start and end come from the iterator; the character start is always 0, and the page is
        // never marked empty here.
        result.setAll(content, iterator.getPageStart(), 0, iterator.getPageEnd(), iterator.getFullChapterTitle(), false, iterator.getTranslateMode());
    }

    /**
     * True when no paragraph is carried, so the last page ended at a paragraph boundary or the
     * text ran out.
     */
    public boolean isMeasureEnd() {
        return mCurrentNode == null;
    }

    /**
     * 生成普通模式下的一页
     *
     * @param cursor 阅读器Cursor
     * @param width  页的宽度
     */
    public Page makePlainPage(WRReaderCursor cursor, int width) {
        // A height of Integer.MAX_VALUE puts everything up to an explicit page break on one page;
        // the public overload takes width before height.
        makePage(cursor.iterator(0), width, Integer.MAX_VALUE);
        Page ret = new Page(cursor, 0, cacheData.content, cacheData.startPos,
                cacheData.endPos, cacheData.title, cacheData.translateMode);

        Iterator<Paragraph> nodeIterator = ret.getContent().iterator();
        // Page height sums each paragraph's height and vertical margins, without borders or margin
        // collapse.
        int pageHeight = 0;
        while (nodeIterator.hasNext()) {
            Paragraph node = nodeIterator.next();
            pageHeight += node.getHeight() + node.getMarginTop() + node.getMarginBottom();
        }
        ret.setHeight(pageHeight);
        ret.setBackground(cursor.getBackground(0));
        return ret;
    }

    /**
     * 生成一页的信息
     *
     * @param cursor 游标，用于定位章节信息
     * @param line   行号
     * @return 一页的信息
     */
    public synchronized Page makePage(Context context, WRReaderCursor cursor, int line, int width, int height, boolean skipBg) {
        // synchronized because cacheData is shared by every build on this factory; the Page takes
        // its content and positions from it.
        makePageInternal(context, cursor, line, cacheData, width, height);
        Page ret = new Page(cursor, line, cacheData.content, cacheData.startPos,
                cacheData.endPos, cacheData.title, cacheData.translateMode);
        if (!skipBg) {
            ret.setBackground(cursor.getBackground(line));
        }
        return ret;
    }

    public Data makePage(ParagraphIterator iterator, int width, int height) {
        // Argument order swaps to (height, width) for the private overload; the returned cacheData
        // is overwritten by the next call.
        makePage(iterator, height, width, cacheData);
        return cacheData;
    }
}
