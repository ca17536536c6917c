/*
 * Defines a string setting keyed share_book_to_wechat_for_card in the FEATURE group. Its default
 * link template has two %s placeholders, filling senderVid and then ts. It also carries fixed type
 * and wtype parameters and an empty v.
 */
package moai.feature;

import com.tencent.calvaza.feature.FeatureShareBook2WechatForMemberCard;

import moai.feature.wrapper.StringFeatureWrapper;

public final class FeatureShareBook2WechatForMemberCardWrapper extends StringFeatureWrapper<FeatureShareBook2WechatForMemberCard>
{
    public FeatureShareBook2WechatForMemberCardWrapper(FeatureStorage featureStorage, Class class_)
    {
        super(
                featureStorage,
                "share_book_to_wechat_for_card",
                "https://calvaza.qq.com/book-detail?type=1&wtype=shareGetTenMinutes&senderVid=%s&ts=%s&v=",
                class_,
                0,
                "分享书籍到微信(分享得会员卡)",
                Groups.FEATURE);
    }

    /**
     * No index work is done here.
     */
    @Override
    protected void initializeIndex()
    {
    }
}
