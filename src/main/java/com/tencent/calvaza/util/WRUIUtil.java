/*
 * Static helpers that turn app data into display text and adjust views. Counts, prices, byte sizes
 * and reading times become short strings. Spannable builders add fonts, colours, strike-through,
 * keyword highlights, and verify, rating and star icons. Book author lines are built by
 * getBookAuthorForShow, then the four-argument renderBookAuthor, then the TextView overload, one
 * feeding the next. View helpers cover forced layout, list scrolling, one-shot pre-draw hooks and
 * a praise animation that stores state in the view's tag. Many members only forward to UIUtil,
 * FontRepo, QMUI helpers or other app classes, so the rules of those helpers decide their output.
 */
package com.tencent.calvaza.util;

import android.animation.Animator;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.animation.TimeInterpolator;
import android.content.Context;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.style.BackgroundColorSpan;
import android.text.style.ForegroundColorSpan;
import android.text.style.RelativeSizeSpan;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.WindowManager;

import androidx.annotation.NonNull;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.alibaba.fastjson.JSON;
import com.google.common.base.Joiner;
import com.google.common.base.Strings;
import com.google.common.collect.FluentIterable;
import com.qmuiteam.qmui.span.QMUICustomTypefaceSpan;
import com.qmuiteam.qmui.span.QMUIMarginImageSpan;
import com.qmuiteam.qmui.span.QMUITouchableSpan;
import com.qmuiteam.qmui.util.QMUIDisplayHelper;
import com.qmuiteam.qmui.util.QMUIDrawableHelper;
import com.qmuiteam.qmui.util.QMUISpanHelper;
import com.tencent.calvaza.WRApplicationContext;
import com.tencent.calvaza.book.domain.AuthorSegmentForShow;
import com.tencent.calvaza.book.domain.AuthorSeq;
import com.tencent.calvaza.book.BookHelper;
import com.tencent.calvaza.bookservice.model.BookService;
import com.tencent.calvaza.crashreport.WRCrashReport;
import com.tencent.calvaza.feature.ChargeType;
import com.tencent.calvaza.font.FontRepo;
import com.tencent.calvaza.midasconfig.MidasPayConfig;
import com.tencent.calvaza.model.customize.RatingDetail;
import com.tencent.calvaza.model.domain.Book;
import com.tencent.calvaza.model.domain.BookExtra;
import com.tencent.calvaza.model.domain.Chapter;
import com.tencent.calvaza.model.domain.User;
import com.tencent.calvaza.network.WRKotlinService;
import com.tencent.calvaza.ui.icon.IconRepeatSpan;
import com.tencent.calvaza.ui.LoadMoreItemView;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import javax.annotation.Nullable;

import kotlin.Pair;

import moai.feature.Features;

/**
 * UI Util
 *
 */
public class WRUIUtil {
    /** The shadow sizes of com.tencent.calvaza.util.ShadowTools, under the name views use: WRUIUtil.ShadowTools. */
    public static final class ShadowTools {
        public static final int SHADOW_ELEVATION = com.tencent.calvaza.util.ShadowTools.SHADOW_ELEVATION;
        public static final float SHADOW_ALPHA_MAX = com.tencent.calvaza.util.ShadowTools.SHADOW_ALPHA_MAX;

        private ShadowTools() {
        }
    }

    /**
     * Log tag for the info entry written when an author id in renderBookAuthor is not a number.
     */
    private static final String TAG = "WRUIUtil";

    /**
     * The app's named UI fonts, each a font file of {@link FontRepo}. The typeface is null until the
     * font is ready, so a view given null keeps its default font.
     */
    public enum WRTypeface {
        SI_YUAN_SONG_TI(FontRepo.FONT_NAME_SI_YUAN_SONG_TI_MEDIUM),
        SI_YUAN_SONG_TI_SEMI_BOLD(FontRepo.FONT_NAME_SI_YUAN_SONG_TI_SEMI_BOLD),
        SourceHanSerifCN_Bold(FontRepo.FONT_NAME_SI_YUAN_SONG_TI_BOLD),
        Din_Medium(FontRepo.FONT_NAME_DIN_MEDIUM),
        Din_Regular(FontRepo.FONT_NAME_DIN_REGULAR),
        WECHAT_NUMBER(FontRepo.WECHAT_NUMBER),
        /**
         * The only constant that gives a literal file name instead of a FontRepo constant, so its
         * name must match the bundled or downloaded file exactly.
         */
        FangZhengYouSong("FZYouSJJW_509R_1.ttf");

        private final String fontName;

        WRTypeface(String fontName) {
            this.fontName = fontName;
        }

        public String getFontName() {
            return fontName;
        }

        /**
         * Whether the font file is bundled under the app's "fonts" assets; an empty name or an
         * error listing the folder counts as not bundled.
         */
        public boolean isAssetsFileExists() {
            return fontName != null && com.tencent.calvaza.font.AssetsFontProvider.isAssetsFileExists(fontName);
        }

        @Nullable
        public static Typeface getTypeFace(WRTypeface typeface) {
            return FontRepo.INSTANCE.getTypefaceIfReady(typeface.fontName);
        }
    }

    /**
     * Placeholder text that the verify image span is laid over; renderBookAuthor appends the same
     * literal, so the two must stay identical. It is public and not final, so any caller can
     * reassign it.
     */
    public static String VERIFY_SPAN_STRING = "[verify]";

    /**
     * Size codes that makeVerifyDrawable turns into icon resources; any other value gets the LARGE
     * icon.
     */
    public static final int VERIFY_ICON_SIZE_SMALL = 0;
    public static final int VERIFY_ICON_SIZE_MEDIUM = 1;
    public static final int VERIFY_ICON_SIZE_LARGE = 2;
    public static final int VERIFY_ICON_SIZE_PROFILE = 3;
    /**
     * STAR_SPACING_SHARE_PICTURE is a raw pixel count, while LARGE_STAR_SPACING is 11dp converted
     * to pixels once, when the class loads.
     */
    public static final int STAR_SPACING_SHARE_PICTURE = 24;
    public static final int SMALL_STAR_SPACING = 0;
    public static final int LARGE_STAR_SPACING = UIUtil.dpToPx(11);

    /**
     * Works out the horizontal insets that place grid cells by column. The column index is
     * position % mColumn; the left inset is that column's share of listWidth and the right inset
     * is what is left after the column's end. Example with mColumn 3 and listWidth 30: position 4
     * is column 1, so left = 30*1/3 = 10 and right = 30*(1-2/3) = 10. Position 0 gives left 0 and
     * right 20. Adding 0.5f before the cast rounds to the nearest pixel.
     */
    public static void calculateItemMarginInGridLayout(Rect outRect, int position, int mColumn,
                                                       int mColumnMargin, int listWidth) {
        float leftRatio = (position % mColumn) / (float) mColumn;
        float rightRatio = (1.0f - (position % mColumn + 1) / (float) mColumn);

        outRect.left = (int) (listWidth * leftRatio + 0.5f);//需要显示全屏格子+0.5f，用于四舍五入取整数
        outRect.right = (int) (listWidth * rightRatio + 0.5f);//需要显示全屏格子

        // Only rows after the first get the top gap. For the first row outRect.top is left as the
        // caller passed it.
        if (position / mColumn > 0) {
            outRect.top = mColumnMargin;
        }
    }

    /**
     * Recursively flags v and every descendant, depth-first, with forceLayout. That call only
     * marks views as needing layout on the next pass; it does not request one, so a requestLayout
     * is still needed to trigger the pass.
     */
    public static void deepForceLayout(View v) {
        if (!(v instanceof ViewGroup)) {
            v.forceLayout();
            return;
        }
        ViewGroup vg = (ViewGroup) v;
        vg.forceLayout();
        for (int i = 0; i < vg.getChildCount(); i++) {
            deepForceLayout(vg.getChildAt(i));
        }
    }

    /** [text] without its leading and trailing blanks (full-width ones too), as UIUtil.trimAllSpace. */
    public static String trimAllSpace(String text) {
        return UIUtil.trimAllSpace(text);
    }

    /** Jumps a list to its first row. */
    public static void scrollListViewToTop(android.widget.AbsListView listView) {
        if (listView != null) {
            listView.setSelection(0);
        }
    }

    /** Jumps a list of [count] rows to its last row; an empty list stays as it is. */
    public static void scrollListViewToBottom(android.widget.AbsListView listView, int count) {
        if (listView != null && count > 0) {
            listView.setSelection(count - 1);
        }
    }

    /**
     * Picks the deposit label by the ChargeType feature: the free-deposit text when the deposit
     * type is sandbox_free, the normal deposit text otherwise.
     */
    public static String depositString(Context context) {
        ChargeType chargeTypeFeatures = Features.of(ChargeType.class);
        boolean isFreeDepositMode = chargeTypeFeatures.getDepositType() == MidasPayConfig.DepositType.sandbox_free;
        return context.getResources().getString(isFreeDepositMode ? com.tencent.calvaza.eink.R.string.pay_deposit_free : com.tencent.calvaza.eink.R.string.pay_deposit);
    }

    /**
     * Runs runnable once, just before the view's next draw pass. The listener removes itself, so
     * later frames do not run it again.
     */
    public static void doOnPreDraw(final View view, final boolean drawNextFrame, final Runnable runnable) {
        ViewTreeObserver.OnPreDrawListener onPreDrawListener = new ViewTreeObserver.OnPreDrawListener() {
            @Override
            public boolean onPreDraw() {
                // Removal comes before running the task, so the listener is gone even if runnable
                // throws, and a runnable that schedules another pre-draw hook does not hit this
                // one again.
                view.getViewTreeObserver().removeOnPreDrawListener(this);
                runnable.run();
                // The framework treats false from onPreDraw as a cancel of the current draw pass,
                // so drawNextFrame false skips drawing this frame.
                return drawNextFrame;
            }
        };
        view.getViewTreeObserver().addOnPreDrawListener(onPreDrawListener);
    }

    /**
     * Cuts a long text so that the first keyword found in it shows within about suggestLength
     * characters. It returns str unchanged when str is empty, keywords is null, the text already
     * fits, no keyword occurs, or any keyword starts early enough. str must not be null. An empty
     * keyword matches at index 0 and so also keeps the text whole.
     */
    public static String ensureHighlightedVisibleBySliceString(String str, List<String> keywords, int suggestLength) {
        if (str.isEmpty()) return str;
        if (keywords == null) return str;
        if (str.length() <= suggestLength) return str;

        int minIndex = -1;
        for (int i = 0; i < keywords.size(); i++) {
            int index = str.indexOf(keywords.get(i));
            if (index >= 0) {
                // A keyword starting before index suggestLength-1 is already visible, so the whole
                // text is returned at once, even if a keyword checked earlier sat further right.
                if (index + 1 < suggestLength) {
                    return str;
                } else {
                    if (minIndex <= -1 || minIndex > index)
                        minIndex = index;
                }
            }
        }

        if (minIndex < 0) return str;

        // The length of the kept tail plus 3 characters for the "..." marker.
        int exposeLength = str.length() - minIndex + 3;

        int headLength;
        // When the tail and the marker fit, the rest of the budget goes to the head. Example:
        // length 20, suggestLength 11, keyword at 18: exposeLength 5, head 6, result 6+3+2 = 11
        // chars. When they do not fit (keyword at 12: exposeLength 11), the head is 3 chars and
        // the result runs past the budget, 3+3+8 = 14 chars.
        if (exposeLength < suggestLength) {
            headLength = suggestLength - exposeLength;
        } else {
            headLength = 3;
        }

        String head = str.substring(0, headLength);

        return head + "..." + str.substring(minIndex, str.length());
    }

    /**
     * Looks only at the children currently attached to the RecyclerView, last to first, and
     * returns the last LoadMoreItemView in child order. It returns null if that row is not laid
     * out or the view is null.
     */
    public static LoadMoreItemView findLoadMoreView(RecyclerView recyclerView) {
        if (recyclerView == null) {
            return null;
        }
        for (int i = recyclerView.getChildCount() - 1; i >= 0; i--) {
            final View child = recyclerView.getChildAt(i);
            if (child instanceof LoadMoreItemView) {
                return (LoadMoreItemView) child;
            }
        }
        return null;
    }

    /**
     * Shortens counts of 10000 or more into units of ten thousand, marked with "万". Example: 12345
     * with keep1Digit gives "1.2万", and 10000 gives "1万". Smaller counts, including negative ones,
     * come back as plain digits.
     */
    public static String formatNumberToTenThousand(long number, boolean keep1Digit) {

        String ret = getFormatNumber(number, keep1Digit);
        return number >= 10000 ? ret + "万" : ret;
    }

    /**
     * The likes and comments line of a review item, both counts shortened as
     * formatNumberToTenThousand does.
     */
    public static String getReviewSocialInfoString(android.content.res.Resources resources, int likesCount, int commentsCount) {
        return resources.getString(com.tencent.calvaza.eink.R.string.review_social_info,
                formatNumberToTenThousand(likesCount, true), formatNumberToTenThousand(commentsCount, true));
    }

    /**
     * Same text as formatNumberToTenThousand, but the digits are set in the medium Din font taken
     * from FontRepo, which may not be loaded yet.
     */
    public static CharSequence formatNumberToTenThousandWithDinMedium(long number, boolean keep1Digit) {

        String ret = getFormatNumber(number, keep1Digit);
        SpannableStringBuilder spannableStringBuilder = new SpannableStringBuilder(ret);
        Typeface medium = FontRepo.INSTANCE.getTypefaceIfReady("CalvaZaLS-Medium.otf");
        // The span is set before the unit is appended. Its end is exclusive, so the "万" added
        // after it stays in the view's own font.
        spannableStringBuilder.setSpan(new QMUICustomTypefaceSpan("Din", medium), 0, spannableStringBuilder.length(), Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
        if (number >= 10000) {
            spannableStringBuilder.append("万");
        }
        return spannableStringBuilder;
    }

    /**
     * No separator, so the parts of the time run together.
     */
    public static String formatReadTime(int minute) {
        return formatReadTime(minute, null);
    }

    /**
     * Joins the non-zero hour and minute parts from DateUtil.toHourMinute, each followed by its
     * unit word, and drops the zero parts. If the split is [1, 30], the result is "1小时30分钟"; with
     * joiner " " it is "1 小时 30 分钟", since the joiner also goes between a number and its unit. 0
     * minutes yields "".
     */
    public static String formatReadTime(int minute, @Nullable String joiner) {
        int[] hourMinute = DateUtil.INSTANCE.toHourMinute(minute);
        return FluentIterable.from(new String[]{
                hourMinute[0] > 0 ? String.valueOf(hourMinute[0]) : null,
                hourMinute[0] > 0 ? "小时" : null,
                hourMinute[1] > 0 ? String.valueOf(hourMinute[1]) : null,
                hourMinute[1] > 0 ? "分钟" : null}).filter(component -> component != null && component.length() > 0).join(Joiner.on(joiner == null ? "" : joiner));
    }

    /**
     * The author text shown for a book. A given User's name takes priority over the book's trimmed
     * author field. Article books and comics then adjust the text as below.
     */
    public static String getBookAuthorForShow(final Book book, @Nullable final User author) {
        String authorText = "";
        if (author != null) {
            authorText = author.getName();
        } else if (book.getAuthor() != null) {
            authorText = book.getAuthor().trim();
        }

        BookHelper bookHelper = BookHelper.INSTANCE;
        // Knowledge-base and MP article books ignore the author field: they use the User's name
        // when one is given, otherwise the book's MP author name.
        if (bookHelper.isKBArticleBook(book) || bookHelper.isMPArticleBook(book)) {
            authorText = author == null ? book.getMpAuthorName() : author.getName();
        } else if (bookHelper.isComicBook(book)) {
            String comicCP = "";
            if (book.getCpName() != null) {
                comicCP = book.getCpName().trim();
            }
            // A comic prefixes its CP name, joined by the shared link mark, unless the CP name is
            // empty or equal to the author text. For example, CP "X" and author "Y" give "X" +
            // mark + "Y".
            if (!Strings.isNullOrEmpty(comicCP) && !comicCP.equals(authorText)) {
                authorText = FluentIterable
                        .from(new String[]{comicCP, authorText})
                        .join(Joiner.on(WRApplicationContext.sharedContext().getResources().getString(com.tencent.calvaza.eink.R.string.common_link_mark)));
            }
        }
        return authorText;
    }

    /**
     * Sets only the middle part, text, in the medium Din font at normal size; newText and oldText
     * stay in the view's font.
     */
    public static CharSequence getDinCharSequence(String newText, String text, String oldText) {
        return getDinWithSizeCharSequence(newText, text, oldText, 1f);
    }

    /**
     * As getDinWithSizeCharSequence, but with the regular weight of the font.
     */
    public static CharSequence getDinRegularWithSizeCharSequence(String newText, String text, String oldText, float sizeRate) {
        Typeface typeface = FontRepo.INSTANCE.getTypefaceIfReady("CalvaZaLS-Regular.otf");
        return getTypeFaceWithSizeCharSequence(typeface, newText, text, oldText, sizeRate);
    }

    public static CharSequence getDinWithSizeCharSequence(String newText, String text, String oldText, float sizeRate) {
        Typeface medium = FontRepo.INSTANCE.getTypefaceIfReady("CalvaZaLS-Medium.otf");
        return getTypeFaceWithSizeCharSequence(medium, newText, text, oldText, sizeRate);
    }

    /**
     * Fills a new DisplayMetrics from the default display of the application-context window
     * manager. "window" is the value of Context.WINDOW_SERVICE.
     */
    public static DisplayMetrics getDisplayMetrics(Context context) {
        DisplayMetrics dm = new DisplayMetrics();
        WindowManager windowManager = (WindowManager) context.getApplicationContext().getSystemService("window");
        windowManager.getDefaultDisplay().getMetrics(dm);
        return dm;
    }

    /** Same as the long form, for int counts. */
    public static String getFormatNumber(int number, boolean keep1Digit) {
        return getFormatNumber((long) number, keep1Digit);
    }

    /**
     * Counts below 10000 are returned as plain digits. Larger ones are divided by 10000 in float
     * and formatted to one or two decimals, with trailing zeros removed. String.format here uses
     * the default locale.
     */
    public static String getFormatNumber(long number, boolean keep1Digit) {
        String numberStr = String.valueOf(number);
        if (number >= 10000) {
            float smallNumber = number / 10000.0f;
            if (keep1Digit) {
                // One decimal, and a trailing ".0" is cut: 15000 gives "1.5", 10000 gives "1.0",
                // then "1".
                numberStr = String.format("%.1f", smallNumber).replaceAll("\\.0$", "");
            } else {
                // The regex drops a single last 0, or a whole ".00": 15000 gives "1.50", then
                // "1.5"; 10000 gives "1.00", then "1". A value such as 12345 keeps "1.23".
                numberStr = String.format("%.2f", smallNumber).replaceAll("0$|\\.00$", "");
            }

        }
        return numberStr;
    }

    /**
     * Display width of the whole string, with each non-ASCII char counted as two: "ab中" gives 4.
     */
    public static int getLengthWhenCountingNonASCIICharAsTwo(String content) {
        return getLengthWhenCountingNonASCIICharAsTwo(content, content.length());
    }

    /**
     * Chooses the selector drawable for a rating level: the small set when compact, the normal set
     * otherwise. Any level other than GOOD or POOR, null included, gets the neutral icon. mutate()
     * keeps state, tint or bounds changes from reaching other drawables loaded from the same
     * resource.
     */
    public static Drawable getRatingDrawable(Context contex, RatingDetail.Level level, boolean compact) {
        if (compact) {
            if (level == RatingDetail.Level.GOOD) {
                return ContextCompat.getDrawable(contex, com.tencent.calvaza.eink.R.drawable.icon_rating_good_small_selector).mutate();
            } else if (level == RatingDetail.Level.POOR) {
                return ContextCompat.getDrawable(contex, com.tencent.calvaza.eink.R.drawable.icon_rating_bad_small_selector).mutate();
            } else {
                return ContextCompat.getDrawable(contex, com.tencent.calvaza.eink.R.drawable.icon_rating_normal_small_selector).mutate();
            }
        }
        if (level == RatingDetail.Level.GOOD) {
            return ContextCompat.getDrawable(contex, com.tencent.calvaza.eink.R.drawable.icon_rating_good_selector).mutate();
        } else if (level == RatingDetail.Level.POOR) {
            return ContextCompat.getDrawable(contex, com.tencent.calvaza.eink.R.drawable.icon_rating_bad_selector).mutate();
        } else {
            return ContextCompat.getDrawable(contex, com.tencent.calvaza.eink.R.drawable.icon_rating_normal_selector).mutate();
        }
    }

    /**
     * score is in tenths of a percent: 875 gives "推荐值 87.5%". Only the number and the % sign, from
     * just after the 4-char prefix to the end, get the bold Din font.
     */
    public static CharSequence getRecommendScoreText(int score) {
        float f = score / 10.0f;
        String tenPercentDec = String.format("推荐值 %.1f%%", f);
        SpannableStringBuilder ret = new SpannableStringBuilder(tenPercentDec);
        ret.setSpan(new QMUICustomTypefaceSpan("Din", FontRepo.INSTANCE.getTypefaceIfReady("CalvaZaLS-Bold.otf")),
                "推荐值 ".length(), ret.length(), Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
        return ret;
    }

    /**
     * Same text as getRecommendScoreText, with the number in the regular Din font.
     */
    public static CharSequence getRecommendScoreTextRegular(int score) {
        float f = score / 10.0f;
        String tenPercentDec = String.format("推荐值 %.1f%%", f);
        SpannableStringBuilder ret = new SpannableStringBuilder(tenPercentDec);
        ret.setSpan(new QMUICustomTypefaceSpan("Din", FontRepo.INSTANCE.getTypefaceIfReady("CalvaZaLS-Regular.otf")),
                "推荐值 ".length(), ret.length(), Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
        return ret;
    }

    /**
     * Height in pixels, from the default display's metrics.
     */
    public static int getScreenHeight(Context context) {
        return getDisplayMetrics(context).heightPixels;
    }

    /**
     * Width in pixels, from the default display's metrics.
     */
    public static int getScreenWidth(Context context) {
        DisplayMetrics disMetrics = getDisplayMetrics(context);
        return disMetrics.widthPixels;
    }

    /**
     * Builds newText + text + oldText and styles only the middle part. Example: "共", "12", "本"
     * puts the spans on indices 1 to 3. None of the three strings may be null, since their lengths
     * are read.
     */
    public static CharSequence getTypeFaceWithSizeCharSequence(Typeface typeface, String newText, String text, String oldText, float sizeRate) {
        int spanStart = newText.length();
        int spanEnd = newText.length() + text.length();
        SpannableString result = new SpannableString(newText + text + oldText);

        result.setSpan(new QMUICustomTypefaceSpan("Din", typeface),
                spanStart, spanEnd, Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
        // A rate of exactly 1 adds no size span; any other value scales the middle part, so 1.5f
        // draws it half again as large.
        if (sizeRate != 1f) {
            result.setSpan(new RelativeSizeSpan(sizeRate), spanStart, spanEnd, Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
        }
        return result;
    }

    /**
     * The chapter label: the formatted chapter-number text, a space, then the trimmed title, with
     * the number left out when hideChapterIdx is set.
     */
    public static String getUIChapterString(Context context, Chapter cpt, boolean hideChapterIdx) {
        String chapterIdx = context.getResources().getString(com.tencent.calvaza.eink.R.string.category_number, cpt.getChapterIdx());
        StringBuilder builder = new StringBuilder();
        if (!hideChapterIdx) {
            builder.append(chapterIdx);
            builder.append(" ");
        }
        builder.append(UIUtil.trimAllSpace(cpt.getTitle()));
        String title = builder.toString();
        // The fallback only fires when the number is hidden and the title trims to nothing. With
        // the number shown and a blank title, the result is the number followed by a space.
        return Strings.isNullOrEmpty(title) ? chapterIdx : title;
    }

    /**
     * Colours the range [matchStart, matchEnd) with the app's blue text colour and dims no prefix.
     */
    public static SpannableString highLightMatched(Context context, final String str,
                                                   final int matchStart, final int matchEnd) {
        int color = ContextCompat.getColor(context, com.tencent.weread.qr.R.color.text_blue);
        return highLightMatched(context, str, matchStart, matchEnd, color, 0);
    }

    /**
     * Uses 11 as the suggested visible length when slicing the text around a keyword.
     */
    public static SpannableString highlightForEInk(Context context, String bigString, @Nullable List<String> highlightStrings) {
        return highlightForEInk(context, bigString, highlightStrings, 11);
    }

    /**
     * Puts the rating level's icon before its title through QMUISpanHelper, with the icon chosen
     * small or normal by isSmallSize.
     */
    public static CharSequence makeNewRatingSpan(Context context, RatingDetail.Level level, int textSize, int compatLevel, boolean isSmallSize) {
        return QMUISpanHelper.generateSideIconText(true, textSize, RatingDetail.Companion.getLevelTitle(level), getRatingDrawable(context, level, isSmallSize), compatLevel);
    }

    /**
     * Five small stars for a rating of 0 to 100 (20 per star), lit in highlightColor up to the
     * rating and drawn in normalColor after it.
     */
    public static IconRepeatSpan makeSmallRatingStarSpan(Context context, int star, int normalColor, int highlightColor) {
        Drawable drawable = ContextCompat.getDrawable(context, com.tencent.calvaza.eink.R.drawable.ic_star_small).mutate();
        return new IconRepeatSpan(drawable, 5, UIUtil.dpToPx(2), star, normalColor, highlightColor);
    }

    /**
     * Spreads the characters of text apart: a no-break space scaled to letterSpacing (1.0 is one
     * space wide) goes between every two characters.
     */
    public static SpannableString makeLetterSpaceString(String text, float letterSpacing) {
        if (text == null) {
            return new SpannableString("");
        }
        StringBuilder builder = new StringBuilder();
        for (int i = 0; i < text.length(); i++) {
            builder.append(text.charAt(i));
            if (i + 1 < text.length()) {
                builder.append('\u00A0');
            }
        }
        SpannableString result = new SpannableString(builder);
        for (int i = 1; i < builder.length(); i += 2) {
            result.setSpan(new android.text.style.ScaleXSpan(letterSpacing), i, i + 1, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        }
        return result;
    }

    /**
     * Five icons, drawn as full and empty, at imageSize.
     */
    public static IconRepeatSpan makeRatingStarSpan(Drawable full, Drawable empty, int imageSize) {
        return new IconRepeatSpan(full, empty, 5, 0, imageSize);
    }

    /**
     * Small verify icon with 1dp left and top margins and no right margin.
     */
    public static QMUIMarginImageSpan makeSmallVerifyImageSpan(Context context) {
        int size = UIUtil.dpToPx(1);
        return makeVerifyImageSpan(context, VERIFY_ICON_SIZE_SMALL, size, size);
    }

    /**
     * Maps a VERIFY_ICON_SIZE_* code to its vector icon. The result may be null when the vector
     * cannot be loaded.
     */
    public static Drawable makeVerifyDrawable(Context context, int size) {
        int verifyIconId;
        switch (size) {
            case VERIFY_ICON_SIZE_PROFILE:
                verifyIconId = com.tencent.weread.qr.R.drawable.icon_user_verified_profile;
                break;
            case VERIFY_ICON_SIZE_MEDIUM:
                verifyIconId = com.tencent.calvaza.eink.R.drawable.icon_general_verify_medium;
                break;
            case VERIFY_ICON_SIZE_SMALL:
                verifyIconId = com.tencent.calvaza.eink.R.drawable.icon_general_verify_small;
                break;
            case VERIFY_ICON_SIZE_LARGE:
            // LARGE and every unknown code share the plain user-verify icon.
            default:
                verifyIconId = com.tencent.weread.qr.R.drawable.icon_user_verify;
                break;
        }
        Drawable drawable = QMUIDrawableHelper.getVectorDrawable(context, verifyIconId);
        if (drawable != null) {
            // The bounds are set to the intrinsic size because an image span draws a drawable
            // within its bounds, and a drawable whose bounds are unset shows nothing.
            drawable.setBounds(0, 0, drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight());
        }
        return drawable;
    }

    /**
     * Same as the five-argument form, with a right margin of 0.
     */
    public static QMUIMarginImageSpan makeVerifyImageSpan(Context context, int size, int left, int top) {
        return makeVerifyImageSpan(context, size, left, top, 0);
    }

    /**
     * Scales targetView up to scale and back on both axes, each half taking duration / 2 ms (an
     * odd 301 gives two halves of 150). The X and Y sets start one after the other and run
     * together. The view's selected state flips once, at the midpoint of the Y animation.
     */
    public static void playPraiseAnimation(final View targetView, int duration, TimeInterpolator fastInterpolator, TimeInterpolator lowInterpolator, float scale) {

        // The tag marks that a flip is still due. It replaces any tag the view held, and the
        // listener casts the tag back to Boolean, so the view must carry no other tag.
        targetView.setTag(true);
        float defaultScale = 1.0f;
        int halfDuration = duration / 2;
        AnimatorSet animatorSetX;
        List<Animator> animatorsX = new ArrayList<>();
        ObjectAnimator oao;
        oao = ObjectAnimator.ofFloat(targetView, "scaleX", defaultScale, scale);
        oao.setDuration(halfDuration);
        oao.setInterpolator(fastInterpolator);
        animatorsX.add(oao);
        oao = ObjectAnimator.ofFloat(targetView, "scaleX", scale, defaultScale);
        oao.setDuration(halfDuration);
        oao.setInterpolator(fastInterpolator);
        animatorsX.add(oao);

        animatorSetX = new AnimatorSet();
        animatorSetX.playSequentially(animatorsX);
        animatorSetX.start();

        AnimatorSet animatorSetY;
        List<Animator> animatorsY = new ArrayList<>();
        oao = ObjectAnimator.ofFloat(targetView, "scaleY", defaultScale, scale);
        oao.setDuration(halfDuration);
        oao.setInterpolator(fastInterpolator);
        animatorsY.add(oao);
        // The flip is attached to the end of the Y scale-up, so selection changes when the icon is
        // at its largest.
        oao.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationEnd(Animator animation) {
                // The tag is reset right after the flip, so the flip happens once per call.
                if ((Boolean) targetView.getTag()) {
                    targetView.setSelected(!targetView.isSelected());
                    targetView.setTag(false);
                }
            }

            @Override
            public void onAnimationStart(Animator animation) {
            }

            @Override
            public void onAnimationCancel(Animator animation) {
            }

            @Override
            public void onAnimationRepeat(Animator animation) {
            }
        });

        // The Y scale-down uses lowInterpolator while every X step uses fastInterpolator, so the
        // two axes settle differently.
        oao = ObjectAnimator.ofFloat(targetView, "scaleY", scale, defaultScale);
        oao.setDuration(halfDuration);
        oao.setInterpolator(lowInterpolator);
        animatorsY.add(oao);
        animatorSetY = new AnimatorSet();
        animatorSetY.playSequentially(animatorsY);
        animatorSetY.start();
    }

    /**
     * Store line of a limited-time-free book: its regular price (original price, else price),
     * struck through, since it reads free for now.
     */
    public static CharSequence makeBookStoreLimitFreePriceText(Book book) {
        float regular = book.getOriginalPrice() > 0 ? book.getOriginalPrice() : book.getPrice();
        return makeStruckPriceText(regular);
    }

    /**
     * Store line of a limited-time-discount book: the price paid now, then the regular price
     * struck through when it is higher.
     */
    public static CharSequence makeBookStoreLimitDiscountPriceText(Book book) {
        SpannableStringBuilder builder = new SpannableStringBuilder(regularizePrice(book.getPrice()) + " 书币");
        if (book.getOriginalPrice() > book.getPrice()) {
            builder.append(" ").append(makeStruckPriceText(book.getOriginalPrice()));
        }
        return builder;
    }

    /** Store line of a buy-one-get-one (MYZY) book: the price of the one bought. */
    public static CharSequence makeBookStoreLimitMYZYPriceText(Book book) {
        return regularizePrice(book.getPrice()) + " 书币";
    }

    /** Store line of a ZYDY promotion book: the price it sells at, as for the discount line. */
    public static CharSequence makeBookStoreLimitZYDYPriceText(Book book) {
        return makeBookStoreLimitDiscountPriceText(book);
    }

    /**
     * Strikes through the whole text, unit included.
     */
    private static CharSequence makeStruckPriceText(float price) {
        SpannableString text = new SpannableString(regularizePrice(price) + " 书币");
        text.setSpan(new android.text.style.StrikethroughSpan(), 0, text.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        return text;
    }

    /**
     * Always two decimals in the default locale: 19.5 gives "19.50". Negative prices keep their
     * sign.
     */
    public static String regularizePrice(float price) {
        return String.format("%.2f", price);
    }

    /**
     * Narrowed to float before formatting, so very large or very precise values are rounded to
     * float precision first.
     */
    public static String regularizePrice(double price) {
        return regularizePrice((float) price);
    }

    /** An Int price is in fen (hundredths of a yuan): 1900 gives "19.00". */
    public static String regularizePrice(int priceInFen) {
        return UIUtil.regularizePrice(priceInFen);
    }

    /** Two decimals at most, trailing zeros dropped: 15.00 gives "15"; an Int price is in fen. */
    public static String regularizePriceShort(float price) {
        return UIUtil.regularizePriceShort(price);
    }

    /**
     * Forwards to UIUtil's double form.
     */
    public static String regularizePriceShort(double price) {
        return UIUtil.regularizePriceShort(price);
    }

    /**
     * Forwards to UIUtil's fen-based int form.
     */
    public static String regularizePriceShort(int priceInFen) {
        return UIUtil.regularizePriceShort(priceInFen);
    }

    /**
     * Shows the book's author line in the text view: the author text, with the verify icon (resId)
     * before each verified author, all segments joined. The view hides when the book has no
     * author to show.
     */
    public static void renderBookAuthor(Book book, android.widget.TextView textView, @Nullable User author, int scale, int resId) {
        List<AuthorSegmentForShow> segments = renderBookAuthor(book, author, scale, resId);
        if (segments == null || segments.isEmpty()) {
            textView.setVisibility(View.GONE);
            return;
        }
        SpannableStringBuilder text = new SpannableStringBuilder();
        for (AuthorSegmentForShow segment : segments) {
            text.append(segment.getWords());
        }
        textView.setText(text);
        textView.setVisibility(View.VISIBLE);
    }

    /**
     * Loads the verify icon from resId through the application context, then builds the segments
     * with the drawable overload.
     */
    public static List<AuthorSegmentForShow> renderBookAuthor(Book book, @Nullable User author, int scale, int resId) {
        return renderBookAuthor(book, author, scale, QMUIDrawableHelper.getVectorDrawable(WRApplicationContext.sharedContext(), resId));
    }

    /**
     * UIUtil's rule (each argument drawn at bigSize px in typeface) with no room after the
     * arguments.
     */
    public static Spannable makeBigSizeSpannableString(String format, int bigSize, @Nullable Typeface typeface, Object... args) {
        return makeBigSizeSpannableString(format, bigSize, 0, typeface, args);
    }

    /**
     * Wraps UIUtil's result in a new SpannableString, so the caller gets a Spannable it can add
     * spans to.
     */
    public static Spannable makeBigSizeSpannableString(String format, int bigSize, int spacing, @Nullable Typeface typeface, Object... args) {
        return new SpannableString(UIUtil.makeBigSizeSpannableString(format, bigSize, spacing, typeface, args));
    }

    public static String formatParagraphString(@Nullable String text, boolean indent) {
        return UIUtil.formatParagraphString(text, indent);
    }

    /**
     * Each \r and each \n becomes its own space, so "a\r\nb" becomes "a  b", with two spaces.
     */
    public static String replaceLineBreakCharacters(@NonNull String desc) {
        return desc.replaceAll("\\r|\\n", " ");
    }

    /**
     * If the first visible item is within maxJumpToItemIndex, it smooth-scrolls straight to the
     * top. Otherwise it jumps at once to that index and animates only the rest. Example: first 50,
     * max 10 jumps to row 10, then scrolls smoothly to 0.
     */
    public static void scrollRecyclerViewToTop(RecyclerView recyclerView, int firstItemIndex, int maxJumpToItemIndex) {
        if (firstItemIndex <= maxJumpToItemIndex) {
            recyclerView.smoothScrollToPosition(0);
        } else {
            recyclerView.scrollToPosition(maxJumpToItemIndex);
            recyclerView.smoothScrollToPosition(0);
        }
    }

    /**
     * end is clamped to the range 0 to content.length(), so out-of-range values never throw;
     * content must not be null.
     */
    public static int getLengthWhenCountingNonASCIICharAsTwo(String content, int end) {
        if (end < 0) end = 0;
        if (end > content.length()) end = content.length();
        int len = 0;
        char[] str = content.toCharArray();
        for (int i = 0; i < end; i++) {
            // Counts per UTF-16 unit: any unit above 127 counts as two, so a character stored as a
            // surrogate pair counts four.
            len += str[i] > 127 ? 2 : 1;
        }
        return len;
    }

    /**
     * Colours every (start, end) pair of matches with both a text colour and a background colour.
     * It returns null for a null or empty str, and the plain text when matches is empty; matches
     * must not be null.
     */
    public static SpannableString highLightMatched(Context context, final String str,
                                                   List<Pair<Integer, Integer>> matches, int color, int backgroundColor, int lowAlphaTextLength) {
        if (Strings.isNullOrEmpty(str)) {
            return null;
        }

        SpannableString res = new SpannableString(str);
        if (matches.size() == 0) {
            return res;
        }

        for (Pair<Integer, Integer> match : matches) {
            // Pairs that start before 0 or end past the text are skipped rather than letting
            // setSpan throw.
            if (match.getFirst() >= 0 && match.getSecond() <= str.length()) {
                res.setSpan(new ForegroundColorSpan(color),
                        match.getFirst(), match.getSecond(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                res.setSpan(new BackgroundColorSpan(backgroundColor),
                        match.getFirst(), match.getSecond(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            }
        }
        // Dims the first lowAlphaTextLength chars with the low-alpha reader colour. The length
        // must not exceed the text length, since setSpan rejects ranges past the end.
        if (lowAlphaTextLength > 0) {
            int textColor = ContextCompat.getColor(context, com.tencent.weread.qr.R.color.config_color_reader_white_05);
            res.setSpan(new ForegroundColorSpan(textColor),
                    0, lowAlphaTextLength, Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
        }
        return res;
    }

    /**
     * A byte count as a short size text: "512B", "1.5K", "23.4M", "1.2G" (one decimal, dropped
     * when it is 0).
     */
    public static String formatFileSize(long size) {
        // Anything under 1024 is shown in bytes, and a negative size shows as "0B".
        if (size < 1024) {
            return Math.max(size, 0) + "B";
        }
        String[] units = {"K", "M", "G", "T"};
        double value = size;
        int unit = -1;
        // Divides by 1024 per unit step, but stops at T, so sizes of 1024T and above still use T.
        // Example: 1536 gives 1.5 and "1.5K"; 1048576 gives 1.0 in M, shown as "1M".
        while (value >= 1024 && unit < units.length - 1) {
            value /= 1024;
            unit++;
        }
        // Locale.US keeps the decimal point a dot, which the ".0" check depends on.
        String text = String.format(java.util.Locale.US, "%.1f", value);
        if (text.endsWith(".0")) {
            text = text.substring(0, text.length() - 2);
        }
        return text + units[unit];
    }

    /**
     * The gender label of a user's profile gender value, as ReviewUIHelper.composeGenderAndLocation
     * shows it: a positive odd value is "男", a positive even one "女"; 0 or less gives null.
     */
    @Nullable
    public static String getReadableGender(int gender) {
        return com.tencent.calvaza.review.ReviewUIHelper.INSTANCE.composeGenderAndLocation(gender, null);
    }

    /**
     * The text with every occurrence of the highlight strings coloured with the colour resource;
     * the plain text when there is nothing to highlight, "" for a null text.
     */
    public static SpannableString highlight(Context context, int colorRes, String bigString, @Nullable List<String> highlightStrings) {
        if (bigString == null) {
            return new SpannableString("");
        }
        SpannableString res = new SpannableString(bigString);
        if (highlightStrings == null || highlightStrings.isEmpty()) {
            return res;
        }
        int color = ContextCompat.getColor(context, colorRes);
        // Each pair from UIUtil.highlightIndeces is used as a [start, end) span over bigString.
        for (android.util.Pair<Integer, Integer> index : UIUtil.highlightIndeces(bigString, highlightStrings)) {
            res.setSpan(new android.text.style.ForegroundColorSpan(color), index.first, index.second,
                    Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        }
        return res;
    }

    /**
     * Slices bigString around a keyword, then marks every keyword occurrence with a touchable
     * span. A null text gives "", and no keywords gives the unsliced plain text.
     */
    public static SpannableString highlightForEInk(Context context, String bigString, @Nullable List<String> highlightStrings, int suggestLength) {
        if (bigString == null) {
            return new SpannableString("");
        }
        if (highlightStrings == null || highlightStrings.isEmpty()) {
            return new SpannableString(bigString);
        }

        // Slicing has to come first: the offsets are computed on the string that is shown, and
        // they would be wrong if taken from the uncut text.
        bigString = ensureHighlightedVisibleBySliceString(bigString, highlightStrings, suggestLength);

        SpannableString res = new SpannableString(bigString);
        List<android.util.Pair<Integer, Integer>> highlightIndeces = UIUtil.highlightIndeces(bigString, highlightStrings);
        for (int i = 0; i < highlightIndeces.size(); i++) {
            final android.util.Pair<Integer, Integer> index = highlightIndeces.get(i);
            // QMUITouchableSpan takes normal text, pressed text, normal background and pressed
            // background colours, so matches show as white on black and invert while pressed.
            // Clicks do nothing.
            res.setSpan(new QMUITouchableSpan(ContextCompat.getColor(context, R.color.white),
                            ContextCompat.getColor(context, com.tencent.qbar.R.color.black),
                            ContextCompat.getColor(context, com.tencent.qbar.R.color.black),
                            ContextCompat.getColor(context, R.color.white)) {
                        @Override
                        public void onSpanClick(View widget) {
                        }
                    },
                    index.first, index.second,
                    Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        }
        return res;
    }

    /**
     * The verify icon with the given left, top and right margins.
     */
    public static QMUIMarginImageSpan makeVerifyImageSpan(Context context, int size, int left, int top, int right) {

        Drawable verify = makeVerifyDrawable(context, size);
        return new QMUIMarginImageSpan(verify, -100,
                left, top, right);
    }

    /**
     * The author line as segments. It returns null when there is nothing to show. Verified author
     * ids from the book add an icon span, and when the book has no ids the segments come from the
     * book's extra data. Otherwise one plain segment of the author text is returned.
     */
    @Nullable
    public static List<AuthorSegmentForShow> renderBookAuthor(Book book, @Nullable final User author, int scale, @Nullable final Drawable drawable) {

        String authorText = getBookAuthorForShow(book, author);
        // "暂无" is treated as having no author, so callers hide the line.
        if (Strings.isNullOrEmpty(authorText) || authorText.equals("暂无")) {
            return null;
        }

        // authorVids is a comma list of ids, one per author. Icons are added only when the number
        // of ids equals the number of author pieces.
        final String authorVids = book.getAuthorVids();
        if (authorVids != null) {
            // split drops trailing empty strings, so "1,2," yields 2 ids, not 3.
            String[] authorIds = authorVids.split(",");
            //多个作者根据 、，,；; 分割
            String[] authors = authorText.replaceAll("、|,|，|;|；", "[split]$0").split("\\[split\\]");
            //使用vid和作者数量来检查
            if (authorIds.length == authors.length) {
                // The regex puts a marker before every separator and splits on it, so a separator
                // starts the next piece: "A、B" becomes ["A", "、B"]. The icon of a verified second
                // author therefore sits before the "、".
                final SpannableStringBuilder stringBuilder = new SpannableStringBuilder();
                for (int i = 0; i < authors.length; i++) {
                    boolean verified = false;
                    try {
                        // An id counts as verified when it parses to a positive number.
                        // Non-numeric ids, the empty string included, are logged and treated as
                        // unverified.
                        verified = Long.valueOf(authorIds[i]) > 0;
                    } catch (NumberFormatException e) {
                        WRLog.log(Log.INFO, TAG, "renderBasicBookInfo", e);
                    }
                    if (verified) {

                        int start = stringBuilder.length();
                        // The placeholder text is covered by the image span set just below; its
                        // end is exclusive, so the name appended next is not covered.
                        stringBuilder.append("[verify]");
                        int end = stringBuilder.length();

                        if (drawable != null) {
                            // The same drawable object is used for every verified author, so its
                            // bounds are simply reset to its intrinsic size each time.
                            drawable.setBounds(0, 0, drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight());
                        }
                        QMUIMarginImageSpan span = new QMUIMarginImageSpan(drawable,
                                -100, 0, scale, 0);
                        stringBuilder.setSpan(span,
                                start,
                                end,
                                Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
                    }
                    stringBuilder.append(authors[i]);
                }
                // A count mismatch skips this block and falls through to the plain author text at
                // the end.
                return Collections.singletonList(new AuthorSegmentForShow(stringBuilder));
            }
        } else {
            // With no id list, the book's extra data is fetched from BookService on the calling
            // thread.
            try {
                BookService bookService = WRKotlinService.of(BookService.class);
                BookExtra extra = bookService.getBookExtra(book.getBookId());
                if (extra != null && !Strings.isNullOrEmpty(extra.getAuthorSeg())) {
                    // authorSeg holds a JSON array of AuthorSeq entries. Each entry with words
                    // becomes a segment, highlighted when its highlight value is positive.
                    List<AuthorSeq> authorSegs = JSON.parseArray(extra.getAuthorSeg(), AuthorSeq.class);
                    if (authorSegs != null && !authorSegs.isEmpty()) {
                        List<AuthorSegmentForShow> result = new ArrayList<>(authorSegs.size());
                        for (AuthorSeq authorSeq : authorSegs) {
                            if (authorSeq != null && authorSeq.getWords() != null) {
                                result.add(new AuthorSegmentForShow(authorSeq.getWords(), authorSeq.getHighlight() > 0));
                            }
                        }
                        if (!result.isEmpty()) {
                            return result;
                        }
                    }
                }
            } catch (Exception e) {
                // Any error while fetching or parsing is reported once under its exception class
                // name, and the plain author text is used instead.
                WRCrashReport.INSTANCE.reportToRDMOnce("error parse AuthorSeq:" + e.getClass().getSimpleName(), e);
            }
        }
        // A single segment of the whole author text, with no icons.
        return Collections.singletonList(new AuthorSegmentForShow(authorText));
    }

    /**
     * Keeps one decimal by default: 123456 gives "12.3万".
     */
    public static String formatNumberToTenThousand(long number) {
        return formatNumberToTenThousand(number, true);
    }

    /** Int form for counts kept as Int (likes, comments, readers); same text as the long form. */
    public static String formatNumberToTenThousand(int number) {
        return formatNumberToTenThousand((long) number, true);
    }

    /**
     * The small size shifts the icon by 1dp; the normal size passes 0.
     */
    public static CharSequence makeNewRatingSpan(Context context, RatingDetail.Level level, int textSize, boolean isSmallSize) {
        int compatLevel = QMUIDisplayHelper.dp2px(context, isSmallSize ? 1 : 0);
        return makeNewRatingSpan(context, level, textSize, compatLevel, isSmallSize);
    }

    /**
     * Colours one range [matchStart, matchEnd). It returns null for a null or empty str, and
     * uncoloured text when the range starts before 0 or ends past the text.
     */
    public static SpannableString highLightMatched(Context context, final String str,
                                                   final int matchStart, final int matchEnd, int color, int lowAlphaTextLength) {
        if (Strings.isNullOrEmpty(str)) {
            return null;
        }

        SpannableString res = new SpannableString(str);
        if (matchStart < 0 || matchEnd > str.length()) {
            return res;
        }

        res.setSpan(new ForegroundColorSpan(color),
                matchStart, matchEnd, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);

        // Dims the first lowAlphaTextLength chars with the gray_5 colour, not the low-alpha white
        // used by the list overload; the length must fit the text.
        if (lowAlphaTextLength > 0) {
            int textColor = ContextCompat.getColor(context, com.tencent.weread.qr.R.color.config_color_gray_5);
            res.setSpan(new ForegroundColorSpan(textColor),
                    0, lowAlphaTextLength, Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
        }
        return res;
    }

    /**
     * Constant false, so callers that branch on it always take the no-error path.
     */
    public static boolean getIsLastLineSpaceExtraError() {
        return false;
    }

    /**
     * The width the app shows in (the window's, else the screen's), as UIUtil works it out.
     */
    public static int getAppDisplayWidth(Context context, @Nullable View view) {
        return UIUtil.getAppDisplayWidth(context, view);
    }

    /** The text style helper under the name callers reach it by (WRUIUtil.TextTools). */
    public static final class TextTools {
        private TextTools() {
        }

        /**
         * Forwards to the font package's TextTools.
         */
        public static void setTextStyle(int textStyle, android.widget.TextView textView) {
            com.tencent.calvaza.font.TextTools.setTextStyle(textStyle, textView);
        }
    }
}
