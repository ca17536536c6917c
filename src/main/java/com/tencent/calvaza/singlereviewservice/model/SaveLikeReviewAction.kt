/*
 * Adds or removes the current user's vid in a review's KVReviewRelatedFactor, in both likes and
 * likesForList, then persists the record with update(). When isUnlike is true the vid is removed,
 * otherwise it is added. The SimpleWriteBatch argument is not used.
 */
package com.tencent.calvaza.singlereviewservice.model

import com.github.hf.leveldb.util.SimpleWriteBatch
import com.tencent.calvaza.kvDomain.generate.KVReviewRelatedFactor
import com.tencent.calvaza.model.domain.User

/**
 * 保存赞过的书评action
 */
private class SaveLikeReviewAction (private val isUnlike: Boolean, private val myself: User) : (KVReviewRelatedFactor, SimpleWriteBatch) -> Unit {
    override fun invoke(kvReviewRelatedFactor: KVReviewRelatedFactor, _unused: SimpleWriteBatch) {
        val likes = kvReviewRelatedFactor.likes
        if (isUnlike) {
            likes.remove(myself.userVid)
        } else {
            // New likers go to index 0, so the most recent one comes first.
            likes.add(0, myself.userVid)
        }
        kvReviewRelatedFactor.likes = likes

        val likesForList = kvReviewRelatedFactor.likesForList
        if (isUnlike) {
            likesForList.remove(myself.userVid)
        } else {
            likesForList.add(0, myself.userVid)
        }
        kvReviewRelatedFactor.likesForList = likesForList
        // Both lists are assigned back before this call, so one update() writes both changes.
        kvReviewRelatedFactor.update()
    }

}
