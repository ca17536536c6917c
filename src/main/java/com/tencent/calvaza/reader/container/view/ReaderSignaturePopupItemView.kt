/*
 * Base for the signature popup rows: it gives them a default background, a 16dp corner radius,
 * shared padding values and a theme hook that remembers the last theme id and ignores repeats.
 */
package com.tencent.calvaza.reader.container.view

import android.content.Context

import androidx.core.content.ContextCompat

import com.tencent.weread.qr.R
import com.tencent.calvaza.reader.theme.ThemeViewInf
import com.tencent.calvaza.ui._QMUILinearLayout

import org.jetbrains.anko.backgroundColor
import org.jetbrains.anko.dip

abstract class ReaderSignaturePopupItemView(context: Context) : _QMUILinearLayout(context), ThemeViewInf {

	/**
	 * -1 matches no resource id, so the first updateTheme call is never skipped.
	 */
	private var mCurrentThemeResId : Int = -1

	protected val paddingHor = dip(20)
	protected val paddingVer = dip(18)

	init {
		backgroundColor = ContextCompat.getColor(context, R.color.reader_review_bubble_normal)
		radius = dip(16)
	}

	override fun getThemeViewId(): Int {
		return 0
	}

	override fun updateTheme(themeResId: Int) {
		if (mCurrentThemeResId == themeResId) {
			return
		}
		mCurrentThemeResId = themeResId
	}

	abstract fun doUpdateTheme(themeResId: Int)
}
