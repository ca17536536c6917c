/*
 * Adds or removes the current user's vid in a review's repostBy and repostByForList, then persists
 * the record with update(). The flag reads the other way round from the like action: isRepost true
 * adds and false removes. The SimpleWriteBatch argument is not used.
 */
package com.tencent.calvaza.singlereviewservice.model

import com.github.hf.leveldb.util.SimpleWriteBatch
import com.tencent.calvaza.kvDomain.generate.KVReviewRelatedFactor
import com.tencent.calvaza.model.domain.User

/**
 * 保存转发的书评action
 */
private class SaveRepostReviewAction (private val isRepost: Boolean, private val myself: User) : (KVReviewRelatedFactor, SimpleWriteBatch) -> Unit {
    override fun invoke(kvReviewRelatedFactor: KVReviewRelatedFactor, _unused: SimpleWriteBatch) {
        val repostBy = kvReviewRelatedFactor.repostBy
        if (!isRepost) {
            repostBy.remove(myself.userVid)
        } else {
            // New reposters go to index 0, so the newest one comes first.
            repostBy.add(0, myself.userVid)
        }
        kvReviewRelatedFactor.repostBy = repostBy

        val repostByForList = kvReviewRelatedFactor.repostByForList
        if (!isRepost) {
            repostByForList.remove(myself.userVid)
        } else {
            repostByForList.add(0, myself.userVid)
        }
        kvReviewRelatedFactor.repostByForList = repostByForList
        kvReviewRelatedFactor.update()
    }

}
