/*
 * Declares the string feature "noticeWord" with an empty-string default, a 0 fourth argument and
 * group CONFIG.
 */
package moai.feature;

import com.tencent.calvaza.feature.FeatureAppUpgradeNoticeWord;

import moai.feature.wrapper.StringFeatureWrapper;

public final class FeatureAppUpgradeNoticeWordWrapper extends StringFeatureWrapper<FeatureAppUpgradeNoticeWord> {

    public FeatureAppUpgradeNoticeWordWrapper(FeatureStorage storage, Class<?> proxy) {
        super(storage, "noticeWord", "", proxy, 0, "升级提醒文案",
                Groups.CONFIG);
    }

    /**
     * Overridden as a no-op, so this wrapper does no index setup.
     */
    @Override
    protected void initializeIndex() {
    }
}
