/*
 * Declares the string feature "updateUrl" with an empty-string default, a 0 fourth argument and
 * group CONFIG.
 */
package moai.feature;

import com.tencent.calvaza.feature.FeatureAppUpgradeUpdateUrl;

import moai.feature.wrapper.StringFeatureWrapper;

public final class FeatureAppUpgradeUpdateUrlWrapper extends StringFeatureWrapper<FeatureAppUpgradeUpdateUrl> {

    public FeatureAppUpgradeUpdateUrlWrapper(FeatureStorage storage, Class<?> proxy) {
        super(storage, "updateUrl", "", proxy, 0, "升级URL",
                Groups.CONFIG);
    }

    /**
     * Overridden as a no-op; no index setup happens.
     */
    @Override
    protected void initializeIndex() {
    }
}
