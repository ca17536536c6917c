/*
 * Wraps one EditorInputView in a constraint layout and forwards its events to a ChatEditorCallback
 * given through setCallback. Height changes of the input switch the container's padding between
 * single-line and multi-line values. The callback is read when each event fires, so a callback set
 * after construction still receives them.
 */
package com.tencent.calvaza.chat.view

import android.content.Context
import android.os.Build
import android.view.inputmethod.EditorInfo
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.content.ContextCompat
import com.qmuiteam.qmui.kotlin.alignParent4
import com.qmuiteam.qmui.util.QMUIDisplayHelper
import com.qmuiteam.qmui.util.QMUIViewHelper
import com.tencent.qbar.R
import com.tencent.calvaza.font.FontRepo
import com.tencent.calvaza.fontsize.FontSizeManager
import com.tencent.calvaza.home.storyFeed.view.EditorInputView
import com.tencent.calvaza.ui._QMUIConstraintLayout
import com.tencent.calvaza.ui.base.BlockShareTextActionModeCallBack
import moai.core.utilities.deviceutil.Devices
import org.jetbrains.anko.dip
import org.jetbrains.anko.hintTextColor
import org.jetbrains.anko.horizontalPadding
import org.jetbrains.anko.wrapContent

class ChatEditorInputLayout(context: Context) : _QMUIConstraintLayout(context) {

  val editText: EditorInputView = createInputView(context)

  private var mChatEditorCallback: ChatEditorCallback? = null

  /**
   * Returns an empty string when the view's text is null.
   */
  var editTextText: CharSequence
    get() = editText.text ?: ""
    set(value) {
      editText.setText(value)
    }

  init {
    // Width 0 lets the constraints size the view; side margins are added only on screens wider
    // than 406 dp.
    addView(editText, ConstraintLayout.LayoutParams(0, wrapContent).apply {
      alignParent4()
      if (Devices.getScreenWidth(context) > context.dip(406)) {
        leftMargin = context.dip(11)
        rightMargin = context.dip(16)
      }
    })
    // Runs only when the input's height changed: several lines get 7 dp top and 6 dp bottom
    // padding, while a single line gets only 10 dp at the bottom.
    editText.addOnLayoutChangeListener { _, _, top, _, bottom, _, oldTop, _, oldBottom ->
      if (oldBottom - oldTop != bottom - top) {
        if (editText.lineCount != 1) {
          setPadding(0, context.dip(7), 0, context.dip(6))
        } else {
          setPadding(0, 0, 0, context.dip(10))
        }
        // Posted so the relayout is requested after the layout pass that fired this listener.
        editText.post { requestLayout() }
      }
    }
    initEvent()
  }

  /**
   * False when no callback is set, since a null result does not equal true.
   */
  fun isInputLegal() =
      mChatEditorCallback?.isInputLegal(editText.text?.toString()) == true

  private fun createInputView(context: Context): EditorInputView {
    return EditorInputView(context).apply {
      id = QMUIViewHelper.generateViewId()
      horizontalPadding = 0
      FontSizeManager.fontAdaptive(this) {
        textSize = FontSizeManager.toFontSize(16f)
      }
      hintTextColor = ContextCompat.getColor(context, R.color.black_8)
      typeface = FontRepo.getTypefaceIfReady("source_han_sans_cn_regular.ttf")
      includeFontPadding = false

      // setLineHeight needs API 28; older versions add 6 scaled units of extra line spacing
      // instead.
      if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
        lineHeight = context.dip(FontSizeManager.toFontSize(26))
      } else {
        val lineSpacingExtra = QMUIDisplayHelper.dpToPx(FontSizeManager.toFontSize(6)).toFloat()
        setLineSpacing(lineSpacingExtra, 1.0f)
      }
      customSelectionActionModeCallback = BlockShareTextActionModeCallBack()
    }
  }

  private fun initEvent() {
    editText.run {
      // A tap, like gaining focus below, asks for a scroll to the bottom 200 ms later.
      setOnClickListener {
        it.postDelayed({
          mChatEditorCallback?.requireScrollToBottom()
        }, 200)
      }
      setOnFocusChangeListener { view, hasFocus ->
        if (hasFocus) {
          view.postDelayed({
            mChatEditorCallback?.requireScrollToBottom()
          }, 200)
        }
      }
      // DONE only asks to hide the keyboard; other actions send only when isInputLegal passes, and
      // true is returned in every case.
      setOnEditorActionListener { _, actionId, _ ->
        var handled = true
        if (actionId == EditorInfo.IME_ACTION_DONE) {
          mChatEditorCallback?.requireShowKeyboard(false)
        } else {
          if (isInputLegal()) {
            mChatEditorCallback?.onImeActionSendCall()
          }
        }
        handled
      }
    }
  }

  fun setCallback(callback: ChatEditorCallback) {
    this.mChatEditorCallback = callback
  }

  interface ChatEditorCallback {

    fun onImeActionSendCall()

    fun requireShowKeyboard(toShow: Boolean)

    fun requireScrollToBottom()

    fun isInputLegal(inputText: String?): Boolean
  }
}
