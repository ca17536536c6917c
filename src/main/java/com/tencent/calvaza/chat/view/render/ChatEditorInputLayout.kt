/*
 * Builds a chat input bar: a divider, a text field and a send button in a constraint layout, with
 * the text field stretched between the other two. Every user action (typing, tapping or focusing
 * the field, the IME done key, the emoji button, send and image taps) is passed on to a
 * ChatEditorCallback, which decides scrolling, keyboard and emoji-panel visibility and whether the
 * text is valid. The send button's enabled state is worked out again from callback.isInputLegal
 * after each text change and after setEditTextText. The emoji button's selected state stands for
 * whether the emoji panel is meant to be open.
 */
package com.tencent.calvaza.chat.view.render

import android.content.Context
import android.text.Editable
import android.text.TextWatcher
import android.util.AttributeSet
import android.view.ContextThemeWrapper
import android.view.View
import android.view.inputmethod.EditorInfo

import androidx.constraintlayout.widget.ConstraintLayout
import androidx.constraintlayout.widget.Guideline
import androidx.core.content.ContextCompat

import com.qmuiteam.qmui.alpha.QMUIAlphaImageButton
import com.qmuiteam.qmui.arch.h
import com.qmuiteam.qmui.util.p
import com.tencent.calvaza.eink.R
import com.tencent.calvaza.home.storyFeed.view.EditorInputView
import com.tencent.calvaza.ui._WRConstraintLayout
import com.tencent.calvaza.ui.base.WRButton
import com.tencent.calvaza.ui.kotlin.onClick
import com.tencent.calvaza.aidl.R as AidlR
import com.tencent.calvaza.ui.R as UiR

import moai.concurrent.Threads

import org.jetbrains.anko.backgroundColor
import org.jetbrains.anko.custom.ankoView
import org.jetbrains.anko.horizontalMargin
import org.jetbrains.anko.verticalMargin
import org.jetbrains.anko.view

class ChatEditorInputLayout : _WRConstraintLayout {
    /**
     * Horizontal padding shared by both image buttons; it is declared above the init block, so it
     * is already set when the buttons are built there.
     */
    private val buttonPaddingHor = h.b(context, 8)

    val editText: EditorInputView
    val sendView: WRButton
    val imageButton: QMUIAlphaImageButton
    val qqFaceViewIv: QMUIAlphaImageButton
    private val guideLine: Guideline

    /**
     * Null until setCallback is called; until then every handler below does nothing and
     * isInputLegal returns false.
     */
    private var mChatEditorCallback: ChatEditorCallback? = null

    private fun initEvent() {
        editText.addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence, start: Int, before: Int, count: Int) {
            }

            override fun onTextChanged(s: CharSequence, start: Int, before: Int, count: Int) {
                // Runs on every edit, so the send button follows validity keystroke by keystroke.
                sendView.isEnabled = isInputLegal()
            }

            override fun afterTextChanged(s: Editable) {
            }

        })
        editText.setOnClickListener{
            // The 200 ms delay lets the tap and the keyboard settle before scrolling and closing
            // the emoji panel.
            Threads.runOnMainThread(Runnable {
                mChatEditorCallback?.let {
                    it.requireScrollToBottom()
                    it.requireShowEmojiPanel(false)
                    setEmojiButtonSelected(false)
                }
            }, 200)
        }
        editText.setOnFocusChangeListener { v, hasFocus ->
            if (hasFocus) {
                Threads.runOnMainThread(Runnable {
                    mChatEditorCallback?.let {
                        it.requireScrollToBottom()
                        it.requireShowEmojiPanel(false)
                        setEmojiButtonSelected(false)
                    }
                }, 200)
            }
        }

        editText.setOnEditorActionListener { _, actionId, _ ->
            if (actionId == EditorInfo.IME_ACTION_DONE) {
                mChatEditorCallback?.let {
                    it.requireShowEmojiPanel(false)
                    setEmojiButtonSelected(false)
                    it.requireShowKeyboard(false)
                }
                true
            } else {
                false
            }
        }
    }

    fun handleEmojiButton() {
        // The button's current selected state decides the direction: unselected opens the emoji
        // panel and hides the keyboard, and selected brings the keyboard back.
        val toSelectEmoji = !qqFaceViewIv.isSelected
        mChatEditorCallback?.let {
            if (toSelectEmoji) {
                it.requireShowEmojiPanel(true)
                setEmojiButtonSelected(true)
                it.requireShowKeyboard(false)
                it.requireScrollToBottom()
            } else {
                it.requireShowKeyboard(true)
                // The panel is closed 200 ms after the keyboard is requested rather than at once,
                // so the two are not both hidden in the gap.
                Threads.runOnMainThread(Runnable {
                    it.requireShowEmojiPanel(false)
                    setEmojiButtonSelected(false)
                }, 200)
            }
        }
    }

    /**
     * Keeps the selected flag and the icon colour together: blue when selected and gray otherwise.
     */
    fun setEmojiButtonSelected(selected: Boolean) {
        qqFaceViewIv.isSelected = selected
        p.a(qqFaceViewIv, ContextCompat.getColor(context, if (selected) UiR.color.config_color_blue else AidlR.color.config_color_gray_1))
    }

    fun setCallback(callback: ChatEditorCallback) {
        mChatEditorCallback = callback
    }

    fun isInputLegal(): Boolean {
        // A missing callback counts as illegal input, so send stays disabled.
        return mChatEditorCallback?.isInputLegal(editText.text?.toString()) ?: false
    }

    fun getEditTextText(): CharSequence {
        // A null editor text is returned as an empty string, so callers never get null.
        return editText.text ?: ""
    }

    fun setEditTextText(text:CharSequence) {
        editText.setText(text)
        // setText may or may not fire the watcher, so validity is checked again here explicitly.
        sendView.isEnabled = isInputLegal()
    }

    fun hideImageButton() {
        imageButton.visibility = View.GONE
    }

    interface ChatEditorCallback {
        fun requireScrollToBottom()

        fun requireShowKeyboard(show: Boolean)

        fun requireShowEmojiPanel(show: Boolean)

        fun onCheckChanged(checked: Boolean)

        fun isInputLegal(input: String?): Boolean

        fun requireCompose()

        fun requireSelectImage()
    }

    init {
        // Kotlin runs this block after the property initializers above, so buttonPaddingHor and
        // the null callback are already in place.
        editText = EditorInputView(context).apply {
            id = p.a()
            h.d(this, 0)
        }

        // ankoView adds the button to this layout; it is pinned to the parent's right edge and
        // centred vertically.
        sendView = ankoView({ WRButton(ContextThemeWrapper(it, UiR.style.btn_small)) }, 0) {
            setButtonType(8)
            id = View.generateViewId()
            text = "发 送"
            onClick {
                mChatEditorCallback?.requireCompose()
            }
        }.lparams(-2, -2) {
            rightToRight = ConstraintLayout.LayoutParams.PARENT_ID
            topToTop = ConstraintLayout.LayoutParams.PARENT_ID
            bottomToBottom = ConstraintLayout.LayoutParams.PARENT_ID
            rightMargin = h.a(context, R.dimen.chat_bottombar_editText_marginHorizontal)
        }


        imageButton = QMUIAlphaImageButton(context).apply {
            id = View.generateViewId()
            setImageResource(R.drawable.icon_feedback_image)
            setChangeAlphaWhenPress(true)
            val paddingVer = h.a(context, R.dimen.editor_qqface_paddingVer)
            setPadding(buttonPaddingHor, paddingVer, buttonPaddingHor, paddingVer)
            setOnClickListener {
                mChatEditorCallback?.requireSelectImage()
            }
        }

        qqFaceViewIv = QMUIAlphaImageButton(context).apply {
            id = View.generateViewId()
            setImageResource(R.drawable.icon_write_review_face)
            setChangeAlphaWhenPress(true)
            val paddingVer = h.a(context, R.dimen.editor_qqface_paddingVer)
            setPadding(buttonPaddingHor, paddingVer, buttonPaddingHor, paddingVer)
            setOnClickListener {
                handleEmojiButton()
            }
        }

        guideLine = Guideline(context).apply {
            id = View.generateViewId()
        }

        // A width of the divider dimension and a height of 0 with top and bottom constraints make
        // a vertical line that fills the parent's height less its vertical margins.
        val divider = view {
            id = View.generateViewId()
            backgroundColor = ContextCompat.getColor(context, AidlR.color.divider)
        }.lparams(h.a(context, AidlR.dimen.list_divider_height), 0) {
            leftToLeft = ConstraintLayout.LayoutParams.PARENT_ID
            topToTop = ConstraintLayout.LayoutParams.PARENT_ID
            bottomToBottom = ConstraintLayout.LayoutParams.PARENT_ID
            verticalMargin = h.a(context, R.dimen.chat_bottombar_verticalDivider_marginVertical)
        }

        // A width of 0 means match-constraint, so the field fills the space between the divider
        // and the send button; both ids are assigned above, before this view is added.
        addView(editText, ConstraintLayout.LayoutParams(0, ConstraintLayout.LayoutParams.WRAP_CONTENT).apply {
            topToTop = ConstraintLayout.LayoutParams.PARENT_ID
            bottomToBottom = ConstraintLayout.LayoutParams.PARENT_ID
            leftToRight = divider.id
            rightToLeft = sendView.id
            horizontalMargin = h.a(context, R.dimen.chat_bottombar_editText_marginHorizontal)
            verticalMargin = h.b(context, 6)
        })

        // Send starts disabled because the field starts empty and no callback is set yet.
        sendView.isEnabled = false
        initEvent()
    }

    constructor(context: Context, attrs: AttributeSet?) : super(context, attrs)

    constructor(context: Context) : super(context)
}
