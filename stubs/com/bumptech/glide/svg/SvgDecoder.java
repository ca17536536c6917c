// Stand-in for the maker's Glide SVG module's SvgDecoder (com.bumptech.glide.svg, not served): written from the project's callers.
package com.bumptech.glide.svg;

import com.bumptech.glide.load.Option;
import com.caverock.androidsvg.SVG;
import com.caverock.androidsvg.SVGParseException;

import java.io.IOException;
import java.io.InputStream;

/**
 * Holds the request option that asks the SVG decoders to handle a stream: a request built with
 * {@code set(SvgDecoder.AS_SVG, true)} is decoded as SVG, every other request is left to the
 * regular decoders (false by default).
 */
public final class SvgDecoder {

    public static final Option<Boolean> AS_SVG =
            Option.memory("com.bumptech.glide.svg.SvgDecoder.AS_SVG", false);

    private SvgDecoder() {
    }

    /** Reads a whole SVG document with AndroidSVG; a document it cannot parse fails the load. */
    static SVG parse(InputStream source) throws IOException {
        try {
            return SVG.getFromInputStream(source);
        } catch (SVGParseException e) {
            throw new IOException("Cannot parse SVG", e);
        }
    }
}
