/*
 * Builds a QMUI bottom grid sheet that uses themed sheet and item layouts and colours each cell
 * from ThemeManager. Every item goes through ThemeItemViewFactory. The base factory inflates and
 * wires the cell, and ThemeItemViewFactory then tags the cell with its position and restyles its
 * image container and title.
 */
package com.tencent.calvaza.ui

import android.content.Context
import android.graphics.Typeface
import android.graphics.drawable.Drawable
import android.view.View
import android.widget.TextView

import androidx.core.content.a_2

import com.qmuiteam.qmui.widget.dialog.QMUIBottomSheet
import com.tencent.calvaza.eink.R
import com.tencent.calvaza.reader.theme.ThemeManager

/**
 * Open so subclasses such as the header variant can swap the content layout and still keep the
 * themed item factory.
 */
open class BottomThemeGridSheetBuilder(context: Context) : QMUIBottomSheet.BottomGridSheetBuilder(context) {
    override fun getContentViewLayoutId(): Int {
        return R.layout.bottom_sheet_grid_with_theme
    }

    override fun getItemViewLayoutId(): Int {
        return R.layout.bottom_sheet_grid_item_with_theme
    }

    override fun createItemViewFactory(icon: Drawable?, title: CharSequence?, tag: Any?, type: Int, typeface: Typeface?): QMUIBottomSheet.BottomGridSheetBuilder.b_2 {
        return ThemeItemViewFactory(icon, title, tag, type, typeface)
    }

    class ThemeItemViewFactory(icon: Drawable?, title: CharSequence?, tag: Any?, type: Int, typeface: Typeface?) : QMUIBottomSheet.BottomGridSheetBuilder.a_2(icon, title, tag, type, typeface){
        override fun create(dialog: QMUIBottomSheet?, style: Int, position: Int, listener: View.OnClickListener?): View {
            val view = super.create(dialog, style, position, listener)

            // The position is stored under a dedicated key, so the view's plain tag is left
            // untouched.
            view.setTag(R.id.bottom_sheet_item_tag_key, position)

            val bg = com.qmuiteam.qmui.widget.roundwidget.a_2()
            val manager = ThemeManager.getInstance()

            // Theme element 1 is the background colour, 4 the text colour
            if (manager.currentThemeResId == R.xml.reader_black) {
                bg.setColor(androidx.core.content.a_2.o(view.context, R.color.bottom_sheet_item_background))
            } else {
                bg.setColor(ThemeManager.getInstance().getColorInTheme(R.xml.default_white, 1))
            }
            bg.aV(true)

            val gridContainer: View = view.findViewById(R.id.grid_item_image_container)
            gridContainer.background = bg

            val title: TextView = view.findViewById(R.id.grid_item_title)
            title.setTextColor(ThemeManager.getInstance().getColorInCurrentTheme(4))
            return view
        }
    }
}
