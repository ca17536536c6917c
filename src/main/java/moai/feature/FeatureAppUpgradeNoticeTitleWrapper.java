/*
 * Declares the string feature "noticeTitle" with a non-empty default title, a 0 fourth argument
 * and group CONFIG.
 */
package moai.feature;

import com.tencent.calvaza.feature.FeatureAppUpgradeNoticeTitle;

import moai.feature.wrapper.StringFeatureWrapper;

public final class FeatureAppUpgradeNoticeTitleWrapper extends StringFeatureWrapper<FeatureAppUpgradeNoticeTitle> {

    public FeatureAppUpgradeNoticeTitleWrapper(FeatureStorage storage, Class<?> proxy) {
        super(storage, "noticeTitle", "下载新版本", proxy, 0, "升级提醒文案标题",
                Groups.CONFIG);
    }

    /**
     * Overridden as a no-op, so this wrapper does no index setup.
     */
    @Override
    protected void initializeIndex() {
    }
}
