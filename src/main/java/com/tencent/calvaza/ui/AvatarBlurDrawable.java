/*
 * Draws a blurred copy of a source image under a tinted mask, inside the fixed w-by-h rectangle
 * from the constructor. setSrcImage blurs a new bitmap on a background scheduler and hands the
 * result to the main thread. There it becomes the drawn bitmap and starts a short fade-in. Until a
 * blurred bitmap exists, draw paints only the mask rectangle and the optional bottom separator.
 * This is also all it paints on low-RAM devices, where blurring is skipped.
 */
package com.tencent.calvaza.ui;

import android.annotation.TargetApi;
import android.app.ActivityManager;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.SystemClock;
import android.util.Log;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.Interpolator;

import androidx.annotation.NonNull;

import com.tencent.calvaza.WRApplicationContext;
import com.tencent.calvaza.scheduler.WRSchedulers;
import com.tencent.calvaza.util.UIUtil;
import com.tencent.calvaza.util.WRLog;

import moai.core.utilities.string.StringExtention;

import rx.Observable;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;
import rx.functions.Func1;

public class AvatarBlurDrawable extends Drawable {
    public enum ScaleType {
        NORMAL,
        FIT_END,
    }
    /**
     * The fade-in length in milliseconds, compared against differences of
     * SystemClock.elapsedRealtime.
     */
    protected static final long ANIMATION_PERIOD = 300;
    protected long mAnimationStart;
    protected int mMaskAlpha = 255;
    protected int mBitmapAlpha = 200;
    /**
     * The key of the last accepted source. A matching key in setSrcImage skips blurring until
     * invalidateCacheUserKey clears it.
     */
    protected String mUserKey;
    protected Rect mTargetRect;
    protected Paint mPaint;
    protected Bitmap mDrawableBitmap;
    private ScaleType mScaleType;
    private int mMaskColor;
    private int mBottomSeparatorColor;
    private Interpolator mInterpolator = new AccelerateInterpolator();

    public AvatarBlurDrawable(int w, int h) {
        this(w, h, 0);
    }

    public AvatarBlurDrawable(int w, int h, int maskColor) {
        this(w, h, maskColor, 0);
    }

    public AvatarBlurDrawable(int w, int h, int maskColor, int bottomSeparatorColor) {
        mTargetRect = new Rect(0, 0, w, h);
        mPaint = new Paint(Paint.FILTER_BITMAP_FLAG);
        mMaskColor = maskColor;
        mBottomSeparatorColor = bottomSeparatorColor;
    }

    private Observable<Bitmap> blur(final Bitmap rawBitmap) {
        return Observable.just(rawBitmap).map(
            new Func1<Bitmap, Bitmap>() {
                @Override
                public Bitmap call(Bitmap bitmap) {
                    // An out-of-memory blur is logged and turned into a null result, which keeps
                    // draw on its mask-only path.
                    try {
                        return UIUtil.fastblur(bitmap, 25);
                    } catch (OutOfMemoryError e) {
                        WRLog.log(Log.ERROR, "Blur" , "create bitmap OOM", e);
                        return null;
                    }
                }
            }
        );
    }

    @TargetApi(Build.VERSION_CODES.KITKAT)
    public static boolean isLowMemoryDevice(ActivityManager am) {
        return am.isLowRamDevice();
    }

    private void starAnimation() {
        // Stamps the fade start and forces a redraw. draw keeps invalidating itself until
        // ANIMATION_PERIOD has passed.
        mAnimationStart = SystemClock.elapsedRealtime();
        invalidateSelf();
    }

    @Override
    public void draw(@NonNull Canvas canvas) {

        if (mDrawableBitmap == null) {
            if (mBottomSeparatorColor != 0) {
                mPaint.setColor(mBottomSeparatorColor);
                canvas.drawLine(0, mTargetRect.height(), mTargetRect.width(), mTargetRect.height(),
                        mPaint);
            }
            if (mMaskColor != 0) {
                mPaint.setAlpha(mMaskAlpha);
                mPaint.setColor(mMaskColor);
            } else {
                mPaint.setAlpha(255);
                mPaint.setColor(0x40000000);
            }
            canvas.drawRect(mTargetRect, mPaint);
        } else {
            // The fade alpha rises from 0 to 200 over the period. For example, 150 ms in gives
            // linear progress 0.5; the accelerate curve turns this into 0.25, so alpha is 50.
            // After the period the settable mBitmapAlpha is used instead.
            long interval = SystemClock.elapsedRealtime() - mAnimationStart;
            boolean continueAnimation = interval <= ANIMATION_PERIOD;
            if (continueAnimation) {
                float progress = mInterpolator.getInterpolation(interval / (float) ANIMATION_PERIOD);
                mPaint.setAlpha((int) (200 * progress));
            } else {
                mPaint.setAlpha(mBitmapAlpha);
            }
            int iw = mDrawableBitmap.getWidth();
            int ih = mDrawableBitmap.getHeight();
            float boundWidth = mTargetRect.width();
            float boundHeight = mTargetRect.height();
            canvas.save();
            // The larger ratio is taken so the bitmap covers the whole rectangle. For example, a
            // 100x100 bitmap in a 300x150 target scales by 3, to 300x300.
            float dstScale = Math.max(boundWidth / iw, boundHeight / ih);
            canvas.scale(dstScale, dstScale);
            // Offsets are divided by dstScale because they are drawn in pre-scale units. NORMAL
            // centres both ways, so in the example the top sits at -75 after scaling. FIT_END
            // shifts up by the full overflow instead, putting the top at -150 so the bitmap's
            // bottom meets the target's bottom.
            if (mScaleType == ScaleType.FIT_END) {
                canvas.drawBitmap(mDrawableBitmap,
                        (-(iw * dstScale - mTargetRect.width())) / (2 * dstScale),
                        -(ih * dstScale - mTargetRect.height()) / (dstScale), mPaint);

            } else {
                canvas.drawBitmap(mDrawableBitmap,
                        -(iw * dstScale - mTargetRect.width()) / (2 * dstScale),
                        -(ih * dstScale - mTargetRect.height()) / (2 * dstScale), mPaint);
            }
            // The separator and mask are drawn after restore, so they use unscaled coordinates and
            // sit on top of the bitmap.
            canvas.restore();
            if (mBottomSeparatorColor != 0) {
                mPaint.setColor(mBottomSeparatorColor);
                canvas.drawLine(0, mTargetRect.height(), mTargetRect.width(), mTargetRect.height(),
                        mPaint);
            }
            if (mMaskColor != 0) {
                // setColor also replaces the paint's alpha, so setting mMaskAlpha after it is what
                // makes that alpha apply.
                mPaint.setColor(mMaskColor);
                mPaint.setAlpha(mMaskAlpha);
            } else {
                mPaint.setAlpha(255);
                mPaint.setColor(0x40000000);
            }
            canvas.drawRect(mTargetRect, mPaint);
            if (continueAnimation) {
                invalidateSelf();
            }
        }
    }

    public void invalidateCacheUserKey() {
        mUserKey = null;
    }

    @Override
    public void setAlpha(int alpha) {
        // do nothing
    }

    public void setBitmapAlpha(int bitmapAlpha) {
        mBitmapAlpha = bitmapAlpha;
        invalidateSelf();
    }

    @Override
    public void setColorFilter(ColorFilter colorFilter) {
        // do nothing
    }

    public void setMaskAlpha(int alpha) {
        mMaskAlpha = alpha;
        invalidateSelf();
    }

    public void setMaskColor(int maskColor) {
        mMaskColor = maskColor;
        invalidateSelf();
    }

    public void setSrcImage(Bitmap rawBitmap, String key) {
        setSrcImage(rawBitmap, key, ScaleType.NORMAL);
    }

    public void setSrcImage(Bitmap rawBitmap, String key, ScaleType scaleType) {
        // Only a non-null bitmap with a new key is processed. The old blurred bitmap is dropped at
        // once, so draw shows the mask until the new one arrives.
        if (!StringExtention.equals(key, mUserKey) && rawBitmap != null) {
            mDrawableBitmap = null;
            mUserKey = key;
            mScaleType = scaleType;
            // On low-RAM devices the key and scale type are still recorded, so later calls with
            // the same key do nothing and only the mask is drawn.
            if (isLowMemoryDevice((ActivityManager) WRApplicationContext.sharedInstance()
                    .getSystemService(Context.ACTIVITY_SERVICE))) {
                return;
            }
            // Blurring runs off the main thread, and the result is assigned on the main thread,
            // where draw reads it.
            blur(rawBitmap).subscribeOn(WRSchedulers.background())
                    .observeOn(AndroidSchedulers.mainThread()).subscribe(new Action1<Bitmap>() {
                        @Override
                        public void call(Bitmap bitmap) {
                            mDrawableBitmap = bitmap;
                            starAnimation();
                        }
                    });
        }
    }

    @Override
    public int getOpacity() {
        return 0;
    }
}
