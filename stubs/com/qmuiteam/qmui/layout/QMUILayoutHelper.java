// Stand-in for QMUI's QMUILayoutHelper (the maker's library, not served): written from the project's callers.
package com.qmuiteam.qmui.layout;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Outline;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewOutlineProvider;

/**
 * Keeps a view's corner radius (with the sides whose corners stay square), border, shadow and the four
 * dividers, clips the view to its rounded outline and draws border and dividers on request.
 */
public class QMUILayoutHelper implements IQMUILayout {
    protected final View mOwner;
    protected final Context mContext;
    private int mRadius;
    private int mHideRadiusSide = HIDE_RADIUS_SIDE_NONE;
    private int mBorderColor;
    private int mBorderWidth = 1;
    private int mShadowElevation;
    private float mShadowAlpha = 1f;
    private int mOuterNormalColor;
    private boolean mShowBorderOnlyBeforeL;
    private int mWidthLimit, mHeightLimit;
    private final int[] mTop = new int[5], mBottom = new int[5], mLeft = new int[5], mRight = new int[5];
    private final int[] mDividerAlpha = {255, 255, 255, 255};
    private final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF mRect = new RectF();

    public QMUILayoutHelper(Context context, AttributeSet attrs, int defAttr, View owner) {
        this(context, attrs, defAttr, 0, owner);
    }

    /**
     * Unlike QMUI's helper, which reads its radius, border, shadow and divider settings from the
     * owner's styled attributes, this stub ignores attrs, defAttr and defStyleRes, so every
     * setting starts at the field defaults and only the setters change it.
     */
    public QMUILayoutHelper(Context context, AttributeSet attrs, int defAttr, int defStyleRes, View owner) {
        mContext = context;
        mOwner = owner;
    }

    // ---- limits and measure specs
    public boolean setWidthLimit(int widthLimit) { if (mWidthLimit != widthLimit) { mWidthLimit = widthLimit; return true; } return false; }
    public boolean setHeightLimit(int heightLimit) { if (mHeightLimit != heightLimit) { mHeightLimit = heightLimit; return true; } return false; }

    public int getMeasuredWidthSpec(int widthMeasureSpec) { return limitSpec(widthMeasureSpec, mWidthLimit); }
    public int getMeasuredHeightSpec(int heightMeasureSpec) { return limitSpec(heightMeasureSpec, mHeightLimit); }

    private static int limitSpec(int spec, int limit) {
        if (limit <= 0) return spec;
        int size = View.MeasureSpec.getSize(spec);
        int mode = View.MeasureSpec.getMode(spec);
        if (mode == View.MeasureSpec.UNSPECIFIED) return View.MeasureSpec.makeMeasureSpec(limit, View.MeasureSpec.AT_MOST);
        return size > limit ? View.MeasureSpec.makeMeasureSpec(limit, mode) : spec;
    }

    // ---- radius, shadow
    @Override public void setRadius(int radius) { setRadius(radius, mHideRadiusSide); }
    @Override public void setRadius(int radius, int hideRadiusSide) {
        mRadius = radius; mHideRadiusSide = hideRadiusSide; applyOutline();
    }
    @Override public int getRadius() { return mRadius; }
    @Override public void setHideRadiusSide(int hideRadiusSide) { mHideRadiusSide = hideRadiusSide; applyOutline(); }
    @Override public int getHideRadiusSide() { return mHideRadiusSide; }
    @Override public void setRadiusAndShadow(int radius, int shadowElevation, float shadowAlpha) {
        setRadiusAndShadow(radius, mHideRadiusSide, shadowElevation, shadowAlpha);
    }
    @Override public void setRadiusAndShadow(int radius, int hideRadiusSide, int shadowElevation, float shadowAlpha) {
        mRadius = radius; mHideRadiusSide = hideRadiusSide; mShadowElevation = shadowElevation; mShadowAlpha = shadowAlpha;
        applyOutline();
    }
    @Override public void setShadowElevation(int elevation) { mShadowElevation = elevation; applyOutline(); }
    @Override public int getShadowElevation() { return mShadowElevation; }
    @Override public void setShadowAlpha(float shadowAlpha) { mShadowAlpha = shadowAlpha; applyOutline(); }
    @Override public float getShadowAlpha() { return mShadowAlpha; }
    /**
     * This stub always uses a fixed 14dp, scaled by screen density, whereas QMUI takes this
     * elevation from a theme attribute.
     */
    @Override public void setUseThemeGeneralShadowElevation() { setShadowElevation((int) (14 * mContext.getResources().getDisplayMetrics().density)); }
    /**
     * This stub only stores the flag, and dispatchRoundBorderDraw draws the border whatever it
     * holds, whereas QMUI uses it to show the border only on releases before Lollipop.
     */
    @Override public void setShowBorderOnlyBeforeL(boolean showBorderOnlyBeforeL) { mShowBorderOnlyBeforeL = showBorderOnlyBeforeL; mOwner.invalidate(); }
    @Override public void setOuterNormalColor(int color) { mOuterNormalColor = color; mOwner.invalidate(); }

    private void applyOutline() {
        if (mOwner == null) return;
        mOwner.setElevation(mShadowElevation);
        if (mRadius <= 0 && mShadowElevation <= 0) {
            mOwner.setClipToOutline(false);
            mOwner.setOutlineProvider(ViewOutlineProvider.BACKGROUND);
        } else {
            mOwner.setOutlineProvider(new ViewOutlineProvider() {
                @Override public void getOutline(View view, Outline outline) {
                    int w = view.getWidth(), h = view.getHeight();
                    if (w == 0 || h == 0) return;
                    int l = 0, t = 0, r = w, b = h, rad = mRadius;
                    // A hidden side is pushed out by the radius so that its corners fall outside the view.
                    if (mHideRadiusSide == HIDE_RADIUS_SIDE_TOP) t -= rad;
                    else if (mHideRadiusSide == HIDE_RADIUS_SIDE_BOTTOM) b += rad;
                    else if (mHideRadiusSide == HIDE_RADIUS_SIDE_LEFT) l -= rad;
                    else if (mHideRadiusSide == HIDE_RADIUS_SIDE_RIGHT) r += rad;
                    outline.setRoundRect(l, t, r, b, rad);
                    outline.setAlpha(mShadowAlpha);
                }
            });
            mOwner.setClipToOutline(mRadius > 0);
        }
        mOwner.invalidateOutline();
        mOwner.invalidate();
    }

    // ---- border
    @Override public void setBorderColor(int borderColor) { mBorderColor = borderColor; mOwner.invalidate(); }
    @Override public int getBorderColor() { return mBorderColor; }
    @Override public void setBorderWidth(int borderWidth) { mBorderWidth = borderWidth; mOwner.invalidate(); }
    @Override public int getBorderWidth() { return mBorderWidth; }

    /** Draws the border along the (rounded) edge of the owner. */
    public void dispatchRoundBorderDraw(Canvas canvas) {
        if (mBorderColor == 0 || mBorderWidth <= 0 || mOwner == null) return;
        int w = mOwner.getWidth(), h = mOwner.getHeight();
        mPaint.setStyle(Paint.Style.STROKE);
        mPaint.setColor(mBorderColor);
        mPaint.setStrokeWidth(mBorderWidth);
        float half = mBorderWidth / 2f;
        mRect.set(half, half, w - half, h - half);
        if (mRadius > 0) canvas.drawRoundRect(mRect, mRadius, mRadius, mPaint);
        else canvas.drawRect(mRect, mPaint);
    }

    // ---- dividers: {thickness, insetStart, insetEnd, color, shown}
    private static void set(int[] d, int thickness, int insetStart, int insetEnd, int color) {
        d[0] = thickness; d[1] = insetStart; d[2] = insetEnd; d[3] = color;
    }

    @Override public void updateTopDivider(int topInsetLeft, int topInsetRight, int topDividerHeight, int topDividerColor) {
        set(mTop, topDividerHeight, topInsetLeft, topInsetRight, topDividerColor); mOwner.invalidate();
    }
    @Override public void updateBottomDivider(int bottomInsetLeft, int bottomInsetRight, int bottomDividerHeight, int bottomDividerColor) {
        set(mBottom, bottomDividerHeight, bottomInsetLeft, bottomInsetRight, bottomDividerColor); mOwner.invalidate();
    }
    @Override public void updateLeftDivider(int leftInsetTop, int leftInsetBottom, int leftDividerWidth, int leftDividerColor) {
        set(mLeft, leftDividerWidth, leftInsetTop, leftInsetBottom, leftDividerColor); mOwner.invalidate();
    }
    @Override public void updateRightDivider(int rightInsetTop, int rightInsetBottom, int rightDividerWidth, int rightDividerColor) {
        set(mRight, rightDividerWidth, rightInsetTop, rightInsetBottom, rightDividerColor); mOwner.invalidate();
    }
    @Override public void onlyShowTopDivider(int topInsetLeft, int topInsetRight, int topDividerHeight, int topDividerColor) {
        updateTopDivider(topInsetLeft, topInsetRight, topDividerHeight, topDividerColor);
        mBottom[0] = 0; mLeft[0] = 0; mRight[0] = 0;
    }
    @Override public void onlyShowBottomDivider(int bottomInsetLeft, int bottomInsetRight, int bottomDividerHeight, int bottomDividerColor) {
        updateBottomDivider(bottomInsetLeft, bottomInsetRight, bottomDividerHeight, bottomDividerColor);
        mTop[0] = 0; mLeft[0] = 0; mRight[0] = 0;
    }
    @Override public void onlyShowLeftDivider(int leftInsetTop, int leftInsetBottom, int leftDividerWidth, int leftDividerColor) {
        updateLeftDivider(leftInsetTop, leftInsetBottom, leftDividerWidth, leftDividerColor);
        mTop[0] = 0; mBottom[0] = 0; mRight[0] = 0;
    }
    @Override public void onlyShowRightDivider(int rightInsetTop, int rightInsetBottom, int rightDividerWidth, int rightDividerColor) {
        updateRightDivider(rightInsetTop, rightInsetBottom, rightDividerWidth, rightDividerColor);
        mTop[0] = 0; mBottom[0] = 0; mLeft[0] = 0;
    }
    @Override public void setTopDividerAlpha(int dividerAlpha) { mDividerAlpha[0] = dividerAlpha; mOwner.invalidate(); }
    @Override public void setBottomDividerAlpha(int dividerAlpha) { mDividerAlpha[1] = dividerAlpha; mOwner.invalidate(); }
    @Override public void setLeftDividerAlpha(int dividerAlpha) { mDividerAlpha[2] = dividerAlpha; mOwner.invalidate(); }
    @Override public void setRightDividerAlpha(int dividerAlpha) { mDividerAlpha[3] = dividerAlpha; mOwner.invalidate(); }

    /** Draws the dividers that have a thickness, each inset along its side. */
    public void drawDividers(Canvas canvas, int w, int h) {
        mPaint.setStyle(Paint.Style.FILL);
        draw(canvas, mTop, mDividerAlpha[0], mTop[1], 0, w - mTop[2], mTop[0]);
        draw(canvas, mBottom, mDividerAlpha[1], mBottom[1], h - mBottom[0], w - mBottom[2], h);
        draw(canvas, mLeft, mDividerAlpha[2], 0, mLeft[1], mLeft[0], h - mLeft[2]);
        draw(canvas, mRight, mDividerAlpha[3], w - mRight[0], mRight[1], w, h - mRight[2]);
    }

    private void draw(Canvas canvas, int[] d, int alpha, float l, float t, float r, float b) {
        if (d[0] <= 0) return;
        mPaint.setColor(d[3]);
        mPaint.setAlpha(Math.round(alpha * (((d[3] >>> 24) & 0xff) / 255f)));
        canvas.drawRect(l, t, r, b, mPaint);
    }
}
