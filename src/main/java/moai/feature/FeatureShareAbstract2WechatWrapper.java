/*
 * Defines a string setting keyed share_abstract_to_wechat in the FEATURE group. Its default is a
 * link template with two %s placeholders, for senderVid and the a parameter in that order, and it
 * ends in an empty v parameter.
 */
package moai.feature;

import com.tencent.calvaza.feature.FeatureShareAbstract2Wechat;

import moai.feature.wrapper.StringFeatureWrapper;

public final class FeatureShareAbstract2WechatWrapper extends StringFeatureWrapper<FeatureShareAbstract2Wechat>
{
    public FeatureShareAbstract2WechatWrapper(FeatureStorage featureStorage, Class class_)
    {
        super(
                featureStorage,
                "share_abstract_to_wechat",
                "https://calvaza.qq.com/book-detail?type=3&senderVid=%s&a=%s&v=",
                class_,
                0,
                "分享摘要划线到微信",
                Groups.FEATURE);
    }

    /**
     * Empty override with no index work.
     */
    @Override
    protected void initializeIndex()
    {
    }
}
