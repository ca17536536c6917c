package com.tencent.calvaza.reader.plugin.mp;

import com.tencent.calvaza.reader.domain.BitmapElement;
import com.tencent.calvaza.reader.domain.NodeMeasureContext;

/**
 * An image of an official-account article (MPImageTag makes it for an img with a data-ratio). It
 * draws as any book image. MPImageTag copies the img's data-w and data-ratio into its styles, so
 * BitmapElement sizes it from them (width, and height = width * ratio) before the bitmap loads.
 */
public class MPImageElement extends BitmapElement {
    public MPImageElement(NodeMeasureContext context, String src) {
        super(context, src);
    }
}
