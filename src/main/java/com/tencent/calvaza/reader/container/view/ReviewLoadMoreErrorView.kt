/*
 * Centered, bold, underlined black text view showing a fixed reload prompt. Its size comes from
 * FontSizeManager scaling a base of 15. Each of the three constructors applies the same setup
 * after its super call, so the view looks the same whether it is built in code or inflated from
 * XML.
 */
package com.tencent.calvaza.reader.container.view

import android.content.Context
import android.graphics.Color
import android.graphics.Paint
import android.graphics.Typeface
import android.util.AttributeSet
import android.view.Gravity
import com.tencent.calvaza.fontsize.FontSizeManager
import com.tencent.calvaza.ui.base.WRTextView
import org.jetbrains.anko.textColor

class ReviewLoadMoreErrorView : WRTextView {
	constructor(context: Context) : super(context) {
		text = "重新加载"
		gravity = Gravity.CENTER
		textSize = FontSizeManager.toFontSize(15f)
		textColor = Color.BLACK
		// ORs in the underline flag and keeps any paint flags the superclass already set.
		paintFlags = paintFlags or Paint.UNDERLINE_TEXT_FLAG
		typeface = Typeface.DEFAULT_BOLD
	}

	constructor(context: Context, attrs: AttributeSet) : super(context, attrs) {
		text = "重新加载"
		gravity = Gravity.CENTER
		textSize = FontSizeManager.toFontSize(15f)
		textColor = Color.BLACK
		paintFlags = paintFlags or Paint.UNDERLINE_TEXT_FLAG
		typeface = Typeface.DEFAULT_BOLD
	}

	constructor(context: Context, attrs: AttributeSet, defStyleAttr: Int) : super(context, attrs, defStyleAttr) {
		text = "重新加载"
		gravity = Gravity.CENTER
		textSize = FontSizeManager.toFontSize(15f)
		textColor = Color.BLACK
		paintFlags = paintFlags or Paint.UNDERLINE_TEXT_FLAG
		typeface = Typeface.DEFAULT_BOLD
	}
}
