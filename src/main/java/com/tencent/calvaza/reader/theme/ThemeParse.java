/*
 * Loads reader color themes from XML resources and keeps them in a static cache keyed by the XML
 * resource id. getThemeOrParse first looks in that cache through getThemeOrNull. On a miss it
 * walks the XML with a pull parser, starts a Theme at each ReaderTheme tag, and adds one
 * ThemeItem, built by getThemeItem, for each ReaderThemeView tag after it. When the document ends,
 * getColors attaches a 35-entry palette chosen by the same resource id, and the result goes into
 * the cache. The cache is shared by all callers, and nothing in this class removes entries, so a
 * parsed Theme object is reused on every later request for that id.
 */
package com.tencent.calvaza.reader.theme;

import android.content.Context;
import android.content.res.TypedArray;
import android.content.res.XmlResourceParser;
import android.util.AttributeSet;
import android.util.SparseArray;
import android.util.SparseIntArray;
import android.util.Xml;

import androidx.annotation.Nullable;
import androidx.core.content.ContextCompat;

import com.tencent.calvaza.eink.R;

public class ThemeParse {
    /**
     * Tag name that starts a new Theme; it is compared case-sensitively with parser.getName().
     */
    private static final String READER_THEME_HEAD = "ReaderTheme";
    /**
     * Tag name whose element becomes one ThemeItem of the current Theme; it is ignored when no
     * ReaderTheme tag came before it.
     */
    private static final String READER_THEME_VIEW = "ReaderThemeView";
    private static final String TAG = "ThemeParse";
    /**
     * Cache from XML resource id to parsed Theme. The capacity 4 is only an initial size, and the
     * SparseArray grows if more ids are parsed. A stored null value looks the same to get as a
     * missing key, so an id whose parse produced null is parsed again on each request.
     */
    private static final SparseArray<Theme> themes = new SparseArray<>(4);

    /**
     * Builds the palette for a theme resource: keys 0 to 34 in ascending order, each resolved to a
     * color int through ContextCompat.getColor against the context's current resources. The
     * palette is picked by comparing the resource id with four known branches. Any other id
     * returns an empty map, so a later get on it gives 0 or the caller's default rather than a
     * color.
     */
    private static SparseIntArray getColors(int xmlResId, Context context) {
        SparseIntArray colors = new SparseIntArray();
        // Two theme files share the white palette, so both get identical colors even though their
        // XML differs.
        if (xmlResId == R.xml.default_white
                || xmlResId == R.xml.story_reader_white) {
            // Keys are appended in strictly increasing order, which lets SparseIntArray.append add
            // each one at the end without a search. The four branches use the same key range 0 to
            // 34 and map resource suffix n to key n, so a lookup by key works in any palette. A
            // key added to only one branch stays missing in the other three.
            colors.append(0, ContextCompat.getColor(context, com.tencent.calvaza.qr.R.color.config_color_reader_white_00));
            colors.append(1, ContextCompat.getColor(context, com.tencent.calvaza.qr.R.color.config_color_reader_white_01));
            colors.append(2, ContextCompat.getColor(context, com.tencent.calvaza.qr.R.color.config_color_reader_white_02));
            colors.append(3, ContextCompat.getColor(context, com.tencent.calvaza.qr.R.color.config_color_reader_white_03));
            colors.append(4, ContextCompat.getColor(context, com.tencent.calvaza.qr.R.color.config_color_reader_white_04));
            colors.append(5, ContextCompat.getColor(context, com.tencent.calvaza.qr.R.color.config_color_reader_white_05));
            colors.append(6, ContextCompat.getColor(context, com.tencent.calvaza.qr.R.color.config_color_reader_white_06));
            colors.append(7, ContextCompat.getColor(context, com.tencent.calvaza.qr.R.color.config_color_reader_white_07));
            colors.append(8, ContextCompat.getColor(context, com.tencent.calvaza.qr.R.color.config_color_reader_white_08));
            colors.append(9, ContextCompat.getColor(context, com.tencent.calvaza.qr.R.color.config_color_reader_white_09));
            colors.append(10, ContextCompat.getColor(context, com.tencent.calvaza.qr.R.color.config_color_reader_white_10));
            colors.append(11, ContextCompat.getColor(context, com.tencent.calvaza.qr.R.color.config_color_reader_white_11));
            colors.append(12, ContextCompat.getColor(context, com.tencent.calvaza.qr.R.color.config_color_reader_white_12));
            colors.append(13, ContextCompat.getColor(context, com.tencent.calvaza.qr.R.color.config_color_reader_white_13));
            colors.append(14, ContextCompat.getColor(context, com.tencent.calvaza.qr.R.color.config_color_reader_white_14));
            colors.append(15, ContextCompat.getColor(context, com.tencent.calvaza.qr.R.color.config_color_reader_white_15));
            colors.append(16, ContextCompat.getColor(context, com.tencent.calvaza.qr.R.color.config_color_reader_white_16));
            colors.append(17, ContextCompat.getColor(context, com.tencent.calvaza.qr.R.color.config_color_reader_white_17));
            colors.append(18, ContextCompat.getColor(context, com.tencent.calvaza.qr.R.color.config_color_reader_white_18));
            colors.append(19, ContextCompat.getColor(context, com.tencent.calvaza.qr.R.color.config_color_reader_white_19));
            colors.append(20, ContextCompat.getColor(context, com.tencent.calvaza.qr.R.color.config_color_reader_white_20));
            colors.append(21, ContextCompat.getColor(context, com.tencent.calvaza.qr.R.color.config_color_reader_white_21));
            colors.append(22, ContextCompat.getColor(context, com.tencent.calvaza.qr.R.color.config_color_reader_white_22));
            colors.append(23, ContextCompat.getColor(context, com.tencent.calvaza.qr.R.color.config_color_reader_white_23));
            colors.append(24, ContextCompat.getColor(context, com.tencent.calvaza.qr.R.color.config_color_reader_white_24));
            colors.append(25, ContextCompat.getColor(context, com.tencent.calvaza.qr.R.color.config_color_reader_white_25));
            colors.append(26, ContextCompat.getColor(context, com.tencent.calvaza.qr.R.color.config_color_reader_white_26));
            colors.append(27, ContextCompat.getColor(context, com.tencent.calvaza.qr.R.color.config_color_reader_white_27));
            colors.append(28, ContextCompat.getColor(context, com.tencent.calvaza.qr.R.color.config_color_reader_white_28));
            colors.append(29, ContextCompat.getColor(context, com.tencent.calvaza.qr.R.color.config_color_reader_white_29));
            colors.append(30, ContextCompat.getColor(context, com.tencent.calvaza.qr.R.color.config_color_reader_white_30));
            colors.append(31, ContextCompat.getColor(context, com.tencent.calvaza.qr.R.color.config_color_reader_white_31));
            colors.append(32, ContextCompat.getColor(context, com.tencent.calvaza.qr.R.color.config_color_reader_white_32));
            colors.append(33, ContextCompat.getColor(context, com.tencent.calvaza.qr.R.color.config_color_reader_white_33));
            colors.append(34, ContextCompat.getColor(context, com.tencent.calvaza.qr.R.color.config_color_reader_white_34));
        } else if (xmlResId == R.xml.reader_green) {
            // Green palette, filled with the same 35 keys as the white branch.
            colors.append(0, ContextCompat.getColor(context, com.tencent.calvaza.qr.R.color.config_color_reader_green_00));
            colors.append(1, ContextCompat.getColor(context, com.tencent.calvaza.qr.R.color.config_color_reader_green_01));
            colors.append(2, ContextCompat.getColor(context, com.tencent.calvaza.qr.R.color.config_color_reader_green_02));
            colors.append(3, ContextCompat.getColor(context, com.tencent.calvaza.qr.R.color.config_color_reader_green_03));
            colors.append(4, ContextCompat.getColor(context, com.tencent.calvaza.qr.R.color.config_color_reader_green_04));
            colors.append(5, ContextCompat.getColor(context, com.tencent.calvaza.qr.R.color.config_color_reader_green_05));
            colors.append(6, ContextCompat.getColor(context, com.tencent.calvaza.qr.R.color.config_color_reader_green_06));
            colors.append(7, ContextCompat.getColor(context, com.tencent.calvaza.qr.R.color.config_color_reader_green_07));
            colors.append(8, ContextCompat.getColor(context, com.tencent.calvaza.qr.R.color.config_color_reader_green_08));
            colors.append(9, ContextCompat.getColor(context, com.tencent.calvaza.qr.R.color.config_color_reader_green_09));
            colors.append(10, ContextCompat.getColor(context, com.tencent.calvaza.qr.R.color.config_color_reader_green_10));
            colors.append(11, ContextCompat.getColor(context, com.tencent.calvaza.qr.R.color.config_color_reader_green_11));
            colors.append(12, ContextCompat.getColor(context, com.tencent.calvaza.qr.R.color.config_color_reader_green_12));
            colors.append(13, ContextCompat.getColor(context, com.tencent.calvaza.qr.R.color.config_color_reader_green_13));
            colors.append(14, ContextCompat.getColor(context, com.tencent.calvaza.qr.R.color.config_color_reader_green_14));
            colors.append(15, ContextCompat.getColor(context, com.tencent.calvaza.qr.R.color.config_color_reader_green_15));
            colors.append(16, ContextCompat.getColor(context, com.tencent.calvaza.qr.R.color.config_color_reader_green_16));
            colors.append(17, ContextCompat.getColor(context, com.tencent.calvaza.qr.R.color.config_color_reader_green_17));
            colors.append(18, ContextCompat.getColor(context, com.tencent.calvaza.qr.R.color.config_color_reader_green_18));
            colors.append(19, ContextCompat.getColor(context, com.tencent.calvaza.qr.R.color.config_color_reader_green_19));
            colors.append(20, ContextCompat.getColor(context, com.tencent.calvaza.qr.R.color.config_color_reader_green_20));
            colors.append(21, ContextCompat.getColor(context, com.tencent.calvaza.qr.R.color.config_color_reader_green_21));
            colors.append(22, ContextCompat.getColor(context, com.tencent.calvaza.qr.R.color.config_color_reader_green_22));
            colors.append(23, ContextCompat.getColor(context, com.tencent.calvaza.qr.R.color.config_color_reader_green_23));
            colors.append(24, ContextCompat.getColor(context, com.tencent.calvaza.qr.R.color.config_color_reader_green_24));
            colors.append(25, ContextCompat.getColor(context, com.tencent.calvaza.qr.R.color.config_color_reader_green_25));
            colors.append(26, ContextCompat.getColor(context, com.tencent.calvaza.qr.R.color.config_color_reader_green_26));
            colors.append(27, ContextCompat.getColor(context, com.tencent.calvaza.qr.R.color.config_color_reader_green_27));
            colors.append(28, ContextCompat.getColor(context, com.tencent.calvaza.qr.R.color.config_color_reader_green_28));
            colors.append(29, ContextCompat.getColor(context, com.tencent.calvaza.qr.R.color.config_color_reader_green_29));
            colors.append(30, ContextCompat.getColor(context, com.tencent.calvaza.qr.R.color.config_color_reader_green_30));
            colors.append(31, ContextCompat.getColor(context, com.tencent.calvaza.qr.R.color.config_color_reader_green_31));
            colors.append(32, ContextCompat.getColor(context, com.tencent.calvaza.qr.R.color.config_color_reader_green_32));
            colors.append(33, ContextCompat.getColor(context, com.tencent.calvaza.qr.R.color.config_color_reader_green_33));
            colors.append(34, ContextCompat.getColor(context, com.tencent.calvaza.qr.R.color.config_color_reader_green_34));
        } else if (xmlResId == R.xml.reader_yellow) {
            // Yellow palette, same key layout of 0 to 34.
            colors.append(0, ContextCompat.getColor(context, com.tencent.calvaza.qr.R.color.config_color_reader_yellow_00));
            colors.append(1, ContextCompat.getColor(context, com.tencent.calvaza.qr.R.color.config_color_reader_yellow_01));
            colors.append(2, ContextCompat.getColor(context, com.tencent.calvaza.qr.R.color.config_color_reader_yellow_02));
            colors.append(3, ContextCompat.getColor(context, com.tencent.calvaza.qr.R.color.config_color_reader_yellow_03));
            colors.append(4, ContextCompat.getColor(context, com.tencent.calvaza.qr.R.color.config_color_reader_yellow_04));
            colors.append(5, ContextCompat.getColor(context, com.tencent.calvaza.qr.R.color.config_color_reader_yellow_05));
            colors.append(6, ContextCompat.getColor(context, com.tencent.calvaza.qr.R.color.config_color_reader_yellow_06));
            colors.append(7, ContextCompat.getColor(context, com.tencent.calvaza.qr.R.color.config_color_reader_yellow_07));
            colors.append(8, ContextCompat.getColor(context, com.tencent.calvaza.qr.R.color.config_color_reader_yellow_08));
            colors.append(9, ContextCompat.getColor(context, com.tencent.calvaza.qr.R.color.config_color_reader_yellow_09));
            colors.append(10, ContextCompat.getColor(context, com.tencent.calvaza.qr.R.color.config_color_reader_yellow_10));
            colors.append(11, ContextCompat.getColor(context, com.tencent.calvaza.qr.R.color.config_color_reader_yellow_11));
            colors.append(12, ContextCompat.getColor(context, com.tencent.calvaza.qr.R.color.config_color_reader_yellow_12));
            colors.append(13, ContextCompat.getColor(context, com.tencent.calvaza.qr.R.color.config_color_reader_yellow_13));
            colors.append(14, ContextCompat.getColor(context, com.tencent.calvaza.qr.R.color.config_color_reader_yellow_14));
            colors.append(15, ContextCompat.getColor(context, com.tencent.calvaza.qr.R.color.config_color_reader_yellow_15));
            colors.append(16, ContextCompat.getColor(context, com.tencent.calvaza.qr.R.color.config_color_reader_yellow_16));
            colors.append(17, ContextCompat.getColor(context, com.tencent.calvaza.qr.R.color.config_color_reader_yellow_17));
            colors.append(18, ContextCompat.getColor(context, com.tencent.calvaza.qr.R.color.config_color_reader_yellow_18));
            colors.append(19, ContextCompat.getColor(context, com.tencent.calvaza.qr.R.color.config_color_reader_yellow_19));
            colors.append(20, ContextCompat.getColor(context, com.tencent.calvaza.qr.R.color.config_color_reader_yellow_20));
            colors.append(21, ContextCompat.getColor(context, com.tencent.calvaza.qr.R.color.config_color_reader_yellow_21));
            colors.append(22, ContextCompat.getColor(context, com.tencent.calvaza.qr.R.color.config_color_reader_yellow_22));
            colors.append(23, ContextCompat.getColor(context, com.tencent.calvaza.qr.R.color.config_color_reader_yellow_23));
            colors.append(24, ContextCompat.getColor(context, com.tencent.calvaza.qr.R.color.config_color_reader_yellow_24));
            colors.append(25, ContextCompat.getColor(context, com.tencent.calvaza.qr.R.color.config_color_reader_yellow_25));
            colors.append(26, ContextCompat.getColor(context, com.tencent.calvaza.qr.R.color.config_color_reader_yellow_26));
            colors.append(27, ContextCompat.getColor(context, com.tencent.calvaza.qr.R.color.config_color_reader_yellow_27));
            colors.append(28, ContextCompat.getColor(context, com.tencent.calvaza.qr.R.color.config_color_reader_yellow_28));
            colors.append(29, ContextCompat.getColor(context, com.tencent.calvaza.qr.R.color.config_color_reader_yellow_29));
            colors.append(30, ContextCompat.getColor(context, com.tencent.calvaza.qr.R.color.config_color_reader_yellow_30));
            colors.append(31, ContextCompat.getColor(context, com.tencent.calvaza.qr.R.color.config_color_reader_yellow_31));
            colors.append(32, ContextCompat.getColor(context, com.tencent.calvaza.qr.R.color.config_color_reader_yellow_32));
            colors.append(33, ContextCompat.getColor(context, com.tencent.calvaza.qr.R.color.config_color_reader_yellow_33));
            colors.append(34, ContextCompat.getColor(context, com.tencent.calvaza.qr.R.color.config_color_reader_yellow_34));
        } else if (xmlResId == R.xml.reader_black) {
            // Black palette, same key layout of 0 to 34.
            colors.append(0, ContextCompat.getColor(context, com.tencent.calvaza.qr.R.color.config_color_reader_black_00));
            colors.append(1, ContextCompat.getColor(context, com.tencent.calvaza.qr.R.color.config_color_reader_black_01));
            colors.append(2, ContextCompat.getColor(context, com.tencent.calvaza.qr.R.color.config_color_reader_black_02));
            colors.append(3, ContextCompat.getColor(context, com.tencent.calvaza.qr.R.color.config_color_reader_black_03));
            colors.append(4, ContextCompat.getColor(context, com.tencent.calvaza.qr.R.color.config_color_reader_black_04));
            colors.append(5, ContextCompat.getColor(context, com.tencent.calvaza.qr.R.color.config_color_reader_black_05));
            colors.append(6, ContextCompat.getColor(context, com.tencent.calvaza.qr.R.color.config_color_reader_black_06));
            colors.append(7, ContextCompat.getColor(context, com.tencent.calvaza.qr.R.color.config_color_reader_black_07));
            colors.append(8, ContextCompat.getColor(context, com.tencent.calvaza.qr.R.color.config_color_reader_black_08));
            colors.append(9, ContextCompat.getColor(context, com.tencent.calvaza.qr.R.color.config_color_reader_black_09));
            colors.append(10, ContextCompat.getColor(context, com.tencent.calvaza.qr.R.color.config_color_reader_black_10));
            colors.append(11, ContextCompat.getColor(context, com.tencent.calvaza.qr.R.color.config_color_reader_black_11));
            colors.append(12, ContextCompat.getColor(context, com.tencent.calvaza.qr.R.color.config_color_reader_black_12));
            colors.append(13, ContextCompat.getColor(context, com.tencent.calvaza.qr.R.color.config_color_reader_black_13));
            colors.append(14, ContextCompat.getColor(context, com.tencent.calvaza.qr.R.color.config_color_reader_black_14));
            colors.append(15, ContextCompat.getColor(context, com.tencent.calvaza.qr.R.color.config_color_reader_black_15));
            colors.append(16, ContextCompat.getColor(context, com.tencent.calvaza.qr.R.color.config_color_reader_black_16));
            colors.append(17, ContextCompat.getColor(context, com.tencent.calvaza.qr.R.color.config_color_reader_black_17));
            colors.append(18, ContextCompat.getColor(context, com.tencent.calvaza.qr.R.color.config_color_reader_black_18));
            colors.append(19, ContextCompat.getColor(context, com.tencent.calvaza.qr.R.color.config_color_reader_black_19));
            colors.append(20, ContextCompat.getColor(context, com.tencent.calvaza.qr.R.color.config_color_reader_black_20));
            colors.append(21, ContextCompat.getColor(context, com.tencent.calvaza.qr.R.color.config_color_reader_black_21));
            colors.append(22, ContextCompat.getColor(context, com.tencent.calvaza.qr.R.color.config_color_reader_black_22));
            colors.append(23, ContextCompat.getColor(context, com.tencent.calvaza.qr.R.color.config_color_reader_black_23));
            colors.append(24, ContextCompat.getColor(context, com.tencent.calvaza.qr.R.color.config_color_reader_black_24));
            colors.append(25, ContextCompat.getColor(context, com.tencent.calvaza.qr.R.color.config_color_reader_black_25));
            colors.append(26, ContextCompat.getColor(context, com.tencent.calvaza.qr.R.color.config_color_reader_black_26));
            colors.append(27, ContextCompat.getColor(context, com.tencent.calvaza.qr.R.color.config_color_reader_black_27));
            colors.append(28, ContextCompat.getColor(context, com.tencent.calvaza.qr.R.color.config_color_reader_black_28));
            colors.append(29, ContextCompat.getColor(context, com.tencent.calvaza.qr.R.color.config_color_reader_black_29));
            colors.append(30, ContextCompat.getColor(context, com.tencent.calvaza.qr.R.color.config_color_reader_black_30));
            colors.append(31, ContextCompat.getColor(context, com.tencent.calvaza.qr.R.color.config_color_reader_black_31));
            colors.append(32, ContextCompat.getColor(context, com.tencent.calvaza.qr.R.color.config_color_reader_black_32));
            colors.append(33, ContextCompat.getColor(context, com.tencent.calvaza.qr.R.color.config_color_reader_black_33));
            colors.append(34, ContextCompat.getColor(context, com.tencent.calvaza.qr.R.color.config_color_reader_black_34));
        }
        // The map is empty for an unmatched id but never null.
        return colors;
    }

    /**
     * Converts the styled attributes of one ReaderThemeView element into a ThemeItem.
     * getIndexCount counts only the attributes actually set on the element, and getIndex maps each
     * one to its position in the R.styleable.ReaderTheme array. Only position 0 is read, as a
     * resource id with 0 as the default, and every other attribute is ignored. The method never
     * returns null; an element without that attribute yields an item on which setId was never
     * called.
     */
    private static ThemeItem getThemeItem(TypedArray attrs, Context context) {
        if (attrs == null) {
            // This unchecked exception is caught by getThemeOrParse's catch block, together with
            // parse errors.
            throw new IllegalArgumentException();
        }
        int indexCount = attrs.getIndexCount();
        ThemeItem themeItem = new ThemeItem();
        // Loops over the set attributes only, so the cost depends on what the element declares,
        // not on the size of the styleable.
        for (int index = 0; index < indexCount; index++) {
            int attrIndex = attrs.getIndex(index);
            // For example, if an element sets the styleable's first attribute to a resource
            // reference, getIndex returns 0 for it and that id is stored. An element that sets
            // only later attributes produces an item with no id.
            if (attrIndex == 0) {
                themeItem.setId(attrs.getResourceId(attrIndex, 0));
            }
        }
        return themeItem;
    }

    /**
     * Returns the cached theme without parsing. The result is null both when the id was never
     * requested and when an earlier parse produced no theme.
     */
    @Nullable
    public static Theme getThemeOrNull(int xmlResId) {
        return themes.get(xmlResId);
    }

    /**
     * Returns the cached Theme for xmlResId and parses the XML resource only on a cache miss. Any
     * exception during parsing is printed and swallowed. The method then returns null if no
     * ReaderTheme tag was reached, or otherwise the Theme as it stood when the exception occurred.
     */
    public static Theme getThemeOrParse(int xmlResId, Context context) {
        Theme theme = getThemeOrNull(xmlResId);
        if (theme == null) {
            try {
                // getXml throws Resources.NotFoundException for an unknown id; it is caught below,
                // and null is cached and returned.
                XmlResourceParser parser = context.getResources().getXml(xmlResId);
                // The attribute set follows the parser, so obtainStyledAttributes reads the
                // attributes of whichever tag the parser is on. That is why the TypedArray is
                // obtained inside the loop after each advance.
                AttributeSet attributeSet = Xml.asAttributeSet(parser);
                // Event 1 is XmlPullParser.END_DOCUMENT and 2 is START_TAG. End tags and text are
                // skipped, so nesting is ignored and each item is attached to the most recent
                // ReaderTheme head in document order.
                for (int event = parser.getEventType(); event != 1; event = parser.next()) {
                    if (event == 2) {
                        String name = parser.getName();
                        // Obtained for every start tag, including the head tag and unknown tags,
                        // and recycled at the end of the same iteration.
                        TypedArray attrs = context.obtainStyledAttributes(attributeSet, R.styleable.ReaderTheme);
                        if (READER_THEME_HEAD.equals(name)) {
                            // A second ReaderTheme tag in the same file replaces the earlier Theme
                            // and drops the items already collected in it.
                            theme = new Theme();
                        } else if (READER_THEME_VIEW.equals(name)) {
                            ThemeItem themeItem = getThemeItem(attrs, context);
                            // getThemeItem never returns null, so in practice this test drops only
                            // ReaderThemeView tags that appear before any ReaderTheme tag.
                            if (!(themeItem == null || theme == null)) {
                                theme.addItem(themeItem);
                            }
                        }
                        // Returns the TypedArray to the framework for reuse; it must not be read
                        // after this call.
                        attrs.recycle();
                    }
                }
                // Colors and resource id are attached only after the whole document is read. A
                // document without a ReaderTheme tag leaves theme null and never calls getColors.
                if (theme != null) {
                    // Colors are resolved once, here, with the context of the first call. Later
                    // calls return the cached Theme with these same values, whatever context they
                    // pass.
                    theme.setColors(getColors(xmlResId, context));
                    theme.setXmlResId(xmlResId);
                }
                parser.close();
            } catch (Exception e) {
                // The loop stops at the first exception. A theme created before that point is
                // kept, but without colors or a resource id, because those are set only after the
                // loop.
                e.printStackTrace();
            }
            // Runs after the try block, so the cache also receives a null or partly built theme. A
            // null entry is treated as a miss and parsed again on the next call, while a partly
            // built theme stays cached as it is.
            themes.put(xmlResId, theme);
        }
        // May be null, so callers of this method must check the result.
        return theme;
    }
}
