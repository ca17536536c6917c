/*
 * Builds the chapter button as a Function0 factory. It gives a new AppCompatImageView with a fresh
 * id and a three-state icon_player_chapter drawable.
 */
package com.tencent.calvaza.ds.fragment

import android.graphics.drawable.StateListDrawable
import androidx.appcompat.widget.AppCompatImageView
import com.qmuiteam.qmui.util.QMUIViewHelper
import com.tencent.calvaza.eink.R
import com.tencent.calvaza.ui.base.Drawables
import kotlin.math.roundToInt

/**
 * 《WHPlayerFragment》 章节按钮
 */
internal class WHPlayerFragmentChapterIcon(private val fragment: WHPlayerFragment)
	: Function0<AppCompatImageView> {

	override fun invoke(): AppCompatImageView {

		val view = AppCompatImageView(fragment.context)
		// A generated id lets layout constraints refer to this view.
		view.id = QMUIViewHelper.generateViewId()

		// 普通
		val commonIcon = Drawables.getDrawable(
			view.context,
			R.drawable.icon_player_chapter
		)!!
		// 按压
		val pressedIcon =
			Drawables.getDrawable(
				view.context,
				R.drawable.icon_player_chapter,
				android.R.color.white
			)
		// 禁用
		val disableIcon = Drawables.getDrawable(
			view.context,
			R.drawable.icon_player_chapter
		)!!.mutate().apply {
			// 0.5 × 255 = 127.5, which rounds to 128; mutate() above keeps this alpha off other
			// users of the drawable.
			alpha = 0.5.times(255).roundToInt()
		}

		view.setImageDrawable(
			// 状态
			StateListDrawable().also {
				// The first matching entry wins, so disabled takes priority over pressed.
				it.addState(intArrayOf(-android.R.attr.state_enabled), disableIcon)
				it.addState(intArrayOf(android.R.attr.state_pressed), pressedIcon)
				// Empty state set is the catch-all and must come last.
				it.addState(intArrayOf(), commonIcon)
			}
		)

		return view
	}
}
