// Stand-in for the PDF viewer library's PDFView (com.github.barteksc android-pdf-viewer, not served):
// a plain view. It keeps the current page and the zoom state that the reader layout asks for; the
// callers never hand it a document, so it draws nothing.
package com.github.barteksc.pdfviewer;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.RelativeLayout;

public class PDFView extends RelativeLayout {
    public static final float DEFAULT_MIN_SCALE = 1.0f;

    private int currentPage;
    private int pageCount;
    private float zoom = DEFAULT_MIN_SCALE;

    public PDFView(Context context, AttributeSet set) {
        super(context, set);
        setWillNotDraw(false);
    }

    public int getCurrentPage() {
        return currentPage;
    }

    public int getPageCount() {
        return pageCount;
    }

    public float getZoom() {
        return zoom;
    }

    public boolean isZooming() {
        return zoom != DEFAULT_MIN_SCALE;
    }

    /** Goes to page (clamped to the document; with no pages, stays at 0). */
    public void jumpTo(int page, boolean withAnimation) {
        int target = Math.max(0, Math.min(page, pageCount - 1));
        if (target != currentPage) {
            currentPage = target;
            invalidate();
        }
    }

    public void jumpTo(int page) {
        jumpTo(page, false);
    }
}
