package com.tencent.calvaza.reader.parser.css;

import com.google.common.primitives.Chars;
import com.google.common.primitives.Floats;
import com.tencent.calvaza.book.domain.TranslateMode;
import com.tencent.calvaza.reader.ThreadLocalWithCheck;

import java.nio.Buffer;
import java.nio.CharBuffer;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.regex.Pattern;

import moai.core.utilities.Patterns;

public class CSS {
    private static final String[] EMPTY_STRING_ARRAY = new String[0];
    private static final Class[] EMPTY_PROPERTY_ARRAY = new Class[0];
    private static final HashMap<Class<? extends CSSConst>, HashMap<String, CSSConst>> nameCache = new HashMap();
    private static final HashMap<Class, CSSConst[]> cssValuesMap = new HashMap();
    static final char[] ROMAN_SMALL = new char[]{'i', 'v', 'x', 'l', 'c', 'd', 'm'};
    static final char[] ROMAN_LARGE = new char[]{'I', 'V', 'X', 'L', 'C', 'D', 'M'};
    static final char[] ROMAN_MASK = new char[]{'I', 'V', 'X', 'L', 'C', 'D', 'M'};
    static final String[] ROMAN_SYMBOLS = new String[]{"M", "CM", "D", "CD", "C", "XC", "L", "XL", "X", "IX", "V", "IV", "I"};
    static final String[] LARGE_ROMAN_SYMBOLS = new String[ROMAN_SYMBOLS.length];
    static final String[] SMALL_ROMAN_SYMBOLS = new String[ROMAN_SYMBOLS.length];

    // Builds the upper- and lower-case roman numeral tables from ROMAN_SYMBOLS.
    static {
        for (int i = 0; i < ROMAN_SYMBOLS.length; i++) {
            String symbol = ROMAN_SYMBOLS[i];
            StringBuilder large = new StringBuilder();
            StringBuilder small = new StringBuilder();
            for (int j = 0; j < symbol.length(); j++) {
                int index = Chars.indexOf(ROMAN_MASK, symbol.charAt(j));
                large.append(ROMAN_LARGE[index]);
                small.append(ROMAN_SMALL[index]);
            }
            LARGE_ROMAN_SYMBOLS[i] = large.toString();
            SMALL_ROMAN_SYMBOLS[i] = small.toString();
        }
    }

    private static final ThreadLocalWithCheck<CharBuffer> charBuffer = new ThreadLocalWithCheck<CharBuffer>() {
        protected boolean checkValueValidate(CharBuffer value) {
            return value.limit() == value.capacity() && value.position() == 0;
        }

        protected void clearInValidateValue(CharBuffer value) {
            ((Buffer) value).clear();
        }

        public CharBuffer get() {
            CharBuffer value = (CharBuffer) super.get();
            ((Buffer) value).clear();
            return value;
        }

        protected CharBuffer initialValue() {
            return CharBuffer.allocate(128);
        }
    };
    private static final Text[][] steps = new Text[][]{new Text[]{Text.FONT_STYLE, Text.FONT_WEIGHT}, new Text[]{Text.FONT_SIZE, Text.LINE_HEIGHT}, new Text[]{Text.FONT_FAMILY}};
    private static final Pattern pBoxSize = Pattern.compile("^(\\s*[0-9]+(\\.[0-9]+)?(pt|em|px|%)?\\s*){1,4}$");
    private static final Pattern pSizeV = Pattern.compile("^([0-9]+(\\.[0-9]+)?(pt|em|px|%)?)$");
    private static final Pattern pImageUrl = Pattern.compile("url\\('([^']+)'\\)");
    private static final Pattern pIsNum = Pattern.compile("^[0-9]+(\\.[0-9]+)?$");

    public static class CSSParseContext {
        private static final String MIN_TEXT_SIZE_VALUE = "8px";
        private final float minFontSize;
        private final float ptToSpRatio;

        public CSSParseContext(float scale) {
            this(scale, CSS.parseFloatWithDefault(MIN_TEXT_SIZE_VALUE, scale));
        }

        public CSSParseContext(float scale, float minFontSize) {
            this.ptToSpRatio = scale;
            this.minFontSize = minFontSize;
        }

        public CSSParseContext(boolean useDefault) {
            this.ptToSpRatio = CSSFilter.getDefaultFontSizeRate(useDefault);
            this.minFontSize = CSS.parseFloatWithDefault(MIN_TEXT_SIZE_VALUE, this.ptToSpRatio);
        }

        static float getPtToSpRatio(CSSParseContext ctx) {
            return ctx.ptToSpRatio;
        }

        static float getMinFontSize(CSSParseContext ctx) {
            return ctx.minFontSize;
        }
    }

    public interface CSSProperty {
        String propertyName();
    }

    public interface CSSValue {
        boolean match(String str);

        Object parse(String str, CSSParseContext cSSParseContext);

        Object[] parseArray(String str, CSSParseContext cSSParseContext);

        float parseFloat(String str, CSSParseContext cSSParseContext);

        int parseInt(String str, CSSParseContext cSSParseContext);

        <T extends Enum & CSSConst> T parseProperty(String str);
    }

    public enum Orientation implements CSSConst {
        VERTICAL("vertical"),
        HORIZONTAL("horizontal");
        
        final String value;

        private Orientation(String value) {
            this.value = value;
        }

        public String value() {
            return this.value;
        }
    }

    public enum FullPage implements CSSConst {
        SCALE_LONG("1"),
        SCALE_BOTH("2"),
        SCALE_SHORT("3");
        
        final String value;

        private FullPage(String value) {
            this.value = value;
        }

        public String value() {
            return this.value;
        }
    }

    public enum Hyphens implements CSSConst {
        AUTO("auto"),
        NONE("none"),
        MANUAL("manual");
        
        final String propertyName;

        private Hyphens(String propertyName) {
            this.propertyName = propertyName;
        }

        public String value() {
            return this.propertyName;
        }
    }

    public enum ScalingFactor implements CSSConst {
        XX_SMALL("xx-small", 0.6f),
        X_SMALL("x-small", 0.75f),
        SMALL("small", 8.0f / 9.0f),
        MEDIUM("medium", 1.0f),
        LARGE("large", 1.2f),
        X_LARGE("x-large", 1.5f),
        XX_LARGE("xx-large", 2.0f);
        
        private static final ScalingFactor[] values = ScalingFactor.values();
        final float factor;
        String propertyName;

        private ScalingFactor(String propertyName, float factor) {
            this.factor = factor;
            this.propertyName = propertyName;
        }

        public float factor() {
            return this.factor;
        }

        public ScalingFactor relative(RelativeSize rs) {
            if (ordinal() == 0 || ordinal() >= values.length) {
                return this;
            }
            return values[ordinal() + rs.rate()];
        }

        public String value() {
            return this.propertyName;
        }
    }

    public enum RelativeSize implements CSSConst {
        LARGER("larger", 1),
        SMALLER("smaller", -1);
        
        final String propertyName;
        final int rate;

        private RelativeSize(String propertyName, int rate) {
            this.rate = rate;
            this.propertyName = propertyName;
        }

        public int rate() {
            return this.rate;
        }

        public String value() {
            return this.propertyName;
        }
    }

    public enum TextAlign implements CSSConst {
        LEFT("left"),
        RIGHT("right"),
        CENTER("center"),
        JUSTIFY("justify");
        
        final String propertyName;

        private TextAlign(String propertyName) {
            this.propertyName = propertyName;
        }

        public String value() {
            return this.propertyName;
        }
    }

    public enum FontStyle implements CSSConst {
        NORMAL("normal"),
        ITALIC("italic"),
        OBLIQUE("oblique");
        
        final String propertyName;

        private FontStyle(String propertyName) {
            this.propertyName = propertyName;
        }

        public String value() {
            return this.propertyName;
        }
    }

    public enum FontWeight implements CSSConst {
        NORMAL("normal"),
        BOLD("bold");
        
        final String propertyName;

        private FontWeight(String propertyName) {
            this.propertyName = propertyName;
        }

        public String value() {
            return this.propertyName;
        }
    }

    public enum FontFamily implements CSSConst {
        CUSTOM_OR_SYSTEM("系统字体", null, true),
        DEFAULT("默认字体", null, true),
        FANG_ZHENG_FANG_SONG("方正仿宋", "FZSKBXKK.TTF", true),
        SI_YUAN_SONG_TI_MEDIUM("思源宋体", "SourceHanSerifCN-Medium_FDK_motify_strip.otf", true),
        SI_YUAN_HEI_TI("思源黑体", "source_han_sans_cn_regular.ttf", true),
        MONO_SPACE("monospace", "monospace", true),
        SERIF("serif", "serif", false),
        SANS_SERIF("sans-serif", "sans-serif", false),
        FANG_ZHENG_ZI_JI("方正字迹", "fang_zheng_zi_ji.ttf", true),
        FANG_ZHENG_YOU_SONG("方正悠宋", "FZYouSJJW_509R_1.ttf", true),
        CANG_ER_JIN_KAI("仓耳今楷", "CEJK03-W04.ttf", true),
        CANG_ER_YUN_HEI("仓耳云黑", "TsangerYunHei-W04.ttf", true),
        // Downloaded font (HuaKangPianPianTi), used by the share pictures, not in the reader.
        HUA_KANG_PIAN_PIAN_TI("华康翩翩体", "hua_kang_pian_pian_ti.ttf", false);
        
        final String propertyName;
        final boolean useInReader;
        final String filename;

        private FontFamily(String propertyName, String filename, boolean useInReader) {
            this.propertyName = propertyName;
            this.filename = filename;
            this.useInReader = useInReader;
        }

        public String value() {
            return this.propertyName;
        }

        public String getFilename() {
            return this.filename;
        }

        public boolean isUseInReader() {
            return this.useInReader;
        }
    }

    public enum Text implements CSSConst, CSSProperty, CSSValue {
        FONT_FAMILY("font-family", null) {
            public Object parse(String value, CSSParseContext cssContext) {
                FontFamily family = null;
                if (value != null) {
                    String[] names = value.replaceAll("[\"']", "").split("\\s*,\\s*");
                    int i = 0;
                    int length = names.length;
                    while (i < length) {
                        FontFamily fontFamily = (FontFamily) CSS.fromName(FontFamily.class, names[i]);
                        if (fontFamily == null || !fontFamily.isUseInReader()) {
                            i++;
                        } else {
                            family = fontFamily;
                            break;
                        }
                    }
                }
                return family;
            }
        },
        FONT_STYLE("font-style", new Class[]{FontStyle.class}) {
            public boolean match(String value) {
                return CSS.fromName(FontStyle.class, value) != null;
            }

            public Object parse(String value, CSSParseContext cssContext) {
                return parseProperty(value);
            }
        },
        TEXT_DECORATION("text-decoration", new Class[]{TextDecoration.class}) {
            public boolean match(String value) {
                if (CSS.fromName(TextDecoration.class, value) != null) {
                    return true;
                }
                for (String p : Parser.SPACE_SPLITTER.split(value)) {
                    if (CSS.fromName(TextDecoration.class, p) != null) {
                        return true;
                    }
                }
                return false;
            }

            public Object parse(String value, CSSParseContext cssContext) {
                return parseArray(value);
            }

            public Object[] parseArray(String value) {
                Iterable<String> it = Parser.SPACE_SPLITTER.split(value);
                HashSet<TextDecoration> textDecorations = new HashSet();
                for (String p : it) {
                    TextDecoration v = (TextDecoration) CSS.fromName(TextDecoration.class, p);
                    if (v != null) {
                        textDecorations.add(v);
                    }
                }
                TextDecoration[] dp = new TextDecoration[textDecorations.size()];
                int i = 0;
                for (TextDecoration textDecoration : textDecorations) {
                    dp[i] = textDecoration;
                    i++;
                }
                return dp;
            }
        },
        FONT_WEIGHT("font-weight", new Class[]{FontWeight.class}) {
            public boolean match(String value) {
                return CSS.fromName(FontWeight.class, value) == null ? Patterns.match("^[0-9]+", value) : true;
            }

            public Object parse(String value, CSSParseContext cssContext) {
                if (Patterns.match("^[0-9]+", value)) {
                    return FontWeight.BOLD;
                }
                return parseProperty(value);
            }
        },
        FONT_SIZE("font-size", new Class[]{ScalingFactor.class, RelativeSize.class}) {
            public boolean match(String value) {
                return CSS.fromName(ScalingFactor.class, value) != null || CSS.fromName(RelativeSize.class, value) != null || Patterns.match("^[0-9]+(\\.[0-9]+)?(pt|em|px|%)$", value);
            }

            public Object parse(String value, CSSParseContext cssContext) {
                return Float.valueOf(parseFloat(value, cssContext));
            }

            public float parseFloat(String value, CSSParseContext cssContext) {
                if (CSS.isRelativeToParent(value) || CSS.isRelativeToFontSize(value)) {
                    return CSS.parseFloatWithDefault(value, CSSParseContext.getPtToSpRatio(cssContext));
                }
                return Math.max(CSS.parseFloatWithDefault(value, CSSParseContext.getPtToSpRatio(cssContext)), CSSParseContext.getMinFontSize(cssContext));
            }
        },
        COLOR("color", null) {
            public boolean match(String value) {
                return CSS.matchColor(value);
            }

            public Object parse(String value, CSSParseContext cssContext) {
                return Integer.valueOf(parseInt(value, cssContext));
            }

            public float parseFloat(String value, CSSParseContext cssContext) {
                return (float) parseInt(value, cssContext);
            }

            public int parseInt(String value, CSSParseContext cssContext) {
                return CSS.colorToInt(value);
            }
        },
        LINE_HEIGHT("line-height", null) {
            public boolean match(String value) {
                return Patterns.match("^([0-9]+(\\.[0-9]+)?(pt|em|px|%))$", value);
            }

            public Object parse(String value, CSSParseContext cssContext) {
                return Float.valueOf(parseFloat(value, cssContext));
            }

            public float parseFloat(String value, CSSParseContext cssContext) {
                return CSS.parseFloatWithDefault(value, CSSParseContext.getPtToSpRatio(cssContext));
            }
        },
        VERTICAL_ALIGN("vertical-align", new Class[]{VerticalAlign.class}) {
            public boolean match(String value) {
                return CSS.fromName(VerticalAlign.class, value) != null ? true : Patterns.match("^([0-9]+(\\.[0-9]+)?(pt|em|px|%))$", value);
            }

            public Object parse(String value, CSSParseContext cssContext) {
                if (CSS.fromName(VerticalAlign.class, value) != null) {
                    return parseProperty(value);
                }
                return null;
            }
        },
        TEXT_ALIGN("text-align", new Class[]{TextAlign.class}) {
            public boolean match(String value) {
                return CSS.fromName(TextAlign.class, value) != null;
            }

            public Object parse(String value, CSSParseContext cssContext) {
                return parseProperty(value);
            }
        },
        HYPHENS("hyphens", new Class[]{Hyphens.class}) {
            public boolean match(String value) {
                return CSS.fromName(Hyphens.class, value) != null;
            }

            public Object parse(String value, CSSParseContext cssContext) {
                return parseProperty(value);
            }
        },
        TEXT_INDENT("text-indent", null) {
            public boolean match(String value) {
                return Patterns.match("^([0-9]+(\\.[0-9]+)?(pt|em|px|%))$", value);
            }

            public Object parse(String value, CSSParseContext cssContext) {
                return Float.valueOf(parseFloat(value, cssContext));
            }

            public float parseFloat(String value, CSSParseContext cssContext) {
                return CSS.parseFloatWithDefault(value, CSSParseContext.getPtToSpRatio(cssContext));
            }
        };
        
        Class[] availableValue;
        String propertyName;

        private Text(String propertyName, Class<? extends CSSConst>[] availableValue) {
            this.propertyName = propertyName;
            this.availableValue = availableValue == null ? CSS.getEmptyPropertyArray() : availableValue;
        }

        public String propertyName() {
            return this.propertyName;
        }

        public String value() {
            return this.propertyName;
        }

        public boolean match(String value) {
            return true;
        }

        public Object[] parseArray(String value, CSSParseContext cssContext) {
            return value.split("[\\s+,]");
        }

        public int parseInt(String value, CSSParseContext cssContext) {
            return Float.valueOf(parseFloat(value, cssContext)).intValue();
        }

        public float parseFloat(String value, CSSParseContext cssContext) {
            float f = 0.0f;
            String s = (String) parse(value, cssContext);
            if (s == null) {
                return f;
            }
            Float v = Floats.tryParse(s);
            return v != null ? v.floatValue() : 0.0f;
        }

        public <T extends Enum & CSSConst> T parseProperty(String value) {
            for (Class cls : this.availableValue) {
                Enum t = CSS.fromName(cls, value);
                if (t != null) {
                    return (T) t;
                }
            }
            return null;
        }
    }

    public enum BorderStyle implements CSSConst {
        NONE("none"),
        HIDDEN("hidden"),
        DOTTED("dotted"),
        DASHED("dashed"),
        SOLID("solid"),
        DOUBLE("double"),
        DOT_DASH("dot-dash"),
        DOT_DOT_DASH("dot-dot-dash"),
        WAVE("wave"),
        GROOVE("groove"),
        RIDGE("ridge"),
        INSET("inset"),
        OUTSET("outset");
        
        final String propertyName;

        private BorderStyle(String propertyName) {
            this.propertyName = propertyName;
        }

        public String value() {
            return this.propertyName;
        }
    }

    public enum BorderWidth implements CSSConst {
        THIN("thin", "1px"),
        MEDIUM("medium", "2px"),
        THICK("thick", "3px");
        
        final String defaultValue;
        final String propertyName;

        private BorderWidth(String propertyName, String defaultValue) {
            this.propertyName = propertyName;
            this.defaultValue = defaultValue;
        }

        public String defaultValue() {
            return this.defaultValue;
        }

        public String value() {
            return this.propertyName;
        }
    }

    public enum Position implements CSSConst {
        ABSOLUTE("absolute"),
        FIXED("fixed"),
        RELATIVE("relative"),
        STATIC("static"),
        INHERIT("inherit");
        
        final String propertyName;

        private Position(String propertyName) {
            this.propertyName = propertyName;
        }

        public String value() {
            return this.propertyName;
        }
    }

    public enum Display implements CSSConst {
        BLOCK("block"),
        INLINE("inline"),
        INLINE_BLOCK("inline-block"),
        NONE("none");
        
        final String propertyName;

        private Display(String propertyName) {
            this.propertyName = propertyName;
        }

        public String value() {
            return this.propertyName;
        }
    }

    public enum WidthExpand implements CSSConst {
        ALL("all"),
        NORMAL("normal"),
        FLOAT("float");
        
        final String value;

        private WidthExpand(String value) {
            this.value = value;
        }

        public String value() {
            return this.value;
        }
    }

    public enum WrTranslate implements CSSConst {
        FOREIGN("normal"),
        TRADITIONAL("traditional"),
        SIMPLIFIED("simplified");
        
        final String propertyName;

        private WrTranslate(String propertyName) {
            this.propertyName = propertyName;
        }

        public String value() {
            return this.propertyName;
        }

        public boolean isNeedShowInTranslate(TranslateMode mode) {
            if (mode == TranslateMode.TRADITION_SHOW_TRANSLATE) {
                if (TRADITIONAL.propertyName.equals(this.propertyName)) {
                    return false;
                }
                return true;
            } else if (mode == TranslateMode.TRADITION_HIDE_TRANSLATE) {
                if (SIMPLIFIED.propertyName.equals(this.propertyName)) {
                    return false;
                }
                return true;
            } else if (mode != TranslateMode.FOREIGN_HIDE_TRANSLATE) {
                return true;
            } else {
                if (FOREIGN.propertyName.equals(this.propertyName)) {
                    return false;
                }
                return true;
            }
        }

        public boolean isTranslateMode() {
            return SIMPLIFIED.propertyName.equals(this.propertyName) || FOREIGN.propertyName.equals(this.propertyName);
        }
    }

    public enum VerticalAlign implements CSSConst {
        BASELINE("baseline"),
        SUB("sub"),
        SUPER("super"),
        TEXT_TOP("text-top"),
        TEXT_BOTTOM("text-bottom"),
        MIDDLE("middle"),
        TOP("top"),
        BOTTOM("bottom");
        
        final String propertyName;

        private VerticalAlign(String propertyName) {
            this.propertyName = propertyName;
        }

        public String value() {
            return this.propertyName;
        }
    }

    public enum CSSFloat implements CSSConst {
        LEFT("left"),
        RIGHT("right"),
        NONE("none"),
        CENTER("center"),
        INHERIT("inherit");
        
        final String propertyName;

        private CSSFloat(String propertyName) {
            this.propertyName = propertyName;
        }

        public String value() {
            return this.propertyName;
        }
    }

    /**
     * text-shadow: read by CSSMap.get, which parses its value with the Kotlin TextShadow.parseShadow
     * (four space-separated tokens, the colour first or last).
     */
    public enum TextShadow implements CSSProperty {
        TEXT_SHADOW("text-shadow");

        private final String name;

        TextShadow(String name) {
            this.name = name;
        }

        public String propertyName() {
            return name;
        }
    }

    public enum QRFeature implements CSSProperty, CSSValue, CSSConst {
        FULLPAGE("qrfullpage") {
            public boolean match(String value) {
                return CSS.fromName(FullPage.class, value) != null;
            }

            public Object parse(String value, CSSParseContext cssContext) {
                return parseProperty(value);
            }

            public <T extends Enum & CSSConst> T parseProperty(String value) {
                return (T) CSS.fromName(FullPage.class, value);
            }
        },
        BLEED_TOP("qrbleed") {
            public Object parse(String value, CSSParseContext cssContext) {
                return Boolean.valueOf(value.contains("top"));
            }
        },
        BLEED_RIGHT("qrbleed") {
            public Object parse(String value, CSSParseContext cssContext) {
                return Boolean.valueOf(value.contains("right"));
            }
        },
        BLEED_BOTTOM("qrbleed") {
            public Object parse(String value, CSSParseContext cssContext) {
                return Boolean.valueOf(value.contains("bottom"));
            }
        },
        BLEED_LEFT("qrbleed") {
            public Object parse(String value, CSSParseContext cssContext) {
                return Boolean.valueOf(value.contains("left"));
            }
        };
        
        final String propertyName;

        private QRFeature(String propertyName) {
            this.propertyName = propertyName;
        }

        public String propertyName() {
            return this.propertyName;
        }

        public String value() {
            return this.propertyName;
        }

        public boolean match(String value) {
            return null != value;
        }

        public Object parse(String value, CSSParseContext cssContext) {
            return value;
        }

        public Object[] parseArray(String value, CSSParseContext cssContext) {
            throw new UnsupportedOperationException();
        }

        public int parseInt(String value, CSSParseContext cssContext) {
            throw new UnsupportedOperationException();
        }

        public float parseFloat(String value, CSSParseContext cssContext) {
            throw new UnsupportedOperationException();
        }

        public <T extends Enum & CSSConst> T parseProperty(String value) {
            throw new UnsupportedOperationException();
        }
    }

    public enum PageBreak implements CSSConst {
        ALWAYS("always"),
        AUTO("auto"),
        AVOID("avoid");
        
        final String value;

        private PageBreak(String value) {
            this.value = value;
        }

        public String value() {
            return this.value;
        }
    }

    public enum Layout implements CSSProperty, CSSValue, CSSConst {
        FLOAT("float", CSSFloat.class),
        POSITION("position", Position.class),
        DISPLAY("display", Display.class),
        WR_TRANSLATE("wr-translate", WrTranslate.class),
        WR_TRADITIONAL("wr-cht2s", WrTranslate.class),
        PAGE_BREAK_AFTER("page-break-after", PageBreak.class),
        PAGE_BREAK_BEFORE("page-break-before", PageBreak.class),
        PAGE_BREAK_INSIDE("page-break-inside", PageBreak.class),
        WIDTH_EXPAND("--width-expand", WidthExpand.class),
        ORIENTATION("orientation", Orientation.class),
        BOOK_TYPE("book-type", BookType.class),
        CONTENT_TYPE("content-type", ContentType.class);
        
        final String propertyName;
        final Class type;

        private Layout(String propertyName, Class type) {
            this.propertyName = propertyName;
            this.type = type;
        }

        public String propertyName() {
            return this.propertyName;
        }

        public boolean match(String value) {
            return true;
        }

        public Object[] parseArray(String value, CSSParseContext cssContext) {
            throw new UnsupportedOperationException();
        }

        public String value() {
            return this.propertyName;
        }

        public int parseInt(String value, CSSParseContext cssContext) {
            throw new UnsupportedOperationException();
        }

        public float parseFloat(String value, CSSParseContext cssContext) {
            throw new UnsupportedOperationException();
        }

        public <T extends Enum & CSSConst> T parseProperty(String value) {
            return (T) CSS.fromName(this.type, value);
        }

        public Object parse(String value, CSSParseContext cssContext) {
            return parseProperty(value);
        }
    }

    public enum BoxSize implements CSSProperty, CSSValue, CSSConst {
        PADDING("padding", 0, 0, 0) {
            public boolean match(String value) {
                return CSS.getBoxSizePattern().matcher(value).find();
            }

            public Object parse(String value, CSSParseContext cssContext) {
                return value;
            }
        },
        PADDING_LEFT("padding-left", 1, 1, 3),
        PADDING_RIGHT("padding-right", 1, 1, 1),
        PADDING_TOP("padding-top", 0, 0, 0),
        PADDING_BOTTOM("padding-bottom", 0, 2, 2),
        MARGIN("margin", 0, 0, 0) {
            public boolean match(String value) {
                return CSS.getBoxSizePattern().matcher(value).find();
            }

            public Object parse(String value, CSSParseContext cssContext) {
                return value;
            }
        },
        MARGIN_LEFT("margin-left", 1, 1, 3),
        MARGIN_RIGHT("margin-right", 1, 1, 1),
        MARGIN_TOP("margin-top", 0, 0, 0),
        MARGIN_BOTTOM("margin-bottom", 0, 2, 2),
        WIDTH_W("data-w", 0, 0, 0) {
            public boolean match(String value) {
                return CSS.getBoxSizePattern().matcher(value).find();
            }

            public float parseFloat(String value, CSSParseContext cssContext) {
                Float v = Floats.tryParse(value);
                if (v != null) {
                    return v.floatValue();
                }
                if (CSS.isPxValue(value)) {
                    v = Floats.tryParse(Patterns.replace("px$", value, ""));
                    if (v != null) {
                        return v.floatValue();
                    }
                    return 0.0f;
                }
                return super.parseFloat(value, cssContext);
            }
        },
        WIDTH_R("data-ratio", 0, 0, 0) {
            public boolean match(String value) {
                return CSS.getBoxSizePattern().matcher(value).find();
            }

            public Object parse(String value, CSSParseContext cssContext) {
                return value;
            }
        },
        WIDTH("width", 0, 0, 0) {
            public float parseFloat(String value, CSSParseContext cssContext) {
                return super.parseFloat(value, cssContext);
            }
        },
        HEIGHT("height", 0, 0, 0) {
            public float parseFloat(String value, CSSParseContext cssContext) {
                return super.parseFloat(value, cssContext);
            }
        },
        MAX_WIDTH("max-width", 0, 0, 0);
        
        final int[] mask;
        final String propertyName;

        private BoxSize(String propertyName, int i, int j, int k) {
            this.mask = new int[3];
            this.propertyName = propertyName;
            this.mask[0] = i;
            this.mask[1] = j;
            this.mask[2] = k;
        }

        public String propertyName() {
            return this.propertyName;
        }

        public boolean match(String value) {
            return CSS.matchSizeValue(value);
        }

        public Object parse(String value, CSSParseContext cssContext) {
            return Integer.valueOf(parseInt(value, cssContext));
        }

        public Object[] parseArray(String value, CSSParseContext cssContext) {
            return CSS.getEmptyStringArray();
        }

        public String value() {
            return this.propertyName;
        }

        public int parseInt(String value, CSSParseContext cssContext) {
            return (int) parseFloat(value, cssContext);
        }

        public float parseFloat(String value, CSSParseContext cssContext) {
            return CSS.lengthToFloat(value);
        }

        public <T extends Enum & CSSConst> T parseProperty(String value) {
            return null;
        }
    }

    public enum BackgroundRepeat implements CSSConst {
        REPEAT_X("repeat-x"),
        REPEAT_Y("repeat-y"),
        NO_REPEAT("no-repeat"),
        REPEAT("repeat");
        
        final String propertyName;

        private BackgroundRepeat(String propertyName) {
            this.propertyName = propertyName;
        }

        public String value() {
            return this.propertyName;
        }
    }

    public enum Background implements CSSConst, CSSProperty, CSSValue {
        BACKGROUND("background") {
            public boolean match(String value) {
                return CSS.matchColor(value);
            }

            public Object parse(String value, CSSParseContext cssContext) {
                return Integer.valueOf(parseInt(value, cssContext));
            }

            public float parseFloat(String value, CSSParseContext cssContext) {
                return (float) parseInt(value, cssContext);
            }

            public int parseInt(String value, CSSParseContext cssContext) {
                return CSS.colorToInt(value);
            }
        },
        BACKGROUND_REPEAT("background-repeat") {
            public boolean match(String value) {
                return CSS.fromName(BackgroundRepeat.class, value) != null;
            }

            public Object parse(String value, CSSParseContext cssContext) {
                return parseProperty(value);
            }

            public <T extends Enum & CSSConst> T parseProperty(String value) {
                return (T) CSS.fromName(BackgroundRepeat.class, value);
            }
        },
        BACKGROUND_IMAGE("background-image") {
            private final Pattern pUrl = Pattern.compile("url\\(([\"']?)([^\"')]+)\\1\\)");

            public boolean match(String value) {
                boolean z = false;
                if (!(value == null || value.isEmpty())) {
                    for (String s : value.split(",")) {
                        if (this.pUrl.matcher(s).matches()) {
                            z = true;
                            break;
                        }
                    }
                }
                return z;
            }

            public Object parse(String value, CSSParseContext cssContext) {
                return parseArray(value, cssContext);
            }

            public Object[] parseArray(String value, CSSParseContext cssContext) {
                String[] ss = value.split(",");
                String[] out = new String[ss.length];
                for (int i = 0; i < ss.length; i++) {
                    String s = ss[i];
                    out[i] = "";
                    s = s.trim();
                    if (this.pUrl.matcher(s).matches()) {
                        out[i] = this.pUrl.matcher(s).replaceFirst("$2");
                    }
                }
                return out;
            }
        },
        BACKGROUND_COLOR("background-color") {
            public boolean match(String value) {
                return CSS.matchColor(value);
            }

            public Object parse(String value, CSSParseContext cssContext) {
                return Integer.valueOf(parseInt(value, cssContext));
            }

            public float parseFloat(String value, CSSParseContext cssContext) {
                return (float) parseInt(value, cssContext);
            }

            public int parseInt(String value, CSSParseContext cssContext) {
                return CSS.colorToInt(value);
            }
        },
        BACKGROUND_FILTER("background-filter") {
            public boolean match(String value) {
                return CSS.matchColor(value);
            }

            public Object parse(String value, CSSParseContext cssContext) {
                return Integer.valueOf(parseInt(value, cssContext));
            }

            public float parseFloat(String value, CSSParseContext cssContext) {
                return (float) parseInt(value, cssContext);
            }

            public int parseInt(String value, CSSParseContext cssContext) {
                return CSS.colorToInt(value);
            }
        };
        
        final String propertyName;

        private Background(String propertyName) {
            this.propertyName = propertyName;
        }

        public String propertyName() {
            return this.propertyName;
        }

        public String value() {
            return this.propertyName;
        }

        public Object[] parseArray(String value, CSSParseContext cssContext) {
            return CSS.getEmptyStringArray();
        }

        public int parseInt(String value, CSSParseContext cssContext) {
            throw new UnsupportedOperationException();
        }

        public float parseFloat(String value, CSSParseContext cssContext) {
            throw new UnsupportedOperationException();
        }

        public <T extends Enum & CSSConst> T parseProperty(String value) {
            throw new UnsupportedOperationException();
        }
    }

    public enum TextDecoration implements CSSConst {
        NONE("none"),
        UNDERLINE("underline"),
        OVERLINE("overline"),
        LINE_THROUGH("line-through"),
        BLINK("blink");
        
        final String propertyName;

        private TextDecoration(String propertyName) {
            this.propertyName = propertyName;
        }

        public String value() {
            return this.propertyName;
        }
    }

    public enum BookType implements CSSConst {
        TXT("txt"),
        EPUB("epub");
        
        final String value;

        private BookType(String value) {
            this.value = value;
        }

        public String value() {
            return this.value;
        }
    }

    public enum Border implements CSSConst, CSSProperty, CSSValue {
        BORDER("border"),
        BORDER_TOP("border-top"),
        BORDER_RIGHT("border-right"),
        BORDER_BOTTOM("border-bottom"),
        BORDER_LEFT("border-left"),
        BORDER_COLOR("border-color"),
        BORDER_WIDTH("border-width"),
        BORDER_RADIUS("border-radius"),
        BORDER_STYLE("border-style");
        
        final String propertyName;

        private Border(String propertyName) {
            this.propertyName = propertyName;
        }

        public String propertyName() {
            return this.propertyName;
        }

        public boolean match(String value) {
            return true;
        }

        public Object parse(String value, CSSParseContext cssContext) {
            return value;
        }

        public Object[] parseArray(String value, CSSParseContext cssContext) {
            throw new UnsupportedOperationException();
        }

        public String value() {
            return this.propertyName;
        }

        public int parseInt(String value, CSSParseContext cssContext) {
            throw new UnsupportedOperationException();
        }

        public float parseFloat(String value, CSSParseContext cssContext) {
            throw new UnsupportedOperationException();
        }

        public <T extends Enum & CSSConst> T parseProperty(String value) {
            throw new UnsupportedOperationException();
        }
    }

    public interface BorderType {
        Border[] inherit();
    }

    public enum CSSBorderColor implements BorderType, CSSConst, CSSProperty, CSSValue {
        BORDER_TOP_COLOR("border-top-color", Border.BORDER_TOP),
        BORDER_RIGHT_COLOR("border-right-color", Border.BORDER_RIGHT),
        BORDER_BOTTOM_COLOR("border-bottom-color", Border.BORDER_BOTTOM),
        BORDER_LEFT_COLOR("border-left-color", Border.BORDER_LEFT);
        
        final Border base;
        final String propertyName;

        private CSSBorderColor(String propertyName, Border base) {
            this.propertyName = propertyName;
            this.base = base;
        }

        public String propertyName() {
            return this.propertyName;
        }

        public Border[] inherit() {
            return new Border[]{Border.BORDER_COLOR, this.base};
        }

        public boolean match(String value) {
            return CSS.matchColor(value);
        }

        public Object parse(String value, CSSParseContext cssContext) {
            return Integer.valueOf(parseInt(value, cssContext));
        }

        public Object[] parseArray(String value, CSSParseContext cssContext) {
            throw new UnsupportedOperationException();
        }

        public String value() {
            return this.propertyName;
        }

        public int parseInt(String value, CSSParseContext cssContext) {
            return CSS.colorToInt(value);
        }

        public float parseFloat(String value, CSSParseContext cssContext) {
            return (float) parseInt(value, cssContext);
        }

        public <T extends Enum & CSSConst> T parseProperty(String value) {
            throw new UnsupportedOperationException();
        }
    }

    public enum CSSList implements CSSConst, CSSProperty, CSSValue {
        LIST_STYLE("list-style") {
            public boolean match(String value) {
                return true;
            }

            public Object parse(String value, CSSParseContext cssContext) {
                return null;
            }
        },
        LIST_STYLE_IMAGE("list-style-image") {
            public boolean match(String value) {
                return CSS.getImageUrlPattern().matcher(value).find();
            }

            public Object parse(String value, CSSParseContext cssContext) {
                return CSS.getImageUrlPattern().matcher(value).replaceFirst("$1");
            }
        },
        LIST_STYLE_TYPE("list-style-type") {
            public boolean match(String value) {
                return CSS.fromName(ListStyleType.class, value) != null;
            }

            public Object parse(String value, CSSParseContext cssContext) {
                return parseProperty(value);
            }

            public <T extends Enum & CSSConst> T parseProperty(String value) {
                return (T) CSS.fromName(ListStyleType.class, value);
            }
        },
        LIST_STYLE_POSITION("list-style-position") {
            public boolean match(String value) {
                return CSS.fromName(ListStylePosition.class, value) != null;
            }

            public Object parse(String value, CSSParseContext cssContext) {
                return parseProperty(value);
            }

            public <T extends Enum & CSSConst> T parseProperty(String value) {
                return (T) CSS.fromName(ListStylePosition.class, value);
            }
        };
        
        final String propertyName;

        private CSSList(String propertyName) {
            this.propertyName = propertyName;
        }

        public String propertyName() {
            return this.propertyName;
        }

        public String value() {
            return this.propertyName;
        }

        public boolean match(String value) {
            return false;
        }

        public Object[] parseArray(String value, CSSParseContext cssContext) {
            throw new UnsupportedOperationException();
        }

        public int parseInt(String value, CSSParseContext cssContext) {
            throw new UnsupportedOperationException();
        }

        public float parseFloat(String value, CSSParseContext cssContext) {
            throw new UnsupportedOperationException();
        }

        public <T extends Enum & CSSConst> T parseProperty(String value) {
            throw new UnsupportedOperationException();
        }
    }

    public enum CSSBorderStyle implements BorderType, CSSConst, CSSProperty, CSSValue {
        BORDER_TOP_STYLE("border-top-style", Border.BORDER_TOP),
        BORDER_RIGHT_STYLE("border-right-style", Border.BORDER_RIGHT),
        BORDER_BOTTOM_STYLE("border-bottom-style", Border.BORDER_BOTTOM),
        BORDER_LEFT_STYLE("border-left-style", Border.BORDER_LEFT);
        
        final Border base;
        final String propertyName;

        private CSSBorderStyle(String propertyName, Border base) {
            this.propertyName = propertyName;
            this.base = base;
        }

        public String propertyName() {
            return this.propertyName;
        }

        public Border[] inherit() {
            return new Border[]{Border.BORDER_STYLE, this.base};
        }

        public boolean match(String value) {
            return CSS.fromName(BorderStyle.class, value) != null;
        }

        public Object[] parseArray(String value, CSSParseContext cssContext) {
            throw new UnsupportedOperationException();
        }

        public String value() {
            return this.propertyName;
        }

        public Object parse(String value, CSSParseContext cssContext) {
            return parseProperty(value);
        }

        public int parseInt(String value, CSSParseContext cssContext) {
            throw new UnsupportedOperationException();
        }

        public float parseFloat(String value, CSSParseContext cssContext) {
            throw new UnsupportedOperationException();
        }

        public <T extends Enum & CSSConst> T parseProperty(String value) {
            return (T) CSS.fromName(BorderStyle.class, value);
        }
    }

    public enum CSSBorderWidth implements BorderType, CSSConst, CSSProperty, CSSValue {
        BORDER_TOP_WIDTH("border-top-width", Border.BORDER_TOP),
        BORDER_RIGHT_WIDTH("border-right-width", Border.BORDER_RIGHT),
        BORDER_BOTTOM_WIDTH("border-bottom-width", Border.BORDER_BOTTOM),
        BORDER_LEFT_WIDTH("border-left-width", Border.BORDER_LEFT);
        
        final Border base;
        final String propertyName;

        private CSSBorderWidth(String propertyName, Border base) {
            this.propertyName = propertyName;
            this.base = base;
        }

        public String propertyName() {
            return this.propertyName;
        }

        public Border[] inherit() {
            return new Border[]{Border.BORDER_WIDTH, this.base};
        }

        public boolean match(String value) {
            return CSS.fromName(BorderWidth.class, value) != null || CSS.matchSizeValue(value);
        }

        public Object[] parseArray(String value, CSSParseContext cssContext) {
            throw new UnsupportedOperationException();
        }

        public String value() {
            return this.propertyName;
        }

        public Object parse(String value, CSSParseContext cssContext) {
            BorderWidth w = (BorderWidth) parseProperty(value);
            return Float.valueOf(parseFloat(w != null ? w.defaultValue() : value, cssContext));
        }

        public int parseInt(String value, CSSParseContext cssContext) {
            return (int) parseFloat(value, cssContext);
        }

        public float parseFloat(String value, CSSParseContext cssContext) {
            return CSS.parseFloatWithDefault(value, CSSParseContext.getPtToSpRatio(cssContext));
        }

        public <T extends Enum & CSSConst> T parseProperty(String value) {
            return (T) CSS.fromName(BorderWidth.class, value);
        }
    }

    public enum CSSBorderRadius implements BorderType, CSSConst, CSSProperty, CSSValue {
        BORDER_TOP_LEFT_RADIUS("border-top-left-radius", 0, 0, new int[]{0, 0, 0}, true),
        BORDER_LEFT_TOP_RADIUS("border-top-left-radius", 0, 1, new int[]{0, 0, 0}, true),
        BORDER_TOP_RIGHT_RADIUS("border-top-right-radius", 0, 0, new int[]{1, 1, 1}, true),
        BORDER_RIGHT_TOP_RADIUS("border-top-right-radius", 0, 1, new int[]{1, 1, 1}, true),
        BORDER_BOTTOM_RIGHT_RADIUS("border-bottom-right-radius", 0, 0, new int[]{0, 2, 2}, false),
        BORDER_RIGHT_BOTTOM_RADIUS("border-bottom-right-radius", 0, 1, new int[]{0, 2, 2}, false),
        BORDER_BOTTOM_LEFT_RADIUS("border-bottom-left-radius", 0, 0, new int[]{1, 1, 3}, false),
        BORDER_LEFT_BOTTOM_RADIUS("border-bottom-left-radius", 0, 1, new int[]{1, 1, 3}, false);
        
        final int index;
        final int[] mask;
        final String propertyName;
        final int subIndex;
        final boolean top;

        private CSSBorderRadius(String propertyName, int index, int subIndex, int[] maskValues, boolean top) {
            this.mask = new int[3];
            this.propertyName = propertyName;
            this.index = index;
            this.subIndex = subIndex;
            this.top = top;
            this.mask[0] = maskValues[0];
            this.mask[1] = maskValues[1];
            this.mask[2] = maskValues[2];
        }

        public String propertyName() {
            return this.propertyName;
        }

        public Border[] inherit() {
            return new Border[]{Border.BORDER_RADIUS};
        }

        public boolean isTop() {
            return this.top;
        }

        public boolean match(String value) {
            return CSS.matchSizeValue(value);
        }

        public Object[] parseArray(String value, CSSParseContext cssContext) {
            throw new UnsupportedOperationException();
        }

        public String value() {
            return this.propertyName;
        }

        public Object parse(String value, CSSParseContext cssContext) {
            List<String> list = Parser.SPACE_SPLITTER.splitToList(value);
            if (list.size() == 1) {
                return Integer.valueOf(parseInt(value, cssContext));
            }
            return Integer.valueOf(parseInt(list.get(this.subIndex), cssContext));
        }

        public int parseInt(String value, CSSParseContext cssContext) {
            return (int) parseFloat(value, cssContext);
        }

        public float parseFloat(String value, CSSParseContext cssContext) {
            return CSS.parseFloatWithDefault(value, CSSParseContext.getPtToSpRatio(cssContext));
        }

        public <T extends Enum & CSSConst> T parseProperty(String value) {
            throw new UnsupportedOperationException();
        }
    }

    public enum ContentType implements CSSConst {
        Title("title"),
        CONTENT("content");
        
        final String value;

        private ContentType(String value) {
            this.value = value;
        }

        public String value() {
            return this.value;
        }
    }

    public enum ListStyleType implements CSSConst {
        DISC("disc", false, '●', 0, 0.5f),
        CIRCLE("circle", false, '◌', 0, 0.5f),
        SQUARE("square", false, '▪', 0, 1.0f),
        DECIMAL("decimal", true, '0', 10, 1.0f) {
            public String getOrderString(int order) {
                return String.valueOf(order) + ".";
            }
        },
        DECIMAL_LEADING_ZERO("decimal-leading-zero", true, '0', 10, 1.0f) {
            public String getOrderString(int order) {
                return String.format("%02d.", new Object[]{Integer.valueOf(order)});
            }
        },
        LOWER_ROMAN("lower-roman", true, ' ', 10, 1.0f) {
            public String getOrderString(int order) {
                return CSS.toRoman(order, true) + ".";
            }
        },
        UPPER_ROMAN("upper-roman", true, ' ', 10, 1.0f) {
            public String getOrderString(int order) {
                return CSS.toRoman(order, false) + ".";
            }
        },
        LOWER_GREEK("lower-greek", true, 'α', 10, 1.0f),
        LOWER_LATIN("lower-latin", true, 'a', 26, 1.0f),
        UPPER_LATIN("upper-latin", true, 'A', 26, 1.0f),
        LOWER_ALPHA("lower-alpha", true, 'a', 26, 1.0f),
        UPPER_ALPHA("upper-alpha", true, 'A', 26, 1.0f),
        NONE("none", false, ' ', 0, 1.0f);
        
        final char c;
        final boolean isOrdered;
        final int max;
        final String propertyName;
        float textSizeMultiplier;

        private ListStyleType(String propertyName, boolean isOrdered, char c, int max, float textSizeMultiplier) {
            this.propertyName = propertyName;
            this.isOrdered = isOrdered;
            this.c = c;
            this.max = max;
            this.textSizeMultiplier = textSizeMultiplier;
        }

        public String value() {
            return this.propertyName;
        }

        public String getOrderString(int order) {
            if (!this.isOrdered) {
                return String.valueOf(this.c);
            }
            int o = order;
            StringBuilder s = new StringBuilder();
            while (o > 0) {
                int r = o % this.max;
                if (r == 0) {
                    r = this.max;
                }
                s.append((char) ((this.c + r) - 1));
                o = (o - r) / this.max;
            }
            return s.reverse().append(".").toString();
        }

        public float getTextSizeMultiplier() {
            return this.textSizeMultiplier;
        }
    }

    public enum ListStylePosition implements CSSConst {
        OUTSIDE("outside"),
        INSIDE("inside");
        
        final String propertyName;

        private ListStylePosition(String propertyName) {
            this.propertyName = propertyName;
        }

        public String value() {
            return null;
        }
    }

    public enum Special implements CSSConst, CSSProperty {
        TAG("tag"),
        SRC("src"),
        HREF("href"),
        CLASS("class"),
        VIDEO("video"),
        AUDIO("audio"),
        LISTLEVEL("list-level"),
        LISTORDER("list-order"),
        DEBUG("debug"),
        IMAGE_DESCIPTION("img-desc"),
        IMAGE_CIRCULAR("img-circular"),
        BOOK_ID("bookId"),
        CHAPTER_UID("chapterUid");
        
        final String value;

        private Special(String value) {
            this.value = value;
        }

        public String value() {
            return this.value;
        }

        public String propertyName() {
            return this.value;
        }
    }

    static Class[] getEmptyPropertyArray() {
        return EMPTY_PROPERTY_ARRAY;
    }

    static String[] getEmptyStringArray() {
        return EMPTY_STRING_ARRAY;
    }

    static Pattern getBoxSizePattern() {
        return pBoxSize;
    }

    static Pattern getImageUrlPattern() {
        return pImageUrl;
    }

    private static <T extends Enum & CSSConst> T[] cssValues(Class<T> type) {
        Enum[] v = (Enum[]) cssValuesMap.get(type);
        if (v == null) {
            try {
                v = (Enum[]) ((Object[]) type.getMethod("values", new Class[0]).invoke(null, new Object[0]));
            } catch (Exception e) {
                return (T[]) v;
            }
            try {
                cssValuesMap.put(type, (CSSConst[]) v);
            } catch (Exception e2) {
            }
        }
        return (T[]) v;
    }

    public static <T extends Enum & CSSConst> T fromName(Class<T> cls, String name) {
        HashMap<String, CSSConst> map = nameCache.get(cls);
        if (map == null) {
            map = new HashMap();
            Enum[] vs = cssValues(cls);
            if (vs != null) {
                for (Enum e : vs) {
                    CSSConst v = (CSSConst) e;
                    map.put(v.value(), v);
                }
            }
            nameCache.put(cls, map);
        }
        return (T) map.get(name);
    }

    static String toRoman(int val, boolean small) {
        int v = val;
        StringBuilder sb = new StringBuilder();
        String[] romanStr = small ? SMALL_ROMAN_SYMBOLS : LARGE_ROMAN_SYMBOLS;
        int i = 0;
        int[] ROMAN_VALUES = new int[]{1000, 900, 500, 400, 100, 90, 50, 40, 10, 9, 5, 4, 1};
        while (v != 0) {
            while (v >= ROMAN_VALUES[i]) {
                v -= ROMAN_VALUES[i];
                sb.append(romanStr[i]);
            }
            i++;
        }
        return sb.toString();
    }

    public static boolean isNumber(String value) {
        return pIsNum.matcher(value).find();
    }

    public static boolean isPxValue(String value) {
        return value.endsWith("px");
    }

    public static boolean isSpValue(String value) {
        return value.endsWith("sp");
    }

    public static boolean isRelativeToParent(String value) {
        return fromName(RelativeSize.class, value) != null || value.endsWith("%");
    }

    public static boolean isRelativeToBasic(String value) {
        return fromName(ScalingFactor.class, value) != null;
    }

    public static boolean isRelativeToFontSize(String value) {
        return value.endsWith("em") || fromName(ScalingFactor.class, value) != null;
    }

    private static boolean isSizeValue(String value) {
        return pSizeV.matcher(value).find();
    }

    public static Map<Text, String> parseFont(String property, String value) {
        Map<Text, String> r = new HashMap();
        if ("font".equals(property)) {
            int lineStart = 0;
            CharBuffer c = (CharBuffer) charBuffer.getWithCheck();
            StringBuilder propValue = new StringBuilder();
            char q = '\u0000';
            for (int i = 0; i < value.length(); i++) {
                char v = value.charAt(i);
                if ((Character.isWhitespace(v) || v == '/') && q == '\u0000') {
                    lineStart = tryParse(r, c, propValue, lineStart);
                    ((Buffer) c).clear();
                    q = '\u0000';
                } else if (q == '\u0000' || q != v) {
                    if (v == '\'' || v == '\"') {
                        q = v;
                    }
                    c.put(v);
                } else {
                    lineStart = tryParse(r, c, propValue, lineStart);
                    ((Buffer) c).clear();
                    q = '\u0000';
                }
            }
            if (c.length() > 0) {
                tryParse(r, c, propValue, lineStart);
            }
        } else {
            Text p = (Text) fromName(Text.class, property);
            if (p != null) {
                r.put(p, value);
            }
        }
        return r;
    }

    // Matches the buffered token against the remaining shorthand steps, starting at lineStart.
    private static int tryParse(Map<Text, String> r, CharBuffer c, StringBuilder propValue, int lineStart) {
        propValue.setLength(0);
        if (c.position() > 0) {
            ((Buffer) c).limit(c.position());
            ((Buffer) c).position(0);
            propValue.append(c);
            int i = lineStart;
            for (; i < steps.length; i++) {
                String str = propValue.toString();
                for (Text type : steps[i]) {
                    Text p = (Text) fromName(type.getClass(), type.value());
                    if (p != null && p.match(str)) {
                        r.put(p, str);
                        return i;
                    }
                }
            }
            return i;
        }
        return lineStart;
    }

    public static boolean matchColor(String value) {
        return Patterns.match("#([A-Fa-f0-9]{6}|[A-Fa-f0-9]{3})", value) ? true : Colors.from(value.toLowerCase()) != null ? true : value.startsWith("rgb");
    }

    static boolean matchSizeValue(String value) {
        return isSizeValue(value);
    }

    public static String parseMixedBoxSize(BoxSize type, String value) {
        if (type == BoxSize.PADDING || type == BoxSize.MARGIN) {
            throw new IllegalArgumentException("specific padding-/margin- is required.");
        }
        List<String> spaceSplitResult = Parser.SPACE_SPLITTER.splitToList(value);
        if (spaceSplitResult.size() == 1) {
            return spaceSplitResult.get(0);
        } else if (spaceSplitResult.size() <= 1 || spaceSplitResult.size() > 4) {
            return null;
        } else {
            return spaceSplitResult.get(type.mask[spaceSplitResult.size() - 2]);
        }
    }

    public static String parseMixedListStyle(CSSList type, String value) {
        List<String> spaceSplitResult = Parser.SPACE_SPLITTER.splitToList(value);
        if (spaceSplitResult.size() == 1) {
            return spaceSplitResult.get(0);
        }
        Iterator<String> iterator;
        String s;
        if (type == CSSList.LIST_STYLE_IMAGE) {
            iterator = spaceSplitResult.iterator();
            while (iterator.hasNext()) {
                s = iterator.next();
                if (CSSList.LIST_STYLE_IMAGE.match(s)) {
                    return s;
                }
            }
        } else {
            Class valueType = type == CSSList.LIST_STYLE_POSITION ? ListStylePosition.class : ListStyleType.class;
            iterator = spaceSplitResult.iterator();
            while (iterator.hasNext()) {
                s = iterator.next();
                if (fromName(valueType, s) != null) {
                    return s;
                }
            }
        }
        return null;
    }

    static int colorToInt(String value) {
        return Parser.parseColor(value);
    }

    static float parseFloatWithDefault(String value, float defaultValue) {
        return Parser.parseFloat(value, defaultValue);
    }

    private static float parseLengthFloat(String value) {
        return Parser.parseLengthFloat(value);
    }

    static float lengthToFloat(String value) {
        return parseLengthFloat(value);
    }
}
