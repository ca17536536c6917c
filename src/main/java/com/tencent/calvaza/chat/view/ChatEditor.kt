/*
 * A chat input bar built in code: an input field, a send button, an emoji toggle button, and a
 * repost checkbox with a label, all placed in a ConstraintLayout during init. Each user action is
 * forwarded to a ChatEditorCallback installed through setCallback. That callback decides whether
 * the text may be sent, composes it, and shows or hides the emoji panel and keyboard. The send
 * button's enabled state comes from the callback's isInputLegal and is recalculated on text edits,
 * setEditTextText and requestCommitState. Until a callback is set, taps do nothing and send stays
 * disabled.
 */
package com.tencent.calvaza.chat.view

import android.content.Context
import android.graphics.drawable.StateListDrawable
import android.text.Editable
import android.text.TextWatcher
import android.util.AttributeSet
import android.view.inputmethod.EditorInfo
import android.widget.CheckBox
import androidx.compose.runtime.internal.StabilityInferred
import androidx.constraintlayout.widget.Guideline
import androidx.core.content.ContextCompat
import com.qmuiteam.qmui.alpha.QMUIAlphaImageButton
import com.qmuiteam.qmui.util.QMUIDrawableHelper
import com.qmuiteam.qmui.util.QMUIViewHelper
import com.tencent.calvaza.eink.R
import com.tencent.calvaza.home.storyFeed.view.EditorInputView
import com.tencent.calvaza.home.storyFeed.view.EditorSendView
import com.tencent.calvaza.ui._QMUIConstraintLayout
import com.tencent.calvaza.ui.base.BlockShareTextActionModeCallBack
import com.tencent.calvaza.ui.qqface.WRQQFaceView
import moai.concurrent.Threads
import org.jetbrains.anko.dimen
import org.jetbrains.anko.dip
import org.jetbrains.anko.sp

@StabilityInferred(parameters = 0)
class ChatEditor: _QMUIConstraintLayout {
    /**
     * The host implements this. Every tap, check change and IME action of the editor is routed
     * here, and only isInputLegal decides whether the current text can be sent.
     */
    interface ChatEditorCallback {
        fun isInputLegal(inputText: String?): Boolean
        fun requireCompose()
        fun requireShowEmojiPanel(toShow: Boolean)
        fun requireShowKeyboard(toShow: Boolean)
        fun onCheckChanged(checked: Boolean)
    }

    constructor(context: Context) : super(context)

    constructor(context: Context, attrs: AttributeSet?) : super(context, attrs)

    /**
     * Shared horizontal inset. It is the left margin of the input field and the checkbox, and the
     * left and right padding of the emoji button.
     */
    private val paddingHor = resources.getDimensionPixelSize(R.dimen.editor_padding_horizontal)
    val editText: EditorInputView
    private val sendView: EditorSendView
    val repostCheckBox: CheckBox
    private val repostCheckBoxTextView: WRQQFaceView
    private val qqFaceViewIv: QMUIAlphaImageButton
    private val guideLine: Guideline

    private var mChatEditorCallback: ChatEditorCallback? = null

    /**
     * Shows or hides the checkbox and its label together, and starts as Comment. Only visibility
     * changes; the checkbox keeps its checked state while hidden.
     */
    var extraFuncType: ExtraFuncType = ExtraFuncType.Comment
        set(value) {
            field = value
            when (field) {
                ExtraFuncType.None -> {
                    repostCheckBox.visibility = GONE
                    repostCheckBoxTextView.visibility = GONE
                }
                ExtraFuncType.Comment -> {
                    repostCheckBox.visibility = VISIBLE
                    repostCheckBoxTextView.visibility = VISIBLE
                }
            }
        }

    init {
        editText = EditorInputView(context).apply { id = QMUIViewHelper.generateViewId() }
        sendView = EditorSendView(context).apply {
            id = QMUIViewHelper.generateViewId()
            setOnClickListener {
                mChatEditorCallback?.requireCompose()
            }
        }
        repostCheckBox = CheckBox(context).apply {
            id = QMUIViewHelper.generateViewId()
            // The checked entry must come before the empty state set, because an empty set matches
            // every state and the first match wins.
            val stateSet = StateListDrawable().apply {
                addState(intArrayOf(android.R.attr.state_checked), QMUIDrawableHelper.getVectorDrawable(context, R.drawable.checkbox_mini_checked))
                addState(intArrayOf(), QMUIDrawableHelper.getVectorDrawable(context, R.drawable.checkbox_mini_normal))
            }
            buttonDrawable = stateSet
            setOnCheckedChangeListener { _, isChecked ->
                mChatEditorCallback?.onCheckChanged(isChecked)
            }
        }
        repostCheckBoxTextView = WRQQFaceView(context).apply {
            setTextSize(context.sp(14))
            setTextColor(ContextCompat.getColor(context, com.tencent.calvaza.qr.R.color.config_color_gray_6))
            text = "同时转推"
            // Toggling the box fires its checked-change listener, so tapping the label also
            // reaches onCheckChanged.
            setOnClickListener {
                repostCheckBox.toggle()
            }
        }
        qqFaceViewIv = QMUIAlphaImageButton(context).apply {
            id = QMUIViewHelper.generateViewId()
            setImageResource(R.drawable.icon_write_review_face)
            setChangeAlphaWhenPress(true)
            val paddingVer = dimen(R.dimen.editor_qqface_paddingVer)
            setPadding(paddingHor, paddingVer, paddingHor, paddingVer)
            setOnClickListener {
                handleEmojiButton()
            }
        }
        guideLine = Guideline(context).apply {
            id = QMUIViewHelper.generateViewId()
        }

        // A horizontal guideline 40dp above the bottom edge splits the bar. The input field ends
        // above it, and the checkbox row and emoji button start below it.
        addView(guideLine, LayoutParams(0, 0).apply {
            orientation = LayoutParams.HORIZONTAL
            guideEnd = dip(40)
        })

        // The send button is aligned to the input's bottom, so it stays by the last line as the
        // multi-line input grows upward.
        addView(sendView, LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT).apply {
            bottomToBottom = editText.id
            rightToRight = LayoutParams.PARENT_ID
        })

        addView(repostCheckBox, LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT).apply {
            leftToLeft = LayoutParams.PARENT_ID
            leftMargin = paddingHor
            topToBottom = guideLine.id
            topMargin = dip(8)
        })

        addView(repostCheckBoxTextView, LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT).apply {
            leftToRight = repostCheckBox.id
            leftMargin = dip(6)
            topToTop = repostCheckBox.id
            bottomToBottom = repostCheckBox.id
        })

        // A width of 0 with both sides constrained stretches the input from the parent's left edge
        // (0 is the parent id) to the send button.
        addView(editText, LayoutParams(0, LayoutParams.WRAP_CONTENT).apply {
            leftToLeft = 0
            bottomToBottom = guideLine.id
            rightToLeft = sendView.id
            leftMargin = paddingHor
            bottomMargin = dip(8)
            topMargin = dip(8)
            topToTop = LayoutParams.PARENT_ID
        })

        addView(qqFaceViewIv, LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT).apply {
            rightToRight = 0
            topToBottom = guideLine.id
        })
        setBackgroundColor(ContextCompat.getColor(context, com.tencent.calvaza.qr.R.color.config_color_white))
        // Disabled at first because the field is empty and no callback exists yet; the text
        // watcher enables it later.
        sendView.isEnabled = false
        initEvent()
        // Re-apply through the setter so the repost views get their visibility
        extraFuncType = extraFuncType
        editText.customSelectionActionModeCallback = BlockShareTextActionModeCallBack()
    }


    /**
     * Never null; an empty sequence when the field holds no text.
     */
    val editTextText: CharSequence
        get() {
            return editText.text ?: ""
        }

    fun setCallback(callback: ChatEditorCallback) {
        this.mChatEditorCallback = callback
    }

    private fun initEvent() {
        editText.addTextChangedListener(object : TextWatcher {
            override fun afterTextChanged(editable: Editable) {}
            override fun beforeTextChanged(charsequence: CharSequence, i: Int, j: Int, k: Int) {}
            // Runs on every edit, so the legality rules stay entirely in the callback.
            override fun onTextChanged(charsequence: CharSequence, i: Int, j: Int, k: Int) {
                sendView.isEnabled = isInputLegal()
            }
        })

        editText.setOnClickListener {
            // Runs 200 ms later on the main thread. If no callback is set by then, the panel and
            // button are left as they are.
            Threads.runOnMainThread({
                mChatEditorCallback?.let {
                    it.requireShowEmojiPanel(false)
                    setEmojiButtonSelected(false)
                }
            }, 200L)
        }

        // Gaining focus has the same effect as a tap; losing focus does nothing.
        editText.setOnFocusChangeListener { _, hasFocus ->
            if (hasFocus) {
                Threads.runOnMainThread({
                    mChatEditorCallback?.let {
                        it.requireShowEmojiPanel(false)
                        setEmojiButtonSelected(false)
                    }
                }, 200L)
            }
        }

        // Only the Done action is consumed (returns true). Any other action returns false, so the
        // default IME handling still runs.
        editText.setOnEditorActionListener { _, actionId, _ ->
            if (actionId == EditorInfo.IME_ACTION_DONE) {
                mChatEditorCallback?.apply {
                    requireShowEmojiPanel(false)
                    setEmojiButtonSelected(false)
                    mChatEditorCallback?.requireShowKeyboard(false)
                }
                true
            } else {
                false
            }
        }
    }

    fun handleEmojiButton() {
        // The button's selected flag records whether the panel is open, so the tap flips it.
        // Opening shows the panel, selects the button and hides the keyboard at once. Closing asks
        // for the keyboard first, then hides the panel and deselects the button 200 ms later.
        // Without a callback, nothing changes, not even the button's selection.
        val selected = !qqFaceViewIv.isSelected
        mChatEditorCallback?.apply {
            if (selected) {
                requireShowEmojiPanel(true)
                setEmojiButtonSelected(true)
                requireShowKeyboard(false)
            } else {
                requireShowKeyboard(true)
                Threads.runOnMainThread({
                    requireShowEmojiPanel(false)
                    setEmojiButtonSelected(false)
                }, 200L)
            }
        }
    }

    /**
     * Besides the tint (blue when selected, gray otherwise), the selected flag is the state that
     * handleEmojiButton reads.
     */
    fun setEmojiButtonSelected(selected: Boolean) {
        qqFaceViewIv.isSelected = selected
        QMUIViewHelper.setImageViewTintColor(qqFaceViewIv, ContextCompat.getColor(context, if (selected) com.tencent.calvaza.qr.R.color.config_color_blue else com.tencent.calvaza.qr.R.color.config_color_gray_1))
    }

    fun isInputLegal(): Boolean {
        // Returns false when no callback is set, so send cannot be enabled before setCallback.
        return mChatEditorCallback?.isInputLegal(editText.text?.toString()) ?: false
    }

    enum class ExtraFuncType {
        None, Comment
    }

    /**
     * True while a sent text waits for its result: the send button stays disabled until it is set
     * back to false.
     */
    var requestCommitState: Boolean = false
        set(value) {
            field = value
            // Example: true disables send whatever the text. Setting false with legal text enables
            // it again; with illegal text it stays disabled.
            sendView.isEnabled = !value && isInputLegal()
        }

    /** Closes the emoji panel under the editor and deselects its button. */
    fun hideCommentLayout() {
        // Unlike handleEmojiButton, this does not touch the keyboard.
        mChatEditorCallback?.requireShowEmojiPanel(false)
        setEmojiButtonSelected(false)
    }

    fun setEditTextText(text: CharSequence) {
        // setText also notifies the text watcher added in initEvent.
        editText.setText(text)
        sendView.isEnabled = isInputLegal()
    }
}
