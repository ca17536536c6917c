/*
 * Declares the string feature patch_update in the CONFIG group, labelled as data repair,
 * defaulting to an empty string.
 */
package moai.feature;

import com.tencent.calvaza.feature.app.FeatureAppDataFix;

import moai.feature.wrapper.StringFeatureWrapper;

public final class FeatureAppDataFixWrapper extends StringFeatureWrapper<FeatureAppDataFix> {
    public FeatureAppDataFixWrapper(FeatureStorage featureStorage, Class cls) {
        super(featureStorage, "patch_update", "", cls, 0, "数据修复", Groups.CONFIG);
    }

    protected void initializeIndex() {
    }
}
