/*
 * Builds a full-screen popup over a review list: a list filling the view, a close button near the
 * bottom, a bottom input bar with a send button and an optional repost checkbox, and an inflated
 * context menu on top. Callers open input with showCommentStatePopup or showReplyStatePopup, which
 * set a state and request the keyboard. The input bar only appears once setKeyboardChange reports
 * the keyboard, which lifts the list and bar by its height. Sending, dragging the list or the
 * keyboard closing returns to the normal state. Touch, back-key and layout hooks defer to the
 * context-menu helpers when the menu is involved.
 */
package com.tencent.calvaza.reader.container.view

import android.annotation.SuppressLint
import android.content.Context
import android.graphics.Rect
import android.text.Editable
import android.text.TextWatcher
import android.view.Gravity
import android.view.KeyEvent
import android.view.LayoutInflater
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.view.inputmethod.EditorInfo
import android.widget.EditText
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView

import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.RecyclerView

import com.qmuiteam.qmui.alpha.QMUIAlphaLinearLayout
import com.qmuiteam.qmui.layout.QMUILinearLayout
import com.qmuiteam.qmui.util.QMUIDrawableHelper
import com.qmuiteam.qmui.util.QMUIKeyboardHelper
import com.tencent.weread.qr.R
import com.tencent.calvaza.ui._QMUIAlphaLinearLayout
import com.tencent.calvaza.ui._QMUIFrameLayout
import com.tencent.calvaza.ui._QMUILinearLayout
import com.tencent.calvaza.ui.base.WRStateListImageView
import com.tencent.calvaza.ui.topbar.WRImageButton

import org.jetbrains.anko.backgroundColor
import org.jetbrains.anko.custom.ankoView
import org.jetbrains.anko.dip
import org.jetbrains.anko.hintTextColor
import org.jetbrains.anko.linearLayout
import org.jetbrains.anko.matchParent
import org.jetbrains.anko.textColor
import org.jetbrains.anko.textView
import org.jetbrains.anko.wrapContent

/**
 * Serves as the ContextMenuParentView by supplying itself as parent view, the comment field as its
 * edit text, a rect and an anchor x. User actions are reported through callback, which may be
 * null, so they are dropped until one is set.
 */
open class ReviewPopupLayout(context: Context) : _QMUIFrameLayout(context), ContextMenuParentView {
    // Set in init, once the menu layout is inflated (it is the last child).
    final override lateinit var mContextMenu: View

    override val mParentView: ViewGroup
        get() = this

    /**
     * Builds a new one-element array on every read.
     */
    override val mEditTexts: Array<ContextMenuEditText>
        get() = arrayOf(commentEditText)

    val recyclerView: PopupRecyclerView
    val closeButton: WRImageButton
    lateinit var commentEditText: ContextMenuEditText
    private lateinit var sendButton: WRImageButton
    val editContainer: QMUIAlphaLinearLayout
    /**
     * Tag of the item whose input was last opened; the show methods compare against it while the
     * keyboard is up, so tapping the same item again does nothing and tapping another item closes
     * the input.
     */
    private var tagOnCurrentEditText: String? = null
    /**
     * Written only by setKeyboardChange; the show methods read it to decide whether to open input
     * or back out.
     */
    var isKeyboardShown = false

    private var currentState = STATE.NORMAL     //当前输入状态
    override val mEditTextRect: Rect = Rect()
    /**
     * Uses the list's bottom margin as the last known keyboard height. With the keyboard shown at
     * height 800 and margin 0, the margin becomes 800 and the bar appears; a repeated report of
     * 800 changes nothing. On hide with a nonzero margin, everything resets; if the margin is
     * already 0, only the flag changes.
     */
    fun setKeyboardChange(keyboardShow: Boolean, keyboardHeight: Int) {
        isKeyboardShown = keyboardShow
        val layoutParams = recyclerView.layoutParams as FrameLayout.LayoutParams
        if (keyboardShow) {
            if (layoutParams.bottomMargin != keyboardHeight) {
                layoutParams.bottomMargin = keyboardHeight
                // Reassigning layoutParams is what requests a relayout with the new margin.
                recyclerView.layoutParams = layoutParams
                // keep the input area above the keyboard
                val editContainerLayoutParams = editContainer.layoutParams as MarginLayoutParams
                editContainerLayoutParams.bottomMargin = keyboardHeight
                editContainer.visibility = View.VISIBLE
            }
        } else if (layoutParams.bottomMargin != 0) {
            layoutParams.bottomMargin = 0
            recyclerView.layoutParams = layoutParams
            // The show methods hide the close button; it comes back here once the keyboard is
            // gone.
            closeButton.visibility = View.VISIBLE
            editContainer.visibility = View.GONE
        }
    }

    init {
        recyclerView = ankoView({ PopupRecyclerView(it) }, 0) {
            clipToPadding = false
            addOnScrollListener(object : RecyclerView.OnScrollListener() {
                override fun onScrollStateChanged(recyclerView: RecyclerView, newState: Int) {
                    super.onScrollStateChanged(recyclerView, newState)
                    // Starting a drag cancels any input in progress, hiding the keyboard and
                    // resetting to the normal state.
                    if (newState == RecyclerView.SCROLL_STATE_DRAGGING) {
                        showNormalStatePopup()
                    }
                }
            })
            setOnBlankClick {
                callback?.onBlackClick()
            }
        }.lparams(matchParent, matchParent)
        closeButton = ankoView({ WRImageButton(it) }, 0) {
            scaleType = ImageView.ScaleType.CENTER_CROP
            setImageDrawable(QMUIDrawableHelper.getVectorDrawable(context, R.drawable.icon_cancel_large))
            setOnClickListener {
                callback?.onCloseClick()
            }
        }.lparams(wrapContent, wrapContent) {
            gravity = Gravity.CENTER_HORIZONTAL or Gravity.BOTTOM
            bottomMargin = dip(40)
        }

        editContainer = ankoView({ _QMUIAlphaLinearLayout(it) }, 0) {
            orientation = LinearLayout.VERTICAL
            // Starts hidden and becomes visible only in setKeyboardChange, so the bar never shows
            // before the keyboard does.
            visibility = View.GONE
            gravity = Gravity.BOTTOM
            backgroundColor = ContextCompat.getColor(context, R.color.config_color_60_pure_black)
            ankoView({ _QMUILinearLayout(it) }, 0) {
                orientation = LinearLayout.HORIZONTAL
                gravity = Gravity.BOTTOM
                commentEditText = ankoView({ ContextMenuEditText(it) }, 0) {
                    backgroundColor = ContextCompat.getColor(context, R.color.config_color_transparent)
                    gravity = Gravity.CENTER_VERTICAL
                    // Stops the IME from taking over the screen with its own extract editor in
                    // landscape, so typing stays in this field.
                    imeOptions = EditorInfo.IME_FLAG_NO_EXTRACT_UI
                    setLineSpacing(dip(4).toFloat(), 1f)
                    minHeight = dip(60)
                    setPadding(dip(20), dip(14), 0, dip(14))
                    textColor = ContextCompat.getColor(context, R.color.config_color_white)
                    textSize = 17f
                    hintTextColor = ContextCompat.getColor(context, R.color.config_color_50_white)
                }.lparams(0, wrapContent) {
                    weight = 1f
                }
                sendButton = ankoView({ WRImageButton(it) }, 0) {
                    // Stays disabled until the text watcher below sees text.
                    isEnabled = false
                    setPadding(dip(16), 0, dip(20), 0)
                    // The drawable is mutated before tinting so other users of the same resource
                    // keep their colour; if loading returns null, no image is set.
                    setImageDrawable(QMUIDrawableHelper.getVectorDrawable(context, com.tencent.calvaza.eink.R.drawable.icon_write_review_compose)?.mutate()?.also {
                        QMUIDrawableHelper.setDrawableTintColor(it, ContextCompat.getColor(context, R.color.config_color_white))
                    })
                    setOnClickListener {
                        // REPLY resets to normal (hiding the keyboard) before calling doReplay,
                        // while COMMENT calls doComment first and resets after. NORMAL ignores the
                        // tap. The repost flag is true only when the repost row is visible and its
                        // checkbox is selected.
                        when (currentState) {
                            ReviewPopupLayout.STATE.REPLY -> {
                                showNormalStatePopup()
                                callback?.doReplay(commentEditText, commentEditText.text ?: "")
                            }
                            ReviewPopupLayout.STATE.COMMENT -> {
                                callback?.doComment(commentEditText, commentEditText.text ?: "", mReTweenContainer.visibility == View.VISIBLE && mReTweenCheckBox.isSelected)
                                showNormalStatePopup()
                            }
                            else -> {
                            }
                        }
                    }
                }.lparams(wrapContent, dip(60))
                commentEditText.addTextChangedListener(object : TextWatcher {
                    override fun afterTextChanged(s: Editable?) {
                        // Any non-empty text enables sending, whitespace included.
                        sendButton.isEnabled = s !== null && s.isNotEmpty()
                    }
                    override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {
                    }
                    override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
                    }
                })
            }.lparams(matchParent, wrapContent)
            mReTweenContainer = ankoView({ _QMUILinearLayout(it) }, 0) {
                orientation = LinearLayout.HORIZONTAL
                gravity = Gravity.CENTER_VERTICAL
                // Only a top divider one unit high is drawn, with no left or right inset.
                onlyShowTopDivider(0, 0, 1, ContextCompat.getColor(context, R.color.config_color_25_white))
                linearLayout {
                    orientation = LinearLayout.HORIZONTAL
                    gravity = Gravity.CENTER_VERTICAL
                    // The whole row toggles the checkbox, so tapping the label works too.
                    setOnClickListener {
                        this@ReviewPopupLayout.mReTweenCheckBox.isSelected = !this@ReviewPopupLayout.mReTweenCheckBox.isSelected
                    }
                    mReTweenCheckBox = ankoView({ WRStateListImageView(it) }, 0) {
                        updateDrawable(QMUIDrawableHelper.getVectorDrawable(context, com.tencent.qbar.R.drawable.qmui_icon_checkbox_normal), QMUIDrawableHelper.getVectorDrawable(context, com.tencent.qbar.R.drawable.qmui_icon_checkbox_checked))
                    }
                    mReTweenTv = textView("同时转推") {
                        textColor = ContextCompat.getColor(context, R.color.config_color_75_white)
                        textSize = 14f
                    }.lparams(wrapContent, wrapContent) {
                        leftMargin = dip(6)
                    }
                }.lparams(wrapContent, matchParent) {
                    leftMargin = resources.getDimensionPixelOffset(R.dimen.content_padding_horizontal_medium)
                }
            }.lparams(matchParent, dip(44))
        }.lparams(matchParent, wrapContent) {
            gravity = Gravity.BOTTOM
        }

        // Inflated after every other child, so the menu is the last child and draws above the list
        // and input bar.
        LayoutInflater.from(context).inflate(com.tencent.calvaza.eink.R.layout.fake_context_menu, this)
        mContextMenu = findViewById(com.tencent.calvaza.eink.R.id.contextMenu)
        // Runs only after mContextMenu has been assigned on the line above.
        initContextMenuEvent()
    }

    var callback: Callback? = null

    private enum class STATE {
        NORMAL,     //普通的reviewList状态，不显示键盘
        COMMENT,    //你想说点什么，添加书评
        REPLY       //回复状态
    }

    /**
     * While the keyboard is up this never reopens input: the same tag leaves things as they are, a
     * different tag closes to normal and the caller must ask again. Otherwise it clears the text,
     * hides the close button, shows the repost row per the flag and requests the keyboard; the bar
     * stays hidden until setKeyboardChange runs.
     */
    fun showCommentStatePopup(uniqueTag: String, showSendWithRepost: Boolean) {
        if (isKeyboardShown) {
            if (uniqueTag != tagOnCurrentEditText) {
                showNormalStatePopup()
            }
            return
        }
        tagOnCurrentEditText = uniqueTag
        currentState = ReviewPopupLayout.STATE.COMMENT
        editContainer.visibility = View.GONE
        commentEditText.setText("")
        commentEditText.hint = resources.getString(com.tencent.calvaza.eink.R.string.review_comment_hint)
        closeButton.visibility = View.GONE
        mReTweenContainer.visibility = if (showSendWithRepost) View.VISIBLE else View.GONE
        mReTweenCheckBox.isSelected = false
        QMUIKeyboardHelper.showKeyboard(commentEditText, false)
    }

    /**
     * Same guard as showCommentStatePopup; the hint is built from userName, and the repost row is
     * always hidden in reply mode.
     */
    fun showReplyStatePopup(uniqueTag: String, userName: String) {
        if (isKeyboardShown) {
            if (uniqueTag != tagOnCurrentEditText) {
                showNormalStatePopup()
            }
            return
        }
        tagOnCurrentEditText = uniqueTag
        currentState = ReviewPopupLayout.STATE.REPLY
        editContainer.visibility = View.GONE
        commentEditText.hint = String.format(resources.getString(com.tencent.calvaza.eink.R.string.review_comment_reply_hint),
                userName)
        commentEditText.setText("")
        closeButton.visibility = View.GONE
        mReTweenContainer.visibility = View.GONE
        mReTweenCheckBox.isSelected = false
        QMUIKeyboardHelper.showKeyboard(commentEditText, false)
    }

    /**
     * Hides the bar at once instead of waiting for the keyboard callback. The text and
     * tagOnCurrentEditText are kept, but the show methods clear the text and replace the tag when
     * input next opens.
     */
    fun showNormalStatePopup() {
        currentState = ReviewPopupLayout.STATE.NORMAL
        editContainer.visibility = View.GONE
        closeButton.visibility = View.VISIBLE
        mReTweenCheckBox.isSelected = false
        QMUIKeyboardHelper.hideKeyboard(commentEditText)
    }

    interface Callback {
        fun onCloseClick()
        fun onBlackClick()
        fun doComment(editText: EditText, text: CharSequence, repost: Boolean)
        fun doReplay(editText: EditText, text: CharSequence)
    }

    override var mContextMenuAnchorX: Int = 0

    protected lateinit var mReTweenContainer: QMUILinearLayout
    protected lateinit var mReTweenTv: TextView
    private lateinit var mReTweenCheckBox: WRStateListImageView

    override fun onInterceptTouchEvent(ev: MotionEvent): Boolean {
        // Steals the gesture from the list and buttons only when both the hit test and the
        // intercept check pass.
        if (isContextMenuNeedHitTest(ev) && isContextMenuNeedInterceptTouchEvent(ev)) {
            return true
        }
        return super.onInterceptTouchEvent(ev)
    }

    override fun onKeyDown(keyCode: Int, event: KeyEvent): Boolean {
        // Back closes an open context menu first and is consumed, so it does not reach the
        // enclosing screen.
        if (keyCode == KeyEvent.KEYCODE_BACK && isContextMenuShown()) {
            hideContextMenu()
            return true
        }
        return super.onKeyDown(keyCode, event)
    }

    override fun onLayout(changed: Boolean, left: Int, top: Int, right: Int, bottom: Int) {
        super.onLayout(changed, left, top, right, bottom)
        if (isContextMenuShown()) {
            // Runs after the children are placed, using the input bar's bottom edge as the lower
            // bound for the menu.
            layoutContextMenu(context, left, top, right, editContainer.bottom)
        }
    }

    @SuppressLint("ClickableViewAccessibility")
    override fun onTouchEvent(event: MotionEvent): Boolean {
        // When the hit test applies, the context-menu helper alone decides whether the event is
        // consumed and the frame layout's own handling is skipped.
        if (isContextMenuNeedHitTest(event)) {
            return isContextMenuNeedConsumeTouchEvent(event)
        }
        return super.onTouchEvent(event)
    }

}
