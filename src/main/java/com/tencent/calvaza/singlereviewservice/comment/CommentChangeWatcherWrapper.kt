/*
 * Wraps a CommentChangeWatcher in a weak reference and binds itself to Watchers on the given
 * scheduler, which defaults to the main thread, when constructed. Each callback is forwarded while
 * the real watcher is alive. Once it has been collected, the next event unbinds the wrapper
 * instead, so being registered does not keep the watcher reachable.
 */
package com.tencent.calvaza.singlereviewservice.comment

import com.tencent.calvaza.singlereviewservice.domain.BaseCommentDomainHolder

import java.lang.ref.WeakReference

import moai.core.watcher.Watchers

import rx.Scheduler
import rx.android.schedulers.AndroidSchedulers

class CommentChangeWatcherWrapper
constructor(watcher: CommentChangeWatcher, observeOn: Scheduler = AndroidSchedulers.mainThread()) : CommentChangeWatcher {

    private val watcherRef: WeakReference<CommentChangeWatcher> = WeakReference(watcher)


    private inline fun withWatcher(block: (watcher: CommentChangeWatcher) -> Unit) {
        // apply returns its non-null receiver, so the elvis branch runs, and calls release, only
        // when get() yields null.
        watcherRef.get()?.apply (block)?:release()
    }
    override fun onCommentDel(type: Int, commentId: String) {
       withWatcher { it.onCommentDel(type, commentId) }
    }

    override fun onCommentForbidden(type: Int, commentId: String) {
        withWatcher { it.onCommentForbidden(type, commentId) }
    }

    override fun onCommentAdd(domain: BaseCommentDomainHolder, parentCommentIdList: List<String>) {
        withWatcher { it.onCommentAdd(domain, parentCommentIdList) }
    }

    override fun onCommentCountChange(type: Int, hostId: String, newCommentCount: Int) {
        withWatcher { it.onCommentCountChange(type, hostId, newCommentCount) }
    }

    override fun onCommentLikeChange(type: Int, commentId: String, isLike: Boolean) {
        withWatcher { it.onCommentLikeChange(type, commentId, isLike) }
    }

    override fun onCommentSend(type: Int, newCommentId: String, oldCommentId: String) {
        withWatcher { it.onCommentSend(type, newCommentId, oldCommentId) }
    }

    // This init block comes after the watcherRef initializer, so the reference is already set
    // before the wrapper is bound and can receive events.
    init {
        Watchers.bind(this, observeOn)
    }

    // Can be called directly to unbind early. After clear(), any event that still arrives finds
    // null and calls release again.
    fun release() {
        Watchers.unbind(this)
        watcherRef.clear()
    }
}
