package com.tencent.calvaza.util;

import android.app.Activity;
import android.content.Context;
import android.content.pm.ActivityInfo;
import android.content.res.ColorStateList;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.os.Looper;
import android.text.SpannableString;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.AbsoluteSizeSpan;
import android.text.style.ForegroundColorSpan;
import android.text.style.ReplacementSpan;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.Window;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.content.ContextCompat;

import com.qmuiteam.qmui.widget.roundwidget.QMUIRoundButtonDrawable;
import com.tencent.calvaza.WRApplicationContext;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Locale;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * The app's general view helpers: dp conversion, screen sizes, prices, highlighted and sized text,
 * and the common button backgrounds.
 */
public class UIUtil {
    private static final String TAG = "UIUtil";

    private static final Pattern FORMAT_SPECIFIER =
            Pattern.compile("%(\\d+\\$)?([-#+ 0,(<]*)?(\\d+)?(\\.\\d+)?([tT])?([a-zA-Z%])");

    public static int dpToPx(int dp) {
        return (int) (dp * DeviceInfo.DENSITY + 0.5f);
    }

    public static void assertInMainThread() {
        if (Looper.myLooper() != Looper.getMainLooper()) {
            throw new IllegalStateException("must be called on the main thread, not " + Thread.currentThread().getName());
        }
    }

    // ---------------------------------------------------------------- prices

    /** Two decimals always: 1.5f gives "1.50". */
    public static String regularizePrice(float price) {
        return String.format(Locale.US, "%.2f", price);
    }

    public static String regularizePrice(double price) {
        return regularizePrice((float) price);
    }

    /** Two decimals at most, trailing zeros dropped: 15.00 gives "15", 9.90 gives "9.9". */
    public static String regularizePriceShort(float price) {
        String s = regularizePrice(price);
        if (s.indexOf('.') >= 0) {
            int end = s.length();
            while (end > 0 && s.charAt(end - 1) == '0') {
                end--;
            }
            if (end > 0 && s.charAt(end - 1) == '.') {
                end--;
            }
            s = s.substring(0, end);
        }
        return s;
    }

    public static String regularizePriceShort(double price) {
        return regularizePriceShort((float) price);
    }

    /** An Int price is in fen (hundredths of a yuan), as the membership cards hold it: 1900 gives "19.00". */
    public static String regularizePrice(int priceInFen) {
        return regularizePrice(priceInFen / 100.0);
    }

    /** An Int price in fen, shortened: 1900 gives "19", 990 gives "9.9". */
    public static String regularizePriceShort(int priceInFen) {
        return regularizePriceShort(priceInFen / 100.0);
    }

    /**
     * The price after a member-card discount of [discount] percent off (book.mcardDiscount), to
     * the cent: 10f with 20 gives 8f.
     */
    public static float priceDiscount(float price, int discount) {
        if (discount <= 0) {
            return price;
        }
        double discounted = price * (100 - Math.min(discount, 100)) / 100.0;
        return (float) (Math.round(discounted * 100) / 100.0);
    }

    // ---------------------------------------------------------------- text

    /**
     * Formats [format] with [args], each argument's text drawn at [bigSize] px in [typeface] and
     * followed by [spacing] px of room; the rest of the text keeps the view's own size, e.g.
     * ("%d天", sp(22), dip(2), bold, 5) gives a big "5" then "天".
     */
    public static SpannableString makeBigSizeSpannableString(String format, int bigSize, int spacing,
                                                          @Nullable Typeface typeface, Object... args) {
        SpannableStringBuilder builder = new SpannableStringBuilder();
        if (format == null) {
            return new SpannableString(builder);
        }
        Matcher matcher = FORMAT_SPECIFIER.matcher(format);
        int last = 0;
        int ordinary = 0;
        while (matcher.find()) {
            builder.append(format, last, matcher.start());
            last = matcher.end();
            String conversion = matcher.group(6);
            if ("%".equals(conversion)) {
                builder.append('%');
                continue;
            }
            if ("n".equals(conversion)) {
                builder.append('\n');
                continue;
            }
            int index;
            if (matcher.group(1) != null) {
                index = Integer.parseInt(matcher.group(1).substring(0, matcher.group(1).length() - 1)) - 1;
            } else {
                index = ordinary++;
            }
            Object arg = args != null && index >= 0 && index < args.length ? args[index] : null;
            String single = "%" + nullToEmpty(matcher.group(2)) + nullToEmpty(matcher.group(3))
                    + nullToEmpty(matcher.group(4)) + nullToEmpty(matcher.group(5)) + conversion;
            String text;
            try {
                text = String.format(Locale.getDefault(), single, arg);
            } catch (RuntimeException e) {
                text = String.valueOf(arg);
            }
            int start = builder.length();
            builder.append(text);
            int end = builder.length();
            if (end > start) {
                builder.setSpan(new AbsoluteSizeSpan(bigSize), start, end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                if (typeface != null) {
                    builder.setSpan(new TypefaceSpanCompat(typeface), start, end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                }
                if (spacing > 0) {
                    builder.setSpan(new TrailingSpaceSpan(spacing, bigSize, typeface), start, end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                }
            }
        }
        builder.append(format, last, format.length());
        // A SpannableString keeps the spans, and callers may hand it on where one is asked for.
        return new SpannableString(builder);
    }

    private static String nullToEmpty(@Nullable String s) {
        return s == null ? "" : s;
    }

    /** Every occurrence of each of [highlights] in [text], in the color of [colorResId]. */
    public static SpannableString highlight(Context context, int colorResId, @Nullable CharSequence text,
                                            @Nullable List<String> highlights) {
        SpannableString res = new SpannableString(text == null ? "" : text);
        int color = ContextCompat.getColor(context, colorResId);
        for (android.util.Pair<Integer, Integer> index : highlightIndeces(res.toString(), highlights)) {
            res.setSpan(new ForegroundColorSpan(color), index.first, index.second, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        }
        return res;
    }

    /**
     * [first, second) of every occurrence of each non-empty string of [highlights] in [text],
     * matched without regard to case, in order of position.
     */
    public static List<android.util.Pair<Integer, Integer>> highlightIndeces(@Nullable String text,
                                                                             @Nullable List<String> highlights) {
        List<android.util.Pair<Integer, Integer>> result = new ArrayList<>();
        if (TextUtils.isEmpty(text) || highlights == null || highlights.isEmpty()) {
            return result;
        }
        String lower = text.toLowerCase(Locale.getDefault());
        for (String h : highlights) {
            if (TextUtils.isEmpty(h)) {
                continue;
            }
            String key = h.toLowerCase(Locale.getDefault());
            int from = 0;
            int pos;
            while ((pos = lower.indexOf(key, from)) >= 0) {
                result.add(new android.util.Pair<>(pos, pos + key.length()));
                from = pos + key.length();
            }
        }
        Collections.sort(result, (a, b) -> a.first.equals(b.first) ? b.second - a.second : a.first - b.first);
        return result;
    }

    /**
     * Trims each paragraph and drops the empty ones; the paragraphs are joined by one line break,
     * each led by two full-width spaces when [indent] is set.
     */
    public static String formatParagraphString(@Nullable String text, boolean indent) {
        if (text == null) {
            return "";
        }
        String[] lines = text.split("\\r\\n|\\r|\\n");
        StringBuilder sb = new StringBuilder();
        for (String line : lines) {
            String trimmed = trimAllSpace(line);
            if (trimmed.isEmpty()) {
                continue;
            }
            if (sb.length() > 0) {
                sb.append('\n');
            }
            if (indent) {
                sb.append("\u3000\u3000");
            }
            sb.append(trimmed);
        }
        return sb.toString();
    }

    /** [text] without its leading and trailing blanks, full-width and non-breaking spaces too. */
    public static String trimAllSpace(@Nullable String text) {
        if (text == null) {
            return "";
        }
        int start = 0;
        int end = text.length();
        while (start < end && isSpace(text.charAt(start))) {
            start++;
        }
        while (end > start && isSpace(text.charAt(end - 1))) {
            end--;
        }
        return text.substring(start, end);
    }

    private static boolean isSpace(char c) {
        return Character.isWhitespace(c) || Character.isSpaceChar(c) || c == '\u3000' || c == '\u00a0' || c == '\ufeff';
    }

    /** How many characters of [text] are not blanks. */
    public static int nonWhiteSpaceCount(@Nullable String text) {
        if (text == null) {
            return 0;
        }
        int count = 0;
        for (int i = 0; i < text.length(); i++) {
            if (!isSpace(text.charAt(i))) {
                count++;
            }
        }
        return count;
    }

    /** A CSS color of an ARGB int: "rgb(r, g, b)", the alpha left out. */
    public static String colorToRGBString(int color) {
        return "rgb(" + Color.red(color) + ", " + Color.green(color) + ", " + Color.blue(color) + ")";
    }

    // ---------------------------------------------------------------- views and windows

    /** Sets the background resource and puts back the padding the view had before. */
    public static void setBackgroundKeepingPadding(View view, int backgroundResId) {
        int left = view.getPaddingLeft();
        int top = view.getPaddingTop();
        int right = view.getPaddingRight();
        int bottom = view.getPaddingBottom();
        view.setBackgroundResource(backgroundResId);
        view.setPadding(left, top, right, bottom);
    }

    public static void setBackgroundKeepingPadding(View view, @Nullable Drawable background) {
        int left = view.getPaddingLeft();
        int top = view.getPaddingTop();
        int right = view.getPaddingRight();
        int bottom = view.getPaddingBottom();
        view.setBackground(background);
        view.setPadding(left, top, right, bottom);
    }

    public static void requestApplyInsets(@Nullable Window window) {
        if (window != null) {
            window.getDecorView().requestApplyInsets();
        }
    }

    /** The width the app's window has (split screen and free-form windows count), from [view]'s root. */
    public static int getAppDisplayWidth(Context context, @Nullable View view) {
        View root = view == null ? null : view.getRootView();
        if (root != null && root.getWidth() > 0) {
            return root.getWidth();
        }
        return context.getResources().getDisplayMetrics().widthPixels;
    }

    public static int getAppDisplayWidth(Context context, @Nullable Window window) {
        return getAppDisplayWidth(context, window == null ? null : window.getDecorView());
    }

    public static int getAppDisplayHeight(Context context, @Nullable View view) {
        View root = view == null ? null : view.getRootView();
        if (root != null && root.getHeight() > 0) {
            return root.getHeight();
        }
        return context.getResources().getDisplayMetrics().heightPixels;
    }

    public static int getAppDisplayHeight(Context context, @Nullable Window window) {
        return getAppDisplayHeight(context, window == null ? null : window.getDecorView());
    }

    /**
     * A blurred copy of [source] (a box blur of the given radius run three times, which comes
     * close to a gaussian one); null when the copy does not fit in memory.
     */
    @Nullable
    public static Bitmap fastblur(Bitmap source, int radius) {
        if (source == null) {
            return null;
        }
        Bitmap bitmap;
        try {
            bitmap = source.copy(Bitmap.Config.ARGB_8888, true);
        } catch (OutOfMemoryError e) {
            return null;
        }
        if (bitmap == null || radius < 1) {
            return bitmap;
        }
        int w = bitmap.getWidth();
        int h = bitmap.getHeight();
        int[] pix = new int[w * h];
        int[] tmp = new int[w * h];
        bitmap.getPixels(pix, 0, w, 0, 0, w, h);
        for (int pass = 0; pass < 3; pass++) {
            boxBlur(pix, tmp, w, h, radius, true);
            boxBlur(tmp, pix, w, h, radius, false);
        }
        bitmap.setPixels(pix, 0, w, 0, 0, w, h);
        return bitmap;
    }

    private static void boxBlur(int[] in, int[] out, int w, int h, int r, boolean horizontal) {
        int lines = horizontal ? h : w;
        int len = horizontal ? w : h;
        for (int line = 0; line < lines; line++) {
            long a = 0, rr = 0, g = 0, b = 0;
            int count = 0;
            for (int i = -r; i <= r; i++) {
                int k = Math.min(Math.max(i, 0), len - 1);
                int c = in[horizontal ? line * w + k : k * w + line];
                a += c >>> 24; rr += (c >> 16) & 0xff; g += (c >> 8) & 0xff; b += c & 0xff;
                count++;
            }
            for (int i = 0; i < len; i++) {
                out[horizontal ? line * w + i : i * w + line] = (int) (a / count) << 24 | (int) (rr / count) << 16 | (int) (g / count) << 8 | (int) (b / count);
                int outIdx = Math.min(Math.max(i - r, 0), len - 1);
                int inIdx = Math.min(Math.max(i + r + 1, 0), len - 1);
                int co = in[horizontal ? line * w + outIdx : outIdx * w + line];
                int ci = in[horizontal ? line * w + inIdx : inIdx * w + line];
                a += (ci >>> 24) - (co >>> 24);
                rr += ((ci >> 16) & 0xff) - ((co >> 16) & 0xff);
                g += ((ci >> 8) & 0xff) - ((co >> 8) & 0xff);
                b += (ci & 0xff) - (co & 0xff);
            }
        }
    }

    // ---------------------------------------------------------------- nested helpers

    public static class ColorUtil {
        /** [color] with its alpha set to [alpha] (0..1). */
        public static int setColorAlpha(int color, float alpha) {
            int a = Math.round(Math.max(0f, Math.min(1f, alpha)) * 255);
            return (color & 0x00ffffff) | (a << 24);
        }
    }

    public static class DeviceUtil {
        /** Keeps the activity in the orientation it has now until it is unlocked. */
        public static void lockScreenOrientation(@Nullable Activity activity) {
            if (activity == null) {
                return;
            }
            activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LOCKED);
        }

        public static void unlockScreenOrientation(@Nullable Activity activity) {
            if (activity != null) {
                activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED);
            }
        }
    }

    public static class DeviceInfo {
        public enum DeviceScreenType {
            DEVICE_SCREEN_TYPE_NORMAL,
            /** A screen at least 600dp wide on its short side (a pad or a large e-ink device). */
            DEVICE_SCREEN_TYPE_WIDE
        }

        public static final float DENSITY = Resources.getSystem().getDisplayMetrics().density;

        private static DisplayMetrics metrics() {
            Context context = WRApplicationContext.sharedContext();
            return context != null ? context.getResources().getDisplayMetrics() : Resources.getSystem().getDisplayMetrics();
        }

        /** Width of the display in its present orientation. */
        public static int getDeviceWidth() {
            return metrics().widthPixels;
        }

        public static int getDeviceHeight() {
            return metrics().heightPixels;
        }

        /** Width of the screen in portrait: the short side. */
        public static int getDeviceScreenWidth() {
            DisplayMetrics m = metrics();
            return Math.min(m.widthPixels, m.heightPixels);
        }

        /** Height of the screen in portrait: the long side. */
        public static int getDeviceScreenHeight() {
            DisplayMetrics m = metrics();
            return Math.max(m.widthPixels, m.heightPixels);
        }

        /** The display height less the status bar. */
        public static int getDeviceUsefulScreenHeight() {
            Context context = WRApplicationContext.sharedContext();
            int statusBar = 0;
            if (context != null) {
                int id = context.getResources().getIdentifier("status_bar_height", "dimen", "android");
                if (id > 0) {
                    statusBar = context.getResources().getDimensionPixelSize(id);
                }
            }
            return getDeviceHeight() - statusBar;
        }

        public static DeviceScreenType getDeviceScreenType() {
            Context context = WRApplicationContext.sharedContext();
            int smallestDp;
            if (context != null) {
                Configuration configuration = context.getResources().getConfiguration();
                smallestDp = configuration.smallestScreenWidthDp;
            } else {
                smallestDp = (int) (getDeviceScreenWidth() / DENSITY);
            }
            return smallestDp >= 600 ? DeviceScreenType.DEVICE_SCREEN_TYPE_WIDE : DeviceScreenType.DEVICE_SCREEN_TYPE_NORMAL;
        }
    }

    public static class DrawableTools {
        private static final int GOLDEN = 0xFFC9A063;
        private static final int BORDER_GRAY = 0xFFD8D8D8;

        /** Tints [drawable] with [color] (the drawable is mutated so shared states stay as they were). */
        public static void setDrawableTintColor(@Nullable Drawable drawable, int color) {
            if (drawable == null) {
                return;
            }
            drawable.mutate().setColorFilter(new PorterDuffColorFilter(color, PorterDuff.Mode.SRC_IN));
        }

        /** A fully rounded button background filled with [color]. */
        public static QMUIRoundButtonDrawable getCommonThemeButtonBackgroundDrawable(int color) {
            QMUIRoundButtonDrawable drawable = new QMUIRoundButtonDrawable();
            drawable.setBgData(ColorStateList.valueOf(color));
            drawable.setIsRadiusAdjustBounds(true);
            return drawable;
        }

        /** A fully rounded, unfilled button background with a 1dp border of [color]. */
        public static QMUIRoundButtonDrawable getCommonGhostButtonDrawable(Context context, int color) {
            QMUIRoundButtonDrawable drawable = new QMUIRoundButtonDrawable();
            drawable.setBgData(ColorStateList.valueOf(Color.TRANSPARENT));
            drawable.setStrokeData(Math.max(1, dpToPx(1)), ColorStateList.valueOf(color));
            drawable.setIsRadiusAdjustBounds(true);
            return drawable;
        }

        /** A fully rounded golden button background (member-card buttons). */
        public static QMUIRoundButtonDrawable getCommonGoldenButtonDrawable(Context context) {
            return getCommonThemeButtonBackgroundDrawable(GOLDEN);
        }

        /** A white button with a thin gray border and fully rounded ends. */
        public static GradientDrawable getCommonButtonBackgroundDrawable(Context context) {
            return getCommonButtonBackgroundDrawable(context, false, 0);
        }

        /**
         * A white button with a thin gray border; with [useRadius] its corners have [radius] px,
         * otherwise the ends are fully rounded.
         */
        public static GradientDrawable getCommonButtonBackgroundDrawable(Context context, boolean useRadius, int radius) {
            QMUIRoundButtonDrawable drawable = new QMUIRoundButtonDrawable();
            drawable.setBgData(ColorStateList.valueOf(Color.WHITE));
            drawable.setStrokeData(Math.max(1, dpToPx(1) / 2), ColorStateList.valueOf(BORDER_GRAY));
            if (useRadius) {
                drawable.setIsRadiusAdjustBounds(false);
                drawable.setCornerRadius(radius);
            } else {
                drawable.setIsRadiusAdjustBounds(true);
            }
            return drawable;
        }

        /** A left-to-right dark gradient bar with fully rounded ends. */
        public static GradientDrawable getCommonGradientButtonBackgroundDrawable() {
            GradientDrawable drawable = new GradientDrawable(GradientDrawable.Orientation.LEFT_RIGHT,
                    new int[]{0xFF3C3C3C, 0xFF000000});
            drawable.setCornerRadius(dpToPx(100));
            return drawable;
        }

        /**
         * The black badge behind an unread count: corners of [radius] px, or fully rounded ends
         * when [radius] is 0.
         */
        public static GradientDrawable getUnreadViewBackgroundDrawable(Context context, float radius) {
            QMUIRoundButtonDrawable drawable = new QMUIRoundButtonDrawable();
            drawable.setBgData(ColorStateList.valueOf(Color.BLACK));
            if (radius > 0) {
                drawable.setIsRadiusAdjustBounds(false);
                drawable.setCornerRadius(radius);
            } else {
                drawable.setIsRadiusAdjustBounds(true);
            }
            return drawable;
        }
    }

    /** Draws its text in a typeface (TypefaceSpan(Typeface) needs API 28). */
    private static final class TypefaceSpanCompat extends android.text.style.MetricAffectingSpan {
        private final Typeface typeface;

        TypefaceSpanCompat(Typeface typeface) {
            this.typeface = typeface;
        }

        @Override
        public void updateDrawState(android.text.TextPaint tp) {
            tp.setTypeface(typeface);
        }

        @Override
        public void updateMeasureState(@NonNull android.text.TextPaint tp) {
            tp.setTypeface(typeface);
        }
    }

    /** Draws its text at [size] px and leaves [space] px after it. */
    private static final class TrailingSpaceSpan extends ReplacementSpan {
        private final int space;
        private final int size;
        private final Typeface typeface;

        TrailingSpaceSpan(int space, int size, @Nullable Typeface typeface) {
            this.space = space;
            this.size = size;
            this.typeface = typeface;
        }

        private void apply(Paint paint) {
            paint.setTextSize(size);
            if (typeface != null) {
                paint.setTypeface(typeface);
            }
        }

        @Override
        public int getSize(@NonNull Paint paint, CharSequence text, int start, int end, @Nullable Paint.FontMetricsInt fm) {
            Paint p = new Paint(paint);
            apply(p);
            if (fm != null) {
                p.getFontMetricsInt(fm);
            }
            return Math.round(p.measureText(text, start, end)) + space;
        }

        @Override
        public void draw(@NonNull Canvas canvas, CharSequence text, int start, int end, float x, int top, int y, int bottom, @NonNull Paint paint) {
            Paint p = new Paint(paint);
            apply(p);
            canvas.drawText(text, start, end, x, y, p);
        }
    }
}
