/*
 * Key-value action that records a chapter-review like or unlike by the user id myself in both like
 * lists, then calls update(); the batch argument is unused.
 */
package com.tencent.calvaza.singlereviewservice.model

import com.github.hf.leveldb.util.SimpleWriteBatch
import com.tencent.calvaza.kvDomain.generate.KVReviewRelatedFactor

/**
 * @Description: 章评点赞或取消点赞后计算的业务逻辑
 */
private class LikeChapterReviewAction(private val isUnlike: Boolean,
                                      private val myself : String) : Function2<KVReviewRelatedFactor, SimpleWriteBatch, Unit> {

    override fun invoke(domain: KVReviewRelatedFactor, batch: SimpleWriteBatch) {
        // A like inserts the id at index 0, newest first; an unlike removes one occurrence with
        // minusAssign.
        domain.likes = domain.likes.also { if (isUnlike) it.minusAssign(myself) else it.add(0, myself) }
        domain.likesForList = domain.likesForList.also { if (isUnlike) it.minusAssign(myself) else it.add(0, myself) }
        domain.update()
    }

}
