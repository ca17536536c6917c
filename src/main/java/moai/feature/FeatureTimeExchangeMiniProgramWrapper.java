/*
 * Binds a final BooleanFeatureWrapper subclass to the key "exchange_weibi_mp", filed under
 * Groups.FEATURE, whose feature type sits in the redpacket package.
 */
package moai.feature;

import com.tencent.calvaza.feature.redpacket.FeatureTimeExchangeMiniProgram;

import moai.feature.wrapper.BooleanFeatureWrapper;

@SuppressWarnings("unused")
public final class FeatureTimeExchangeMiniProgramWrapper extends BooleanFeatureWrapper {
    public FeatureTimeExchangeMiniProgramWrapper(FeatureStorage storage, Class klass) {
        // Passes storage and klass through unchanged alongside the constant key, literal false,
        // label, Groups.FEATURE and trailing false flag.
        super(storage, "exchange_weibi_mp", false, klass, "时长兑换书币到微信使用小程序", Groups.FEATURE, false);
    }

    @Override
    protected FeatureTimeExchangeMiniProgram createInstance(boolean useFeature) {
        return null;
    }
}
