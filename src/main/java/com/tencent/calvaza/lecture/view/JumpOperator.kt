/*
 * Text view with a leading icon that marks one of three catalog scroll targets. The icon is a
 * LevelListDrawable whose level is the ClickScrollType ordinal, so the level property reads the
 * type back from the drawable. Its setter also sets the matching label. The icon starts at Bottom,
 * but the text stays empty until level is first assigned. display() switches between VISIBLE and
 * GONE.
 */
package com.tencent.calvaza.lecture.view

import android.content.Context
import android.graphics.drawable.Drawable
import android.graphics.drawable.LevelListDrawable
import android.util.AttributeSet
import android.view.View
import com.qmuiteam.qmui.arch.h
import com.qmuiteam.qmui.util.f_2
import com.tencent.calvaza.eink.R
import com.tencent.calvaza.reader.container.catalog.chapter.ChapterCatalog
import com.tencent.calvaza.ui.base.WRTextView

class JumpOperator(context: Context, attrs: AttributeSet?) : WRTextView(context, attrs) {
    /**
     * Built lazily but first touched in init, so it exists once construction ends.
     */
    private val mChapterIcon: LevelListDrawable by lazy {
        val result = LevelListDrawable()

        // A null drawable is skipped, leaving no drawable for that level; each level covers only
        // its own ordinal.
        fun addLevel(level: ChapterCatalog.ClickScrollType, drawable: Drawable?) {
            drawable?.apply {
                setBounds(0, 0, intrinsicWidth, intrinsicHeight)
                result.addLevel(level.ordinal, level.ordinal, this)
            }
        }

        addLevel(ChapterCatalog.ClickScrollType.Top, f_2.a(context, R.drawable.icon_reading_jump_to_start))
        addLevel(ChapterCatalog.ClickScrollType.Bottom, f_2.a(context, R.drawable.icon_reading_jump_to_end))
        addLevel(ChapterCatalog.ClickScrollType.Current, f_2.a(context, R.drawable.icon_reading_jump_to_current))

        // Setting the drawable level directly does not run the level setter, so no label is set
        // here.
        result.level = ChapterCatalog.ClickScrollType.Bottom.ordinal
        result
    }

    var level: ChapterCatalog.ClickScrollType
        get() = ChapterCatalog.ClickScrollType.values()[mChapterIcon.level]
        set(value) {
            // The drawable levels are the types' ordinals.
            mChapterIcon.level = value.ordinal
            when (value) {
                ChapterCatalog.ClickScrollType.Top -> text = "去顶部"
                ChapterCatalog.ClickScrollType.Bottom -> text = "去底部"
                ChapterCatalog.ClickScrollType.Current -> text = "去当前"
                else -> {}
            }
        }

    init {
        setCompoundDrawablesRelativeWithIntrinsicBounds(mChapterIcon, null, null, null)
        compoundDrawablePadding = h.b(context, 2)
    }

    fun display(show: Boolean) {
        // Visibility is only assigned when it actually changes.
        if (show && visibility != View.VISIBLE) {
            visibility = View.VISIBLE
        } else if (!show && visibility != View.GONE) {
            visibility = View.GONE
        }
    }
}
