/*
 * Callback that drawing code uses to ask its owner to invalidate, invalidate extra content, or
 * redraw.
 */
package com.tencent.calvaza.reader.container.pageview;

public interface DrawViewCallback {
    void invalidate();
    void invalidateExtra();
    void reDraw();
}
