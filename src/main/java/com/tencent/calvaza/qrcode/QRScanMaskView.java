/*
 * Draws the scanner overlay: a dimmed mask around a square window of side mQRSize centred
 * horizontally, corner brackets with thin lines between them, and a scan line image sliding from
 * the window's top to its bottom. The window's top adds a margin, the top bar height and the
 * status bar height. The status bar height comes from system insets, via fitSystemWindows on API
 * 19–20 and via the insets listener on API 21 and later. A repeating animator started in init
 * moves mScanValue from 0 to 1 and invalidates on each frame, and onDraw then repaints all three
 * layers. Detaching stops and drops the animator.
 */
package com.tencent.calvaza.qrcode;

import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.LinearInterpolator;

import androidx.core.content.a_2;
import androidx.core.view.ViewCompat;
import androidx.core.view.WindowInsetsCompat;

import com.qmuiteam.qmui.c.f;
import com.qmuiteam.qmui.c.n;
import com.tencent.calvaza.eink.R;

public class QRScanMaskView extends View {
    private int mFrameLineWidth;
    private int mFrameLineLength;
    private int mFrameSideLineWidth;
    private int mQRSize;
    private int mScanLineHeight;
    private int mScanLineWidth;

    private int mScanOnceDuration = 3000;

    private Paint mFramePaint;
    private Paint mFrameSidePaint;
    private Paint mMaskPaint;

    private Drawable mScanLine;
    /**
     * At 0 the scan line sits at the window top; at 1 its bottom meets the window bottom.
     */
    float mScanValue = 0;
    private ValueAnimator mScanAnimator;

    /**
     * Status bar height taken from the insets; it stays 0 until they arrive.
     */
    private int mAddonStatusBarHeight = 0;
    private int mScanMarginTop = 0;
    private int mTopBarHeight;

    public QRScanMaskView(Context context) {
        super(context);
        init();
    }

    public QRScanMaskView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    /**
     * Sizes are read before anything else because onDraw depends on them. The animation starts at
     * the end, so both constructors leave the view animating.
     */
    private void init() {
        mTopBarHeight = getResources().getDimensionPixelSize(R.dimen.topbar_height);
        mQRSize = getResources().getDimensionPixelSize(R.dimen.qr_scan_size);
        mScanMarginTop = getResources().getDimensionPixelSize(R.dimen.qr_scan_margin_top);
        ViewCompat.setOnApplyWindowInsetsListener(this, new androidx.core.view.OnApplyWindowInsetsListener() {
            @Override
            public WindowInsetsCompat onApplyWindowInsets(View v, WindowInsetsCompat insets) {
                return setWindowInsets(insets);
            }
        });


        mFramePaint = new Paint();
        mFrameLineWidth = f.t(getContext(), 2);
        mFramePaint.setColor(n.y(getContext(), R.attr.qmui_config_color_blue));
        mFramePaint.setStrokeWidth(mFrameLineWidth);
        mFrameLineLength = f.t(getContext(), 16);

        mFrameSidePaint = new Paint();
        mFrameSidePaint.setColor(a_2.o(getContext(), R.color.qmui_config_color_50_white));
        // With integer division, mFrameSideLineWidth / 2 is 0, so the side-line offsets in
        // drawFrameLines reduce to half the bracket width.
        mFrameSideLineWidth = 1;
        mFrameSidePaint.setStrokeWidth(mFrameSideLineWidth);

        mMaskPaint = new Paint();
        mMaskPaint.setStyle(Paint.Style.FILL);
        mMaskPaint.setColor(a_2.o(getContext(), R.color.qmui_config_color_60_pure_black));

        mScanLine = a_2.getDrawable(getContext(), R.drawable.icon_scan_line);
        mScanLineHeight = mScanLine.getIntrinsicHeight();
        mScanLineWidth = mScanLine.getIntrinsicWidth();

        playScanAnim();
    }

    /**
     * Builds and starts the animator on first use; later calls only start it if it is not running.
     * A repeat count of -1 is ValueAnimator.INFINITE, and RESTART sends the line back to the top
     * after each 3000 ms pass.
     */
    public void playScanAnim() {
        if (null == mScanAnimator) {

            mScanAnimator = ValueAnimator.ofFloat(0f, 1f);
            mScanAnimator.addUpdateListener(mScanUpdateListener);
            mScanAnimator.setDuration(mScanOnceDuration);
            mScanAnimator.setInterpolator(new LinearInterpolator());
            mScanAnimator.setRepeatMode(ValueAnimator.RESTART);
            mScanAnimator.setRepeatCount(-1);
            mScanAnimator.start();
            return;
        }
        if (!mScanAnimator.isStarted()) {
            mScanAnimator.start();
        }
    }

    private ValueAnimator.AnimatorUpdateListener mScanUpdateListener = new ValueAnimator.AnimatorUpdateListener() {

        @Override
        public void onAnimationUpdate(ValueAnimator animation) {

            mScanValue = (float) animation.getAnimatedValue();

            invalidate();
        }
    };

    public void setFrameColor(int color) {
        mFramePaint.setColor(color);
        invalidate();
    }

    /**
     * Pauses only on API 19+, where pause exists, then ends and cancels the animator and nulls
     * both fields so no invalidate reaches a detached view. A later playScanAnim builds a new
     * animator.
     */
    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        if (null != mScanAnimator) {
            mScanAnimator.removeUpdateListener(mScanUpdateListener);
            if (Build.VERSION.SDK_INT >= 19) {
                mScanAnimator.pause();
            }
            mScanAnimator.end();
            mScanAnimator.cancel();
            mScanUpdateListener = null;
            mScanAnimator = null;
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        int viewHeight = getHeight();
        int viewWidth = getWidth();

        int maskTop = mScanMarginTop + mAddonStatusBarHeight + mTopBarHeight;
        drawMask(canvas, viewWidth, viewHeight, maskTop);
        drawFrameLines(canvas, viewWidth, viewHeight, maskTop);
        drawScanLine(canvas, viewWidth, viewHeight, maskTop);
    }

    /**
     * The bracket stroke is centred on the window edge, so the hole is widened by half the stroke
     * width and the mask stops at the stroke's outer edge. For an odd width such as 5, the top
     * moves up 2 but the bottom moves down 3.
     */
    private void drawMask(Canvas canvas, int width, int height, int maskTop) {
        // E.g. a 1080-pixel-wide view with mQRSize 600 gives left 240 and right 1080 - 240 = 840.
        int scanRectLeft = (width - mQRSize) / 2;
        int scanRectTop = maskTop;
        int scanRectRight = width - (width - mQRSize) / 2;
        int scanRectBottom = scanRectTop + mQRSize;

        scanRectTop -= mFrameLineWidth / 2;
        scanRectLeft -= mFrameLineWidth / 2;
        scanRectBottom += mFrameLineWidth - mFrameLineWidth / 2;
        scanRectRight += mFrameLineWidth / 2;

        canvas.drawRect(0, 0, width, scanRectTop, mMaskPaint);
        canvas.drawRect(0, scanRectBottom, width, height, mMaskPaint);
        canvas.drawRect(0, scanRectTop, scanRectLeft, scanRectBottom, mMaskPaint);
        canvas.drawRect(scanRectRight, scanRectTop, width, scanRectBottom, mMaskPaint);
    }

    /**
     * Each corner is one vertical and one horizontal stroke of length mFrameLineLength in
     * mFramePaint, and side lines in mFrameSidePaint join the corners.
     */
    private void drawFrameLines(Canvas canvas, int width, int height, int maskTop) {
        int frameLinesLeft = (width - mQRSize) / 2;
        int frameLinesTop = maskTop;
        int frameLinesRight = width - (width - mQRSize) / 2;
        int frameLinesBottom = frameLinesTop + mQRSize;

        {
            //draw corners and side lines
            canvas.drawLine(frameLinesLeft,
                    frameLinesTop,
                    frameLinesLeft,
                    frameLinesTop + mFrameLineLength,
                    mFramePaint);
            // This stroke starts half a stroke width outside the vertical one, so its end covers
            // the vertical stroke's outer half and closes the corner.
            canvas.drawLine(frameLinesLeft - mFrameLineWidth / 2,
                    frameLinesTop,
                    frameLinesLeft + mFrameLineLength,
                    frameLinesTop,
                    mFramePaint);
            // Shifted by half the bracket width so the side line runs along the bracket's outer
            // edge instead of its centre; the other three side lines are shifted outward the same
            // way.
            canvas.drawLine(frameLinesLeft + mFrameSideLineWidth / 2 - mFrameLineWidth / 2,
                    frameLinesTop + mFrameLineLength,
                    frameLinesLeft + mFrameSideLineWidth / 2 - mFrameLineWidth / 2,
                    frameLinesBottom - mFrameLineLength,
                    mFrameSidePaint);
            canvas.drawLine(frameLinesLeft + mFrameLineLength,
                    frameLinesTop + mFrameSideLineWidth / 2 - mFrameLineWidth / 2,
                    frameLinesRight - mFrameLineLength,
                    frameLinesTop + mFrameSideLineWidth / 2 - mFrameLineWidth / 2,
                    mFrameSidePaint);

            // Bottom-left corner, with the vertical stroke running up from the window bottom.
            canvas.drawLine(frameLinesLeft,
                    frameLinesTop + mQRSize,
                    frameLinesLeft,
                    frameLinesBottom - mFrameLineLength,
                    mFramePaint);
            canvas.drawLine(frameLinesLeft - mFrameLineWidth / 2,
                    frameLinesTop + mQRSize,
                    frameLinesLeft + mFrameLineLength,
                    frameLinesTop + mQRSize,
                    mFramePaint);
            canvas.drawLine(frameLinesLeft + mFrameLineLength,
                    frameLinesTop + mQRSize + mFrameLineWidth / 2 - mFrameSideLineWidth / 2,
                    frameLinesRight - mFrameLineLength,
                    frameLinesTop + mQRSize + mFrameLineWidth / 2 - mFrameSideLineWidth / 2,
                    mFrameSidePaint);

            // The right corners mirror the left ones, and their horizontal strokes start half a
            // stroke width beyond the right edge.
            canvas.drawLine(frameLinesRight,
                    frameLinesTop + mQRSize,
                    frameLinesRight,
                    frameLinesTop + mQRSize - mFrameLineLength,
                    mFramePaint);
            canvas.drawLine(frameLinesRight + mFrameLineWidth / 2,
                    frameLinesTop + mQRSize,
                    frameLinesRight - mFrameLineLength,
                    frameLinesTop + mQRSize,
                    mFramePaint);
            canvas.drawLine(frameLinesRight + mFrameLineWidth / 2 - mFrameSideLineWidth / 2,
                    frameLinesTop + mFrameLineLength,
                    frameLinesRight + mFrameLineWidth / 2 - mFrameSideLineWidth / 2,
                    frameLinesBottom - mFrameLineLength,
                    mFrameSidePaint);

            canvas.drawLine(frameLinesRight,
                    frameLinesTop,
                    frameLinesRight,
                    frameLinesTop + mFrameLineLength,
                    mFramePaint);
            canvas.drawLine(frameLinesRight + mFrameLineWidth / 2,
                    frameLinesTop,
                    frameLinesRight - mFrameLineLength,
                    frameLinesTop,
                    mFramePaint);

        }
    }

    /**
     * Moves the image down by mScanValue of the free height. E.g. mQRSize 600, an image height of
     * 20 and mScanValue 0.5 put its top at maskTop + 290.
     */
    private void drawScanLine(Canvas canvas, int width, int height, int maskTop) {
        // 绘制扫描线
        int left = (width - mQRSize) / 2 + (mQRSize - mScanLineWidth) / 2;
        int top = (int) (maskTop + (mQRSize - mScanLineHeight) * mScanValue);
        int right = width - left - (mQRSize - mScanLineWidth) / 2;
        int bottom = top + mScanLineHeight;
        mScanLine.setBounds(left, top, right, bottom);
        mScanLine.draw(canvas);
    }

    /**
     * Only API 19 and 20 take the status bar height here; on 21+ the insets listener does it.
     */
    @Override
    protected boolean fitSystemWindows(Rect insets) {
        if (Build.VERSION.SDK_INT >= 19 && Build.VERSION.SDK_INT < 21) {
            mAddonStatusBarHeight = insets.top;
        }
        return super.fitSystemWindows(insets);
    }

    /**
     * Records the top system window inset and returns the insets consumed; below API 21 they pass
     * through unchanged. The new height is used at the next onDraw.
     */
    final WindowInsetsCompat setWindowInsets(WindowInsetsCompat insets) {
        if (Build.VERSION.SDK_INT >= 21) {
            if (insets.hasSystemWindowInsets()) {
                Rect providedInsets = new Rect(insets.getSystemWindowInsetLeft(),
                        insets.getSystemWindowInsetTop(),
                        insets.getSystemWindowInsetRight(),
                        insets.getSystemWindowInsetBottom());

                mAddonStatusBarHeight = providedInsets.top;
                insets = insets.consumeSystemWindowInsets();
            }
        }
        return insets;
    }

    /**
     * Requests insets on every attach so the listener registered in init can fill
     * mAddonStatusBarHeight.
     */
    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        ViewCompat.requestApplyInsets(this);
    }
}
