/*
 * A section header for the review comment list that shows a bold hot-comments or latest-comments
 * title, with an optional top divider. The constructor builds the single title view and pins it to
 * the top-left. render picks the title, the divider and the header's top padding. show switches
 * the header between visible and a collapsed, gone state.
 */
package com.tencent.calvaza.review.view

import android.content.Context
import android.graphics.Typeface
import android.view.View
import android.view.ViewGroup

import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.content.ContextCompat
import androidx.core.view.updateLayoutParams

import com.tencent.calvaza.eink.R
import com.tencent.calvaza.ui._QMUIConstraintLayout
import com.tencent.calvaza.ui.base.WRTextView

import org.jetbrains.anko.dimen
import org.jetbrains.anko.topPadding
import org.jetbrains.anko.internals.AnkoInternals

class ReviewCommentHeaderItemView(context: Context,
								  val paddingHor: Int = context.dimen(R.dimen.review_detail_padding_horizontal),
								  val shortVideoMode: Boolean = false):
		_QMUIConstraintLayout(context){

	private val mTextView : WRTextView
	private val mSeparatorColor = ContextCompat.getColor(context, com.tencent.calvaza.qr.R.color.config_color_separator)
	init {
		setPadding(paddingHor, 0, paddingHor, 0)
		val textView = WRTextView(AnkoInternals.wrapContextIfNeeded(AnkoInternals.getContext(this), 0))
		textView.textSize = 14f
		// Short-video mode changes only the title color.
		textView.setTextColor(ContextCompat.getColor(context, if(shortVideoMode) com.tencent.calvaza.qr.R.color.short_video_panel_title_color else com.tencent.calvaza.qr.R.color.config_color_gray_1))
		textView.typeface = Typeface.DEFAULT_BOLD
		AnkoInternals.addView(this, textView)
		val lp = ConstraintLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT)
		// Outside any lambda, so this is the header's own top padding, matched to the horizontal
		// padding.
		topPadding = paddingHor
		lp.topToTop = ConstraintLayout.LayoutParams.PARENT_ID
		lp.leftToLeft = ConstraintLayout.LayoutParams.PARENT_ID
		textView.layoutParams = lp
		mTextView = textView
	}
	fun render(isHot : Boolean, showDivider : Boolean = true, forceKeepTopPadding: Boolean = false){
		// A header hidden by show(false) comes back on every render.
		show(true)
		val dividerPadding = resources.getDimensionPixelSize(R.dimen.review_detail_comment_padding_horizontal)
		if(showDivider) {
			onlyShowTopDivider(dividerPadding, dividerPadding, 1, mSeparatorColor)
		}else{

			// topPadding here is the header view's own padding
			mTextView.updateLayoutParams {
				topPadding = 0
			}
		}
		mTextView.text = if (isHot) "热门评论" else "最新评论"
		// Final top padding: hot without a divider gets paddingHor only when forceKeepTopPadding
		// is set, else 0; every other case gets paddingHor. For example, render(true, false) gives
		// 0 and render(false, false) gives paddingHor.
		if (isHot && !showDivider) {
			mTextView.updateLayoutParams {
				topPadding = if(forceKeepTopPadding) paddingHor else 0
			}
		}
		else {
			mTextView.updateLayoutParams {
				topPadding = paddingHor
			}
		}
	}
	fun show(toShow: Boolean){
		var lp = layoutParams
		// A header not yet added to a parent has no layout params, so defaults are made to carry
		// the height change.
		if(lp == null) lp = ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT)
		if(toShow) {
			layoutParams = lp
			lp.height = ViewGroup.LayoutParams.WRAP_CONTENT
			visibility = View.VISIBLE
		} else {
			lp.height = 1
			visibility = View.GONE
		}
		layoutParams = lp
	}
}
