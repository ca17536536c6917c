/*
 * Maps an integer shadow-size code to the drawable and pixel margins used to draw a shadow around
 * a book cover. Every lookup reads resources through the module-wide context on each call, so
 * nothing is cached. The drawable and the two margin lookups are meant to be called with the same
 * code. The margins feed both the plain and the negated ("positive") variants. Codes 5 to 7 reuse
 * the margins of codes 1 to 3 but pick different drawables, and code 4 reuses the drawable of code
 * 3 with margins one dp larger.
 */
package com.tencent.calvaza.ui.bookcover;

import android.graphics.drawable.Drawable;

import androidx.core.content.ContextCompat;

import com.qmuiteam.qmui.util.QMUIDisplayHelper;
import com.tencent.calvaza.modulecontext.ModuleContext;
import com.tencent.calvaza.ui.R;

public class BookCoverShadowHelper {
    /**
     * These constants are the only keys the methods accept, but the switches below match on the
     * literal numbers, so changing a constant's value means editing every switch by hand.
     */
    public static final int SHADOW_SIZE_LARGE = 3;
    public static final int SHADOW_SIZE_LARGE_LIGHT = 7;
    public static final int SHADOW_SIZE_LARGE_NO_STROKE = 4;
    public static final int SHADOW_SIZE_MEDIUM = 2;
    public static final int SHADOW_SIZE_MEDIUM_LIGHT = 6;
    public static final int SHADOW_SIZE_NONE = 0;
    public static final int SHADOW_SIZE_SMALL = 1;
    public static final int SHADOW_SIZE_SMALL_LIGHT = 5;

    /**
     * Codes 1 to 4 map to the drawables whose names end in no_highlight, and 5 to 7 map to the
     * matching variants without that suffix; 3 and 4 share one drawable and differ only in the
     * margins below.
     */
    public static Drawable getShadowDrawable(int shadowSize) {
        switch (shadowSize) {
            case 1:
                return ContextCompat.getDrawable(ModuleContext.INSTANCE.getApp().getContext(), R.drawable.book_shadow_new_small_no_highlight);
            case 2:
                return ContextCompat.getDrawable(ModuleContext.INSTANCE.getApp().getContext(), R.drawable.book_shadow_new_medium_no_highlight);
            case 3:
            case 4:
                return ContextCompat.getDrawable(ModuleContext.INSTANCE.getApp().getContext(), R.drawable.book_shadow_new_large_no_highlight);
            case 5:
                return ContextCompat.getDrawable(ModuleContext.INSTANCE.getApp().getContext(), R.drawable.book_shadow_new_small);
            case 6:
                return ContextCompat.getDrawable(ModuleContext.INSTANCE.getApp().getContext(), R.drawable.book_shadow_new_medium);
            case 7:
                return ContextCompat.getDrawable(ModuleContext.INSTANCE.getApp().getContext(), R.drawable.book_shadow_new_large);
        }
        // SHADOW_SIZE_NONE (0) and any value outside 1 to 7 fall through to here, so callers must
        // accept a null drawable.
        return null;
    }

    /**
     * Negates the X margin so the same dimension can be applied in the opposite direction; for
     * example, a margin of -10px gives 10.
     */
    public static int getShadowMarginPositiveX(int shadowSize) {
        return -getShadowMarginX(shadowSize);
    }

    public static int getShadowMarginPositiveY(int shadowSize) {
        return -getShadowMarginY(shadowSize);
    }

    /**
     * The margin comes from a dimension resource chosen per code, and light and plain variants of
     * one size return the same value; unknown codes and 0 give 0, so no offset is applied.
     */
    public static int getShadowMarginX(int shadowSize) {
        switch (shadowSize) {
            case 1:
            case 5:
                return ModuleContext.INSTANCE.getApp().getContext().getResources().getDimensionPixelSize(R.dimen.book_cover_shadow_small_left_right_negative);
            case 2:
            case 6:
                return ModuleContext.INSTANCE.getApp().getContext().getResources().getDimensionPixelSize(R.dimen.book_cover_bg_margin_negative);
            case 3:
            case 7:
                return ModuleContext.INSTANCE.getApp().getContext().getResources().getDimensionPixelSize(R.dimen.book_cover_shadow_left_right_negative);
            // The no-stroke large shadow adds one dp, converted to pixels, to the large margin;
            // for example, at 2px per dp a -10px margin becomes -8.
            case 4:
                return ModuleContext.INSTANCE.getApp().getContext().getResources().getDimensionPixelSize(R.dimen.book_cover_shadow_left_right_negative) + QMUIDisplayHelper.dp2px(ModuleContext.INSTANCE.getApp().getContext(), 1);
            default:
                return 0;
        }
    }

    /**
     * Mirrors getShadowMarginX case by case, but uses the top/bottom dimensions; code 2/6 reads
     * the same dimension on both axes.
     */
    public static int getShadowMarginY(int shadowSize) {
        switch (shadowSize) {
            case 1:
            case 5:
                return ModuleContext.INSTANCE.getApp().getContext().getResources().getDimensionPixelSize(R.dimen.book_cover_shadow_small_top_bottom_negative);
            case 2:
            case 6:
                return ModuleContext.INSTANCE.getApp().getContext().getResources().getDimensionPixelSize(R.dimen.book_cover_bg_margin_negative);
            case 3:
            case 7:
                return ModuleContext.INSTANCE.getApp().getContext().getResources().getDimensionPixelSize(R.dimen.book_cover_shadow_top_bottom_negative);
            case 4:
                return ModuleContext.INSTANCE.getApp().getContext().getResources().getDimensionPixelSize(R.dimen.book_cover_shadow_top_bottom_negative) + QMUIDisplayHelper.dp2px(ModuleContext.INSTANCE.getApp().getContext(), 1);
            default:
                return 0;
        }
    }
}
