/*
 * Turns CSS value strings into Android color ints and pixel floats, and picks single components
 * out of border shorthands. parseColor tries hex, named colors and rgb()/rgba() in turn, falling
 * back to transparent. The three length parsers strip a unit suffix, parse the number with
 * Floats.tryParse and treat unparsable numbers as 0. parseFloat and parseLengthFloat keep results
 * in static caches keyed by the raw string, and parseFloat keeps one cache per font size because
 * its px and pt results depend on it.
 */
package com.tencent.calvaza.reader.parser.css;

import android.graphics.Color;

import com.google.common.base.Splitter;
import com.google.common.collect.Lists;
import com.google.common.primitives.Floats;
import com.tencent.calvaza.reader.util.collect.ObjectFloatMap;
import com.tencent.calvaza.util.DrawUtils;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import moai.core.utilities.Patterns;

class Parser {
    /**
     * Shared by the border parsers; Guava's limit(3) returns a new splitter, so this instance
     * itself stays unlimited.
     */
    static final Splitter SPACE_SPLITTER = Splitter.on(" ").trimResults().omitEmptyStrings();
    /**
     * One cache per font size, created on first use, so a result computed for one font size is not
     * reused for another.
     */
    private static final Map<Float, ObjectFloatMap<String>> floatCacheMap = new HashMap<>();
    private static final Pattern PERCENT_SUFFIX = Pattern.compile("%$");
    private static final Pattern REM_EM_SUFFIX = Pattern.compile("rem$|em$");
    private static final Pattern PX_PT_SUFFIX = Pattern.compile("(px|pt)$");
    private static final Pattern SP_SUFFIX = Pattern.compile("(sp)$");

    static final ObjectFloatMap<String> floatLengthCache = new ObjectFloatMap<>();


    static int parseColor(String value) {
        // find() searches anywhere in the string, so '1px solid #ff0000' still yields the hex
        // color; six digits are tried first so '#ff0000' is not cut to '#ff0'.
        Matcher m = Patterns.matcher("#[a-fA-F0-9]{6}", value);
        if (m.find()) {
            return Color.parseColor(m.group(0));
        }
        m = Patterns.matcher("#[a-fA-F0-9]{3}", value);
        if (m.find()) {
            String i = m.group(0);
            StringBuilder sb = new StringBuilder();
            sb.append('#');
            // Doubles each hex digit, so '#f80' becomes '#ff8800'.
            for (int j = 1; j < i.length(); j++) {
                sb.append(i.charAt(j)).append(i.charAt(j));
            }
            return Color.parseColor(sb.toString());
        }
        Colors color = Colors.from(value.toLowerCase());
        if (color != null) {
            return color.color();
        } else if (value.startsWith("rgb") && value.endsWith(")")) {
            // Other rgb-prefixed text ending in ')', such as 'rgbx(1)', returns transparent.
            if (value.startsWith("rgba(")) {
                value = value.substring("rgba(".length(), value.length() - 1);
            } else if (value.startsWith("rgb(")) {
                value = value.substring("rgb(".length(), value.length() - 1);
            } else {
                return Color.TRANSPARENT;
            }
            List<String> internal = Lists.newLinkedList(Splitter.on(',').omitEmptyStrings().trimResults().splitToList(value));
            // A three-part rgb() gets full opacity by appending alpha '1'; lists of any length
            // other than four return transparent.
            if (internal.size() == 3) {
                internal.add("1");
            }
            if (internal.size() == 4) {
                List<Integer> rgba = Lists.newArrayList();
                for (int i = 0; i < 4; i++) {
                    String rgb = internal.get(i);
                    if (rgb == null) {
                        rgba.add(0);
                        continue;
                    }
                    Float v = Floats.tryParse(rgb.trim());
                    if (v == null) {
                        rgba.add(0);
                    } else {
                        // Alpha is a 0 to 1 fraction scaled to 0 to 255 and truncated, color
                        // channels are truncated as given, and percentage components do not parse
                        // and count as 0. Example: 'rgba(255, 0, 0, 0.5)' gives alpha 127 and red
                        // 255.
                        rgba.add(i == 3 ? (int) (v * 0xff) : v.intValue());
                    }
                }
                return Color.argb(rgba.get(3), rgba.get(0), rgba.get(1), rgba.get(2));
            }
        }
        return Color.TRANSPARENT;
    }

    static float parseFloat(String value, float fontSize) {
        // Keyword factors return directly and are not cached.
        CSS.ScalingFactor scalingFactor = CSS.fromName(CSS.ScalingFactor.class, value);
        if (scalingFactor != null) {
            return scalingFactor.factor();
        }
        Map<Float, ObjectFloatMap<String>> table = floatCacheMap;
        ObjectFloatMap<String> cache = table.get(fontSize);
        if (cache == null) {
            cache = new ObjectFloatMap<>();
            table.put(fontSize, cache);
        }
        if (cache.containsKey(value)) {
            // The default is not reached here since the key was just checked.
            return cache.get(value, Float.MIN_VALUE);
        }
        boolean withPt = false;
        Float v;
        if (CSS.isRelativeToParent(value)) {
            // Percentages become fractions: '50%' gives 0.5.
            v = Floats.tryParse(PERCENT_SUFFIX.matcher(value).replaceFirst(""));
            if (v != null) {
                v /= 100;
            }
        } else if (CSS.isRelativeToFontSize(value)) {
            // em and rem values stay bare multipliers, '1.5em' gives 1.5, with no font size
            // applied.
            v = Floats.tryParse(REM_EM_SUFFIX.matcher(value).replaceFirst(""));
        } else if (CSS.isSpValue(value)){
            v = Floats.tryParse(SP_SUFFIX.matcher(value).replaceFirst(""));
            // sp values convert through sp2px without the font size; an unparsable number gives 0.
            v = v == null ? 0F : (float) DrawUtils.sp2px(v);
        } else {
            withPt = value.endsWith("pt");
            v = Floats.tryParse(PX_PT_SUFFIX.matcher(value).replaceFirst(""));
            if (v == null) {
                v = 0F;
            }
            // Anything else counts as px or pt and is scaled by the font size: with fontSize 2,
            // '10pt' converts 20 and '12px' converts 12 × 2 × 0.75 = 18.
            v = (float) DrawUtils.sp2px(withPt ? fontSize * v : v * (fontSize * 0.75f));
        }

        // Percent and em parsing can leave null; storing 0 keeps unparsable input cached like any
        // other value.
        if (v == null) {
            v = 0F;
        }
        cache.put(value, v);
        return v;
    }

    /**
     * Like parseFloat but with no font size: px and pt go through dip2px, and there is no sp
     * branch, so '12sp' fails to parse and becomes dip2px of 0.
     */
    static float parseLengthFloat(String value) {
        if (floatLengthCache.containsKey(value)) {
            return floatLengthCache.get(value, Float.MIN_VALUE);
        }

        Float v;
        if (CSS.isRelativeToParent(value)) {
            v = Floats.tryParse(PERCENT_SUFFIX.matcher(value).replaceFirst(""));
            if (v != null) {
                v /= 100;
            }
        } else if (CSS.isRelativeToFontSize(value)) {
            v = Floats.tryParse(REM_EM_SUFFIX.matcher(value).replaceFirst(""));
        } else {
            boolean is_pt = value.endsWith("pt");
            v = Floats.tryParse(PX_PT_SUFFIX.matcher(value).replaceFirst(""));
            if (v == null) {
                v = 0F;
            }
            // pt is scaled by PT_TO_PX before conversion: '12pt' converts 15.96.
            v = Float.valueOf(DrawUtils.dip2px(is_pt ? v * PT_TO_PX : v));
        }


        if (v == null) {
            v = 0F;
        }
        floatLengthCache.put(value, v);
        return v;
    }

    static final float PT_TO_PX = 1.33f;

    /**
     * Same px/pt stripping with no density conversion and no caching: '10pt' gives about 13.3,
     * '10px' gives 10, unparsable text 0.
     */
    static float parseRawFloat(String rawValue) {
        boolean is_pt = rawValue.endsWith("pt");
        rawValue = PX_PT_SUFFIX.matcher(rawValue).replaceFirst("");
        Float value = Floats.tryParse(rawValue);
        if (value == null) {
            value = 0F;
        }
        return is_pt ? value * PT_TO_PX : value;
    }

    /**
     * Radius shorthands go to parseMixedBorderRadius; any other border type must also be a
     * CSS.CSSValue, since the first of up to three space-separated parts its match accepts is
     * returned, or null when none does. The third part keeps any remaining text.
     */
    public static String parseMixedBorder(CSS.BorderType prop, String rawValue) {
        if (prop instanceof CSS.CSSBorderRadius) {
            return parseMixedBorderRadius(((CSS.CSSBorderRadius) prop), rawValue);
        }
        List<String> values = SPACE_SPLITTER.limit(3).splitToList(rawValue);
        for (String value : values) {
            if (((CSS.CSSValue) prop).match(value)) {
                return value;
            }
        }
        return null;
    }

    public static String parseMixedBorderRadius(CSS.CSSBorderRadius br, String rawValue) {
        // With a '/', the part at br.subIndex is used and must exist; then a single value is
        // returned as is, two to four values are chosen through br.mask indexed by count minus 2,
        // and zero or more than four give null. Example: '4px 8px' returns list.get(br.mask[0]).
        List<String> s = Splitter.on("/").trimResults().splitToList(rawValue);
        rawValue = s.size() > 1 ? s.get(br.subIndex) : rawValue;
        List<String> list = SPACE_SPLITTER.splitToList(rawValue);
        return list.size() == 1 ? list.get(0) :
                list.size() > 1 && list.size() < 5 ? list.get(br.mask[list.size() - 2]) : null;
    }
}
