/*
 * A row holding an agreement checkbox and a text line made of an "agree" part followed by a
 * protocol link. After inflation it binds the two child views, gives the checkbox tinted checked
 * and normal icons, and builds one spannable text. Tapping the agree part toggles the checkbox
 * through setChecked, and tapping the protocol part calls onClickProtocol. Every checkbox change,
 * from the box itself or from the text, reaches callers through onCheckedChanged. Both callbacks
 * are read when the event happens, so they can be set before or after inflation.
 */
package com.tencent.calvaza.membership.view

import android.content.Context
import android.graphics.drawable.Drawable
import android.graphics.drawable.StateListDrawable
import android.text.SpannableString
import android.text.Spanned
import android.text.style.ForegroundColorSpan
import android.util.AttributeSet
import android.view.View
import android.widget.CheckBox
import android.widget.TextView

import androidx.core.content.ContextCompat

import com.qmuiteam.qmui.link.QMUILinkTouchMovementMethod
import com.qmuiteam.qmui.span.QMUITouchableSpan
import com.qmuiteam.qmui.util.QMUIDrawableHelper
import com.tencent.calvaza.eink.R
import com.tencent.calvaza.ui._QMUILinearLayout
import com.tencent.calvaza.ui.base.WRKotlinKnife
import com.tencent.calvaza.ui.base.bindView

class MemberCardProtocolContainer : _QMUILinearLayout {
    private val mAgreeCheckBox by bindView<CheckBox>(R.id.memberCard_protocol_agree)
    private val protocolButton by bindView<TextView>(R.id.memberCard_protocol)

    /**
     * Called with the new state each time the checkbox's checked state changes.
     */
    var onCheckedChanged: ((isChecked: Boolean)->Unit)? = null

    /**
     * The JvmName avoids a JVM signature clash with the setter that Kotlin generates for the
     * property above. onClickProtocol uses the same pattern.
     */
    @JvmName("setOnCheckedChangedListener")
    fun setOnCheckedChanged(listener: ((isChecked: Boolean)->Unit)?) {
        onCheckedChanged = listener
    }

    var onClickProtocol: (()->Unit)? = null

    @JvmName("setOnClickProtocolListener")
    fun setOnClickProtocol(listener: (()->Unit)?) {
        onClickProtocol = listener
    }

    constructor(context: Context): super(context)

    constructor(context: Context, attrs: AttributeSet?): super(context, attrs)

    constructor(context: Context, attrs: AttributeSet?, defStyleAttr: Int): super(context, attrs, defStyleAttr)

    override fun onFinishInflate() {
        super.onFinishInflate()
        // Binding must come first, because every step below touches the bound child views.
        WRKotlinKnife.bind(this, this)

        val stateListDrawable = StateListDrawable()
        // mutate() keeps the tint from spreading to other drawables that share this resource's
        // state.
        val drawable: Drawable? = QMUIDrawableHelper.getVectorDrawable(context, R.drawable.icon_membership_protocol_checkbox_checked)?.mutate()
        if (drawable != null) {
            QMUIDrawableHelper.setDrawableTintColor(drawable, ContextCompat.getColor(context, R.color.memberCard_protocol_text))
            stateListDrawable.addState(intArrayOf(android.R.attr.state_checked), drawable)
        }
        val drawable2: Drawable? = QMUIDrawableHelper.getVectorDrawable(context, R.drawable.icon_membership_protocol_checkbox_normal)?.mutate()
        if (drawable2 != null) {
            QMUIDrawableHelper.setDrawableTintColor(drawable2, ContextCompat.getColor(context, R.color.memberCard_protocol_text))
            // An empty state set matches any state. It is added after the checked entry because
            // StateListDrawable uses the first match; in the other order the normal icon would
            // always show.
            stateListDrawable.addState(intArrayOf(), drawable2)
        }
        mAgreeCheckBox.buttonDrawable = stateListDrawable
        mAgreeCheckBox.setOnCheckedChangeListener { buttonView, isChecked ->
            onCheckedChanged?.invoke(isChecked)
        }

        val agreeString = resources.getString(R.string.memberCard_protocol_agree)
        val protocolString = resources.getString(R.string.memberCard_protocol)

        // Example: an agree string of length 6 and a protocol string of length 4 give spans 0..6
        // and 6..10.
        val content = SpannableString(agreeString + protocolString)

        content.setSpan(
                ForegroundColorSpan(ContextCompat.getColor(context, R.color.memberCard_protocol_text)),
                0, agreeString.length, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)

        val job = object: QMUITouchableSpan(
                ContextCompat.getColor(context, R.color.memberCard_protocol_text),
                ContextCompat.getColor(context, R.color.memberCard_protocol_text),
                ContextCompat.getColor(context, com.tencent.qbar.R.color.transparent),
                ContextCompat.getColor(context, com.tencent.qbar.R.color.transparent)) {
            override fun onSpanClick(widget: View) {
                // Going through setChecked means a disabled checkbox ignores taps on the text.
                setChecked(!mAgreeCheckBox.isChecked)
            }
        }
        content.setSpan(
                job,
                0,
                agreeString.length,
                Spanned.SPAN_INCLUSIVE_EXCLUSIVE)

        val span = object: QMUITouchableSpan(
                ContextCompat.getColor(context, R.color.memberCard_protocol_text),
                ContextCompat.getColor(context, R.color.memberCard_protocol_text),
                ContextCompat.getColor(context, com.tencent.qbar.R.color.transparent),
                ContextCompat.getColor(context, com.tencent.qbar.R.color.transparent)) {
            override fun onSpanClick(widget: View) {
                onClickProtocol?.invoke()
            }
        }
        // Only the protocol part is underlined, marking it as the link.
        span.setIsNeedUnderline(true)
        content.setSpan(span, agreeString.length, agreeString.length + protocolString.length, Spanned.SPAN_INCLUSIVE_EXCLUSIVE)
        // The link movement method lets the spans receive touches. Without it, neither the toggle
        // nor the protocol click would fire.
        protocolButton.movementMethod = QMUILinkTouchMovementMethod.getInstance()
        protocolButton.text = content
    }

    val isChecked: Boolean
        get() = mAgreeCheckBox.isChecked

    fun setChecked(isChecked: Boolean) {
        // Nothing happens when the box is disabled or already in the requested state.
        if (mAgreeCheckBox.isEnabled
                && mAgreeCheckBox.isChecked != isChecked) {
            mAgreeCheckBox.isChecked = isChecked
        }
    }
}
