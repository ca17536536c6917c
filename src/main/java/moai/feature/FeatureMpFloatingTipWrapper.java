/*
 * Declares the string setting "mp_floating_tip" in CONFIG, whose default is the Chinese tip text
 * passed below and whose description calls it the floating-window tip copy.
 */
package moai.feature;

import com.tencent.calvaza.officialarticle.fragment.FeatureMpFloatingTip;

import moai.feature.wrapper.StringFeatureWrapper;

public final class FeatureMpFloatingTipWrapper extends StringFeatureWrapper<FeatureMpFloatingTip> {
    public FeatureMpFloatingTipWrapper(FeatureStorage storage, Class featureClazz) {
        super(storage, "mp_floating_tip", "若未能同步浮窗文章，请将微信升级至8.0.14及以上版本后重试", featureClazz, 0, "浮窗提示文案", Groups.CONFIG);
    }

    @Override
    protected void initializeIndex() {
    }
}
