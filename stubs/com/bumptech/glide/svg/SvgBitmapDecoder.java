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
import com.caverock.androidsvg.SVG;

import java.io.IOException;
import java.io.InputStream;

/**
 * Decodes an SVG stream into a Bitmap (AndroidSVG renders it): the picture fills the requested size keeping the
 * document's aspect, or is drawn at the document's own size when the request asks for the original size. Handles
 * only requests built with SvgDecoder.AS_SVG set, so ordinary bitmaps keep Glide's own decoders.
 */
public class SvgBitmapDecoder implements ResourceDecoder<InputStream, Bitmap> {

    @Override
    public boolean handles(InputStream source, Options options) {
        return Boolean.TRUE.equals(options.get(SvgDecoder.AS_SVG));
    }

    @Override
    public Resource<Bitmap> decode(InputStream source, int width, int height, Options options) throws IOException {
        SVG svg = SvgDecoder.parse(source);
        if (svg.getDocumentViewBox() == null && svg.getDocumentWidth() > 0 && svg.getDocumentHeight() > 0) {
            // with no viewBox AndroidSVG draws at the document's size; a viewBox of that size lets it scale
            svg.setDocumentViewBox(0, 0, svg.getDocumentWidth(), svg.getDocumentHeight());
        }
        boolean original = width == Target.SIZE_ORIGINAL || width <= 0 || height == Target.SIZE_ORIGINAL || height <= 0;
        Picture picture = original ? svg.renderToPicture() : svg.renderToPicture(width, height);
        Bitmap bitmap = Bitmap.createBitmap(Math.max(1, picture.getWidth()), Math.max(1, picture.getHeight()),
                Bitmap.Config.ARGB_8888);
        new Canvas(bitmap).drawPicture(picture);
        return new SimpleResource<>(bitmap);
    }
}
