/*
 * Liked-entries tab of read history. It gives the empty-state text, starts the shared view model
 * with isPublish set to true, and logs a Liked event for each book, lecture, story, clear-all,
 * edit and search action the base fragment reports.
 */
package com.tencent.calvaza.history.fragment

import com.tencent.calvaza.history.model.ReadHistoryViewModel
import com.tencent.calvaza.util.log.osslog.OsslogCollect
import com.tencent.calvaza.util.log.osslog.OsslogDefine

class ReadHistorySubJoinFragment: ReadHistorySubBaseFragment() {

    override val emptyWord: String
        get() = "暂无赞过记录"

    /**
     * Differs from the read tab's setup only in the isPublish value.
     */
    override fun initViewModel(viewModel: ReadHistoryViewModel) {
        viewModel.init(isPublish = true)
    }

    override fun onGoToReadBook() {
        OsslogCollect.logReport(OsslogDefine.StoryFeed.ReadRecord_Liked_Click_Book)
    }

    override fun onGoToLecture() {
        OsslogCollect.logReport(OsslogDefine.StoryFeed.ReadRecord_Liked_Click_Lecture)
    }

    override fun onGoToStoryDetail() {
        OsslogCollect.logReport(OsslogDefine.StoryFeed.ReadRecord_Liked_Click_Story)
    }

    override fun onClearAllClick() {
        OsslogCollect.logReport(OsslogDefine.StoryFeed.ReadRecord_Liked_Edit_ClearAll)
    }

    override fun onEditClick() {
        OsslogCollect.logReport(OsslogDefine.StoryFeed.ReadRecord_Liked_Edit)
    }

    override fun onSearchClick() {
        OsslogCollect.logReport(OsslogDefine.StoryFeed.ReadRecord_Liked_Search)
    }

}
