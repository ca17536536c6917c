/*
 * Builds a white horizontal bar with a top divider and one full-width copy button. A tap on the
 * button runs four steps in order: it logs the tap, has the catalog copy its checked notes, turns
 * off the header bar's edit mode, and tells the catalog's action listener, if it has one, that
 * edit mode has ended. The button starts disabled, and the constructor hands it to the catalog,
 * which decides when to enable it.
 */
package com.tencent.calvaza.reader.container.catalog.note

import android.content.Context
import android.util.TypedValue
import android.view.Gravity
import android.widget.LinearLayout
import android.widget.TextView
import androidx.core.content.ContextCompat
import com.qmuiteam.qmui.alpha.QMUIAlphaTextView
import com.tencent.calvaza.ui._QMUILinearLayout
import com.tencent.calvaza.util.log.osslog.OsslogCollect

/**
 * The note catalog's bottom bar in edit mode: one button copies the checked notes to the
 * clipboard, then leaves edit mode. The button is enabled only while notes are checked (the
 * catalog keeps it as mToolbarCopyButton).
 */
class NoteToolBar(context: Context, private val catalog: NoteCatalog) : _QMUILinearLayout(context) {
    val copyButton: TextView

    init {
        orientation = HORIZONTAL
        setBackgroundColor(ContextCompat.getColor(context, com.tencent.qbar.R.color.white))
        onlyShowTopDivider(0, 0, resources.getDimensionPixelSize(com.tencent.calvaza.eink.R.dimen.list_divider_height),
                ContextCompat.getColor(context, com.tencent.qbar.R.color.divider))
        copyButton = QMUIAlphaTextView(context).apply {
            // COMPLEX_UNIT_PX makes the dimension's pixel value the text size as is, with no
            // further scaling.
            setTextSize(TypedValue.COMPLEX_UNIT_PX, resources.getDimensionPixelSize(com.tencent.calvaza.eink.R.dimen.toolbar_item_text_size_small).toFloat())
            setTextColor(ContextCompat.getColor(context, com.tencent.qbar.R.color.black))
            gravity = Gravity.CENTER
            text = resources.getString(com.tencent.calvaza.eink.R.string.copy_to_clipboard)
            isEnabled = false
            setOnClickListener {
                OsslogCollect.logReaderCatalog("Reader_Catalog_Note_Copy")
                catalog.copyCheckedNotes()
                // Runs after the copy, so the copy still sees the checked notes from edit mode.
                catalog.mHeaderBar.setEditMode(false)
                catalog.actionListener?.onExitEditMode()
            }
        }
        // A width of 0 with weight 1 makes the button fill the whole bar. Its height matches the
        // catalog's tab height.
        addView(copyButton, LinearLayout.LayoutParams(0, resources.getDimensionPixelSize(com.tencent.calvaza.eink.R.dimen.reader_catalog_tab_height)).apply {
            weight = 1f
        })
        catalog.mToolbarCopyButton = copyButton
    }
}
