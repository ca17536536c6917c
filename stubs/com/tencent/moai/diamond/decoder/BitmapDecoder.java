// Stand-in for the maker's image loader BitmapDecoder (com.tencent.moai.diamond, not served): written from the project's callers.
package com.tencent.moai.diamond.decoder;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.tencent.moai.diamond.decoder.transformer.TransformStyle;
import com.tencent.moai.diamond.request.Request;
import com.tencent.moai.diamond.util.bitmap_recycle.BitmapPool;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;

/** Decodes an image file at about the requested size, then fits it (TransformStyle). */
public class BitmapDecoder {

    public Bitmap decode(File file, int width, int height, TransformStyle style, BitmapPool pool) throws IOException {
        try (InputStream in = new FileInputStream(file)) {
            return decode(in, width, height, style, pool);
        }
    }

    /** Reads the stream whole and decodes it. */
    public Bitmap decode(InputStream in, int width, int height, TransformStyle style, BitmapPool pool) throws IOException {
        ByteArrayOutputStream bo = new ByteArrayOutputStream();
        byte[] buf = new byte[16384];
        int n;
        while ((n = in.read(buf)) > 0) {
            bo.write(buf, 0, n);
        }
        byte[] data = bo.toByteArray();
        BitmapFactory.Options bounds = new BitmapFactory.Options();
        bounds.inJustDecodeBounds = true;
        BitmapFactory.decodeByteArray(data, 0, data.length, bounds);
        if (bounds.outWidth <= 0 || bounds.outHeight <= 0) {
            throw new IOException("not an image (" + data.length + " bytes)");
        }
        BitmapFactory.Options opts = new BitmapFactory.Options();
        opts.inSampleSize = sampleSize(bounds.outWidth, bounds.outHeight, width, height);
        Bitmap decoded = BitmapFactory.decodeByteArray(data, 0, data.length, opts);
        if (decoded == null) {
            throw new IOException("cannot decode image");
        }
        return transform(decoded, width, height, style == null ? TransformStyle.Original : style);
    }

    static int sampleSize(int w, int h, int reqW, int reqH) {
        if (reqW == Request.SIZE_ORIGINAL || reqH == Request.SIZE_ORIGINAL || reqW <= 0 || reqH <= 0) {
            return 1;
        }
        int sample = 1;
        while (w / (sample * 2) >= reqW && h / (sample * 2) >= reqH) {
            sample *= 2;
        }
        return sample;
    }

    static Bitmap transform(Bitmap src, int reqW, int reqH, TransformStyle style) {
        if (style == TransformStyle.Original || reqW <= 0 || reqW == Request.SIZE_ORIGINAL) {
            return src;
        }
        int w = src.getWidth();
        int h = src.getHeight();
        switch (style) {
            case FitStart: {
                int nh = Math.max(1, Math.round(h * (reqW / (float) w)));
                return Bitmap.createScaledBitmap(src, reqW, nh, true);
            }
            case FitMax: {
                if (reqH <= 0 || reqH == Request.SIZE_ORIGINAL) {
                    return src;
                }
                float s = Math.min(reqW / (float) w, reqH / (float) h);
                return Bitmap.createScaledBitmap(src, Math.max(1, Math.round(w * s)), Math.max(1, Math.round(h * s)), true);
            }
            case CenterCrop: {
                if (reqH <= 0 || reqH == Request.SIZE_ORIGINAL) {
                    return src;
                }
                float s = Math.max(reqW / (float) w, reqH / (float) h);
                Bitmap scaled = Bitmap.createScaledBitmap(src, Math.max(reqW, Math.round(w * s)), Math.max(reqH, Math.round(h * s)), true);
                return Bitmap.createBitmap(scaled, (scaled.getWidth() - reqW) / 2, (scaled.getHeight() - reqH) / 2, reqW, reqH);
            }
            default:
                return src;
        }
    }
}
