// Stand-in for the PDF viewer library's OnLoadCompleteListener (com.github.barteksc android-pdf-viewer, not served):
// the callback the PDFView stand-in calls, in the library's form.
package com.github.barteksc.pdfviewer.listener;

public interface OnLoadCompleteListener {
    void loadComplete(int nbPages);
}
