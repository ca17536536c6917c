/*
 * Resolves CSS property values for positions in a text by keeping a tree of styled character
 * ranges. The put overloads add ranges one after another, and prepareKey links each one to the
 * previous range and to the nearest earlier range that contains it. Each range's declarations are
 * stored in this SparseArray under the range's hashCode. moveTo selects the current range for a
 * span; get then walks from that range up through its parents, expanding shorthands, asking
 * matchParentRange whether to inherit, caching per range and passing the result through a
 * CSSFilter. The getX helpers turn these values into pixel sizes and drop margins, borders and
 * backgrounds on fragments that don't reach a range's edges.
 */
package com.tencent.calvaza.reader.parser.css;

import android.util.SparseArray;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.google.common.base.Optional;
import com.google.common.base.Preconditions;
import com.google.common.base.Splitter;
import com.google.common.collect.ImmutableList;
import com.google.common.collect.RangeMap;
import com.google.common.collect.TreeRangeMap;
import com.google.common.io.Closeables;
import com.google.common.primitives.Floats;
import com.galvito.cssparser.CSSParser;
import com.galvito.cssparser.PropertyValue;
import com.galvito.cssparser.Rule;
import com.galvito.cssparser.Selector;
import com.tencent.calvaza.book.BooksKt;
import com.tencent.calvaza.reader.cursor.CSSCursor;
import com.tencent.calvaza.reader.parser.css.CSS.Background;
import com.tencent.calvaza.reader.parser.css.CSS.Border;
import com.tencent.calvaza.reader.parser.css.CSS.BorderType;
import com.tencent.calvaza.reader.parser.css.CSS.BoxSize;
import com.tencent.calvaza.reader.parser.css.CSS.CSSBorderColor;
import com.tencent.calvaza.reader.parser.css.CSS.CSSBorderRadius;
import com.tencent.calvaza.reader.parser.css.CSS.CSSBorderStyle;
import com.tencent.calvaza.reader.parser.css.CSS.CSSBorderWidth;
import com.tencent.calvaza.reader.parser.css.CSS.CSSList;
import com.tencent.calvaza.reader.parser.css.CSS.CSSProperty;
import com.tencent.calvaza.reader.parser.css.CSS.CSSValue;
import com.tencent.calvaza.reader.parser.css.CSS.Display;
import com.tencent.calvaza.reader.parser.css.CSS.Layout;
import com.tencent.calvaza.reader.parser.css.CSS.PageBreak;
import com.tencent.calvaza.reader.parser.css.CSS.Special;
import com.tencent.calvaza.reader.parser.css.CSS.Text;
import com.tencent.calvaza.reader.parser.css.CSS.WrTranslate;
import com.tencent.calvaza.reader.parser.epub.Tags;
import com.tencent.calvaza.util.WeTeX;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayDeque;
import java.util.Deque;
import java.util.HashMap;
import java.util.List;

import static com.tencent.calvaza.reader.parser.css.CSS.Background.BACKGROUND;
import static com.tencent.calvaza.reader.parser.css.CSS.Border.BORDER;
import static com.tencent.calvaza.reader.parser.css.CSS.Border.BORDER_BOTTOM;
import static com.tencent.calvaza.reader.parser.css.CSS.Border.BORDER_TOP;
import static com.tencent.calvaza.reader.parser.css.CSS.BoxSize.HEIGHT;
import static com.tencent.calvaza.reader.parser.css.CSS.BoxSize.MARGIN;
import static com.tencent.calvaza.reader.parser.css.CSS.BoxSize.MARGIN_BOTTOM;
import static com.tencent.calvaza.reader.parser.css.CSS.BoxSize.MARGIN_LEFT;
import static com.tencent.calvaza.reader.parser.css.CSS.BoxSize.MARGIN_RIGHT;
import static com.tencent.calvaza.reader.parser.css.CSS.BoxSize.MARGIN_TOP;
import static com.tencent.calvaza.reader.parser.css.CSS.BoxSize.PADDING;
import static com.tencent.calvaza.reader.parser.css.CSS.BoxSize.PADDING_BOTTOM;
import static com.tencent.calvaza.reader.parser.css.CSS.BoxSize.PADDING_LEFT;
import static com.tencent.calvaza.reader.parser.css.CSS.BoxSize.PADDING_RIGHT;
import static com.tencent.calvaza.reader.parser.css.CSS.BoxSize.PADDING_TOP;
import static com.tencent.calvaza.reader.parser.css.CSS.BoxSize.WIDTH;
import static com.tencent.calvaza.reader.parser.css.CSS.BoxSize.WIDTH_R;
import static com.tencent.calvaza.reader.parser.css.CSS.CSSBorderWidth.BORDER_BOTTOM_WIDTH;
import static com.tencent.calvaza.reader.parser.css.CSS.CSSBorderWidth.BORDER_TOP_WIDTH;
import static com.tencent.calvaza.reader.parser.css.CSS.CSSList.LIST_STYLE;
import static com.tencent.calvaza.reader.parser.css.CSS.parseMixedBoxSize;
import static com.tencent.calvaza.reader.parser.css.CSS.parseMixedListStyle;
import static com.tencent.calvaza.reader.parser.css.Parser.parseMixedBorder;

/**
 * Keys are Range.hashCode() values, which are Object identity hashes because Range does not
 * override hashCode. Values are the declaration maps of those ranges, the same map objects that
 * each Range holds in its styles field.
 */
public class CSSMap extends SparseArray<HashMap<String, String>> {

    /**
     * Font-size rate chosen by language in the constructors; it is fed to parseContext and to the
     * text-shadow parser in get.
     */
    private final float ptToSp;
    /**
     * True selects the txt default stylesheet and makes the border, radius and box-size getters
     * skip their edge checks.
     */
    private final boolean fakeStyle;
    /**
     * Built once from ptToSp and handed to every parse and parseFloat call in this class.
     */
    private final CSS.CSSParseContext parseContext;
    /**
     * Default rule maps keyed by selector text, shared by all instances and filled lazily by the
     * first constructor while they are empty; one map serves txt mode and the other epub.
     */
    private static final HashMap<String, HashMap<String, String>> defaults_txt = new HashMap();
    private static final HashMap<String, HashMap<String, String>> defaults_epub = new HashMap();
    /**
     * Maps each half-open span [pos, pos+len) whose declarations include page-break-inside to its
     * range; read by canNotBreak and getPageBreakInsideRange.
     */
    private final RangeMap<Integer, Range> pageBreakInsideRanges = TreeRangeMap.create();
    /**
     * Sentinel passed as the default to SparseArray.get, so that a cached null value can be told
     * apart from a property that has not been computed yet.
     */
    private static final Computed NOT_FOUND = new Computed(null, null);
    /**
     * For each border width or radius property, the names that can declare it, in order: itself,
     * its inherited Border shorthands, then border. Filled once by the static initializer and read
     * by inMiddle.
     */
    private static final HashMap<BorderType, List<String>> keys = new HashMap<>();
    /**
     * A styled span of the text. prev and next chain ranges in insertion order; parent points at
     * the nearest earlier range that contains this one, or at the first range, and is null only on
     * the first range.
     */
    public static class Range implements Comparable<Range> {
        public Range prev;
        public Range next;
        public Range parent;

        public int length() {
            return this.len;
        }

        public int pos() {
            return this.pos;
        }

        @Override
        public String toString() {
            return this.pos + "-" + this.len;
        }

        /**
         * 该区间自身声明的样式
         */
        private HashMap<String, String> styles;
        private final int pos;

        private final int len;

        public Range(int position, int length) {
            pos = position;
            len = length;
        }

        @Override
        public int compareTo(@NonNull Range o) {
            // Ranges that share a start compare as equal even when their lengths differ.
            return this.pos - o.pos;
        }

        static int getLength(Range range) {
            return range.len;
        }

        static int getPos(Range range) {
            return range.pos;
        }

        static HashMap<String, String> getStyles(Range range) {
            return range.styles;
        }

        static void setStyles(Range range, HashMap<String, String> styles) {
            range.styles = styles;
        }
    }
    /**
     * moveTo and setCurrentRange update this together with currentComputed; get and every getX
     * helper read it.
     */
    public Range currentRange = null;
    /**
     * Property cache of the current range, taken from computedValue; null when no range is
     * current.
     */
    private SparseArray<Computed> currentComputed = null;
    /**
     * Every range in insertion order. peekFirst is the root range created by the constructor, and
     * peekLast is the range that prepareKey has just added.
     */
    private final ArrayDeque<Range> ranges = new ArrayDeque<>();
    /**
     * Maps open-ended spans [pos, ∞) to ranges that declared the value "body". A later
     * registration overrides earlier ones from its start onward, so a lookup gives the latest body
     * range starting at or before a position.
     */
    private final RangeMap<Integer, Range> bodyRanges = TreeRangeMap.create();
    /**
     * One property cache per range, keyed by the range's hashCode and created in prepareKey.
     */
    private final HashMap<Integer ,SparseArray<Computed>> computedValue;
    /**
     * Post-processes every value get returns; the first constructor adds a font-size entry to it.
     */
    private CSSFilter filter = CSSFilter.fromReaderSetting();
    /**
     * Decides whether a top or bottom border edge falls inside the range that declares it rather
     * than at its edge. It walks from currentRange up through the parents; in each range, the
     * first declared name from keys decides. A comparison of 0 means the fragment meets the
     * declaring range's edge, so the result is false; a negative one means it lies inside, so
     * true; a positive one moves on to the parent. Example for a top border at pos 12: a declaring
     * range starting at 10 gives 10 - 12 = -2, so the border is suppressed.
     */
    private <T extends BorderType & CSSProperty> boolean inMiddle(T borderType, Comparable<Range> comparable) {
        Range range = currentRange;
        do {
            List<String> props = keys.get(borderType);
            // The break below leaves only this key loop, so a positive comparison skips the
            // range's remaining keys and goes on to its parent.
            for (String prop : props) {
                if (Range.getStyles(range).containsKey(prop)) {
                    if (comparable.compareTo(range) == 0) {
                        return false;
                    } else if (comparable.compareTo(range) < 0) {
                        return true;
                    } else {
                        break;
                    }
                }
            }
            range = range.parent;
        } while (range != null);
        return false;
    }

    /**
     * Cached result of get for one property and range: the unfiltered value and the range where
     * the walk stopped.
     */
    static class Computed {
        final Object value;
        final Range foundRange;
        Computed(Object obj, Range range) {
            this.value = obj;
            this.foundRange = range;
        }
    }

    static {
        // keys must be filled before any border getter reaches inMiddle.
        initKeys();
    }

    /**
     * Picks the txt or epub defaults by fakeStyle, loads them from assets on first use, and
     * installs the "*" rule as the root range over [0, Integer.MAX_VALUE). When a cursorDelegate
     * is given, font sizes are filtered through filter.fontsize with the chapter's font level.
     */
    public CSSMap(boolean fakeStyle, final int chapterUid, String languageCode, final CSSCursor.CSSCursorDelegate cursorDelegate, int size) {
        super(size);
        computedValue = new HashMap<>(size);
        ptToSp = CSSFilter.getDefaultFontSizeRate(BooksKt.isEnLanguage(languageCode));
        parseContext = new CSS.CSSParseContext(ptToSp);
        this.fakeStyle = fakeStyle;
        if (cursorDelegate != null) {
            // The font level is read from cursorDelegate on every call, and get filters on every
            // call, so a level change shows on the next get even for cached values.
            filter.put(CSS.Text.FONT_SIZE, new CSSFilter.FloatFilter() {
                private final boolean isEn = BooksKt.isEnLanguage(languageCode);
                @Override
                public float filter(float value) {
                    return filter.fontsize(value, cursorDelegate.getFontLevel(chapterUid), isEn);
                }
            });
        }

        HashMap<String, HashMap<String, String>> defaults;
        String defaultFile;
        if (fakeStyle) {
            defaults = defaults_txt;
        } else {
            defaults = defaults_epub;
        }
        if (fakeStyle) {
            defaultFile = "theme/default_txt.css";
        } else {
            defaultFile = "theme/default_epub.css";
        }
        // An empty map means not loaded: if reading the asset failed and left the map empty, the
        // next construction tries again.
        if (defaults.size() == 0) {
            initDefaultsCSS(defaults, defaultFile);
        }

        // The stylesheet must contain a "*" rule, because a null map fails the checkNotNull in
        // put.
        HashMap<String, String> defaultValues = defaults.get("*");
        put(0, Integer.MAX_VALUE, defaultValues);
    }

    /**
     * The form without a language: sizes use the default (non-English) rate.
     */
    public CSSMap(boolean fakeStyle, java.util.Map<String, String> initMap) {
        // A HashMap is passed through as it is and any other Map is copied; put copies the entries
        // into a new map of its own either way.
        this(fakeStyle, null, initMap instanceof HashMap ? (HashMap<String, String>) initMap : new HashMap<>(initMap));
    }

    /**
     * Installs no font-size filter, so sizes pass through the filter taken from the reader
     * settings unchanged; the given map becomes the root range over [0, Integer.MAX_VALUE).
     */
    public CSSMap(boolean fakeStyle, @Nullable String languageCode, HashMap<String, String> initMap) {
        this.fakeStyle = fakeStyle;
        ptToSp = CSSFilter.getDefaultFontSizeRate(BooksKt.isEnLanguage(languageCode));
        parseContext = new CSS.CSSParseContext(ptToSp);
        computedValue = new HashMap<>();
        put(0, Integer.MAX_VALUE, initMap);
    }

    /**
     * Each selector's text is split on commas, so a selector printed as "h1, h2" yields the keys
     * "h1" and "h2", and every declaration of the rule is merged into each key's map. Later rules
     * overwrite same-named properties. A failure is printed and keeps whatever was merged so far.
     */
    private void initDefaultsCSS(HashMap<String, HashMap<String, String>> defaults, String cssFileName) {
        try {
            InputStream in = WeTeX.getContext().getResources().getAssets().open(cssFileName);
            Splitter splitter = Splitter.on(",").trimResults();
            try {
                List<Rule> rules = CSSParser.parse(new BufferedReader(new InputStreamReader(in)));
                for (Rule rule : rules) {
                    for (Selector selector: rule.getSelectors()) {
                        String value = selector.toString();
                        for (String key : splitter.split(value)) {
                            HashMap<String, String> map = defaults.get(key);
                            if (map == null) {
                                map = new HashMap<>();
                                defaults.put(key, map);
                            }
                            for (PropertyValue propertyValue: rule.getPropertyValues()) {
                                map.put(propertyValue.getProperty(), propertyValue.getValue());
                            }
                        }
                    }
                }
            } finally {
                Closeables.closeQuietly(in);
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Only the top and bottom border widths and the radius properties get keys, and those are the
     * only properties that reach inMiddle.
     */
    private static void initKeys() {
        keys.clear();
        CSSBorderWidth[] borderWidths = { BORDER_TOP_WIDTH, BORDER_BOTTOM_WIDTH};
        for (CSSBorderWidth borderWidth : borderWidths) {
            keys.put(borderWidth, prepare(borderWidth));
        }
        for (CSSBorderRadius borderRadius: CSSBorderRadius.values()) {
            keys.put(borderRadius, prepare(borderRadius));
        }
    }

    /**
     * The order matters: inMiddle stops at the first of these names that a range declares.
     */
    private static <T extends BorderType & CSSProperty> List<String> prepare(T type) {
        ImmutableList.Builder<String> builder = new ImmutableList.Builder<>();
        builder.add(type.propertyName());
        for (Border inherit: type.inherit()) {
            builder.add(inherit.propertyName());
        }
        builder.add(BORDER.propertyName());
        return builder.build();
    }

    /**
     * Checks identity first, then equal start and length, so nested elements that cover the same
     * characters count as one span.
     */
    private boolean isSameRange(Range left, Range right) {
        if (left == right) {
            return true;
        }
        return Range.getPos(left) == Range.getPos(right) && Range.getLength(left) == Range.getLength(right);
    }

    /**
     * Used when the longhand is absent. It tries each Border shorthand from inherit() in order,
     * then the generic border shorthand except for radius properties, and returns null when none
     * is declared in this style map.
     */
    private String parseBorder(BorderType borderType, HashMap<String, String> style) {
        String borderValue;
        for (Border border: borderType.inherit()) {
            borderValue = style.get(border.propertyName());
            if (borderValue != null) {
                return parseMixedBorder(borderType, borderValue);
            }
        }
        if (borderType instanceof CSSBorderRadius) {
            return null;
        }
        borderValue  = style.get(BORDER.propertyName());
        if (borderValue != null) {
            return parseMixedBorder(borderType, borderValue);
        }
        return null;
    }

    /**
     * Only the padding and margin sides are derived, from their padding or margin shorthand; every
     * other box size gives null.
     */
    private String parseBoxSize(CSSProperty property, HashMap<String, String> style) {
        String boxSize = null;
        String boxSizeValue;
        if (property == PADDING_LEFT || property == PADDING_RIGHT || property == PADDING_TOP || property == PADDING_BOTTOM) {
            boxSizeValue = style.get(PADDING.propertyName());
            if (boxSizeValue != null) {
                boxSize = parseMixedBoxSize(((BoxSize)property), boxSizeValue);
            }
        } else if (property == MARGIN_LEFT || property == MARGIN_RIGHT || property == MARGIN_TOP || property == MARGIN_BOTTOM) {
            boxSizeValue = style.get(MARGIN.propertyName());
            if (boxSizeValue != null) {
                boxSize = parseMixedBoxSize(((BoxSize)property), boxSizeValue);
            }
        }
        return boxSize;
    }

    /**
     * Every list property except list-style itself is extracted from a declared list-style
     * shorthand.
     */
    private String parseList(CSSProperty property, HashMap<String, String> style) {
        String listStyle = null;
        if (property != CSSList.LIST_STYLE) {
            String listStyleValue = style.get(CSSList.LIST_STYLE.propertyName());
            if (listStyleValue != null) {
                listStyle = parseMixedListStyle(((CSSList)property), listStyleValue);
            }
        }
        return listStyle;
    }

    /**
     * The result type matters to callers: a Float is a fraction to multiply by a width, and an
     * Integer is an absolute size. A font-relative value becomes an Integer using the resolved
     * font size; a factor of 1.5 at font size 16 gives 24.
     */
    private Object parseSizedValue(CSSValue cssValue, String value) {
        if (CSS.isRelativeToParent(value)) {
            return cssValue.parseFloat(value, parseContext);
        } else if (CSS.isRelativeToFontSize(value)) {
            float fontSize = (Float)get(CSS.Text.FONT_SIZE);
            return (int)(fontSize * cssValue.parseFloat(value, parseContext));
        } else {
            return cssValue.parseInt(value, parseContext);
        }
    }

    /**
     * True only when both positions fall in page-break-inside spans with the same start and length
     * and that span's value parses to PageBreak.AVOID; a position outside every such span gives
     * false.
     */
    public boolean canNotBreak(int last, int current) {
        Range lastRange = pageBreakInsideRanges.get(last);
        Range currentRange = pageBreakInsideRanges.get(current);
        if (lastRange != null && currentRange != null && Range.getPos(lastRange) == Range.getPos(currentRange)
                && Range.getLength(lastRange) == Range.getLength(currentRange)) {
            HashMap<String, String> style = get(lastRange.hashCode());
            String value = style.get(Layout.PAGE_BREAK_INSIDE.propertyName());
            return value != null && PageBreak.AVOID == Layout.PAGE_BREAK_INSIDE.parse(value, parseContext);
        } else {
            return false;
        }
    }

    /**
     * Resolution order: first the current range's cache. On a miss, it walks from currentRange
     * toward the root, reading the longhand and then a shorthand, and moves to the parent only
     * when matchParentRange allows it. If nothing was found, the same lookup runs on the first
     * range, and the result goes through the filter. The cache holds the unfiltered value, so a
     * filter change applies on the next call.
     */
    public <T> T get(CSSProperty property) {
        Range range = currentRange;
        Object value = null;
        if (range != null) { // 如果找不到，就在 default_txt 或 default_epub 里面找，还找不到就会 filter
            SparseArray<Computed> currentComputed = this.currentComputed;
            Computed computed;
            // NOT_FOUND marks a miss. A cached null is a hit: it skips the walk but still reaches
            // the first-range fallback below.
            if (currentComputed != null && (computed = currentComputed.get(property.hashCode(), NOT_FOUND)) != NOT_FOUND) {
                value = computed.value;
            } else {
                // Collects relative factors met before an absolute value; only the font-size and
                // text-indent branches change it, so it stays 1 for every other property.
                float ratio = 1;
                // The loop advances only through continue and leaves only through break.
                // matchParentRange returns false when there is no parent, so range never becomes
                // null here, and it ends on the range that the cache records.
                for (; ; range = range.parent) {
                    HashMap<String, String> set = get(range.hashCode());
                    String propertyValueString = set.get(property.propertyName());
                    if (propertyValueString == null) {
                        // 先看看是不是 border/padding/margin 等属性，如果是就尝试获取简化写法的值
                        if (property instanceof BoxSize) {
                            propertyValueString = parseBoxSize(property, set);
                        } else if (property instanceof CSSList) {
                            propertyValueString = parseList(property, set);
                        } else if (property instanceof BorderType) {
                            propertyValueString = parseBorder(((BorderType) property), set);
                        } else if (property == Background.BACKGROUND_COLOR) {
                            HashMap<String, String> bgStyle = get(range.hashCode());
                            propertyValueString = bgStyle.get(BACKGROUND.propertyName());
                        }
                        // Not declared in any form here: inherit from the parent where
                        // matchParentRange allows it, otherwise stop with value still null.
                        if (propertyValueString == null) {
                            if (!matchParentRange(property, range)) {
                                break;
                            }
                            continue;
                        }
                    } else if ("inherit".equals(propertyValueString)) {
                        if (matchParentRange(property, range)) {
                            continue;
                        }
                        break;
                    }
                    // Font size keeps walking after a value is found. Relative-to-parent factors
                    // multiply ratio while no value exists and multiply value afterwards. Example:
                    // a range with factor 0.5 whose parent declares a size that parses to 20 gives
                    // 0.5 * 20 = 10.
                    if (Text.FONT_SIZE == property) {
                        if (CSS.isRelativeToParent(propertyValueString)) {
                            if (value == null) {
                                ratio *= Text.FONT_SIZE.parseFloat(propertyValueString, parseContext);
                            } else {
                                value = (Float)value * Text.FONT_SIZE.parseFloat(propertyValueString, parseContext);
                            }
                        } else if (CSS.isRelativeToFontSize(propertyValueString) && value == null) {
                            ratio *= Text.FONT_SIZE.parseFloat(propertyValueString, parseContext);
                            value = ratio * Text.FONT_SIZE.parseFloat("14px", parseContext);
                        } else if (value == null) {
                            value = ratio * Text.FONT_SIZE.parseFloat(propertyValueString, parseContext);
                        }
                        // 字号要继续向父级换算
                        if (matchParentRange(property, range)) {
                            continue;
                        }
                        break;
                    } else if (Text.LINE_HEIGHT == property) {
                        float lhFloat = Text.LINE_HEIGHT.parseFloat(propertyValueString, parseContext);
                        if (CSS.isRelativeToFontSize(propertyValueString)) {
                            value = ratio * Text.LINE_HEIGHT.parseFloat(propertyValueString, parseContext);
                        } else if (CSS.isNumber(propertyValueString)) {
                            Float lhNumber = Floats.tryParse(propertyValueString);
                            value = ratio * (lhNumber == null ? 0 : lhNumber);
                        } else if (CSS.isRelativeToParent(propertyValueString)) {
                            value = Text.LINE_HEIGHT.parseFloat(propertyValueString, parseContext);
                        } else if (propertyValueString.equals("normal")) {
                            value = 1.2F;
                        } else {
                            value = ratio * lhFloat / (Float)get(Text.FONT_SIZE);
                        }
                    } else if (Text.TEXT_INDENT == property) {
                        float fValue = Text.TEXT_INDENT.parseFloat(propertyValueString, parseContext);
                        if (CSS.isRelativeToFontSize(propertyValueString) || CSS.isNumber(propertyValueString)) {
                            value = fValue;
                        } else if (CSS.isRelativeToParent(propertyValueString)) {
                            ratio *= fValue;
                            if (matchParentRange(property, range)) {
                                continue;
                            }
                            break;
                        } else {
                            value = fValue / (Float)get(Text.FONT_SIZE);
                        }
                    } else if (CSS.TextShadow.TEXT_SHADOW == property) {
                        // The shadow parts are split on single spaces and sized against the
                        // resolved font size and ptToSp.
                        value = TextShadow.Companion.parseShadow(propertyValueString.split(" "), (Float)get(Text.FONT_SIZE), ptToSp);
                    } else if (property instanceof BoxSize && property != PADDING && property != MARGIN && property != WIDTH_R) {
                        value = parseSizedValue(((CSSValue)property), propertyValueString);
                    } else if (property instanceof CSSBorderWidth || property instanceof CSSBorderRadius) {
                        value = parseSizedValue(((CSSValue)property), propertyValueString);
                    } else if (property instanceof CSSValue && property != LIST_STYLE) {
                        // A value is set only when match accepts the string; a mismatch leaves
                        // null, and the walk still stops at this range.
                        CSSValue propertyReal = (CSSValue)property;
                        if (propertyReal.match(propertyValueString)) {
                            value = propertyReal.parse(propertyValueString, parseContext);
                        }
                    } else {
                        // Properties that are not a CSSValue, and list-style, keep the raw
                        // declared string.
                        value = propertyValueString;
                    }
                    /*
                     * 如果能找到相应属性，就不需要再找父级了
                     */
                    break;
                }
            }

            if (this.currentComputed != null) {
                synchronized (this) {
                    // Stores the unfiltered value with the range where the walk stopped, so later
                    // calls on this range skip the walk.
                    this.currentComputed.put(property.hashCode(), new Computed(value, range));
                }
            }
        }

        /*
         * 取到空值的时候，就从第一个 range 里面取值
         */
        if (value == null && currentRange != ranges.peekFirst()) {
            // currentRange is switched to the root for one recursive get and then restored, so the
            // caller's position is unchanged; this fallback result is not cached for the current
            // range.
            final Range tmpRange = currentRange;
            setCurrentRange(ranges.peekFirst());
            value = get(property);
            setCurrentRange(tmpRange);
        }
        return (T) filter.filter(property, value);
    }

    /**
     * Returns null when no range is current or no value is found. It also returns null when the
     * fragment [pos, pos+len) starts inside the current range and ends before the range's end, the
     * font is not small and the tag is a block. Example: for a range over 0..100, the fragment
     * 20..30 gets null, while 90..100 gets the value.
     */
    public <T> T getBackground(CSS.Background background, int pos, int len, boolean smallFont) {
        if (currentRange == null) {
            return null;
        }
        T value = get(background);
        if (value == null) {
            return null;
        }
        if (Range.getPos(currentRange) <= pos && Range.getPos(currentRange) + Range.getLength(currentRange) > pos + len
                && !smallFont
                && Tags.get().isBlock(get(Special.TAG))) {
            return null;
        }
        return value;
    }

    public int getBitmapBoxSize(CSS.BoxSize boxSize, int width) {
        // Only width and height are accepted; any other box size throws with its name.
        if (boxSize != CSS.BoxSize.HEIGHT && boxSize != CSS.BoxSize.WIDTH) {
            throw new IllegalArgumentException(boxSize.name());
        }
        if (currentRange == null) {
            return 0;
        }
        Object cssValue = get(boxSize);
        if (cssValue == null) {
            return 0;
        }
        if (cssValue instanceof Integer) {
            return (Integer)cssValue;
        }
        // A Float is a relative fraction that is resolved through the ancestors. Each ancestor
        // that declares the property multiplies the fraction when its value is relative, or ends
        // the walk when it is absolute. Example: 0.5 under a parent of 300 returns 150; 0.5 under
        // 0.8 with no absolute ancestor returns (int)(0.4 * width).
        float ratio = (Float)cssValue;
        String bitmapPropertyName = boxSize.propertyName();
        /*
         * 相对值沿着父级区间继续换算，直到遇到绝对值，或者父级区间与当前区间不再重合
         */
        String styleValue;
        Range innerRange = currentRange;
        for (Range parent = currentRange.parent; parent != null; parent = parent.parent) {
            styleValue = get(parent.hashCode()).get(bitmapPropertyName);
            if (styleValue == null) {
                // An ancestor without the property is skipped while it spans the same characters
                // as its own parent or as the last declaring range; the first one that differs
                // from both ends the walk.
                if (parent.parent == null || !isSameRange(parent, parent.parent)) {
                    if (!isSameRange(parent, innerRange)) {
                        break;
                    }
                }
            } else {
                cssValue = parseSizedValue(boxSize, styleValue);
                if (cssValue instanceof Integer) {
                    return (int)(((Integer) cssValue) * ratio);
                }
                ratio *= ((Float) cssValue);
                innerRange = parent;
            }
        }
        return (int)(ratio * width);
    }

    // 只在 bodyRanges 上查找，并且只取与 body 区间相同的前面区间里的样式
    public <T> T getBodyBackground(CSS.Background background, int pos, T defaultValue) {
        // bodyRanges gives the latest body range starting at or before pos; when there is none,
        // the default is only filtered. Otherwise the ranges added just before it over exactly the
        // same span are searched backward, excluding the body range itself, for the background
        // longhand and then the background shorthand. The first hit is parsed and replaces the
        // default.
        Range range = bodyRanges.get(pos);
        if (range == null) {
            return filter.filter(background, defaultValue);
        } else {
            int posInner = Range.getPos(range);
            int len = Range.getLength(range);
            @SuppressWarnings("unchecked")
            CSS.Background backgroundProperty = (CSS.Background)CSS.Background.BACKGROUND;
            do {
                range = range.prev;
                if (range == null) {
                    break;
                }
                // The backward search stops at the first earlier range whose start or length
                // differs from the body range's.
                if (Range.getPos(range) != posInner || Range.getLength(range) != len) {
                    break;
                }
                String bodyStyle = get(range.hashCode()).get(background.propertyName());
                if (bodyStyle == null) {
                    bodyStyle = get(range.hashCode()).get(backgroundProperty.propertyName());
                    if (bodyStyle == null) {
                        continue;
                    }
                }
                defaultValue = (T) background.parse(bodyStyle, parseContext);
                break;
            } while (true);
            defaultValue = filter.filter(background, defaultValue);
        }
        return defaultValue;
    }

    /**
     * Gives a pixel radius: an Integer as it is, or a Float as a fraction of width. Outside fake
     * style, a top radius is 0 when the fragment starts after the declaring range's start, and a
     * bottom radius is 0 when it ends before that range's end, so only the end fragments of a
     * split box keep their corners.
     */
    public int getBorderRadius(CSS.CSSBorderRadius borderProperty, int width, int pos, int len) {
        Object result = get(borderProperty);
        if (result == null) {
            return 0;
        }
        if (fakeStyle) {
            if (result instanceof Integer) {
                return (Integer) result;
            }
            return (int) (width * (Float)result);
        }
        if (borderProperty.isTop()) {
            if (inMiddle(borderProperty, new Comparable<Range>() {
                @Override
                public int compareTo(@NonNull Range o) {
                    return Range.getPos(o) - pos;
                }
            })) {
                return 0;
            }
        } else {
            if (inMiddle(borderProperty, new Comparable<Range>() {
                @Override
                public int compareTo(@NonNull Range o) {
                    return pos + len - (Range.getPos(o) + Range.getLength(o));
                }
            })) {
                return 0;
            }
        }
        if (result instanceof Integer) {
            return (Integer) result;
        }
        return (int) (width * (Float)result);
    }

    /**
     * Applies the same edge rule as getBorderRadius to the top and bottom widths; the rule is
     * skipped for inline-block and in fake style, and other sides go straight to the size
     * conversion.
     */
    public <T extends BorderType & CSSProperty> int getBorderWidth(T borderProperty, int width, int pos, int len, Display display) {
        Object result = get(borderProperty);
        if (result == null) {
            return 0;
        }
        if (fakeStyle) {
            if (result instanceof Integer) {
                return (Integer) result;
            }
            return (int) (width * (Float)result);
        }
        if (display != Display.INLINE_BLOCK) {
            if (borderProperty == BORDER_TOP_WIDTH) {
                if (inMiddle(borderProperty, new Comparable<Range>() {
                    @Override
                    public int compareTo(@NonNull Range o) {
                        return Range.getPos(o) - pos;
                    }
                })) {
                    return 0;
                }
            }
            if (borderProperty == BORDER_BOTTOM_WIDTH) {
                if (inMiddle(borderProperty, new Comparable<Range>() {
                    @Override
                    public int compareTo(@NonNull Range o) {
                        return pos + len - (Range.getPos(o) + Range.getLength(o));
                    }
                })) {
                    return 0;
                }
            }
        }
        if (result instanceof Integer) {
            return (Integer) result;
        }
        return (int) (width * (Float)result);
    }

    /**
     * Converts a box size to pixels, with an Integer used as it is and a Float multiplied by
     * width. Outside fake style, margin-top is dropped unless the fragment starts at the current
     * range's start, and margin-bottom unless it ends at the range's end; a small-font fragment
     * with a non-block tag keeps both. Example: for a range over 10..40, the fragment 15..25 loses
     * both margins.
     */
    public int getBoxSize(CSS.BoxSize boxSize, int width, int pos, int len, boolean smallFont) {
        if (currentRange == null) {
            return 0;
        }
        Object result = get(boxSize);
        if (result == null) {
            return 0;
        }
        if (fakeStyle) {
            if (result instanceof Integer) {
                return (Integer) result;
            }
            return (int)(width * (Float)result);
        }
        if (boxSize == MARGIN_TOP && Range.getPos(currentRange) != pos) {
            if (!smallFont || Tags.get().isBlock(get(Special.TAG))) {
                return 0;
            }
        }
        if (boxSize == MARGIN_BOTTOM && Range.getPos(currentRange) + Range.getLength(currentRange) != pos + len) {
            if (!smallFont || Tags.get().isBlock(get(Special.TAG))) {
                return 0;
            }
        }
        if (result instanceof Integer) {
            return (Integer) result;
        }
        return (int) (width * (Float)result);
    }

    /**
     * Any Number is widened to float; null or a non-number gives 0.
     */
    public <T extends CSSProperty> float getFloat(T propertyName) {
        Object obj = get(propertyName);
        if (obj != null && obj instanceof Number) {
            return ((Number) obj).floatValue();
        }
        return 0;
    }

    /**
     * Only an Integer counts; a Float, such as a fraction of the width, gives 0.
     */
    public <T extends CSSProperty> int getInt(T propertyName) {
        Object obj = get(propertyName);
        if (obj != null && obj instanceof Integer) {
            return (Integer)obj;
        }
        return 0;
    }

    /**
     * Layout values apply only at the current range's first position; any other position gives
     * null.
     */
    public <T> T getLayout(CSS.Layout layout, int pos) {
        Range range = currentRange;
        if (range != null && Range.getPos(range) == pos) {
            return get(layout);
        }
        return null;
    }

    /**
     * A null default returns the raw result; otherwise a null result is replaced by the default.
     */
    public <T> T getOrDefault(CSSProperty property, T defaultValue) {
        Optional<T> value = Optional.fromNullable(get(property));
        if (defaultValue == null) {
            return value.orNull();
        }
        return (T) value.or(defaultValue);
    }
    /**
     * Reads only the range's own declaration, with no inheritance, shorthand or filter.
     */
    public PageBreak getPageBreakInside(Range range) {
        if (range != null) {
            HashMap<String, String> style = get(range.hashCode());
            String value = style.get(Layout.PAGE_BREAK_INSIDE.propertyName());
            if (value != null) {
                return (PageBreak) Layout.PAGE_BREAK_INSIDE.parse(value, parseContext);
            }
        }
        return null;
    }

    /**
     * Null when pos lies in no span that declared page-break-inside.
     */
    public Range getPageBreakInsideRange(int pos) {
        return pageBreakInsideRanges.get(pos);
    }

    /**
     * WR_TRADITIONAL is consulted only when WR_TRANSLATE resolves to null.
     */
    public WrTranslate getWrTranslate() {
        Object translate = get(Layout.WR_TRANSLATE);
        if (translate == null) {
            translate = get(Layout.WR_TRADITIONAL);
        }

        return (WrTranslate) translate;
    }

    /**
     * The translate style of the char at pos: moves the current range to the innermost range
     * holding it, then reads getWrTranslate().
     */
    public WrTranslate getTranslate(int pos) {
        moveTo(pos, 1);
        return getWrTranslate();
    }

    /**
     * The most recently added range, which prepareKey uses as the new range's prev.
     */
    public Range lastKey() {
        return ranges.peekLast();
    }

    /**
     * Tells get whether a lookup may continue from range to its parent; the root has none.
     * Properties that are not Layout, BoxSize or BorderType may continue, except backgrounds at a
     * body range. Otherwise: top border properties, margin-top and page-break-before need a shared
     * start; bottom ones, margin-bottom and page-break-after, need a shared end. Display, float,
     * width, height, orientation and the wr properties need the range inside its parent; padding
     * sides and other border properties may continue; the rest need an identical span.
     */
    public boolean matchParentRange(CSSProperty property, Range range) {
        if (range.parent == null) {
            return false;
        } else {
            // body 特殊，所以不再向上移动
            if (property instanceof Background) {
                // A range with the same start and length as the body range at its start stops
                // background inheritance there.
                Range find = bodyRanges.get(Range.getPos(range));
                if (find != null && Range.getLength(find) == Range.getLength(range)) {
                    return false;
                }
            }

            // Example: margin-top on [10, 15) under a parent [10, 30) shares the start and is
            // inherited, while on [12, 15) the lookup stops.
            return ((!(property instanceof Border || property instanceof BorderType)) ? (
                    (!(property == PADDING_LEFT || property == PADDING_RIGHT || property == PADDING_TOP || property == PADDING_BOTTOM)) ? (
                            (property == Layout.PAGE_BREAK_BEFORE || property == MARGIN_TOP) ? (
                                    Range.getPos(range) == Range.getPos(range.parent)) : (
                                    (property == Layout.PAGE_BREAK_AFTER || property == MARGIN_BOTTOM) ?
                                            (Range.getPos(range) + Range.getLength(range) == Range.getPos(range.parent) + Range.getLength(range.parent)) : (
                                            (property == Layout.DISPLAY || property == Layout.FLOAT || property == WIDTH || property == HEIGHT || property == Layout.ORIENTATION || property == Layout.WR_TRANSLATE || property == Layout.WR_TRADITIONAL) ?
                                                    !(Range.getPos(range) < Range.getPos(range.parent) || Range.getPos(range) + Range.getLength(range) > Range.getPos(range.parent) + Range.getLength(range.parent)) :
                                                    (Range.getPos(range) == Range.getPos(range.parent) && Range.getLength(range) == Range.getLength(range.parent)))
                            )
                    ) : ( // padding... 这种是能继承的
                            true
                    )
            ) : (
                    (property == BORDER_TOP || property == CSSBorderColor.BORDER_TOP_COLOR || property == CSSBorderRadius.BORDER_TOP_LEFT_RADIUS || property == CSSBorderRadius.BORDER_TOP_RIGHT_RADIUS
                            || property == CSSBorderStyle.BORDER_TOP_STYLE || property == BORDER_TOP_WIDTH) ? (
                            Range.getPos(range) == Range.getPos(range.parent)
                    ) : (
                            (property == BORDER_BOTTOM || property == CSSBorderColor.BORDER_BOTTOM_COLOR || property == CSSBorderRadius.BORDER_BOTTOM_LEFT_RADIUS || property == CSSBorderRadius.BORDER_BOTTOM_RIGHT_RADIUS
                                    || property == CSSBorderStyle.BORDER_BOTTOM_STYLE || property == BORDER_BOTTOM_WIDTH) ?
                                    (Range.getPos(range) + Range.getLength(range) == Range.getPos(range.parent) + Range.getLength(range.parent)) : (
                                    true // 其余的全部继承
                            )
                    )
            )) || !(property instanceof Layout || property instanceof BoxSize || property instanceof BorderType);

        }
    }

    /**
     * Makes currentRange the innermost range it finds that contains [pos, pos+len), searching from
     * the current range toward the side pos lies on, and returns whether the selection changed. A
     * negative pos or a non-positive len clears the current range and returns true.
     */
    public boolean moveTo(int pos, int len) {
        if (pos < 0 || pos >= pos+len) {
            setCurrentRange(null);
            return true;
        } else {
            boolean hasChanged = false;
            Range range;

            // With no current range, it scans from the root in insertion order and keeps the last
            // range that contains the span, stopping at the first range that starts after pos.
            // Nested ranges added later therefore win: with the root [0, MAX) followed by [0, 50),
            // moveTo(10, 5) ends on [0, 50).
            if (currentRange == null) { // init
                range = ranges.peekFirst();
                do {
                    if (range == null) {
                        break;
                    }
                    if (((pos >= Range.getPos(range)) && pos+len <= Range.getPos(range)+Range.getLength(range))) {
                        setCurrentRange(range);
                        hasChanged = true;
                    } else if (pos < Range.getPos(range)) {
                        break;
                    }
                    range = range.next;
                } while (range != null);
                return hasChanged;
            } else if (pos < Range.getPos(currentRange)) {
                range = currentRange.prev;
                do {
                    if (range == null) {
                        break;
                    }
                    if (((pos >= Range.getPos(range)) && pos+len <= Range.getPos(range)+Range.getLength(range))) {
                        setCurrentRange(range);
                        hasChanged = true;
                        break;
                    }
                    range = range.prev;
                } while (range != null);
            } else if (pos == Range.getPos(currentRange)) {
                // Same start: a longer span is looked for among earlier ranges, and a shorter one
                // among later ranges, keeping the last match; an equal length keeps the current
                // range.
                if (len > Range.getLength(currentRange)) {
                    range = currentRange.prev;
                    do {
                        if (range == null) {
                            break;
                        }
                        if (((pos >= Range.getPos(range)) && pos+len <= Range.getPos(range)+Range.getLength(range))) {
                            setCurrentRange(range);
                            hasChanged = true;
                            break;
                        }
                        range = range.prev;
                    } while (range != null);
                } else if (len < Range.getLength(currentRange)) { //需附加查找
                    range = currentRange.next;
                    while (true) {
                        if (range == null) {
                            break;
                        }
                        if (((pos >= Range.getPos(range)) && pos+len <= Range.getPos(range)+Range.getLength(range))) {
                            setCurrentRange(range);
                            hasChanged = true;
                        } else if (Range.getPos(range) > pos) {
                            break;
                        }
                        range = range.next;
                    }
                }
            } else {
                // After the current range's start, this scans forward the same way as the initial
                // search.
                range = currentRange.next;
                while (true) {
                    if (range == null) {
                        break;
                    }
                    if ((pos >= Range.getPos(range)) && pos+len <= Range.getPos(range)+Range.getLength(range)) {
                        setCurrentRange(range);
                        hasChanged = true;
                    } else if (Range.getPos(range) > pos) {
                        break;
                    }
                    range = range.next;
                }
            }
            // If pos still lies outside the chosen range, climb to the first parent that contains
            // the whole span; when none does, the current range stays as it is.
            if (pos >= Range.getPos(currentRange) && pos < Range.getPos(currentRange)+Range.getLength(currentRange)) {
                return hasChanged;
            } else {
                range = currentRange;
                do {
                    range = range.parent;
                    if (range == null) {
                        return hasChanged;
                    }
                    if ((pos >= Range.getPos(range)) && pos+len <= Range.getPos(range)+Range.getLength(range)) {
                        setCurrentRange(range);
                        return true;
                    }
                } while (true);
            }
        }
    }

    /**
     * Creates and registers the range for a new declaration block. It links the range after the
     * last one and sets its parent to the nearest range on the last range's parent chain that
     * contains it, or to the root. It stores an empty style map under its hashCode and creates its
     * property cache. Only the last range and its ancestors are searched, so any other container
     * is not found.
     */
    private HashMap<String, String> prepareKey(int pos, int len) {
        Range range = new Range(pos, len);
        if (size() > 0) {
            Range last = lastKey();
            if (last != null) {
                range.prev = last;
                last.next = range;
                boolean hasParent = false;

                // Example: after [0, 100) and then [0, 40), a new [50, 60) is not inside [0, 40)
                // but is inside that range's parent [0, 100), which becomes its parent.
                do {
                    if (Range.getPos(last) <= Range.getPos(range) && Range.getPos(range) + Range.getLength(range) <= Range.getPos(last) + Range.getLength(last)) {
                        hasParent = true;
                        break;
                    }
                    last = last.parent;
                } while (last != null);

                if (hasParent) {
                    range.parent = last;
                }
            }
        }
        HashMap<String, String> current = new HashMap<>();
        put(range.hashCode(), current);
        Range.setStyles(range, current);
        /*
         * 如果没有父元素, 把第一个区间设为父元素
         */
        if (range.parent == null) {
            // For the very first range the deque is still empty, so its parent stays null and it
            // becomes the root.
            range.parent = ranges.peekFirst();
        }
        // The range is added only after the parent fallback above, so peekLast in the put
        // overloads returns this range.
        ranges.add(range);
        computedValue.put(range.hashCode(), new SparseArray<Computed>());
        return current;
    }

    /**
     * Keeps currentComputed pointing at the cache of the selected range; null clears both.
     */
    private void setCurrentRange(Range range) {
        currentRange = range;
        if (range == null) {
            currentComputed = null;
        } else {
            currentComputed = computedValue.get(range.hashCode());
        }
    }

    /**
     * The font-size filter from the first constructor was registered on the previous filter
     * object, not on this one.
     */
    public void setFilter(final CSSFilter filter) {
        this.filter = filter;
    }

    /**
     * Adds a range with a single declaration; the value "body" also registers it in bodyRanges
     * from pos onward.
     */
    public void put(int pos, int len, String key, String value) {
        prepareKey(pos, len).put(key, value);
        if ("body".equals(value)) {
            bodyRanges.put(com.google.common.collect.Range.atLeast(pos), ranges.peekLast());
        }
    }

    /**
     * A declaration named page-break-inside maps [pos, pos+len) to the new range, and any
     * declaration whose value is "body" registers the range in bodyRanges from pos onward. A later
     * duplicate of a property overwrites an earlier one.
     */
    public void put(int pos, int len, Deque<PropertyValue> properties) {
        HashMap<String, String> current = prepareKey(pos, len);
        for (PropertyValue property : properties) {
            if (property.getProperty().equals("page-break-inside")) {
                pageBreakInsideRanges.put(com.google.common.collect.Range.closedOpen(pos, pos+len), ranges.peekLast());
            }
            current.put(property.getProperty(), property.getValue());
            if ("body".equals(property.getValue())) {
                bodyRanges.put(com.google.common.collect.Range.atLeast(pos), ranges.peekLast());
            }
        }
    }

    /**
     * Null properties fail checkNotNull before any range is created; the entries are copied into
     * the range's own new map.
     */
    public void put(int pos, int len, HashMap<String, String> properties) {
        Preconditions.checkNotNull(properties);
        HashMap<String, String> current = prepareKey(pos, len);
        if (current.containsValue("body")) {
            bodyRanges.put(com.google.common.collect.Range.atLeast(pos), ranges.peekLast());
        }
        current.putAll(properties);
    }
}
