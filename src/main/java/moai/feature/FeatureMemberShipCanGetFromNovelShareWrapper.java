/*
 * Defines the boolean setting keyed "membership_get_from_novel_share". Unlike most boolean
 * wrappers here, it passes true as its value and uses the CONFIG group instead of FEATURE.
 */
package moai.feature;

import moai.feature.wrapper.BooleanFeatureWrapper;

@SuppressWarnings("unused")
public final class FeatureMemberShipCanGetFromNovelShareWrapper extends BooleanFeatureWrapper {
    public FeatureMemberShipCanGetFromNovelShareWrapper(FeatureStorage storage, Class signEncodedClass) {
        super(storage, "membership_get_from_novel_share", true, signEncodedClass, "网文阅读器的购买界面，能否出分享免费领无限卡按钮", moai.feature.Groups.CONFIG, false);
    }

    /**
     * Gives null for both true and false, so only the raw flag is held.
     */
    @Override
    protected com.tencent.calvaza.feature.membership.FeatureMemberShipCanGetFromNovelShare createInstance(boolean newValue) {
        return null;
    }
}
