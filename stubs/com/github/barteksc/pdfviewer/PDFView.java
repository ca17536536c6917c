// Stand-in for the PDF viewer library's PDFView (com.github.barteksc android-pdf-viewer, not served):
// a plain view. It keeps the current page and the zoom state that the reader layout asks for. A
// document handed to it through fromFile(...).load() is opened with the served pdfium library
// (com.shockwave.pdfium) and its current page is drawn fitted to the view; with no document (or when
// pdfium's native part cannot load) it draws nothing.
package com.github.barteksc.pdfviewer;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.ParcelFileDescriptor;
import android.util.AttributeSet;
import android.widget.RelativeLayout;

import com.github.barteksc.pdfviewer.listener.OnErrorListener;
import com.github.barteksc.pdfviewer.listener.OnLoadCompleteListener;
import com.github.barteksc.pdfviewer.listener.OnPageChangeListener;
import com.shockwave.pdfium.PdfDocument;
import com.shockwave.pdfium.PdfiumCore;

import java.io.File;
import java.util.Collections;
import java.util.List;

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
            pageBitmap = null;
            invalidate();
            if (onPageChangeListener != null) {
                onPageChangeListener.onPageChanged(currentPage, pageCount);
            }
        }
    }

    public void jumpTo(int page) {
        jumpTo(page, false);
    }

    // ---- document loading and drawing (the library's fromFile(...).load() form) ----

    private PdfiumCore pdfiumCore;
    private PdfDocument document;
    private OnPageChangeListener onPageChangeListener;
    private Bitmap pageBitmap;

    /** Starts a document load from a file; nothing happens until the configurator's load(). */
    public Configurator fromFile(File file) {
        return new Configurator(file);
    }

    /** The document's outline (empty with no document). */
    public List<PdfDocument.Bookmark> getTableOfContents() {
        if (pdfiumCore == null || document == null) {
            return Collections.emptyList();
        }
        return pdfiumCore.getTableOfContents(document);
    }

    public PdfDocument.Meta getDocumentMeta() {
        if (pdfiumCore == null || document == null) {
            return null;
        }
        return pdfiumCore.getDocumentMeta(document);
    }

    /** Closes the document; the view then shows nothing and has no pages. */
    public void recycle() {
        if (pdfiumCore != null && document != null) {
            pdfiumCore.closeDocument(document);
        }
        document = null;
        pageBitmap = null;
        pageCount = 0;
        currentPage = 0;
        invalidate();
    }

    private void load(Configurator c) {
        recycle();
        onPageChangeListener = c.onPageChangeListener;
        try {
            if (pdfiumCore == null) {
                pdfiumCore = new PdfiumCore(getContext());
            }
            ParcelFileDescriptor fd = ParcelFileDescriptor.open(c.file, ParcelFileDescriptor.MODE_READ_ONLY);
            document = pdfiumCore.newDocument(fd);
            pageCount = pdfiumCore.getPageCount(document);
        } catch (Throwable t) {
            // A missing or broken file, or pdfium's native part not loading, ends the load here.
            document = null;
            pageCount = 0;
            if (c.onErrorListener != null) {
                c.onErrorListener.onError(t);
            }
            return;
        }
        currentPage = Math.max(0, Math.min(c.defaultPage, pageCount - 1));
        invalidate();
        if (c.onLoadCompleteListener != null) {
            c.onLoadCompleteListener.loadComplete(pageCount);
        }
        if (onPageChangeListener != null) {
            onPageChangeListener.onPageChanged(currentPage, pageCount);
        }
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        pageBitmap = null;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (document == null || pageCount == 0 || getWidth() == 0 || getHeight() == 0) {
            return;
        }
        if (pageBitmap == null) {
            try {
                pdfiumCore.openPage(document, currentPage);
                int pw = pdfiumCore.getPageWidthPoint(document, currentPage);
                int ph = pdfiumCore.getPageHeightPoint(document, currentPage);
                // The page is fitted inside the view, keeping its aspect ratio.
                float scale = Math.min(getWidth() / (float) Math.max(pw, 1), getHeight() / (float) Math.max(ph, 1)) * zoom;
                int bw = Math.max(1, Math.round(pw * scale));
                int bh = Math.max(1, Math.round(ph * scale));
                Bitmap bitmap = Bitmap.createBitmap(bw, bh, Bitmap.Config.ARGB_8888);
                bitmap.eraseColor(0xFFFFFFFF);
                pdfiumCore.renderPageBitmap(document, bitmap, currentPage, 0, 0, bw, bh);
                pageBitmap = bitmap;
            } catch (Throwable t) {
                return;
            }
        }
        canvas.drawBitmap(pageBitmap, (getWidth() - pageBitmap.getWidth()) / 2f,
                (getHeight() - pageBitmap.getHeight()) / 2f, null);
    }

    /** The library's load configuration: default page and callbacks, then load(). */
    public class Configurator {
        private final File file;
        private int defaultPage = 0;
        private OnLoadCompleteListener onLoadCompleteListener;
        private OnPageChangeListener onPageChangeListener;
        private OnErrorListener onErrorListener;

        private Configurator(File file) {
            this.file = file;
        }

        public Configurator defaultPage(int defaultPage) {
            this.defaultPage = defaultPage;
            return this;
        }

        public Configurator onLoad(OnLoadCompleteListener listener) {
            this.onLoadCompleteListener = listener;
            return this;
        }

        public Configurator onPageChange(OnPageChangeListener listener) {
            this.onPageChangeListener = listener;
            return this;
        }

        public Configurator onError(OnErrorListener listener) {
            this.onErrorListener = listener;
            return this;
        }

        public void load() {
            PDFView.this.load(this);
        }
    }
}
