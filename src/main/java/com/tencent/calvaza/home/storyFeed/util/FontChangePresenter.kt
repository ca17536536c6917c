/*
 * Lets an implementer show a bottom sheet for choosing a font size level and receive the chosen
 * level through onFontSizeLevelChange. The default onFontSizeLevelChange and onListenClick do
 * nothing. The companion turns levels into sp sizes through FontSizeService and scales them
 * against level 1.
 */
package com.tencent.calvaza.home.storyFeed.util

import android.content.Context
import android.view.LayoutInflater
import com.qmuiteam.qmui.kotlin.onClick
import com.qmuiteam.qmui.widget.dialog.QMUIBottomSheet
import com.tencent.calvaza.eink.R
import com.tencent.calvaza.home.storyFeed.view.FontChangeView
import com.tencent.calvaza.reader.font.FontSizeService

interface FontChangePresenter {

    fun onFontSizeLevelChange(fontLevel: Int) {

    }

    fun onFontChangeClick(context: Context, currentLevel: Int) {
        val fontChangeSheet = QMUIBottomSheet(context)
        val dialogContentView =
            LayoutInflater.from(context)
                .inflate(R.layout.font_change_view, null, false) as FontChangeView
        // The sheet opens with the caller's level already selected.
        dialogContentView.fontLevel = currentLevel
        // The collapse icon closes the sheet without picking a level.
        dialogContentView.mUnDeployIv.onClick {
            fontChangeSheet.dismiss()
        }
        dialogContentView.listener = object : FontChangeView.FontChangeListener {
            override fun onSelectFontLevel(fontLevel: Int) {
                // Each pick is forwarded as it happens, and the sheet stays open afterwards.
                onFontSizeLevelChange(fontLevel)
            }
        }
        fontChangeSheet.addContentView(dialogContentView)
        fontChangeSheet.show()
    }

    fun onListenClick() {

    }

    companion object {

        fun convertLevelToDisplaySize(level: Int): Int {
            // Levels outside 0 to 11, such as 12 or -1, fall back to level 1.
            return FontSizeService.getFontSizeInSp(if (level in 0 until 12) level else 1, false).toInt()
        }

        // Display size of the level relative to the display size of level 1
        fun convertSizeLevelToScale(level: Int): Float {
            // For example, level 1 gives 1.0, and any out-of-range level also gives 1.0.
            return convertLevelToDisplaySize(level).toFloat() / convertLevelToDisplaySize(1)
        }


        /**
         * Matches the range 0 until 12 accepted by convertLevelToDisplaySize.
         */
        val fontSizeLevelCount: Int get() = 12
    }
}
