/*
 * Adapts the global audio button for the reader screen, adding reader theming and its own close
 * behaviour. Closing pauses playback through the `AudioChangeWatcher` with source `GLOBAL`. It
 * then records in `AudioPlayService` that the global button is hidden, and finally animates the
 * button away. `updateTheme` recolours the cover mask, progress bar, play and pause icons, and
 * close icon from the theme's colour at index 1.
 */
package com.tencent.calvaza.reader.container.view

import android.content.Context
import android.graphics.PorterDuff
import android.util.AttributeSet
import android.util.Log
import android.view.View

import com.tencent.calvaza.audio.context.AudioPlayService
import com.tencent.calvaza.audio.view.AudioPlayGlobalButton
import com.tencent.calvaza.eink.R
import com.tencent.calvaza.reader.theme.ThemeManager
import com.tencent.calvaza.reader.theme.ThemeViewInf
import com.tencent.calvaza.ui.antitremble.AntiTrembleClickListener
import com.tencent.calvaza.util.UIUtil
import com.tencent.calvaza.util.WRLog
import com.tencent.calvaza.watcher.AudioChangeWatcher

import moai.core.watcher.Watchers

class ReaderAudioPlayGlobalButton: AudioPlayGlobalButton, ThemeViewInf {
    constructor(context: Context, attributes: AttributeSet, defStyleAttr: Int) : super(context, attributes, defStyleAttr)
    constructor(context: Context, attributes: AttributeSet) : super(context, attributes)
    constructor(context: Context) : super(context)

    override fun getThemeViewId(): Int = com.tencent.calvaza.ui.R.id.reader_empty_theme
    /**
     * Delegates unchanged to the parent, so the theme passed in is handled exactly as
     * `AudioPlayGlobalButton` handles it.
     */
    override fun interceptTheme(theme: Int): Int = super.interceptTheme(theme)
    override fun onCloseButtonListener(): AntiTrembleClickListener {
        return object : AntiTrembleClickListener() {
            override fun onAntiTrembleClick(v: View?): Boolean {
                // Logs the current audio item before anything changes, so the entry names the item
                // that was playing at close.
                WRLog.log(Log.INFO, "ReaderAudioPlayGlobalButton", "close global button ${AudioPlayService.getCurrentAudioItem()}")
                // Playback is paused before the button is marked hidden and animated out.
                Watchers.of(AudioChangeWatcher::class.java).pauseVoice(AudioChangeWatcher.From.GLOBAL)
                AudioPlayService.setGlobalButtonShow(false)
                hideWithAnimate(this@ReaderAudioPlayGlobalButton, false)
                return true
            }
        }
    }

    override fun updateTheme(theme: Int) {
        // The cover mask is turned on only for the `reader_black` theme and off for every other
        // theme.
        mCoverImageView.setMaskEnabled(theme == R.xml.reader_black)
        // Both bar colours come from theme colour 1, with alpha factors 0.1 and 0.5 applied to the
        // first and second argument respectively.
        mProgressBar.setBarColor(UIUtil.ColorUtil.setColorAlpha(ThemeManager.getInstance().getColorInTheme(theme, 1), 0.1f), UIUtil.ColorUtil.setColorAlpha(ThemeManager.getInstance().getColorInTheme(theme, 1), 0.5f))
        // Safe calls skip the tint when either icon is null, so themes can be applied before the
        // icons exist.
        playIcon?.setColorFilter(ThemeManager.getInstance().getColorInTheme(theme, 1), PorterDuff.Mode.SRC_ATOP)
        pauseIcon?.setColorFilter(ThemeManager.getInstance().getColorInTheme(theme, 1), PorterDuff.Mode.SRC_ATOP)
        mCloseButton.drawable?.setColorFilter(ThemeManager.getInstance().getColorInTheme(theme, 1), PorterDuff.Mode.SRC_ATOP)
    }
}
