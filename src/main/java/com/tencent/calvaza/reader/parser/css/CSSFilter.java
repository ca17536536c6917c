/*
 * Maps CSS properties to theme-dependent value transforms and scales font sizes against the
 * reader's settings. fromReaderSetting fills a registry keyed by property hash code with
 * IntFilters: text and border colors change under the dark theme, background colors are multiplied
 * by the theme's tint, and the background filter becomes the tint itself. filter(property, value)
 * looks up that registry and passes values through untouched when nothing is registered or the
 * value is null. Theme checks run each time a filter is applied, not when it is registered, so one
 * CSSFilter follows later theme changes.
 */
package com.tencent.calvaza.reader.parser.css;

import android.content.Context;
import android.graphics.Color;
import android.util.SparseArray;

import androidx.annotation.NonNull;
import androidx.core.content.ContextCompat;

import com.tencent.qbar.R;
import com.tencent.calvaza.reader.font.FontSizeService;
import com.tencent.calvaza.reader.theme.ThemeManager;
import com.tencent.calvaza.storage.ReaderSQLiteStorage;
import com.tencent.calvaza.util.WeTeX;

public class CSSFilter {
    /**
     * Loaded once at class initialization from app resources, so WeTeX must already hold a context
     * when this class is first touched; its length bounds the valid font size indexes in fontsize.
     */
    private static final int[] FONT_SIZES = WeTeX.getContext().getResources().getIntArray(R.array.reader_content_text_sizes);
    private final SparseArray<Filter> filters = new SparseArray<>();
    /**
     * Compared with ThemeManager.getThemeName of the reader type to decide the dark theme, while
     * the tint switches below go by the current theme resource id instead.
     */
    private static final String darkTheme = "com.tencent.calvaza:xml/reader_black";

    static int themedBackgroundColor(int color) {
        return bgColorWithTheme(color);
    }

    /**
     * Multiplies the color channel by channel with the current theme's tint; themes other than the
     * three listed return the color unchanged.
     */
    private static int bgColorWithTheme(int color) {
        Context context = WeTeX.getContext();
        switch (ThemeManager.getInstance().getCurrentThemeResId()) {
            case com.tencent.calvaza.eink.R.xml.reader_black:
                return porterDuffModeMultiply(ContextCompat.getColor(context, com.tencent.weread.qr.R.color.config_color_reader_black_09), color);
            case com.tencent.calvaza.eink.R.xml.reader_green:
                return porterDuffModeMultiply(ContextCompat.getColor(context, com.tencent.weread.qr.R.color.config_color_reader_green_09), color);
            case com.tencent.calvaza.eink.R.xml.reader_yellow:
                return porterDuffModeMultiply(ContextCompat.getColor(context, com.tencent.weread.qr.R.color.config_color_reader_yellow_09), color);
            default:
                return color;
        }
    }

    public static CSSFilter fromReaderSetting() {
        CSSFilter f = new CSSFilter();
        f.clear();
        f.put(CSS.Text.COLOR, new IntFilter() {
            @Override
            public int filter(int value) {
                // Text is inverted only when the reader type's theme name equals the dark theme;
                // any other theme keeps the authored color.
                return (darkTheme.equals(ThemeManager.getThemeName(ThemeManager.getInstance().getReaderType()))) ? inverseColor(value) : value;
            }
        });
        f.put(CSS.Background.BACKGROUND_COLOR, new IntFilter() {
            @Override
            public int filter(int value) {
                // Transparent backgrounds stay transparent under every theme, and the default
                // white theme keeps authored colors; otherwise the theme tint is multiplied in.
                return value == Color.TRANSPARENT || ThemeManager.getInstance().getCurrentThemeResId() == com.tencent.calvaza.eink.R.xml.default_white ? value : themedBackgroundColor(value);
            }
        });
        f.put(CSS.Background.BACKGROUND_FILTER, new IntFilter() {
            @Override
            public int filter(int value) {
                // The incoming value is ignored: the result is the theme's tint, or transparent
                // for themes without one.
                Context context = WeTeX.getContext();
                switch (ThemeManager.getInstance().getCurrentThemeResId()) {
                    case com.tencent.calvaza.eink.R.xml.reader_black:
                        return ContextCompat.getColor(context, com.tencent.weread.qr.R.color.config_color_reader_black_09);
                    case com.tencent.calvaza.eink.R.xml.reader_green:
                        return ContextCompat.getColor(context, com.tencent.weread.qr.R.color.config_color_reader_green_09);
                    case com.tencent.calvaza.eink.R.xml.reader_yellow:
                        return ContextCompat.getColor(context, com.tencent.weread.qr.R.color.config_color_reader_yellow_09);
                    default:
                        return Color.TRANSPARENT;
                }
            }
        });
        // All four border sides share the same dark-theme rule, which fixes brightness rather than
        // inverting it.
        inverseByKey(CSS.CSSBorderColor.BORDER_BOTTOM_COLOR, f);
        inverseByKey(CSS.CSSBorderColor.BORDER_TOP_COLOR, f);
        inverseByKey(CSS.CSSBorderColor.BORDER_LEFT_COLOR, f);
        inverseByKey(CSS.CSSBorderColor.BORDER_RIGHT_COLOR, f);
        return f;
    }

    private static void inverseByKey(CSS.CSSProperty property, CSSFilter f) {
        f.put(property, new IntFilter() {
            @Override
            public int filter(int value) {
                return (darkTheme.equals(ThemeManager.getThemeName(ThemeManager.getInstance().getReaderType()))) ? inverseBorderColor(value) : value;
            }
        });
    }


    /**
     * Keeps hue, saturation and alpha and remaps brightness V to 0.53 - 0.06·V, so V 0 becomes
     * 0.53 and V 1 becomes about 0.47, pulling both ends toward the middle.
     */
    public static int inverseColor(int color) {
        int alpha = Color.alpha(color);
        float[] hsv = new float[3];
        Color.colorToHSV(color, hsv);
        // alpha is an int from 0 to 255, so this holds for any color with alpha 1 or more; only
        // fully transparent colors keep their brightness.
        if (alpha > 0.6) {
            hsv[2] = 0.53f - hsv[2] * 0.059999973f;
        }
        return Color.HSVToColor(alpha, hsv);
    }

    public static int inverseBorderColor(final int color) {
        int alpha = Color.alpha(color);
        float[] hsv = new float[3];
        Color.colorToHSV(color, hsv);
        // Brightness is forced to 0.2 whatever it was, so every border keeps its hue and
        // saturation but ends equally dark.
        hsv[2] = 0.2f;
        return Color.HSVToColor(alpha, hsv);
    }

    /**
     * Reference scale at index 2; the call resolves to the private static fontsize(int, boolean),
     * not the three-argument instance method.
     */
    public static float getDefaultFontSizeRate(boolean isFreshBook) {
        return fontsize(2, isFreshBook);
    }

    public static float getCurrentFontSize(boolean isFreshBook) {
        int fontSize = ReaderSQLiteStorage.Companion.sharedInstance().getSetting().getFontSize();
        return FontSizeService.INSTANCE.getFontSizeInSp(fontSize, isFreshBook);
    }

    /**
     * Returns coefficient times the ratio of the chosen size to the index 2 size, so the divisor
     * 10.5 in both cancels out. Example: 21 sp at the index and 14 sp at index 2 with coefficient
     * 1.5 give 1.5 × (2.0 / 1.333) = 2.25.
     */
    float fontsize(float coefficient, int fontSize, boolean isFreshBook) {
        // An index outside FONT_SIZES falls back to the stored reader setting, which is only
        // clamped at the top end.
        if (fontSize < 0 || fontSize >= FONT_SIZES.length) {
            fontSize = ReaderSQLiteStorage.Companion.sharedInstance().getSetting().getFontSize();
            if (fontSize >= FONT_SIZES.length) {
                fontSize = FONT_SIZES.length - 1;
            }
        }

        return coefficient * (fontsize(fontSize, isFreshBook) / getDefaultFontSizeRate(isFreshBook));
    }

    private static float fontsize(int fontSize, boolean isFreshBook) {
        return (float) (FontSizeService.INSTANCE.getFontSizeInSp(fontSize, isFreshBook) / 10.5);
    }

    /**
     * Multiplies each ARGB channel pair and divides by 255 with integer truncation, so a 255
     * channel leaves the other side unchanged and 0 gives 0; e.g. red 128 × 200 / 255 gives 100.
     */
    private static int porterDuffModeMultiply(int foreground, int background) {
        int a = Color.alpha(foreground) * Color.alpha(background) / 255;
        int r = Color.red(foreground) * Color.red(background) / 255;
        int g = Color.green(foreground) * Color.green(background) / 255;
        int b = Color.blue(foreground) * Color.blue(background) / 255;
        return Color.argb(a, r, g, b);
    }

    public void clear() {
        filters.clear();
    }

    /**
     * Null values pass through without a lookup, and properties with no registered filter return
     * the value as given. The generic Filter overload is called here, so an IntFilter needs an
     * Integer and a FloatFilter a Float, or the cast inside throws ClassCastException.
     */
    public <T> T filter(CSS.CSSProperty property, T value) {
        if (value == null) {
            return value;
        }
        Filter filter = filters.get(property.hashCode());
        if (filter != null) {
            return filter.filter(value);
        }
        return value;
    }

    public void put(CSS.CSSProperty property, Filter filter) {
        // Keyed by the property's hashCode; putting a filter for a property that already has one
        // replaces it.
        filters.put(property.hashCode(), filter);
    }

    /**
     * Three overloads let one registry serve int, float and boxed values; each abstract base
     * derives two of them from the third.
     */
    public interface Filter {
        int filter(final int color);

        float filter(final float f);

        <T> T filter(@NonNull T value);
    }

    public static abstract class IntFilter implements Filter {
        public abstract int filter(final int color);

        @Override
        public float filter(float f) {
            // Floats are truncated toward zero before filtering, so 12.9 is filtered as 12 and the
            // int result is widened back to float.
            return filter((int) f);
        }

        @Override
        public <T> T filter(@NonNull T value) {
            return (T) Integer.valueOf(filter(((Integer) value).intValue()));
        }
    }

    public static abstract class FloatFilter implements Filter {
        public abstract float filter(final float f);

        @Override
        public int filter(int color) {
            // The int is widened to float, filtered, and the result is truncated back to int.
            return (int) filter((float) color);
        }

        @Override
        public <T> T filter(@NonNull T value) {
            return (T) Float.valueOf(filter(((Float) value).floatValue()));
        }
    }
}
