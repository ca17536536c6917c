/*
 * Declares the FeatureMemberShipCardNovel string setting, keyed "membership_card_novel" in group
 * CONFIG, with a short Chinese phrase as its initial text.
 */
package moai.feature;

import com.tencent.calvaza.feature.membership.FeatureMemberShipCardNovel;

import moai.feature.wrapper.StringFeatureWrapper;

public final class FeatureMemberShipCardNovelWrapper extends StringFeatureWrapper<FeatureMemberShipCardNovel> {
    public FeatureMemberShipCardNovelWrapper(FeatureStorage storage, Class cls) {
        super(storage, "membership_card_novel", "八折购买", cls, 0, "无限卡界面原创小说权限的文案", Groups.CONFIG);
    }

    /**
     * The override has an empty body, so no index setup happens here.
     */
    @Override
    protected void initializeIndex() {
    }
}
