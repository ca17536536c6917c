/*
 * Abstract chat screen that inflates a top bar, a message list and a bottom bar, then puts a chat
 * editor in the bottom bar's centre slot. Subclasses supply the top-bar setup and the list
 * adapter. Both are called from the constructor, so their overrides run before any subclass
 * properties are initialised. Tapping a list item or starting a touch drag hides the keyboard.
 * Pressing the send key passes the typed text to the registered callback and clears the field.
 */
package com.tencent.calvaza.chat.view

import android.content.Context
import android.text.InputType
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.inputmethod.EditorInfo
import android.widget.AbsListView
import android.widget.BaseAdapter
import android.widget.LinearLayout
import androidx.core.content.ContextCompat
import com.qmuiteam.qmui.kotlin.matchParent
import com.qmuiteam.qmui.kotlin.wrapContent
import com.qmuiteam.qmui.util.QMUIKeyboardHelper
import com.qmuiteam.qmui.widget.QMUIWindowInsetLayout2
import com.tencent.calvaza.eink.R
import com.tencent.calvaza.home.view.handleKeyBoard
import com.tencent.calvaza.ui.base.WRListView
import com.tencent.calvaza.ui.base.bindView
import com.tencent.calvaza.ui.bottombar.BottomBar
import com.tencent.calvaza.ui.bottombar.BottomBarButton
import com.tencent.calvaza.ui.topbar.TopBarLayout
import com.tencent.calvaza.ui.topbar.TopBarShadowHelper

/**
 * Chat 容器View
 * 展示 ChatListView 以及底部 ChatEditor
 */
abstract class ChatContainerView @JvmOverloads constructor(
        context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0) : QMUIWindowInsetLayout2(context, attrs, defStyleAttr) {
    private val mTopBar: TopBarLayout by bindView(R.id.topbar)
    protected val mListView: WRListView by bindView(R.id.chat_list_view)
    protected val mBottomBar: BottomBar by bindView(R.id.bottom_bar)

    /**
     * Assigned in init before the setup methods run, since hideKeyBoard and initEditor read its
     * input layout.
     */
    private val mChatEditorContainer: ChatEditorContainer
    private var mChatContainerViewCallback: ChatContainerViewCallback? = null

    /**
     * Set true for 200 ms after each scrollToBottom selection, then reset.
     */
    var mScrolling: Boolean = false

    /**
     * ChatContainerView 品相共有的操作栏回调
     */
    interface ChatContainerViewCallback {
        fun onClickBackButton()

        fun onCompose(text: String?)
    }

    init {
        // Must come first; initListView and initEditor below dereference this container.
        mChatEditorContainer = ChatEditorContainer(context)
        LayoutInflater.from(context).inflate(R.layout.chat_container_view_content, this, true)
        setBackgroundColor(ContextCompat.getColor(context, com.tencent.qbar.R.color.app_bg))
        initTopBar(mTopBar)
        initListView()
        initEditor()
        // Runs after initListView so the shadow helper gets the list with its adapter already set.
        TopBarShadowHelper.init(mTopBar, mListView, false)
        mTopBar.fitsSystemWindows = true
    }

    protected abstract fun initTopBar(topBar: TopBarLayout)

    protected abstract fun createAdapter(): BaseAdapter


    private fun hideKeyBoard(): Boolean {
        return QMUIKeyboardHelper.hideKeyboard(mChatEditorContainer.inputLayout.editText)
    }

    private fun initListView() {
        mListView.adapter = createAdapter()
        mListView.isVerticalScrollBarEnabled = false
        // Any item tap dismisses the keyboard; the return value of hideKeyBoard is ignored.
        mListView.setOnItemClickListener { _, _, _, _ -> hideKeyBoard() }
        mListView.setOnScrollListener(object : AbsListView.OnScrollListener {

            override fun onScrollStateChanged(absListView: AbsListView, i: Int) {
                // Only a finger drag hides the keyboard; flings and programmatic scrolls like
                // scrollToBottom leave it open.
                if (i == AbsListView.OnScrollListener.SCROLL_STATE_TOUCH_SCROLL) {
                    this@ChatContainerView.hideKeyBoard()
                }
            }

            override fun onScroll(absListView: AbsListView, i: Int, i1: Int, i2: Int) {

            }
        })


    }

    private fun showKeyBoard() {
        QMUIKeyboardHelper.showKeyboard(mChatEditorContainer.inputLayout.editText, false)
    }

    protected open fun initEditor() {
        // The back button forwards to the callback; before setChatContainerViewCallback is called,
        // taps do nothing.
        mBottomBar.addButton(BottomBarButton.generateBackButton(context) { mChatContainerViewCallback?.onClickBackButton() }, BottomBar.BottomBarButtonPosition.Left)
        // Binds the bottom bar's paging buttons to scroll this list.
        mBottomBar.addPagingButtonToScrollView(mListView)
        mBottomBar.showLeftCenterDivider()
        mChatEditorContainer.inputLayout.editText.setHint("请输入反馈内容")
        mChatEditorContainer.inputLayout.editText.maxLines = 5
        // The send action routes to onImeActionSendCall through the input layout's callback.
        mChatEditorContainer.inputLayout.editText.setImeOptions(EditorInfo.IME_ACTION_SEND)
        mChatEditorContainer.inputLayout.editText.setRawInputType(InputType.TYPE_CLASS_TEXT)
        mChatEditorContainer.inputLayout.setCallback(object : ChatEditorInputLayout.ChatEditorCallback {
            override fun requireScrollToBottom() {
                scrollToBottom()
            }

            override fun requireShowKeyboard(toShow: Boolean) {
                if (toShow) {
                    showKeyBoard()
                } else {
                    hideKeyBoard()
                }
            }

            // Null or whitespace-only text is rejected, for example "   " trims to "" and returns
            // false.
            override fun isInputLegal(inputText: String?): Boolean {
                val text = inputText?.trim()
                return (text != null && text.isNotEmpty())

            }

            // The untrimmed text is sent. The field is cleared even when no callback is
            // registered, so the text is then discarded.
            override fun onImeActionSendCall() {
                mChatContainerViewCallback?.onCompose(mChatEditorContainer.inputLayout.editTextText.toString())
                mChatEditorContainer.inputLayout.editTextText = ""
            }
        })
        mChatEditorContainer.layoutParams = LinearLayout.LayoutParams(matchParent, wrapContent)
        mBottomBar.addView(mChatEditorContainer, BottomBar.BottomBarButtonPosition.Center)
    }

    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        // The height spec is passed through handleKeyBoard before the normal measure.
        super.onMeasure(widthMeasureSpec, handleKeyBoard(heightMeasureSpec))
    }


    /**
     * 供外部调用，用以延迟进入输入状态，给到切换时长
     */
    fun requireDelayToInputState() {
        // A 300 ms delay lets the screen transition finish before focus moves and the keyboard
        // opens.
        postDelayed({
            mChatEditorContainer.inputLayout.editText.requestFocus()
            showKeyBoard()
        }, 300)
    }


    fun scrollToBottom() {
        // Without an adapter there is nothing to scroll, so it returns before posting.
        if (mListView.adapter == null) return
        // Posted so the selection runs after the list has handled pending changes, such as newly
        // added messages.
        mListView.post {
            mListView.setSelection(mListView.adapter.count - 1)
            mScrolling = true
            postDelayed({ mScrolling = false }, 200)
        }
    }

    /**
     * Only one callback is kept; a later call replaces the earlier one.
     */
    fun setChatContainerViewCallback(chatContainerViewCallback: ChatContainerViewCallback) {
        mChatContainerViewCallback = chatContainerViewCallback
    }

}
