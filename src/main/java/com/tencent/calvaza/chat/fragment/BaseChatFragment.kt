/*
 * Base chat screen fragment: subclasses supply the adapter, top bar, sending, resending and
 * profile navigation, while this class lazily builds the ChatContainerView, routes its back and
 * compose callbacks, and handles list item taps. onCreateView calls clearOnCreate before first
 * touching chatContainerView, which triggers createChatView. The keyboard is hidden before going
 * back, dragging or jumping elsewhere.
 */
package com.tencent.calvaza.chat.fragment

import android.view.View
import android.widget.BaseAdapter
import com.tencent.calvaza.ReaderFragmentActivity
import com.tencent.calvaza.book.BookHelper
import com.tencent.calvaza.chat.view.ChatContainerView
import com.tencent.calvaza.chat.view.ChatListItemCallback
import com.tencent.calvaza.commonwatcher.BookUnSupportWatcher
import com.tencent.calvaza.fragment.wereadfragment.CalvaZaFragment
import com.tencent.calvaza.model.domain.ChatMessage
import com.tencent.calvaza.model.domain.User
import com.tencent.calvaza.scheme.SchemeHandler
import com.tencent.calvaza.ui.topbar.TopBarLayout
import moai.core.watcher.Watchers

abstract class BaseChatFragment(protected var mShowKeyBoard: Boolean) : CalvaZaFragment() {

    protected val chatContainerView: ChatContainerView by lazy { createChatView() }
    protected val adapter: BaseAdapter by lazy { createListAdapter() }

    protected abstract fun createListAdapter(): BaseAdapter
    protected abstract fun clearOnCreate()
    protected abstract fun initTopBarView(topBar: TopBarLayout)
    protected abstract fun sendText(content: String)
    protected abstract fun resendMessage(message: ChatMessage)
    protected abstract fun goToUserProfile(user: User)

    /**
     * Empty text is dropped, but whitespace-only text still reaches sendText.
     */
    private fun doCompose(content: String) {
        if (content.isNotEmpty()) {
            sendText(content)
        }
    }

    protected open fun createChatView(): ChatContainerView {
        // The anonymous subclass forwards adapter creation and top bar setup to this fragment's
        // abstract hooks.
        val chatContainerView = object : ChatContainerView(context) {
            override fun createAdapter(): BaseAdapter {
                return adapter
            }

            override fun initTopBar(topBar: TopBarLayout) {
                initTopBarView(topBar)
            }
        }
        chatContainerView.setChatContainerViewCallback(object : ChatContainerView.ChatContainerViewCallback {
            override fun onClickBackButton() {
                popBackStack()
            }

            override fun onCompose(content: String?) {
                content?.let { doCompose(it) }
            }

        })
        // Read when the view is first built; setting it afterwards does not re-trigger the delayed
        // input state.
        if (mShowKeyBoard) {
            chatContainerView.requireDelayToInputState()
        }
        return chatContainerView
    }

    override fun onCreateView(): View {
        // Runs before the first access to chatContainerView, so on first creation it precedes
        // createChatView.
        clearOnCreate()
        return chatContainerView
    }

    protected var chatListItemCallback: ChatListItemCallback = object : ChatListItemCallback {
        override fun resend(message: ChatMessage) {
            resendMessage(message)
        }

        override fun goToReader(chatMessage: ChatMessage) {
            val book = chatMessage.content.book
            val chapter = chatMessage.content.chapter
            // Opens the reader at the chapter only when book and chapter are both present and the
            // app supports the book; otherwise BookUnSupportWatcher observers are notified.
            if (book != null && chapter != null && BookHelper.isAppSupportBook(book)) {
                this@BaseChatFragment.startActivity(ReaderFragmentActivity.createIntentForReadBookWithChapterUid(activity, book.bookId, chapter.chapterUid));
            } else {
                Watchers.of(BookUnSupportWatcher::class.java).bookUnSupport()
            }
        }

        override fun callSchemeJump(scheme: String?) {
            hideKeyBoard()
            SchemeHandler.DefaultHandler(activity).handleScheme(scheme)
        }

        // Book detail reuses the reader path after hiding the keyboard.
        override fun goToBookDetail(chatMessage: ChatMessage) {
            hideKeyBoard()
            goToReader(chatMessage)
        }

        override fun goToProfile(vuid: String?) {

        }

        override fun gotoBookInventoryDetail(chatMessage: ChatMessage) {
            hideKeyBoard()
        }

        override fun gotoArticleDetail(articleId: String?) {
            hideKeyBoard()
        }
    }

    override fun onDragStart() {
        super.onDragStart()
        hideKeyBoard()
    }

    /**
     * The back button also arrives here through onClickBackButton, so both paths hide the keyboard
     * first.
     */
    override fun popBackStack() {
        hideKeyBoard()
        super.popBackStack()
    }
}
