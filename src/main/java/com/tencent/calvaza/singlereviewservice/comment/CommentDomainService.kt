/*
 * Stores a thread's draft-reply tree in CommentRelatedFactor records. Each factor keeps its own
 * direct draft ids, newest first, and a draft count that also covers deeper drafts. addDraft and
 * delDraft run inside beginTxByHostFactor, which holds a batch for the host's factor until the
 * block ends. Both walk the draft's parent ids, so the direct parent's list changes and the host's
 * count and every ancestor's count move by one. Loading, sending, deleting, liking and reporting
 * are left to implementations.
 */
package com.tencent.calvaza.singlereviewservice.comment

import android.content.Context
import com.github.hf.leveldb.util.SimpleWriteBatch
import com.tencent.calvaza.kvDomain.base.KVDomain
import com.tencent.calvaza.singlereviewservice.domain.BaseCommentContent
import com.tencent.calvaza.singlereviewservice.domain.BaseCommentDomainHolder
import rx.Observable
import rx.Subscription

interface CommentDomainService {

    fun hostFactor(hostId: String, commentId: String?): CommentRelatedFactor

    fun factor(commentId: String): CommentRelatedFactor

    fun isHostLocal(hostId: String): Boolean

    fun isOffline(commentId: String): Boolean

    fun load(commentId: String): BaseCommentDomainHolder?

    fun parseDomainAndUpdateDb(content: BaseCommentContent): BaseCommentDomainHolder?

    fun delete(commentId: String)

    fun loadList(hostId: String,
                 commentId: String?,
                 offset: Int? = null,
                 count: Int? = null,
                 isExpandAll: Int = 0): Observable<CommentResultHolder>

    fun send(hostId: String, parentCommentId: String?, content: String)

    /**
     * Level 0 means the draft hangs directly off the host, so only the host's list changes. For a
     * draft with parents [A, B] (level 2), B's list loses it, the host count drops, and the loop
     * over 0..0 lowers A's count. Counts change only when the id was found in the parent's list.
     * The draft's own factor is deleted in every case.
     */
    fun delDraft(hostId: String, commentId: String): Unit = beginTxByHostFactor(hostId) { hostFactor, dataBatch ->
        val factor = factor(commentId)
        val level = factor.level
        if (level == 0) {
            if (hostFactor.delDraft(commentId)) {
                hostFactor.update()
            }
        } else {
            val parentId = factor.getParentId(level - 1)
            val parentFactor = factor(parentId)
            if (parentFactor.delDraft(commentId)) {
                parentFactor.update()
                hostFactor.decDraftCount().update()
                for (i in 0..(level - 2)) {
                    factor(factor.getParentId(i)).decDraftCount().update()
                }
            }
        }
        factor.delete()
    }

    /**
     * Returns the ancestor ids whose records changed, outermost first; capacity two matches
     * MAX_LEVEL. Replying to B, whose parents are [A], gives the draft parents [A, B]: A's count
     * rises in the loop, B receives the draft, and [A, B] is returned. A top-level draft returns
     * an empty list. A comment that already has two parents leaves no slot for the replied-to id,
     * so a reply to it is filed under that comment's second parent.
     */
    fun addDraft(hostId: String, replyCommentId: String?, commentId: String): List<String>  = ArrayList<String>(2).also {
        beginTxByHostFactor(hostId) { hostFactor, dataBatch ->
            val factor = factor(commentId)
            if (replyCommentId == null) {
                factor.updateParentIdByParentFactor(null, hostFactor).update()
                hostFactor.addDraft(commentId).update()
            } else {
                val commentFactor = hostFactor(hostId, replyCommentId)
                factor.updateParentIdByParentFactor(replyCommentId, commentFactor).update()
                hostFactor.incDraftCount().update()
                val commentLevel = factor.level - 1
                for (i in 0..(commentLevel - 1)) {
                    val parentId = factor.getParentId(i)
                    it.add(parentId)
                    factor(parentId).incDraftCount().update()
                }
                val parentId = factor.getParentId(commentLevel)
                it.add(parentId)
                val parentFactor = if (parentId == replyCommentId) commentFactor else factor(parentId)
                parentFactor.addDraft(commentId).update()
            }
        }
    }

    fun accuse(context: Context?, hostId: String, commentId: String, block: Boolean): Subscription

    fun like(commentId: String, isLike: Boolean)

    fun updateCommentCount(hostId: String, count: Int)

    /**
     * The batch is released in finally, so it is returned even when the block throws.
     */
    private inline fun beginTxByHostFactor(hostId: String, block: (hostFactor: CommentRelatedFactor, dataBatch: SimpleWriteBatch) -> Unit) {
        val hostFactor = hostFactor(hostId, null)
        KVDomain.obtainBatch(hostFactor).let {
            try {
                block(hostFactor, it)
            } finally {
                KVDomain.releaseBatch(it)
            }
        }
    }

    /**
     * Builds a new list with transId first, keeping drafts newest first, then raises the count.
     */
    private fun CommentRelatedFactor.addDraft(transId: String): CommentRelatedFactor {
        ArrayList<String>(draftComments.size + 1).let {
            it.add(transId)
            @Suppress("RemoveExplicitTypeArguments")
            it.addAll(draftComments)
            draftComments = it
        }
        return incDraftCount()
    }

    private fun CommentRelatedFactor.incDraftCount(): CommentRelatedFactor {
        setDraftTotalCount(draftCount + 1)
        return this
    }

    private fun CommentRelatedFactor.decDraftCount(): CommentRelatedFactor {
        setDraftTotalCount(draftCount - 1)
        return this
    }

    /**
     * Removes only the first match, working on a copy; returns false and leaves list and count
     * unchanged when transId is absent.
     */
    private fun CommentRelatedFactor.delDraft(transId: String): Boolean {
        with(draftComments) {
            ArrayList(this).let {
                val index = it.indexOf(transId)
                if (index >= 0) {
                    it.removeAt(index)
                    @Suppress("RemoveExplicitTypeArguments")
                    draftComments = it
                    decDraftCount()
                    return true
                }
            }
        }
        return false
    }
}
