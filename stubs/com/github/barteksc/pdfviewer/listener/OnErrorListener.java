// Stand-in for the PDF viewer library's OnErrorListener (com.github.barteksc android-pdf-viewer, not served):
// the callback the PDFView stand-in calls, in the library's form.
package com.github.barteksc.pdfviewer.listener;

public interface OnErrorListener {
    void onError(Throwable t);
}
