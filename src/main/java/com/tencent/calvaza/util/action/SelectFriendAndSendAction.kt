/*
 * Default methods let a host open a friend picker and send books or profiles to a user as chat
 * messages. The picker is pushed with startFragment and reports the chosen user through a
 * callback. Each send method builds a ChatService observable, composes it with toUser, and
 * subscribes through bindObservable, reacting only to errors.
 */
package com.tencent.calvaza.util.action

import android.util.Log
import com.tencent.calvaza.chat.fragment.ChatFragment
import com.tencent.calvaza.chat.model.ChatService
import com.tencent.calvaza.fragment.base.FragmentCommendAction
import com.tencent.calvaza.fragment.base.ObservableBindAction
import com.tencent.calvaza.model.domain.Book
import com.tencent.calvaza.model.domain.User
import com.tencent.calvaza.model.domain.UserInfo
import com.tencent.calvaza.network.WRKotlinService.Companion.of
import com.tencent.calvaza.user.friend.fragment.SelectUserFragment
import com.tencent.calvaza.user.friend.fragment.WRSelectFriendFragment
import com.tencent.calvaza.util.Toasts
import com.tencent.calvaza.util.WRLog
import com.tencent.calvaza.util.log.osslog.OsslogCollect
import com.tencent.calvaza.util.log.osslog.OsslogDefine

interface SelectFriendAndSendAction : FragmentCommendAction,ObservableBindAction {
    /**
     * On selection, onSelectUser runs first, then the optional chat navigation, then the optional
     * log report; with the defaults a chat opens and nothing is logged.
     */
    fun selectFriendAndSend(openChatFragment: Boolean = true, name: OsslogDefine.KVItemName?=null, onSelectUser: (User) -> Unit) {
        val fragment = WRSelectFriendFragment(object : SelectUserFragment.SelectCallback {
            override fun onSelect(user: User, fragment: SelectUserFragment) {
                onSelectUser(user)
                if (openChatFragment) {
                    // Navigates from the picker fragment passed to onSelect, not from the host.
                    fragment.startFragmentAndDestroyCurrent(ChatFragment(user.userVid), true)
                }
                if (name != null) {
                    OsslogCollect.logReport(name)
                }
            }
        }, true, true)
        startFragment(fragment)

    }

    fun sendBookToUser(userVid: String, book: Book) {
        // The book message observable is composed with the transformer from toUser(userVid); each
        // step looks up the service through of.
        val observable = of(ChatService::class.java).sendBook(book).compose(of(ChatService::class.java).toUser(userVid))
        // Results are ignored; a failure shows a retry toast and logs the throwable under TAG.
        bindObservable(observable, onNext = {}, onError = {
            Toasts.s("发送失败，请重试")
            WRLog.log(Log.ERROR, TAG, "Error on send book to friend", it)
        })
    }

    /**
     * Same flow as sendBookToUser, but built with sendOfficialBook.
     */
    fun sendOfficialBookToUser(userVid: String, book: Book) {
        val observable = of(ChatService::class.java)
                .sendOfficialBook(book).compose(of(ChatService::class.java).toUser(userVid))
        bindObservable(observable, onNext = {}, onError = {
            Toasts.s("发送失败，请重试")
            WRLog.log(Log.ERROR, TAG, "Error on send Official book to friend", it)
        })
    }

    /**
     * Same flow as sendBookToUser, but built with sendLectureBook.
     */
    fun sendLectureBookToUser(userVid: String, book: Book) {
        val observable = of(ChatService::class.java)
                .sendLectureBook(book).compose(of(ChatService::class.java).toUser(userVid))
        bindObservable(observable, onNext = {}, onError = {
            Toasts.s("发送失败，请重试")
            WRLog.log(Log.ERROR, TAG, "Error on send Lecture book to friend", it)
        })
    }

    /**
     * Sends the profile of user and userInfo to toUserVid, which can differ from that user.
     */
    fun sendProfileToUser(user: User, userInfo: UserInfo, toUserVid: String) {
        val observable = of(ChatService::class.java).sendProfile(user, userInfo).compose(of(ChatService::class.java).toUser(toUserVid))
        bindObservable(observable, onNext = {}, onError = {
            Toasts.s("发送失败，请重试")
            WRLog.log(Log.ERROR, TAG, "Error on send profile to friend", it)
        })
    }

    companion object {
        /**
         * The simple class name, used as the log tag by every send error handler.
         */
        private val TAG: String = SelectFriendAndSendAction::class.java.simpleName
    }
}
