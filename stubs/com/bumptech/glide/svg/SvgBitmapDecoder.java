// Stand-in for the maker's Glide SVG module's SvgBitmapDecoder (com.bumptech.glide.svg, not served): written from
// the project's callers. GeneratedAppGlideModuleImpl appends it to the "Bitmap" bucket for InputStream -> Bitmap
// (WRGlideRequests.asSVGBitmap: asBitmap() with SvgDecoder.AS_SVG set).
package com.bumptech.glide.svg;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Picture;

import com.bumptech.glide.load.Options;
import com.bumptech.glide.load.ResourceDecoder;
import com.bumptech.glide.load.engine.Resource;
import com.bumptech.glide.load.resource.SimpleResource;
import com.bumptech.glide.request.target.Target;

import java.io.IOException;
import java.io.InputStream;

/**
 * Decodes an SVG stream into a Bitmap: the picture is scaled to the requested size, or drawn at the
 * document's own size when the request asks for the original size. Handles only requests built with
 * SvgDecoder.AS_SVG set, so ordinary bitmaps keep Glide's own decoders.
 */
public class SvgBitmapDecoder implements ResourceDecoder<InputStream, Bitmap> {

    @Override
    public boolean handles(InputStream source, Options options) {
        return Boolean.TRUE.equals(options.get(SvgDecoder.AS_SVG));
    }

    @Override
    public Resource<Bitmap> decode(InputStream source, int width, int height, Options options) throws IOException {
        Picture picture = SvgPictureParser.parse(source);
        int outWidth = width == Target.SIZE_ORIGINAL || width <= 0 ? picture.getWidth() : width;
        int outHeight = height == Target.SIZE_ORIGINAL || height <= 0 ? picture.getHeight() : height;
        Bitmap bitmap = Bitmap.createBitmap(Math.max(1, outWidth), Math.max(1, outHeight), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        canvas.scale(bitmap.getWidth() / (float) Math.max(1, picture.getWidth()),
                bitmap.getHeight() / (float) Math.max(1, picture.getHeight()));
        canvas.drawPicture(picture);
        return new SimpleResource<>(bitmap);
    }
}
