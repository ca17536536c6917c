/*
 * Pull-down header for adding or removing a bookmark. Two flags drive it: mHasBookmark, whether
 * the page is already bookmarked, and mIsPulled, whether the pull has gone far enough that release
 * would act. Changing either refreshes the hint text and the bookmark icon, and changing mIsPulled
 * also turns the arrow. The host moves the bar with handleScrollOffset or
 * handleScrollOffsetHorizontal and recolours it through updateTheme; the child views are looked up
 * in onFinishInflate, which must have run before any state change.
 */
package com.tencent.calvaza.reader.container.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.view.animation.Animation;
import android.view.animation.RotateAnimation;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.core.view.ViewCompat;

import com.qmuiteam.qmui.util.QMUIViewHelper;
import com.tencent.calvaza.eink.R;
import com.tencent.calvaza.reader.theme.ThemeManager;
import com.tencent.calvaza.reader.theme.ThemeViewInf;

public class ReaderTopBar extends RelativeLayout implements ThemeViewInf {
    private boolean mHasBookmark;
    /**
     * Index 0 is the text shown while pulled, index 1 the text shown before the threshold.
     */
    private final int[] mAddBookmarkStringResId;
    private final int[] mRemoveBookmarkStringResId;

    private ImageView mBookmarkView;
    private boolean mIsPulled;
    private View mPullArrowView;
    private TextView mDescriptionTextView;

    public ReaderTopBar(Context context) {
        super(context);

        this.mHasBookmark = false;
        this.mAddBookmarkStringResId = new int[]{R.string.releass_to_add_bookmark, R.string.pull_to_add_bookmark};
        this.mRemoveBookmarkStringResId = new int[]{R.string.releass_to_remove_bookmark, R.string.pull_to_remove_bookmark};
    }

    public ReaderTopBar(Context context, AttributeSet attrs) {
        super(context, attrs);

        this.mHasBookmark = false;
        this.mAddBookmarkStringResId = new int[]{R.string.releass_to_add_bookmark, R.string.pull_to_add_bookmark};
        this.mRemoveBookmarkStringResId = new int[]{R.string.releass_to_remove_bookmark, R.string.pull_to_remove_bookmark};
    }

    public ReaderTopBar(Context context, AttributeSet attrs, int defStyleAttr)
    {
        super(context, attrs, defStyleAttr);

        this.mHasBookmark = false;
        this.mAddBookmarkStringResId = new int[]{R.string.releass_to_add_bookmark, R.string.pull_to_add_bookmark};
        this.mRemoveBookmarkStringResId = new int[]{R.string.releass_to_remove_bookmark, R.string.pull_to_remove_bookmark};
    }

    public static int getBookMarkDrawableResId(boolean marked) {
        int resId;
        if (marked) {
            resId = R.drawable.icon_reader_bookmark_long;
        } else {
            resId = R.drawable.icon_reader_bookmark_unmark_long;
        }

        return resId;
    }

    /**
     * Rotates the arrow 180 degrees about its own centre (type 1 is Animation.RELATIVE_TO_SELF)
     * over 200 ms; fill-after keeps the end angle once the animation stops.
     */
    private void animationPullArrow(boolean pulled) {
        Animation animation;

        if (pulled) {
            animation = new RotateAnimation(0.0F, 180.0F, 1, 0.5F, 1, 0.5F);
        } else {
            animation = new RotateAnimation(180.0F, 0.0F, 1, 0.5F, 1, 0.5F);
        }

        animation.setInterpolator(new AccelerateDecelerateInterpolator());
        animation.setDuration(200);
        animation.setFillAfter(true);
        this.mPullArrowView.startAnimation(animation);
    }

    /**
     * Shows the state the bookmark would have after release: bookmarked and pulled shows unmarked,
     * not bookmarked and pulled shows marked, and unpulled shows the current state. Marked icons
     * are tinted with colour 0 of the current theme; unmarked ones lose any colour filter.
     */
    private void updateBookmarkDrawable() {
        boolean tint;

        if (this.mHasBookmark) {
            tint = !this.mIsPulled;
            this.mBookmarkView.setImageResource(getBookMarkDrawableResId(tint));
        } else {
            tint = this.mIsPulled;
            this.mBookmarkView.setImageResource(getBookMarkDrawableResId(tint));
        }

        if (tint) {
            int themeId = ThemeManager.getInstance().getCurrentThemeResId();
            QMUIViewHelper.setImageViewTintColor(this.mBookmarkView, ThemeManager.getInstance().getColorInTheme(themeId, 0));
        } else {
            this.mBookmarkView.setColorFilter(null);
        }
    }

    /**
     * Picks the remove or add texts by mHasBookmark, then the release or pull variant by
     * mIsPulled.
     */
    private void updateDespText() {
        int[] resId;
        if (this.mHasBookmark) {
            resId = this.mRemoveBookmarkStringResId;
        } else {
            resId = this.mAddBookmarkStringResId;
        }

        if (this.mIsPulled) {
            this.mDescriptionTextView.setText(resId[0]);
        } else {
            this.mDescriptionTextView.setText(resId[1]);
        }
    }

    /**
     * Returns early on an unchanged value, so repeated calls during a drag do not restart the
     * arrow animation. Without animation, clearAnimation drops any running or held rotation.
     */
    public void changePullStatus(boolean pulled, boolean animate) {
        if (pulled == this.mIsPulled) {
            return;
        } else {
            this.mIsPulled = pulled;
            updateDespText();
            updateBookmarkDrawable();
            if (animate) {
                animationPullArrow(pulled);
            } else {
                this.mPullArrowView.clearAnimation();
            }
        }
    }

    /**
     * Offsets by the difference from the current top, e.g. top -50 and target 30 shift the bar
     * down by 80.
     */
    public void handleScrollOffset(int top) {
        ViewCompat.offsetTopAndBottom(this, top - getTop());
    }

    protected void onFinishInflate() {
        super.onFinishInflate();
        this.mDescriptionTextView = ((TextView) findViewById(R.id.pull_description));
        this.mPullArrowView = findViewById(R.id.pull_arrow);
        this.mBookmarkView = ((ImageView) findViewById(R.id.pull_bookmark));
        // The icon starts unmarked, matching mHasBookmark false.
        this.mBookmarkView.setImageResource(getBookMarkDrawableResId(false));
    }

    /**
     * Returns early on an unchanged value, so text and icon are only rebuilt on a real change.
     */
    public void setHasBookmark(boolean hasBookmark) {
        if (hasBookmark == this.mHasBookmark) {
            return;
        } else {
            this.mHasBookmark = hasBookmark;
            updateDespText();
            updateBookmarkDrawable();
        }
    }

    public int getThemeViewId() {
        return com.tencent.calvaza.qr.R.id.reader_empty_theme;
    }

    /**
     * Applies the incoming theme unchanged.
     */
    public int interceptTheme(int themeResId) {
        return themeResId;
    }

    public void handleScrollOffsetHorizontal(int left) {
        ViewCompat.offsetLeftAndRight(this, left - getLeft());
    }

    /**
     * Tints the bookmark only when the page is bookmarked, using the passed theme; under the black
     * theme the hint and arrow are drawn at half opacity, otherwise fully opaque.
     */
    public void updateTheme(int themeResId) {
        float alpha;

        if (this.mHasBookmark) {
            QMUIViewHelper.setImageViewTintColor(this.mBookmarkView, ThemeManager.getInstance().getColorInTheme(themeResId, 0));
        }

        if (themeResId == R.xml.reader_black) {
            alpha = 0.5F;
        } else {
            alpha = 1.0F;
        }

        this.mDescriptionTextView.setAlpha(alpha);

        if (themeResId == R.xml.reader_black) {
            alpha = 0.5F;
        } else {
            alpha = 1.0F;
        }

        this.mPullArrowView.setAlpha(alpha);
    }
}
