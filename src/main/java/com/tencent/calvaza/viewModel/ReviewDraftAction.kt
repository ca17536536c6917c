/*
 * Default interface methods that let implementers save, read and delete review drafts by key, each
 * forwarding to the SingleReviewService obtained through WRKotlinService.of.
 */
package com.tencent.calvaza.viewModel

import com.tencent.calvaza.network.WRKotlinService
import com.tencent.calvaza.review.domain.Draft
import com.tencent.calvaza.singlereviewservice.model.SingleReviewService

interface ReviewDraftAction {

    /**
     * 添加草稿
     */
    fun addDraft(key: String, content: String, isRepostChecked: Boolean){
        // The same key must be passed to getDraft and removeDraft to reach this draft.
        WRKotlinService.of(SingleReviewService::class.java).addDraft(key,  content, isRepostChecked)
    }

    /**
     * 获取草稿
     */
    fun getDraft(key: String): Draft?{
        return WRKotlinService.of(SingleReviewService::class.java).getDraft(key)
    }


    /**
     * 删除草稿
     */
    fun removeDraft(key: String){
        WRKotlinService.of(SingleReviewService::class.java).removeDraft(key)
    }
}
