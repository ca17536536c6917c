/*
 * Declares the FeatureMPOverLoad string setting, keyed "mp_overload_rule" in group CONFIG. Its
 * initial text is two parts joined by a '|' character.
 */
package moai.feature;

import com.tencent.calvaza.mp.FeatureMPOverLoad;

import moai.feature.wrapper.StringFeatureWrapper;

public final class FeatureMPOverLoadWrapper extends StringFeatureWrapper<FeatureMPOverLoad> {
    public FeatureMPOverLoadWrapper(FeatureStorage storage, Class cls) {
        super(storage, "mp_overload_rule", "mp.weixin.qq.com|poc_token", cls, 0, "公众号反爬虫规则", Groups.CONFIG);
    }

    /**
     * The override has an empty body, so no index setup happens here.
     */
    @Override
    protected void initializeIndex() {
    }
}
