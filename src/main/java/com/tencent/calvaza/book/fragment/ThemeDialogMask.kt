/*
 * Dialog decoration that draws nothing beneath a QMUI dialog's content. After the content is
 * drawn, it covers the dialog with the reader's mask color, but only when the dark theme is
 * active.
 */
package com.tencent.calvaza.book.fragment

import android.graphics.Canvas
import androidx.core.content.ContextCompat
import com.qmuiteam.qmui.widget.dialog.QMUIDialogView
import com.tencent.weread.qr.R
import com.tencent.calvaza.reader.theme.ThemeManager

class ThemeDialogMask: QMUIDialogView.OnDecorationListener {
    override fun onDraw(canvas: Canvas, view: QMUIDialogView) {
    }

    override fun onDrawOver(canvas: Canvas, view: QMUIDialogView) {
        if (ThemeManager.getInstance().isDarkTheme) {
            canvas.drawColor(ContextCompat.getColor(view.context, R.color.reader_progress_sync_mask_on_black))
        }
    }
}
