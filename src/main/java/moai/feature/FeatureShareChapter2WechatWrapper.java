/*
 * Defines a string setting keyed share_chapter_to_wechat in the FEATURE group. Its default
 * template matches the book one except that type is 2, and it still has a single %s for senderVid.
 */
package moai.feature;

import com.tencent.calvaza.feature.FeatureShareChapter2Wechat;

import moai.feature.wrapper.StringFeatureWrapper;

public final class FeatureShareChapter2WechatWrapper extends StringFeatureWrapper<FeatureShareChapter2Wechat>
{
    public FeatureShareChapter2WechatWrapper(FeatureStorage featureStorage, Class class_)
    {
        super(
                featureStorage,
                "share_chapter_to_wechat",
                "https://calvaza.qq.com/book-detail?type=2&senderVid=%s&v=",
                class_,
                0,
                "分享章节到微信",
                Groups.FEATURE);
    }

    /**
     * Does nothing when called.
     */
    @Override
    protected void initializeIndex()
    {
    }
}
