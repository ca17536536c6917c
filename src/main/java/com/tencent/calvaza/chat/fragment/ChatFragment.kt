/*
 * Shows one chat conversation, identified by a session id, and keeps its message list and unread
 * state in step with the chat service. On creation it clears unread, then shows local messages and
 * a refreshed session list through `RenderObservable`. After that, watcher callbacks for
 * receiving, sending and send-finish each reload the list from the service. The list is handed to
 * `ChatListAdapter` for display. A static scheme helper picks between opening a new activity,
 * pushing a new chat fragment or staying on the current one.
 */
package com.tencent.calvaza.chat.fragment

import android.content.Context
import android.util.Log
import android.widget.BaseAdapter
import com.tencent.calvaza.CalvaZaFragmentActivity
import com.tencent.calvaza.chat.domain.ChatSession
import com.tencent.calvaza.chat.model.ChatService
import com.tencent.calvaza.chat.watcher.ChatWatcher
import com.tencent.calvaza.easylog.ELog
import com.tencent.calvaza.eink.sfb.SFB
import com.tencent.calvaza.fragment.wereadfragment.CalvaZaFragment
import com.tencent.calvaza.model.domain.ChatMessage
import com.tencent.calvaza.model.domain.User
import com.tencent.calvaza.renderkit.RenderListener
import com.tencent.calvaza.renderkit.RenderObservable
import com.tencent.calvaza.ui.renderkit.RenderSubscriber
import com.tencent.calvaza.scheduler.WRSchedulers
import com.tencent.calvaza.scheme.SchemeHandler
import com.tencent.calvaza.ui.qqface.WRCommonDrawableIcon
import com.tencent.calvaza.ui.topbar.TopBarLayout
import com.tencent.calvaza.util.WRLog
import rx.Observable
import rx.android.schedulers.AndroidSchedulers

class ChatFragment(val chatterSid: String, showKeyBoard: Boolean) : BaseChatFragment(showKeyBoard), ChatWatcher {
    /**
     * Both the service and the session are resolved from `chatterSid` when the fragment is built,
     * so every later load and mark-read call targets that one session.
     */
    private val mService: ChatService = ChatService.getService(chatterSid)
    private val mSession: ChatSession<*> = mService.getChatSession(chatterSid)
    /**
     * Lazy so that the adapter, with the base class's item callback, is created on first use,
     * whether that comes from `createListAdapter` or a render.
     */
    private val mChatListAdapter by lazy {
        ChatListAdapter(chatListItemCallback)
    }

    constructor(session: ChatSession<*>): this(session.sid, false)

    // Builds the chat session id from a user vid
    constructor(Vid: String) : this("v_$Vid", false)

    init {
        try {
            WRLog.log(Log.INFO, TAG, SFB.getSystemHelper().getCurrentSystemInfo().stringInfo)
        } catch (e: Throwable) {
            // logging the system info is best-effort
        }
    }

    /**
     * The log line is written only when something is unread, but `markRead` runs on every call,
     * zero unread included.
     */
    private fun clearUnRead() {
        if(mSession.unreadCount > 0) {
            WRLog.log(Log.VERBOSE, TAG, "markRead:" + mSession.sid)
        }

        mService.markRead(mSession.sid)
    }

    /**
     * Reloads the whole message list off the callable and replaces the adapter data;
     * `scrollToBottom` defaults to true so new content is brought into view.
     */
    private fun refreshNewMessage(scrollToBottom: Boolean = true) {
        bindObservable(Observable.fromCallable { mService.loadMessageList(mSession.sid) }) {
            // While the container is scrolling, the update waits 200 ms; otherwise the delay is 0.
            runAfterAnimation({
                mChatListAdapter.setData(it)
                if(scrollToBottom) {
                    chatContainerView.scrollToBottom()
                }
                mChatListAdapter.notifyDataSetChanged()
            }, if(chatContainerView.mScrolling) 200 else 0)
        }
    }

    override fun clearOnCreate() {
        clearUnRead()
        // The local list and the session-list update are passed together to `RenderObservable`,
        // and each non-null list it delivers replaces the adapter data and scrolls to the bottom.
        val localData = Observable.fromCallable { mService.loadMessageList(mSession.sid) }
        val netData = mService.updateSessionList()
        bindObservable(RenderObservable(localData, netData).fetch(), object: RenderSubscriber<List<ChatMessage>>() {
            init {
                setRenderListener(object : RenderListener<List<ChatMessage>?> {
                    override fun render(data: List<ChatMessage>?) {
                        if(data != null) {
                            mChatListAdapter.setData(data)
                            mChatListAdapter.notifyDataSetChanged()
                            chatContainerView.scrollToBottom()
                        }
                    }
                })
            }
        })
    }

    override fun createListAdapter(): BaseAdapter {
        return mChatListAdapter
    }

    override fun initTopBarView(topBar: TopBarLayout) {
        var sessionName: CharSequence = mSession.getSessionName(context)
        // The cast is nullable, so a session whose `toWho` is null simply gets no verify icon.
        val user = mSession.toWho as User?

        if(user?.isV == true) {
            sessionName = WRCommonDrawableIcon.generateVerifyMedium(
                    context, sessionName, false)
        }
        topBar.setEmojiTitle(sessionName)

        if(chatterSid == "v_10000") {
        }
    }

    /**
     * Once the session list update is bound, the list is reloaded and scrolled to the bottom, then
     * marked read again so the incoming message is not left counted as unread.
     */
    override fun onReceiveChat() {
        bindObservable(mService.updateSessionList(), {
            refreshNewMessage()
            clearUnRead()
        })
    }

    /**
     * Refreshes without scrolling, so the user's position is kept after their own send completes.
     */
    override fun onSendFinish() {
        bindObservable(mService.updateSessionList(), {
            refreshNewMessage(false)
        })
    }

    override fun onSending() {
        refreshNewMessage(false)
    }

    override fun resendMessage(message: ChatMessage) {
        // Errors are turned into an empty completion, so `doOnTerminate` still refreshes the list
        // after a failed resend and no error reaches `subscribe()`.
        mService.send(message)
                .onErrorResumeNext(Observable.empty())
                .compose(bindToLifecycle())
                .observeOn(AndroidSchedulers.mainThread())
                .doOnTerminate { refreshNewMessage(false) }
                .subscribe()
    }

    override fun sendText(content: String) {
        ELog.log(Log.DEBUG, TAG, "sendText: " + content)
        // The text is routed to this session via `toUser` and sent on a background scheduler.
        // Either way, success or a swallowed error, the list is reloaded on the main thread and
        // scrolled to the bottom.
        mService.sendText(content)
                .compose(mService.toUser(mSession.sid))
                .subscribeOn(WRSchedulers.background())
                .onErrorResumeNext(Observable.empty())
                .compose(bindToLifecycle())
                .observeOn(AndroidSchedulers.mainThread())
                .doOnTerminate { refreshNewMessage() }
                .subscribe()
    }

    override fun goToUserProfile(user: User) {
    }

    companion object {
        @JvmStatic
        fun handleSchemeJump(context: Context, fragment: CalvaZaFragment?, sid: String, userVid: String, from: SchemeHandler.From) {
            val topActivity = fragment?.activity
            // With no fragment, or a host activity that is not a CalvaZaFragmentActivity, a new
            // activity is opened from userVid. A FakeScreen caller is popped first.
            if(fragment == null || (topActivity != null && topActivity !is CalvaZaFragmentActivity)) {
                if(from == SchemeHandler.From.FakeScreen && fragment != null) {
                    fragment.popBackStack()
                }
                context.startActivity(CalvaZaFragmentActivity.createIntentForChat(context, userVid))
            } else {
                // Nothing happens when the current fragment already shows this `sid`. A FakeScreen
                // caller is replaced by the new chat rather than kept under it. A non-null
                // fragment whose activity is null also lands here.
                if(!(fragment is ChatFragment && fragment.chatterSid == sid)) {
                    val chatFragment = ChatFragment(sid, false)
                    if(from == SchemeHandler.From.FakeScreen) {
                        fragment.startFragmentAndDestroyCurrent(chatFragment)
                    } else {
                        fragment.startFragment(chatFragment)
                    }
                }
            }
        }
    }
}
