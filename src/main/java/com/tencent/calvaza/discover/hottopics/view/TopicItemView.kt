/*
 * Fills the title, read-info and image views inherited from BaseMpListItemView with either a hot
 * topic or a plain topic. The hot topic is preferred when both checks pass, and the row is hidden
 * when neither passes.
 */
package com.tencent.calvaza.discover.hottopics.view

import android.content.Context
import android.view.View
import com.tencent.calvaza.hottopicservice.domain.TopicItem
import com.tencent.calvaza.hottopicservice.domain.isHotTopicValid
import com.tencent.calvaza.hottopicservice.domain.isTopicValid
import com.tencent.calvaza.imgloader.WRImgLoader
import com.tencent.calvaza.mpList.view.BaseMpListItemView

class TopicItemView(context: Context) : BaseMpListItemView(context) {

    fun render(data: TopicItem?) {
        if (data.isHotTopicValid()) {
            // This branch depends on isHotTopicValid having passed for data and hotTopicInfo to be
            // non-null. The !! throw if they are null.
            val hotTopicInfo = data!!.hotTopicInfo!!
            titleView.text = "# ${hotTopicInfo.title}"
            readInfoView.text = hotTopicInfo.readInfo
            WRImgLoader.getOriginal(context, hotTopicInfo.cover).into(imageView)
            visibility = View.VISIBLE
        } else if (data.isTopicValid()) {
            titleView.text = data!!.baseInfo?.title
            readInfoView.text = data.bizInfo?.source
            // Only the first thumbnail URL is loaded. If the list is empty or missing, null is
            // passed to the loader.
            WRImgLoader.getOriginal(context, data.baseInfo?.thumbUrlList?.firstOrNull()).into(imageView)
            visibility = View.VISIBLE
        } else {
            visibility = View.GONE
        }
    }
}
