/*
 * Shows a bottom sheet for sharing a membership group-buy invitation to WeChat, with a chat entry
 * and a Moments entry that are added only when WeChat is installed. The click listener dismisses
 * the sheet and tells the entries apart by comparing the view's tag with the string resources used
 * to add them. It then shares a web page built from the collage id and price. The share cover is
 * decoded once from a drawable and kept in mCoverForShare for later calls on the same presenter.
 */
package com.tencent.calvaza.membership.fragment

import android.graphics.Bitmap
import android.graphics.BitmapFactory

import com.tencent.calvaza.CalvaZaFragment
import com.tencent.calvaza.eink.R
import com.tencent.calvaza.feature.membership.FeatureMemberShipReceiveTipsText
import com.tencent.calvaza.model.domain.User
import com.tencent.calvaza.ui.BottomGridSheetBuilder
import com.tencent.calvaza.user.UserHelper
import com.tencent.calvaza.util.WRUIUtil
import com.tencent.calvaza.wxapi.WXEntryActivity
import com.tencent.calvaza.network.WRService
import com.tencent.calvaza.user.model.UserService

import moai.feature.Features

class MemberShipCollageSharePresenter(private val fragment: CalvaZaFragment){
    private var mCoverForShare: Bitmap? = null

    // The login user may be missing (the service answers null); the name is then left out.
    private fun getShareTitle(user: User?): String =
            "${user?.let { UserHelper.getUserNameShowForShare(it) } ?: ""}邀请你参与微信读书无限卡拼团"

    /**
     * The price goes through WRUIUtil.regularizePriceShort, and the value returned for
     * FeatureMemberShipReceiveTipsText is appended in its string form.
     */
    private fun getShareMessage(collagePrice: Int): String =
            "${WRUIUtil.regularizePriceShort(collagePrice)}元团购无限卡，${Features.get<Any>(FeatureMemberShipReceiveTipsText::class.java)}"

    /**
     * COLLAGE_SHARE_URL has one %s slot, so a collageId of "abc" yields .../collage/infinite/abc.
     */
    private fun getShareUrl(collageId: String) : String =
            String.format(COLLAGE_SHARE_URL, collageId)

    fun shareCollage(collageId: String, collagePrice: Int) {
        prepareSmallCover()
        val mBottomGridSheetBuilder: BottomGridSheetBuilder = BottomGridSheetBuilder(fragment.context)
        // Without WeChat neither entry is added, and the sheet is built with no items.
        if (WXEntryActivity.isWXInstalled()) {
            mBottomGridSheetBuilder.addItem(R.drawable.icon_more_operation_share_friend,
                    fragment.context.resources.getString(R.string.share_to_friend),
                    fragment.context.getString(R.string.share_to_friend), 0)
        }
        if (WXEntryActivity.isWXInstalled()) {
            mBottomGridSheetBuilder.addItem(R.drawable.icon_more_operation_share_moment,
                    fragment.context.resources.getString(R.string.share_to_wechat_moment),
                    fragment.context.getString(R.string.share_to_wechat_moment), 0)
        }
        mBottomGridSheetBuilder.setOnSheetItemClickListener { dialog, view ->
            dialog.dismiss()
            val key = view.tag
            if (key == view.resources.getString(R.string.share_to_friend)) {
                // The login user is looked up at click time, not when the sheet is built; true
                // here targets a chat share and false below targets Moments.
                WXEntryActivity.shareWebPageToWX(fragment.context, true, getShareTitle(WRService.of(UserService::class.java).loginUser),
                        mCoverForShare, getShareUrl(collageId),
                        getShareMessage(collagePrice))
            } else if (key == view.resources.getString(R.string.share_to_wechat_moment)) {
                WXEntryActivity.shareWebPageToWX(fragment.context, false, getShareTitle(WRService.of(UserService::class.java).loginUser),
                        mCoverForShare, getShareUrl(collageId),
                        getShareMessage(collagePrice))
            }
        }
        mBottomGridSheetBuilder.build().show()
    }

    private fun prepareSmallCover() {
        if (mCoverForShare == null) {
            mCoverForShare = BitmapFactory.decodeResource(fragment.context.resources, R.drawable.icon_membercard_for_share)
        }
    }

    companion object {
        private const val COLLAGE_SHARE_URL = "https://app.example/page/collage/infinite/%s"
    }
}
