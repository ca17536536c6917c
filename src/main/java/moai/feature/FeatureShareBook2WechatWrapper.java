/*
 * Defines a string setting keyed share_book_to_wechat in the FEATURE group. The default link
 * template takes one %s, for senderVid, with type fixed at 1 and v left empty.
 */
package moai.feature;

import com.tencent.calvaza.feature.FeatureShareBook2Wechat;

import moai.feature.wrapper.StringFeatureWrapper;

public final class FeatureShareBook2WechatWrapper extends StringFeatureWrapper<FeatureShareBook2Wechat>
{
    public FeatureShareBook2WechatWrapper(FeatureStorage featureStorage, Class class_)
    {
        super(
                featureStorage,
                "share_book_to_wechat",
                "https://calvaza.qq.com/book-detail?type=1&senderVid=%s&v=",
                class_,
                0,
                "分享书籍到微信",
                Groups.FEATURE);
    }

    /**
     * The body is empty, so there is nothing to index.
     */
    @Override
    protected void initializeIndex()
    {
    }
}
