/*
 * Renders one article row: the title, the account name, and the cover image loaded through
 * WRImgLoader. The WeChat-favorites suffix is added only when the item came from WeChat and the
 * adapter is in collect mode.
 */
package com.tencent.calvaza.mpList.view

import android.content.Context
import androidx.compose.runtime.internal.StabilityInferred
import com.tencent.calvaza.imgloader.WRImgLoader
import com.tencent.calvaza.mpList.domain.MPListData

@StabilityInferred(parameters = 0)
class MPListItemView(context: Context): BaseMpListItemView(context) {
    fun render(mpListData: MPListData, isCollect: Boolean) {
        titleView.text = mpListData.title
        readInfoView.text = mpListData.account + if (mpListData.fromWeChat && isCollect) " · 微信收藏" else ""
        WRImgLoader.getOriginal(context, mpListData.coverUrl).into(imageView)
    }
}
