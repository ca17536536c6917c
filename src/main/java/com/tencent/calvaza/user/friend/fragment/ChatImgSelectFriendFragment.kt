/*
 * Lets the user pick a friend and shares an image file with them: doSelect does nothing for a null
 * pick, otherwise it starts sending the image to the chosen user's vid and replaces this screen
 * with that user's chat.
 */
package com.tencent.calvaza.user.friend.fragment

import com.tencent.calvaza.chat.fragment.ChatFragment
import com.tencent.calvaza.chat.model.ChatService
import com.tencent.calvaza.chat.watcher.ChatWatcher
import com.tencent.calvaza.model.domain.ChatMessage
import com.tencent.calvaza.model.domain.User
import com.tencent.calvaza.network.WRKotlinService.Companion.of
import com.tencent.calvaza.util.Toasts
import moai.core.watcher.Watchers
import rx.Subscriber

class ChatImgSelectFriendFragment(val imageFilePath: String) : WRSelectFriendFragment(null, true) {

    override fun doSelect(user: User?, userSelectFragment: SelectUserFragment?) {
        user ?: return
        sendImageToUser(user.userVid, imageFilePath)
        startFragmentAndDestroyCurrent(ChatFragment(user.userVid))
    }

    private fun sendImageToUser(vid: String, imagePath: String) {
        // The sendImage stream is passed through toUser(vid), so the sent message is addressed to
        // the chosen user.
        val observable = of(ChatService::class.java).sendImage(imagePath).compose(of(ChatService::class.java).toUser(vid))
        bindObservable(observable, object : Subscriber<ChatMessage>() {
            override fun onCompleted() {
                // Only a completed send notifies the chat watchers; an error shows a toast
                // instead, and onNext ignores each emitted message.
                Watchers.of(ChatWatcher::class.java).onSendFinish()
            }

            override fun onError(e: Throwable) {
                Toasts.s("分享失败")
            }

            override fun onNext(message: ChatMessage) {

            }
        })
    }
}
