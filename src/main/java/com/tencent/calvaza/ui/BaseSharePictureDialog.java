/*
 * Builds share pictures from views and offers the share actions the dialog shows. Subclasses call
 * generate414WidthBitmap or generate375WidthBitmap to place a rendered view on a fixed-width
 * canvas, and a ShareItem constant then saves that bitmap locally; the static helpers also store
 * it in a share file and hand it to WeChat with a scaled thumbnail. The static mFrom is shared by
 * every dialog instance, and each constructor resets it to -1, so setFrom must be called after the
 * dialog is built for the week-rank report to fire.
 */
package com.tencent.calvaza.ui;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.LinearGradient;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.Shader;
import android.graphics.drawable.Drawable;
import android.util.Log;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.core.content.a_2;

import com.google.common.a.ai;
import com.qmuiteam.qmui.d.f;
import com.qmuiteam.qmui.d.g;
import com.tencent.calvaza.WRApplicationContext;
import com.tencent.calvaza.eink.R;
import com.tencent.calvaza.util.Toasts;
import com.tencent.calvaza.util.WRLog;
import com.tencent.calvaza.util.imageextention.WRImageSaver;
import com.tencent.calvaza.util.log.osslog.OsslogCollect;
import com.tencent.calvaza.util.log.osslog.OsslogDefine;
import com.tencent.calvaza.wxapi.WXEntryActivity;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;

public abstract class BaseSharePictureDialog extends DoublePanelDialog {
    private static final String TAG = "BaseSharePictureDialog";
    /**
     * Static, so one value serves all instances; WEEK_RANK_DETAIL is the only value the shown code
     * checks.
     */
    protected static int mFrom = -1;
    public static final int WEEK_RANK_DETAIL = 1;


    protected BaseSharePictureDialog(Context context) {
        super(context);
        mFrom = -1;
    }

    /**
     * Must run after the constructor, because the constructor resets mFrom to -1.
     */
    public static void setFrom(int from) {
        mFrom = from;
    }

    public enum ShareItem {
        PICTURE_SAVE(R.string.share_picture_save, R.drawable.icon_more_operation_save){
            // Reports a week-rank event only when mFrom is WEEK_RANK_DETAIL, then writes the
            // bitmap to a share file named from the current time and shows a toast with the
            // outcome. A missing file, an IOException or an OutOfMemoryError each show a toast and
            // return false.
            public final boolean share(Context context, Bitmap bitmap, BaseSharePictureDialog dialog) {
                if (mFrom == WEEK_RANK_DETAIL) {
                    OsslogCollect.logReport(OsslogDefine.WeekRankShare.WEEKRANK_DETAIL_SHARE_SAVE_LOCAL);
                }
                String fileName;
                File file;
                try {
                    // The time is in whole seconds, so two saves within one second produce the
                    // same file name.
                    fileName = String.format(SAVE_FILE_NAME, System.currentTimeMillis() / 1000L);
                    file = WRImageSaver.getShareFile(fileName);
                    if (file == null) {
                        Toasts.s("没有检测到外置存储设备，保存失败");
                        return false;
                    }
                    // Passes true so the saved copy is made visible in the gallery.
                    saveSharePicture(context, bitmap, file, true);
                    Toasts.s("图片保存到：" + file.getPath());
                } catch (IOException e) {
                    WRLog.log(Log.ERROR, TAG, "error on saving bitmap:" + e);
                    Toasts.s("保存失败");
                    return false;
                } catch (OutOfMemoryError e) {
                    Toasts.s("内存不足，保存失败");
                    return false;
                }
                return false;
            }
        };
        private static final String FILE_NAME = "share_review_picture_%s.jpeg";
        private static final String SAVE_FILE_NAME = "save_share_review_picture_%s.jpeg";

        private final int iconRes;
        private final String itemName;
        /**
         * Byte budget for thumbnails, counted at four bytes per pixel in createThumbImage.
         */
        private static final int THUMB_MAX_SIZE = 262144;
        /**
         * Cached once at class init so from, count and itemNames all use the same array and order.
         */
        private static ShareItem[] items = ShareItem.values();

        ShareItem(int itemName, int iconRes) {
            // The label is resolved from the application resources once, when the enum is
            // initialized, not on each call.
            this.itemName = WRApplicationContext.sharedInstance().getResources().getString(itemName);
            this.iconRes = iconRes;
        }

        public boolean share(Context context, View view, BaseSharePictureDialog dialog) {
            // Renders the view to a bitmap first, passing -1 to createBitmap, then delegates to
            // the constant's bitmap overload.
            return share(context, WRImageSaver.createBitmap(context, view, -1), dialog);
        }

        public abstract boolean share(Context context, Bitmap bitmap, BaseSharePictureDialog dialog);

        public int getIconRes() {
            return iconRes;
        }

        public String getItemName() {
            return itemName;
        }

        public static CharSequence[] itemNames() {
            CharSequence[] names = new CharSequence[items.length];
            for (int i = 0, size = items.length; i < size; i++) {
                names[i] = items[i].itemName;
            }
            return names;
        }

        /**
         * Return actual item count.
         *
         * @return count
         */
        public static int count() {
            return items.length;
        }

        /**
         * Out-of-range positions, negatives included, fall back to PICTURE_SAVE instead of
         * failing.
         */
        public static ShareItem from(int position) {
            if (position >= 0 && position < items.length) {
                return items[position];
            }
            return PICTURE_SAVE;
        }

        /**
         * Compares name against the cached labels and returns the first match, or null when none
         * matches; items whose label fails the ai.isNullOrEmpty check are skipped.
         */
        public static ShareItem fromItemName(String name) {
            for (ShareItem shareItem : items) {
                if (!ai.isNullOrEmpty(shareItem.getItemName()) && shareItem.getItemName().equals(name)) {
                    return shareItem;
                }
            }
            return null;
        }

        /**
         * Saves as JPEG at quality 70 and returns the same bitmap it was given.
         */
        public static Bitmap saveSharePicture(Context context, Bitmap bitmap, File file, boolean makeVisibleInGallery) throws IOException {
            WRImageSaver.saveImage(context, bitmap, file, 70, makeVisibleInGallery);
            return bitmap;
        }

        /**
         * Saves the bitmap as the share file fileName and shares that picture to a WeChat chat
         * (toSession) or to the moments timeline, with a thumbnail made from it. Returns false
         * when no share file can be had, saving fails, or the messenger did not take the request.
         */
        public static boolean shareBitmapToWeChat(Context context, String fileName, Bitmap bitmap, boolean toSession) {
            File file = WRImageSaver.getShareFile(fileName);
            if (file == null) {
                return false;
            }
            try {
                // Unlike PICTURE_SAVE, passes false, so the share copy is not made visible in the
                // gallery.
                saveSharePicture(context, bitmap, file, false);
            } catch (IOException e) {
                WRLog.log(Log.ERROR, TAG, "error on saving share bitmap:" + e);
                return false;
            }
            return WXEntryActivity.shareImageToWX(context, toSession, file.getPath(), createThumbImage(bitmap));
        }

        @NonNull
        public static Bitmap createThumbImage(@NonNull Bitmap bitmap) {
            int width = bitmap.getWidth();
            int height = bitmap.getHeight();
            float factor = (THUMB_MAX_SIZE * 1.0f) / (width * 4.0f * height);
            double scale = Math.sqrt(factor);
            if (scale > 1.0) {
                scale = 1.0;
            }
            int newWidth = (int) (scale * width);
            int newHeight = (int) (scale * height);
            return Bitmap.createScaledBitmap(bitmap, newWidth, newHeight, false);
        }

        public static byte[] bmpToByteArray(Bitmap bmp, int maxKB) {
            int quality = 100;
            ByteArrayOutputStream stream = new ByteArrayOutputStream();
            bmp.compress(Bitmap.CompressFormat.JPEG, quality, stream);
            // Lowers quality in steps of 20 (100, 80, 60, 40, 20) until the JPEG fits maxKB; at 20
            // it stops even if still too large. Sizes are compared in whole KB, so 1.9 KB counts
            // as 1.
            while (quality > 20 && (stream.toByteArray().length / 1024) > maxKB) {
                quality -= 20;
                stream.reset();
                bmp.compress(Bitmap.CompressFormat.JPEG, quality, stream);
            }
            byte[] output = stream.toByteArray();
            try {
                stream.close();
            } catch (Exception ignored) {
            }
            return output;
        }
    }

    /**
     * Uses the content background drawable as the shadow, the common card radius as the corner and
     * a padding of 30, so the shadow reaches 90 pixels past the picture.
     */
    protected Bitmap generate414WidthBitmap(View v) {
        Drawable shadowDrawable = a_2.getDrawable(getContext(), R.drawable.share_book_picture_content_bg);
        return generate414WidthBitmap(v, (int) getContext().getResources().getDimension(R.dimen.common_card_radius),
                30, shadowDrawable);
    }

    /**
     * Centers the rendered view on a 1242-pixel-wide canvas over a gradient, draws the shadow
     * around it and paints the view as a rounded rectangle. E.g. a 1000x1500 picture gives a
     * 1242x2208 canvas (2208 beats 1500+384) with left 121 and top 354. Returns null when g.f
     * gives no bitmap or memory runs out.
     */
    protected Bitmap generate414WidthBitmap(View v, int corner, int padding, Drawable shadowDrawable) {
        try {
            Bitmap bitmap = g.f(v, 3.0f / f.DENSITY);
            if (bitmap == null) {
                return null;
            }
            Paint roundedPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
            BitmapShader bitmapShader = new BitmapShader(bitmap, Shader.TileMode.MIRROR, Shader.TileMode.MIRROR);
            roundedPaint.setShader(bitmapShader);
            // Height is at least 2208; for a taller picture it leaves 192 pixels above and below.
            Bitmap destBitmap = Bitmap.createBitmap(1242, Math.max(2208, bitmap.getHeight() + 384), Bitmap.Config.ARGB_8888);
            Canvas canvas = new Canvas(destBitmap);
            int left = (destBitmap.getWidth() - bitmap.getWidth()) / 2;
            int top = (destBitmap.getHeight() - bitmap.getHeight()) / 2;
            Matrix matrix = new Matrix();
            matrix.setTranslate(left, top);
            // Shifts the shader by the same offset as the rectangle so the view's pixels line up
            // with it; without this the picture would be sampled from the canvas origin.
            bitmapShader.setLocalMatrix(matrix);

            Paint bgPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
            bgPaint.setShader(new LinearGradient(0, 0, destBitmap.getWidth(), destBitmap.getHeight(),
                    new int[]{0xFFEBEDF0, 0xFFE9ECF0}, null, Shader.TileMode.REPEAT));
            canvas.drawRect(0, 0, destBitmap.getWidth(), destBitmap.getHeight(), bgPaint);

            // The shadow bounds extend padding*3 beyond the picture on each side.
            shadowDrawable.setBounds(left - padding * 3, top - padding * 3, left + bitmap.getWidth() + padding * 3, top + bitmap.getHeight() + padding * 3);
            shadowDrawable.draw(canvas);

            RectF rect = new RectF(left, top, left + bitmap.getWidth(), top + bitmap.getHeight());
            canvas.drawRoundRect(rect, corner, corner, roundedPaint);

            // Recycled only after drawing, since the shader reads from it; only destBitmap is
            // handed back.
            bitmap.recycle();
            return destBitmap;
        } catch (OutOfMemoryError e) {
            WRLog.log(Log.ERROR, TAG, "generateShareBitmap Failed", e);
        }
        return null;
    }

    /**
     * Same centering as the 414 variant but on a 1125-pixel-wide canvas with no shadow or
     * gradient; the height is max(2436, picture height), so a taller picture gets top 0 and no
     * margin.
     */
    protected Bitmap generate375WidthBitmap(View v, int corner) {
        try {
            Bitmap bitmap = g.f(v, 3.0f / f.DENSITY);
            if (bitmap == null) {
                return null;
            }
            Paint roundedPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
            BitmapShader bitmapShader = new BitmapShader(bitmap, Shader.TileMode.MIRROR, Shader.TileMode.MIRROR);
            roundedPaint.setShader(bitmapShader);
            Bitmap destBitmap = Bitmap.createBitmap(1125, Math.max(2436, bitmap.getHeight()), Bitmap.Config.ARGB_8888);
            Canvas canvas = new Canvas(destBitmap);
            int left = (destBitmap.getWidth() - bitmap.getWidth()) / 2;
            int top = (destBitmap.getHeight() - bitmap.getHeight()) / 2;
            Matrix matrix = new Matrix();
            matrix.setTranslate(left, top);
            bitmapShader.setLocalMatrix(matrix);

            Paint bgPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
            // bgPaint has no color or shader set, so the fill uses the Paint default color.
            canvas.drawRect(0, 0, destBitmap.getWidth(), destBitmap.getHeight(), bgPaint);

            RectF rect = new RectF(left, top, left + bitmap.getWidth(), top + bitmap.getHeight());
            canvas.drawRoundRect(rect, corner, corner, roundedPaint);

            bitmap.recycle();
            return destBitmap;
        } catch (OutOfMemoryError e) {
            WRLog.log(Log.ERROR, TAG, "generateShareBitmap Failed", e);
        }
        return null;
    }

}
