package com.tencent.calvaza.ui.avatar;

import android.graphics.Bitmap;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.graphics.Shader;
import android.graphics.drawable.Drawable;

import androidx.annotation.DrawableRes;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.tencent.calvaza.modulecontext.ModuleContext;
import com.tencent.calvaza.ui.base.Drawables;

/**
 * One round avatar of an avatar row (AvatarListView, CollapseAvatarsView): the bitmap, cropped to
 * the circle of its bounds, with a border ring; while the bitmap is null (not loaded yet, or the
 * load failed) the default drawable is drawn in the circle instead. An optional recommend icon sits
 * at the bottom right. The views pool these drawables: recycle() drops the bitmap and the icon
 * flag, and the tag carries the image request of the current user.
 */
public class CircularDrawable extends Drawable {
    private final Paint mBitmapPaint = new Paint(Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG);
    private final Paint mBorderPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Matrix mShaderMatrix = new Matrix();
    private final Path mClipPath = new Path();
    private final int mBorderWidth;

    @Nullable
    private Bitmap mBitmap;
    @Nullable
    private Drawable mDefaultDrawable;
    @DrawableRes
    private int mRecommendIconRes;
    @Nullable
    private Drawable mRecommendIcon;
    private boolean mShowRecommendIcon;
    @Nullable
    private Object mTag;

    public CircularDrawable(@Nullable Bitmap bitmap, int borderWidth, int borderColor) {
        mBorderWidth = Math.max(0, borderWidth);
        mBorderPaint.setStyle(Paint.Style.STROKE);
        mBorderPaint.setStrokeWidth(mBorderWidth);
        mBorderPaint.setColor(borderColor);
        setBitmap(bitmap);
    }

    /**
     * A null bitmap shows the default drawable again.
     */
    public void setBitmap(@Nullable Bitmap bitmap) {
        mBitmap = bitmap;
        if (bitmap != null && !bitmap.isRecycled()) {
            mBitmapPaint.setShader(new BitmapShader(bitmap, Shader.TileMode.CLAMP, Shader.TileMode.CLAMP));
            updateShaderMatrix(getBounds());
        } else {
            mBitmapPaint.setShader(null);
        }
        invalidateSelf();
    }

    @Nullable
    public Bitmap getBitmap() {
        return mBitmap;
    }

    public void setDefaultDrawable(@Nullable Drawable drawable) {
        mDefaultDrawable = drawable;
        invalidateSelf();
    }

    public void setRecommendIcon(@DrawableRes int resId) {
        if (mRecommendIconRes != resId) {
            mRecommendIconRes = resId;
            mRecommendIcon = null;
            invalidateSelf();
        }
    }

    public void showRecommendIcon(boolean show) {
        if (mShowRecommendIcon != show) {
            mShowRecommendIcon = show;
            invalidateSelf();
        }
    }

    @Nullable
    public Object getTag() {
        return mTag;
    }

    public void setTag(@Nullable Object tag) {
        mTag = tag;
    }

    /**
     * Makes the drawable ready for the pool: the bitmap belongs to the image loader, so it is only
     * let go, never recycled here. The tag stays for the caller to clear its request.
     */
    public void recycle() {
        setBitmap(null);
        mShowRecommendIcon = false;
        setCallback(null);
    }

    @Override
    protected void onBoundsChange(@NonNull Rect bounds) {
        super.onBoundsChange(bounds);
        updateShaderMatrix(bounds);
        mClipPath.reset();
        mClipPath.addCircle(bounds.exactCenterX(), bounds.exactCenterY(),
                Math.min(bounds.width(), bounds.height()) / 2f, Path.Direction.CW);
    }

    private void updateShaderMatrix(Rect bounds) {
        Bitmap bitmap = mBitmap;
        if (bitmap == null || bitmap.getWidth() <= 0 || bitmap.getHeight() <= 0 || bounds.isEmpty()) {
            return;
        }
        // Centre crop: the shorter side of the bitmap fills the circle.
        float scale = Math.max(bounds.width() / (float) bitmap.getWidth(), bounds.height() / (float) bitmap.getHeight());
        float dx = bounds.left + (bounds.width() - bitmap.getWidth() * scale) / 2f;
        float dy = bounds.top + (bounds.height() - bitmap.getHeight() * scale) / 2f;
        mShaderMatrix.setScale(scale, scale);
        mShaderMatrix.postTranslate(dx, dy);
        if (mBitmapPaint.getShader() != null) {
            mBitmapPaint.getShader().setLocalMatrix(mShaderMatrix);
        }
    }

    @Override
    public void draw(@NonNull Canvas canvas) {
        Rect bounds = getBounds();
        if (bounds.isEmpty()) {
            return;
        }
        float cx = bounds.exactCenterX();
        float cy = bounds.exactCenterY();
        float radius = Math.min(bounds.width(), bounds.height()) / 2f;
        if (mBitmap != null && !mBitmap.isRecycled() && mBitmapPaint.getShader() != null) {
            canvas.drawCircle(cx, cy, radius, mBitmapPaint);
        } else if (mDefaultDrawable != null) {
            int save = canvas.save();
            canvas.clipPath(mClipPath);
            mDefaultDrawable.setBounds(bounds);
            mDefaultDrawable.draw(canvas);
            canvas.restoreToCount(save);
        }
        if (mBorderWidth > 0) {
            canvas.drawCircle(cx, cy, radius - mBorderWidth / 2f, mBorderPaint);
        }
        if (mShowRecommendIcon && mRecommendIconRes != 0) {
            Drawable icon = getRecommendIcon();
            if (icon != null) {
                int w = icon.getIntrinsicWidth() > 0 ? icon.getIntrinsicWidth() : bounds.width() / 3;
                int h = icon.getIntrinsicHeight() > 0 ? icon.getIntrinsicHeight() : bounds.height() / 3;
                icon.setBounds(bounds.right - w, bounds.bottom - h, bounds.right, bounds.bottom);
                icon.draw(canvas);
            }
        }
    }

    @Nullable
    private Drawable getRecommendIcon() {
        if (mRecommendIcon == null && mRecommendIconRes != 0) {
            mRecommendIcon = Drawables.getDrawable(ModuleContext.INSTANCE.getApp().getContext(), mRecommendIconRes);
        }
        return mRecommendIcon;
    }

    @Override
    public int getIntrinsicWidth() {
        return mBitmap != null ? mBitmap.getWidth() : -1;
    }

    @Override
    public int getIntrinsicHeight() {
        return mBitmap != null ? mBitmap.getHeight() : -1;
    }

    @Override
    public void setAlpha(int alpha) {
        mBitmapPaint.setAlpha(alpha);
        mBorderPaint.setAlpha(alpha);
        invalidateSelf();
    }

    @Override
    public void setColorFilter(@Nullable ColorFilter colorFilter) {
        mBitmapPaint.setColorFilter(colorFilter);
        invalidateSelf();
    }

    @Override
    public int getOpacity() {
        return PixelFormat.TRANSLUCENT;
    }
}
