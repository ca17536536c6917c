/*
 * Builds a clickable horizontal row holding a small checkbox followed by a bold single-line label,
 * where a click anywhere on the row toggles the checkbox. Each constructor builds the same two
 * children. The checkbox's change listener swaps which state-list drawable it shows, retints the
 * two icons both lists share, and then forwards the event to the optional onCheckChanged callback.
 * Both children copy the row's drawable state, so pressing the row changes the icon and label
 * together. Callers read or set the state through isChecked, replace the label with setText, and
 * hide the checkbox with showCheckBox.
 */
package com.tencent.calvaza.pay.view

import android.content.Context
import android.graphics.Color
import android.graphics.Typeface
import android.graphics.drawable.StateListDrawable
import android.util.AttributeSet
import android.view.Gravity
import android.view.View
import android.widget.CheckBox
import android.widget.CompoundButton

import androidx.core.content.ContextCompat

import com.qmuiteam.qmui.util.QMUIDrawableHelper
import com.tencent.qbar.R
import com.tencent.calvaza.fontsize.FontSizeManager
import com.tencent.calvaza.ui._QMUILinearLayout
import com.tencent.calvaza.ui.base.WRTextView

import org.jetbrains.anko.checkBox
import org.jetbrains.anko.custom.ankoView
import org.jetbrains.anko.dimen
import org.jetbrains.anko.dip
import org.jetbrains.anko.horizontalPadding
import org.jetbrains.anko.verticalPadding
import org.jetbrains.anko.wrapContent

class PayDialogAutoPayBox : _QMUILinearLayout {
    /**
     * Assigned once in each constructor; isChecked reads and writes its checked state directly.
     */
    private val checkBox: CheckBox
    private val textView: WRTextView

    /**
     * This is called after every change of the checkbox, with the checkbox as the button view.
     * When it is null, changes update the icons but are not reported.
     */
    var onCheckChanged: CompoundButton.OnCheckedChangeListener? = null

    /**
     * The onCheckChanged property already makes a JVM setter named setOnCheckChanged with the same
     * signature, so this function needs a different JVM name to avoid a clash; Java callers see
     * setOnCheckChangedListener.
     */
    @JvmName("setOnCheckChangedListener")
    fun setOnCheckChanged(listener: CompoundButton.OnCheckedChangeListener?) {
        onCheckChanged = listener
    }

    /**
     * The class has no primary constructor, so each secondary constructor must assign the checkBox
     * and textView vals itself.
     */
    constructor(context: Context) : super(context) {
        this.orientation = HORIZONTAL
        this.gravity = Gravity.CENTER
        this.background = ContextCompat.getDrawable(this.context, R.drawable.eink_s_normal_bg_drawable)
        this.horizontalPadding = dip(20)
        this.verticalPadding = dimen(com.tencent.calvaza.eink.R.dimen.reader_recommend_page_check_box_margin_top)
        val drawableNormal = QMUIDrawableHelper.getVectorDrawable(this.context, com.tencent.calvaza.qr.R.drawable.icon_checkbox_mini)
        val drawablePressed = QMUIDrawableHelper.getVectorDrawable(this.context, com.tencent.calvaza.qr.R.drawable.icon_checkbox_mini_checked)
        // Pressed shows the opposite icon, so the box previews the state a click will switch to:
        // here pressed shows the empty icon and every other state shows the checked one. The empty
        // state array matches any state, so it must stay last, because StateListDrawable uses the
        // first entry that matches.
        val drawableForChecked = StateListDrawable().apply {
            addState(intArrayOf(android.R.attr.state_pressed), drawableNormal)
            addState(intArrayOf(), drawablePressed)
        }
        // This mirrors the checked list: pressed shows the checked icon and the resting state
        // shows the empty one. It is the list installed at creation, so a new box starts looking
        // unchecked.
        val drawableForUnChecked = StateListDrawable().apply {
            addState(intArrayOf(android.R.attr.state_pressed), drawablePressed)
            addState(intArrayOf(), drawableNormal)
        }
        // The same size is used for width and height, so the checkbox area is square.
        val size: Int = dimen(com.tencent.calvaza.qr.R.dimen.reader_recommend_page_check_box_size)
        checkBox = checkBox {
                setBackgroundColor(Color.TRANSPARENT)
                // This gives the checked icon the white tint that the unchecked branch of the
                // listener would set, because the listener does not run until the first change.
                drawablePressed?.setTint(Color.WHITE)
                setButtonDrawable(drawableForUnChecked)
                // The checkbox takes its pressed state from the parent row, so pressing anywhere
                // on the row picks the pressed entry of the current list.
                isDuplicateParentStateEnabled = true
        }.lparams { width = size; height = size; rightMargin = dip(4); }
        // The icons are shared by both state lists, so their tints are swapped along with the list
        checkBox.setOnCheckedChangeListener { buttonView, isChecked ->
            if (isChecked) {
                // When checked, the empty icon (now the pressed preview) turns white and the
                // checked icon (now at rest) turns black. The unchecked branch reverses both
                // tints.
                drawableNormal?.setTint(Color.WHITE)
                drawablePressed?.setTint(Color.BLACK)
                // Installing the other list is what moves the pressed preview to the opposite
                // icon.
                buttonView?.buttonDrawable = drawableForChecked
            } else {
                drawableNormal?.setTint(Color.BLACK)
                drawablePressed?.setTint(Color.WHITE)
                buttonView?.buttonDrawable = drawableForUnChecked
            }
            // The callback runs after the visuals are updated. Setting isChecked from code also
            // reaches here, but only when the value actually changes, because CompoundButton
            // notifies only on a change.
            onCheckChanged?.onCheckedChanged(buttonView, isChecked)
        }
        // ankoView adds the label after the checkbox, so in the horizontal row it sits to the
        // right of the checkbox's 4dp margin. A theme of 0 applies no extra theme.
        val textView2: WRTextView = ankoView(::WRTextView, 0) {
            setSingleLine()
            gravity = Gravity.CENTER
            setTextColor(ContextCompat.getColorStateList(context, R.color.eink_s_normal_text_color))
            // The size is not set directly: the value 13 goes through FontSizeManager.toFontSize
            // and is assigned inside the block passed to fontAdaptive.
            FontSizeManager.fontAdaptive(this) {
                textSize = (FontSizeManager.toFontSize(13f))
            }
            text = this.resources.getString(com.tencent.calvaza.eink.R.string.pay_open_auto_buy)
            typeface = Typeface.DEFAULT_BOLD
            // The label copies the row's pressed state, so its color state list changes along with
            // the checkbox icon.
            isDuplicateParentStateEnabled = true
        }.lparams(wrapContent, wrapContent)
        this.textView = textView2
        // A click on the row toggles the checkbox, which runs the listener above. A tap that lands
        // on the checkbox itself is handled by the checkbox, not by this listener.
        setOnClickListener { this.checkBox.toggle() }
    }

    /**
     * This repeats the setup of the context-only constructor. attrs are passed only to the
     * superclass and are not read here.
     */
    constructor(context: Context, attrs: AttributeSet?) : super(context, attrs) {
        this.orientation = HORIZONTAL
        this.gravity = Gravity.CENTER
        this.background = ContextCompat.getDrawable(this.context, R.drawable.eink_s_normal_bg_drawable)
        this.horizontalPadding = dip(20)
        this.verticalPadding = dimen(com.tencent.calvaza.eink.R.dimen.reader_recommend_page_check_box_margin_top)
        val drawableNormal = QMUIDrawableHelper.getVectorDrawable(this.context, com.tencent.calvaza.qr.R.drawable.icon_checkbox_mini)
        val drawablePressed = QMUIDrawableHelper.getVectorDrawable(this.context, com.tencent.calvaza.qr.R.drawable.icon_checkbox_mini_checked)
        val drawableForChecked = StateListDrawable().apply {
            addState(intArrayOf(android.R.attr.state_pressed), drawableNormal)
            addState(intArrayOf(), drawablePressed)
        }
        val drawableForUnChecked = StateListDrawable().apply {
            addState(intArrayOf(android.R.attr.state_pressed), drawablePressed)
            addState(intArrayOf(), drawableNormal)
        }
        val size: Int = dimen(com.tencent.calvaza.qr.R.dimen.reader_recommend_page_check_box_size)
        checkBox = checkBox {
                setBackgroundColor(Color.TRANSPARENT)
                drawablePressed?.setTint(Color.WHITE)
                setButtonDrawable(drawableForUnChecked)
                isDuplicateParentStateEnabled = true
        }.lparams { width = size; height = size; rightMargin = dip(4); }
        // The icons are shared by both state lists, so their tints are swapped along with the list
        checkBox.setOnCheckedChangeListener { buttonView, isChecked ->
            if (isChecked) {
                drawableNormal?.setTint(Color.WHITE)
                drawablePressed?.setTint(Color.BLACK)
                buttonView?.buttonDrawable = drawableForChecked
            } else {
                drawableNormal?.setTint(Color.BLACK)
                drawablePressed?.setTint(Color.WHITE)
                buttonView?.buttonDrawable = drawableForUnChecked
            }
            onCheckChanged?.onCheckedChanged(buttonView, isChecked)
        }
        val textView2: WRTextView = ankoView(::WRTextView, 0) {
            setSingleLine()
            gravity = Gravity.CENTER
            setTextColor(ContextCompat.getColorStateList(context, R.color.eink_s_normal_text_color))
            FontSizeManager.fontAdaptive(this) {
                textSize = (FontSizeManager.toFontSize(13f))
            }
            text = this.resources.getString(com.tencent.calvaza.eink.R.string.pay_open_auto_buy)
            typeface = Typeface.DEFAULT_BOLD
            isDuplicateParentStateEnabled = true
        }.lparams(wrapContent, wrapContent)
        this.textView = textView2
        setOnClickListener { this.checkBox.toggle() }
    }

    /**
     * This repeats the same setup and forwards defStyleAttr to the superclass. A change to the
     * setup has to be made in all three constructors to keep the views alike.
     */
    constructor(context: Context, attrs: AttributeSet?, defStyleAttr: Int) : super(context, attrs, defStyleAttr) {
        this.orientation = HORIZONTAL
        this.gravity = Gravity.CENTER
        this.background = ContextCompat.getDrawable(this.context, R.drawable.eink_s_normal_bg_drawable)
        this.horizontalPadding = dip(20)
        this.verticalPadding = dimen(com.tencent.calvaza.eink.R.dimen.reader_recommend_page_check_box_margin_top)
        val drawableNormal = QMUIDrawableHelper.getVectorDrawable(this.context, com.tencent.calvaza.qr.R.drawable.icon_checkbox_mini)
        val drawablePressed = QMUIDrawableHelper.getVectorDrawable(this.context, com.tencent.calvaza.qr.R.drawable.icon_checkbox_mini_checked)
        val drawableForChecked = StateListDrawable().apply {
            addState(intArrayOf(android.R.attr.state_pressed), drawableNormal)
            addState(intArrayOf(), drawablePressed)
        }
        val drawableForUnChecked = StateListDrawable().apply {
            addState(intArrayOf(android.R.attr.state_pressed), drawablePressed)
            addState(intArrayOf(), drawableNormal)
        }
        val size: Int = dimen(com.tencent.calvaza.qr.R.dimen.reader_recommend_page_check_box_size)
        checkBox = checkBox {
                setBackgroundColor(Color.TRANSPARENT)
                drawablePressed?.setTint(Color.WHITE)
                setButtonDrawable(drawableForUnChecked)
                isDuplicateParentStateEnabled = true
        }.lparams { width = size; height = size; rightMargin = dip(4); }
        // The icons are shared by both state lists, so their tints are swapped along with the list
        checkBox.setOnCheckedChangeListener { buttonView, isChecked ->
            if (isChecked) {
                drawableNormal?.setTint(Color.WHITE)
                drawablePressed?.setTint(Color.BLACK)
                buttonView?.buttonDrawable = drawableForChecked
            } else {
                drawableNormal?.setTint(Color.BLACK)
                drawablePressed?.setTint(Color.WHITE)
                buttonView?.buttonDrawable = drawableForUnChecked
            }
            onCheckChanged?.onCheckedChanged(buttonView, isChecked)
        }
        val textView2: WRTextView = ankoView(::WRTextView, 0) {
            setSingleLine()
            gravity = Gravity.CENTER
            setTextColor(ContextCompat.getColorStateList(context, R.color.eink_s_normal_text_color))
            FontSizeManager.fontAdaptive(this) {
                textSize = (FontSizeManager.toFontSize(13f))
            }
            text = this.resources.getString(com.tencent.calvaza.eink.R.string.pay_open_auto_buy)
            typeface = Typeface.DEFAULT_BOLD
            isDuplicateParentStateEnabled = true
        }.lparams(wrapContent, wrapContent)
        this.textView = textView2
        setOnClickListener { this.checkBox.toggle() }
    }

    /**
     * This is true only for VISIBLE, so both GONE (set by showCheckBox(false)) and INVISIBLE count
     * as not shown.
     */
    val isCheckBoxShown: Boolean get() {
        return this.checkBox.visibility == View.VISIBLE
    }

    /**
     * Getter and setter go straight to the checkbox. Setting a different value updates the icons
     * and calls onCheckChanged; setting the current value does nothing.
     */
    var isChecked: Boolean
        get() = this.checkBox.isChecked
        set(checked) {
            this.checkBox.isChecked = checked
        }

    /**
     * The label was made single-line, so longer text stays on one line and does not wrap.
     */
    fun setText(text: CharSequence) {
        this.textView.text = text
    }

    /**
     * Hiding does not change or lock the checked state. Clicks on the row still toggle it and call
     * onCheckChanged.
     */
    fun showCheckBox(toShow: Boolean) {
        // GONE also drops the checkbox's 4dp margin from layout, so the centered row closes up
        // around the label alone.
        this.checkBox.visibility = (if (toShow) View.VISIBLE else View.GONE)
    }
}
