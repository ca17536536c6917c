// Stand-in for the maker's image loader TransformStyle (com.tencent.moai.diamond, not served): written from the project's callers.
package com.tencent.moai.diamond.decoder.transformer;

/** How a decoded image is fitted to the requested size. */
public enum TransformStyle {
    /** As decoded (only sampled down to about the size). */
    Original,
    /** Scaled to fit inside width x height, keeping its ratio. */
    FitMax,
    /** Scaled to the width, keeping its ratio, top kept (long pages). */
    FitStart,
    /** Scaled to cover width x height and cut to it, centred. */
    CenterCrop
}
