/*
 * Abstract bottom bar for a review detail screen that pairs a normal-mode layout with an input
 * box. Subclasses supply the EditText and send view and switch between the two states through
 * showInputStatus and showNormalStatus, while this base reads, fills, selects and focuses the
 * input. The one callback given to the constructor goes to the normal layout, and the combined
 * Callback interface lets it serve the input layout too.
 */
package com.tencent.calvaza.home.storyFeed.view

import android.content.Context
import android.view.View
import android.widget.EditText

import androidx.core.content.ContextCompat

import com.qmuiteam.qmui.util.QMUIKeyboardHelper
import com.tencent.calvaza.model.domain.ChapterFakeReview
import com.tencent.weread.qr.R
import com.tencent.calvaza.review.model.ReviewWithExtra
import com.tencent.calvaza.ui._QMUIFrameLayout
import com.tencent.calvaza.ui.qqface.QQFaceViewPager

import org.jetbrains.anko.dimen

abstract class BaseReviewDetailOperatorLayout(context : Context, var callback: Callback,
                                              funStyle : Int)
    : _QMUIFrameLayout(context) {
    protected val normalLayout = ReviewDetailOpNormalLayout(context, funStyle, callback)
    /**
     * The subclass must assign this before any input method here is called; reading it earlier
     * throws UninitializedPropertyAccessException.
     */
    protected lateinit var inputView: EditText
    lateinit var sendView: View

    fun getCommentViewCount(): Int {
        return normalLayout.mCommentView.count
    }

    init {
        // Gives the bar a white background, a 1-pixel top divider with no side insets, and a
        // shadow drawn at 90% alpha.
        setBackgroundColor(ContextCompat.getColor(context, R.color.config_color_white))
        onlyShowTopDivider(0, 0, 1, ContextCompat.getColor(context, R.color.config_color_separator_for_bar))
        shadowElevation = context.dimen(com.tencent.qbar.R.dimen.shadow_bottom_toolbar_size)
        setShadowAlpha(0.9f)
    }


    interface Callback : ReviewDetailOpNormalLayout.Callback,
            ReviewDetailOpInputLayout.Callback

    abstract fun render(review: ReviewWithExtra)
    abstract fun setHint(hint: String)
    abstract fun showInputStatus()
    abstract fun showNormalStatus()
    abstract fun getInputViewIsVisible(): Boolean
    abstract fun isWriteReviewStyle(): Boolean

    open fun renderChapterReview(chapterReview: ChapterFakeReview) {}
    open fun bindQQFaceView(viewPager: QQFaceViewPager) {}
    open fun renderChapterReviewCount(count: Int) {}

    open fun setRepostCheckBoxSelect(select:Boolean) {}
    /**
     * These defaults report no secret option and no repost selection for layouts without those
     * checkboxes.
     */
    open val secretCheckboxValue: Int
        get() = 0
    open val ifRepostSelect: Boolean
        get() = false


    fun getInputContent():String{
        // Returns an empty string when the field has no text.
        return inputView.text?.toString() ?: ""
    }

    fun hideKeyboard() {
        QMUIKeyboardHelper.hideKeyboard(inputView)
    }

    /**
     * The index must lie between 0 and the current text length, because EditText.setSelection
     * throws otherwise.
     */
    open fun setInputSelection(index: Int) {
        inputView.setSelection(index)
    }

    /** The text in the input box (as getInputContent gives it); setting it replaces the text. */
    open var inputText: String
        get() = getInputContent()
        set(text) {
            inputView.setText(text)
        }

    fun showKeyboard() {
        QMUIKeyboardHelper.showKeyboard(inputView, false)
    }
}
