/*
 * Loads bitmaps through WeTeX.WTImageLoader and re-encodes them as size-capped JPEG bytes.
 * getBitmapFuture picks a route by URI scheme: paths without one are loaded at once through
 * getBitmap and wrapped in LocalBitmapFuture, paths with one go to the loader's own future, and
 * rejected paths or exceptions give an EmptyFuture. compressImageFile chains getBitmap,
 * compressToWidthAndSize and a file write, and deletes the target if any step throws.
 */
package com.tencent.calvaza.reader.util;

import android.graphics.Bitmap;
import android.util.Log;

import com.google.common.a.ai;
import com.google.common.a.r;
import com.tencent.moai.diamond.annotation.Nullable;
import com.tencent.moai.diamond.util.UriUtil;
import com.tencent.calvaza.util.WeTeX;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.Future;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.TimeoutException;

import org.apache.commons.compress.utils.IOUtils;

public class BitmapUtils {

    public static final String GIF_SUFFIX = ".gif";
    public static final String APP_RESOURCE_PREFIX = "app_res:";


    public static Future<Bitmap> getBitmapFuture(@Nullable String key, String path){
        if(ai.isNullOrEmpty(path)){
            return new EmptyFuture<>();
        }
        try {
            if (ai.isNullOrEmpty(UriUtil.parseUriOrNull(path).getScheme())) {
                return new LocalBitmapFuture(getBitmap(key, path));
            } else {
                return WeTeX.WTImageLoader.getBitmapFuture(key, path);
            }
        }catch(Exception e){
            // Exceptions are printed, not rethrown, and the caller gets the EmptyFuture below.
            e.printStackTrace();
        }
        return new EmptyFuture<>();
    }

    public static r<Bitmap> getBitmap(@Nullable String key, String path){
        if(ai.isNullOrEmpty(path)){
            return r.oY();
        }
        Bitmap bitmap = null;
        try{
            bitmap = WeTeX.WTImageLoader.getBitmap(key, path);
        }catch(Exception e){
            e.printStackTrace();
        }

        return r.ae(bitmap);
    }

    public static void compressImageFile(File srcImage, File targetImage, int maxSize, int maxWidth, int compressQuality) throws Exception {
        FileInputStream fis = new FileInputStream(srcImage);
        try {
            r<Bitmap> bitmapOptional = BitmapUtils.getBitmap(null, srcImage.getAbsolutePath());
            // When no bitmap is present, nothing is written to targetImage.
            if (bitmapOptional != null && bitmapOptional.isPresent()) {
                OutputStream os = new FileOutputStream(targetImage);
                try {
                    byte[] isBm = BitmapUtils.compressToWidthAndSize(bitmapOptional.get(), maxWidth, maxSize, compressQuality);
                    os.write(isBm);
                } finally {
                    os.close();
                }
            }
        } catch (Exception e) {
            // The target may be partly written, so it is deleted before the exception is rethrown.
            targetImage.delete();
            throw e;
        } finally {
            IOUtils.closeQuietly(fis);
        }
    }

    /**
     * 按指定宽度等比缩放bitmap，并限制最终大小
     *
     * @param bm      原先的bitmap
     * @param maxSize 最终压缩到的大小kb
     * @return byte[]  bitmap所对应的字节数组
     */
    public static byte[] compressToWidthAndSize(Bitmap bm, int maxWidth,
                                                int maxSize, int quality) {
        // The ratio comes from the original size, so scaling keeps the aspect: 2000x1000 with
        // maxWidth 800 gives 0.5 and an 800x400 bitmap.
        float input_height_width_ratio = bm.getHeight() * 1f / bm.getWidth();
        /** 按宽度等比缩放 */
        try {
            if (bm.getWidth() > maxWidth) {
                bm = Bitmap.createScaledBitmap(bm, maxWidth, (int) (input_height_width_ratio * maxWidth), false );
            }
        } catch (OutOfMemoryError e) {
            // On OOM the unscaled bitmap is kept and encoded at full size.
            WeTeX.WTLog.log(Log.INFO, "BitmapUtils", "compress bitmap OOM");
        }
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        // A first pass at quality 100 sets the baseline, and the loop below runs only if that
        // output exceeds maxSize kilobytes.
        bm.compress(Bitmap.CompressFormat.JPEG, 100, out);

        // Each retry re-encodes at options and then lowers it by 10, so quality 80 tries 80, 70,
        // 60 until the size fits. The check uses integer division, so 103321 bytes counts as 100
        // KB and passes a maxSize of 100.
        int options = quality;

        /** 保持图片大小< maxSize 如果太大，则进行质量的压缩 */
        while (out.toByteArray().length / 1024 > maxSize) {
            /** 清空out */
            out.reset();
            bm.compress(Bitmap.CompressFormat.JPEG, options, out);
            options -= 10;
        }
        byte[] result = out.toByteArray();
        try {
            out.close();
        } catch (Exception e) {

        }
        return result;
    }



    /**
     * Wraps a bitmap that is already loaded: it cannot be cancelled, isDone reports whether a
     * bitmap is present, and both get methods return it at once, ignoring the timeout.
     */
    private static class LocalBitmapFuture implements Future<Bitmap>{

        private final r<Bitmap> bitmapOptional;

        public LocalBitmapFuture(r<Bitmap> bitmapOptional){
            this.bitmapOptional = bitmapOptional;
        }

        @Override
        public boolean cancel(boolean mayInterruptIfRunning) {
            return false;
        }

        @Override
        public boolean isCancelled() {
            return false;
        }

        @Override
        public boolean isDone() {
            return bitmapOptional.isPresent();
        }

        @Override
        public Bitmap get() throws ExecutionException, InterruptedException {
            return bitmapOptional.get();
        }

        @Override
        public Bitmap get(long timeout, TimeUnit unit) throws ExecutionException, InterruptedException, TimeoutException {
            return bitmapOptional.get();
        }
    }


    /**
     * Returned for rejected paths and load failures. It reports itself cancelled and done, and
     * both get methods return null instead of throwing.
     */
    private static class EmptyFuture<V> implements Future{


        @Override
        public boolean cancel(boolean mayInterruptIfRunning) {
            return false;
        }

        @Override
        public boolean isCancelled() {
            return true;
        }

        @Override
        public boolean isDone() {
            return true;
        }

        @Override
        public Object get() throws ExecutionException, InterruptedException {
            return null;
        }

        @Override
        public Object get(long timeout, TimeUnit unit) throws ExecutionException, InterruptedException, TimeoutException {
            return null;
        }
    }
}
