/*
 * Sets up a RangeBar as a single-thumb slider with a fixed bar and thumb look, and forwards its
 * touch callbacks to an optional ActionListener. The constructor applies sizes, colors, the thumb
 * drawable and tick settings. It then installs a change listener that marks the user as moving
 * between touch start and stop, reports onChange on every index change and onSelect when a touch
 * ends, and asks the ActionListener whether the bar is enabled. Saving and restoring view state
 * run under an id hashed from this object's toString instead of the view's own id.
 */
package com.tencent.calvaza.ui;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.os.Parcelable;
import android.util.AttributeSet;
import android.util.SparseArray;

import androidx.annotation.DrawableRes;
import androidx.annotation.Nullable;
import androidx.core.content.a;

import com.tencent.calvaza.ui.base.Drawables;

import moai.io.Hashes;

public class WRRangBar extends RangeBar {
    public interface ActionListener {
        /**
         * 点中时候回调
         */
        void onSelect(RangeBar rangeBar, int leftPinIndex, int rightPinIndex, int tickCount);

        /**
         * 状态改变时候回调
         */
        void onChange(RangeBar rangeBar, int leftThumbIndex, int rightThumbIndex, boolean isDragging, int tickCount);

        /**
         * 获取是否可用
         */
        boolean isEnabled();
    }

    /**
     * Kept alongside the RangeBar's own thumb images so onMeasure can size the view to the icon's
     * intrinsic height.
     */
    private Drawable mThumbIcon;

    private boolean mIsUserMoving;
    private final int mSaveStateId;
    private ActionListener mActionListener;

    public WRRangBar(final Context context) {
        this(context, null);
    }

    public WRRangBar(final Context context, final AttributeSet attrs) {
        super(context, attrs);

        // Computed once per instance from toString and used as the id under which this view's
        // state is saved and restored.
        mSaveStateId = Hashes.BKDRHashPositiveInt(this.toString());

        setBarWeight(getResources().getDimensionPixelSize(com.tencent.calvaza.eink.R.dimen.wr_range_bar_height));
        setBarColor(0x191B88EE);
        setConnectingLineColor(a.a(getContext(), com.tencent.calvaza.eink.R.color.audio_blue_color_6));
        setConnectingLineWeight(getResources().getDimensionPixelSize(com.tencent.calvaza.eink.R.dimen.wr_range_bar_height));
        setThumbIcon(R.drawable.icon_range_bar_thumb);


        setTickCount(Integer.MAX_VALUE);

        setSingleThumbMode(true);
        setTicksMode(2);
        setThumbIndices(0, 0);

        setOnRangeBarChangeListener(new OnRangeBarChangeListener() {
            @Override
            public boolean isEnable() {
                // With no ActionListener the bar counts as enabled; otherwise the listener
                // decides.
                return mActionListener == null || mActionListener.isEnabled();
            }

            @Override
            public void onStartIndexChangeTouch(final RangeBar rangeBar, final int leftThumbIndex, final int rightThumbIndex,
                                                final boolean isDragging) {
                mIsUserMoving = true;
            }

            @Override
            public void onStopIndexChangeTouch(final RangeBar rangeBar, final int leftThumbIndex, final int rightThumbIndex) {
                // Cleared before onSelect runs, so a listener that calls isUserMoving from
                // onSelect gets false.
                mIsUserMoving = false;
                if (mActionListener != null) {
                    mActionListener.onSelect(rangeBar, leftThumbIndex, rightThumbIndex, getTickCount());
                }
            }

            @Override
            public void onIndexChange(final RangeBar rangeBar, final int leftThumbIndex, final int rightThumbIndex,
                                      final boolean isDragging) {
                if (mActionListener != null) {
                    mActionListener.onChange(rangeBar, leftThumbIndex, rightThumbIndex, isDragging, getTickCount());
                }
            }
        });
    }

    @Override
    protected void dispatchSaveInstanceState(final SparseArray<Parcelable> container) {
        final int id = this.getId();
        // The id is swapped only for the duration of the super call and then put back, so lookups
        // by the real id are unaffected afterwards.
        this.setId(mSaveStateId);
        super.dispatchSaveInstanceState(container);
        this.setId(id);
    }

    @Nullable
    public Drawable getThumbIcon() {
        return mThumbIcon;
    }

    public boolean isUserMoving() {
        return mIsUserMoving;
    }

    @Override
    protected void onMeasure(final int widthMeasureSpec, final int heightMeasureSpec) {
        // With a thumb icon the height is forced to exactly its intrinsic height, whatever the
        // parent asked for; without one the parent's spec passes through.
        super.onMeasure(widthMeasureSpec, mThumbIcon != null ?
                MeasureSpec.makeMeasureSpec(mThumbIcon.getIntrinsicHeight(), MeasureSpec.EXACTLY) : heightMeasureSpec);
    }

    @Override
    public void restoreHierarchyState(final SparseArray<Parcelable> container) {
        final int id = this.getId();
        // Must use the same id as dispatchSaveInstanceState, or the saved entry would not be found
        // in the container.
        this.setId(mSaveStateId);
        super.restoreHierarchyState(container);
        this.setId(id);
    }

    public void setActionListener(final ActionListener listener) {
        mActionListener = listener;
    }

    public void setThumbIcon(@DrawableRes final int drawableRes) {
        // Normal and pressed images get the same drawable, so the thumb looks the same while
        // pressed; requestLayout follows because the measured height depends on mThumbIcon.
        super.setThumbImageNormal(drawableRes);
        super.setThumbImagePressed(drawableRes);
        mThumbIcon = Drawables.getDrawable(getContext(), drawableRes);
        requestLayout();
    }

    /**
     * 不要调用
     */
    @Deprecated
    @Override
    public void setThumbImageNormal(int drawableRes) {
        // Setting a thumb image through this method leaves mThumbIcon unchanged, so onMeasure
        // would keep sizing by the old icon; setThumbIcon updates both.
        super.setThumbImageNormal(drawableRes);
    }

    /**
     * 不要调用
     */
    @Deprecated
    @Override
    public void setThumbImagePressed(int drawableRes) {
        super.setThumbImagePressed(drawableRes);
    }
}
