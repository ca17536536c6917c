/*
 * Builds a horizontal search bar in code from a search icon, an EditText that takes the remaining
 * width, and a clear button, all added to this layout in init. Edits flow through two watchers on
 * the EditText: one forwards every change to the optional callback, the other shows the clear
 * button only while the text is non-empty. The editable flag and the clear button share state.
 * Turning editing off hides the button and stops the watcher from showing it again. A clear click
 * empties the field and then notifies the callback.
 */
package com.tencent.calvaza.ui

import android.content.Context
import android.text.Editable
import android.text.InputType
import android.text.TextWatcher
import android.util.AttributeSet
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.view.inputmethod.EditorInfo
import android.widget.EditText
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView

import androidx.appcompat.widget.AppCompatImageView
import androidx.core.content.ContextCompat

import com.qmuiteam.qmui.arch.h
import com.qmuiteam.qmui.util.f_2
import com.qmuiteam.qmui.widget.roundwidget.a
import com.tencent.calvaza.ui.topbar.WRImageButton
import com.tencent.calvaza.util.WRUIHelper

import java.lang.reflect.Field

import org.jetbrains.anko.b_2
import org.jetbrains.anko.j.a as AnkoInternals

open class WRSearchBar : _WRLinearLayout {
    val mEditText: EditText
    private val mIconSearch: ImageView
    internal val mClearButton: WRImageButton

    /**
     * Null by default, and every forward uses a safe call, so with no callback the text and clear
     * events are dropped.
     */
    var callback: SearchBarCallback? = null
    /**
     * The setter acts only on a change. False makes the field unfocusable and hides the clear
     * button; true restores focus and shows the button even when the text is empty, until the next
     * edit recomputes it.
     */
    var editable = true
        set(value) {
            if (field != value) {
                mEditText.isFocusable = value
                mEditText.isFocusableInTouchMode = value
                mClearButton.visibility = if (value) View.VISIBLE else View.GONE
                field = value
            }
        }

    val editText: EditText
        get() = mEditText

    constructor(context: Context) : super(context)

    constructor(context: Context, attrs: AttributeSet?) : super(context, attrs)

    constructor(context: Context, attrs: AttributeSet?, defStyleAttr: Int) : super(context, attrs, defStyleAttr)

    fun setHint(sequence: CharSequence?) {
        mEditText.hint = sequence
    }

    /** The hint as a property (Kotlin callers assign `hint`); the same as setHint. */
    var hint: CharSequence?
        get() = mEditText.hint
        /**
         * A distinct JVM name is required because the generated setter would otherwise have the
         * same JVM signature as setHint above.
         */
        @JvmName("setHintText") set(value) {
            setHint(value)
        }

    /**
     * The color is ignored; the bar's colors are set once in init.
     */
    fun updateTheme(color: Int) {
        // no-op.
    }

    interface SearchBarCallback {
        fun onClearClick()
        fun beforeTextChanged(s: CharSequence, start: Int, count: Int, after: Int)
        fun onTextChanged(s: CharSequence, start: Int, before: Int, count: Int)
        fun afterTextChanged(s: Editable)
    }

    /**
     * Children are added in the order icon, edit text, clear button, which fixes their
     * left-to-right order in this horizontal layout; the val fields have no initializer and are
     * assigned here.
     */
    init {
        orientation = HORIZONTAL
        background = a().apply {
            setColor(ContextCompat.getColor(context, com.tencent.calvaza.aidl.R.color.white))
            this.a(true)
            setStroke(h.a(context, com.tencent.calvaza.aidl.R.dimen.list_divider_height),
                    ContextCompat.getColor(context, R.color.config_color_separator))
        }

        val ankoInternals = AnkoInternals.a
        val _View = AppCompatImageView(ankoInternals.a(ankoInternals.a(this), 0)).apply {
            setImageDrawable(f_2.a(this.context, com.tencent.calvaza.eink.R.drawable.icon_search))
        }
        addView(_View)
        val iconWidth = h.a(context, R.dimen.wr_search_bar_icon_width)
        _View.layoutParams = LinearLayout.LayoutParams(iconWidth, WRUIHelper.getDrawableHeight(iconWidth, 1.0f)).apply {
            gravity = Gravity.CENTER_VERTICAL
            leftMargin = h.a(context, R.dimen.wr_search_bar_paddingLeft)
            rightMargin = h.a(context, R.dimen.wr_search_bar_icon_marginRight)
        }
        mIconSearch = _View

        val _EditText: EditText = b_2.h_3.b().invoke(ankoInternals.a(ankoInternals.a(this), 0)).apply {
            background = null
            setPadding(0, 0, 0, 0)
            isFocusable = true
            isFocusableInTouchMode = true
            gravity = Gravity.CENTER_VERTICAL
            imeOptions = EditorInfo.IME_ACTION_SEARCH
            inputType = InputType.TYPE_CLASS_TEXT
            setTextColor(ContextCompat.getColor(context, com.tencent.calvaza.aidl.R.color.black))
            highlightColor = ContextCompat.getColor(context, R.color.config_color_gray_7)
            setHintTextColor(ContextCompat.getColor(this.context, com.tencent.calvaza.eink.R.color.search_bar_hint_textColor))
            textSize = WRUIHelper.textSize(context, 16f)
            // Swap in the custom cursor drawable through TextView's private field
            try {
                // If the field is missing or access is refused, the exception is swallowed and the
                // platform default cursor stays.
                val f: Field = TextView::class.java.getDeclaredField("mCursorDrawableRes")
                f.isAccessible = true
                f[this] = com.tencent.calvaza.eink.R.drawable.cursor_drawable
            } catch (ignore: Exception) {
            }
            // This watcher is registered first, so the callback sees each edit before the
            // clear-button watcher below runs, since TextView calls watchers in the order they
            // were added.
            this.addTextChangedListener(object : TextWatcher {
                override fun afterTextChanged(s: Editable) {
                    callback?.afterTextChanged(s)
                }

                override fun beforeTextChanged(s: CharSequence, start: Int, count: Int, after: Int) {
                    callback?.beforeTextChanged(s, start, count, after)
                }

                override fun onTextChanged(s: CharSequence, start: Int, before: Int, count: Int) {
                    callback?.onTextChanged(s, start, before, count)
                }
            })
        }
        addView(_EditText)
        // Width 0 with weight 1 lets the field take all the width left over by the icon and the
        // wrap-content clear button.
        _EditText.layoutParams = LinearLayout.LayoutParams(0,
                h.a(context, com.tencent.calvaza.eink.R.dimen.wr_search_bar_height)).apply {
            rightMargin = h.b(context, 8)
            gravity = Gravity.CENTER_VERTICAL
            weight = 1.0f
        }
        mEditText = _EditText

        val _WRImageButton = WRImageButton(ankoInternals.a(ankoInternals.a(this), 0)).apply {
            setPadding(h.b(context, 8), h.b(context, 8), h.a(context, R.dimen.wr_search_bar_paddingRight), h.b(context, 8))
            // Starts hidden because the field starts empty; the watcher below shows it once text
            // appears.
            visibility = View.GONE
            contentDescription = resources.getString(com.tencent.calvaza.eink.R.string.search_clear)
            setImageDrawable(f_2.a(context, com.tencent.calvaza.eink.R.drawable.icon_edittext_clear))
        }
        addView(_WRImageButton)
        _WRImageButton.layoutParams = LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT).apply {
            gravity = Gravity.CENTER_VERTICAL
        }
        mClearButton = _WRImageButton

        mEditText.addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence, start: Int, count: Int, after: Int) {}

            override fun onTextChanged(s: CharSequence, start: Int, before: Int, count: Int) {}

            // While editable is false the button stays hidden whatever the text. Otherwise typing
            // "a" shows it and deleting back to "" hides it again.
            override fun afterTextChanged(s: Editable) {
                if (editable) {
                    mClearButton.visibility = if (s.isNotEmpty()) View.VISIBLE else View.GONE
                }
            }
        })
        mClearButton.setTouchAlphaEnable()
        mClearButton.setOnClickListener {
            // Setting null empties the field, which runs both watchers: the callback gets
            // afterTextChanged with empty text and the button is hidden, all before onClearClick
            // fires.
            mEditText.setText(null)
            callback?.onClearClick()
        }
    }
}
