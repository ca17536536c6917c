/*
 * Maps each shadow size constant to a book-cover shadow drawable and to the margins the shadow
 * view needs around the cover, and setShadowView applies both to a view. The light and
 * no-highlight variants of a size share margins, while LARGE_NO_STROKE uses the large values plus
 * f.t(context, 1). SHADOW_SIZE_NONE and any unknown size give a null drawable and zero margins.
 */
package com.tencent.calvaza.ui;

import android.graphics.drawable.Drawable;
import android.view.View;
import android.view.ViewGroup;

import androidx.core.content.a_2;

import com.qmuiteam.qmui.d.f;
import com.tencent.calvaza.WRApplicationContext;
import com.tencent.calvaza.eink.R;

public class BookCoverShadowHelper {

    public static final int SHADOW_SIZE_NONE = 0;
    public static final int SHADOW_SIZE_SMALL = 1;
    public static final int SHADOW_SIZE_MEDIUM = 2;
    public static final int SHADOW_SIZE_LARGE = 3;
    public static final int SHADOW_SIZE_LARGE_NO_STROKE = 4;
    public static final int SHADOW_SIZE_SMALL_LIGHT = 5;
    public static final int SHADOW_SIZE_MEDIUM_LIGHT = 6;
    public static final int SHADOW_SIZE_LARGE_LIGHT = 7;

    /**
     * Returns null for SHADOW_SIZE_NONE and unknown sizes, which clears the background when used
     * by setShadowView.
     */
    public static Drawable getShadowDrawable(int size) {
        switch (size) {
            case SHADOW_SIZE_SMALL:
                return a_2.getDrawable(WRApplicationContext.sharedInstance(), R.drawable.book_shadow_new_small_no_highlight);
            case SHADOW_SIZE_MEDIUM:
                return a_2.getDrawable(WRApplicationContext.sharedInstance(), R.drawable.book_shadow_new_medium_no_highlight);
            case SHADOW_SIZE_LARGE:
            case SHADOW_SIZE_LARGE_NO_STROKE:
                return a_2.getDrawable(WRApplicationContext.sharedInstance(), R.drawable.book_shadow_new_large_no_highlight);
            case SHADOW_SIZE_SMALL_LIGHT:
                return a_2.getDrawable(WRApplicationContext.sharedInstance(), R.drawable.book_shadow_new_small);
            case SHADOW_SIZE_MEDIUM_LIGHT:
                return a_2.getDrawable(WRApplicationContext.sharedInstance(), R.drawable.book_shadow_new_medium);
            case SHADOW_SIZE_LARGE_LIGHT:
                return a_2.getDrawable(WRApplicationContext.sharedInstance(), R.drawable.book_shadow_new_large);
        }
        return null;
    }

    /**
     * Horizontal margin for the size; the MEDIUM sizes read the same resource for both axes.
     */
    public static int getShadowMarginX(int size) {
        switch (size) {
            case SHADOW_SIZE_SMALL:
            case SHADOW_SIZE_SMALL_LIGHT:
                return WRApplicationContext.sharedInstance().getResources().getDimensionPixelSize(R.dimen.book_cover_shadow_small_left_right_negative);
            case SHADOW_SIZE_MEDIUM:
            case SHADOW_SIZE_MEDIUM_LIGHT:
                return WRApplicationContext.sharedInstance().getResources().getDimensionPixelSize(R.dimen.book_cover_bg_margin_negative);
            case SHADOW_SIZE_LARGE:
            case SHADOW_SIZE_LARGE_LIGHT:
                return WRApplicationContext.sharedInstance().getResources().getDimensionPixelSize(R.dimen.book_cover_shadow_left_right_negative);
            case SHADOW_SIZE_LARGE_NO_STROKE:
                return WRApplicationContext.sharedInstance().getResources().getDimensionPixelSize(R.dimen.book_cover_shadow_left_right_negative)
                        + f.t(WRApplicationContext.sharedInstance(), 1);
        }
        return 0;
    }

    /**
     * Same distance as getShadowMarginX with the opposite sign.
     */
    public static int getShadowMarginPositiveX(int size) {
        return -getShadowMarginX(size);
    }

    /**
     * Vertical counterpart of getShadowMarginX, with the same grouping of sizes and the same zero
     * default.
     */
    public static int getShadowMarginY(int size) {
        switch (size) {
            case SHADOW_SIZE_SMALL:
            case SHADOW_SIZE_SMALL_LIGHT:
                return WRApplicationContext.sharedInstance().getResources().getDimensionPixelSize(R.dimen.book_cover_shadow_small_top_bottom_negative);
            case SHADOW_SIZE_MEDIUM:
            case SHADOW_SIZE_MEDIUM_LIGHT:
                return WRApplicationContext.sharedInstance().getResources().getDimensionPixelSize(R.dimen.book_cover_bg_margin_negative);
            case SHADOW_SIZE_LARGE:
            case SHADOW_SIZE_LARGE_LIGHT:
                return WRApplicationContext.sharedInstance().getResources().getDimensionPixelSize(R.dimen.book_cover_shadow_top_bottom_negative);
            case SHADOW_SIZE_LARGE_NO_STROKE:
                return WRApplicationContext.sharedInstance().getResources().getDimensionPixelSize(R.dimen.book_cover_shadow_top_bottom_negative)
                        + f.t(WRApplicationContext.sharedInstance(), 1);
        }
        return 0;
    }

    /**
     * Same distance as getShadowMarginY with the opposite sign.
     */
    public static int getShadowMarginPositiveY(int size) {
        return -getShadowMarginY(size);
    }

    /**
     * The view's layout params must be MarginLayoutParams or the cast throws, and with no params
     * set it fails with a NullPointerException. The params are changed in place: left and right
     * get the X value, top and bottom the Y value.
     */
    public static void setShadowView(View view, int size) {
        view.setBackground(getShadowDrawable(size));
        ViewGroup.MarginLayoutParams params = (ViewGroup.MarginLayoutParams) view.getLayoutParams();
        params.leftMargin = BookCoverShadowHelper.getShadowMarginX(size);
        params.rightMargin = BookCoverShadowHelper.getShadowMarginX(size);
        params.topMargin = BookCoverShadowHelper.getShadowMarginY(size);
        params.bottomMargin = BookCoverShadowHelper.getShadowMarginY(size);
    }
}
