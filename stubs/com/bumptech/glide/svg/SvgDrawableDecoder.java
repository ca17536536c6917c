// Stand-in for the maker's Glide SVG module's SvgDrawableDecoder (com.bumptech.glide.svg, not served): written from
// the project's callers. GeneratedAppGlideModuleImpl registers it for InputStream -> PictureDrawable.
package com.bumptech.glide.svg;

import android.graphics.drawable.PictureDrawable;

import com.bumptech.glide.load.Options;
import com.bumptech.glide.load.ResourceDecoder;
import com.bumptech.glide.load.engine.Resource;
import com.bumptech.glide.load.resource.SimpleResource;

import java.io.IOException;
import java.io.InputStream;

/**
 * Decodes an SVG stream into a PictureDrawable of the document's own size (AndroidSVG renders it; a picture
 * scales when drawn, so the requested size is not needed). Handles only requests built with SvgDecoder.AS_SVG set.
 */
public class SvgDrawableDecoder implements ResourceDecoder<InputStream, PictureDrawable> {

    @Override
    public boolean handles(InputStream source, Options options) {
        return Boolean.TRUE.equals(options.get(SvgDecoder.AS_SVG));
    }

    @Override
    public Resource<PictureDrawable> decode(InputStream source, int width, int height, Options options)
            throws IOException {
        return new SimpleResource<>(new PictureDrawable(SvgDecoder.parse(source).renderToPicture()));
    }
}
