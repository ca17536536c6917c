/*
 * Builds an editor bar in code: a text input and a send button sit above a horizontal guideline,
 * and an option row sits below it. The option row holds either a repost checkbox with its label or
 * a secret checkbox, plus a face icon at the right. Each user action goes to the Callback given at
 * construction. Text edits ask the callback whether to enable send, a send click passes the text
 * to the callback, and checkbox and face-icon changes are reported as they happen. Every view gets
 * a generated id before layout because the constraints refer to one another by id.
 */
package com.tencent.calvaza.home.storyFeed.view

import android.content.Context
import android.graphics.drawable.StateListDrawable
import android.text.Editable
import android.text.TextWatcher
import android.view.View
import android.widget.CheckBox
import android.widget.EditText
import androidx.appcompat.widget.AppCompatImageView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.constraintlayout.widget.Guideline
import androidx.core.content.ContextCompat
import com.qmuiteam.qmui.kotlin.onClick
import com.qmuiteam.qmui.layout.QMUIConstraintLayout
import com.qmuiteam.qmui.util.QMUIDrawableHelper
import com.qmuiteam.qmui.util.QMUIViewHelper
import com.tencent.calvaza.eink.R
import com.tencent.calvaza.review.view.SecretCheckbox
import com.tencent.calvaza.ui.antitremble.AntiTrembleClickListener
import com.tencent.calvaza.ui.qqface.WRQQFaceView
import org.jetbrains.anko.dimen
import org.jetbrains.anko.dip
import org.jetbrains.anko.sp
import org.jetbrains.anko.wrapContent

class ReviewDetailOpInputLayout(context: Context, val forWriteReview: Boolean, val callback: Callback) : QMUIConstraintLayout(context) {

    /**
     * Shared horizontal inset, used as the left margin of the input, repost checkbox and secret
     * view, and as side padding on the face icon.
     */
    private val paddingHor = context.resources.getDimensionPixelSize(R.dimen.editor_padding_horizontal)
    private val guideLine: Guideline
    val inputView = EditorInputView(context).apply { id = QMUIViewHelper.generateViewId() }
    val sendView = EditorSendView(context).apply { id = QMUIViewHelper.generateViewId() }
    val repostCheckBox: CheckBox
    val repostCheckBoxTextView: WRQQFaceView
    val secretView: SecretCheckbox
    val qqFaceViewIv: AppCompatImageView
    /**
     * The face icon's two tints, chosen by selectQQFaceIv according to its selected state.
     */
    private var qqFaceIvNormalColor = ContextCompat.getColor(context, com.tencent.calvaza.qr.R.color.config_color_gray_1)
    private var qqFaceIvSelectedColor = ContextCompat.getColor(context, com.tencent.calvaza.qr.R.color.config_color_blue)

    init {
        repostCheckBox = CheckBox(context).apply {
            id = QMUIViewHelper.generateViewId()
            val stateListDrawable = StateListDrawable()
            val checkedDrawable = QMUIDrawableHelper.getVectorDrawable(context, R.drawable.checkbox_mini_checked)
            // The checked state is added first because StateListDrawable uses the first entry that
            // matches.
            stateListDrawable.addState(intArrayOf(android.R.attr.state_checked), checkedDrawable)
            val normalDrawable = QMUIDrawableHelper.getVectorDrawable(context, R.drawable.checkbox_mini_normal)
            // The empty state set matches every state, so it must come last as the fallback; if it
            // came first, the checked icon would never show.
            stateListDrawable.addState(intArrayOf(), normalDrawable)
            buttonDrawable = stateListDrawable
            // Reports every toggle, including the ones made by tapping the label below.
            setOnCheckedChangeListener { _, isChecked -> callback.onCheckChanged(isChecked) }
        }

        repostCheckBoxTextView = WRQQFaceView(context).apply {
            setTextSize(sp(14))
            setTextColor(ContextCompat.getColor(context, com.tencent.calvaza.qr.R.color.config_color_gray_6))
            text = "同时转推"
            // Tapping the label toggles the checkbox, which then reaches the callback through the
            // listener above.
            setOnClickListener { repostCheckBox.toggle() }
        }

        secretView = SecretCheckbox(context).apply {
            setOnStateChangeListener { callback.onSecretCheckBoxStateChange() }
        }
        qqFaceViewIv = AppCompatImageView(context).apply {
            setImageResource(R.drawable.icon_write_review_face)
            val paddingVer = context.dimen(R.dimen.editor_qqface_paddingVer)
            setPadding(paddingHor, paddingVer, paddingHor, paddingVer)
        }
        guideLine = Guideline(context).apply { id = QMUIViewHelper.generateViewId() }
        // A clickable view consumes its touches, so taps on empty parts of the bar do not fall
        // through to views behind it.
        isClickable = true

        /* 添加到布局中 */
        /*输入框底部与guideline相连,发送按钮与输入框底部对齐*/
        ConstraintLayout.LayoutParams(0, 0).apply { orientation = ConstraintLayout.LayoutParams.HORIZONTAL; guideEnd = context.dip(40) }.run {
            // With guideEnd of 40dp, the guideline sits 40dp above the bar's bottom edge, which
            // leaves that strip for the option row.
            addView(guideLine, this)
        }
        ConstraintLayout.LayoutParams(wrapContent, wrapContent).apply {
            bottomToBottom = inputView.id; rightToRight = ConstraintLayout.LayoutParams.PARENT_ID
        }.run { addView(sendView, this) }
        // A width of 0 with both side constraints makes the input stretch between the left inset
        // and the send button.
        ConstraintLayout.LayoutParams(0, wrapContent).apply {
            leftToLeft = ConstraintLayout.LayoutParams.PARENT_ID; bottomToBottom = guideLine.id; rightToLeft = sendView.id
            leftMargin = paddingHor; bottomMargin = context.dip(8); topMargin = context.dip(8); topToTop = ConstraintLayout.LayoutParams.PARENT_ID
        }.run {
            addView(inputView, this)
        }

        // The repost checkbox and the secret view share this left slot under the guideline; only
        // one of them is visible at a time.
        ConstraintLayout.LayoutParams(wrapContent, wrapContent).apply {
            leftToLeft = ConstraintLayout.LayoutParams.PARENT_ID
            leftMargin = paddingHor
            topToBottom = guideLine.id
            topMargin = context.dip(8)
        }.run {
            addView(repostCheckBox, this)
        }

        ConstraintLayout.LayoutParams(wrapContent, wrapContent).apply {
            leftToRight = repostCheckBox.id; leftMargin = context.dip(6); topToTop = repostCheckBox.id; bottomToBottom = repostCheckBox.id
        }.run { addView(repostCheckBoxTextView, this) }

        ConstraintLayout.LayoutParams(wrapContent, wrapContent).apply {
            leftToLeft = ConstraintLayout.LayoutParams.PARENT_ID
            leftMargin = paddingHor
            topToBottom = guideLine.id
            topMargin = context.dip(4)
        }.run { addView(secretView, this) }
        ConstraintLayout.LayoutParams(wrapContent, wrapContent).apply {
            rightToRight = ConstraintLayout.LayoutParams.PARENT_ID
            topToBottom = guideLine.id
        }.run { addView(qqFaceViewIv, this) }

        /*写书评时显示私密选项,否则显示转推选项*/
        if (forWriteReview) {
            secretView.visibility = View.VISIBLE
            repostCheckBox.visibility = View.GONE
            repostCheckBoxTextView.visibility = View.GONE
        } else {
            secretView.visibility = View.GONE
            repostCheckBox.visibility = View.VISIBLE
            repostCheckBoxTextView.visibility = View.VISIBLE
        }

        qqFaceViewIv.setOnClickListener(object : AntiTrembleClickListener() {
            override fun onAntiTrembleClick(view: View?): Boolean {
                // The new state is the inverse of the current selection, so each click flips the
                // icon and tells the callback which way it went.
                val toSelect = !qqFaceViewIv.isSelected
                selectQQFaceIv(toSelect)
                callback.onQQFaceIvClicked(toSelect)
                return false
            }
        })
        inputView.addTextChangedListener(object : TextWatcher {
            override fun onTextChanged(s: CharSequence, start: Int, before: Int, count: Int) {
                // Runs on every edit, so the send button's enabled state follows the callback's
                // verdict on the current text.
                sendView.isEnabled = isInputLegal()
            }

            override fun afterTextChanged(s: Editable?) {}
            override fun beforeTextChanged(s: CharSequence, start: Int, count: Int, after: Int) {}
        })

        sendView.onClick {
            // Does nothing if the text is null. The input is cleared only when sendText returns
            // true. Clearing it fires the text watcher again, so the send button is re-evaluated
            // for the empty text.
            inputView.text?.toString()?.let { callback.sendText(it) }?.let { isSuccess -> if (isSuccess) inputView.setText(null) }
        }
    }

    /**
     * Hides the repost checkbox and its label whatever forWriteReview was; the secret view is left
     * as it is.
     */
    fun hideRetween() {
        repostCheckBox.visibility = View.GONE
        repostCheckBoxTextView.visibility = View.GONE
    }

    /**
     * Passes null through to the callback when the input has no text.
     */
    fun isInputLegal() = callback.isInputLegal(inputView.text?.toString())

    /**
     * Sets the selected flag and the tint together, because the tint is applied explicitly rather
     * than following the selected state.
     */
    fun selectQQFaceIv(toSelect: Boolean) {
        qqFaceViewIv.isSelected = toSelect
        QMUIViewHelper.setImageViewTintColor(qqFaceViewIv, if (toSelect) qqFaceIvSelectedColor else qqFaceIvNormalColor)

    }

    interface Callback {
        /* 决定sendView是否可以被点击 */
        fun isInputLegal(text: CharSequence?): Boolean
        /* 表情图标的点击事件 */
        fun onQQFaceIvClicked(toSelect: Boolean)
        /* 通知上层显示键盘 */
        fun requireShowKeyboard(editText: EditText)
        /**
         * Returns whether the text was accepted; on true the bar clears its input.
         */
        fun sendText(text: String): Boolean
        fun onCheckChanged(checked: Boolean)
        fun onSecretCheckBoxStateChange()
    }

}
