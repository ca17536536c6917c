/*
 * A single Matrix maps the bitmap onto the image view, and every step shares it. onSizeChanged
 * places the square frame and fitImage resets the matrix to the smallest scale that covers the
 * frame. The pinch and drag listeners post their changes onto the matrix, and applyMatrix pushes
 * the picture back over the frame before handing the matrix to the image view. BorderView reads
 * the same frame to draw the mask, and clip() redraws the bitmap through the same matrix, so the
 * cut matches what is shown.
 */
package com.tencent.calvaza.media.view.ClipImage;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.widget.FrameLayout;
import android.widget.ImageView;

/**
 * Crops a square out of a picture: the picture can be dragged and pinch-zoomed under a fixed
 * square frame (centred, as wide as the view less a margin on each side); the area outside the
 * frame is dimmed. The picture always covers the whole frame. {@link #clip()} returns the part
 * of the picture inside the frame, at screen resolution.
 */
public class ClipImageLayout extends FrameLayout {
    /**
     * The zoom limit is relative to the cover scale, not to the bitmap's own pixels: with
     * mMinScale 0.5 the scale may reach 2.0.
     */
    private static final float MAX_SCALE_FACTOR = 4f;

    private final ImageView mImageView;
    private final BorderView mBorderView;
    private final Matrix mMatrix = new Matrix();
    private final RectF mFrame = new RectF();
    private final ScaleGestureDetector mScaleDetector;
    private final GestureDetector mGestureDetector;
    private final int mHorizontalPadding;
    private Bitmap mBitmap;
    private float mMinScale = 1f;

    public ClipImageLayout(Context context) {
        this(context, null);
    }

    public ClipImageLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        // The margin is 20dp on each side, which is 60 pixels at density 3.
        mHorizontalPadding = Math.round(20 * getResources().getDisplayMetrics().density);
        mImageView = new ImageView(context);
        mImageView.setScaleType(ImageView.ScaleType.MATRIX);
        addView(mImageView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        // The border view is added after the image view so it draws on top of the picture.
        mBorderView = new BorderView(context);
        addView(mBorderView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        mScaleDetector = new ScaleGestureDetector(context, new ScaleGestureDetector.SimpleOnScaleGestureListener() {
            @Override
            public boolean onScale(ScaleGestureDetector detector) {
                float current = currentScale();
                float factor = detector.getScaleFactor();
                // Example: with mMinScale 0.5, the range is 0.5 to 2.0; at current 1.8 with factor
                // 1.25 the wanted 2.25 is clamped to 2.0.
                float target = Math.max(mMinScale, Math.min(mMinScale * MAX_SCALE_FACTOR, current * factor));
                // The factor is recomputed so the posted scale lands exactly on the target; in the
                // example above it becomes 2.0 / 1.8, about 1.11.
                factor = target / current;
                mMatrix.postScale(factor, factor, detector.getFocusX(), detector.getFocusY());
                applyMatrix();
                return true;
            }
        });
        mGestureDetector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onScroll(MotionEvent e1, MotionEvent e2, float dx, float dy) {
                // The scroll distances are the previous position minus the new one, so they are
                // negated to move the picture with the finger.
                mMatrix.postTranslate(-dx, -dy);
                applyMatrix();
                return true;
            }
        });
    }

    public void setClipImage(Bitmap bitmap) {
        mBitmap = bitmap;
        mImageView.setImageBitmap(bitmap);
        // Before the first layout the width is 0 and the frame is empty, so onSizeChanged fits the
        // picture instead.
        if (getWidth() > 0) fitImage();
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        float side = w - 2f * mHorizontalPadding;
        float top = (h - side) / 2f;
        // Example: w 1080, h 1920 and a 60-pixel margin give side 960 and top 480, so the frame
        // spans 60..1020 by 480..1440.
        mFrame.set(mHorizontalPadding, top, mHorizontalPadding + side, top + side);
        mBorderView.invalidate();
        fitImage();
    }

    /** Scales the picture to just cover the frame and centres it on the frame. */
    private void fitImage() {
        if (mBitmap == null || mFrame.isEmpty()) return;
        float bw = mBitmap.getWidth();
        float bh = mBitmap.getHeight();
        // Example: a 2000x1000 bitmap under a 960 frame gives max(0.48, 0.96) = 0.96, so the
        // picture becomes 1920x960 and its short side fills the frame.
        mMinScale = Math.max(mFrame.width() / bw, mFrame.height() / bh);
        mMatrix.reset();
        mMatrix.postScale(mMinScale, mMinScale);
        // Continuing the example, the frame centre (540, 960) gives a shift of 540 - 960 = -420
        // and 960 - 480 = 480, which centres the 1920x960 picture.
        mMatrix.postTranslate(mFrame.centerX() - bw * mMinScale / 2f, mFrame.centerY() - bh * mMinScale / 2f);
        applyMatrix();
    }

    private float currentScale() {
        float[] values = new float[9];
        mMatrix.getValues(values);
        // Only uniform scales and translations are ever posted, so the X scale is the whole scale.
        return values[Matrix.MSCALE_X];
    }

    /** Keeps the frame covered, then shows the matrix. */
    private void applyMatrix() {
        if (mBitmap != null) {
            RectF r = new RectF(0, 0, mBitmap.getWidth(), mBitmap.getHeight());
            mMatrix.mapRect(r);
            float dx = 0, dy = 0;
            // Since the scale never drops below mMinScale, the picture is at least as large as the
            // frame, so on each axis at most one side can leave a gap. Example: a left edge at 100
            // against a frame left of 60 gives dx -40.
            if (r.left > mFrame.left) dx = mFrame.left - r.left;
            else if (r.right < mFrame.right) dx = mFrame.right - r.right;
            if (r.top > mFrame.top) dy = mFrame.top - r.top;
            else if (r.bottom < mFrame.bottom) dy = mFrame.bottom - r.bottom;
            mMatrix.postTranslate(dx, dy);
        }
        mImageView.setImageMatrix(mMatrix);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        // Every touch is taken from the children and handled in onTouchEvent.
        return true;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        mScaleDetector.onTouchEvent(event);
        // Drags are skipped while a pinch is in progress, so a two-finger move only zooms.
        if (!mScaleDetector.isInProgress()) {
            mGestureDetector.onTouchEvent(event);
        }
        return true;
    }

    /** The part of the picture inside the frame; null before a picture is set. */
    public Bitmap clip() {
        if (mBitmap == null || mFrame.isEmpty()) return null;
        // The result has the frame's pixel size whatever the bitmap's own size; a 960 frame gives
        // 960x960.
        Bitmap out = Bitmap.createBitmap(Math.round(mFrame.width()), Math.round(mFrame.height()), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(out);
        // Shifting by the frame's top-left corner puts the frame's corner at the output's origin.
        canvas.translate(-mFrame.left, -mFrame.top);
        canvas.drawBitmap(mBitmap, mMatrix, new Paint(Paint.FILTER_BITMAP_FLAG));
        return out;
    }

    /** Dims everything outside the frame and outlines the frame. */
    private class BorderView extends android.view.View {
        private final Paint mMaskPaint = new Paint();
        private final Paint mLinePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        private final Path mPath = new Path();

        BorderView(Context context) {
            super(context);
            // The mask colour is semi-transparent black.
            mMaskPaint.setColor(0x99000000);
            mLinePaint.setColor(Color.WHITE);
            mLinePaint.setStyle(Paint.Style.STROKE);
            // The outline is 1dp wide.
            mLinePaint.setStrokeWidth(getResources().getDisplayMetrics().density);
        }

        @Override
        protected void onDraw(Canvas canvas) {
            if (mFrame.isEmpty()) return;
            mPath.reset();
            // Under even-odd filling the frame lies inside both rectangles and stays unfilled, so
            // only the area outside it is dimmed.
            mPath.setFillType(Path.FillType.EVEN_ODD);
            mPath.addRect(0, 0, getWidth(), getHeight(), Path.Direction.CW);
            mPath.addRect(mFrame, Path.Direction.CW);
            canvas.drawPath(mPath, mMaskPaint);
            canvas.drawRect(mFrame, mLinePaint);
        }
    }
}
