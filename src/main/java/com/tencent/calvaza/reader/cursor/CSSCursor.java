/*
 * Builds, for one chapter, a CSSMap of styled character ranges, and caches it. get loads any
 * missing style lists from storage and collects entries from four sources: the chapter's style
 * index, inline attributes, tag types, and highlight ranges registered through sectionStyle. It
 * sorts the entries and feeds them into the map in that order, dropping non-important declarations
 * that lie inside an earlier important one. The highlight methods and initPrefixForRawText only
 * record ranges in highlightStyles, so they should be called before get builds the chapter. After
 * that, get returns the cached map unchanged.
 */
package com.tencent.calvaza.reader.cursor;

import android.util.Pair;
import android.util.SparseArray;

import androidx.annotation.NonNull;
import androidx.core.content.ContextCompat;

import com.google.common.collect.Lists;
import com.google.common.collect.Range;
import com.galvito.cssparser.PropertyValue;
import com.tencent.calvaza.bookservice.domain.ParagraphConfigInterface;
import com.tencent.calvaza.eink.R;
import com.tencent.calvaza.reader.parser.css.CSS;
import com.tencent.calvaza.reader.parser.css.CSSMap;
import com.tencent.calvaza.reader.parser.epub.Tags;
import com.tencent.calvaza.reader.theme.ThemeManager;
import com.tencent.calvaza.storage.ReaderSQLiteStorage;
import com.tencent.calvaza.storage.ReaderStorageInterface;
import com.tencent.calvaza.storage.StyleIndex;
import com.tencent.calvaza.storage.setting.ReaderSettingInterface;
import com.tencent.calvaza.util.UIUtil;
import com.tencent.calvaza.util.WeTeX;

import java.util.ArrayDeque;
import java.util.Collections;
import java.util.Deque;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

public class CSSCursor {
    static String TAG = " CSSCursor";

    public interface CSSCursorDelegate {
        int getFontLevel(int chapterUid);
        ParagraphConfigInterface getParagraphConfig();
        int [] getStyleIds(int chapterUid);
    }

    private final CSSCursorDelegate delegate;
    private final ReaderStorageInterface storage;
    private final String language;
    private final String bookId;

    /**
     * Maps a style id to its declaration lists as loaded from storage, kept across chapters. A
     * CSSIndex idx picks the list; by the checks in get, an even idx holds normal declarations and
     * an odd idx holds important ones.
     */
    private final SparseArray<List<Deque<PropertyValue>>> styles = new SparseArray<>();
    private final SparseArray<CSSMap> stylesByChapter = new SparseArray<>();
    /**
     * Maps a property name to the (pos, len) of the last important declaration of it met while
     * building; it is cleared at the start of each build.
     */
    private final Map<String, Pair<Integer, Integer>> cssImportant = new HashMap<>();
    /**
     * Scratch list, reused for each style entry, of declarations to leave out.
     */
    private final List<PropertyValue> removeValue = Lists.newArrayList();

    /**
     * Maps a chapter uid to extra styles keyed by half-open character ranges; get turns each range
     * into an entry with id -3.
     */
    private SparseArray<HashMap<Range<Integer>, Deque<PropertyValue>>> highlightStyles = new SparseArray<>();

    /**
     * One pending put into a CSSMap. The id tells the source: a value of 0 or more is a style id,
     * -1 a tag type, -2 an inline attribute and -3 a highlight range.
     */
    static class CSSIndex implements Comparable<CSSIndex>
    {
        CSSIndex(int id, int pos, int len, int idx, int weight, int order) {
            this.id = id;
            this.pos = pos; //char 位置
            this.len = len; //char len
            this.idx = idx; //CSS 插入点
            this.weight = weight; //权重
            this.order = order;
        }
        final int id;
        final int pos;
        final int len;
        final int idx;
        final int weight; //本次结果较小的被加到CSSMap前面
        final int order; //同权重按Order排序。

        @Override
        public String toString() {
            return "" + pos + "-" + len;
        }

        @Override
        public int compareTo(@NonNull CSSIndex css) {
            int pos_order = pos - css.pos;
            if (pos_order != 0) {
                return pos_order;
            }
            pos_order = css.len - len;
            if (pos_order != 0) {
                return pos_order;
            }
            pos_order = weight - css.weight;
            if (pos_order != 0) {
                return pos_order;
            }
            pos_order = order - css.order;
            return pos_order;
        }
    }

    public CSSCursor(
            final String bookId, final ReaderStorageInterface storage,
            final CSSCursorDelegate delegate, final String language) {
        this.delegate = delegate;
        this.bookId = bookId;
        this.storage = storage;
        this.language = language;
    }

    /**
     * Picks the link color for the current reader theme, falling back to the white-theme color for
     * any other theme, and returns it as an RGB string.
     */
    private String getLinkColorString() {
        int linkColorResId;
        int themeId = ThemeManager.getInstance().getCurrentThemeResId();
        switch (themeId) {
            case R.xml.reader_black:
                linkColorResId = ContextCompat.getColor(WeTeX.getContext(), com.tencent.calvaza.qr.R.color.reader_paypage_link_text_color_on_black);
                break;
            case R.xml.reader_green:
                linkColorResId = ContextCompat.getColor(WeTeX.getContext(), com.tencent.calvaza.qr.R.color.reader_paypage_link_text_color_on_green);
                break;
            case R.xml.reader_yellow:
                linkColorResId = ContextCompat.getColor(WeTeX.getContext(), com.tencent.calvaza.qr.R.color.reader_paypage_link_text_color_on_yellow);
                break;
            default:
                linkColorResId = ContextCompat.getColor(WeTeX.getContext(), com.tencent.calvaza.qr.R.color.reader_paypage_link_text_color_on_white);
        }
        return UIUtil.colorToRGBString(linkColorResId);
    }

    /**
     * Records a style for [pos, pos+len) of a chapter, ignoring lengths of zero or less after
     * logging. The first registration of an exact range wins: highlightUrl(5, 3, 10) followed by
     * highlightBookTitle(5, 3, 10) keeps the link style for [3, 13). The deque is copied, so later
     * edits by the caller do not reach it.
     */
    private void sectionStyle(int chapterUid, int pos, int len, Deque<PropertyValue> styles) {
        if (len <= 0) {
            WeTeX.WTLog.assertLog(TAG, "section style length 0", new Exception("sectionStyle length invalid:" + pos + "," + len));
            return;
        }
        HashMap<Range<Integer>, Deque<PropertyValue>> tmpStyles = highlightStyles.get(chapterUid);
        if (tmpStyles == null) {
            tmpStyles = new HashMap<>();
            highlightStyles.put(chapterUid, tmpStyles);
        }

        Range<Integer> range = Range.closedOpen(pos, pos + len);
        if (tmpStyles.get(range) != null) {
            return;
        }
        tmpStyles.put(range, new ArrayDeque<>(styles));
    }

    /**
     * Returns the cached map if one exists; otherwise it builds one from storage and highlights
     * and caches it.
     */
    public CSSMap get(int chapterUid) {
        if (stylesByChapter.get(chapterUid) != null) {
            return stylesByChapter.get(chapterUid);
        }

        // Important ranges only apply within one build, so state left from another chapter must
        // not leak in.
        cssImportant.clear();
        for (int styleId: delegate.getStyleIds(chapterUid)) {
            //如果不存在该样式, 新添加该样式
            if (styles.indexOfKey(styleId) < 0) {
                styles.append(styleId, storage.getStyle(styleId));
            }
        }

        // The flat arrays use fixed strides: sa has 4 ints (pos, len, idx, weight), ssa has 6 (id,
        // pos, len, idx, weight, order) and tag has 3 (tag idx, pos, len).
        StyleIndex styleIndex = storage.getStyleIndex(bookId, chapterUid);
        int[] ssa = styleIndex.getStyleIndex();
        int[] tag = styleIndex.getTagType();
        List<Deque<PropertyValue>> attr = styleIndex.getStyleAttrs();
        int[] sa = styleIndex.getStyleAttr();

        LinkedList<CSSIndex> ssase = new LinkedList<>();
        for (int i = 0; i < sa.length; i += 4) {
            ssase.add(new CSSIndex(-2, sa[i], sa[i+1], sa[i+2], 500000000 + sa[i+3], 0));
        }

        for (int i = 0; i < ssa.length; i += 6) {
            ssase.add(new CSSIndex(ssa[i], ssa[i+1], ssa[i+2], ssa[i+3], 0 + ssa[i+4], ssa[i+5]));
        }

        // The weight goes up by one for each tag, so tags on the same range keep their array order
        // after sorting. Tag weights start above highlights (1100000000), which sit above inline
        // attributes (500000000+) and stylesheet entries (0+).
        int w = 1200000000;
        for (int i = 0; i < tag.length; i += 3, ++w) {
            ssase.add(new CSSIndex(-1, tag[i + 1], tag[i + 2], tag[i], w, 0));
        }

        HashMap<Range<Integer>, Deque<PropertyValue>> tmpStyles = highlightStyles.get(chapterUid);
        if (tmpStyles != null) {
            for (Range<Integer> range: tmpStyles.keySet()) {
                // For highlight entries the idx value is never read back; the branch for id -3
                // rebuilds the range key from pos and len.
                ssase.add(new CSSIndex(-3, range.lowerEndpoint(), range.upperEndpoint() - range.lowerEndpoint(), range.hashCode(), 1100000000, 0));
            }
        }

        Collections.sort(ssase);

        // The size hint is 1.3 times the entry count, with a floor of 10; for example, 100 entries
        // give 130.
        CSSMap ssp = new CSSMap(false, chapterUid, language, delegate,
                Math.max(10, (int)(ssase.size() * 1.3)));

        // 添加一些default的样式
        ssp.put(0, Integer.MAX_VALUE, CSS.Special.BOOK_ID.propertyName(), bookId);
        // These whole-chapter values cover [0, Integer.MAX_VALUE) and are put before every sorted
        // entry.
        ssp.put(0, Integer.MAX_VALUE, CSS.Special.CHAPTER_UID.propertyName(), String.valueOf(chapterUid));
        ParagraphConfigInterface paragraphConfig = delegate.getParagraphConfig();
        if (paragraphConfig.getVertical()) {
            ssp.put(0, Integer.MAX_VALUE, CSS.Layout.ORIENTATION.propertyName(), CSS.Orientation.VERTICAL.value());
        }

        // 设置额外的段后距属性
        float extraParagraphSpace = paragraphConfig.getExtraParagraphSpace();
        if (extraParagraphSpace > 0f) {
            // A space of 0.5, for example, becomes "0.5em"; a value of zero or less adds nothing.
            ssp.put(0, Integer.MAX_VALUE, CSS.BoxSize.MARGIN_BOTTOM.propertyName(), "" + extraParagraphSpace + "em");
        }

        for (int i = 0; i < ssase.size(); ++i) {
            CSSIndex si = ssase.get(i);
            if (si.id >= 0) { //样式Id
                List<Deque<PropertyValue>> vs = styles.get(si.id);
                // Skips style ids that did not load and idx values past the end of the list.
                if (vs != null && si.idx < vs.size()) {
                    // 遍历每个Idx
                    // 检查每个项的important属性
                    removeValue.clear();
                    Deque<PropertyValue> current = vs.get(si.idx);
                    for (PropertyValue singleStyle: current) {
                        Pair<Integer, Integer> oldPosLen = cssImportant.get(singleStyle.getProperty());
                        // A normal declaration is dropped when its range lies wholly inside an
                        // earlier important range for the same property. For example, with an
                        // important color at (0,100), a normal color at (10,5) gives 10>=0 and
                        // 15<=100, so it is removed. Sorting by pos makes the important range
                        // start first.
                        if (oldPosLen != null && si.idx % 2 == 0) { //非important
                            if (si.pos >= oldPosLen.first && si.pos + si.len <= oldPosLen.first + oldPosLen.second) {
                                removeValue.add(singleStyle);
                            }
                        }

                        if (si.idx % 2 == 1) { //important
                            cssImportant.put(singleStyle.getProperty(), new Pair<>(si.pos, si.len));
                        }
                    }

                    if (removeValue.size() > 0) {
                        // The shared deque stays in styles for later chapters, so the filtering
                        // works on a copy.
                        Deque<PropertyValue> ignoreCurrent = new ArrayDeque<>(current);
                        for (PropertyValue ignoreStyle: removeValue) {
                            ignoreCurrent.remove(ignoreStyle);
                        }
                        ssp.put(si.pos, si.len, ignoreCurrent);

                    } else {
                        ssp.put(si.pos, si.len, current);
                    }

                }

            } else if (si.id == -1) {
                ssp.put(si.pos, si.len, Tags.get().property(si.idx));

            } else if (si.id == -2 && si.idx < attr.size()) {
                ssp.put(si.pos, si.len, attr.get(si.idx));

            } else if (si.id == -3 && tmpStyles != null){
                ssp.put(si.pos, si.len, tmpStyles.get(Range.closedOpen(si.pos, si.pos + si.len)));
            }
        }
        // Highlights added after this point do not appear until the entry is removed, as
        // initPrefixForRawText does when the chapter has no highlights.
        stylesByChapter.append(chapterUid, ssp);
        return ssp;
    }

    public void highlightBookTitle(int chapterUid, int pos, int len) {
        Deque<PropertyValue> bookStyles = new ArrayDeque<>();
        bookStyles.add(new PropertyValue(CSS.Text.COLOR.propertyName(), "red"));
        sectionStyle(chapterUid, pos, len, bookStyles);
    }

    public void highlightMail(int chapterUid, int pos, int len) {
        highlightUrl(chapterUid, pos, len);
    }

    /**
     * The color is resolved when this is called, so a later theme change does not alter a range
     * already registered.
     */
    public void highlightUrl(int chapterUid, int pos, int len) {
        Deque<PropertyValue> linkStyles = new ArrayDeque<>();
        linkStyles.add(new PropertyValue(CSS.Text.COLOR.propertyName(), getLinkColorString()));
        linkStyles.add(new PropertyValue(CSS.Text.TEXT_DECORATION.propertyName(), CSS.TextDecoration.NONE.value()));
        sectionStyle(chapterUid, pos, len, linkStyles);
    }

    /**
     * Registers default paragraph and title styles for raw text. The cached map is dropped only
     * when the chapter has no highlight ranges; if highlights exist and a map is cached, nothing
     * is added.
     */
    void initPrefixForRawText(int chapterUid, int titlePos, int titleLen) {
        if (highlightStyles.get(chapterUid) == null) {
            stylesByChapter.remove(chapterUid);
        }

        if (stylesByChapter.get(chapterUid) != null) {
            return;
        }

        Deque<PropertyValue> emptyStyles = new ArrayDeque<>();

        boolean paragraphIndent = delegate.getParagraphConfig().getIndentFirstLine();
        boolean paragraphSpaceEnabled = false;
        ReaderSQLiteStorage readerState = ReaderSQLiteStorage.Companion.sharedInstance();
        ReaderSettingInterface setting;
        if (readerState != null && (setting = readerState.getSetting()) != null) {
            paragraphSpaceEnabled = setting.getParagraphSpaceEnabled();
        }
        // The three cases work out as: with indent and spacing, the style is 2em indent and 0.5em
        // bottom margin; without indent, it is 0em indent and 1em bottom margin; with indent and
        // no spacing, it is 2em indent and margin 0.
        boolean modeTypeIndent = !paragraphIndent || paragraphSpaceEnabled;

        // 首行缩进两个字符
        if (paragraphIndent) {
            emptyStyles.add(new PropertyValue(CSS.Text.TEXT_INDENT.propertyName(), "2em"));
        } else {
            emptyStyles.add(new PropertyValue(CSS.Text.TEXT_INDENT.propertyName(), "0em"));
        }

        if (modeTypeIndent) {
            // 段间距
            if (paragraphIndent) {
                emptyStyles.add(new PropertyValue(CSS.BoxSize.MARGIN_BOTTOM.propertyName(), "0.5em"));
            } else {
                emptyStyles.add(new PropertyValue(CSS.BoxSize.MARGIN_BOTTOM.propertyName(), "1em"));
            }
        } else {
            emptyStyles.add(new PropertyValue(CSS.BoxSize.MARGIN.propertyName(), "0"));
        }
        // This covers the whole chapter; because of first-wins, it is skipped if the chapter
        // already holds a range of [0, Integer.MAX_VALUE).
        sectionStyle(chapterUid, 0, Integer.MAX_VALUE, emptyStyles);

        /* 标题 */
        if (titlePos > 0) {
            Deque<PropertyValue> tagStyles = new LinkedList<>();
            tagStyles.add(new PropertyValue(CSS.BoxSize.MARGIN.propertyName(), "0"));
            tagStyles.add(new PropertyValue(CSS.Text.TEXT_INDENT.propertyName(), "0"));
            if (titleLen == 0) {
                tagStyles.add(new PropertyValue(CSS.BoxSize.MARGIN_TOP.propertyName(), "20px"));
                tagStyles.add(new PropertyValue(CSS.Text.FONT_SIZE.propertyName(), "1.33em"));
                tagStyles.add(new PropertyValue(CSS.BoxSize.MARGIN_BOTTOM.propertyName(), "110px"));
            } else {
                tagStyles.add(new PropertyValue(CSS.BoxSize.MARGIN_TOP.propertyName(), "22px"));
                tagStyles.add(new PropertyValue(CSS.Text.FONT_SIZE.propertyName(), "1em"));
            }
            sectionStyle(chapterUid, 0, titlePos, tagStyles);
        }

        // The title range [titlePos, titlePos+titleLen) is marked with the Title content type
        // along with its own margins, font size and line height.
        if (titleLen > 0) {
            Deque<PropertyValue> tagStyles = new LinkedList<>();
            tagStyles.add(new PropertyValue(CSS.BoxSize.MARGIN_TOP.propertyName(), "19px"));
            tagStyles.add(new PropertyValue(CSS.BoxSize.MARGIN.propertyName(), "0"));
            tagStyles.add(new PropertyValue(CSS.BoxSize.MARGIN_BOTTOM.propertyName(), "114px"));
            tagStyles.add(new PropertyValue(CSS.Text.FONT_SIZE.propertyName(), "1.26em"));
            tagStyles.add(new PropertyValue(CSS.Text.TEXT_INDENT.propertyName(), "0"));
            tagStyles.add(new PropertyValue(CSS.Text.LINE_HEIGHT.propertyName(), "1.28em"));
            tagStyles.add(new PropertyValue(CSS.Layout.CONTENT_TYPE.propertyName(), CSS.ContentType.Title.value()));
            sectionStyle(chapterUid, titlePos, titleLen, tagStyles);
        }
    }
}
