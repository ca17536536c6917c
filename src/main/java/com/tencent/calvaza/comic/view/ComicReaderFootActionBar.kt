/*
 * Builds the comic reader's bottom bar as a horizontal row of three equal-width icon buttons
 * (back, progress, chapter), and forwards their clicks to one listener. updateTheme picks
 * background and icon tint resource ids for the theme id, then refreshBg applies either a
 * background drawable or a flat colour, depending on the shadow flag. Selection works in two
 * separate ways: setSelectedView swaps and tints only the progress icon, while
 * updateButtonSelected sets the isSelected state of all three buttons by id. The resource fields
 * hold 0 until updateTheme assigns them, so refreshBg and setSelectedView only have theme values
 * to read after updateTheme has run.
 */
package com.tencent.calvaza.comic.view

import android.content.Context
import android.graphics.drawable.Drawable
import android.util.AttributeSet
import android.view.View
import android.widget.ImageButton
import android.widget.ImageView
import android.widget.LinearLayout
import androidx.core.content.a as ContextCompat
import com.qmuiteam.qmui.arch.h
import com.qmuiteam.qmui.util.f_2
import com.tencent.calvaza.eink.R as EinkR
import com.tencent.calvaza.reader.theme.ThemeViewInf
import com.tencent.calvaza.ui.R
import com.tencent.calvaza.ui._WRLinearLayout
import com.tencent.calvaza.ui.base.WRStateListImageView
import com.tencent.calvaza.util.UIUtil
import org.jetbrains.anko.j.a as AnkoInternals

class ComicReaderFootActionBar @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0) :
        _WRLinearLayout(context, attrs, defStyleAttr), ThemeViewInf {

    /**
     * Each drawable made in init is filled in here by createDrawableAndAdd, one entry per button,
     * so each list ends up with three drawables in back, progress, chapter order.
     */
    private val mNormalDrawables = mutableListOf<Drawable>()
    private val mSelectedDrawables = mutableListOf<Drawable>()

    private val mProgressView: WRStateListImageView
    private val mChapterView: WRStateListImageView
    private val mBackButton: WRStateListImageView
    /**
     * Fixed order back, progress, chapter; used by setOnItemClickListener and
     * updateButtonSelected, so a new button must be added here to get clicks and selection state.
     */
    private val buttons: List<View>

    /**
     * Nothing in this class assigns it after declaration, so the no-shadow branch of refreshBg
     * sets the top padding to 0.
     */
    private var mPaddingTopWithoutShadow = 0
    /**
     * Only ever mProgressView or null, because setSelectedView tracks no other button.
     */
    private var mSelectedView: ImageView? = null
    private var mIsNeedToShowShadow = false

    /**
     * These four fields are resource ids, not resolved colours; they are resolved through the
     * context each time they are used.
     */
    private var mIconColorNormal = 0
    private var mIconColorSelected = 0
    private var mBgColorResWithoutShadow = 0
    private var mBgResWithShadow = 0

    /**
     * 是否需要显示阴影
     */
    fun setIsNeedToShowShadow(needToShow: Boolean) {
        // Because the flag starts false, a first call with false changes nothing, and the
        // background is then first applied by updateTheme.
        if (mIsNeedToShowShadow != needToShow) {
            mIsNeedToShowShadow = needToShow
            refreshBg()
        }
    }

    init {
        orientation = HORIZONTAL
        // Each button gets width 0 and weight 1 below, so the three buttons split the bar's width
        // equally.
        mBackButton = WRStateListImageView(AnkoInternals.a(AnkoInternals.a(this), 0)).apply {
            id = R.id.reader_bottom_back_button
            scaleType = ImageView.ScaleType.CENTER_INSIDE
            contentDescription = context.resources.getString(EinkR.string.back)
            // The first argument is the normal-state drawable and the second the selected one; the
            // back button loads the same icon for both, as two separate drawable instances.
            updateDrawable(createDrawableAndAdd(EinkR.drawable.icon_toolbar_back, false),
                    createDrawableAndAdd(EinkR.drawable.icon_toolbar_back, true))
        }
        AnkoInternals.a(this, mBackButton)
        mBackButton.layoutParams = LinearLayout.LayoutParams(0, h.a(context, EinkR.dimen.toolbar_height_reader)).apply {
            weight = 1f
        }

        mProgressView = WRStateListImageView(AnkoInternals.a(AnkoInternals.a(this), 0)).apply {
            id = R.id.reader_progress
            scaleType = ImageView.ScaleType.CENTER_INSIDE
            contentDescription = context.resources.getString(EinkR.string.reader_foot_action_progress)
            updateDrawable(createDrawableAndAdd(EinkR.drawable.icon_reader_footer_progress, false),
                    createDrawableAndAdd(EinkR.drawable.icon_reader_footer_progress_selected, true))
        }
        AnkoInternals.a(this, mProgressView)
        mProgressView.layoutParams = LinearLayout.LayoutParams(0, h.a(context, EinkR.dimen.toolbar_height_reader)).apply {
            weight = 1f
        }

        mChapterView = WRStateListImageView(AnkoInternals.a(AnkoInternals.a(this), 0)).apply {
            id = R.id.reader_chapter
            scaleType = ImageView.ScaleType.CENTER_INSIDE
            contentDescription = context.resources.getString(EinkR.string.reader_foot_action_chapter)
            updateDrawable(createDrawableAndAdd(EinkR.drawable.icon_toolbar_catalog, false),
                    createDrawableAndAdd(EinkR.drawable.icon_toolbar_catalog_selected, true))
        }
        AnkoInternals.a(this, mChapterView)
        mChapterView.layoutParams = LinearLayout.LayoutParams(0, h.a(context, EinkR.dimen.toolbar_height_reader)).apply {
            weight = 1f
        }

        buttons = listOf(mBackButton, mProgressView, mChapterView)
    }

    /**
     * The non-null assertion throws if the drawable cannot be loaded, so a bad resource id fails
     * during construction. isSelected decides which list receives the drawable.
     */
    private fun createDrawableAndAdd(resId: Int, isSelected: Boolean): Drawable {
        val drawable = f_2.a(context, resId)!!
        if (isSelected) {
            mSelectedDrawables.add(drawable)
        } else {
            mNormalDrawables.add(drawable)
        }
        return drawable
    }

    private fun refreshBg() {
        if (mIsNeedToShowShadow) {
            setBackgroundResource(mBgResWithShadow)
        } else {
            // setPadding overwrites all four sides, so the current left, right and bottom padding
            // are read first and only the top padding is replaced.
            val left = paddingLeft
            val right = paddingRight
            val bottom = paddingBottom
            setBackgroundColor(ContextCompat.a(context, mBgColorResWithoutShadow))
            setPadding(left, mPaddingTopWithoutShadow, right, bottom)
        }
    }

    /**
     * 设置底部 tab 点击事件
     */
    fun setOnItemClickListener(listener: View.OnClickListener) {
        for (view in buttons) {
            // The view passed on is the clicked button, so the listener tells buttons apart by
            // their ids (reader_bottom_back_button, reader_progress, reader_chapter).
            view.setOnClickListener { listener.onClick(it) }
        }
    }

    /**
     * 设置被选中的tab
     */
    fun setSelectedView(selectedId: Int) {
        // Selecting the already tracked id again returns at once, which avoids resetting and
        // re-tinting the same icon.
        if (mSelectedView != null && mSelectedView?.id == selectedId) {
            return
        }
        if (mSelectedView != null) {
            // Only the progress button has a separate selected icon, so its normal image is
            // restored before the normal tint is applied to the current drawable.
            if (mSelectedView?.id == R.id.reader_progress) {
                mSelectedView?.setImageResource(EinkR.drawable.icon_reader_footer_progress)
            }
            UIUtil.DrawableTools.setDrawableTintColor(mSelectedView?.drawable, ContextCompat.a(context, mIconColorNormal))
        }
        // For example, after selecting reader_progress, selecting reader_chapter resets the
        // progress icon to normal and leaves mSelectedView null, so the chapter button gets no
        // selected tint from this method.
        if (selectedId == R.id.reader_progress) {
            mSelectedView = mProgressView
            // setImageResource replaces the drawable, so the tint is applied afterwards to the new
            // drawable rather than to the old one.
            mSelectedView?.setImageResource(EinkR.drawable.icon_reader_footer_progress_selected)
        } else {
            mSelectedView = null
        }
        if (mSelectedView != null) {
            UIUtil.DrawableTools.setDrawableTintColor(mSelectedView?.drawable, ContextCompat.a(context, mIconColorSelected))
        }
    }

    /**
     * 根据 id 更新底部 tab 是否被选中
     */
    fun updateButtonSelected(id: Int) {
        for (view in buttons) {
            // Exactly one button is marked selected when the id matches one of them; an unknown id
            // clears all three.
            view.isSelected = view.id == id
        }
    }

    /**
     * 根据主题更新icon颜色以及底部bar样式
     */
    override fun updateTheme(resId: Int) {
        when (resId) {
            EinkR.xml.default_white -> {
                mBgColorResWithoutShadow = R.color.config_color_reader_white_01
                mBgResWithShadow = EinkR.drawable.reader_bottom_bar_bg_white_without_shadow
                mIconColorNormal = R.color.config_color_reader_white_04
                mIconColorSelected = R.color.config_color_reader_white_00
            }
            EinkR.xml.reader_black -> {
                mBgColorResWithoutShadow = R.color.config_color_reader_black_01
                mBgResWithShadow = EinkR.drawable.reader_bottom_bar_bg_black_without_shadow
                mIconColorNormal = R.color.config_color_reader_black_04
                mIconColorSelected = R.color.config_color_reader_black_00
            }
            EinkR.xml.reader_green -> {
                mBgColorResWithoutShadow = R.color.config_color_reader_green_01
                mBgResWithShadow = EinkR.drawable.reader_bottom_bar_bg_green_without_shadow
                mIconColorNormal = R.color.config_color_reader_green_04
                mIconColorSelected = R.color.config_color_reader_green_00
            }
            EinkR.xml.reader_yellow -> {
                mBgColorResWithoutShadow = R.color.config_color_reader_yellow_01
                mBgResWithShadow = EinkR.drawable.reader_bottom_bar_bg_yellow_without_shadow
                mIconColorNormal = R.color.config_color_reader_yellow_04
                mIconColorSelected = R.color.config_color_reader_yellow_00
            }
            else -> {
                mBgColorResWithoutShadow = R.color.config_color_reader_white_01
                mBgResWithShadow = EinkR.drawable.reader_bottom_bar_bg_white_without_shadow
                mIconColorNormal = R.color.config_color_reader_white_04
                mIconColorSelected = R.color.config_color_reader_white_00
            }
        }
        // Runs after the fields are set, so the background uses the new theme's resources whatever
        // the shadow flag is.
        refreshBg()
        // Only direct children are visited; the one that is mSelectedView gets the selected tint
        // and every other ImageButton child gets the normal tint.
        for (i in 0 until childCount) {
            val child = getChildAt(i)
            if (child is ImageButton) {
                if (child !== mSelectedView) {
                    UIUtil.DrawableTools.setDrawableTintColor(child.drawable, ContextCompat.a(context, mIconColorNormal))
                } else {
                    UIUtil.DrawableTools.setDrawableTintColor(child.drawable, ContextCompat.a(context, mIconColorSelected))
                }
            }
        }
    }
}
