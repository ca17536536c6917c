/*
 * Builds the book button as a Function0 factory. Each call returns a new AppCompatImageView with a
 * fresh generated id and a StateListDrawable made from three versions of icon_player_book.
 */
package com.tencent.calvaza.ds.fragment

import android.graphics.drawable.StateListDrawable
import androidx.appcompat.widget.AppCompatImageView
import com.qmuiteam.qmui.util.QMUIViewHelper
import com.tencent.calvaza.eink.R
import com.tencent.calvaza.ui.base.Drawables
import kotlin.math.roundToInt

/**
 * 《WHPlayerFragment》 书籍按钮
 */
internal class WHPlayerFragmentBookIcon(private val fragment: WHPlayerFragment)
	: Function0<AppCompatImageView> {

	override fun invoke(): AppCompatImageView {

		val view = AppCompatImageView(fragment.context)
		view.id = QMUIViewHelper.generateViewId()

		val commonIcon = Drawables.getDrawable(
			view.context,
			R.drawable.icon_player_book
		)!!
		// Tinted white and, unlike the other two, not null-asserted.
		val pressedIcon =
			Drawables.getDrawable(
				view.context,
				R.drawable.icon_player_book,
				android.R.color.white
			)
		// mutate() lets the alpha change apply to this copy only, not to other drawables sharing
		// its state.
		val disableIcon = Drawables.getDrawable(
			view.context,
			R.drawable.icon_player_book
		)!!.mutate().apply {
			// 0.5 × 255 = 127.5, which rounds to 128, about half opacity.
			alpha = 0.5.times(255).roundToInt()
		}

		view.setImageDrawable(
			StateListDrawable().also {
				// StateListDrawable uses the first matching entry, so a disabled button stays
				// dimmed even while pressed.
				it.addState(intArrayOf(-android.R.attr.state_enabled), disableIcon)
				it.addState(intArrayOf(android.R.attr.state_pressed), pressedIcon)
				// The empty state set matches any state, so it must stay last.
				it.addState(intArrayOf(), commonIcon)
			}
		)
		return view
	}
}
