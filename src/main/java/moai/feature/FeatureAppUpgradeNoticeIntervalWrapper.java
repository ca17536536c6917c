/*
 * Declares the int feature "noticeInterval" with default 21600, a 0 fourth argument and group
 * CONFIG.
 */
package moai.feature;

import com.tencent.calvaza.feature.FeatureAppUpgradeNoticeInterval;

import moai.feature.wrapper.IntFeatureWrapper;

public final class FeatureAppUpgradeNoticeIntervalWrapper extends IntFeatureWrapper<FeatureAppUpgradeNoticeInterval> {

    public FeatureAppUpgradeNoticeIntervalWrapper(FeatureStorage storage, Class<?> proxy) {
        super(storage, "noticeInterval", 21600, proxy, 0, "升级提醒间隔",
                Groups.CONFIG);
    }

    /**
     * Overridden as a no-op, so this wrapper does no work in the index step.
     */
    @Override
    protected void initializeIndex() {
    }
}
