/*
 * Declares a QMUIBottomSheetBehavior over FrameLayout children without adding any behaviour.
 */
package com.tencent.calvaza.pdf

import android.widget.FrameLayout
import com.qmuiteam.qmui.widget.dialog.QMUIBottomSheetBehavior

class PdfCatalogBottomSheetBehavior : QMUIBottomSheetBehavior<FrameLayout>()
