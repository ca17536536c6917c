/*
 * Declares the FeatureJsVersion integer setting, keyed "js_version" in group CONFIG, with 0 for
 * both integer arguments.
 */
package moai.feature;

import com.tencent.calvaza.feature.FeatureJsVersion;

import moai.feature.wrapper.IntFeatureWrapper;

public final class FeatureJsVersionWrapper extends IntFeatureWrapper<FeatureJsVersion> {
    public FeatureJsVersionWrapper(FeatureStorage storage, Class cls) {
        super(storage, "js_version", 0, cls, 0, "云端js版本", Groups.CONFIG);
    }

    /**
     * The override is empty and adds no indexing.
     */
    @Override
    protected void initializeIndex() {
    }
}
