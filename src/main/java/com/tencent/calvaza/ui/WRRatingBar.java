/*
 * Draws a row of rating icons and lets the user pick a value by tapping or dragging across it. All
 * value, size and drawing state lives in an IconRepeatHelper that init builds from XML attributes
 * or defaults; the public setters forward to it and then invalidate or request layout. Touch
 * positions are turned into a number by changeCurrentNumberByTouch. setCurrentNumber redraws and
 * reports onRangeChanged only when the helper accepts the change, and lifting the finger also
 * sends onChangeConfirm. Measuring falls back to the helper's width and height, and onDraw centers
 * the icons in whatever space the view gets.
 */
package com.tencent.calvaza.ui;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import androidx.annotation.ColorInt;
import androidx.annotation.ColorRes;
import androidx.annotation.DrawableRes;
import androidx.annotation.Nullable;
import androidx.core.content.a;

import com.qmuiteam.qmui.util.f_2;
import com.tencent.calvaza.ui.base.Drawables;
import com.tencent.calvaza.util.WRUIUtil;

public class WRRatingBar extends View {

    /**
     * Size types read from XML; they choose the default icon spacing and, when no custom icon is
     * given, which built-in star drawable is used.
     */
    private static final int RATING_SIZE_SMALL = 0;
    private static final int RATING_SIZE_LARGE = 1;
    private static final int RATING_SIZE_SHARE_PICTURE = 2;

    private IconRepeatHelper mIconRepeatHelper;

    private OnRatingChangedListener mOnRatingChangedListener;

    /**
     * Selectable gates all touch handling. Draggable only decides whether ACTION_DOWN starts a
     * drag, so a selectable but non-draggable bar still takes a value when the finger lifts.
     */
    private boolean mIsUserSelectable = true;
    private boolean mIsUserDraggable = true;

    /**
     * True from a draggable ACTION_DOWN until ACTION_UP or ACTION_CANCEL; ACTION_MOVE changes the
     * value only while it is set.
     */
    private boolean mIsDragging = false;

    public WRRatingBar(final Context context) {
        super(context);
        this.init(context, null);
    }

    public WRRatingBar(final Context context, final AttributeSet attrs) {
        super(context, attrs);
        this.init(context, attrs);
    }

    public WRRatingBar(final Context context, final AttributeSet attrs, final int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        this.init(context, attrs);
    }

    private void changeCurrentNumberByTouch(final float x) {
        // Maps x across the width onto 0..max and rounds up. Example: width 500, max 100 and x 230
        // give 46.0, so 46; x 1 gives 0.2, which rounds up to 1.
        setCurrentNumber((int) Math.ceil(1.0f * x / getWidth() * mIconRepeatHelper.getMaxNumber()));
    }

    private void dispatchChangeConfirm() {
        if (this.mOnRatingChangedListener != null) {
            this.mOnRatingChangedListener.onChangeConfirm(mIconRepeatHelper.getCurrentNumber());
        }
    }

    private int getHeightMeasureSpec(int heightMeasureSpec) {
        final int heightMode = MeasureSpec.getMode(heightMeasureSpec);
        // AT_MOST and UNSPECIFIED become an exact spec of the helper's height, not limited by an
        // AT_MOST bound; an EXACTLY spec from the parent is kept.
        if (heightMode == MeasureSpec.AT_MOST || heightMode == MeasureSpec.UNSPECIFIED) {
            heightMeasureSpec = MeasureSpec.makeMeasureSpec(mIconRepeatHelper.getHeight(), MeasureSpec.EXACTLY);
        }
        return heightMeasureSpec;
    }

    private int getWidthMeasureSpec(int widthMeasureSpec) {
        final int widthMode = MeasureSpec.getMode(widthMeasureSpec);
        // Same rule as getHeightMeasureSpec, using the helper's width.
        if (widthMode == MeasureSpec.AT_MOST || widthMode == MeasureSpec.UNSPECIFIED) {
            widthMeasureSpec = MeasureSpec.makeMeasureSpec(mIconRepeatHelper.getWidth(), MeasureSpec.EXACTLY);
        }
        return widthMeasureSpec;
    }

    private void init(final Context context, @Nullable final AttributeSet attrs) {
        // Defaults used when the view is created without attributes: large size, max 100, step 20,
        // current 0, and built-in stars tinted with the two resource colors.
        int defaultSizeType = RATING_SIZE_LARGE;
        int defaultIconSpacing = WRUIUtil.LARGE_STAR_SPACING;
        int tmpMaxNumber = 100;
        int tmpStepSize = 20;
        int tmpCurrentNumber = 0;
        Drawable tmpNormalIcon = null;
        Drawable tmpHighlightIcon = null;

        int defaultNormalColor = a.a(context, com.tencent.calvaza.eink.R.color.rating_star_normal_color);
        int defaultHighlightColor = a.a(context, com.tencent.calvaza.eink.R.color.rating_star_highlight_color);

        int normalTintColor = defaultNormalColor;
        int highlightTintColor = defaultHighlightColor;

        if (attrs != null) {
            // The getters below use raw indices into this styleable array, so they stay correct
            // only while the attribute order in the WRRatingBar styleable is unchanged.
            final TypedArray typedArray = context.obtainStyledAttributes(attrs, com.tencent.calvaza.eink.R.styleable.WRRatingBar);
            defaultSizeType =
                    typedArray.getInteger(8, defaultSizeType);
            tmpMaxNumber = typedArray.getInteger(5, tmpMaxNumber);
            tmpStepSize = typedArray.getInteger(10, tmpStepSize);
            tmpCurrentNumber =
                    typedArray.getInteger(0, tmpCurrentNumber);

            // 未设置是否可拖动时，与是否可选择保持一致
            mIsUserSelectable = typedArray.getBoolean(4, true);
            mIsUserDraggable = typedArray.getBoolean(3, mIsUserSelectable);

            normalTintColor =
                    typedArray.getColor(6, defaultNormalColor);
            highlightTintColor =
                    typedArray.getColor(1, defaultHighlightColor);

            // Size-based spacing is only a fallback for the spacing attribute read next; an
            // unrecognised size type keeps the large-star spacing.
            if (defaultSizeType == RATING_SIZE_SMALL) {
                defaultIconSpacing = 0;
            } else if (defaultSizeType == RATING_SIZE_LARGE) {
                defaultIconSpacing = WRUIUtil.LARGE_STAR_SPACING;
            } else if (defaultSizeType == RATING_SIZE_SHARE_PICTURE) {
                defaultIconSpacing = 24;
            }


            defaultIconSpacing =
                    typedArray.getDimensionPixelSize(9, defaultIconSpacing);

            // A resource id of 0 means the attribute is unset, which leaves the icon null.
            int normalDrawableIdRes = typedArray.getResourceId(7, 0);
            if (normalDrawableIdRes == 0) {
                tmpNormalIcon = null;
            } else {
                tmpNormalIcon = f_2.a(getContext(), normalDrawableIdRes);
            }

            int highlightDrawableIdRes = typedArray.getResourceId(2, 0);
            if (highlightDrawableIdRes == 0) {
                tmpHighlightIcon = null;
            } else {
                tmpHighlightIcon = f_2.a(getContext(), highlightDrawableIdRes);
            }

            typedArray.recycle();
        }

        // Without a custom normal icon, a built-in star picked by size type is tinted with the two
        // colors, and any custom highlight icon is ignored. With a custom normal icon, the
        // highlight icon is passed as read and may be null.
        if (tmpNormalIcon == null) {
            Drawable tinkDrawable = null;
            if (defaultSizeType == RATING_SIZE_SMALL) {
                tinkDrawable = f_2.a(getContext(), com.tencent.calvaza.eink.R.drawable.icon_star_small);
            } else if (defaultSizeType == RATING_SIZE_LARGE) {
                tinkDrawable = f_2.a(getContext(), com.tencent.calvaza.eink.R.drawable.icon_star_big);
            } else if (defaultSizeType == RATING_SIZE_SHARE_PICTURE) {
                tinkDrawable = f_2.a(getContext(), com.tencent.calvaza.eink.R.drawable.icon_star_share_picture);
            }
            mIconRepeatHelper = new IconRepeatHelper(tinkDrawable, normalTintColor, highlightTintColor);
        } else {
            mIconRepeatHelper = new IconRepeatHelper(tmpNormalIcon, tmpHighlightIcon);
        }
        mIconRepeatHelper.setIconInfo(5, defaultIconSpacing);
        mIconRepeatHelper.setMaxNumber(tmpMaxNumber);
        mIconRepeatHelper.setStepSize(tmpStepSize);
        // The starting value goes straight to the helper, bypassing setCurrentNumber, so no
        // onRangeChanged is sent for it.
        mIconRepeatHelper.setCurrentNumber(tmpCurrentNumber);
    }

    public int getCurrentNumber() {
        return mIconRepeatHelper.getCurrentNumber();
    }

    public int getMaxNumber() {
        return mIconRepeatHelper.getMaxNumber();
    }

    public int getStepSize() {
        return mIconRepeatHelper.getStepSize();
    }

    @Override
    protected void onDraw(final Canvas canvas) {
        super.onDraw(canvas);

        // Centers the icon row: a 300 px wide view with a 200 px row starts drawing at x 50. A row
        // wider than the view gives a negative offset.
        final int x = (getWidth() - mIconRepeatHelper.getWidth()) / 2;
        final int y = (getHeight() - mIconRepeatHelper.getHeight()) / 2;

        // isPressed selects the pressed look; setPressed invalidates so that look updates at once.
        mIconRepeatHelper.draw(canvas, x, y, isPressed());
    }

    @Override
    protected void onMeasure(final int widthMeasureSpec, final int heightMeasureSpec) {
        super.onMeasure(getWidthMeasureSpec(widthMeasureSpec), getHeightMeasureSpec(heightMeasureSpec));
    }

    @Override
    public boolean onTouchEvent(final MotionEvent event) {
        // Not selectable or disabled: the default View handling runs and the value cannot change
        // by touch.
        if (!mIsUserSelectable || !isEnabled()) {
            return super.onTouchEvent(event);
        }

        float x = event.getX();
        // Clamping x to at least 1 keeps touches at or left of the edge from computing 0 or a
        // negative number; with positive width and max they give at least 1 after rounding up.
        if (x < 1.0f) {
            x = 1.0f;
        }



        switch (event.getAction()) {

            case MotionEvent.ACTION_DOWN:
                if (mIsUserDraggable) {
                    mIsDragging = true;
                    setPressed(true);
                    changeCurrentNumberByTouch(x);
                }
                break;
            case MotionEvent.ACTION_MOVE:
                if (mIsDragging) {
                    setPressed(true);
                    changeCurrentNumberByTouch(x);
                }
                break;
            // A cancelled gesture ends the drag without onChangeConfirm, and any value set while
            // dragging stays.
            case MotionEvent.ACTION_CANCEL:
                if (mIsDragging) {
                    mIsDragging = false;
                    setPressed(false);
                }
                break;
            // ACTION_UP sets the value and confirms whether or not a drag started, and
            // onChangeConfirm fires even when the value did not change.
            case MotionEvent.ACTION_UP:
                mIsDragging = false;
                setPressed(false);
                changeCurrentNumberByTouch(x);
                dispatchChangeConfirm();
                break;
            default:
                break;
        }
        // Consumes every event once selectable and enabled, so this view keeps the rest of the
        // gesture.
        return true;
    }

    public boolean setCurrentNumber(final int currentNumber) {
        // The helper's return value decides everything: only an accepted change redraws and
        // reaches onRangeChanged, which gets the helper's stored number.
        final boolean result = mIconRepeatHelper.setCurrentNumber(currentNumber);
        if (result) {
            invalidate();
            if (this.mOnRatingChangedListener != null) {
                this.mOnRatingChangedListener.onRangeChanged(mIconRepeatHelper.getCurrentNumber());
            }
        }
        return result;
    }

    /**
     * Updates the helper without any callback or invalidate, so the new value shows at the next
     * redraw.
     */
    public void setCurrentNumberWithOutEvent(final int currentNumber) {
        mIconRepeatHelper.setCurrentNumber(currentNumber);
    }

    public void setDrawables(@DrawableRes final int normalRes, final int highlightRes) {
        // Delegates with overlay ids of 0, meaning no overlays.
        this.setDrawables(normalRes, 0, highlightRes, 0);
    }

    public void setDrawablesWithTintColor(@DrawableRes final int normalRes, @DrawableRes final int highlightRes,
                                          @ColorInt final int normalTintColor, @ColorInt final int highlightTintColor) {
        // Both ids must be positive or the call does nothing; mutate keeps the tint from changing
        // other users of the same drawable resource.
        if (normalRes > 0 && highlightRes > 0) {
            final Drawable normalDrawable = f_2
                    .a(getContext(), normalRes).mutate();
            final Drawable highlightDrawable = f_2
                    .a(getContext(), highlightRes).mutate();

            f_2.a(normalDrawable, normalTintColor);
            f_2.a(highlightDrawable, highlightTintColor);

            this.setDrawables(normalDrawable, highlightDrawable);
        }
    }

    public void setDrawablesWithTintColorRes(@DrawableRes final int normalRes, @DrawableRes final int highlightRes,
                                             @ColorRes final int normalTintColorRes, @ColorRes final int highlightTintColorRes) {
        // Tinting happens while loading through Drawables.getDrawable; the pair then goes through
        // the same null check in setDrawables.
        final Drawable normalDrawable = Drawables.getDrawable(getContext(), normalRes, normalTintColorRes);
        final Drawable highlightDrawable = Drawables.getDrawable(getContext(), highlightRes, highlightTintColorRes);
        this.setDrawables(normalDrawable, highlightDrawable);
    }

    public int getHighlightColor() {
        return mIconRepeatHelper.getHighlightColor();
    }

    public int getIconSpacing() {
        return mIconRepeatHelper.getIconSpacing();
    }

    public int getNormalColor() {
        return mIconRepeatHelper.getNormalColor();
    }

    public Drawable getTintDrawable() {
        return mIconRepeatHelper.getTintDrawable();
    }

    public void setHighlightColor(final int color) {
        mIconRepeatHelper.setHighlightColor(color);
        invalidate();
    }

    public void setIconSpacing(final int spacing) {
        mIconRepeatHelper.setIconInfo(5, spacing);
        invalidate();
    }

    public void setMaxNumber(final int maxNumber) {
        mIconRepeatHelper.setMaxNumber(maxNumber);
        invalidate();
    }

    public void setNormalColor(final int color) {
        mIconRepeatHelper.setNormalColor(color);
        invalidate();
    }

    public void setOnRatingChangedListener(final OnRatingChangedListener onRatingChangedListener) {
        this.mOnRatingChangedListener = onRatingChangedListener;
    }

    @Override
    public void setPressed(final boolean pressed) {
        super.setPressed(pressed);
        // Redraws on every pressed change because onDraw passes isPressed to the helper.
        this.invalidate();
    }

    public void setStepSize(final int stepSize) {
        mIconRepeatHelper.setStepSize(stepSize);
        this.invalidate();
    }

    public void setTintDrawable(final Drawable tintDrawable) {
        mIconRepeatHelper.setTintDrawable(tintDrawable);
        // Uses requestLayout rather than invalidate, since a new drawable can change the helper's
        // width and height that onMeasure relies on.
        requestLayout();
    }

    public void setUserDraggable(final boolean userDraggable) {
        this.mIsUserDraggable = userDraggable;
    }

    public void setUserSelectable(final boolean userSelectable) {
        this.mIsUserSelectable = userSelectable;
    }

    public boolean isUserSelectable() {
        return mIsUserSelectable;
    }

    /** The same as isUserSelectable, for Kotlin callers' userSelectable property. */
    public boolean getUserSelectable() {
        return mIsUserSelectable;
    }

    public boolean isUserDraggable() {
        return mIsUserDraggable;
    }

    public OnRatingChangedListener getOnRatingChangedListener() {
        return mOnRatingChangedListener;
    }

    /**
     * Set drawables with id
     *
     * @param normalRes             nomal state drawable res id(need)
     * @param normalOverlayResId    normal state drawable overlay res id(may 0)
     * @param highlightRes          highlight state drawable res id(need)
     * @param highlightOverlayResId highlight state drawable overlay res id(may 0)
     */
    public void setDrawables(@DrawableRes final int normalRes, @DrawableRes final int normalOverlayResId, @DrawableRes final int highlightRes,
                             @DrawableRes final int highlightOverlayResId) {
        // Both main ids must be positive; an overlay id of 0 means no overlay drawable.
        if (normalRes > 0 && highlightRes > 0) {
            final Drawable normalOverlayDrawable = normalOverlayResId != 0 ? f_2
                    .a(getContext(), normalOverlayResId) : null;
            final Drawable highlightOverlayDrawable = highlightOverlayResId != 0 ? f_2
                    .a(getContext(), highlightOverlayResId) : null;
            this.setDrawables(f_2.a(getContext(), normalRes), normalOverlayDrawable,
                    f_2.a(getContext(), highlightRes), highlightOverlayDrawable);
        }
    }

    /**
     * Set drawables without overlay drawables
     *
     * @param normalDrawable    normal state drawable
     * @param highlightDrawable highlight state drawable
     */
    public void setDrawables(final Drawable normalDrawable, final Drawable highlightDrawable) {
        this.setDrawables(normalDrawable, null, highlightDrawable, null);
    }

    public void setDrawables(final Drawable normalDrawable, @Nullable final Drawable normalOverlayDrawable,
                             final Drawable highlightDrawable, @Nullable final Drawable highlightOverlayDrawable) {
        // A null main drawable makes the call do nothing, leaving the current drawables in place.
        if (normalDrawable != null && highlightDrawable != null) {
            mIconRepeatHelper.setDrawables(normalDrawable, normalOverlayDrawable, highlightDrawable,
                    highlightOverlayDrawable);
            this.invalidate();
        }
    }

    /**
     * onRangeChanged follows every accepted setCurrentNumber, including each step of a drag;
     * onChangeConfirm follows only a finger lift.
     */
    public interface OnRatingChangedListener {
        void onChangeConfirm(int currentNumber);

        void onRangeChanged(int currentNumber);
    }
}
