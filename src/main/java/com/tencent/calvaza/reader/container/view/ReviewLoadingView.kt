/*
 * Centered, bold black text view showing a fixed loading message, sized by FontSizeManager from a
 * base of 15 and, unlike ReviewLoadMoreErrorView, not underlined. All three constructors repeat
 * the same setup after their super call, so inflated and coded instances match.
 */
package com.tencent.calvaza.reader.container.view

import android.content.Context
import android.graphics.Color
import android.graphics.Typeface
import android.util.AttributeSet
import android.view.Gravity
import com.tencent.calvaza.fontsize.FontSizeManager
import com.tencent.calvaza.ui.base.WRTextView
import org.jetbrains.anko.textColor

class ReviewLoadingView : WRTextView {
	constructor(context: Context) : super(context) {
		text = "加载中..."
		gravity = Gravity.CENTER
		// The base size goes through FontSizeManager, so the text follows its scaling.
		textSize = FontSizeManager.toFontSize(15f)
		textColor = Color.BLACK
		typeface = Typeface.DEFAULT_BOLD
	}

	constructor(context: Context, attrs: AttributeSet) : super(context, attrs) {
		text = "加载中..."
		gravity = Gravity.CENTER
		textSize = FontSizeManager.toFontSize(15f)
		textColor = Color.BLACK
		typeface = Typeface.DEFAULT_BOLD
	}

	constructor(context: Context, attrs: AttributeSet, defStyleAttr: Int) : super(context, attrs, defStyleAttr) {
		text = "加载中..."
		gravity = Gravity.CENTER
		textSize = FontSizeManager.toFontSize(15f)
		textColor = Color.BLACK
		typeface = Typeface.DEFAULT_BOLD
	}

}
