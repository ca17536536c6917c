/*
 * Defines the boolean feature keyed "share_m_card_mp". It passes true as the value, a description,
 * the FEATURE group and a false closing argument to BooleanFeatureWrapper.
 */
package moai.feature;

import moai.feature.wrapper.BooleanFeatureWrapper;

@SuppressWarnings("unused")
public final class FeatureShareMCardPacketMiniProgramWrapper extends BooleanFeatureWrapper {
    public FeatureShareMCardPacketMiniProgramWrapper(FeatureStorage storage, Class signEncodedClass) {
        super(storage, "share_m_card_mp", true, signEncodedClass, "分享购书无限卡红包到微信使用小程序", moai.feature.Groups.FEATURE, false);
    }

    /**
     * Returns null for both values of newValue.
     */
    @Override
    protected com.tencent.calvaza.feature.redpacket.FeatureShareMCardPacketMiniProgram createInstance(boolean newValue) {
        return null;
    }
}
