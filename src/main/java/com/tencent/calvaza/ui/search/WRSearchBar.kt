/*
 * Provides an editable search field: a horizontal, bordered row with a weighted EditText and,
 * after it, a clear button that starts hidden. Each constructor builds the same children in the
 * same order: edit text, search icon, clear button, then listeners. That order matters because
 * setIcon needs mEditText and the visibility watcher needs mClearButton. One watcher forwards text
 * edits to the optional SearchBarCallback. A second watcher shows the clear button only while text
 * is present and the bar is editable. Pressing clear empties the field and then calls
 * onClearClick, and the editable property switches focusability and the clear button together.
 */
package com.tencent.calvaza.ui.search

import android.view.ViewManager
import org.jetbrains.anko.custom.ankoView
import android.content.Context
import android.graphics.Typeface
import android.text.Editable
import android.text.InputType
import android.text.TextWatcher
import android.util.AttributeSet
import android.view.Gravity
import android.view.View
import android.view.inputmethod.EditorInfo
import android.widget.EditText
import android.widget.LinearLayout
import android.widget.TextView
import androidx.annotation.DrawableRes
import androidx.core.content.ContextCompat
import com.qmuiteam.qmui.util.QMUIDrawableHelper
import com.tencent.qbar.R
import com.tencent.calvaza.fontsize.FontSizeManager
import com.tencent.calvaza.ui._QMUILinearLayout
import com.tencent.calvaza.ui.base.BlockShareTextActionModeCallBack
import com.tencent.calvaza.ui.topbar.WRImageButton
import com.tencent.calvaza.util.isLargeDevice
import com.tencent.calvaza.util.isSmallDevice
import org.jetbrains.anko.dimen
import org.jetbrains.anko.dip
import org.jetbrains.anko.editText
import org.jetbrains.anko.integer
import org.jetbrains.anko.padding
import org.jetbrains.anko.wrapContent

/**
 * Creates a WRSearchBar with the receiver's context, applies init to it, then adds it to the
 * receiver.
 */
inline fun ViewManager.wrSearchBar(styleRes: Int = 0, init: WRSearchBar.() -> Unit): WRSearchBar =
    ankoView({ WRSearchBar(it) }, 0, init)

open class WRSearchBar : _QMUILinearLayout {
    // Public, and also returned by editText, so callers read text and attach listeners on it
    // directly.
    val mEditText: EditText
    private val mClearButton: WRImageButton

    // Receives every TextWatcher event of the edit text with unchanged arguments, plus clicks on
    // the clear button; an implementer must supply all four methods.
    interface SearchBarCallback {
        fun afterTextChanged(s: Editable)
        fun beforeTextChanged(s: CharSequence, start: Int, count: Int, after: Int)
        fun onTextChanged(s: CharSequence, start: Int, before: Int, count: Int)
        fun onClearClick()
    }

    val editText: EditText get() = mEditText

    // Read each time an event fires, so it can be set or replaced after construction; while it is
    // null, events are dropped.
    var callback: SearchBarCallback? = null

    // Starts true, matching the focusable settings made in the constructors.
    var editable: Boolean = true
        set(editable) {
            // Acts only on a real change. false makes the field unfocusable and hides the clear
            // button, and text already typed stays. true restores focus and shows the button at
            // once; the watcher resets its visibility on the next text change.
            if (field != editable) {
                mEditText.isFocusable = editable
                mEditText.isFocusableInTouchMode = editable
                mClearButton.visibility = if (editable) View.VISIBLE else View.GONE
                field = editable
            }
        }

    fun setHint(hint: CharSequence?) {
        mEditText.hint = hint
    }

    /** The hint as a property (Kotlin callers assign `hint`); the same as setHint. */
    var hint: CharSequence?
        get() = mEditText.hint
        // Without the rename, this setter would compile to setHint(CharSequence?), the same JVM
        // signature as the function above; Kotlin callers still write hint = value.
        @JvmName("setHintText") set(value) {
            setHint(value)
        }

    // Unlike the label icon in WRFakeSearchBar, this drawable is used without mutate or tint; null
    // clears the left drawable, and the other three sides are set to none.
    fun setIcon(@DrawableRes drawableId: Int) {
        mEditText.setCompoundDrawablesWithIntrinsicBounds(QMUIDrawableHelper.getVectorDrawable(context, drawableId), null, null, null)
    }

    fun updateTheme(themeId: Int) {}

    // Kotlin runs the property initializers (callback null, editable true) before this body, so
    // the watchers added below start with those values.
    constructor(context: Context) : super(context) {
        orientation = LinearLayout.HORIZONTAL
        setRadius(-1) // 全圆角
        // Anko's dimen on this view resolves the resource through the view's context.
        setBorderWidth(dimen(R.dimen.list_divider_height))
        setBorderColor(ContextCompat.getColor(context, com.tencent.calvaza.ui.R.color.border_color))

        this.mEditText = editText {
            // With no background and no padding of its own, the edit text leaves the row's border
            // as the only frame.
            background = null
            setPadding(0, 0, 0, 0)
            isFocusable = true
            isFocusableInTouchMode = true
            gravity = Gravity.CENTER_VERTICAL
            // Asks the keyboard for a search action key; without a multi-line flag,
            // TYPE_CLASS_TEXT keeps input to one line of plain text.
            imeOptions = EditorInfo.IME_ACTION_SEARCH
            inputType = InputType.TYPE_CLASS_TEXT
            typeface = Typeface.DEFAULT_BOLD
            // Plain colours rather than colour-state lists, so text, selection and hint colours do
            // not change with view state.
            setTextColor(ContextCompat.getColor(context, R.color.black))
            highlightColor = ContextCompat.getColor(context, R.color.black_4)
            setHintTextColor(ContextCompat.getColor(context, R.color.black_8))
            // The same resource and conversion that WRFakeSearchBar uses for its label size.
            FontSizeManager.fontAdaptive(this) {
                textSize = FontSizeManager.toFontSize(integer(com.tencent.calvaza.ui.R.integer.wr_search_text_size).toFloat())
            }
            // Sets TextView's private mCursorDrawableRes field by reflection to the app's cursor
            // drawable; any exception is caught and ignored, which leaves the platform's cursor in
            // place.
            try {
                val mCursorDrawableRes = TextView::class.java.getDeclaredField("mCursorDrawableRes")
                mCursorDrawableRes.isAccessible = true
                mCursorDrawableRes.set(this, com.tencent.calvaza.eink.R.drawable.cursor_drawable)
            } catch (ignored: Exception) {
            }
            // Forwards each event with its original arguments; callback is read at event time.
            addTextChangedListener(object : TextWatcher {
                override fun beforeTextChanged(s: CharSequence, start: Int, count: Int, after: Int) {
                    callback?.beforeTextChanged(s, start, count, after)
                }

                override fun onTextChanged(s: CharSequence, start: Int, before: Int, count: Int) {
                    callback?.onTextChanged(s, start, before, count)
                }

                override fun afterTextChanged(s: Editable) {
                    callback?.afterTextChanged(s)
                }
            })
            // Spacing between the search icon and the start of the text.
            setCompoundDrawablePadding(dimen(com.tencent.calvaza.ui.R.dimen.wr_search_bar_icon_marginRight))
        }.lparams(0, dimen(com.tencent.calvaza.ui.R.dimen.wr_search_bar_height)) {
            gravity = Gravity.CENTER_VERTICAL
            // Zero width with weight 1 gives the edit text whatever width the clear button and
            // margins leave. Example: a 300 px row, a 40 px button, dip(8) taken as 8 px and a 16
            // px left margin gives 300 − 40 − 8 − 16 − 8 = 228 px. While the button is GONE it
            // takes no space, so the text gets 276 px.
            weight = 1f
            leftMargin = dimen(com.tencent.calvaza.ui.R.dimen.wr_search_bar_paddingLeft)
            rightMargin = dip(8)
        }
        // Must come after mEditText is assigned, since setIcon draws on it.
        if (isLargeDevice(context)) {
            setIcon(com.tencent.calvaza.ui.R.drawable.icon_search_large)
        } else if (isSmallDevice(context)) {
            setIcon(com.tencent.calvaza.ui.R.drawable.icon_search_small)
        } else {
            setIcon(com.tencent.calvaza.ui.R.drawable.icon_search)
        }

        // Added after the edit text, so it sits to its right; its padding enlarges the touch area
        // around the small icon.
        this.mClearButton = ankoView({ WRImageButton(it) }, 0) {
            padding = dip(8)
            contentDescription = resources.getString(com.tencent.calvaza.eink.R.string.search_clear)
            setImageDrawableWithOutTouchAlpha(ContextCompat.getDrawable(context, com.tencent.calvaza.eink.R.drawable.icon_text_field_clear))
            imageTintList = ContextCompat.getColorStateList(context, com.tencent.calvaza.ui.R.color.eink_s_normal_text_color_without_disable)
            background = ContextCompat.getDrawable(context, R.drawable.eink_s_normal_bg_drawable)
            // Hidden at start because the field starts empty.
            visibility = View.GONE
        }.lparams (wrapContent, wrapContent) {
            rightMargin = dip(8)
            gravity = Gravity.CENTER_VERTICAL
        }


        // Registered only after mClearButton exists, because its handler changes that button.
        mEditText.addTextChangedListener(object: TextWatcher{
            override fun afterTextChanged(s: Editable) {
                // While editable is false, the button stays as the setter left it (GONE). Example:
                // typing "a" shows the button, and deleting back to "" hides it.
                if (editable)
                    mClearButton.visibility = if(s.isNotEmpty()) View.VISIBLE else View.GONE
            }

            override fun beforeTextChanged(s: CharSequence, start: Int, count: Int, after: Int) {
            }

            override fun onTextChanged(s: CharSequence, start: Int, before: Int, count: Int) {
            }
        })
        // Text selection uses a BlockShareTextActionModeCallBack instance instead of the default
        // action-mode callback.
        mEditText.customSelectionActionModeCallback = BlockShareTextActionModeCallBack()
        mClearButton.setOnClickListener {
            // Emptying the field runs both watchers, so the callback gets afterTextChanged with
            // empty text and the button hides, all before onClearClick is called.
            mEditText.setText(null)
            callback?.onClearClick()
        }
    }

    // Used when inflating from XML: attrs go only to the superclass, and the body repeats the
    // one-argument setup, so any change to the children or listeners has to be made in all three
    // constructors.
    constructor(context: Context, attrs: AttributeSet?) : super(context, attrs) {
        orientation = LinearLayout.HORIZONTAL
        setRadius(-1) // 全圆角
        setBorderWidth(dimen(R.dimen.list_divider_height))
        setBorderColor(ContextCompat.getColor(context, com.tencent.calvaza.ui.R.color.border_color))

        this.mEditText = editText {
            background = null
            setPadding(0, 0, 0, 0)
            isFocusable = true
            isFocusableInTouchMode = true
            gravity = Gravity.CENTER_VERTICAL
            imeOptions = EditorInfo.IME_ACTION_SEARCH
            inputType = InputType.TYPE_CLASS_TEXT
            typeface = Typeface.DEFAULT_BOLD
            setTextColor(ContextCompat.getColor(context, R.color.black))
            highlightColor = ContextCompat.getColor(context, R.color.black_4)
            setHintTextColor(ContextCompat.getColor(context, R.color.black_8))
            FontSizeManager.fontAdaptive(this) {
                textSize = FontSizeManager.toFontSize(integer(com.tencent.calvaza.ui.R.integer.wr_search_text_size).toFloat())
            }
            // As in the first constructor, a failed reflective cursor change is ignored.
            try {
                val mCursorDrawableRes = TextView::class.java.getDeclaredField("mCursorDrawableRes")
                mCursorDrawableRes.isAccessible = true
                mCursorDrawableRes.set(this, com.tencent.calvaza.eink.R.drawable.cursor_drawable)
            } catch (ignored: Exception) {
            }
            addTextChangedListener(object : TextWatcher {
                override fun beforeTextChanged(s: CharSequence, start: Int, count: Int, after: Int) {
                    callback?.beforeTextChanged(s, start, count, after)
                }

                override fun onTextChanged(s: CharSequence, start: Int, before: Int, count: Int) {
                    callback?.onTextChanged(s, start, before, count)
                }

                override fun afterTextChanged(s: Editable) {
                    callback?.afterTextChanged(s)
                }
            })
            setCompoundDrawablePadding(dimen(com.tencent.calvaza.ui.R.dimen.wr_search_bar_icon_marginRight))
        }.lparams(0, dimen(com.tencent.calvaza.ui.R.dimen.wr_search_bar_height)) {
            gravity = Gravity.CENTER_VERTICAL
            weight = 1f
            leftMargin = dimen(com.tencent.calvaza.ui.R.dimen.wr_search_bar_paddingLeft)
            rightMargin = dip(8)
        }
        if (isLargeDevice(context)) {
            setIcon(com.tencent.calvaza.ui.R.drawable.icon_search_large)
        } else if (isSmallDevice(context)) {
            setIcon(com.tencent.calvaza.ui.R.drawable.icon_search_small)
        } else {
            setIcon(com.tencent.calvaza.ui.R.drawable.icon_search)
        }

        // The clear button starts hidden here as well, keeping all constructors consistent with
        // the empty field.
        this.mClearButton = ankoView({ WRImageButton(it) }, 0) {
            padding = dip(8)
            contentDescription = resources.getString(com.tencent.calvaza.eink.R.string.search_clear)
            setImageDrawableWithOutTouchAlpha(ContextCompat.getDrawable(context, com.tencent.calvaza.eink.R.drawable.icon_text_field_clear))
            imageTintList = ContextCompat.getColorStateList(context, com.tencent.calvaza.ui.R.color.eink_s_normal_text_color_without_disable)
            background = ContextCompat.getDrawable(context, R.drawable.eink_s_normal_bg_drawable)
            visibility = View.GONE
        }.lparams (wrapContent, wrapContent) {
            rightMargin = dip(8)
            gravity = Gravity.CENTER_VERTICAL
        }

        mEditText.addTextChangedListener(object: TextWatcher {
            override fun afterTextChanged(s: Editable) {
                if (editable)
                    // Same rule as the first constructor: visible only while editable and the text
                    // is non-empty.
                    mClearButton.visibility = if(s.isNotEmpty()) View.VISIBLE else View.GONE
            }

            override fun beforeTextChanged(s: CharSequence, start: Int, count: Int, after: Int) {
            }

            override fun onTextChanged(s: CharSequence, start: Int, before: Int, count: Int) {
            }
        })
        mEditText.customSelectionActionModeCallback = BlockShareTextActionModeCallBack()
        mClearButton.setOnClickListener {
            // The watchers see the empty text before onClearClick runs.
            mEditText.setText(null)
            callback?.onClearClick()
        }
    }

    // Passes defStyleAttr on to the superclass; every step after that matches the other two
    // constructors.
    constructor(context: Context, attrs: AttributeSet?, defStyleAttr: Int) : super(context, attrs, defStyleAttr) {
        orientation = LinearLayout.HORIZONTAL
        setRadius(-1) // 全圆角
        setBorderWidth(dimen(R.dimen.list_divider_height))
        setBorderColor(ContextCompat.getColor(context, com.tencent.calvaza.ui.R.color.border_color))

        this.mEditText = editText {
            background = null
            setPadding(0, 0, 0, 0)
            isFocusable = true
            isFocusableInTouchMode = true
            gravity = Gravity.CENTER_VERTICAL
            imeOptions = EditorInfo.IME_ACTION_SEARCH
            inputType = InputType.TYPE_CLASS_TEXT
            typeface = Typeface.DEFAULT_BOLD
            setTextColor(ContextCompat.getColor(context, R.color.black))
            highlightColor = ContextCompat.getColor(context, R.color.black_4)
            setHintTextColor(ContextCompat.getColor(context, R.color.black_8))
            FontSizeManager.fontAdaptive(this) {
                textSize = FontSizeManager.toFontSize(integer(com.tencent.calvaza.ui.R.integer.wr_search_text_size).toFloat())
            }
            try {
                val mCursorDrawableRes = TextView::class.java.getDeclaredField("mCursorDrawableRes")
                mCursorDrawableRes.isAccessible = true
                mCursorDrawableRes.set(this, com.tencent.calvaza.eink.R.drawable.cursor_drawable)
            } catch (ignored: Exception) {
            }
            addTextChangedListener(object : TextWatcher {
                override fun beforeTextChanged(s: CharSequence, start: Int, count: Int, after: Int) {
                    callback?.beforeTextChanged(s, start, count, after)
                }

                override fun onTextChanged(s: CharSequence, start: Int, before: Int, count: Int) {
                    callback?.onTextChanged(s, start, before, count)
                }

                override fun afterTextChanged(s: Editable) {
                    callback?.afterTextChanged(s)
                }
            })
            setCompoundDrawablePadding(dimen(com.tencent.calvaza.ui.R.dimen.wr_search_bar_icon_marginRight))
        }.lparams(0, dimen(com.tencent.calvaza.ui.R.dimen.wr_search_bar_height)) {
            gravity = Gravity.CENTER_VERTICAL
            weight = 1f
            leftMargin = dimen(com.tencent.calvaza.ui.R.dimen.wr_search_bar_paddingLeft)
            rightMargin = dip(8)
        }
        if (isLargeDevice(context)) {
            setIcon(com.tencent.calvaza.ui.R.drawable.icon_search_large)
        } else if (isSmallDevice(context)) {
            setIcon(com.tencent.calvaza.ui.R.drawable.icon_search_small)
        } else {
            setIcon(com.tencent.calvaza.ui.R.drawable.icon_search)
        }

        // This is the row's second and last child, sharing the row with the weighted edit text.
        this.mClearButton = ankoView({ WRImageButton(it) }, 0) {
            padding = dip(8)
            contentDescription = resources.getString(com.tencent.calvaza.eink.R.string.search_clear)
            setImageDrawableWithOutTouchAlpha(ContextCompat.getDrawable(context, com.tencent.calvaza.eink.R.drawable.icon_text_field_clear))
            imageTintList = ContextCompat.getColorStateList(context, com.tencent.calvaza.ui.R.color.eink_s_normal_text_color_without_disable)
            background = ContextCompat.getDrawable(context, R.drawable.eink_s_normal_bg_drawable)
            visibility = View.GONE
        }.lparams (wrapContent, wrapContent) {
            rightMargin = dip(8)
            gravity = Gravity.CENTER_VERTICAL
        }

        mEditText.addTextChangedListener(object: TextWatcher{
            override fun afterTextChanged(s: Editable) {
                // If editable became false while text was present, the button stays hidden here
                // until editing is turned back on.
                if (editable)
                    mClearButton.visibility = if(s.isNotEmpty()) View.VISIBLE else View.GONE
            }

            override fun beforeTextChanged(s: CharSequence, start: Int, count: Int, after: Int) {
            }

            override fun onTextChanged(s: CharSequence, start: Int, before: Int, count: Int) {
            }
        })
        mEditText.customSelectionActionModeCallback = BlockShareTextActionModeCallBack()
        mClearButton.setOnClickListener {
            // As above, the callback gets the emptied-text events first and the click notice last.
            mEditText.setText(null)
            callback?.onClearClick()
        }
    }
}
