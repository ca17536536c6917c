/*
 * Declares the int feature "appVersionOutNotice" with default 0, a 0 fourth argument and group
 * CONFIG.
 */
package moai.feature;

import com.tencent.calvaza.feature.FeatureAppUpgradeOutNotice;

import moai.feature.wrapper.IntFeatureWrapper;

public final class FeatureAppUpgradeOutNoticeWrapper extends IntFeatureWrapper<FeatureAppUpgradeOutNotice> {

    public FeatureAppUpgradeOutNoticeWrapper(FeatureStorage storage, Class<?> proxy) {
        super(storage, "appVersionOutNotice", 0, proxy, 0, "升级提醒类型",
                Groups.CONFIG);
    }

    /**
     * Overridden as a no-op, so this wrapper does no index setup.
     */
    @Override
    protected void initializeIndex() {
    }
}
