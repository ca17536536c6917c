/*
 * Declares the string feature auto_read_speed_max in the CONFIG group, defaulting to the text "5",
 * with no values mapped to classes.
 */
package moai.feature;

import com.tencent.calvaza.ds.AUTO_READ_SPEED_MAX;

import moai.feature.wrapper.StringFeatureWrapper;

public final class AUTO_READ_SPEED_MAXWrapper extends StringFeatureWrapper<AUTO_READ_SPEED_MAX> {
    public AUTO_READ_SPEED_MAXWrapper(FeatureStorage featureStorage, Class cls) {
        super(featureStorage, "auto_read_speed_max", "5", cls, 0, "自动阅读最大速度 Multiplier", Groups.CONFIG);
    }

    protected void initializeIndex() {
    }
}
