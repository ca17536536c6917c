/*
 * Picks a size-level prefix for cover image URLs and holds the pixel sizes used for covers and
 * avatars. getCoverLevel compares the Large cover height against the level heights and caches the
 * chosen prefix in sTLevel. prepareCoverUrl passes that prefix, with the URL, to the
 * util.imgloader Covers class. Size values are read from resources or converted from dp when the
 * nested class is first loaded, which needs the ModuleContext app context to be available.
 */
package com.tencent.calvaza.imgloader;

import android.content.Context;
import android.util.DisplayMetrics;
import android.view.WindowManager;

import com.qmuiteam.qmui.util.QMUIDisplayHelper;
import com.tencent.calvaza.imgLoader.R;
import com.tencent.calvaza.modulecontext.ModuleContext;

import kotlin.text.StringsKt;

public class Covers {
    /**
     * Each level prefix pairs with a pixel height. getCoverLevel picks one, and prepareCoverUrl
     * puts it in place of "/s_".
     */
    private static final String T1 = "t1_";
    private static final int T1_HEIGHT = 120;
    private static final String T2 = "t2_";
    private static final int T2_HEIGHT = 156;
    private static final String T3 = "t3_";
    private static final int T3_HEIGHT = 205;
    public static final String T4 = "t4_";
    private static final int T4_HEIGHT = 251;
    private static final String T5 = "t5_";
    private static final int T5_HEIGHT = 308;
    private static final String T6 = "t6_";
    private static final int T6_HEIGHT = 360;
    private static final String T7 = "t7_";
    private static final int T7_HEIGHT = 411;
    private static final String T8 = "t8_";
    private static final int T8_HEIGHT = 500;
    public static final String T9 = "t9_";
    private static final int T9_HEIGHT = 616;
    /**
     * Cached prefix from getCoverLevel. It stays null while the Large height is zero or negative,
     * so the choice is retried on each call.
     */
    private static String sTLevel = null;

    public static class Size {
        private final int mCoverWidth;
        private final int mCoverHeight;
        /**
         * Every Size constant below is computed once, during the static initialization of Size, so
         * resources and display metrics are read at that moment.
         */
        public static Size Size_207_300 = new Size(dimens(R.dimen.book_cover_width_207),
                dimens(R.dimen.book_cover_height_300));
        public static Size Large = new Size(dimens(R.dimen.book_cover_width_large),
                dimens(R.dimen.book_cover_height_large));
        public static Size Middle = new Size(dimens(R.dimen.book_cover_width_in_grid),
                dimens(R.dimen.book_cover_height_in_grid));
        public static Size Small = new Size(dimens(R.dimen.book_cover_width_in_list),
                dimens(R.dimen.book_cover_height_in_list));
        /**
         * Same dimensions as Small.
         */
        public static Size Size28 = new Size(dimens(R.dimen.book_cover_width_in_list),
                dimens(R.dimen.book_cover_height_in_list));
        public static Size Size92 = new Size(dimens(R.dimen.book_cover_width_92),
                dimens(R.dimen.book_cover_height_133));
        /**
         * These use dpToPx on fixed dp values instead of resource dimensions.
         */
        public static Size Size56_81 = new Size(QMUIDisplayHelper.dpToPx(56), QMUIDisplayHelper.dpToPx(81));
        public static Size Size44_64 = new Size(QMUIDisplayHelper.dpToPx(44), QMUIDisplayHelper.dpToPx(64));
        public static Size Size36_52 = new Size(QMUIDisplayHelper.dpToPx(36), QMUIDisplayHelper.dpToPx(52));
        public static Size Size48 = new Size(dimens(R.dimen.book_cover_width_48),
                dimens(R.dimen.book_cover_height_70));
        public static Size SizeSquire64 = new Size(dimens(R.dimen.book_cover_width_64),
                dimens(R.dimen.book_cover_width_64));
        public static Size Size52 = new Size(dimens(R.dimen.book_cover_width_52),
                dimens(R.dimen.book_cover_height_75));
        public static Size Size56 = new Size(QMUIDisplayHelper.dpToPx(56), QMUIDisplayHelper.dpToPx(56));
        public static Size AvatarSmall = new Size(dimens(R.dimen.avatar_size_small),
                dimens(R.dimen.avatar_size_small));
        public static Size Avatar = new Size(dimens(R.dimen.avatar_size_big),
                dimens(R.dimen.avatar_size_big));
        public static Size AvatarLarge = new Size(dimens(R.dimen.avatar_size_huge),
                dimens(R.dimen.avatar_size_huge));
        public static Size AvatarExtraLarge = new Size(dimens(R.dimen.avatar_size_extra_huge),
                dimens(R.dimen.avatar_size_extra_huge));
        public static Size ComicsSize74 = new Size(dimens(R.dimen.comics_size_74),
                dimens(R.dimen.comics_size_47));
        public static Size ComicsSize91 = new Size(dimens(R.dimen.comics_size_91),
                dimens(R.dimen.comics_size_58));
        public static Size MpCover75 = new Size(dimens(R.dimen.mp_size_75),
                dimens(R.dimen.mp_size_60));
        public static Size ReaderCover = new Size(dimens(R.dimen.reader_cover_size_width),
                dimens(R.dimen.reader_cover_size_height));
        public static Size VideoRecommendSize = new Size(QMUIDisplayHelper.dpToPx(160),
                QMUIDisplayHelper.dpToPx(90));
        /**
         * Holds Integer.MIN_VALUE for both sides rather than a pixel size.
         */
        public static Size Original = new Size(Integer.MIN_VALUE, Integer.MIN_VALUE);
        public static Size ShareIcon = new Size(dimens(R.dimen.share_thumb_width),
                dimens(R.dimen.share_thumb_height));
        public static Size Screen = new Size(getScreenWidth(), getScreenHeight());
        /**
         * Half the screen width, with a height of three quarters of that width. For a 1080-pixel
         * width this gives 540 by 3240 / 8 = 405, using integer division.
         */
        public static Size HalfScreenWith_3_4 = new Size(getScreenWidth() / 2,
                3 * getScreenWidth() / 8);

        /**
         * Stores the values as given, with no check for zero or negative sizes.
         */
        public Size(int width, int height) {
            mCoverWidth = width;
            mCoverHeight = height;
        }

        public int height() {
            return mCoverHeight;
        }

        public int width() {
            return mCoverWidth;
        }
    }

    private Covers() {
        // Throwing here also stops creation through reflection, since the private constructor
        // alone only blocks ordinary calls.
        throw new RuntimeException("Utility class is not able to be initialized.");
    }

    private static int dimens(int resId) {
        // getDimensionPixelSize rounds the dimension to a whole pixel count. The lookup uses the
        // application context from ModuleContext.
        return ModuleContext.INSTANCE.getApp().getContext().getResources().getDimensionPixelSize(resId);
    }

    public static String getCoverLevel() {
        // isBlank also rejects an empty or whitespace prefix, though only the T constants are ever
        // assigned here.
        if (sTLevel == null || StringsKt.isBlank(sTLevel)) {
            // Pick the smallest level whose height is not below the large cover height
            int height = Size.Large.height();
            // For example, a Large height of 300 fails the checks against 500, 411, 360 and 308,
            // passes 300 > 251, and selects t5_ (308).
            if (height > T8_HEIGHT) {
                sTLevel = T9;
            } else if (height > T7_HEIGHT) {
                sTLevel = T8;
            } else if (height > T6_HEIGHT) {
                sTLevel = T7;
            } else if (height > T5_HEIGHT) {
                sTLevel = T6;
            } else if (height > T4_HEIGHT) {
                sTLevel = T5;
            } else if (height > T3_HEIGHT) {
                sTLevel = T4;
            } else if (height > T2_HEIGHT) {
                sTLevel = T3;
            } else if (height > T1_HEIGHT) {
                sTLevel = T2;
            } else if (height > 0) {
                sTLevel = T1;
            }
        }
        return sTLevel;
    }

    private static int getScreenHeight() {
        // Reads the default display's metrics through the window manager of the application
        // context. The width method below does the same and returns widthPixels.
        DisplayMetrics dm = new DisplayMetrics();
        ((WindowManager) ModuleContext.INSTANCE.getApp().getContext().getSystemService(
                Context.WINDOW_SERVICE)).getDefaultDisplay().getMetrics(dm);
        return dm.heightPixels;
    }

    private static int getScreenWidth() {
        DisplayMetrics dm = new DisplayMetrics();
        ((WindowManager) ModuleContext.INSTANCE.getApp().getContext().getSystemService(
                Context.WINDOW_SERVICE)).getDefaultDisplay().getMetrics(dm);
        return dm.widthPixels;
    }

    public static String prepareCoverUrl(String coverUrl) {
        // Uses the cached level, which is null if the Large height is not positive.
        return prepareCoverUrl(coverUrl, getCoverLevel());
    }

    /**
     * As util.imgloader.Covers does it: every "/s_" in the URL takes the level, e.g. ".../s_abc.jpg"
     * with "t5_" becomes ".../t5_abc.jpg". URLs without "/s_" are returned unchanged.
     */
    public static String prepareCoverUrl(String coverUrl, String coverLevel) {
        // Fully qualified because this class shares the Covers name with the util.imgloader class
        // that does the rewriting.
        return com.tencent.calvaza.util.imgloader.Covers.prepareCoverUrl(coverUrl, coverLevel);
    }
}
