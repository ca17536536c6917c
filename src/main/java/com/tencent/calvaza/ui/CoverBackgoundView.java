/*
 * Draws a bitmap as a grayscale, translucent fill, cropped around its center to the view's aspect
 * ratio, with optional rounded corners and a mask color painted on top. It does this only when the
 * canvas is hardware accelerated and a bitmap is known. The set-image overrides track the current
 * bitmap in mBgBitmap, and onDraw sizes the target area from the view and radius. The drawing
 * helper reuses the shared paint and matrices and clears the shader and filter after each pass.
 */
package com.tencent.calvaza.ui;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.ColorMatrix;
import android.graphics.ColorMatrixColorFilter;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.Shader;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatImageView;

import com.tencent.calvaza.eink.R;

public class CoverBackgoundView extends AppCompatImageView {
    private static final String TAG = "CardBackgoundView";

    private int mAlpha;

    private int mCardRadius;

    private int mMaskColor;

    private Boolean mInRankCard = false;

    private Bitmap mBgBitmap;
    private ColorMatrix mSaturationMatrix = new ColorMatrix();

    private Matrix mTransformMatrix = new Matrix();

    private Paint mPaint = new Paint();

    private int mHeight;

    private static int BITMAP_ALPHA = 168;

    private static int MASK_COLOR = 0xE8FDFDFD;

    public CoverBackgoundView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);

        mPaint.setAntiAlias(true);
        // Indices 0 to 3 must match the attribute order in the CoverBackgroudView styleable.
        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.CoverBackgroudView, defStyle, 0);
        // Adding 0.5 before the int cast rounds the radius to the nearest pixel, so 7.6 becomes 8.
        mCardRadius = (int) (a.getDimension(1, 0) + 0.5);
        mAlpha = a.getInteger(0, BITMAP_ALPHA);
        mMaskColor = a.getColor(3, MASK_COLOR);
        mInRankCard = a.getBoolean(2, false);
        a.recycle();
    }

    public CoverBackgoundView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    /**
     * 为一个bitmap添加遮罩并绘制到canvas（若有则裁剪到圆角）
     * @param alpha            作是mask操作中透明度的参数
     * @param maskColor        遮罩颜色
     * @param destViewWidth    view的宽
     * @param destViewHeight   view的高
     * @param radius           目标view的圆角
     */
    private void drawMaskBitmapWithRoundCorner(Canvas canvas, Bitmap bitmap, int alpha, int maskColor, int destViewWidth, int destViewHeight, int radius) {
        // Zero saturation makes the bitmap grayscale through the color filter applied below.
        mSaturationMatrix.reset();
        mSaturationMatrix.setSaturation(0.0f);
        int bitmapWidth = bitmap.getWidth();
        int bitmapHeight = bitmap.getHeight();

        // 缩放比例，保证目标view的一边和bitmap的一边相等
        float ratioOfDest = (float) destViewWidth / (float) destViewHeight;
        float ratioOfBitmap = (float) bitmapWidth / (float) bitmapHeight;
        float x0 = 0, y0 = 0, x1 = bitmapWidth, y1 = bitmapHeight;
        // 宽度对齐，扯高度
        if (ratioOfDest > ratioOfBitmap) {
            int newHeight = (int) ((float) destViewHeight / destViewWidth * bitmapWidth);
            y1 = newHeight;
        }
        // 高度对齐, 扯宽度
        else {
            int newWidth = (int) ((float) destViewWidth / destViewHeight * bitmapHeight);
            x1 = newWidth;
        }
        if (x1 < bitmapWidth) {
            x0 = (int) ((bitmapWidth - x1) / 2);
            x1 = x0 + x1;
        }
        if (y1 < bitmapHeight) {
            y0 = (int) ((bitmapHeight - y1) / 2);
            y1 = y0 + y1;
        }
        float scaleX = (float)destViewWidth / (x1 - x0);
        float scaleY = (float)destViewHeight / (y1 - y0);
        mTransformMatrix.reset();
        mTransformMatrix.setScale(scaleX, scaleY);
        mTransformMatrix.postTranslate(-x0 * scaleX, -y0 * scaleY);
        BitmapShader shader = new BitmapShader(bitmap, Shader.TileMode.MIRROR, Shader.TileMode.MIRROR);

        shader.setLocalMatrix(mTransformMatrix);
        mPaint.setColorFilter(new ColorMatrixColorFilter(mSaturationMatrix));
        mPaint.setAlpha(alpha);
        mPaint.setShader(shader);
        RectF rectF = new RectF(0, 0, destViewWidth, destViewHeight);
        if (radius != 0) {
            canvas.drawRoundRect(rectF, radius, radius, mPaint);
        } else {
            canvas.drawRect(rectF, mPaint);
        }

        // Filter and shader are cleared so the mask is a flat color, and setColor also replaces
        // the alpha set above with the mask color's own alpha.
        mPaint.setColorFilter(null);
        mPaint.setShader(null);
        mPaint.setColor(maskColor);
        // Always drawn as a round rect; with a radius of 0 this is a plain rectangle.
        canvas.drawRoundRect(rectF, radius, radius, mPaint);

    }

    @Override
    public Drawable getDrawable() {
        return super.getDrawable();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // Without a bitmap, or without hardware acceleration, normal ImageView drawing is used.
        if (mBgBitmap != null && canvas.isHardwareAccelerated()) {
            int viewWidth = getWidth();
            if (mInRankCard) {
                mHeight = getHeight();
            } else {
                // Outside a rank card the area is taller by the radius, so the rounded bottom
                // corners fall past the view's bottom edge.
                mHeight = getHeight() + mCardRadius;
            }
            // A zero size skips drawing, which keeps zero divisions out of the aspect-ratio math.
            if (viewWidth != 0 && mHeight != 0) {
                drawMaskBitmapWithRoundCorner(canvas, mBgBitmap, mAlpha, mMaskColor, viewWidth, mHeight, mCardRadius);
            }
        } else {
            super.onDraw(canvas);
        }
    }

    @SuppressLint("NewApi")
    @Override
    public void setImageBitmap(Bitmap bitmap) {
        // The bitmap is kept for onDraw in every case, but the ImageView only receives it when
        // hardware accelerated.
        mBgBitmap = bitmap;
        if (isHardwareAccelerated()) {
            super.setImageBitmap(bitmap);
            return;
        }
        String x = "mInRankCard:" + mInRankCard;
    }

    @Override
    public void setImageDrawable(Drawable drawable) {
        // Only a BitmapDrawable supplies a bitmap for custom drawing; any other drawable clears
        // it, so onDraw falls back to default drawing.
        if (drawable instanceof BitmapDrawable) {
            mBgBitmap = ((BitmapDrawable) drawable).getBitmap();
        } else {
            mBgBitmap = null;
        }
        super.setImageDrawable(drawable);
    }

    @Override
    public void setImageResource(int resId) {
        // Images set from a resource are left to default ImageView drawing.
        mBgBitmap = null;
        super.setImageResource(resId);
    }

}
