/*
 * Read-entries tab of read history. It gives the empty-state text, starts the shared view model
 * with isPublish set to false, and logs a Read event for each book, lecture, story, clear-all,
 * edit and search action the base fragment reports.
 */
package com.tencent.calvaza.history.fragment

import com.tencent.calvaza.history.model.ReadHistoryViewModel
import com.tencent.calvaza.util.log.osslog.OsslogCollect
import com.tencent.calvaza.util.log.osslog.OsslogDefine

class ReadHistorySubReadFragment: ReadHistorySubBaseFragment() {

    override val emptyWord: String
        get() = "暂无阅读记录"

    /**
     * Differs from the liked tab's setup only in the isPublish value.
     */
    override fun initViewModel(viewModel: ReadHistoryViewModel) {
        viewModel.init(isPublish = false)
    }

    override fun onGoToReadBook() {
        OsslogCollect.logReport(OsslogDefine.StoryFeed.ReadRecord_Read_Click_Book)
    }

    override fun onGoToLecture() {
        OsslogCollect.logReport(OsslogDefine.StoryFeed.ReadRecord_Read_Click_Lecture)
    }

    override fun onGoToStoryDetail() {
        OsslogCollect.logReport(OsslogDefine.StoryFeed.ReadRecord_Read_Click_Story)
    }

    override fun onClearAllClick() {
        OsslogCollect.logReport(OsslogDefine.StoryFeed.ReadRecord_Read_Edit_ClearAll)
    }

    override fun onEditClick() {
        OsslogCollect.logReport(OsslogDefine.StoryFeed.ReadRecord_Read_Edit)
    }

    override fun onSearchClick() {
        OsslogCollect.logReport(OsslogDefine.StoryFeed.ReadRecord_Read_Search)
    }

}
