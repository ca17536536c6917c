/*
 * Registers a boolean flag under the key "ui_debug" in the DEBUG group, with false as its value
 * argument and UIDebug as its instance type.
 */
package moai.feature;

import com.tencent.calvaza.feature.review.UIDebug;

import moai.feature.wrapper.BooleanFeatureWrapper;

public final class UIDebugWrapper extends BooleanFeatureWrapper {

    public UIDebugWrapper(final FeatureStorage storage,
                          Class featureType) {
        super(storage, "ui_debug", false, featureType, "UIDebug", Groups.DEBUG, false);
    }

    @Override
    protected UIDebug createInstance(boolean enabled) {
        return null;
    }
}
