/*
 * Reader bottom panel that sets screen brightness and picks the reader color theme. The layout is
 * inflated in init, which then builds one RadioButton per theme resource of the reader type and
 * checks the one matching the saved theme name. The slider thumb is read from stored settings each
 * time the view is attached, and it is written back only when a drag ends. Clicking a theme button
 * saves it and broadcasts the change through the ThemeChangeWatcher watchers. Theme updates
 * recolor the text and icons in nested views, except those inside the theme selector group.
 */
package com.tencent.calvaza.reader.container.settingtable

import android.content.Context
import android.util.SparseIntArray
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.RadioButton
import android.widget.RadioGroup
import android.widget.TextView

import com.tencent.calvaza.commonwatcher.ThemeChangeWatcher
import com.tencent.calvaza.eink.R
import com.tencent.calvaza.reader.container.themeview.ThemeRangeBar
import com.tencent.calvaza.reader.theme.ThemeManager
import com.tencent.calvaza.reader.theme.ThemeViewInf
import com.tencent.calvaza.storage.ReaderSQLiteStorage
import com.tencent.calvaza.ui.base.bindView
import com.tencent.calvaza.ui.rangebar.RangeBar
import com.tencent.calvaza.util.ShadowTools
import com.tencent.calvaza.util.UIUtil

import moai.core.watcher.Watchers

class LightSettingTable(context: Context, private val mReaderType: ThemeManager.ReaderType) : BaseSettingTable(context), ThemeViewInf, ContainDragOrScrollView {
    private val mBrightRangeBar by bindView<ThemeRangeBar>(R.id.reader_light_rangebar)
    private val mOnRangeBarChangeListener: RangeBar.OnRangeBarChangeListener
    private val mOnThemeButtonClickListener: View.OnClickListener
    private val mReaderBgSelectorResources: SparseIntArray
    private val mThemeSelectors: MutableList<RadioButton>
    private val mThemeSelectorsContainer by bindView<RadioGroup>(R.id.theme_selector_container)
    private val themes: IntArray

    override fun getDragOrScrollView(): View {
        return mBrightRangeBar
    }

    override fun onAttachedToWindow() {
        // The stored percentage is clamped to 5..100 and then shifted down by 5, so 50 becomes
        // index 45 and a stored 3 becomes index 0.
        mBrightRangeBar.setThumbIndices(0, Math.max(5, Math.min(100, ReaderSQLiteStorage.sharedInstance()!!.setting.brightnessPercentage.toInt())) - 5)
        super.onAttachedToWindow()
    }

    override fun updateTheme(themeResId: Int) {
        // The base call runs first so that the fixed 1 px divider set next replaces whichever
        // divider the base class drew.
        super<BaseSettingTable>.updateTheme(themeResId)
        onlyShowTopDivider(0, 0, 1, ThemeManager.getInstance().getColorInTheme(themeResId, 33))
        setViewGroupThemeTextColor(this, ThemeManager.getInstance().getColorInTheme(themeResId, 4))
    }

    private fun setViewGroupThemeTextColor(parent: ViewGroup, color: Int) {
        val childCount = parent.childCount
        for (i in 0 until childCount) {
            val child = parent.getChildAt(i)
            // The theme selector group is skipped so its RadioButtons, which are TextViews, keep
            // their own look instead of taking the panel text color.
            if (child is ViewGroup && child !== mThemeSelectorsContainer) {
                setViewGroupThemeTextColor(child, color)
            } else if (child is TextView) {
                child.setTextColor(color)
            } else if (child is ImageView) {
                UIUtil.DrawableTools.setDrawableTintColor(child.drawable, color)
            }
        }
    }

    companion object {
        /**
         * Brightness percentage bounds; the slider index is the percentage minus MIN_INDEX.
         */
        const val MAX_INDEX = 100
        const val MIN_INDEX = 5
    }

    init {
        themes = mReaderType.getThemesRes()
        mReaderBgSelectorResources = SparseIntArray(4)
        mThemeSelectors = ArrayList()
        id = com.tencent.calvaza.qr.R.id.reader_bottom_brightness
        shadowElevation = ShadowTools.SHADOW_ELEVATION_BOTTOM_BAR
        shadowAlpha = 0.9f
        onlyShowTopDivider(0, 0, 1, ThemeManager.getInstance().getColorInCurrentTheme(33))
        // The layout must be inflated before the bindView lookups for the range bar and the
        // selector group are used further down.
        LayoutInflater.from(context).inflate(R.layout.reader_light_table, this, true)
        mReaderBgSelectorResources.put(R.xml.default_white, R.drawable.reader_theme_selector_bg_white)
        mReaderBgSelectorResources.put(R.xml.reader_yellow, R.drawable.reader_theme_selector_bg_yellow)
        mReaderBgSelectorResources.put(R.xml.reader_green, R.drawable.reader_theme_selector_bg_green)
        mReaderBgSelectorResources.put(R.xml.reader_black, R.drawable.reader_theme_selector_bg_black)
        mOnRangeBarChangeListener = object : RangeBar.OnRangeBarChangeListener {
            override fun onIndexChange(rangeBar: RangeBar, leftThumbIndex: Int, rightThumbIndex: Int, fromUser: Boolean) {}
            override fun onStartIndexChangeTouch(rangeBar: RangeBar, leftThumbIndex: Int, rightThumbIndex: Int, hitThumb: Boolean) {}
            // Saving only at the end of a touch writes the setting once per drag instead of on
            // every index change, so an index of 45 is stored as 50.
            override fun onStopIndexChangeTouch(rangeBar: RangeBar, leftThumbIndex: Int, rightThumbIndex: Int) {
                val storage = ReaderSQLiteStorage.sharedInstance()!!
                val setting =  storage.getSetting()
                // thumb index 0 corresponds to the minimum brightness percentage
                setting.setBrightnessPercentage(rightThumbIndex + 5)
                storage.saveSetting(setting)
            }
        }
        // The clicked button's id is the theme resource id, because each selector's id is set to
        // its resource below.
        mOnThemeButtonClickListener = View.OnClickListener { v ->
            val readerTheme = v.id
            ThemeManager.saveTheme(mReaderType, readerTheme)
            Watchers.of(ThemeChangeWatcher::class.java).changeReaderTheme(readerTheme)
        }
        // 100 - 5 + 1 gives 96 ticks, which are indices 0..95 for the percentages 5..100.
        mBrightRangeBar.setTickCount(MAX_INDEX - 5 + 1)
        mBrightRangeBar.isSingleThumbMode = true
        mBrightRangeBar.setOnRangeBarChangeListener(mOnRangeBarChangeListener)
        val color = com.tencent.qbar.R.color.transparent
        val btnWidth = getResources().getDimensionPixelSize(R.dimen.reader_theme_selector_height)
        val spaceW = getResources().getDimensionPixelSize(R.dimen.reader_theme_selector_space)
        var hasThumb = false
        for ((index, res) in themes.withIndex()) {
            val themeSelector = RadioButton(context)
            // A resource missing from the map yields 0 from SparseIntArray, which sets no
            // background.
            themeSelector.setBackgroundResource(mReaderBgSelectorResources.get(res))
            themeSelector.id = res
            themeSelector.buttonDrawable = null
            themeSelector.setOnClickListener(mOnThemeButtonClickListener)
            themeSelector.setButtonDrawable(color)
            mThemeSelectors.add(themeSelector)
            val lp = RadioGroup.LayoutParams(0, btnWidth, 1.0f)
            mThemeSelectorsContainer.addView(themeSelector, lp)
            // Only buttons after the first get the spacing, so the row starts flush with its left
            // edge.
            if (index != 0) {
                lp.leftMargin = spaceW
            }
            // A button is checked when its resource file name equals the saved theme name for this
            // reader type.
            if (ThemeManager.getResFileName(res) == ThemeManager.getThemeName(mReaderType)) {
                themeSelector.isChecked = true
                hasThumb = true
            }
        }
        // If no theme matched the saved name, the first button is checked so that one selection is
        // always shown.
        if (!hasThumb && mThemeSelectors.size > 0) {
            mThemeSelectors[0].isChecked = true
        }
    }
}
