// Stand-in for the PDF viewer library's OnPageChangeListener (com.github.barteksc android-pdf-viewer, not served):
// the callback the PDFView stand-in calls, in the library's form.
package com.github.barteksc.pdfviewer.listener;

public interface OnPageChangeListener {
    void onPageChanged(int page, int pageCount);
}
