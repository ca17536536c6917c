/*
 * Given a share link, switches the fragment to the share page type, then shares the present to the
 * chosen target.
 */
package com.tencent.calvaza.gift.fragment

import com.tencent.calvaza.gift.model.ShareTo
import rx.functions.Action1

class SharePresentAction(private val fragment: BookBuyGiftFragment, private val shareTo: ShareTo) : Action1<String> {
    override fun call(link: String) {
        fragment.mPageType = BookBuyGiftFragment.BuyGiftPageType.PAGE_TYPE_SHARE
        fragment.sharePresent(shareTo, link)
    }
}
