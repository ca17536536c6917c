/*
 * Ignores the synced card info, even when it is null, and redraws the buy button for the captured
 * chapter, which requires the presenter's mBook to be non-null.
 */
package com.tencent.calvaza.lecture

import com.tencent.calvaza.membership.model.MemberCardInfo
import com.tencent.calvaza.model.domain.Chapter

internal class MemberCardSyncRenderAction(private val chapter: Chapter, private val watcher: BookChapterGetWatcherImpl) :
        (MemberCardInfo?) -> Unit {
    override fun invoke(memberCardInfo: MemberCardInfo?) {
        watcher.lectureView.renderBuyInfoButton(chapter, watcher.presenter.mBook!!)
    }
}
