/*
 * Declares the FeatureMergeMpNumberTTS switch, keyed "feature_log_segment" in group DEBUG. The key
 * text differs from the class name, so look it up by this key.
 */
package moai.feature;

import com.tencent.calvaza.feature.FeatureMergeMpNumberTTS;

import moai.feature.wrapper.BooleanFeatureWrapper;

public final class FeatureMergeMpNumberTTSWrapper extends BooleanFeatureWrapper {
    public FeatureMergeMpNumberTTSWrapper(FeatureStorage storage, Class cls) {
        super(storage, "feature_log_segment", true, cls, "公众号 TTS 合并数字 bag", Groups.DEBUG, false);
    }

    /**
     * Returns null whether the flag is true or false.
     */
    @Override
    protected FeatureMergeMpNumberTTS createInstance(boolean z) {
        return null;
    }
}
