/*
 * Declares the integer feature gap_login_info in the FEATURE group, default 0, controlling
 * GapLogin information reporting.
 */
package moai.feature;

import com.tencent.calvaza.push.feature.FeatureGapLogin;

import moai.feature.wrapper.IntFeatureWrapper;

public final class FeatureGapLoginWrapper extends IntFeatureWrapper<FeatureGapLogin> {
    public FeatureGapLoginWrapper(FeatureStorage featureStorage, Class cls) {
        super(featureStorage, "gap_login_info", 0, cls, 0, "GapLogin信息上报控制", Groups.FEATURE);
    }

    protected void initializeIndex() {
    }
}
