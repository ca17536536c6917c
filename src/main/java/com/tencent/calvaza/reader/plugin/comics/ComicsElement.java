/*
 * Bitmap element for comic images that always takes a whole page and paints one flat background
 * colour above and below the image.
 */
package com.tencent.calvaza.reader.plugin.comics;

import com.tencent.calvaza.reader.domain.BitmapElement;
import com.tencent.calvaza.reader.domain.NodeMeasureContext;

public class ComicsElement extends BitmapElement {
    public ComicsElement(NodeMeasureContext context, String src) {
        super(context, src);
    }

    /**
     * 重写以忽略下方渐变效果
     */
    @Override
    protected void initBackgroundColor() {
        // Using the same colour for up and down removes any gradient between the two edges.
        backgroundColorDown = backgroundColorUp = getBitmapBackgroundColor();
    }

    @Override
    public boolean isFullPage() {
        return true;
    }
}
