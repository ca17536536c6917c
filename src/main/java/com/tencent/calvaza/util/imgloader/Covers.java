/*
 * Sizes cover images. Size maps named uses to pixel dimensions taken from resources, dp values or
 * the screen. getCoverLevel picks a tier prefix from the large cover height, and prepareCoverUrl
 * swaps that prefix in for the "/s_" segment of a cover url. The chosen tier is cached in a static
 * field after the first successful computation.
 */
package com.tencent.calvaza.util.imgloader;

import android.util.DisplayMetrics;
import android.view.WindowManager;

import com.qmuiteam.qmui.d.f;
import com.tencent.moai.diamond.request.Request;
import com.tencent.calvaza.WRApplicationContext;
import com.tencent.calvaza.eink.R;

import moai.core.utilities.string.StringExtention;

public class Covers {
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
    private static final String TDefault = "s_";
    /**
     * Cached tier prefix. It stays null while the large height is 0 or less, so each call
     * recomputes it until a tier is found.
     */
    private static String sTLevel;

    /**
     * Each constant's size is computed once, when Size is first used, through
     * WRApplicationContext.sharedInstance(), so the application context must be ready by then.
     * Screen and HalfScreenWith_3_4 keep the display size of that moment.
     */
    public enum Size {
        Large(dimens(R.dimen.book_cover_width_large), dimens(R.dimen.book_cover_height_large)),
        Middle(dimens(R.dimen.book_cover_width_in_grid), dimens(R.dimen.book_cover_height_in_grid)),
        Small(dimens(R.dimen.book_cover_width_in_list), dimens(R.dimen.book_cover_height_in_list)),
        Size28(dimens(R.dimen.book_cover_size_28), dimens(R.dimen.book_cover_size_28)),
        Size92(dimens(R.dimen.book_cover_width_92), dimens(R.dimen.book_cover_height_133)),
        Size48(dimens(R.dimen.book_cover_width_48), dimens(R.dimen.book_cover_height_70)),
        SizeSquire64(dimens(R.dimen.book_cover_width_64), dimens(R.dimen.book_cover_width_64)),
        Size52(dimens(R.dimen.book_cover_width_52), dimens(R.dimen.book_cover_height_75)),
        AvatarSmall(dimens(R.dimen.avatar_size_small), dimens(R.dimen.avatar_size_small)),
        Avatar(dimens(R.dimen.avatar_size_big), dimens(R.dimen.avatar_size_big)),
        AvatarLarge(dimens(R.dimen.avatar_size_huge), dimens(R.dimen.avatar_size_huge)),
        AvatarExtraLarge(dimens(R.dimen.avatar_size_extra_huge), dimens(R.dimen.avatar_size_extra_huge)),
        ComicsSize74(dimens(R.dimen.comics_size_74), dimens(R.dimen.comics_size_47)),
        ComicsSize91(dimens(R.dimen.comics_size_91), dimens(R.dimen.comics_size_58)),
        MpCover75(dimens(R.dimen.mp_size_75), dimens(R.dimen.mp_size_60)),
        ReaderCover(dimens(R.dimen.reader_cover_size_width), dimens(R.dimen.reader_cover_size_height)),
        /**
         * A fixed 160 by 90 dp box converted to pixels, a 16:9 ratio.
         */
        VideoRecommendSize(f.dpToPx(160), f.dpToPx(90)),
        /**
         * Requests the image at its own size.
         */
        Original(Request.SIZE_ORIGINAL, Request.SIZE_ORIGINAL),
        ShareIcon(dimens(R.dimen.share_thumb_width), dimens(R.dimen.share_thumb_height)),
        Screen(getScreenWidth(), getScreenHeight()),
        /**
         * Half the screen width wide and three quarters of that tall. For example, a
         * 1080-pixel-wide screen gives 540 by 405.
         */
        HalfScreenWith_3_4(getScreenWidth() / 2, (getScreenWidth() * 3) / 8);
        
        private final int mCoverHeight;
        private final int mCoverWidth;

        private Size(int width, int height) {
            this.mCoverWidth = width;
            this.mCoverHeight = height;
        }

        private static int dimens(int res) {
            return WRApplicationContext.sharedInstance().getResources().getDimensionPixelSize(res);
        }

        private static int getScreenHeight() {
            DisplayMetrics metrics = new DisplayMetrics();
            ((WindowManager) WRApplicationContext.sharedInstance().getSystemService("window")).getDefaultDisplay().getMetrics(metrics);
            return metrics.heightPixels;
        }

        private static int getScreenWidth() {
            DisplayMetrics metrics = new DisplayMetrics();
            ((WindowManager) WRApplicationContext.sharedInstance().getSystemService("window")).getDefaultDisplay().getMetrics(metrics);
            return metrics.widthPixels;
        }

        public final int width() {
            return this.mCoverWidth;
        }

        public final int height() {
            return this.mCoverHeight;
        }
    }

    private Covers() {
        // Throws, so that even reflective instantiation fails.
        throw new RuntimeException("Utility class is not able to be initialized.");
    }

    public static String prepareCoverUrl(String src) {
        // String.replace changes every "/s_", so "/cover/s_1.jpg" becomes "/cover/t5_1.jpg" for
        // tier t5_. If no tier is known, the null level is inserted as the text "null".
        return src.replace("/s_", "/" + getCoverLevel());
    }

    public static String prepareCoverUrl(String src, String coverLevel) {
        // Same substitution with a prefix the caller chooses, such as T4 or T9, bypassing the
        // cached tier.
        return src.replace("/s_", "/" + coverLevel);
    }

    public static String getCoverLevel() {
        if (StringExtention.isBlank(sTLevel)) {
            // Picks the smallest tier whose nominal height is at least the large cover height. For
            // example, 300 pixels is not above 308 but is above 251, which gives t5_.
            int height = Size.Large.height();
            // The literals 500, 205 and 120 equal T8_HEIGHT, T3_HEIGHT and T1_HEIGHT. Any height
            // above 500 gets the largest tier, t9_.
            if (height > 500) {
                sTLevel = T9;
            } else if (height > T7_HEIGHT) {
                sTLevel = T8;
            } else if (height > T6_HEIGHT) {
                sTLevel = T7;
            } else if (height > T5_HEIGHT) {
                sTLevel = T6;
            } else if (height > T4_HEIGHT) {
                sTLevel = T5;
            } else if (height > 205) {
                sTLevel = T4;
            } else if (height > T2_HEIGHT) {
                sTLevel = T3;
            } else if (height > 120) {
                sTLevel = T2;
            } else if (height > 0) {
                sTLevel = T1;
            }
        }
        return sTLevel;
    }
}
