/*
 * Represents an inline, bleed or full-page image as a single character element. It measures itself
 * from CSS styles or the loaded bitmap, and it draws that bitmap through a Matrix. onMeasure sizes
 * the box and starts loading through computeBitmap. restore, which drawContent also calls, turns
 * the box into a base scale (mScaleX/mScaleY) and a draw origin (mDrawX/mDrawY). onTouch handles
 * pinch-zoom and drag by updating nextStartPoint, currentScale and the drag boundaries, then asks
 * the PageViewInterface passed to setup to reDraw. Zoom state is only initialized on the first
 * drawContent call, so touch input before the first draw works against zeroed sizes.
 */
package com.tencent.calvaza.reader.domain;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.LinearGradient;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PointF;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.Shader;
import android.graphics.Typeface;
import android.os.Looper;
import android.text.TextPaint;
import android.util.Log;
import android.view.MotionEvent;

import androidx.core.content.ContextCompat;

import com.google.common.base.Strings;
import com.google.common.primitives.Floats;
import com.qmuiteam.qmui.util.QMUIDisplayHelper;
import com.tencent.calvaza.feature.FeatureMinEnlargeWidth;
import com.tencent.calvaza.imgloader.Covers;
import com.tencent.calvaza.imgloader.bitmapUtil.BitmapUtils;
import com.tencent.calvaza.imgloader.bitmapUtil.FutureWithCallable;
import com.tencent.weread.qr.R;
import com.tencent.calvaza.reader.container.pageview.PageView;
import com.tencent.calvaza.reader.feature.FootNote;
import com.tencent.calvaza.reader.feature.Slider;
import com.tencent.calvaza.reader.font.FontTypeManager;
import com.tencent.calvaza.reader.layout.PaintManager;
import com.tencent.calvaza.reader.parser.css.CSS;
import com.tencent.calvaza.reader.theme.ThemeManager;
import com.tencent.calvaza.reader.util.ReaderCheck;
import com.tencent.calvaza.storage.setting.PagePaddingManager;
import com.tencent.calvaza.ui.imageview.VectorF;
import com.tencent.calvaza.util.DrawUtils;
import com.tencent.calvaza.util.UIUtil;
import com.tencent.calvaza.util.WRLog;
import com.tencent.calvaza.util.WeTeX;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Future;

import moai.core.utilities.Maths;
import moai.feature.Features;

public class BitmapElement extends CharElement {
    /**
     * Full opacity. drawMultiImageMark scales the label alpha by it, so alpha * 255 / 255 leaves
     * the paint alpha unchanged, and dark-theme inline images are drawn with it instead of the
     * paint alpha.
     */
    protected static final int mBitmapAlpha = 0xFF;
    // 夜间模式蒙层
    protected static int mBitmapMaskColorOnBlackTheme = ContextCompat.getColor(WeTeX.getContext(), R.color.reader_img_mask_on_black);

    /**
     * One Matrix per thread, shared by every BitmapElement on that thread. drawContent always
     * resets it with setTranslate before use, so no transform carries over between elements.
     */
    protected static final ThreadLocal<Matrix> matrix = new ThreadLocal<Matrix>() {
        @Override
        public Matrix initialValue() {
            return new Matrix();
        }
    };

    /**
     * getBitmapSize treats a declared or bitmap width above this threshold as dp and converts it
     * with dpToPx; smaller widths are used as raw pixels.
     */
    private static final int MIN_ENLARGE_WIDTH = Features.get(FeatureMinEnlargeWidth.class);
    protected String src;
    /**
     * Created only once, by the first computeBitmap call; later calls with other sizes keep this
     * future.
     */
    protected Future<Bitmap> mBitmap;
    /***** for 图片滑动 *******/
    protected float mScaleX = 1;
    /**
     * Base scale from bitmap pixels to the element box, computed in restore; zoom multiplies both
     * by currentScale when drawing.
     */
    protected float mScaleY = 1;
    /**
     * Top-left where the bitmap is drawn at base scale. It is set by restore, setX/setY and
     * offsetX/offsetY, and it is the home position that handleUp and resetZoom return to.
     */
    protected int mDrawX;
    protected int mDrawY;
    /**
     * CSS bleed flags read in initBaseStyle. On each flagged side the image box is widened or
     * heightened by the page content margin and the origin is shifted outward.
     */
    private boolean mBleedTop;
    private boolean mBleedRight;
    private boolean mBleedBottom;
    private boolean mBleedLeft;
    /**
     * Natural bitmap size that restore divides the box by to get the scale. It is set once and
     * kept after that.
     */
    private Size mSize;
    /**
     * Set at the end of a full restore. drawContent re-runs restore while this is false or while
     * the box width differs from the bitmap width.
     */
    private boolean restored;
    private PageViewInterface mCallback;
    /**
     * Pointer distance at the start of a pinch. Values of 0 or below mean no baseline yet: it
     * starts at -1 and handleUp sets it to 0, and either makes the next two-finger move capture a
     * new one.
     */
    private float initialDistance = -1F;
    /**
     * lastScale is the zoom reached at the end of the previous gesture, and each pinch multiplies
     * it. currentScale is the live zoom. maxScale and minScale bound it, but handleUp snaps
     * anything below 1 back to 1.
     */
    private float lastScale = 1f;
    private float currentScale = 1F;
    private float maxScale = 5f;
    private float minScale = 0.25f;

    /**
     * Fill colors for the full-page background and for the top and bottom gradient bands;
     * initBackgroundColor sets both from getBitmapBackgroundColor.
     */
    protected int backgroundColorUp;
    protected int backgroundColorDown;

    // 多图角标存储
    private RectF mMarkRectf;
    /**
     * Current and previous pointer positions, used to compute the drag delta for each move event.
     */
    private final PointF current = new PointF();
    private final PointF last = new PointF();
    private final PointF midPoint = new PointF();
    /**
     * Top-left where the zoomed image is drawn after the first draw. Drag shifts it, pinch
     * replaces it, and boundCoordinates clamps it into the start boundaries.
     */
    private final PointF nextStartPoint = new PointF();
    /**
     * scaleVector runs from the element midpoint to the image origin and is stored at unit zoom.
     * Scaling it gives the new origin, so zoom stays centered on the element middle.
     */
    private final VectorF scaleVector = new VectorF();
    private final VectorF pinchVector = new VectorF();
    /**
     * Allowed range for nextStartPoint on each axis, recomputed by calculateBoundaries after every
     * zoom change.
     */
    private float startBoundaryLeft = 0;
    private float startBoundaryTop = 0;
    private float startBoundaryRight = 0;
    private float startBoundaryBottom = 0;
    /**
     * Bitmap size at base scale, captured on the first draw; zoomed size is this times
     * currentScale.
     */
    private int imageWidth;
    private int imageHeight;
    /**
     * Whether the zoomed image can move on each axis; calculateBoundaries sets these.
     */
    private boolean canDragX = false;
    private boolean canDragY = false;
    private boolean multiTouch = false;
    /**
     * Despite its name, this becomes true once the first draw has set up the zoom state.
     */
    private boolean isFirstDraw = false;
    /**
     * Value returned by onTouch; handleDrag and handleScale set it, and it is cleared when a drag
     * hits an edge or the gesture ends.
     */
    private boolean isHandled = false;
    /**
     * Edge flags from boundCoordinates. isOverRightBoundary means x was clamped to the left limit,
     * so the image's right edge is showing. isOverLeftBoundary is the opposite. isOverTopBoundary
     * means y reached the bottom limit of 0.
     */
    private boolean isOverRightBoundary = false;
    private boolean isOverLeftBoundary = false;
    private boolean isOverTopBoundary = false;

    /**
     * The superclass gets one fixed character, so the image takes a single character position; src
     * is kept for loading.
     */
    public BitmapElement(NodeMeasureContext measureContext, String src) {
        super(measureContext, '图');
        this.src = src;
    }

    /**
     * Returns true only when the resolved CSS width is 0, the element is a footnote link or has
     * class "s-pic", and ReaderCheck flags the bitmap width. In that case onMeasure replaces the
     * width with the font size.
     */
    private boolean checkErrorBitmapWidth(int boxWidth, int bitmapWidth) {
        if (boxWidth != 0) {
            return false;
        }
        final String href = styles.get(CSS.Special.HREF);
        if (!Strings.isNullOrEmpty(href) && FootNote.isFootNote(href)) {
            if (ReaderCheck.checkImgWidthException(bitmapWidth, this.measureContext.isEn())) {
                return true;
            }
        }
        final String clazz = styles.get(CSS.Special.CLASS);
        if (!Strings.isNullOrEmpty(clazz) && clazz.equals("s-pic")) {
            if (ReaderCheck.checkImgWidthException(bitmapWidth, this.measureContext.isEn())) {
                return true;
            }
        }
        return false;
    }

    /**
     * Draws a rounded pill with a white label near the bottom-left corner of the image. It saves
     * the paint's color, style, text size and alpha and restores them at the end, so the caller's
     * paint is unchanged.
     */
    private void drawMultiImageMark(Canvas canvas, TextPaint paint, int alpha) {
        final int color = paint.getColor();
        final Paint.Style style = paint.getStyle();
        final float textSize = paint.getTextSize();
        final int alphaTmp = paint.getAlpha();

        paint.setTextSize(DrawUtils.sp2px(15));
        int paddingLeft = UIUtil.dpToPx(6);
        int paddingBottom = UIUtil.dpToPx(6);
        int paddingH = UIUtil.dpToPx(16);
        int paddingTT = UIUtil.dpToPx(8);
        int paddingBB = UIUtil.dpToPx(6);
        Paint.FontMetricsInt fm = paint.getFontMetricsInt();
        String txt = "多图";

        float markWidth = paint.measureText(txt) + paddingH * 2;
        float markHeight = fm.descent - fm.ascent + paddingTT + paddingBB;
        float markLeft = mDrawX + paddingLeft;
        // The pill is inset 6dp from the left and bottom of the element box, measured from the
        // draw origin.
        float markTop = mDrawY + mHeight - paddingBottom - markHeight;
        float markRight = markLeft + markWidth;
        float markBottom = markTop + markHeight;

        float tx = markLeft + paddingH;
        // Ascent is negative, so subtracting it puts the text top paddingTT below the pill top.
        float ty = markTop - fm.ascent + paddingTT;
        // A corner radius of half the height makes both ends fully round.
        float rx = (float) Math.ceil(markHeight / 2);

        // draw background
        paint.setColor(Color.BLACK);
        paint.setAlpha(190);
        paint.setStyle(Paint.Style.FILL);
        // Reuses one RectF instead of allocating a new one on every draw.
        if (mMarkRectf == null) {
            mMarkRectf = new RectF(markLeft, markTop, markRight, markBottom);
        } else {
            mMarkRectf.set(markLeft, markTop, markRight, markBottom);
        }
        canvas.drawRoundRect(mMarkRectf, rx, rx, paint);
        // draw font
        paint.setColor(Color.WHITE);
        paint.setAlpha(alpha * mBitmapAlpha / 255);
        canvas.drawText(txt, 0, txt.length(), tx, ty, paint);
        // restore
        paint.setColor(color);
        paint.setStyle(style);
        paint.setTextSize(textSize);
        paint.setAlpha(alphaTmp);
    }

    /**
     * Prefers the CSS-declared width with its width-to-height ratio, skipped for full-page images.
     * For example, a width of 300 at or above the threshold becomes dpToPx(300), and a ratio of
     * 0.5 gives half that as the height. Only heights between 1 and 9999 are accepted. Otherwise
     * it loads the original-size bitmap and uses its size. It returns null when that bitmap is not
     * ready yet, and onMeasure then stops without setting a size.
     */
    private Size getBitmapSize() {
        Object boxWidth = styles.get(CSS.BoxSize.WIDTH_W);
        Object widthRatio = styles.get(CSS.BoxSize.WIDTH_R);
        if (!isFullPage() && boxWidth instanceof Integer && widthRatio instanceof String) {
            Float r = Floats.tryParse(String.valueOf(widthRatio));
            if (r != null) {
                int width = (Integer) boxWidth;
                if (width >= MIN_ENLARGE_WIDTH) {
                    width = QMUIDisplayHelper.dpToPx(width);
                }
                int heightPx = (int) (width * r);
                if (heightPx > 0 && heightPx < 10000) {
                    return new Size(width, heightPx);
                }
            }
        }

        // Because computeBitmap only creates the future once, this original-size request becomes
        // mBitmap for the element; later sized requests do not replace it.
        computeBitmap(Covers.Size.Original, true);
        Bitmap bitmap = getBitmap();
        if (bitmap == null) {
            return null;
        }
        boolean isEnlarge = bitmap.getWidth() > MIN_ENLARGE_WIDTH;

        int width = bitmap.getWidth();
        width = (isEnlarge ? QMUIDisplayHelper.dpToPx(width) : width);
        int height = bitmap.getHeight();
        height = (isEnlarge ? QMUIDisplayHelper.dpToPx(height) : height);
        return new Size(width, height);
    }

    /**
     * Sets last equal to current so the first move event yields its own delta from the touch-down
     * point.
     */
    private void handleDown(MotionEvent event) {
        current.x = last.x = event.getX();
        current.y = last.y = event.getY();
    }

    /**
     * Moves the origin by the pointer delta on draggable axes. If the image is already pinned at a
     * horizontal edge and the finger pushes further out, the drag continues only when the motion
     * is mostly vertical (|dy| >= 1.5 * |dx|) with x dropped. For example dx = 10, dy = 20 keeps
     * dragging vertically, while dx = 10, dy = 5 clears isHandled so the page can take the
     * gesture. The top edge with a downward move works the same way. The return value is always
     * false; callers read isHandled.
     */
    private boolean handleDrag() {
        isHandled = true;
        float diffX = current.x - last.x;
        float diffY = current.y - last.y;
        if ((isOverLeftBoundary && diffX >= 0) || (isOverRightBoundary && diffX <= 0)) {
            if (canDragY && Math.abs(diffY) >= Math.abs(diffX) * 1.5) {
                diffX = 0;
            } else {
                isHandled = false;
                return false;
            }
        } else if (isOverTopBoundary && diffY > 0) {
            if (canDragX && Math.abs(diffX) >= Math.abs(diffY) * 1.5) {
                diffY = 0;
            } else {
                isHandled = false;
                return false;
            }
        }
        if (diffX != 0 || diffY != 0) {
            if (canDragX) {
                nextStartPoint.x += diffX;
            }
            if (canDragY) {
                nextStartPoint.y += diffY;
            }
            boundCoordinates();
            if (mCallback != null) {
                mCallback.reDraw();
            }
        }
        return false;
    }

    /**
     * One pointer drags, but only if no pinch has happened in this gesture. Two pointers pinch:
     * the first such move records the baseline distance and the midpoint-to-origin vector at unit
     * zoom. Later moves, once the distance has changed by more than 40px, scale by lastScale *
     * sqrt(current / initial). For example, lastScale 1 with the distance going from 200 to 450
     * gives 1.5.
     */
    private void handleMove(MotionEvent event) {
        current.x = event.getX();
        current.y = event.getY();

        if (event.getPointerCount() == 2) {
            if (initialDistance > 0) {
                multiTouch = true;
                pinchVector.set(event);
                pinchVector.calculateLength();
                float currentDistance = pinchVector.length;
                if (Math.abs(currentDistance - initialDistance) > 40) {
                    float scale = lastScale * ((float) Math.sqrt((currentDistance / initialDistance)));
                    if (scale <= maxScale) {
                        // The vector length is scaled only long enough to compute the new end
                        // point, then divided back, so the stored vector stays at unit zoom for
                        // the next move.
                        scaleVector.length *= scale;
                        scaleVector.calculateEndPoint();
                        scaleVector.length /= scale;
                        handleScale(scale, scaleVector.end.x, scaleVector.end.y);
                    }
                }
            } else {
                initialDistance = Maths.distance(event);
                scaleVector.setStart(midPoint);
                scaleVector.setEnd(nextStartPoint);
                scaleVector.calculateLength();
                scaleVector.calculateAngle();
                scaleVector.length /= lastScale;
            }
        } else if (!multiTouch) {
            if (canDragX || canDragY) {
                handleDrag();
            }
        }

        // Updated last, so the next drag delta is measured from this event.
        last.x = current.x;
        last.y = current.y;
    }

    /**
     * Clamps the scale. The origin moves to the computed point only when no clamp applied, so
     * hitting a limit freezes the position. Boundaries are then recomputed for the new size.
     */
    private void handleScale(float scale, float x, float y) {
        isHandled = true;
        currentScale = scale;
        if (currentScale > maxScale) {
            currentScale = maxScale;
        } else if (currentScale < minScale) {
            currentScale = minScale;
        } else {
            nextStartPoint.x = x;
            nextStartPoint.y = y;
        }
        calculateBoundaries();
        if (mCallback != null) {
            mCallback.reDraw();
        }
    }

    /**
     * Ends the gesture. A zoom below 1 snaps back to 1 at the home origin. Otherwise gaps are
     * pulled shut. With mWidth 500 and scaled width 600, x = 20 becomes 0, and x = -150 leaves a
     * gap (450 < 500), so it becomes 500 - 600 = -100. A downward overshoot returns to mDrawY or
     * 0. lastScale keeps the result so the next pinch continues from it.
     */
    private void handleUp(MotionEvent event) {
        multiTouch = false;
        initialDistance = 0;
        boolean handled = false;
        if (currentScale < 1) {
            currentScale = 1;
            nextStartPoint.x = mDrawX;
            nextStartPoint.y = mDrawY;
            handled = true;
        } else {
            int scaledWidth = Math.round(imageWidth * currentScale);
            int scaledHeight = Math.round(imageHeight * currentScale);
            if (nextStartPoint.x > 0 && scaledWidth + nextStartPoint.x > mWidth) {
                nextStartPoint.x = 0;
                handled = true;
            } else if (nextStartPoint.x < 0 && scaledWidth + nextStartPoint.x < mWidth) {
                nextStartPoint.x = mWidth - scaledWidth;
                handled = true;
            }

            if (nextStartPoint.y > 0 && scaledHeight + nextStartPoint.y > mHeight) {
                if (nextStartPoint.y > mDrawY) {
                    nextStartPoint.y = mDrawY;
                } else {
                    nextStartPoint.y = 0;
                }
                handled = true;
            }
        }
        lastScale = currentScale;
        if (handled && mCallback != null) {
            mCallback.reDraw();
        }
        // Boundaries and clamping are applied after the redraw request; their effect shows on the
        // next draw.
        calculateBoundaries();
        boundCoordinates();
    }

    /**
     * Padding counts only for images wider than half the available width; for example, with
     * mMaxWidth 1000 it applies from mWidth 501.
     */
    private boolean needAddPadding() {
        return mWidth > mMaxWidth / 2;
    }

    /**
     * Only works with FutureWithCallable. If loading has already finished, the callback runs at
     * once on the caller's thread; otherwise it is queued on the future. Any other future, or
     * none, registers nothing.
     */
    public void addImageLoadCallBack(FutureWithCallable.FinishCallable finishCallable) {
        if (mBitmap instanceof FutureWithCallable) {
            if (mBitmap.isDone()) {
                finishCallable.onSuccess();
            } else {
                ((FutureWithCallable) mBitmap).addFinishCallable(finishCallable);
            }
        }

    }

    /**
     * Clamps the origin into the start boundaries and sets the edge flags. An axis that cannot be
     * dragged counts as pinned at both horizontal edges, or at the top, so handleDrag hands that
     * motion off.
     */
    protected void boundCoordinates() {
        isOverRightBoundary = false;
        isOverLeftBoundary = false;
        isOverTopBoundary = false;
        if (canDragX) {
            if (nextStartPoint.x <= startBoundaryLeft) {
                nextStartPoint.x = startBoundaryLeft;
                isOverRightBoundary = true;
            } else if (nextStartPoint.x >= startBoundaryRight) {
                nextStartPoint.x = startBoundaryRight;
                isOverLeftBoundary = true;
            }
        } else {
            isOverRightBoundary = isOverLeftBoundary = true;
        }

        if (canDragY) {
            if (nextStartPoint.y >= startBoundaryBottom) {
                nextStartPoint.y = startBoundaryBottom;
                isOverTopBoundary = true;
            } else if (nextStartPoint.y <= startBoundaryTop) {
                nextStartPoint.y = startBoundaryTop;
            }
        } else {
            isOverTopBoundary = true;
        }
    }

    /**
     * The view size is the larger of the base image and the box. An axis is draggable when the
     * zoomed image exceeds it or is currently shifted negative, and the range is [-(scaled -
     * view), 0]. For example, a 400px image in a 400px box at scale 1.5 gives 600 - 400 = 200, so
     * x can range over [-200, 0]. Boundaries of a non-draggable axis keep their old values.
     */
    protected void calculateBoundaries() {
        int scaledWidth = Math.round(imageWidth * currentScale);
        int scaledHeight = Math.round(imageHeight * currentScale);
        int viewWidth = Math.max(imageWidth, mWidth);
        int viewHeight = Math.max(imageHeight, mHeight);

        canDragX = scaledWidth > viewWidth || nextStartPoint.x < 0;
        canDragY = scaledHeight > viewHeight || nextStartPoint.y < 0;

        if (canDragX) {
            float tmp = scaledWidth - viewWidth;
            if (tmp > 0) {
                startBoundaryLeft = -tmp;
                startBoundaryRight = 0;
            } else {
                startBoundaryLeft = startBoundaryRight = 0;
            }
        }

        if (canDragY) {
            float tmp = scaledHeight - viewHeight;
            if (tmp > 0) {
                startBoundaryTop = -tmp;
                startBoundaryBottom = 0;
            } else {
                startBoundaryTop = startBoundaryBottom = 0;
            }
            // Lowers the top limit to include the current offset, so clamping never jumps an image
            // that is already shifted further up.
            if (startBoundaryTop > nextStartPoint.y) {
                startBoundaryTop = nextStartPoint.y;
            }
        }
    }

    /**
     * True when the zoomed image can move horizontally but is pinned with its right edge showing.
     */
    public boolean canScrollLeft() {
        return canDragX && isOverRightBoundary;
    }

    public boolean canScrollRight() {
        return canDragX && isOverLeftBoundary;
    }

    /**
     * Creates the loading future only once. The read-image flag passed on is true only when
     * requested and the call is not on the main thread.
     */
    protected void computeBitmap(Covers.Size size, boolean isReadImage) {
        if (mBitmap == null) {
            mBitmap = BitmapUtils.getBitmapFuture(mBookId, src, size, isReadImage && Looper.getMainLooper() != Looper.myLooper());
        }
    }

    /**
     * Uses the smaller of the two ratios so the box keeps its aspect ratio and fits both limits.
     * For example, 800x600 into 400x400 gives min(0.5, 0.667) = 0.5.
     */
    public float computeResizeFactor(int referWidth, int referHeight) {
        return Math.min((float) referWidth / (float) mWidth, (float) referHeight / (float) mHeight);
    }

    /**
     * Hook through which drawContent draws the transformed bitmap; subclasses can override it.
     */
    protected void drawBitmap(Canvas canvas, TextPaint paint, Bitmap bitmap, Matrix matrix) {
        canvas.drawBitmap(bitmap, matrix, paint);
    }

    /**
     * Nothing is drawn for an empty or hidden box, or while no bitmap is available.
     */
    @Override
    public void drawContent(final Canvas canvas, final TextPaint paint, final DrawInfo drawInfo) {
        if (mWidth == 0 || mHeight == 0 || isNotDisplay()) {
            return;
        }
        Covers.Size size = new Covers.Size(mWidth, mHeight);
        // Starts loading at the displayed size; this has no effect once a future exists.
        computeBitmap(size, false);
        Bitmap bitmap = null;
        // A bitmap cached by the draw callback is preferred over the element's own future.
        if (drawInfo.drawCallBack != null) {
            bitmap = drawInfo.drawCallBack.getBitmapFromCache(src);
        }
        if (bitmap == null) {
            bitmap = getBitmap();
        }
        // Not loaded yet: the callback is told when loading finishes (flag true) and this draw is
        // skipped. Loaded: it is told at once with flag false.
        if (bitmap == null) {
            addImageLoadCallBack(new FutureWithCallable.FinishCallable() {
                @Override
                public void onSuccess() {
                    if (drawInfo.drawCallBack != null) {
                        drawInfo.drawCallBack.loadBitmapFinish(src, getBitmap(), true);
                    }
                }

                @Override
                public void onError() {

                }
            });
            return;
        } else {
            if (drawInfo.drawCallBack != null) {
                drawInfo.drawCallBack.loadBitmapFinish(src, bitmap, false);
            }
        }
        // Runs a full restore from a zero origin, even though the bitmap is known here, when the
        // element was never restored or its box width differs from the bitmap's pixel width.
        if (!restored || mWidth != bitmap.getWidth()) {
            mDrawX = mDrawY = 0;
            mSize = new Size(bitmap.getWidth(), bitmap.getHeight());
            restore(x, y, mWidth, mHeight, true);
        }
        float bitmapFullHeight = bitmap.getHeight() * mScaleY;
        final int alpha = paint.getAlpha();
        // Inline images in dark theme use full alpha, so they stay opaque whatever the paint alpha
        // is.
        int bitmapAlphaAdd = ((mIsDarkThemeEnable && !isFullPage() && ThemeManager.getInstance().isDarkTheme()) ? mBitmapAlpha : alpha);
        Matrix drawMatrix;
        boolean changeCanvas = true;
        // Full-page images pop one or two canvas save levels and keep the matrix from after the
        // first pop. This lets the background, image and bands draw in those coordinates. The end
        // of the method saves again and reapplies that matrix, so the number of save levels
        // matches what the caller expects.
        if (isFullPage()) {
            canvas.restore();
            drawMatrix = canvas.getMatrix();
            changeCanvas = canvas.getSaveCount() > 1;
            if (changeCanvas) {
                canvas.restore();
            }
            paint.setStrokeWidth(0);
            paint.setColor(backgroundColorUp);
            canvas.drawRect(0, 0, mWidth, mHeight, paint);
        } else {
            drawMatrix = null;
        }
        Matrix imageMatrix;
        // The first draw places the image at its base position and seeds the zoom state: origin,
        // base size, midpoint and boundaries. Later draws use the zoomed origin and currentScale.
        if (!isFirstDraw) {
            isFirstDraw = true;
            imageMatrix = matrix.get();
            imageMatrix.setTranslate(mDrawX, mDrawY + mDrawOffsetY);
            imageMatrix.preScale(mScaleX, mScaleY);
            nextStartPoint.x = mDrawX;
            nextStartPoint.y = mDrawY + mDrawOffsetY;
            imageWidth = (int) (bitmap.getWidth() * mScaleX);
            imageHeight = (int) (bitmap.getHeight() * mScaleY);
            midPoint.x = mWidth / 2F;
            midPoint.y = mHeight / 2F;
            calculateBoundaries();
        } else {
            imageMatrix = matrix.get();
            imageMatrix.setTranslate(nextStartPoint.x, nextStartPoint.y);
            imageMatrix.preScale(mScaleX * currentScale, mScaleY * currentScale);
        }
        if (!isFullPage() && mIsDarkThemeEnable && ThemeManager.getInstance().isDarkTheme()) {
            paint.setAlpha(bitmapAlphaAdd);
        }
        // Bitmap filtering smooths scaled sampling. The caller's setting is put back afterwards.
        boolean filterBitmap = paint.isFilterBitmap();
        paint.setFilterBitmap(true);
        drawBitmap(canvas, paint, bitmap, imageMatrix);
        paint.setFilterBitmap(filterBitmap);

        // When a full-page image is shorter than its box and neither color is black, thin bands at
        // the top and bottom of the image are drawn. Each band is a fixed fraction of the scaled
        // height and fades between the opaque color and the same color with alpha cleared (&
        // 0xFFFFFF).
        if (isFullPage() && bitmapFullHeight < mHeight && backgroundColorUp != Color.BLACK && backgroundColorDown != Color.BLACK) {
            paint.setShader(new LinearGradient(0, mDrawY, 0, mDrawY + bitmap.getHeight() * mScaleY * 0.021293813f, backgroundColorUp,
                    backgroundColorUp & 0xFFFFFF, Shader.TileMode.CLAMP));
            canvas.drawRect(0, mDrawY, mWidth, mDrawY + bitmap.getHeight() * mScaleY * 0.021293813f, paint);
            paint.setShader(new LinearGradient(0, mDrawY + bitmap.getHeight() * mScaleY * 0.9787062f, 0, mDrawY + bitmapFullHeight,
                    backgroundColorDown & 0xFFFFFF, backgroundColorDown, Shader.TileMode.CLAMP));
            canvas.drawRect(0, mDrawY + bitmap.getHeight() * mScaleY * 0.9787062f, mWidth, mDrawY + bitmapFullHeight, paint);
        }
        // In dark theme, a full-page image gets a mask fill over the box. The shader is cleared
        // first so the gradient does not tint it; style and color are restored afterwards but the
        // shader stays null.
        if (isFullPage() && mIsDarkThemeEnable && ThemeManager.getInstance().isDarkTheme()) {
            final Paint.Style oldStyle = paint.getStyle();
            final int color = paint.getColor();
            paint.setStyle(Paint.Style.FILL);
            paint.setColor(mBitmapMaskColorOnBlackTheme);
            paint.setShader(null);
            if (isFullPage()) {
                canvas.drawRect(0, 0, mWidth, mHeight, paint);
            } else {
                canvas.drawRect(mDrawX, mDrawY, mDrawX + mWidth, mDrawY + mHeight, paint);
            }
            paint.setStyle(oldStyle);
            paint.setColor(color);
        }
        if (isFullPage()) {
            if (changeCanvas) {
                canvas.save();
            }
            if (drawMatrix != null) {
                canvas.setMatrix(drawMatrix);
            }
            canvas.save();
        }
    }

    /**
     * With font metrics, which onMeasure sets only for images narrower than the content, baseline
     * alignment puts the image bottom one descent below the baseline; other alignments use
     * -ascent. Without metrics, the baseline sits at the image bottom including the top padding.
     */
    @Override
    public float getBaseLine() {
        if (null != mFontMetrice) {
            return mVerticalAlign == CSS.VerticalAlign.BASELINE ? mHeight + mPaddingTop
                    - mFontMetrice.descent : -mFontMetrice.ascent;
        }

        return mHeight + mPaddingTop;
    }

    /**
     * Never waits: it returns null until the future is done, and logs and returns null if loading
     * failed.
     */
    public Bitmap getBitmap() {
        if (mBitmap == null || !mBitmap.isDone()) {
            return null;
        }
        try {
            return mBitmap.get();
        } catch (Exception e) {
            WRLog.log(Log.INFO, "BitmapElement", "get bitmap error src:" + src + " " + e.getMessage());
            return null;
        }
    }

    @Override
    public int getCharHeight() {
        return mHeight;
    }

    @Override
    public int getContentHeight() {
        return mHeight;
    }

    /**
     * Vertical paragraphs use the inner content height; otherwise the height comes from
     * DrawUtils.getRealHeight.
     */
    public int getFullPageBitmapHeight() {
        if (mParaOrientation == CSS.Orientation.VERTICAL) {
            return getInnerContentHeight();
        }
        return DrawUtils.getRealHeight();
    }

    /**
     * The content width plus the page padding delta on both sides and the last content left
     * margin, which is added twice.
     */
    public int getFullPageBitmapWidth() {
        return mMaxWidth
                + PagePaddingManager.INSTANCE.getPagePaddingSizeDelta() * 2
                + PageView.getLastContentLeftMargin()
                + PageView.getLastContentLeftMargin();
    }

    /**
     * Large inline images (taller than half the max height or wider than 30% of the max width)
     * report an IMAGE hit with a one-photo list. For example, with mMaxWidth 1000, an imageWidth
     * of 301 qualifies. imageWidth and imageHeight are 0 until the first draw, so earlier hits use
     * the character result.
     */
    @Override
    public HitResult getHitResult(int x, int y) {
        if (!isFullPage() && !isBleed() && (imageHeight > mMaxHeight * 0.5 || imageWidth > mMaxWidth * 0.3)) {
            ArrayList<Slider.PhotoInfo> photos = new ArrayList<Slider.PhotoInfo>();
            photos.add(new Slider.PhotoInfo(src, ""));
            return new HitResult(HitResult.HitType.IMAGE, photos, posInChar());
        }
        return super.getHitResult(x, y);
    }

    public String getSrc() {
        return src;
    }

    /**
     * Places the underline below the image bottom, including top padding and draw offset, plus a
     * dimension resource and the underline paint's descent, rounded to whole pixels.
     */
    @Override
    public int getUnderlineOffsetY() {
        int offset = WeTeX.getContext().getResources().getDimensionPixelSize(com.tencent.calvaza.eink.R.dimen.reader_underline_offsetY);
        return Math.round((float) (mHeight + mPaddingTop + mDrawOffsetY + offset + PaintManager.INSTANCE.getUnderlinePaint().getFontMetrics().descent));
    }

    /**
     * Subclasses override this to change the full-page fill and gradient color.
     */
    protected int getBitmapBackgroundColor() {
        return Color.WHITE;
    }

    protected void initBackgroundColor() {
        backgroundColorUp = backgroundColorDown = getBitmapBackgroundColor();
    }

    /**
     * Reads full-page mode and the four bleed flags after the base styles; missing bleed flags
     * default to false.
     */
    @Override
    public void initBaseStyle(int start, int count) {
        super.initBaseStyle(start, count);
        mScaleMode = (CSS.FullPage) styles.get(CSS.QRFeature.FULLPAGE);
        mBleedTop = styles.getOrDefault(CSS.QRFeature.BLEED_TOP, false);
        mBleedRight = styles.getOrDefault(CSS.QRFeature.BLEED_RIGHT, false);
        mBleedBottom = styles.getOrDefault(CSS.QRFeature.BLEED_BOTTOM, false);
        mBleedLeft = styles.getOrDefault(CSS.QRFeature.BLEED_LEFT, false);
        initBackgroundColor();
    }

    @Override
    public boolean isBleed() {
        return mBleedTop || mBleedLeft || mBleedRight || mBleedBottom;
    }

    public boolean isOverHorizontalBoundary() {
        return isOverRightBoundary || isOverLeftBoundary;
    }

    public boolean isOverLeftBoundary() {
        return isOverLeftBoundary;
    }

    public boolean isOverRightBoundary() {
        return isOverRightBoundary;
    }

    public boolean isSetup() {
        return mCallback != null;
    }

    /**
     * Shifts the draw origin along with the layout position and returns the draw x from before the
     * shift.
     */
    @Override
    public int offsetX(int offset) {
        super.offsetX(offset);
        int x = mDrawX;
        mDrawX += offset;
        return x;
    }

    @Override
    public int offsetY(int offset) {
        super.offsetY(offset);
        int y = mDrawY;
        mDrawY += offset;
        return y;
    }

    /**
     * After layout, a full-page image takes the full-page size again, whatever the superclass set.
     */
    @Override
    public void onLayout(Rect bounds, List<Box> boxes) {
        super.onLayout(bounds, boxes);
        if (isFullPage()) {
            mWidth = getFullPageBitmapWidth();
            mHeight = getFullPageBitmapHeight();
        }
    }

    /**
     * Chooses one of three sizing paths: full-page size; bleed size, with the width widened by the
     * bled margins; or CSS box sizing fitted into the content area. A missing bitmap size ends
     * measuring early. It then gathers font metrics for inline images and starts the load at the
     * final size.
     */
    @Override
    public void onMeasure(final TextPaint paint) {
        initBaseStyle(posInChar(), 1);
        if (isFullPage()) {
            mWidth = getFullPageBitmapWidth();
            mHeight = getFullPageBitmapHeight();
        } else if (mBleedTop || mBleedLeft || mBleedRight || mBleedBottom) {
            Size size = getBitmapSize();
            if (size == null) {
                return;
            }

            int contentLeftMargin = PageView.getLastContentLeftMargin() + PagePaddingManager.INSTANCE.getPagePaddingSizeDelta();
            int contentRightMargin = PageView.getLastContentRightMargin() + PagePaddingManager.INSTANCE.getPagePaddingSizeDelta();
            int contentTopMargin = PageView.getLastContentTopMargin() + PagePaddingManager.INSTANCE.getPagePaddingSizeDelta();

            int width = mMaxWidth;

            if (mBleedRight) {
                width += contentRightMargin;
            }

            if (mBleedLeft) {
                width += contentLeftMargin;
            }

            // Height follows the widened width, but the box stays mMaxWidth wide; restore later
            // adds the margins back. For example, a 1000x500 bitmap with mMaxWidth 900 and 50px
            // margins on both bled sides gives width 1000, height 500 and mWidth 900.
            mHeight = scale(size.getWidth(), size.getHeight(), width);
            mWidth = mMaxWidth;
            if (mBleedTop && (mParaOrientation == CSS.Orientation.HORIZONTAL)) {
                mHeight = mHeight - contentTopMargin;
            }

            mHeight = Math.min(mHeight, mMaxHeight);
        } else {
            Size size = getBitmapSize();
            if (size == null) {
                return;
            }
            int innerWidth = getInnerContentWidth();
            int innerHeight = getInnerContentHeight();
            // The natural size from getBitmapSize goes through dpToPx once more here.
            int boxHeight = QMUIDisplayHelper.dpToPx(size.getHeight());
            int boxWidth = QMUIDisplayHelper.dpToPx(size.getWidth());
            int height = styles.getBoxSize(CSS.BoxSize.HEIGHT, innerHeight, 0, 0, false);
            int width = styles.getBoxSize(CSS.BoxSize.WIDTH, innerWidth, 0, 0, false);
            CSS.WidthExpand widthExpand = styles.getLayout(CSS.Layout.WIDTH_EXPAND, posInChar());
            // Non-floating images with NORMAL width expansion take the full inner content width as
            // their CSS width.
            if (widthExpand == CSS.WidthExpand.NORMAL && !isFloat()) {
                width = innerWidth;
            }
            if (checkErrorBitmapWidth(width, boxWidth)) {
                width = (int) (float) styles.getFloat(CSS.Text.FONT_SIZE);
            }
            int maxWidth = styles.getBoxSize(CSS.BoxSize.MAX_WIDTH, innerWidth, 0, 0, false);
            // start from the bitmap's own size, then apply the CSS box constraints
            mHeight = boxHeight;
            mWidth = boxWidth;
            // An image less than half the content width, when the width comes out equal to the
            // content width, keeps its natural size. For example, a 400px image in a 1000px column
            // stays 400.
            if (!(width == innerWidth && boxWidth < width * 0.5)) {
                // Order of CSS rules: both width and height fixed; then a max-width cap; then
                // height only, keeping the aspect ratio; then width only, keeping the aspect
                // ratio.
                if (height > 0 && width > 0) {
                    mWidth = width;
                    mHeight = height;
                } else if (maxWidth > 0 && boxWidth > maxWidth) {
                    mHeight = scale(boxWidth, boxHeight, maxWidth);
                    mWidth = maxWidth;
                } else if (height > 0) {
                    mHeight = height;
                    mWidth = scale(boxHeight, boxWidth, height);
                } else if (width > 0) {
                    mHeight = scale(boxWidth, boxHeight, width);
                    mWidth = width;
                }
            }
            // Fits the box into the content area. An image that is too wide and at least as wide
            // in aspect as the content scales to the content width: 1200x600 in 1000x1500 becomes
            // 1000x500. An image that is too tall scales by whichever ratio binds.
            if (innerWidth < mWidth && mWidth / (float) mHeight >= innerWidth / (float) innerHeight) {
                mHeight = scale(mWidth, mHeight, innerWidth);
                mWidth = innerWidth;
            } else if (innerHeight < mHeight) {
                float factor = mWidth / (float) mHeight < innerWidth / (float) innerHeight ? innerHeight / (float) mHeight : innerWidth / (float) mWidth;
                mWidth = (int) (mWidth * factor);
                mHeight = (int) (mHeight * factor);
            }

            if (needAddPadding()) {
                mWidth += mPaddingLeft + mPaddingRight;
                mHeight += mPaddingTop + mPaddingBottom;
            }
        }
        // Images narrower than the content take font metrics from the measuring typeface, so
        // getBaseLine can align them with text. The paint's text size is left changed, and its
        // typeface is set to the display font.
        if (mWidth < getInnerContentWidth()) {
            float fontSize = (Float) styles.get(CSS.Text.FONT_SIZE);
            Typeface font;
            if (mFontFamily != CSS.FontFamily.CUSTOM_OR_SYSTEM) {
                font = FontTypeManager.getInstance().getTypeFace(mFontFamily);
            } else {
                font = FontTypeManager.getInstance().getCurrentCustomFont(measureContext.isEn());
            }
            mMeasureTypeface = FontTypeManager.getInstance().getMeasureFont(font);
            paint.setTextSize(fontSize);
            paint.setTypeface(mMeasureTypeface);
            mFontMetrice = paint.getFontMetrics();
            if (mMeasureTypeface != font) {
                paint.setTypeface(font);
            }
        }

        // Starts loading at the measured size unless getBitmapSize already created the future.
        computeBitmap(new Covers.Size(mWidth, mHeight), false);
    }

    /**
     * Cancel is handled like up. isHandled is cleared after an up, so the up event itself reports
     * unhandled.
     */
    public boolean onTouch(MotionEvent event) {
        if (event.getAction() == MotionEvent.ACTION_UP || event.getAction() == MotionEvent.ACTION_CANCEL) {
            handleUp(event);
            isHandled = false;
        } else if (event.getAction() == MotionEvent.ACTION_DOWN) {
            handleDown(event);
        } else if (event.getAction() == MotionEvent.ACTION_MOVE) {
            handleMove(event);
        }

        return isHandled;
    }

    /**
     * Both sides are scaled by the same factor and truncated to whole pixels.
     */
    @Override
    public void reSizeTo(int referWidth, int referHeight) {
        final float factor = computeResizeFactor(referWidth, referHeight);
        mWidth = (int) (mWidth * factor);
        mHeight = (int) (mHeight * factor);
    }

    /**
     * Returns to unit zoom at the home origin, without the draw offset, and recomputes the
     * boundaries.
     */
    public void resetZoom() {
        nextStartPoint.x = mDrawX;
        nextStartPoint.y = mDrawY;
        isOverRightBoundary = false;
        isOverLeftBoundary = false;
        isOverTopBoundary = false;
        midPoint.x = mWidth / 2F;
        midPoint.y = mHeight / 2F;
        currentScale = 1F;
        lastScale = 1F;
        isHandled = false;
        multiTouch = false;
        canDragX = false;
        canDragY = false;
        calculateBoundaries();
    }

    @Override
    public void restore(int x, int y, int width, int height) {
        restore(x, y, width, height, false);
    }

    @Override
    public void setX(int x) {
        super.setX(x);
        mDrawX = x;
    }

    @Override
    public void setY(int y) {
        super.setY(y);
        mDrawY = y;
    }

    /**
     * Scales a height proportionally to a new width and truncates it: 800x600 to width 400 gives
     * 300. With width and height swapped as arguments, it scales a width to a new height.
     */
    private int scale(int fromWidth, int fromHeight, float toWidth) {
        return (int) (fromHeight * (toWidth / fromWidth));
    }

    /**
     * Without a callback, touch handling updates state but cannot request a redraw; isSetup
     * reports whether one is set.
     */
    public void setup(PageViewInterface callback) {
        mCallback = callback;
    }

    /**
     * Computes the base scale and draw origin. The box, minus padding when it is added and plus
     * any bled margins, is divided by the natural size. Spill-screen covers the box with the
     * larger ratio; otherwise it fits with the smaller. For example, a 900x600 box and a 1800x1000
     * bitmap give 0.5 and 0.6, so fit uses 0.5 and cover uses 0.6.
     */
    public void restore(int x, int y, int width, int height, boolean ignoreBitmapNull) {
        super.restore(x, y, width, height);
        if (isFullPage()) {
            mWidth = getFullPageBitmapWidth();
            mHeight = getFullPageBitmapHeight();
        }
        // Unless the caller passes ignoreBitmapNull, nothing beyond the full-page size is done
        // while the bitmap is not loaded, and restored keeps its old value.
        if (!ignoreBitmapNull && getBitmap() == null) {
            return;
        }
        if (mSize == null) {
            Bitmap bitmap = getBitmap();
            if (bitmap != null) {
                mSize = new Size(bitmap.getWidth(), bitmap.getHeight());
            } else {
                // Falls back to the given box size when no bitmap is available yet.
                mSize = new Size(width, height);
            }
        }
        float boxWidth = mWidth;
        float boxHeight = mHeight;
        if (needAddPadding()) {
            boxWidth = boxWidth - mPaddingLeft - mPaddingRight;
            boxHeight = boxHeight - mPaddingTop - mPaddingBottom;
        }
        float contentLeftMargin = PageView.getLastContentLeftMargin() + PagePaddingManager.INSTANCE.getPagePaddingSizeDelta();
        float contentRightMargin = PageView.getLastContentRightMargin() + PagePaddingManager.INSTANCE.getPagePaddingSizeDelta();
        float contentTopMargin = PageView.getLastContentTopMargin() + PagePaddingManager.INSTANCE.getPagePaddingSizeDelta();
        float contentButtomMargin = PageView.getLastContentBottomMargin() + PagePaddingManager.INSTANCE.getPagePaddingSizeDelta();

        if (mBleedTop || mBleedLeft || mBleedRight || mBleedBottom) {
            if (mBleedLeft) {
                boxWidth = boxWidth + contentLeftMargin;
            }
            if (mBleedRight) {
                boxWidth = boxWidth + contentRightMargin;
            }
            if (mBleedTop && (mParaOrientation == CSS.Orientation.HORIZONTAL)) {
                boxHeight = boxHeight + contentTopMargin;
            }
            if (mBleedBottom) {
                boxHeight = boxHeight + contentButtomMargin;
            }
        }
        float scaleX = boxWidth / (float) mSize.getWidth();
        float scaleY = boxHeight / (float) mSize.getHeight();
        if (isSpillScreen()) {
            mScaleX = mScaleY = Math.max(scaleX, scaleY);
        } else {
            mScaleX = mScaleY = Math.min(scaleX, scaleY);
        }
        if (isFullPage()) {
            // Fit-screen and vertical full-page images stretch each axis separately; other
            // full-page images keep the uniform scale and are centered in the box.
            if (isFitScreen() || (mParaOrientation == CSS.Orientation.VERTICAL)) {
                mScaleX = scaleX;
                mScaleY = scaleY;
            } else {
                mDrawY = (int) ((mHeight - mSize.getHeight() * mScaleY) / 2);
                mDrawX = (int) ((mWidth - mSize.getWidth() * mScaleX) / 2);
            }
        } else {
            if (mBleedTop || mBleedLeft || mBleedRight || mBleedBottom) {
                // Bleeding images move their origin outward by the same margins that widened or
                // heightened the box.
                if (mBleedLeft) {
                    mDrawX = mDrawX - (int) contentLeftMargin;
                }
                if (mBleedTop && (mParaOrientation == CSS.Orientation.HORIZONTAL)) {
                    mDrawY = mDrawY - (int) contentTopMargin;
                }
            } else {
                mDrawX = x;
                mDrawY = y;
                if (needAddPadding()) {
                    mDrawX += mPaddingLeft;
                    mDrawY += mPaddingTop;
                }
            }
        }
        restored = true;
    }

    /**
     * Sets the width to referWidth, give or take truncation, and scales the height to keep the
     * aspect ratio. For example, 300x200 with referWidth 600 gives factor 2, so 600x400.
     */
    @Override
    public void reSizeTo(int referWidth) {
        float factor = referWidth / (float) mWidth;
        mWidth = (int) (mWidth * factor);
        mHeight = (int) (mHeight * factor);
    }

    /**
     * Lets touch handling ask the hosting page view to redraw after a zoom or drag.
     */
    public interface PageViewInterface {
        void reDraw();
    }

    /**
     * Immutable width and height pair used for natural and declared image sizes.
     */
    private static class Size {
        public final int width;
        public final int height;

        Size(int width, int height) {
            this.width = width;
            this.height = height;
        }

        public int getHeight() {
            return height;
        }

        public int getWidth() {
            return width;
        }
    }
}
